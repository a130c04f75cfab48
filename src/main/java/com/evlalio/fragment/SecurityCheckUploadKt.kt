@file:JvmName("SecurityCheckUploadKt")

package com.evlalio.fragment

import com.evlalio.bean.SecurityCheckRiskItem
import com.evlalio.bean.SecurityCheckTaskItem

/** Handler消息 起始下标  */
private const val startIndex = 10000

/****************************************HTTP消息************************************/
/** 上报安检任务  */
private const val HTTP_EVENT_UPLOAD = 1

/** 上报安检项  */
private const val HTTP_RISK_UPLOAD = 2

/** 获取安检分类任务  */
private const val HTTP_RECORDS_RISK = 3

/** 当前安检项对象  */
var anjian_risk: SecurityCheckRiskItem? = null

/** 当前安检任务对象  */
var anjian_task: SecurityCheckTaskItem? = null
