/*
 * Fills rows for monitored devices with a display name, a status, the formatted update time, the
 * device group and one line per qualifying channel. onBindViewHolder rebuilds the channel lines on
 * each bind by adding plain TextViews, made with the constructor's context, to channel_ll. A null
 * list counts as empty for getItemCount, and getItem then returns null, so callers can look up the
 * bean behind a tapped position.
 */
package com.evlalio.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import quarelor.system.dlgk.com.arcgis_app.R

import com.evlalio.bean.OnlineMonitorBean
import com.evlalio.until.DateUtils

class OnlineInspectRecordListAdapter(context: Context, list: List<OnlineMonitorBean>?) : RecyclerView.Adapter<OnlineInspectRecordListAdapter.MyViewHolder>() {
    private var list: List<OnlineMonitorBean>?
    private var mContext: Context

    //内部类
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvLayerName: TextView
        var tvDevStus: TextView
        var tvDevType: TextView
        var tvDate: TextView
        var channel_ll: LinearLayout

        //创建ViewHolder
        init {
            this.tvLayerName = itemView.findViewById<View>(R.id.tv_layer_name) as TextView
            this.tvDevStus = itemView.findViewById<View>(R.id.tv_dev_status) as TextView
            this.tvDevType = itemView.findViewById<View>(R.id.tv_dev_type) as TextView
            this.tvDate = itemView.findViewById<View>(R.id.tv_date) as TextView
            this.channel_ll = itemView.findViewById<View>(R.id.channel_ll) as LinearLayout
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        //创建view布局
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_online_list_child, parent, false)

        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    /**
     * Returns null when the list is null. A position outside the list throws, as List.get does.
     */
    fun getItem(pos: Int): OnlineMonitorBean? {
        return list?.get(pos)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        var bean = list?.get(position)
        if (bean != null) {
            // The device id is shown when noteName is empty or is the literal text "undefined" or
            // "null".
            if (TextUtils.isEmpty(bean.noteName)) {
                holder.tvLayerName.setText(bean.id)
            } else {
                if (bean.noteName != "undefined" && bean.noteName != "null") {
                    holder.tvLayerName.setText(bean.noteName)
                } else {
                    holder.tvLayerName.setText(bean.id)
                }
            }
            // An offline flag of true overrides the status code. A null or false flag shows the
            // label of statusType.
            if (bean.isOffLine != null && bean.isOffLine == true) {
                holder.tvDevStus.setText("离线")
            } else {
                holder.tvDevStus.setText(bean.statusType?.lable.toString())
            }
            // updatetime must be a year-to-second string in the yyyyMMddHHmmss pattern to be
            // parsed into millis before formatting.
            holder.tvDate.setText(DateUtils.getFormatTime(DateUtils.string2Millis(bean.updatetime, "yyyyMMddHHmmss")).toString())
            holder.tvDevType.setText(bean.devGroup.toString())
            // Channel rows from an earlier bind are cleared first, so binding the same
            // holder again does not append a second set.
            holder.channel_ll.removeAllViews()
            if (holder.channel_ll.childCount == 0) {
                var channelList = bean.channelDataList
                if (channelList != null) {
                    for (channel in channelList) {
                        // Only channels with a non-null selfCheck get a line, written as name, a
                        // full-width colon, the value, three spaces and the status label.
                        if (channel.selfCheck != null) {
                            var ch = TextView(mContext)
                            // A channel status that maps to no StatusType throws here, so every
                            // listed channel status must be a known code.
                            val stateTypesByCode = OnlineMonitorBean.StatusType.getStateTypesByCode(channel!!.status)
                            ch.setText(channel.name +"："+channel.value+ "   "+stateTypesByCode!!.lable)
                            holder.channel_ll.addView(ch)
                        }
                    }
                }
            }
        }
    }

    init {
        this.list = list
        this.mContext = context
    }
}
