/*
 * Records a clip with the legacy Camera API and MediaRecorder, with CaptureLayout's listeners
 * driving each step. recordStart makes a new file and starts the recorder, and recordEnd stops it
 * and keeps the duration. After that, confirm reports the file, while cancel and the too-short and
 * error callbacks delete it. The camera opens only when the surface exists and permissions are
 * granted; this happens from surfaceCreated, onResume or the permission result. The camera is
 * released in onPause, surfaceDestroyed and onDestroy. A non-null mRecorder means a recording is
 * running, and losing the screen or the surface at that point discards the clip.
 */
package com.evlalio.camerax.video.fragments

import android.content.pm.PackageManager
import android.hardware.Camera
import android.media.CamcorderProfile
import android.media.MediaRecorder
import android.os.Build
import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.core.content.ContextCompat
import com.evlalio.callback.OnRecordDetectCallback
import com.evlalio.fragment.BaseFragment
import com.evlalio.until.Contants
import com.evlalio.until.SharedUtils
import com.evlalio.until.ToastUtils
import com.evlalio.until.view.voice.CaptureLayout
import com.evlalio.until.view.voice.CaptureListener
import com.evlalio.until.view.voice.TypeListener
import quarelor.system.dlgk.com.arcgis_app.R
import java.io.File

/**
 * Records a video clip: camera preview on a SurfaceView, press and hold the button to record (up
 * to one minute), then confirm or cancel. A confirmed clip is reported to the host activity
 * through OnRecordDetectCallback.onRecord(path, durationMs, name).
 */
@Suppress("DEPRECATION")
class CaptureFragment : BaseFragment(), SurfaceHolder.Callback {

    private val TAG = "CaptureFragment"

    private lateinit var mSurfaceView: SurfaceView
    private lateinit var mCaptureLayout: CaptureLayout

    /**
     * This is null whenever the camera is not open; openCamera checks it so that it opens the
     * camera only once.
     */
    private var mCamera: Camera? = null
    /**
     * This is the index of the opened camera. The recording profile and the orientation are also
     * looked up with it.
     */
    private var mCameraId = 0
    /**
     * This is non-null only while recording. onPause and surfaceDestroyed check it to decide
     * whether a clip must be dropped.
     */
    private var mRecorder: MediaRecorder? = null
    /**
     * This is true from surfaceCreated until surfaceDestroyed. Opening the camera's preview and
     * recording both need the surface.
     */
    private var mSurfaceReady = false

    /** The clip being recorded or waiting for confirm / cancel. */
    private var mVideoFile: File? = null
    /**
     * This is the length that CaptureLayout gives in recordEnd. It is passed on at confirm and
     * reset to 0 when a recording starts.
     */
    private var mDuration = 0L

    override fun getLayoutId(): Int {
        return R.layout.fragment_capture
    }

    override fun findViews() {
        mSurfaceView = findViewById(R.id.capture_surface) as SurfaceView
        mCaptureLayout = findViewById(R.id.capture_layout) as CaptureLayout
    }

    override fun initViews() {
        mParentAty.set_Title_Text_Center("视频录制")
        // Surface callbacks start and stop the camera, so the camera follows the SurfaceView's
        // lifetime.
        mSurfaceView.holder.addCallback(this)

        mCaptureLayout.setButtonFeatures(CaptureLayout.BUTTON_STATE_ONLY_RECORDER)
        // CaptureLayout ends a recording at MAX_DURATION, which is 60000 ms.
        mCaptureLayout.setDuration(MAX_DURATION)
        mCaptureLayout.setIconSrc(0, 0)
        mCaptureLayout.setCaptureLisenter(object : CaptureListener {
            override fun takePictures() {
            }

            override fun recordShort(time: Long) {
                Log.i(TAG, "recordShort: $time")
                // A clip that is too short is stopped and deleted, and the layout is reset so the
                // user can try again.
                stopRecording()
                deleteVideoFile()
                ToastUtils.showShort(mContext, "录制时间过短")
                mCaptureLayout.resetCaptureLayout()
            }

            override fun recordStart() {
                Log.i(TAG, "recordStart: ")
                // Nothing was recorded, so the layout is reset. A grant later opens the camera
                // through onRequestPermissionsResult, and the user then presses again.
                if (!hasPermissions()) {
                    requestPermissions(PERMISSIONS_REQUIRED, PERMISSIONS_REQUEST_CODE)
                    mCaptureLayout.resetCaptureLayout()
                    return
                }
                if (!startRecording()) {
                    ToastUtils.showShort(mContext, "无法开始录像")
                    mCaptureLayout.resetCaptureLayout()
                }
            }

            override fun recordEnd(time: Long) {
                Log.i(TAG, "recordEnd: $time")
                // The file is kept for confirm or cancel, and the duration is saved for confirm.
                stopRecording()
                mDuration = time
            }

            override fun recordZoom(zoom: Float) {
                zoomTo(zoom)
            }

            override fun recordError() {
                Log.i(TAG, "recordError: ")
                stopRecording()
                deleteVideoFile()
                mCaptureLayout.resetCaptureLayout()
            }
        })
        mCaptureLayout.setTypeLisenter(object : TypeListener {
            override fun cancel() {
                // Preview is started again so that the next take has a live picture.
                deleteVideoFile()
                mCaptureLayout.resetCaptureLayout()
                startPreview()
            }

            override fun confirm() {
                val file = mVideoFile
                mCaptureLayout.resetCaptureLayout()
                // If stopRecording deleted a failed file, confirm reports nothing.
                if (file != null && file.exists()) {
                    Log.i(TAG, "confirm: 视频已保存至 ${file.absolutePath}")
                    (activity as OnRecordDetectCallback).onRecord(file.absolutePath, mDuration, file.name)
                    ToastUtils.showShort(mContext, "视频已保存")
                }
                // The reported file is kept; the next recording gets a new one.
                mVideoFile = null
                startPreview()
            }
        })

        // If permissions are granted later, the camera opens from the permission result handler.
        if (!hasPermissions()) {
            requestPermissions(PERMISSIONS_REQUIRED, PERMISSIONS_REQUEST_CODE)
        }
    }

