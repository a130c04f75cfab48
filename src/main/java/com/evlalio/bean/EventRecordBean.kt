package com.evlalio.bean

//事件上报列表数据
data class EventRecordBean(
        val FID:Int,//事件id
        val assetId:Int,//资产id
        val attaches:String,//事件的附加内容
        val checkRemark:String,//复核备注
        val checkStatus:Int,//复核状态
        val checkTime:String,//复核时间
        val operateTime:String,//操作时间
        val checkUid:Int,//复核人id
        val checkUser:String,//复核人
        val createTime:String,//创建时间
        val des:String,//事件的描述
        val eventCloseTime:String,//事件关闭时间
        val eventLevel:Int,//事件等级
        val eventLevelMessage:String,//事件等级信息
        val eventX:Double,//事件的 x 坐标
        val eventY:Double,//事件的 y 坐标
        val handleCompletePhoto:String,//处理完成的照片
        val handleCompleteRemark:String,//处理完成描述
        val handleCompleteTime:String,//处理完成的时间
        val handleCompleteUid:Int,//处理完成的uid
        val handleCompleteUser:String,//处理完成的人
        val handlePhoto:String,//处理的照片
        val handleReceiveTime:String,//处理接收的时间
        val handleRemark:String,//处理的备注
        val handleTime:String,//处理时间
        val handleUid:Int,//处理人的id
        val handleUser:String,//处理人
        val layerName:String,//事件的图层名称
        val project:String,//项目
        val project_region:String,//项目地区
        val receiveUid:String,//接收人的id
        val receiveUser:String,//接收人
        val reportUser:Int,//上报人的id
        val reportUserName:String,//上报人
        val status:Int,//当前状态
        val type:String,//事件类型
        val category:String,//事件分类
        val CFID:Int,
        val superReceiveUser:String?,//上级接收人
        val superReceiveUid:String?,//上级接收人id
        val receiveUserUploadPhoto:String,//接收人上传图片
        val receiveUserUploadRemark:String?,//接收人上传备注
        val receiveUserUploadTime:String?,
        val receiverUserOptUid:Int,
        val receiverUserOptName:String?)
