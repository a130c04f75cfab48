/*
 * Wraps Camera2 and MediaRecorder setup in one shared singleton whose state is set by init and
 * read by every later call, so init must run before anything else. Preview sizes come from trying
 * a list of aspect ratios against the camera's SurfaceTexture output sizes, with a fixed 1280x720
 * fallback. openCamera either opens the device on a lazily started background HandlerThread or,
 * without camera permission, shows a dialog that leads to the app's settings page. Request
 * builders and the mode and orientation setters fill in a CaptureRequest.Builder for the caller to
 * submit. The index field links switchCamera, which cycles through the cached ids, to
 * setVideoOrientation, which picks the video rotation hint from it.
 */
package com.evlalio.until

import android.Manifest
import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.media.MediaRecorder
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.provider.MediaStore
import android.provider.Settings
import android.util.Size
import android.view.Surface
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import java.io.File

object CameraUtil {
    /**
     * Set only by init; reading it or cameraIdList earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cameraManager: CameraManager
        private set
    lateinit var cameraIdList: Array<String>
        private set
    private lateinit var application: Application
    /**
     * Assigned only inside getBackgroundHandler, so that must have run before
     * releaseBackgroundThread touches it.
     */
    private lateinit var mBackgroundThread: HandlerThread
    /**
     * Null means no background thread is running; getBackgroundHandler uses this as its marker to
     * start one.
     */
    private var mBackgroundHandler: Handler? = null
    //当前摄像头索引
    var index = 0

    fun init(application: Application) {
        this.application = application
        cameraManager =
            application.getSystemService(AppCompatActivity.CAMERA_SERVICE) as CameraManager
        // The id list is cached once here; switchCamera and setVideoOrientation index into this
        // snapshot.
        cameraIdList = cameraManager.cameraIdList
    }

    fun getCameraCharacteristics(cameraId: String): CameraCharacteristics {
        return cameraManager.getCameraCharacteristics(cameraId)
    }

    /**
     *根据传入的屏幕宽高比获取最合适的Size
     */
    fun getPreviewSize(
        cameraCharacteristics: CameraCharacteristics,
        aspectRatio: Float
    ): Size? {
        // A null map or null size array makes the method return null.
        val streamConfigurationMap =
            cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
        val outputSizes =
            streamConfigurationMap?.getOutputSizes(SurfaceTexture::class.java)
        if (outputSizes != null) {
            for (size in outputSizes) {
                // Both sides are float divisions of whole numbers, so equal reals give equal
                // floats: 1920/1080 and 16/9f are both 1.7777778, while 1440x1080 matches 4/3f.
                // The first match in the map's order is returned.
                val sizeF = size.width.toFloat() / size.height
                if (sizeF == aspectRatio) {
                    return size
                }
            }
        }
        return null
    }

    fun getPreviewSize(
        cameraCharacteristics: CameraCharacteristics,
        aspectRatios: ArrayList<Float>
    ): Size {
        // Ratios are tried in list order, and the first ratio with any matching size wins.
        for (aspectRatio in aspectRatios) {
            getPreviewSize(cameraCharacteristics, aspectRatio)?.let {
                return it
            }
        }
        // Used when none of the ratios has a matching output size.
        return Size(1280, 720)//默认16：9
    }

    /**
     * The preferred order is 16:9, then 4:3, then 2:1.
     */
    fun getPreviewSize(cameraCharacteristics: CameraCharacteristics): Size {
        //对应屏幕比例有16：9，4：3，2:1
        return getPreviewSize(cameraCharacteristics, arrayListOf(16 / 9f, 4 / 3f, 2 / 1f))
    }

    fun setDefaultBufferSize(
        surfaceTexture: SurfaceTexture,
        cameraCharacteristics: CameraCharacteristics
    ): Size {
        // The chosen size is returned so the caller can reuse it, for example as the recording
        // size for getMediaRecorder.
        val previewSize = CameraUtil.getPreviewSize(cameraCharacteristics)
        surfaceTexture.setDefaultBufferSize(previewSize.width, previewSize.height)
        return previewSize
    }

