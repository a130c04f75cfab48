/*
 * Holds argument keys and the microphone permission request code.
 */
package com.evlalio.fragment

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"


/**
 * 申请麦克风权限 RECORD_AUDIO requestCode
 */
const val PERMISSION_REQUEST_CODE = 100
