/*
 * Expandable group row keyed by a person name that owns DevicesRecordsBean children through
 * AbstractExpandableItem and carries assigned and checked device counts.
 */
package com.evlalio.bean

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.evlalio.adapter.ExpandCycleDevicesItemAdapter

/**
 * <p>
 * <b>DevicesRecordsGroupBean 巡检周期设备选择Group</b>
 * <p>
 */
data class DevicesRecordsGroupBean(
    var personName: String?,
    var assginDevicesCount: Int = 0,
    var hasCheckedIdsCount: Int = 0
) : AbstractExpandableItem<DevicesRecordsBean>(), MultiItemEntity {


    /**
     * The level reuses the constant that the child beans return as their item type.
     */
    override fun getLevel(): Int {
        return ExpandCycleDevicesItemAdapter.TYPE_LEVEL_0_0
    }

    override fun getItemType(): Int {
        return 0
    }

}
