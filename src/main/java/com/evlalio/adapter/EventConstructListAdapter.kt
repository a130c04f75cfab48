/*
 * Fills rows of a construction info list through BaseQuickAdapter, which calls convert with each
 * ConstructInfoBean. Each row shows the reporter name, the formatted creation time and status_2
 * straight from the bean. From itemJson it also shows a thumbnail of the first picture in the
 * comma-separated pics value and a name in the layer-name view. Those two views are reset first,
 * so a recycled row with no itemJson shows the error icon and empty text.
 */
package com.evlalio.adapter

import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import quarelor.system.dlgk.com.arcgis_app.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evlalio.bean.ConstructInfoBean
import com.evlalio.glide.GlideLoadUtil
import com.evlalio.until.Contants
import com.evlalio.until.DateUtils
import com.evlalio.until.Utils

/**
 * 施工信息列表适配器
 */
class EventConstructListAdapter(data: List<ConstructInfoBean>) : BaseQuickAdapter<ConstructInfoBean, BaseViewHolder>(R.layout.item_event_construct_info_view, data) {
    override fun convert(helper: BaseViewHolder, item: ConstructInfoBean?) {
        if (null == item)
            return

        helper.setText(R.id.tv_bind_person, item.reportName)
        helper.setText(R.id.tv_create_time, DateUtils.formateDateFromServer(item.createTime))
        helper.setText(R.id.tv_status, item.status_2)

        val ivMap = helper.getView<ImageView>(R.id.iv_map)
        // The error icon stays in place unless pics holds at least one name.
        ivMap.setImageResource(R.drawable.icon_error)
        val layerName = helper.getView<TextView>(R.id.tv_layer_name)
        layerName.text = ""

        val itemJson = item.itemJson
        if (null != itemJson) {

            //加载最多一张图片
            if (itemJson.has("pics")) {
                val picStr = itemJson.getString("pics")
                if (!TextUtils.isEmpty(picStr)) {
                    // Only the first picture is loaded: "a.jpg,b.jpg" fetches a.jpg from the SSO
                    // host's image_view path, with icon_error passed as the fallback image.
                    val picNames = Utils.StringToArrayList(picStr, ",")
                    if (picNames.isNotEmpty())
                        GlideLoadUtil.setImage2Glide("${Contants.getSSOHost()}/image_view/${picNames[0]}", R.drawable.icon_error, ivMap)
                }
            }

            // Without a name key, the layer-name text stays empty from the reset above.
            if (itemJson.has("name")) {
                layerName.text = "${itemJson.getString("name")}"
            }
        }
    }
}
