package com.evlalio.activity

import androidx.fragment.app.Fragment
import com.evlalio.fragment.DevicesCycleInspectMain

/**
 * 设备周期检查: 宿主 DevicesCycleInspectMain, 其子页面 (DevicesCycleList, NfcDeviceRecordUpload)
 * 同样加入 R.id.fl_main, 返回时逐层移除。DevicesCycleList puts its batch/assign menu into the toolbar.
 */
class DevicesCycleInspectMainActivity : FragmentHostActivity() {

    override fun firstFragment(): Pair<Fragment, String> =
        Pair(DevicesCycleInspectMain(), "DevicesCycleInspectMain")
}
