/*
 * Binds each record item into a row of the record list layout, showing a title, the user name, the
 * formatted creation time and a thumbnail. When setNameHashMap has stored a field list and a
 * per-object value map, the title joins that object's field values with underscores. Otherwise, or
 * when nothing usable is found, the row shows the item's layer name. The thumbnail is the item's
 * first picture, loaded with Glide, or a default image when there is none.
 */
package com.evlalio.adapter

import android.view.View
import android.widget.ImageView

import quarelor.system.dlgk.com.arcgis_app.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evlalio.bean.NfcRecordItem
import com.evlalio.glide.GlideLoadUtil
import com.evlalio.until.Contants
import com.evlalio.until.DateUtils
import com.evlalio.until.Utils

import org.json.JSONObject

class NfcRecordListAdapter(data: List<NfcRecordItem>?) : BaseQuickAdapter<NfcRecordItem, BaseViewHolder>(R.layout.nfc_item_record_list, data) {
    /**
     * Ordered field keys taken from the comma-separated string; their order sets the order of the
     * parts in the title.
     */
    private var fileArray: ArrayList<String>? = null
    /**
     * JSON objects of field values, keyed by the item's objectID.
     */
    private var mNamePairs: Map<Int, JSONObject>? = null
    private var primitiveKey: String? = null
    /**
     * Replaces the field list and stores the map and the key to skip. Nothing here rebinds rows,
     * so callers refresh the list themselves to show new titles.
     */
    fun setNameHashMap(namePars: Map<Int, JSONObject?>, s: String?, primitiveKey: String?) {
        mNamePairs = namePars as Map<Int, JSONObject>
        this.primitiveKey = primitiveKey
        if (fileArray == null) {
            fileArray = ArrayList()
        } else {
            fileArray!!.clear()
        }

        fileArray = Utils.StringToArrayList(s, ",")

    }

    override fun convert(helper: BaseViewHolder, item: NfcRecordItem?) {
        if (item == null) {
            return
        }
        var objectName = ""
        if (fileArray != null && mNamePairs != null) {
            for (i in fileArray!!.indices) {
                if (fileArray!![i] == primitiveKey) continue //不需要显示原始拿到的Key
                if (mNamePairs!!.containsKey(item!!.objectID)) {
                    val jsonObject = mNamePairs!![item!!.objectID]
                    // Keys missing from the object are skipped rather than added as empty parts.
                    // For example, fields "a,b,c" with key "a" skipped and values {b: X, c: Y}
                    // give "X_Y".
                    if (jsonObject != null && jsonObject.has(fileArray!![i])) {
                        if (objectName == "") {
                            objectName = jsonObject.opt(fileArray!![i]).toString()
                        } else {
                            objectName += "_" + jsonObject.opt(fileArray!![i])
                        }
                    }
                }
            }
        }
        // Also falls back when every part found is empty, since three empty values joined give
        // "__".
        if (objectName == "" || objectName == "__") {
            helper.setText(R.id.tv_layer_name, item.layerName.toString())
        } else {
            helper.setText(R.id.tv_layer_name, objectName)
        }
        helper.setText(R.id.tv_bind_person, item.userName)
        helper.setText(R.id.tv_create_time, DateUtils.formateDateFromServer(item.createTime))
        // Only the first entry is used, appended to the SSO host after "/image_view/".
        val picsArray: ArrayList<*> = Utils.StringToArrayList(item.pics, ",") as ArrayList<String>
        if (!picsArray.isEmpty()) {
            helper.getView<View>(R.id.photo_iv)
            val picUrl = Contants.getSSOHost() + "/image_view/" + picsArray[0]
            val view = helper.getView<View>(R.id.photo_iv) as ImageView
            GlideLoadUtil.setImage2Glide(picUrl, R.drawable.icon_error, view)
        } else {
            // Holders are reused, so the placeholder must be set or the previous row's photo would
            // stay visible.
            helper.setImageResource(R.id.photo_iv, R.mipmap.photo_default)
        }
    }
}
