/*
 * One route-plan step row, holding an icon type, a road name and a distance, which an
 * LBSGuideGroup can hold as a child.
 */
package com.evlalio.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.evlalio.adapter.ExpandRoutePlanItemAdapter

data class LBSGuidStep(
    var stepIconType: Int,
    var stepRoadName: String,
    var stepDistance: Int) : MultiItemEntity {
    override fun getItemType(): Int {
        return ExpandRoutePlanItemAdapter.TYPE_LEVEL_0_0
    }

}
