/*
 * Records a voice clip with a hold-to-record capture button, shows the saved clip with its length
 * for playback or deletion, and reports the result to the host activity. Button callbacks drive
 * one lazily created recorder, mAudioManager, which every handler reaches through safe calls, so
 * events before the first recording start do nothing to it. Microphone permission is requested
 * when the views are set up and checked again each time recording starts. The host gets path,
 * duration and name on confirm, and three nulls on delete.
 */
package com.evlalio.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import quarelor.system.dlgk.com.arcgis_app.R
import com.evlalio.activity.MediaRecordActivity
import com.evlalio.bean.RecordMediaPlayer
import com.evlalio.callback.OnRecordDetectCallback
import com.evlalio.media.AudioManager
import com.evlalio.until.Contants
import com.evlalio.until.ToastUtils
import com.evlalio.until.view.showSnackbar
import com.evlalio.until.view.voice.CaptureLayout
import com.evlalio.until.view.voice.CaptureListener
import com.evlalio.until.view.voice.TypeListener
import com.google.android.material.snackbar.Snackbar

class AudioRecordFragment : BaseFragment() {

    private var param1: String? = null
    private var param2: String? = null

    private val TAG = "AudioRecordFragment"
    /**
     * Stays null until startRecordAudio first runs, then keeps the same instance for the
     * fragment's lifetime.
     */
    private var mAudioManager: AudioManager? = null
    private lateinit var mRecordedButton: CaptureLayout
    /**
     * Set in onAttach; getting no result back is the only way the host learns a clip was deleted.
     */
    private var mListener: OnRecordDetectCallback? = null

