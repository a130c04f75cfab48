/*
 * Picks a single fragment for fl_main from the launching extras and routes both back paths through
 * removeFragment. A "goto" string chooses among daily sign-in upload, sign-in modify, security
 * check and the construction list. Without it, a "deviceId" extra opens event upload for that
 * device. With neither, the event main screen is shown.
 */
package com.evlalio.activity

import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import quarelor.system.dlgk.com.arcgis_app.R
import com.evlalio.bean.DailySignInBean
import com.evlalio.fragment.DailySignInModifyFragment
import com.evlalio.fragment.DailySignInUploadFragment
import com.evlalio.fragment.EventConstructInfoListFragment
import com.evlalio.fragment.EventMainFragment
import com.evlalio.fragment.EventUploadFragement
import com.evlalio.fragment.SecurityCheckMainFragment

class EventMainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fangyang)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val extras = intent.extras
        when {
            // Branches are tested in order, so "goto" wins when both keys are present. A "goto"
            // value matching no case adds nothing, leaving fl_main empty.
            extras != null && extras.containsKey("goto") -> {
                when (val value = extras.getString("goto")) {
                    "dailySignInUpload" -> {
                        // This entry passes fixed coordinates 0.0, 0.0 to the upload fragment.
                        addFragment(DailySignInUploadFragment.newInstance(0.0, 0.0), R.id.fl_main, "DailySignInUploadFragment")
                    }
                    "dailySignInModify" -> {
                        // Needs a nested Bundle under "extra" holding a DailySignInBean under
                        // "bean". If either is missing, no fragment is added.
                        val bundle = extras.getBundle("extra")
                        bundle?.let {
                            val obj = bundle.getParcelable<DailySignInBean>("bean")
                            obj?.let {
                                addFragment(DailySignInModifyFragment.newInstance(obj), R.id.fl_main, "DailySignInModifyFragment")
                            }
                        }
                    }
                    "securityCheck" -> {
                        addFragment(SecurityCheckMainFragment.newInstance(), R.id.fl_main, "SecurityCheckMainFragment")
                    }
                    "construction", "constructionInner" -> {
                        // The matched string is passed on, so the fragment gets exactly
                        // "construction" or "constructionInner".
                        addFragment(EventConstructInfoListFragment.newInstance(value), R.id.fl_main, "EventConstructInfoListFragment")
                    }
                }
            }
            extras != null && extras.containsKey("deviceId") -> {
                // Missing values fall back to defaults: name "" and 0.0 for lon and lat. deviceId
                // is known to be present in this branch.
                val deviceName = extras.getString("deviceName", "")
                val deviceId = extras.getInt("deviceId", 0)
                val lon = extras.getDouble("lon", 0.0)
                val lat = extras.getDouble("lat", 0.0)
                addFragment(EventUploadFragement.newInstance(deviceId, deviceName, lon, lat),
                        R.id.fl_main, "EventUploadFragement")
            }
            else -> {
                addFragment(EventMainFragment.newInstance(), R.id.fl_main, "EventMainFragment")
            }
        }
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

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only logs the new orientation; the rest is left to the super call.
        Log.i("TAG", "宿主activity中 orientation=" + newConfig.orientation)
    }

    /**
     * The back key shares the toolbar home path.
     */
    override fun onBackPressed() {
        back()
    }

    private fun back() {
        removeFragment(this, R.id.fl_main)
    }

}
