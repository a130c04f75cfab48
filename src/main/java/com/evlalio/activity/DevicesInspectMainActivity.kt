/*
 * Hands FragmentHostActivity a new NfcDevicesMainFragment and the tag it is added under, and the
 * host then shows it.
 */
package com.evlalio.activity

import androidx.fragment.app.Fragment
import com.evlalio.fragment.NfcDevicesMainFragment

/**
 * 设备检查首页: 宿主 NfcDevicesMainFragment, 其子页面同样加入 R.id.fl_main。
 */
class DevicesInspectMainActivity : FragmentHostActivity() {

    override fun firstFragment(): Pair<Fragment, String> =
        Pair(NfcDevicesMainFragment.newInstance(), "NfcDevicesMainFragment")
}