    override fun onResume() {
        super.onResume()
        // The surface can outlive a pause while the camera was released in onPause, so the camera
        // is reopened here. Otherwise surfaceCreated opens it.
        if (mSurfaceReady) openCamera()
    }

    override fun onPause() {
        // A recording cut off by leaving the screen is dropped.
        if (mRecorder != null) {
            stopRecording()
            deleteVideoFile()
            mCaptureLayout.resetCaptureLayout()
        }
        // The camera is released on every pause and reopened on resume.
        releaseCamera()
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // Every permission must be granted. An empty result, from a cancelled request, counts
            // as denied.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                if (mSurfaceReady) openCamera()
            } else {
                ToastUtils.showShort(mContext, "录像需要相机和麦克风权限")
            }
        }
    }

    private fun hasPermissions(): Boolean {
        // Before Android M, permissions are granted at install time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        return PERMISSIONS_REQUIRED.all {
            ContextCompat.checkSelfPermission(mContext, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        mSurfaceReady = true
        openCamera()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // While recording, the recorder holds the camera, so the preview is restarted only when
        // idle.
        if (mRecorder == null) startPreview()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Recording needs the surface, so a clip in progress is dropped along with the camera.
        mSurfaceReady = false
        if (mRecorder != null) {
            stopRecording()
            deleteVideoFile()
            mCaptureLayout.resetCaptureLayout()
        }
        releaseCamera()
    }

    /** Opens the back camera (or the first one) and shows its preview. */
    private fun openCamera() {
        // The method returns at once if the camera is already open, permissions are missing or the
        // fragment is not attached.
        if (mCamera != null || !hasPermissions() || !isAdded) return
        try {
            // The first back-facing camera wins; if there is none, camera 0 is used.
            mCameraId = 0
            val info = Camera.CameraInfo()
            for (i in 0 until Camera.getNumberOfCameras()) {
                Camera.getCameraInfo(i, info)
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    mCameraId = i
                    break
                }
            }
            val camera = Camera.open(mCameraId) ?: return
            mCamera = camera
            val params = camera.parameters
            // The continuous video focus mode is set only when the camera lists it as supported.
            if (params.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) == true) {
                params.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
                camera.parameters = params
            }
            camera.setDisplayOrientation(cameraOrientation())
            startPreview()
        } catch (e: Exception) {
            Log.e(TAG, "openCamera: $e")
            releaseCamera()
            ToastUtils.showShort(mContext, "无法打开相机")
        }
    }

    private fun startPreview() {
        // Preview needs both an open camera and a ready surface. openCamera, surfaceChanged,
        // cancel and confirm call this method.
        val camera = mCamera ?: return
        if (!mSurfaceReady) return
        try {
            camera.setPreviewDisplay(mSurfaceView.holder)
            camera.startPreview()
        } catch (e: Exception) {
            Log.e(TAG, "startPreview: $e")
        }
    }

    private fun releaseCamera() {
        mCamera?.let {
            // A failing stopPreview is only logged, so release still runs.
            try {
                it.stopPreview()
            } catch (e: Exception) {
                Log.e(TAG, "stopPreview: $e")
            }
            it.release()
        }
        mCamera = null
    }

    /** Degrees the picture must turn to stand upright on the current display. */
    private fun cameraOrientation(): Int {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(mCameraId, info)
        val degrees = when (activity?.windowManager?.defaultDisplay?.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        // The result serves both the display and the recorder's orientation hint. For example, a
        // back sensor at 90 on a display turned 90 gives (90 - 90 + 360) % 360 = 0. A front sensor
        // at 270 on an upright display gives (360 - 270) % 360 = 90, which allows for the mirrored
        // preview.
        return if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            (360 - (info.orientation + degrees) % 360) % 360
        } else {
            (info.orientation - degrees + 360) % 360
        }
    }

    /** Moving the finger up while recording zooms in, one step per 40 px. */
    private fun zoomTo(distance: Float) {
        val camera = mCamera ?: return
        try {
            val params = camera.parameters
            if (!params.isZoomSupported) return
            // For example, 130 px gives level 3. The result is capped at maxZoom, and a downward
            // move such as -50 gives -1, which is raised to 0.
            val zoom = (distance / 40f).toInt().coerceIn(0, params.maxZoom)
            // Parameters are written only when the level changes, because every finger move calls
            // this method.
            if (zoom != params.zoom) {
                params.zoom = zoom
                camera.parameters = params
            }
        } catch (e: Exception) {
            Log.e(TAG, "zoomTo: $e")
        }
    }

    /** Starts recording into a new file; false when the camera or recorder is not usable. */
    private fun startRecording(): Boolean {
        // The camera may have been released or failed to open, so opening it is tried once more
        // before recording.
        if (mCamera == null) openCamera()
        val camera = mCamera ?: return false
        val dir = File(Contants.getPath())
        if (!dir.exists()) dir.mkdirs()
        // The current time makes a new file name for each take, under the directory from
        // Contants.getPath.
        val file = File(dir, "VV" + SharedUtils.getUid(mContext) + "_" + System.currentTimeMillis() + ".mp4")
        val recorder = MediaRecorder()
        try {
            // The order follows MediaRecorder's state rules. The camera is unlocked before
            // setCamera, sources are set before setProfile, and output, preview and orientation
            // are set before prepare, with start last.
            camera.unlock()
            recorder.setCamera(camera)
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER)
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA)
            // 480P is used when this camera has that profile; otherwise QUALITY_HIGH is used.
            val quality = when {
                CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_480P) -> CamcorderProfile.QUALITY_480P
                else -> CamcorderProfile.QUALITY_HIGH
            }
            recorder.setProfile(CamcorderProfile.get(mCameraId, quality))
            recorder.setOutputFile(file.absolutePath)
            recorder.setPreviewDisplay(mSurfaceView.holder.surface)
            recorder.setOrientationHint(cameraOrientation())
            recorder.prepare()
            recorder.start()
            // The fields are set only after start succeeds, so a failure leaves nothing for
            // stopRecording to stop.
            mRecorder = recorder
            mVideoFile = file
            mDuration = 0L
            return true
        } catch (e: Exception) {
            Log.e(TAG, "startRecording: $e")
            // On failure the recorder is freed, the camera is locked back for preview, and any
            // partial file is removed.
            recorder.reset()
            recorder.release()
            try {
                camera.lock()
            } catch (ex: Exception) {
                Log.e(TAG, "lock: $ex")
            }
            if (file.exists()) file.delete()
            return false
        }
    }

    /** Stops the recorder, if any, and gives the camera back to the preview. */
    private fun stopRecording() {
        val recorder = mRecorder ?: return
        // The field is cleared first, so a second call, such as onDestroy after onPause, returns
        // early.
        mRecorder = null
        try {
            recorder.stop()
        } catch (e: RuntimeException) {
            // stop() throws when nothing usable was recorded; the file is then worthless.
            Log.e(TAG, "stopRecording: $e")
            deleteVideoFile()
        }
        // The recorder is reset and released in both cases. lock then gives the camera back to the
        // preview.
        recorder.reset()
        recorder.release()
        try {
            mCamera?.lock()
        } catch (e: Exception) {
            Log.e(TAG, "lock: $e")
        }
    }

    /**
     * The field is cleared after deleting, so a later confirm finds no file to report.
     */
    private fun deleteVideoFile() {
        mVideoFile?.let {
            if (it.exists()) it.delete()
        }
        mVideoFile = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both calls do nothing when onPause has already stopped the recording and released the
        // camera.
        stopRecording()
        releaseCamera()
    }

    companion object {
        /** Longest clip, in ms. */
        private const val MAX_DURATION = 60000
        /**
         * This code is matched in onRequestPermissionsResult to recognise this fragment's
         * permission request.
         */
        private const val PERMISSIONS_REQUEST_CODE = 10
    }
}
