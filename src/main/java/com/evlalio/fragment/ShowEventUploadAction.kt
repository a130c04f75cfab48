/*
 * Once an upload reply is handled, opens EventUploadFragement for the task's device, layer,
 * coordinates and unCheckedPassFid.
 */
package com.evlalio.fragment

import quarelor.system.dlgk.com.arcgis_app.R
import com.evlalio.bean.Total

class ShowEventUploadAction(val task: Total, val upload: NfcDeviceRecordUpload) : () -> Unit {
    override fun invoke() {

        //取得位置坐标
        val x = task.valueJson?.getDouble("x")
        val y = task.valueJson?.getDouble("y")
        // When valueJson is null both values are null and nothing opens.
        if (x != null && y != null) {
            //打开事件上报
            upload.mParentAty.addFragment(
                EventUploadFragement.newInstance(task.devId, task.layername.toString(), x, y, task.unCheckedPassFid),
                R.id.fl_main, "EventUploadFragement")
        }
    }
}
