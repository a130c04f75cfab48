/*
 * Builds feedback data from form JSON with the flag false, uploads it labelled as a recheck
 * report, and hands the reply to ParseTaskUploadInfoAction.
 */
package com.evlalio.fragment

import com.evlalio.bean.Total

class RecheckUploadAction(val upload: NfcDeviceRecordUpload, val task: Total) : (String) -> Unit {
    override fun invoke(jsonData: String) {
        //组合数据
        val nopass  = upload.fetchWidgetValueJsonArray(jsonData, false)
        val organizeData = upload.extralAllPassValue(false, nopass)

        //上报数据
        upload.uploadFeedBack("复检上报", organizeData, ParseTaskUploadInfoAction(upload, task))

    }
}
