/*
 * Removes the upload page from fl_main, then tells mListener, if set, 0 when isRecheck is positive
 * and 1 otherwise.
 */
package com.evlalio.fragment

import androidx.appcompat.app.AppCompatActivity
import quarelor.system.dlgk.com.arcgis_app.R

class UploadCloseAction(val upload: NfcDeviceRecordUpload) : () -> Unit {

    override fun invoke() {
        //删除此页
        upload.mParentAty.removeFragment(upload.mParentAty as AppCompatActivity, R.id.fl_main)

        if (upload.mListener != null) {
            if (upload.isRecheck > 0) upload.mListener?.invoke(0)
            else upload.mListener?.invoke(1)
        }
    }
}
