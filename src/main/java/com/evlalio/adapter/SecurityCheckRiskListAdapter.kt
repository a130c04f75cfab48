/*
 * Binds hazard entries into the shared item_cycle_check_unfinish row layout, showing type and
 * address, the formatted creation time with the description, and a handled label on the right for
 * handled entries only.
 */
package com.evlalio.adapter

import quarelor.system.dlgk.com.arcgis_app.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evlalio.bean.SecurityCheckRiskItem
import com.evlalio.until.DateUtils

class SecurityCheckRiskListAdapter(data: MutableList<SecurityCheckRiskItem>?) : BaseQuickAdapter<SecurityCheckRiskItem, BaseViewHolder>(R.layout.item_cycle_check_unfinish, data) {

    override fun convert(helper: BaseViewHolder, item: SecurityCheckRiskItem?) {
        if (item == null) return

        helper.setText(R.id.tv_device_name, "[" + item.type + "] " + item.address)
        helper.setText(R.id.tv_device_name_desc, DateUtils.formateDateFromServer(item.createTime) + "  " + item.descr)

        // The else branch clears the label so a recycled row that last showed a handled entry does
        // not carry its text over.
        if (item.status == 1) {
            helper.setText(R.id.tv_device_upload, "已处理")
        } else {
            helper.setText(R.id.tv_device_upload, "")
        }
    }


}
