/*
 * Turns submitted form JSON into feedback data and uploads it, with ParseUploadInfoAction handling
 * the reply.
 */
package com.evlalio.fragment

import org.json.JSONArray

class UploadSubmitAction(val upload: NfcDeviceRecordUpload) : (String) -> Unit {
    override fun invoke(jsonData: String) {

        //得到不通过项数据
        val organizeData: JSONArray
        val info: String?
        if (upload.isRecheck > 0) {     //复检上报
            val nopass  = upload.fetchWidgetValueJsonArray(jsonData, true)
            organizeData = upload.extralAllPassValue(true, nopass)
            info = "复检合格"
        }
        else {
            val nopass  = upload.fetchWidgetValueJsonArray(jsonData, false)
            organizeData = upload.extralAllPassValue(false, nopass)
            info = null
        }

        //上报数据
        upload.uploadFeedBack(info, organizeData, ParseUploadInfoAction(upload))
    }
}
