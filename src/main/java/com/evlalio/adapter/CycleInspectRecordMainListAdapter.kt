/*
 * Binds inspection layer records into RecyclerView rows, each showing a layer name, the required,
 * done and outstanding check counts, an optional assignee note, a description and a status action.
 * onCreateViewHolder inflates the row, and MyViewHolder looks up its eight text views once.
 * onBindViewHolder then fills those views from the record at the bound position, deriving most
 * values from the size of total times interval and from fields of total[0]. Taps on the status
 * view go, with the row position, to the listener stored by setOnItemChildClickListener; before
 * one is stored, taps do nothing. Each branch sets the text, drawable or visibility it controls,
 * so a recycled holder does not keep an earlier row's state.
 */
package com.evlalio.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import quarelor.system.dlgk.com.arcgis_app.R
import com.evlalio.bean.DevicesCycleInspectLayerRecord
import com.evlalio.until.SharedUtils

/**
 * 周期检查记录主列表
 */
class CycleInspectRecordMainListAdapter(context: Context, private var list: List<DevicesCycleInspectLayerRecord>) : RecyclerView.Adapter<CycleInspectRecordMainListAdapter.MyViewHolder>() {
    /**
     * Used to read the current user id through SharedUtils and to load the status drawables.
     */
    private var mContext: Context = context
    /**
     * Null until setOnItemChildClickListener is called, so each click checks it first.
     */
    private var mOnItemChildClickListener: OnItemChildClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_cycle_check_main, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // RecyclerView only binds positions from 0 up to getItemCount, which is list.size.
        val devicesInfo: DevicesCycleInspectLayerRecord = list!![position]

        // Every later step reads total[0], so this empty check must stay ahead of them. A row with
        // no records has its views cleared and no click listener.
        if (devicesInfo.total == null || devicesInfo.total!!.isEmpty()) {
            holder.tvLayerName.text = ""
            holder.tvTotalCount.text = ""
            holder.tvCompleteCount.text = ""
            holder.tvunCompleteCount.text = ""
            holder.tvLayerDes.text = ""
            holder.submitRecord.text = ""
            holder.submitRecord.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            holder.submitRecord.setOnClickListener(null)
            holder.assignPerson.text = ""
            holder.tvDot.visibility = View.GONE
            holder.assignPerson.visibility = View.GONE
            return
        }
        // Only the first entry's weekday is used; when it is present it is appended in parentheses
        // after the layer name.
        if (TextUtils.isEmpty(devicesInfo.total?.get(0)?.weekday)) {
            holder.tvLayerName!!.text = devicesInfo.layerName
        } else {
            holder.tvLayerName!!.text = devicesInfo.layerName + "(" + devicesInfo.total?.get(0)?.weekday + ")"
        }
        // Required checks are the number of entries times interval; for example, 5 entries with
        // interval 2 show "10次".
        holder.tvTotalCount!!.text = ((devicesInfo.total?.size ?: 0) * devicesInfo.interval).toString() + "次"
        // The red part appears only when failed checks outnumber re-checked passes. With 7 done,
        // hasCheckedIdsNotPass 3 and hasReCheckedIdsPassCount 1, the row shows "7(2)次" with "(2)"
        // in red; with both set to 3, it shows plain "7次".
        if (devicesInfo.hasCheckedIdsNotPass > 0) {
            if (devicesInfo.hasCheckedIdsNotPass - devicesInfo.hasReCheckedIdsPassCount > 0)
                holder.tvCompleteCount!!.text = Html.fromHtml(devicesInfo.hasCheckedIdsCount.toString() + "<font color='#FF0000'>(" + (devicesInfo.hasCheckedIdsNotPass - devicesInfo.hasReCheckedIdsPassCount) + ")</font>次")
            else {
                holder.tvCompleteCount!!.text = devicesInfo.hasCheckedIdsCount.toString() + "次"
            }
        } else {
            holder.tvCompleteCount!!.text = devicesInfo.hasCheckedIdsCount.toString() + "次"
        }
        // Outstanding checks are required minus done, so 10 required and 7 done show "3次".
        holder.tvunCompleteCount!!.text = ((devicesInfo.total?.size ?: 0) * devicesInfo.interval - devicesInfo.hasCheckedIdsCount).toString() + "次"
        // A missing assignId becomes 0, which is handled like no assignment.
        val assignId = devicesInfo.total?.get(0)?.assignId ?: 0
        if (assignId > 0) {
            if (assignId != (devicesInfo.total?.get(0)?.userId ?: 0)) {
                // The uid is compared as text against assignId. The note shows only when the
                // assignee is the current user and differs from total[0].userId. It reads as
                // userId followed by username in parentheses; for example, userId 12 gives "(12" +
                // username + ")".
                if (assignId.toString() == SharedUtils.getUid(mContext)) {
                    holder.tvDot.visibility = View.VISIBLE
                    holder.assignPerson!!.visibility = View.VISIBLE
                    holder.assignPerson!!.text = "(${devicesInfo.total?.get(0)?.userId ?: 0}${devicesInfo.total?.get(0)?.username ?: ""})"
                } else {
                    holder.tvDot.visibility = View.GONE
                    holder.assignPerson!!.visibility = View.GONE
                }
            } else {
                holder.tvDot.visibility = View.GONE
                holder.assignPerson!!.visibility = View.GONE
            }
        } else {
            holder.tvDot.visibility = View.GONE
            holder.assignPerson!!.visibility = View.GONE
        }
        // Started cycles show the st to et window and a done or submit state. Cycles not yet
        // started show the first entry's base date and a blocked icon.
        if (devicesInfo.isStarted) {
            holder.tvLayerDes!!.text = "应检设备：" + (devicesInfo.total?.size ?: 0) + "个/每" + devicesInfo.cycleunit + devicesInfo.interval + "次\n" + devicesInfo.st + "至" + devicesInfo.et
            // The comparison uses >=, so a done count above the required count still counts as
            // complete.
            if (devicesInfo.hasCheckedIdsCount >= (devicesInfo.total?.size ?: 0) * devicesInfo.interval) {
                holder.submitRecord!!.text = "已完成"
                val drawable: Drawable = mContext.getResources().getDrawable(R.drawable.ic_check_black_24dp)
                holder.submitRecord!!.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                // This overrides the outstanding count set above, which is zero or less whenever
                // this branch runs.
                holder.tvunCompleteCount!!.text = "0次"
            } else {
                holder.submitRecord!!.text = "去提交"
                val drawable: Drawable = mContext.getResources().getDrawable(R.drawable.ic_border_color_black_24dp)
                holder.submitRecord!!.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            }
        } else {
            // total is non-empty here because the empty case returned earlier.
            holder.tvLayerDes!!.text = "应检设备：" + (devicesInfo.total?.size ?: 0) + "个 每" + devicesInfo.cycleunit + devicesInfo.interval + "次\n基准日期:" + devicesInfo.total!![0].basedate
            holder.submitRecord!!.text = "周期未开始"
            val drawable: Drawable = mContext.getResources().getDrawable(R.drawable.ic_block_black_24dp)
            holder.submitRecord!!.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        }

