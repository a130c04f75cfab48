/*
 * Mutable data record of a layer's cycle settings, with a time and checked-id text.
 */
package com.evlalio.bean

/**
 * 图层周期控制类
 */
data class LayerCycleBean(
        var layerName: String?,
        var cycleId: Int = 0,
        var basedate: Int = 0,
        var cycleunit: String?) {
    var time: String? = null
    var hasCheckedIds: String = ""

}
