/*
 * Adapts an HTTP ICallBack to one handler: success and failure both pass their string to
 * functionBody, then close the upload's dialog.
 */
package com.evlalio.fragment

import com.evlalio.until.http.ICallBack

class FeedBackCallback(val functionBody: (String?) -> Unit, val upload: NfcDeviceRecordUpload): ICallBack {
    override fun onFailure(requstTag: Int, errorMsg: String?) {
        functionBody(errorMsg)
        upload.dismissDialog()          //取消提示框
    }

    override fun onSuccess(requstTag: Int, result: String?) {
        functionBody(result)
        upload.dismissDialog()          //取消提示框
    }
}
