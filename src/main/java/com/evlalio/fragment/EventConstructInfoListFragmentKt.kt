/*
 * File-private constants: a list request id and one argument key.
 */
@file:JvmName("EventConstructInfoListFragmentKt")

package com.evlalio.fragment

/**
 * 事件列表
 */
private const val HTTP_RECORDS_LIST = 1
private const val ARG_PARAM1 = "param1"