    /**录制语音显示播放*/
    private var voiceImg: ImageView? = null
    /**
     * These lateinit views must be bound in initViews before any click, capture or permission
     * callback uses them; layout is the anchor for every snackbar.
     */
    private lateinit var voiceTimeTv: TextView
    private lateinit var voiceTimeDelTv: TextView
    private lateinit var playVoice: LinearLayout
    private lateinit var layout:View
    override fun getLayoutId(): Int {
        return R.layout.fragment_media_recorder_audio
    }
    override fun findViews() {
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }

    }
    /**
     * The assignment compiles only because MediaRecordActivity is an OnRecordDetectCallback. Any
     * other host activity fails the cast, and a null activity leaves mListener null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            if(activity!=null){
                mListener = activity as MediaRecordActivity
            }
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement OnNfcDetectCallback")
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initViews() {
        mParentAty.set_Title_Text_Center("语音录制")
        /*录制语音*/
        checkPermission()
        layout=findViewById(R.id.main_layout)
        mRecordedButton = findViewById(R.id.record_view) as CaptureLayout
        playVoice = findViewById(R.id.ll_play_voice) as LinearLayout
        voiceTimeTv = findViewById(R.id.tv_voice_time) as TextView
        voiceTimeDelTv = findViewById(R.id.tv_voice_delete) as TextView
        voiceImg = findViewById(R.id.im_playVoice) as ImageView
        // Plays whatever path the recorder last used; with no recorder yet the path passed is
        // null.
        playVoice.setOnClickListener {
            RecordMediaPlayer.getInstance().playVoice(mContext, mAudioManager?.currentFilePath, voiceImg)
        }
        // Releases the recorder and stops playback before deleting the file, then clears the
        // host's result with nulls.
        voiceTimeDelTv.setOnClickListener {
            mAudioManager?.release()
            playVoice.visibility = View.GONE
            RecordMediaPlayer.getInstance().stopVoice(voiceImg)
            mAudioManager?.deleteVoiceFile()
            mListener?.onRecord(null, null, null)
        }

        /*语音录制*/
        mRecordedButton.setButtonFeatures(258)
        mRecordedButton.setDuration(60000)
        mRecordedButton.setIconSrc(0, 0)
        mRecordedButton.setCaptureLisenter(object : CaptureListener {
            override fun takePictures() {
                Log.i(TAG, "takePictures: ")
            }

            // Discards a too-short take with cancel, unlike recordEnd, which calls release, and
            // resets the button for another try.
            override fun recordShort(time: Long) {
                Log.i(TAG, "recordShort: ")
                ToastUtils.showShort(mContext, "录制时间过短")
                mAudioManager?.cancel()
                mRecordedButton.resetCaptureLayout()
            }

            override fun recordStart() {
                Log.i(TAG, "recordStart: ")
                startRecordAudioCheck()
            }

            override fun recordEnd(time: Long) {
                Log.i(TAG, "recordEnd: $time")
                ToastUtils.showShort(mContext, "录制时间结束")
                mAudioManager?.release()
                mRecordedButton.resetCaptureLayout()
            }

            override fun recordError() {
                Log.i(TAG, "recordError: ")
                mRecordedButton.resetCaptureLayout()

            }
            override fun recordZoom(zoom: Float) {
            }
        })
        mRecordedButton.setTypeLisenter(object : TypeListener {
            override fun cancel() {
                Log.i(TAG, "cancel: ")
                mRecordedButton.resetCaptureLayout()
                mAudioManager?.cancel()
            }

            // Reveals the playback row and delete label only if hidden, then reads the clip's
            // total time from the saved file.
            override fun confirm() {
                Log.i(TAG, "confirm: 音频已保存至 ${mAudioManager?.currentFilePath}")
                mRecordedButton.resetCaptureLayout()
                mAudioManager?.release()
                if (playVoice.visibility == View.GONE)
                    playVoice.visibility = View.VISIBLE
                if (voiceTimeDelTv.visibility == View.GONE)
                    voiceTimeDelTv.visibility = View.VISIBLE
                val totalTime = RecordMediaPlayer.getInstance().totalTime(mAudioManager?.currentFilePath)
                // Shows the total divided by 1000, e.g. 12800 becomes 12 if totalTime is an
                // integer type.
                voiceTimeTv.text = "${totalTime / 1000} \""
                // toString on a null path or name yields the text "null" rather than null, so the
                // host always receives non-null strings here.
                mListener?.onRecord(mAudioManager?.currentFilePath.toString(), totalTime.toLong(), mAudioManager?.currentFileName.toString())
            }

        })
    }


    /**
     * Stops recording and playback so neither keeps running after the fragment is gone.
     */
    override fun onDestroy() {
        super.onDestroy()

        mAudioManager?.release()
        RecordMediaPlayer.getInstance().stopVoice(voiceImg)
    }

    /**
     * Below API 23 permissions are granted at install, so recording starts at once. Otherwise, if
     * the permission was denied before, the request waits behind a snackbar's OK button.
     */
    fun startRecordAudioCheck() {//检查是否打开录音权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startRecordAudio()
        } else if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startRecordAudio()
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
            showSnackbar(layout, R.string.record_access_required, Snackbar.LENGTH_INDEFINITE, R.string.ok) {
                requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), PERMISSION_REQUEST_CODE)
            }
        } else {
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), PERMISSION_REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An interrupted request yields empty results. Only one permission is asked for, so
            // index 0 decides. Granting does not start recording; the user must press again.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showSnackbar(layout, R.string.record_permission_granted, Snackbar.LENGTH_SHORT)
            } else {
                showSnackbar(layout, R.string.record_permission_denied, Snackbar.LENGTH_SHORT)
            }
        }
    }

    /**
     * The recorder is built with the directory from Contants.getPath() only once; each later start
     * just calls prepareAudio again.
     */
    fun startRecordAudio() {
        if (mAudioManager == null) {
            mAudioManager = AudioManager.getInstance(Contants.getPath())
        }
        mAudioManager?.prepareAudio()
    }

    /**
     * Only requests the permission on API 23 and up; it shows no rationale and never starts
     * recording.
     */
    private fun checkPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val checkCameraPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO)
            if (checkCameraPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), PERMISSION_REQUEST_CODE)
            }
        }
    }
}
