/*
 * Supplies a Spinner with DeviceInspectItem entries and shows only each item's Name, in the
 * standard spinner layouts.
 */
package com.evlalio.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.evlalio.bean.DeviceInspectItem

/**
 * 图层下拉框适配器：每一项显示图层名称（Name）
 */
open class DeviceInspectAdapter(private val mContext: Context, private val layerList: List<DeviceInspectItem>) : BaseAdapter() {

    override fun getCount(): Int = layerList.size

    override fun getItem(position: Int): DeviceInspectItem = layerList[position]

    /**
     * The position is used as the id, so ids change when the list changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return bindName(android.R.layout.simple_spinner_item, position, convertView, parent)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return bindName(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent)
    }

    /**
     * Both the closed view and the drop-down use this. Both layouts contain a TextView with id
     * text1. A recycled convertView is reused as it is, and a null Name is shown as empty text.
     */
    private fun bindName(layout: Int, position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(mContext).inflate(layout, parent, false)
        (view.findViewById<View>(android.R.id.text1) as TextView).text = layerList[position].Name ?: ""
        return view
    }
}
