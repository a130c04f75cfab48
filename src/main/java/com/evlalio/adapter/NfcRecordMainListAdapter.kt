/*
 * Shows one row per summary bean: the layer name and the number of entries in its total, followed
 * by a unit character. The list passed to the constructor is kept as given and never replaced, so
 * it sets both the row count and the data for each position.
 */
package com.evlalio.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import quarelor.system.dlgk.com.arcgis_app.R

import com.evlalio.bean.RecordTongJiBean

class NfcRecordMainListAdapter(list: List<RecordTongJiBean>) : RecyclerView.Adapter<NfcRecordMainListAdapter.MyViewHolder>() {
    private var list: List<RecordTongJiBean>
    //内部类
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvRecordTotal: TextView
        var tvLayerName: TextView

        //创建ViewHolder
        init {
            this.tvRecordTotal = itemView.findViewById<View>(R.id.tv_records_total) as TextView
            this.tvLayerName = itemView.findViewById<View>(R.id.tv_layer_name) as TextView
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        //创建view布局
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_tongji_record_layout, parent, false)

        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val bean = list[position]
        val record = bean.total
        // A null or empty total shows zero. Otherwise the row shows the length of total, so a
        // total of three entries reads "3个".
        if (record == null || record.length() == 0) {
            holder.tvRecordTotal.text = "0个"
        } else {
            holder.tvRecordTotal.text = record.length().toString() + "个"
        }

        holder.tvLayerName.text = bean.layerName
    }

    init {
        this.list = list
    }
}
