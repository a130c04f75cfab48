/*
 * A check plan with a date range and checked and unchecked counts, Serializable so it can be
 * passed whole.
 */
package com.evlalio.bean

data class SecurityCheckPlanItem(
    val FID: Int,
    val status: Int,
    val name: String,
    val userNames: String,
    val startDate: Int,
    val endDate: Int,
    val type: String,
    val yonghuCount: Int,
    val memo: String,
    val checkCount: Int,
    val unCheckCount: Int
) : java.io.Serializable
