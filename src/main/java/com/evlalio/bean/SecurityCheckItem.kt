/*
 * A security check record held as plain constructor values; createTime_1 and userName_1 belong to
 * the rectification step.
 */
package com.evlalio.bean

data class SecurityCheckItem(
    val FID: Int,
    val project: String,
    val type: String,
    val task_ID: Int,
    val address: String,
    val userId: Int,
    val userName: String,
    val createTime: String,
    val status: Int,
    val hasRisk: Int,
    val pics: String,
    val content: String,
    val pics_1: String,
    val createTime_1: String,// 整改
    val userName_1: String// 整改
)