        // The listener is replaced on every bind, and it passes the position this row had when it
        // was bound.
        holder.submitRecord.setOnClickListener(View.OnClickListener {
            if (mOnItemChildClickListener != null) {
                //如果不为空.说明调用了该方法,必然不为空
                mOnItemChildClickListener!!.onItemChildClick(it, position) //回传事件和当前位置
            }
        })
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setOnItemChildClickListener(listener: OnItemChildClickListener) {
        mOnItemChildClickListener = listener //赋值
    }


    /**
     * Views are looked up once per holder, so each bind only writes to fields.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvLayerDes: TextView
        var tvLayerName: TextView
        var submitRecord: TextView
        var tvTotalCount: TextView
        var tvCompleteCount: TextView
        var tvunCompleteCount: TextView
        var tvDot: TextView
        var assignPerson: TextView

        init {
            assignPerson = itemView.findViewById<TextView>(R.id.tv_assign_person)
            tvDot = itemView.findViewById<TextView>(R.id.tv_assign_dot)
            tvLayerDes = itemView.findViewById<TextView>(R.id.tv_layer_task_desc)
            tvLayerName = itemView.findViewById<TextView>(R.id.tv_layer_name)
            submitRecord = itemView.findViewById<TextView>(R.id.tv_check_record_desc)
            tvTotalCount = itemView.findViewById<TextView>(R.id.tv_total_count)
            tvCompleteCount = itemView.findViewById<TextView>(R.id.tv_complete_count)
            tvunCompleteCount = itemView.findViewById<TextView>(R.id.tv_uncomplete_count)
        }
    }

    /**
     * 点击事件回调接口
     */
    interface OnItemChildClickListener {
        /**
         * view is the tapped status view; position is the row's adapter position at bind time.
         */
        fun onItemChildClick(view: View?, position: Int)
    }
}
