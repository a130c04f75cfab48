/*
 * Shows daily sign-in entries as a list with one text row each, where a row shows only the entry's
 * createTime as formatted by DateUtils.formateDateFromServer3. The list is fixed at construction:
 * getItemCount reports its size and onBindViewHolder reads the entry at the bound position.
 */
package com.evlalio.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import quarelor.system.dlgk.com.arcgis_app.R
import com.evlalio.bean.DailySignInBean
import com.evlalio.until.DateUtils

class DailySignInRecordAdapter(private var list: List<DailySignInBean>) : RecyclerView.Adapter<DailySignInRecordAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_daily_sign_in_text_view, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list!!.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val bean: DailySignInBean = list[position]
        holder.tvId.text = "${DateUtils.formateDateFromServer3(bean.createTime)}"
    }


    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each row has one text view, looked up once per holder.
         */
        var tvId: TextView

        init {
            tvId = itemView.findViewById<TextView>(R.id.tv_id)
        }
    }

}
