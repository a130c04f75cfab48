/*
 * Shows route details as a two-level expandable list. Group rows are drive segments and child rows
 * are steps. init registers one layout per row type, and convert picks the branch from the
 * holder's view type. Start and end groups show only a label. Every other group shows its turn
 * name, its length and its extras, and it expands or collapses its steps when tapped. formatKM and
 * iconTypeName turn the raw distances and IconType codes into the text shown in each row.
 */
package com.evlalio.adapter

import com.amap.api.navi.enums.IconType
import quarelor.system.dlgk.com.arcgis_app.R

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.evlalio.bean.LBSGuidStep
import com.evlalio.bean.LBSGuideGroup

/**
 * 路线详情列表: 一级为导航段 (LBSGuideGroup), 展开后为其中的每一步 (LBSGuidStep)。
 * Groups with icon type -1 (start) and -2 (end) only hold a null sub item, so they never expand.
 */
class ExpandRoutePlanItemAdapter(data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * BaseMultiItemQuickAdapter picks a layout by item type, so these ids must match the types
     * that the group and step items report.
     */
    init {
        addItemType(TYPE_LEVEL_0, R.layout.item_route_plan_group)
        addItemType(TYPE_LEVEL_0_0, R.layout.item_route_plan_child)
    }

    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        when (holder.itemViewType) {
            TYPE_LEVEL_0 -> {
                val group = item as LBSGuideGroup
                holder.setText(R.id.tv_group_name, group.groupName)
                // Groups whose icon types RouteResultFragment marks as start and end get fixed
                // labels in place of a turn name.
                when (group.groupIconType) {
                    ICON_START -> {
                        holder.setText(R.id.tv_group_action, "起点")
                        holder.setGone(R.id.tv_group_info, false)
                        holder.setVisible(R.id.iv_action, false)
                        // Holders are recycled, so the expand listener left by an earlier normal
                        // group must be removed here.
                        holder.itemView.setOnClickListener(null)
                    }
                    ICON_END -> {
                        holder.setText(R.id.tv_group_action, "终点")
                        holder.setGone(R.id.tv_group_info, false)
                        holder.setVisible(R.id.iv_action, false)
                        holder.itemView.setOnClickListener(null)
                    }
                    else -> {
                        holder.setText(R.id.tv_group_action, iconTypeName(group.groupIconType))
                        // For example, a group with groupLen 2345, 3 lights and toll 5 shows
                        // "2.34公里  红绿灯3个  收费5元"; zero lights or zero toll leave out that part.
                        val info = StringBuilder(formatKM(group.groupLen))
                        if (group.groupTrafficLights > 0) {
                            info.append("  红绿灯").append(group.groupTrafficLights).append("个")
                        }
                        if (group.groupToll > 0) {
                            info.append("  收费").append(group.groupToll).append("元")
                        }
                        holder.setText(R.id.tv_group_info, info.toString())
                        holder.setGone(R.id.tv_group_info, true)
                        holder.setVisible(R.id.iv_action, true)
                        // The arrow shows the current state: it points up when the group is
                        // expanded and down when it is collapsed.
                        holder.setImageResource(
                            R.id.iv_action,
                            if (group.isExpanded) R.drawable.ic_route_arrow_up else R.drawable.ic_route_arrow_down
                        )
                        holder.itemView.setOnClickListener {
                            // Read at click time: expanding or collapsing other groups shifts rows.
                            val pos = holder.adapterPosition
                            // adapterPosition is negative when the holder is no longer bound to a
                            // row, and then the tap is ignored.
                            if (pos < 0) return@setOnClickListener
                            if (group.isExpanded) {
                                collapse(pos, false)
                            } else {
                                expand(pos, false)
                            }
                        }
                    }
                }
            }
            TYPE_LEVEL_0_0 -> {
                val step = item as LBSGuidStep
                holder.setText(R.id.tv_step_action, iconTypeName(step.stepIconType))
                holder.setText(R.id.tv_step_name, step.stepRoadName)
                holder.setText(R.id.tv_step_distance, formatKM(step.stepDistance))
            }
        }
    }

    /** Same rounding as RouteResultFragment.formatKM. */
    private fun formatKM(distance: Int): String {
        // The distance is in metres and is cut down, not rounded. 999 gives "999米", 1234 gives
        // 1.23公里, 12345 gives 12.3公里, and 123456 gives 123公里.
        return when {
            distance < 1000 -> distance.toString() + "米"
            distance < 10000 -> ((distance / 10 * 10) / 1000.0).toString() + "公里"
            distance < 100000 -> ((distance / 100 * 100) / 1000.0).toString() + "公里"
            else -> (distance / 1000).toString() + "公里"
        }
    }

    /**
     * Several IconType codes share one label, and any code not listed here falls back to "沿路行驶".
     */
    private fun iconTypeName(iconType: Int): String {
        return when (iconType) {
            IconType.LEFT -> "左转"
            IconType.RIGHT -> "右转"
            IconType.LEFT_FRONT -> "向左前方"
            IconType.RIGHT_FRONT -> "向右前方"
            IconType.LEFT_BACK -> "向左后方"
            IconType.RIGHT_BACK -> "向右后方"
            IconType.LEFT_TURN_AROUND, IconType.U_TURN_RIGHT -> "掉头"
            IconType.STRAIGHT, IconType.SPECIAL_CONTINUE -> "直行"
            IconType.ARRIVED_WAYPOINT -> "到达途经点"
            IconType.ENTER_ROUNDABOUT, IconType.ENTRY_LEFT_RING, IconType.ENTRY_RING_LEFT,
            IconType.ENTRY_RING_RIGHT, IconType.ENTRY_RING_CONTINUE, IconType.ENTRY_RING_UTURN,
            IconType.ENTRY_LEFT_RING_LEFT, IconType.ENTRY_LEFT_RING_RIGHT,
            IconType.ENTRY_LEFT_RING_CONTINUE, IconType.ENTRY_LEFTRINGU_TURN -> "进入环岛"
            IconType.OUT_ROUNDABOUT, IconType.LEAVE_LEFT_RING -> "驶出环岛"
            IconType.ARRIVED_SERVICE_AREA -> "到达服务区"
            IconType.ARRIVED_TOLLGATE -> "到达收费站"
            IconType.ARRIVED_DESTINATION -> "到达目的地"
            IconType.ARRIVED_TUNNEL -> "进入隧道"
            IconType.CROSSWALK -> "通过人行横道"
            IconType.OVERPASS -> "通过过街天桥"
            IconType.UNDERPASS -> "通过地下通道"
            IconType.SQUARE -> "通过广场"
            IconType.PARK -> "通过公园"
            IconType.STAIRCASE -> "通过扶梯"
            IconType.LIFT -> "通过直梯"
            IconType.CABLEWAY -> "通过索道"
            IconType.SKY_CHANNEL -> "通过空中通道"
            else -> "沿路行驶"
        }
    }

    companion object {
        /**
         * Row types returned by the items; 0 is a group and 1 is a step.
         */
        val TYPE_LEVEL_0 = 0
        val TYPE_LEVEL_0_0 = 1
        /** Icon types RouteResultFragment gives the start and end groups. */
        private const val ICON_START = -1
        private const val ICON_END = -2
    }
}
