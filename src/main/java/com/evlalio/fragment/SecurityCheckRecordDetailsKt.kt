package com.evlalio.fragment

import com.evlalio.bean.SecurityCheckItem
import com.evlalio.bean.SecurityCheckRiskItem
import com.evlalio.bean.SecurityCheckTaskItem

/** http 服务器请求  获取检查 */
private const val HTTP_GET_CHECK = 1
/** http 服务器请求  风险记录 */
private const val HTTP_RECORDS_RISK = 2

private const val startIndex = 0

/**
 * These are package-wide mutable holders. They stay null until assigned, so readers must handle
 * null.
 */
var anjian_check : SecurityCheckItem? = null
var anjian_task : SecurityCheckTaskItem? = null
var anjian_risk : SecurityCheckRiskItem? = null
