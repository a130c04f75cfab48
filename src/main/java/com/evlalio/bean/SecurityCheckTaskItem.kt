package com.evlalio.bean

/**
 * Keep declaration order equal to server columns 1 to 13; componentN() and positional constructor
 * calls depend on it.
 */
data class SecurityCheckTaskItem(
    val FID: Int,  //服务器检查任务标识  第1列
    val plan_FID: String, ///服务器检查计划标识 第2列
    val project: String, //服务器关联的检查项目 第3列
    val type: String,//服务器关联的检查类别  第4列
    val xiaoqu: String, //服务器使用小区的ID  第5列
    val objectID: String, //服务器使用单位房间的objectID 第6列
    val address: String, //服务器房间标识      第7列
    val yonghu_id: String,// 服务器用户的标志  第8列
    val name: String, //检查具体负责人 第9列
    val phone: String, //检查任务相关负责人手机号  第10列
    val tongqi_date: String, // 同期的检測时间  第11列
    val status: Int,   //服务器单独记录使用的状态  第12列
    val hasRisk: Int  //服务器上标记  第13列
) : java.io.Serializable
