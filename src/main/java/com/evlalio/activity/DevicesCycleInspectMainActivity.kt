package com.evlalio.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import quarelor.system.dlgk.com.arcgis_app.R
import com.evlalio.fragment.DevicesCycleInspectMain

/**
 * 设备周期检查: 宿主 DevicesCycleInspectMain, 其子页面 (DevicesCycleList, NfcDeviceRecordUpload)
 * 同样加入 R.id.fl_main, 返回时逐层移除。
 */
class DevicesCycleInspectMainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fangyang)
        // DevicesCycleList puts its batch/assign menu into this action bar.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        addFragment(DevicesCycleInspectMain(), R.id.fl_main, "DevicesCycleInspectMain")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                back()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun set_Title_Text_Center(titleTextCenter: String) {
        super.set_Title_Text_Center(titleTextCenter)
        if (supportActionBar != null) {
            supportActionBar!!.title = titleTextCenter
        }
    }

    override fun onBackPressed() {
        back()
    }

    private fun back() {
        removeFragment(this, R.id.fl_main)
    }
}
