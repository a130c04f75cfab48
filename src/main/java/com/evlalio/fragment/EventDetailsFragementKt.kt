/*
 * File-private constants: request ids 0x1 through 0x7, a dialog tag and an argument key. Being
 * private, they don't clash with same-named constants in other files.
 */
@file:JvmName("EventDetailsFragementKt")

package com.evlalio.fragment

private const val HTTP_GET_EVENT_SELECT_VALUE = 0x1

/**
 * 事件上报
 */
private const val HTTP_EVENT_UPLOAD = 0x2
private const val HTTP_RECORDS_DETAILS = 0x3//详情
private const val HTTP_EVENT_RECIVED = 0x4//领取事件

private const val HTTP_CHECK_RECORD = 0x5//校验事件领取
private const val HTTP_EVENT_UPDATE_CHECKED = 0x6//上报事件反馈
private const val HTTP_DATA_LIST = 0x7
private const val TAG_NOTIFIA_CHOOSE_PERSON = 5
private const val ARG_PARAM1 = "param1"
