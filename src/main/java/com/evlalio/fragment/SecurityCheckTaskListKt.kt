@file:JvmName("SecurityCheckTaskListKt")

package com.evlalio.fragment

import com.evlalio.bean.SecurityCheckPlanItem

private const val ARG_PARAM1 = "param1"
/**
 * Holds the plan from the last newInstance call; reading it before that call throws.
 */
internal lateinit var anjian_plan : SecurityCheckPlanItem
internal var btn_select : Int = 0

/**
 * Must match the what value checked in handleMsg.
 */
internal const val HTTP_RECORDS_LIST = 2
private val startIndex = 0
