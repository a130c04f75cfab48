package com.evlalio.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.evlalio.fragment.CorsSettingMainFragment
import com.evlalio.serial.cors.DeviceManager

/**
 * CORS / GNSS 接收机: 设备配置 (CorsSettingMainFragment) with its menu pages (串口调试, 定位信息,
 * 数据链设置) in R.id.fl_main. Opening it connects the receiver's serial port through DeviceManager,
 * which then logs in to the saved NTRIP caster; the link stays up when the screen closes.
 */
class CorsSettingMainActivity : FragmentHostActivity() {

    override fun firstFragment(): Pair<Fragment, String> =
        Pair(CorsSettingMainFragment.newInstance(), "CorsSettingMainFragment")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DeviceManager.getInstance().autoConnect(this)
    }
}
