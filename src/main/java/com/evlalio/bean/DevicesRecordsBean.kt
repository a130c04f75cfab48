/*
 * Item row that an expandable group can hold as a child, carrying a layer name and cycle counters
 * that are set after construction.
 */
package com.evlalio.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.evlalio.adapter.ExpandCycleDevicesItemAdapter

/**
 * <p>
 * <b>DevicesRecordsBean 巡检周期设备选择Item</b>
 * <p>
 */
data class DevicesRecordsBean(
    var layerName: String?
) : MultiItemEntity {

    var time: String? = null
    var weekday: String? = null
    var cycleId: Int = 0
    var interval: Int = 0
    var cycleunit: String? = null
    var cycleCount: Int = 1//巡检周期数
    var notValidateRecords: Int = 0
    var assginDevicesCount: Int = 0
    var hasCheckedIdsCount: Int = 0
    /**
     * Returns the adapter's TYPE_LEVEL_0_0 constant, which is the view type the multi-item adapter
     * uses for this row.
     */
    override fun getItemType(): Int {
        return ExpandCycleDevicesItemAdapter.TYPE_LEVEL_0_0
    }

}
