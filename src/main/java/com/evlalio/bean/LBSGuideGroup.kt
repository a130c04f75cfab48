/*
 * Expandable route-plan group that owns LBSGuidStep children, with a name, a length, an icon type
 * and a toll value.
 */
package com.evlalio.bean

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.evlalio.adapter.ExpandRoutePlanItemAdapter

data class LBSGuideGroup(
    var groupName: String,
    var groupLen: Int,
    var groupIconType: Int,
    var groupToll: Int
) : AbstractExpandableItem<LBSGuidStep>(), MultiItemEntity {
    /**
     * Declared in the body, so it is outside equals, hashCode, copy and the constructor, and must
     * be set after creation.
     */
    var groupTrafficLights: Int = 0

    override fun getLevel(): Int {
        return ExpandRoutePlanItemAdapter.TYPE_LEVEL_0
    }

    override fun getItemType(): Int {
        return 0
    }
}
