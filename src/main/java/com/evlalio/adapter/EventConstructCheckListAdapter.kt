/*
 * Fills rows of a construction check report list. BaseQuickAdapter inflates
 * item_construct_check_view and calls convert with each ConstructRecordBean. A row shows the
 * person's name, the content text from itemJson, a thumbnail of the first picture in the
 * comma-separated pics value, and the formatted creation time. The image and content are reset
 * before itemJson is read, so recycled rows keep none of an earlier item's values.
 */
package com.evlalio.adapter

import android.text.TextUtils
import android.widget.ImageView
import quarelor.system.dlgk.com.arcgis_app.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evlalio.bean.ConstructRecordBean
import com.evlalio.glide.GlideLoadUtil
import com.evlalio.until.Contants
import com.evlalio.until.DateUtils
import com.evlalio.until.Utils

/**
 * 施工检查报告列表适配器
 */
class EventConstructCheckListAdapter(data: List<ConstructRecordBean>) : BaseQuickAdapter<ConstructRecordBean, BaseViewHolder>(R.layout.item_construct_check_view, data) {
    override fun convert(helper: BaseViewHolder, item: ConstructRecordBean?) {
        if (null == item)
            return

        helper.setText(R.id.tv_person, "${item?.name}")

        val ivMap = helper.getView<ImageView>(R.id.iv_map)
        // The error icon stays in place when itemJson is missing, has no pics, or pics is empty.
        ivMap.setImageResource(R.drawable.icon_error)
        helper.setText(R.id.tv_content, "")

        val itemJson = item.itemJson
        if (null != itemJson) {
            // Content is read only when the key is present; otherwise the text stays empty.
            if (itemJson.has("content"))
                helper.setText(R.id.tv_content, "${itemJson.getString("content")}")
            else
                helper.setText(R.id.tv_content, "")

            //加载最多一张图片
            if (itemJson.has("pics")) {
                val picStr = itemJson.getString("pics")
                if (!TextUtils.isEmpty(picStr)) {
                    // Only the first name is loaded: "a.jpg,b.jpg" fetches a.jpg from the SSO
                    // host's image_view path, with icon_error passed as the fallback image.
                    val picNames = Utils.StringToArrayList(picStr, ",")
                    if (picNames.isNotEmpty()) {
                        GlideLoadUtil.setImage2Glide("${Contants.getSSOHost()}/image_view/${picNames[0]}", R.drawable.icon_error, ivMap)
                    }
                }
            }
        }

        // The creation time is set even when itemJson is null.
        helper.setText(R.id.tv_create_time, DateUtils.formateDateFromServer(item.createTime))
    }
}
