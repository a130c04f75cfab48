/*
 * Hosts an audio or video recording fragment and returns what it recorded to the caller as the
 * activity result. The fragment reports through onRecord, which stores path, duration and name in
 * fields. back() then turns those fields into a result before removing the fragment. So onRecord
 * must be called before the user leaves for its data to be returned.
 */
package com.evlalio.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import quarelor.system.dlgk.com.arcgis_app.R
import com.evlalio.callback.OnRecordDetectCallback
import com.evlalio.camerax.video.fragments.CaptureFragment
import com.evlalio.fragment.AudioRecordFragment

/**
 * 录音、录像
 */
class MediaRecordActivity : BaseActivity(), OnRecordDetectCallback {

    /**
     * All three stay null until onRecord runs. Only mSavePath decides whether the result is OK.
     */
    private var mSavePath: String? = null
    private var mRecordTime: Long? = null
    private var mRecordName: String? = null

    companion object{
        const val ACTION_AUDIO_RECORD = 0
        const val ACTION_VIDEO_RECORD = 1

        /**
         * Extra keys the caller reads from the result intent.
         */
        const val TAG_NOTIFY_PATH = "MediaRecord"
        const val TAG_NOTIFY_NAME = "RecordName"
        const val TAG_NOTIFY_TIME = "During"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features and flags are applied before the content view is set, since title
        // features must be requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_camera)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // A missing "type" defaults to -1, and any value other than 0 or 1 adds no fragment.
        when (intent.getIntExtra("type", -1)) {
            ACTION_AUDIO_RECORD -> addFragment(AudioRecordFragment(), R.id.fl_main, "AudioRecordFragment")
            ACTION_VIDEO_RECORD -> addFragment(CaptureFragment(), R.id.fl_main, "Camera2Record")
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

    override fun onBackPressed() {
        back()
    }

    fun back() {
        // The result is set first so it is already in place if removing the fragment ends the
        // activity.
        setResult()
        removeFragment(this, R.id.fl_main)
    }

    private fun setResult(){
        // isEmpty is true for both null and "". A path such as "/a.mp4" gives RESULT_OK with the
        // three extras. No path sends back RESULT_CANCELED with the incoming intent.
        if (!TextUtils.isEmpty(mSavePath)){
            val intent = Intent()
            intent.putExtra(TAG_NOTIFY_PATH, mSavePath)
            intent.putExtra(TAG_NOTIFY_TIME, mRecordTime)
            intent.putExtra(TAG_NOTIFY_NAME, mRecordName)
            setResult(Activity.RESULT_OK, intent)
        } else {
            setResult(Activity.RESULT_CANCELED, this.intent)
        }
    }

    /**
     * 录音、录像结果回传
     */
    override fun onRecord(path: String?, time: Long?, name: String?) {
        // Each call overwrites the last, so only the most recent recording is returned; a null
        // path later turns the result into canceled.
        mSavePath = path
        mRecordTime = time
        mRecordName = name
    }


}
