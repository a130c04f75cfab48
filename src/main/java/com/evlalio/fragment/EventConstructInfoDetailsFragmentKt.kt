/*
 * File-private constants: one HTTP request id, a dialog tag and two argument keys.
 */
@file:JvmName("EventConstructInfoDetailsFragmentKt")

package com.evlalio.fragment

private const val HTTP_EVENT_UPLOAD = 0x2

/**
 * 选择上报人对话框
 */
private const val TAG_NOTIFIA_CHOOSE_PERSON = 100
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
