@file:JvmName("EventRecordListKt")

package com.evlalio.fragment

/**
 * 事件记录
 */
private const val HTTP_EVENT_NEW = 3//有新的事件
/**
 * These values only need to be distinct within this file.
 */
private const val HTTP_GET_EVENT_SELECT_VALUE = 1
private const val HTTP_PERSON = 4
private const val HTTP_RECORDS_LIST = 2
