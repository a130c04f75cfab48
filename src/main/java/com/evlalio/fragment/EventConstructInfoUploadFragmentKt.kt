/*
 * File-private constants: an upload request id and one argument key.
 */
@file:JvmName("EventConstructInfoUploadFragmentKt")

package com.evlalio.fragment

/**
 * 事件上报结果
 */
private const val HTTP_EVENT_UPLOAD = 0x2
private const val ARG_PARAM1 = "param1"
