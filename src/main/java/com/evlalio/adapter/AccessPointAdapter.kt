/*
 * Backs a list widget with plain strings, showing each string in one TextView per row. The list
 * can be swapped through setData, and rows reuse recycled views through a ViewHolder kept in each
 * view's tag.
 */
package com.evlalio.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import quarelor.system.dlgk.com.arcgis_app.R

class AccessPointAdapter(private val mContext: Context, data: List<String>) : BaseAdapter() {

    /**
     * Only setData can replace the list; it does not notify the widget, so callers must call
     * notifyDataSetChanged to refresh.
     */
    var list: List<String>? = data
        private set

    override fun getCount(): Int {
        // A null list yields zero rows, so getView is never asked for a position.
        return if (list != null) list!!.size else 0
    }

    /**
     * Always null; rows read the list directly instead of going through getItem.
     */
    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun setData(dataResource: List<String>) {
        list = dataResource
    }

    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View? {
        val itemView: View?
        val holder: ViewHolder?
        if (convertView == null) {
            // Inflates without a parent; the holder is stored in the tag so that recycled views
            // can skip findViewById.
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_access_point, null)
            holder = ViewHolder()
            holder.tv_name = itemView!!.findViewById<View>(R.id.tv_access_point_name) as TextView
            itemView.tag = holder
        } else {
            itemView = convertView
            holder = itemView.tag as ViewHolder
        }

        val accessPoint = list!![position]
        if (accessPoint != null) {
            holder!!.tv_name!!.text = accessPoint
        }
        return itemView
    }

    class ViewHolder {
        var tv_name: TextView? = null
    }
}
