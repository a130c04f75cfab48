/*
 * Shows a two-level expandable list: group rows for a person with checked-over-assigned counts,
 * and child rows for each device layer with its inspection cycle. convert casts by view type, so
 * type 0 rows must be DevicesRecordsGroupBean and type 1 rows DevicesRecordsBean. Tapping a group
 * row expands or collapses its children through the base adapter. Tapping a child's anomaly text
 * passes that child to the callback set by setTestListener.
 */
package com.evlalio.adapter

import android.text.TextUtils
import android.view.View

import quarelor.system.dlgk.com.arcgis_app.R

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.evlalio.bean.DevicesRecordsBean
import com.evlalio.bean.DevicesRecordsGroupBean

class ExpandCycleDevicesItemAdapter(data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    init {
        addItemType(TYPE_LEVEL_0, R.layout.item_cycle_record_group)
        addItemType(TYPE_LEVEL_0_0, R.layout.item_cycle_record_child)
    }

    /**
     * Callback for the anomaly text. It is null until setTestListener is called, and until then
     * taps do nothing.
     */
    private var listener: ((DevicesRecordsBean) -> Unit)? = null

    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        val type = holder.itemViewType
        if (type == TYPE_LEVEL_0) {
            //一级item
            val bean = item as DevicesRecordsGroupBean
            holder.setText(R.id.title, bean.personName)
            holder.setText(
                R.id.tv_total_count, bean.hasCheckedIdsCount.toString() + "/" +
                        bean.assginDevicesCount.toString()
            )
            holder.setVisible(R.id.iv_action, true)
            holder.setImageResource(
                R.id.iv_action,
                if (bean.isExpanded) R.mipmap.ic_xia else R.mipmap.ic_you
            )
            holder.itemView.setOnClickListener {
                // The position is read at click time, not bind time, so it stays right after
                // expanding inserts or removes rows above.
                val pos = holder.adapterPosition
                if (bean.isExpanded) {
                    // false turns off the animation for both collapse and expand.
                    collapse(pos, false)
                } else {
                    expand(pos, false)
                }
            }
        } else if (type == TYPE_LEVEL_0_0) {
            val child = item as DevicesRecordsBean
            holder.setText(R.id.tv_layer_name, child.layerName)
            holder.setText(R.id.tv_layer_count, "(" + child.assginDevicesCount + "个" + ")")
            holder.setText(R.id.tv_date, child.time.toString())
            //异常次数
            if (child.notValidateRecords > 0) {
                holder.setText(R.id.tv_dev_status, "异常次数：" + child.notValidateRecords + "次")
                holder.setVisible(R.id.tv_dev_status, true)
                holder.setOnClickListener(R.id.tv_dev_status) {
                    listener?.invoke(child)
                }
            } else {
                holder.setVisible(R.id.tv_dev_status, false)
            }
            // A non-empty weekday is appended in parentheses after the interval and cycle unit.
            if (TextUtils.isEmpty(child.weekday)) {
                holder.setText(R.id.tv_dev_type, child.interval.toString() + "次/" + child.cycleunit)
            } else {
                holder.setText(
                    R.id.tv_dev_type,
                    child.interval.toString() + "次/" + child.cycleunit + "(" + child.weekday + ")"
                )
            }
            //已巡次数/总次数
            holder.setText(
                R.id.tv_total_count,
                child.hasCheckedIdsCount.toString() + "/" + child.assginDevicesCount * child.interval * child.cycleCount
            )
        }
    }

    companion object {
        /**
         * View type of group rows; child rows use TYPE_LEVEL_0_0.
         */
        val TYPE_LEVEL_0 = 0
        val TYPE_LEVEL_0_0 = 1
    }

    fun setTestListener(listener: (DevicesRecordsBean) -> Unit) {
        this.listener = listener
    }
}
