/*
 * Opens detail screens from notification-style launches. An int "type" extra picks event details
 * or list, the construction list, or the device inspection cycle. An "FID" extra decides between
 * one event and the list. Leaving goes through removeFragment and, when nothing of the app lies
 * underneath, relaunches MainActivity.
 */
package com.evlalio.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import quarelor.system.dlgk.com.arcgis_app.R
import com.evlalio.fragment.DevicesCycleInspectMain
import com.evlalio.fragment.EventConstructInfoListFragment
import com.evlalio.fragment.EventDetailsFragement
import com.evlalio.fragment.EventRecordList

class MyPushHandleActivity : BaseActivity() {

    companion object{
        /**
         * Values that senders put under the "type" extra.
         */
        const val ACTION_EVENT_DETAILS = 0
        const val ACTION_CONSTRUCT_DETAILS = 1
        const val ACTION_CHECK_DETAILS = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fangyang)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Without a "type" key no fragment is added. A missing "FID" reads as 0, which leads to
        // the list.
        if (intent.extras != null && intent.extras!!.containsKey("type")) {
            val actionType = intent.extras!!.getInt("type")
            val fid = intent.extras!!.getInt("FID")
            when(actionType){

                ACTION_EVENT_DETAILS -> {
                    // Only a positive FID opens a single event. For example, 0 or -1 shows the
                    // record list.
                    if (fid > 0){
                        // 具体的
                        addFragment(EventDetailsFragement.newInstance(fid), R.id.fl_main, "EventDetailsFragement")
                    } else {
                        // 列表
                        addFragment(EventRecordList.newInstance(), R.id.fl_main, "EventDetailsFragement")
                    }
                }

                ACTION_CONSTRUCT_DETAILS -> {
                    addFragment(EventConstructInfoListFragment.newInstance("construction"), R.id.fl_main, "EventConstructInfoListFragment")
                }

                ACTION_CHECK_DETAILS -> {
                    addFragment(DevicesCycleInspectMain(), R.id.fl_main, "DevicesCycleInspectMain")
                }

            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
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

    /**
     * Back leaves the last fragment; the home screen is started only when nothing of the app is
     * under this screen (opened from a notification), so back returns where the user was.
     */
    private fun back(){
        removeFragment(this, R.id.fl_main)

        // Checked after removeFragment, so it sees any finishing that call started.
        if (isFinishing && isTaskRoot) backToMain()
    }

    private fun backToMain(){
        // A plain intent with no flags, started from this activity's context.
        startActivity(Intent(this@MyPushHandleActivity, MainActivity::class.java))
    }

}
