/*
 * Binds each event record to a row of item_event_record_view, showing its type, reporter, time,
 * level message, status text and first attached image. The constructor builds two lookup tables
 * keyed by level number, one of messages and one of colors. convert reads them per row: the status
 * picks a message and the event level picks a text color. It falls back to the raw number and the
 * default color when a table or key is missing.
 */
package com.evlalio.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView

import quarelor.system.dlgk.com.arcgis_app.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evlalio.bean.EventLevelBean
import com.evlalio.bean.EventRecordBean
import com.evlalio.glide.GlideLoadUtil
import com.evlalio.until.Contants
import com.evlalio.until.DateUtils
import com.evlalio.until.Utils

class EventRecordListAdapter(
    levelsColorEventList: List<EventLevelBean>?,
    levelList: List<EventLevelBean>?,
    data: List<EventRecordBean>
) : BaseQuickAdapter<EventRecordBean, BaseViewHolder>(R.layout.item_event_record_view, data) {

    /**
     * Level number to color string. It is created only when levelList is non-empty; otherwise it
     * stays uninitialized, so convert checks that first.
     */
    lateinit var mColorMap: MutableMap<Int, String>
    /**
     * Level number to message, looked up by a record's status rather than its level. Same creation
     * rule as mColorMap.
     */
    lateinit var mMap: MutableMap<Int, String>
    /**
     * Text colors of the level view, taken from the first bound row.
     */
    private var mDefaultLevelColors: ColorStateList? = null

    init {
        // levelList must be non-null or this throws. Duplicate levels keep the last message or
        // color.
        if (levelList!!.isNotEmpty()) {
            mMap = LinkedHashMap()
            mColorMap = LinkedHashMap()
            for (levels in levelList!!) {
                mMap[levels.level] = levels.message
            }
            if (null != levelsColorEventList) {
                for (levels in levelsColorEventList!!) {
                    mColorMap[levels.level] = levels.color
                }
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: EventRecordBean?) {
        if (item == null) return

        // A positive CFID adds the category, e.g. type "A" and category "B" give "A-B".
        if (item.CFID > 0) {
            helper.setText(R.id.tv_layer_name, item.type + "-" + item.category)
        } else {
            helper.setText(R.id.tv_layer_name, item.type)
        }
        helper.setText(R.id.tv_bind_person, item.reportUserName)
        helper.setText(R.id.tv_create_time, DateUtils.formateDateFromServer(item.operateTime))
        helper.setText(R.id.tv_levelMsg, item.eventLevelMessage)
        val levelView = helper.getView<TextView>(R.id.tv_levelMsg)
        if (mDefaultLevelColors == null) {
            mDefaultLevelColors = levelView.textColors
        }
        // Reset on every bind so a recycled row that got a custom color does not keep it when the
        // next record has none.
        levelView.setTextColor(mDefaultLevelColors)
        if (::mColorMap.isInitialized) {
            if (mColorMap.containsKey(item.eventLevel)) {
                try {
                    // A malformed color string makes parseColor throw. It is swallowed so the row
                    // still binds with the default text color.
                    helper.setTextColor(R.id.tv_levelMsg, Color.parseColor(mColorMap[item.eventLevel]))
                } catch (e: Exception) {
                }
            }
        }
        if (::mMap.isInitialized) {
            // A status with no entry shows its number, e.g. status 3 shows "3".
            if (mMap.containsKey(item.status)) {
                helper.setText(R.id.tv_status, mMap[item.status])
            } else {
                helper.setText(R.id.tv_status, item.status.toString())
            }
        } else {
            helper.setText(R.id.tv_status, item.status.toString())
        }
        val imageView = helper.getView<ImageView>(R.id.iv_yuan_zi_record_image)
        // Only the first entry under "image" is loaded. With no attachments or an empty list, the
        // error drawable is shown.
        val mapAttach = Utils.StringToMapList(item.attaches, ",")
        if (null != mapAttach && null != mapAttach["image"]) {
            val imgArray = mapAttach["image"]
            if (imgArray != null && imgArray.isNotEmpty()) {
                val url = Contants.getSSOHost() + "/image_view/" + imgArray[0]
                GlideLoadUtil.setImage2Glide(url, R.drawable.icon_error, imageView)
            } else {
                imageView.setImageResource(R.drawable.icon_error)
            }
        } else {
            imageView.setImageResource(R.drawable.icon_error)
        }
    }
}
