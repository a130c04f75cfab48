/*
 * Passes an upload reply to parseUploadInfo, with UploadCloseAction as the follow-up step.
 */
package com.evlalio.fragment

class ParseUploadInfoAction(val upload: NfcDeviceRecordUpload) : (String?) -> Unit {
    override fun invoke(requstValue: String?) {
        //解析报告值
        upload.parseUploadInfo(requstValue, UploadCloseAction(upload))
    }
}
