/*
 * Binds security-check records into the shared item_cycle_check_unfinish row layout, showing type
 * and address on the first line, then the formatted creation time with a visit status and an
 * optional hazard marker, and a fixed detail label.
 */
package com.evlalio.adapter

import quarelor.system.dlgk.com.arcgis_app.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evlalio.bean.SecurityCheckItem
import com.evlalio.until.DateUtils

class SecurityCheckRecordListAdapter(data: MutableList<SecurityCheckItem>?) : BaseQuickAdapter<SecurityCheckItem, BaseViewHolder>(R.layout.item_cycle_check_unfinish, data) {

    override fun convert(helper: BaseViewHolder, item: SecurityCheckItem?) {
        // A null item leaves the recycled row with its previous texts.
        if (item == null) return

        helper.setText(R.id.tv_device_name, "[" + item.type + "] " + item.address)
        // Only status 1 gives the entered label; 0, 2 or any other value gives the not-entered
        // label.
        val status = if (item.status != 1) {
            "未入户"
        } else {
            "入户"
        }
        // The hazard tag is appended to the status text, for example status 1 with hasRisk 1 gives
        // the entered label followed by the tag.
        val hasRisk = if (item.hasRisk == 1) {
            status+" [隐患]"
        } else {
            status
        }
        helper.setText(R.id.tv_device_name_desc, DateUtils.formateDateFromServer(item.createTime) + "  " + hasRisk)

        helper.setText(R.id.tv_device_upload, "详情")
    }





}
