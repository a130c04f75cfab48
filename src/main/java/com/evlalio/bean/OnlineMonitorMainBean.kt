/*
 * Pairs a device group and its count with that group's normal, alarm and warning device lists and
 * its offline count.
 */
package com.evlalio.bean

data class OnlineMonitorMainBean(
        val devGroup: String,
        val count: Int
) {
    var normalList: MutableList<OnlineMonitorBean>? = null //正常列表
    var alarmList: MutableList<OnlineMonitorBean>? = null //报警列表
    var warningList: MutableList<OnlineMonitorBean>? = null //预警列表
    var offLineCount:Int=0 //离线数

}
