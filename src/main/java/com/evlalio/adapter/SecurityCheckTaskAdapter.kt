/*
 * Binds household check tasks into the shared item_cycle_check_unfinish row layout: the address
 * with an optional community prefix, the contact name and phone, and a status label chosen from
 * four task states.
 */
package com.evlalio.adapter

import quarelor.system.dlgk.com.arcgis_app.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evlalio.bean.SecurityCheckTaskItem

class SecurityCheckTaskAdapter(data: MutableList<SecurityCheckTaskItem>?) : BaseQuickAdapter<SecurityCheckTaskItem, BaseViewHolder>(R.layout.item_cycle_check_unfinish, data) {

    override fun convert(helper: BaseViewHolder, item: SecurityCheckTaskItem?) {
        if (item == null) return

        // The community name in parentheses is added only when xiaoqu is non-null, so a null
        // xiaoqu gives just the address after the prefix.
        helper.setText(R.id.tv_device_name, "地址：" + (if(item.xiaoqu!=null){"(" + item.xiaoqu + ") "}else{""}) + item.address)
        helper.setText(R.id.tv_device_name_desc, item.name + "   " + item.phone)

        // Statuses 0 to 3 each map to one label; any other value sets no text on this view.
        if (item.status == 0) {
            helper.setText(R.id.tv_device_upload, "未提交")
        } else if (item.status == 1) {
            helper.setText(R.id.tv_device_upload, "已入户")
        }else if (item.status == 2) {
            helper.setText(R.id.tv_device_upload, "无人")
        }else if (item.status == 3) {
            helper.setText(R.id.tv_device_upload, "拒绝")
        }
    }
}
