/*
 * Binds each OnlineMonitorMainBean to one row of the item_online_inspect_main layout, showing the
 * group name, a count summary and the sizes of the bean's normal, alarm and warning lists. Taps on
 * parts of the row go to a single OnItemChildClickListener as a type code plus the adapter
 * position. The host must register that listener for any tap to have an effect.
 */
package com.evlalio.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import quarelor.system.dlgk.com.arcgis_app.R
import com.evlalio.bean.OnlineMonitorMainBean

class OnlineInspectRecordMainListAdapter(context: Context, list: List<OnlineMonitorMainBean>): RecyclerView.Adapter<OnlineInspectRecordMainListAdapter.MyViewHolder>() {

    private var list = list
    /**
     * Stays null until setOnItemChildClickListener is called, and every click handler uses a safe
     * call, so taps made before that are ignored.
     */
    private var mOnItemChildClickListener: OnItemChildClickListener? = null
    private var mContext: Context = context
    /**
     * Type codes sent by onBindViewHolder are 0 for the record text, 1 for the normal-count block,
     * 2 for warning, 3 for alarm, and 4 for the description when it shows offline devices.
     */
    interface OnItemChildClickListener {
        fun  onItemClick(type: Int,position: Int)
    }
    fun setOnItemChildClickListener(listener : OnItemChildClickListener){
        this.mOnItemChildClickListener = listener
    }


    class MyViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        var tvLayerDes: TextView = itemView.findViewById(R.id.tv_layer_task_desc)
        var tvLayerName: TextView = itemView.findViewById(R.id.tv_layer_name)
        var submitRecord: TextView = itemView.findViewById(R.id.tv_check_record_desc)
        var tvTotalCount: TextView = itemView.findViewById(R.id.tv_total_count)
        var tvAlarmTv: TextView = itemView.findViewById(R.id.tv_alarm_count)
        var tvWarnTv: TextView = itemView.findViewById(R.id.tv_warn_count)

        var lyAlarm: LinearLayout = itemView.findViewById(R.id.ll_alarm_count)
        var lyWarn: LinearLayout = itemView.findViewById(R.id.ll_warn_count)
        var lyTotalCount: LinearLayout = itemView.findViewById(R.id.ll_total_count)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_online_inspect_main, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
      var bean = list[position]
        holder.tvLayerName.setText(bean.devGroup)

        // With count 10 and offLineCount 3, the text goes through Html.fromHtml, so the 3 is shown
        // in red after the 10. With offLineCount 0, plain text holding only the count is set and
        // no markup is parsed.
        if (bean.offLineCount > 0){
            holder.tvLayerDes.text = Html.fromHtml("共计："+bean.count+"/离线：<font color='#FF0000'>${bean.offLineCount}</font>")
        }else{
            holder.tvLayerDes.text = "共计："+bean.count+"个"
        }

        // A null list is shown as 0, so a bean without a normalList still renders a zero count
        // instead of failing.
        holder.tvTotalCount.setText("${bean.normalList?.size?:0}台")
        holder.tvAlarmTv.setText("${bean.alarmList?.size?:0}台")
        holder.tvWarnTv.setText("${bean.warningList?.size?:0}台")

        holder.submitRecord.setOnClickListener {
            mOnItemChildClickListener?.onItemClick(0,position)
        }

        holder.tvLayerDes.setOnClickListener {
            // Checks the same bean captured at bind time, so tapping the description only reports
            // type 4 when that row displayed an offline count.
            if (bean.offLineCount > 0){
                mOnItemChildClickListener?.onItemClick(4,position)
            }
        }

        holder.lyTotalCount.setOnClickListener {
            mOnItemChildClickListener?.onItemClick(1,position)
        }
        holder.lyWarn.setOnClickListener {
            mOnItemChildClickListener?.onItemClick(2,position)
        }

        holder.lyAlarm.setOnClickListener {
            mOnItemChildClickListener?.onItemClick(3,position)
        }


    }



}
