package com.evlalio.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import quarelor.system.dlgk.com.arcgis_app.R
import com.evlalio.fragment.CompassFragment

/**
 * 放样页面: 宿主 CompassFragment (放样模式), 目标点为 JS GPS_Fangyang 传入的 lon / lat。
 */
class FangYangActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fangyang)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val lon = intent.getDoubleExtra("lon", 0.0)
        val lat = intent.getDoubleExtra("lat", 0.0)
        // The target point comes from the page, so it is not editable here.
        addFragment(CompassFragment.newInstance(CompassFragment.FROM_FANGYANG, lon, lat, false),
                R.id.fl_main, CompassFragment.TAG)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                back()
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
