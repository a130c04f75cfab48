/*
 * Passes a recheck upload reply to parseUploadInfo, with ShowEventUploadAction for the same task
 * as follow-up.
 */
package com.evlalio.fragment

import com.evlalio.bean.Total

class ParseTaskUploadInfoAction(val upload: NfcDeviceRecordUpload, val task: Total) : (String?) -> Unit {
    override fun invoke(info: String?) {
        //解析报告值
        upload.parseUploadInfo(info, ShowEventUploadAction(task, upload))
    }
}