    fun openCamera(
        activity: AppCompatActivity,
        cameraId: String,
        callback: CameraDevice.StateCallback
    ) {
        // When permission is granted, the StateCallback runs on the background handler thread, not
        // the calling thread.
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            cameraManager.openCamera(cameraId, callback, getBackgroundHandler())
        } else {
            // In this branch the camera is not opened. Because the dialog cannot be cancelled, the
            // user must tap a button: "取消" does nothing, and "授权" opens this app's details page in
            // system settings.
            val builder = AlertDialog.Builder(activity)
            builder.setTitle("开启相机失败").setMessage("缺少开启相机的权限").setCancelable(false)
            builder.setNegativeButton("取消") { _, _ -> }
            builder.setPositiveButton("授权") { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.parse("package:" + activity.packageName)
                activity.startActivity(intent)
            }
            builder.show()
        }
    }

    fun getImageReaderBitmap(it: ImageReader): Bitmap {
        // acquireLatestImage hands over the newest image and drops older queued ones.
        val image = it.acquireLatestImage()
        // Plane 0 is decoded as a whole compressed picture, which suits a reader in a format such
        // as JPEG.
        val buffer = image.planes[0].buffer
        val data = ByteArray(buffer.remaining()) // byte array
        // Copies all remaining bytes out of the buffer, so the image can be closed before decoding
        // and its reader slot freed.
        buffer[data]
        image.close()
        return BitmapFactory.decodeByteArray(data, 0, data.size)
    }

    /**
     * 保存图片到相册
     */
    fun saveAlbum(temp: Bitmap) {
        // 把图片插入到系统图库
        MediaStore.Images.Media.insertImage(
            application.contentResolver, temp, "image_file", "file"
        )
    }

    /**
     * 预览请求
     */
    fun createPreviewCaptureRequest(
        cameraDevice: CameraDevice,
        surface: Surface
    ): CaptureRequest.Builder {
        // Any target surface must also be one of the capture session's outputs for the request to
        // be accepted.
        val captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
        captureRequestBuilder?.addTarget(surface)
        return captureRequestBuilder
    }

    /**
     * 拍摄请求
     */
    fun createPhotographCaptureRequest(
        cameraDevice: CameraDevice,
        surface: Surface
    ): CaptureRequest.Builder {
        val captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
        captureRequestBuilder.addTarget(surface)
        return captureRequestBuilder
    }

    /**
     * 录制视频
     */
    fun createVideoCaptureRequest(
        cameraDevice: CameraDevice,
        surface: Surface,
        mediaRecorderSurface: Surface
    ): CaptureRequest.Builder {
        // Targeting both surfaces sends each frame to the preview and to the encoder.
        val captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)
        captureRequestBuilder.addTarget(surface)
        captureRequestBuilder.addTarget(mediaRecorderSurface)
        return captureRequestBuilder
    }

    /**
     * 自动模式
     */
    fun automaticMode(captureRequestBuilder: CaptureRequest.Builder) {

        // 自动对焦
        captureRequestBuilder.set(
            CaptureRequest.CONTROL_AF_MODE,
            CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
        )
        // 自动曝光
        captureRequestBuilder.set(
            CaptureRequest.CONTROL_AE_MODE,
            CaptureRequest.CONTROL_AE_MODE_ON
        )
        // 白平衡
        captureRequestBuilder.set(
            CaptureRequest.CONTROL_AWB_MODE,
            CaptureRequest.CONTROL_AWB_MODE_AUTO
        )
    }

    /**
     * 根据填入的方向获取照片
     */
    fun photoDirection(captureRequestBuilder: CaptureRequest.Builder, angle: Int) {
        // Camera2 expects the rotation in degrees, a multiple of 90.
        captureRequestBuilder[CaptureRequest.JPEG_ORIENTATION] = angle
    }

    /***
     * 切换相机
     * @return String: 当前使用相机id
     */
    fun switchCamera(activity: AppCompatActivity, callback: CameraDevice.StateCallback):String {
        // Wraps around: with two ids, index goes 0 to 1, then 1 to 0.
        if (index < cameraIdList.size - 1) {
            index++
        } else {
            index = 0
        }
        val cameraId = cameraIdList[index]
        openCamera(activity, cameraId, callback)
        // The id is returned even when openCamera only showed the permission dialog.
        return cameraId
    }

    /**
     * 多媒体录制
     */
    fun getMediaRecorder(surface: Surface, size: Size): MediaRecorder {
        // MediaRecorder needs this order: sources, then output format, then the encoders and the
        // output file, and prepare last.
        val mediaRecorder = MediaRecorder()
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE)
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        // The file name is the current epoch milliseconds plus .mp4, in the folder chosen by
        // getFilePath.
        mediaRecorder.setOutputFile(getFilePath(System.currentTimeMillis().toString() + ".mp4"))
        // 10,000,000 bits per second, which is 10 Mbps, at 30 frames per second.
        mediaRecorder.setVideoEncodingBitRate(10000000)
        mediaRecorder.setVideoFrameRate(30)
        mediaRecorder.setVideoSize(size.width, size.height)
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
        setVideoOrientation(mediaRecorder)
        mediaRecorder.setPreviewDisplay(surface)
        mediaRecorder.prepare()
        return mediaRecorder
    }

    fun setVideoOrientation(mediaRecorder: MediaRecorder) {
        // The hint depends only on the position in cameraIdList: 0 gives 90 degrees and any other
        // index gives 270.
        if (index == 0) {
            //调整已保存视频方向
            mediaRecorder.setOrientationHint(90)
        } else {
            //调整已保存视频方向
            mediaRecorder.setOrientationHint(270)
        }
    }

    fun getBackgroundHandler(): Handler {
        // Creates the thread once and reuses the same handler until releaseBackgroundThread clears
        // it.
        if (mBackgroundHandler == null) {
            mBackgroundThread = HandlerThread("CameraBackground")
            mBackgroundThread.start()
            mBackgroundHandler = Handler(mBackgroundThread.looper)
        }
        return mBackgroundHandler!!
    }

    fun releaseBackgroundThread() {
        // Pending camera callbacks are dropped first. Nulling the handler makes the next
        // getBackgroundHandler start a fresh thread, and join blocks the caller until the looper
        // thread ends.
        mBackgroundHandler?.removeCallbacksAndMessages(null)
        mBackgroundHandler = null
        mBackgroundThread.quitSafely()
        mBackgroundThread.join()
    }


    fun showError(error: Int) {
        // Codes not listed here produce no message.
        when (error) {
            CameraDevice.StateCallback.ERROR_CAMERA_IN_USE -> showToast("当前相机设备已经在一个更高优先级的地方打开了")
            CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE -> showToast("已打开相机数量到上限了，无法再打开新的相机了")
            CameraDevice.StateCallback.ERROR_CAMERA_DISABLED -> showToast("由于相关设备策略该相机设备无法打开")
            CameraDevice.StateCallback.ERROR_CAMERA_DEVICE -> showToast("相机设备发生了一个致命错误")
            CameraDevice.StateCallback.ERROR_CAMERA_SERVICE -> showToast("相机服务发生了一个致命错误")
        }
    }

    private fun getFilePath(fileName: String): String {
        val file: File
        file =
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
                application.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
            } else {
                application.filesDir
            }
        return (file.absolutePath
                + File.separator
                + fileName)
    }

    private fun showToast(msg: String) {
        // Uses the Application context, so messages need no live activity.
        ToastUtils.showShort(application, msg)
    }
}
