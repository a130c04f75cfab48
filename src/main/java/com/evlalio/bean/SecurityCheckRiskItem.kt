package com.evlalio.bean

/**
 * Declaration order matches the numbered server positions on each field; reordering shifts
 * componentN() destructuring and positional constructor calls.
 */
data class SecurityCheckRiskItem(
    val FID: Int,//服务器检查任务标识  第1个位置 
    val project: String, //服务器关联的检查项目 第2个位置 
    val type: String,//服务器关联的检查类别  第3个位置 
    val task_ID: Int,//服务器关联的检查任务ID 第4个位置 
    val address: String, //服务器房间标识      第5个位置
    val userName: String, //服务器检查发现时的用户名 第6个位置 
    val createTime: String, //服务器初次保存的时间   第7个位置 
    val pics: String, //服务器初始检查时的图片列表  第8个位置 
    val descr: String, //服务器初始检查时的描述     第9个位置 
    val status: Int, //服务器隐患状态 第10个位置 
    val userNameAmend: String, //服务器整改时的用户名   第11个位置
    val AmendTime: String, //服务器整改最终时间    第12个位置 
    val descrAmend: String, //服务器整改描述    第13个位置
    val picsAmend: String // 服务器整改摄像列表   第14个位置 
) : java.io.Serializable
