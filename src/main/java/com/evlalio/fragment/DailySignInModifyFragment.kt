/*
 * Edits an existing attendance record passed in as a DailySignInBean. The form starts with the
 * record's coordinates, address, time, remark and attachments, lets the user change photos, audio
 * and video, and can refresh the location from a location broadcast. On confirm, uploadEvent sends
 * new local files to the file_upload endpoint, joins the returned names with the stored ones that
 * are kept, and posts update_attendance_info_byFID through requestData; handleMsg and
 * parseUploadEvent close the fragment with RESULT_OK on success. Stored audio and video names
 * become entries pointing at the image_view URL, and list refreshes are routed through weakHandler
 * to handleMessage.
 */
package com.evlalio.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import quarelor.system.dlgk.com.arcgis_app.R

import cn.weldalia.exoplayer2lib.ExoPlayerActivity

import com.evlalio.activity.ShowBigImageActivity
import com.evlalio.adapter.GridAdapter
import com.evlalio.adapter.GridAudioAdapter
import com.evlalio.adapter.GridVideoAdapter
import com.evlalio.adapter.LookAudioAdapter
import com.evlalio.adapter.LookVideoAdapter
import com.evlalio.bean.DailySignInBean
import com.evlalio.bean.ImageGridData
import com.evlalio.bean.RecordMediaPlayer
import com.evlalio.bean.User
import com.evlalio.bean.VideoGridData
import com.evlalio.callback.OnImageCompressListener
import com.evlalio.callback.OnRecyclerItemTouchListener
import com.evlalio.until.BitmapUtils
import com.evlalio.until.Contants
import com.evlalio.until.DateUtils
import com.evlalio.until.PhotoUtils
import com.evlalio.until.SharedUtils
import com.evlalio.until.ToastUtils
import com.evlalio.until.UriUtils
import com.evlalio.until.Utils
import com.evlalio.until.application.timer.WeakHandler
import com.evlalio.until.http.HttpHelper
import com.evlalio.until.http.ICallBack
import com.evlalio.until.log.YLog
import com.evlalio.until.update.listener.DownloadProgressListener
import com.evlalio.until.view.NoScroolGridView
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener

import java.io.File

import org.json.JSONException
import org.json.JSONObject


private const val ARG_PARAM1 = "param1"
private const val HTTP_EVENT_UPLOAD = 1

class DailySignInModifyFragment : BaseFragment() {
    /**
     * Record under edit, read from the arguments in onCreate. Its FID identifies it in the update
     * request, and initViews fills the form from it.
     */
    private var bean: DailySignInBean? = null

    /**
     * Coordinates sent as X and Y. They are set from the bean in initViews and replaced by a
     * refreshed broadcast, and uploadEvent refuses to submit while either is 0.0.
     */
    private var longtitude = 0.0
    private var latitude = 0.0
    /**
     * Address sent with the update, taken from the bean or from the broadcast's address extra.
     */
    private var addressX: String? = null
    /**
     * Last picker result. It is passed back to the picker and trimmed when photos are deleted in
     * the preview.
     */
    var localMedias: ArrayList<LocalMedia>? = null
    private var user: User? = null
    /**
     * Once true, the next location broadcast unregisters the receiver instead of updating the
     * coordinates. enterEventLocation resets it.
     */
    var isFirstReciver: Boolean = false
    private lateinit var etDescContent: EditText
    private lateinit var tvPointBtn: TextView
    private lateinit var tvPoint: TextView
    private lateinit var tvConfirm: TextView

    private lateinit var gvPic: NoScroolGridView
    private lateinit var gvAudio: RecyclerView
    private lateinit var gvVideo: RecyclerView
    private var videoAdapter: GridVideoAdapter? = null
    private var audioAdapter: GridAudioAdapter? = null
    private var audioLookdAdapter: LookAudioAdapter? = null
    private var videoLookAdapter: LookVideoAdapter? = null
    /**
     * Audio and video entries shown in the recording lists. Stored ones come from downOnlineAudio
     * and downOnlineVideo; new ones come from recorder results.
     */
    private val audioSeletedData = ArrayList<VideoGridData>()
    private val videoSeletedData = ArrayList<VideoGridData>()
    /**
     * URL, file and index state for the sequential downloads driven by the two listeners.
     * clearData resets all of it.
     */
    private var mAudioDownUrl: MutableList<String>? = null
    private var mVideoDownUrl: MutableList<String>? = null
    private var mAudioDownFiles: MutableList<File>? = null
    private var mVideoDownFiles: MutableList<File>? = null
    private var downVideoIndex = 0
    private var downAudioIndex = 0


    /**
     * Photos in the grid. Stored images are added by initViews with type 1; new captures use the
     * one-argument constructor.
     */
    var mPicList: ArrayList<ImageGridData> = ArrayList<ImageGridData>()
    private lateinit var lyUploadTime: LinearLayout
    private lateinit var mediaContrlLy: LinearLayout
    private lateinit var mediaContrlLyAudio: LinearLayout
    private lateinit var mediaContrlLyVideo: LinearLayout
    var mGridAdaper: GridAdapter? = null
    /**
     * Time of the last accepted confirm, used by the 10-second repeat guard.
     */
    var mPressedTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The user supplies the project, id and name used in the upload URL and the request. With
        // no user, uploadEvent(images) sends nothing.
        user = Utils.analyseUserMsg(SharedUtils.getUserDetails(mContext))
        arguments?.let {
            bean = it.getParcelable(ARG_PARAM1)
            YLog.writeLog("考勤打卡上报传递参数：" + bean)
        }
    }

    override fun onResume() {
        super.onResume()
        mParentAty.set_Title_Text_Center("考勤打卡上报编辑")
    }

    override fun findViews() {
        tvPoint = findViewById(R.id.tv_point) as TextView
        tvPointBtn = findViewById(R.id.tv_event_location_go) as TextView
        etDescContent = findViewById(R.id.et_descContent) as EditText
        lyUploadTime = findViewById(R.id.ly_upload_time) as LinearLayout
        gvPic = findViewById(R.id.gv_pic) as NoScroolGridView
        gvAudio = findViewById(R.id.gv_audio) as RecyclerView
        gvVideo = findViewById(R.id.gv_video) as RecyclerView
        mediaContrlLy = findViewById(R.id.ll_media_control) as LinearLayout
        mediaContrlLyAudio = findViewById(R.id.ll_media_control_audio) as LinearLayout
        mediaContrlLyVideo = findViewById(R.id.ll_media_control_video) as LinearLayout
        tvConfirm = findViewById(R.id.tvConfirm) as TextView
        tvConfirm.setOnClickListener { uploadEvent() }
        // On this screen the location button re-reads the current location, so it is relabelled
        // and wired to enterEventLocation.
        tvPointBtn.setText("刷新")
        tvPointBtn.setOnClickListener { enterEventLocation() }
    }

    private fun enterEventLocation() {
        // Resetting the flag lets the next broadcast replace the coordinates. registMyReceiver
        // drops any earlier receiver first, so repeated taps keep a single registration.
        isFirstReciver = false
        registMyReceiver()
    }

    private fun uploadEvent() {
        if (longtitude == 0.0 || latitude == 0.0) {
            ToastUtils.showShort(mContext, "事件坐标不能为空 ")
            return
        }

        val currentTimeMillis = System.currentTimeMillis()
        // A tap within 10 s of the last accepted one is rejected, for example a tap 4 s later.
        // mPressedTime is set before the upload starts, so a failed upload also blocks
        // resubmitting for 10 s.
        if (currentTimeMillis - mPressedTime < 10 * 1000) {
            ToastUtils.showShort(mContext, "重复提交，请在10秒之后在点击")
            return
        }
        mPressedTime = currentTimeMillis
        val mapFile: MutableMap<String, File> = HashMap()
        var oldPic = ""
        if (mPicList.isNotEmpty()) {
            for (i in mPicList.indices) {
                val tempFile = File(mPicList.get(i).filePath)
                // New local photos (type 0 with an existing file) are uploaded. Stored photos
                // (type 1) keep their server path and are appended to oldPic as ,path. A type-0
                // photo whose file is missing is dropped.
                if ((mPicList.get(i).getIMAGE_TYPE() == 0) && tempFile.exists()) {
                    // Files are keyed by name, so when two selected files share a name only the
                    // last one is uploaded.
                    mapFile[tempFile.name] = tempFile
                } else if (mPicList.get(i).getIMAGE_TYPE() == 1) {
                    oldPic += "," + mPicList.get(i).filePath
                }
            }
        }
        if (audioSeletedData.isNotEmpty()) {
            for (i in audioSeletedData.indices) {
                val tempFile = File(audioSeletedData.get(i).filePath)
                // For audio and video, any entry that is not an existing type-0 file keeps its
                // urlPath, so stored recordings survive the edit.
                if ((audioSeletedData.get(i).getVIDEO_TYPE() == 0) && tempFile.exists()) {
                    mapFile[tempFile.name] = tempFile
                } else {
                    oldPic += "," + audioSeletedData.get(i).urlPath
                }
            }
        }
        if (videoSeletedData.isNotEmpty()) {
            for (i in videoSeletedData.indices) {
                val tempFile = File(videoSeletedData.get(i).filePath)
                if ((videoSeletedData.get(i).getVIDEO_TYPE() == 0) && tempFile.exists()) {
                    mapFile[tempFile.name] = tempFile
                } else {
                    oldPic += "," + videoSeletedData.get(i).urlPath
                }
            }
        }
        YLog.writeLog("开始上传图片：" + mapFile)
        YLog.writeLog("oldPic：" + oldPic)
        // The upload URL ends with the user's project and the 打卡 segment.
        val url = Contants.getSSOHost() + "/file_upload/" + user?.project + "/" + "打卡"
        YLog.writeLog("url：" + url)
        if (mapFile.isNotEmpty()) {
            showLoadingDialog("正在提交，请稍后。。。")
            HttpHelper.getInstance().uploadFile(100, url, mapFile, object : ICallBack {
                override fun onSuccess(requstTag: Int, result: String) {
                    YLog.writeLog("上传图片成功：" + result)
                    dismissLoadingDialog()
                    // A result containing 错误 is shown as an error. Otherwise it is joined with
                    // oldPic: result n.jpg and oldPic ,a.jpg,b.mp3 give n.jpg,a.jpg,b.mp3.
                    if (result.contains("错误")) {
                        ToastUtils.showShort(mContext, result)
                    } else {
                        uploadEvent(result + oldPic)
                    }
                }

                override fun onFailure(requstTag: Int, errorMsg: String) {
                    YLog.writeLog("上传失败：" + errorMsg)
                    ToastUtils.showShort(mContext, "提交失败")
                    dismissLoadingDialog()
                }

            })
        } else {
            // With nothing to upload, the leading comma is cut, so ,a.jpg,b.mp3 becomes
            // a.jpg,b.mp3. With no attachments at all, an empty string is sent.
            if (!oldPic.isEmpty() && oldPic.startsWith(",")) {
                val oldPicSub = oldPic.substring(1, oldPic.length)
                uploadEvent(oldPicSub)
            } else {
                uploadEvent("")
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // clearData also removes queued handler messages, so no list refresh runs after destroy.
        // Unregistering here covers a receiver still waiting for its second broadcast.
        clearData()
        unRegistMyReceiver()
    }

    private fun clearData() {
        mPicList.clear()
        mAudioDownUrl?.clear()
        mAudioDownUrl = null
        mVideoDownUrl?.clear()
        mVideoDownUrl = null
        mAudioDownFiles?.clear()
        mAudioDownFiles = null
        mVideoDownFiles?.clear()
        mVideoDownFiles = null
        downVideoIndex = 0
        downAudioIndex = 0
        weakHandler.removeCallbacksAndMessages(null)
    }

    private var myReceiver: MyReceiver? = null
    private fun registMyReceiver() {
        // Unregistering first keeps a single live receiver when refresh is tapped more than once.
        unRegistMyReceiver()
        myReceiver = MyReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.evlalio.gis.service.broad.locationModel")
        // On TIRAMISU and later a receiver flag is required; RECEIVER_NOT_EXPORTED limits delivery
        // to broadcasts from within the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            mContext.registerReceiver(myReceiver, intentFilter)
        }
    }

    internal fun unRegistMyReceiver() {
        if (myReceiver != null) {
            // myReceiver is set to null, so a second call does nothing.
            mContext?.unregisterReceiver(myReceiver)
            myReceiver = null
        }
    }

    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            if (intent.action == "com.evlalio.gis.service.broad.locationModel") {
                val bundle: Bundle? = intent.extras
                // The first broadcast with usable X and Y sets the coordinates and sets
                // isFirstReciver. The next broadcast, or one without extras, takes the else branch
                // and unregisters, so each refresh takes at most one location.
                if (bundle != null && !isFirstReciver) {
                    val xyCoordenates: String = bundle.get("data")!!.toString()
                    addressX = bundle.getString("address")
                    try {
                        YLog.writeLog("第一次初始化坐标")
                        val xyObj = JSONObject(xyCoordenates)
                        val X = xyObj.opt("X").toString()
                        val Y = xyObj.opt("Y").toString()
                        // X and Y become the stored longitude and latitude through
                        // Utils.formateScale with scale 7, while the label shows the broadcast's
                        // Lon and Lat. The flag is set before the numbers are parsed, so a bad
                        // number leaves the coordinates unchanged but still unregisters the
                        // receiver on the next broadcast.
                        if (!TextUtils.isEmpty(X) && !TextUtils.isEmpty(Y)) {
                            try {
                                isFirstReciver = true
                                longtitude = Utils.formateScale(X.toDouble(), 7)
                                latitude = Utils.formateScale(Y.toDouble(), 7)
                                val Lat =
                                    Utils.formateScale(xyObj.opt("Lat").toString().toDouble(), 7)
                                val Lon =
                                    Utils.formateScale(xyObj.opt("Lon").toString().toDouble(), 7)
                                val latLon = "" + Lon + "，" + Lat
                                tvPoint.setText(latLon)
                            } catch (e: Exception) {
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    YLog.writeLog("第一次初始化坐标--完成")
                    unRegistMyReceiver()
                }
            }
        }
    }

    private fun uploadEvent(images: String) {
        user?.let {
            val dataObj = JSONObject()
            val requestObj = JSONObject()
            // The record is identified by the bean's FID. X and Y are the current longtitude and
            // latitude, and attaches is the joined name list.
            requestObj.put("type", "update_attendance_info_byFID")
            dataObj.put("FID", bean?.FID)
            dataObj.put("project", it.project)
            dataObj.put("createUid", it.id)
            dataObj.put("createUname", it.name)
            dataObj.put("X", longtitude)
            dataObj.put("Y", latitude)
            dataObj.put("address", addressX)
            dataObj.put("attaches", images)
            dataObj.put("remark", etDescContent.text.toString())
            requestObj.put("data", dataObj)
            showLoadingDialog("提交中...")
            // Tag 1 returns through handleMsg to parseUploadEvent.
            requestData(1, 2, Contants.getHttpUrl(), requestObj.toString())
        }
    }

    override fun initViews() {
        bean?.let {
            // The bean's coordinates are taken as they are. Only the label goes through
            // formateScale, and if that throws, the raw values are shown.
            longtitude = it.X
            latitude = it.Y
            addressX = it.address
            try {
                tvPoint.setText("" + Utils.formateScale(it.X, 7) + "，" + Utils.formateScale(it.Y, 7))
            } catch (e: Exception) {
                e.printStackTrace()
                tvPoint.setText("" + it.X + "，" + it.Y)
            }

            lyUploadTime.visibility = View.VISIBLE
            val upTime = findViewById(R.id.tv_time) as TextView
            upTime.text = DateUtils.formateDateFromServer(it.createTime)
            etDescContent.setText(it.remark)
            // The media switch controls audio and video. A value of 0 or less hides the media
            // section and skips the stored recordings. A value n above 0 allows recording lists
            // with maxSize n-1; for example, 3 gives 2.
            val attache = SharedUtils.getMediaSwitch(mContext)
            if (attache > 0) {
                mediaContrlLy.visibility = View.VISIBLE
                mediaContrlLyAudio.visibility = View.VISIBLE
                mediaContrlLyVideo.visibility = View.VISIBLE
            } else {
                mediaContrlLy.visibility = View.GONE
            }
            // Stored attachments are split by Utils.StringToMapList into image, audio and video
            // lists. Images always enter the grid as type 1 entries.
            val attaches = Utils.StringToMapList(it.attaches, ",")
            attaches?.let { attaches ->
                attaches["image"]?.let { imgArray ->
                    for (i in imgArray.indices) {
                        mPicList.add(ImageGridData(imgArray[i], 1))
                    }
                }
                if (attache > 0) {
                    attaches["audio"]?.let { audioArray ->
                        if (!audioArray.isEmpty()) {
                            // Stored recordings are added to the lists before showCanRecordLayout
                            // builds the adapters on those same lists, so they appear once the
                            // adapters are set.
                            downOnlineAudio(audioArray)
                        }
                    }
                    attaches["video"]?.let { videoArray ->
                        if (!videoArray.isEmpty()) {
                            downOnlineVideo(videoArray)
                        }
                    }
                }
            }
            if (attache > 0) {
                showCanRecordLayout(attache - 1)
            }
            // The photo grid is built in every case and includes the stored images added above.
            showCanTakePhotoLayout(gvPic)
        }
    }

    private fun showCanTakePhotoLayout(takePhotoGridView: NoScroolGridView) {
        mGridAdaper = GridAdapter(mContext, mPicList)
        takePhotoGridView.adapter = mGridAdaper
        mGridAdaper?.setListViewHeightBasedOnChildren(gvPic)
        takePhotoGridView.setOnItemClickListener { parent, view, position, id ->
            if (position == mPicList.size) {
                // The trailing add cell sits at index mPicList.size. The picker opens only while 8
                // or fewer photos are listed, so a tap with 9 photos does nothing.
                if (position <= 8) {
                    mParentAty.let {
                        // The previous result is handed back to the picker, and the new result
                        // replaces localMedias.
                        PhotoUtils.cameraOrPickPhoto(it, localMedias, object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: ArrayList<LocalMedia>?) {
                                localMedias = result
                                if (result == null || result.size == 0) {
                                    ToastUtils.showShort(mContext, "无压缩图片数据");
                                } else {
                                    // Only entries with a compressed path are added. If none has
                                    // one, the grid is not refreshed.
                                    val filtered: List<LocalMedia> = result.filter { !it.compressPath.isNullOrEmpty() }
                                    for (localMedia: LocalMedia in filtered) {
                                        mPicList.add(ImageGridData(localMedia.compressPath))
                                    }
                                    if (mGridAdaper != null && filtered.isNotEmpty()) {
                                        mGridAdaper?.notifyDataSetChanged()
                                    }
                                }
                            }

                            override fun onCancel() {
                                ToastUtils.showShort(mContext, "已取消");
                            }
                        })
                    }
                }
            } else {
                val intent = Intent()
                intent.setClass(mContext, ShowBigImageActivity::class.java)
                val bundle = Bundle()
                // Tapping a photo opens the preview at that index with the whole list. Deletions
                // made there come back under request code 102.
                bundle.putInt("Id", position)
                bundle.putString("type", "456")
                bundle.putParcelableArrayList("fixPicList", mPicList)
                intent.putExtras(bundle)
                startActivityForResult(
                    intent,
                    102
                )
            }
        }
    }

    private fun showCanRecordLayout(maxSize: Int) {
        audioAdapter = GridAudioAdapter(mContext, audioSeletedData, maxSize)
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        gvAudio.adapter = audioAdapter
        gvAudio.layoutManager = layoutManager
        gvAudio.addOnItemTouchListener(object : OnRecyclerItemTouchListener(gvAudio) {

            override fun onItemClick(vh: RecyclerView.ViewHolder, position: Int, interceptX: Float, interceptY: Float) {
                try {
                    YLog.writeLog("onItemClick $position")
                    // The last row is the add row. The recorder opens only while position ≤
                    // maxSize: with maxSize 2 it still opens at 2 entries but not at 3.
                    if (position == audioSeletedData.size) {
                        if (position <= audioAdapter!!.maxSize()) {
                            mParentAty.let {
                                PhotoUtils.openRecord(
                                    it,
                                    121,
                                    121
                                )
                            }
                        }
                    } else {
                        if (vh is GridAudioAdapter.ContentViewHolder) {
                            val tv_audio_delete = vh.tv_audio_delete
                            val ll_play_voice = vh.ll_play_voice
                            val deteteTranslationX = tv_audio_delete.translationX
                            val previewTranslationX = ll_play_voice.translationX
                            // The hit tests use each button's layout bounds shifted by its current
                            // translationX, which follows a swiped-open row. A button at left 300,
                            // right 400 with translationX -100 is hit between 200 and 300.
                            if (interceptX >= tv_audio_delete.left + deteteTranslationX && interceptX <= tv_audio_delete.right + deteteTranslationX) {
                                // Delete removes the recording file from storage when it exists,
                                // then the entry. The list height is recomputed in a post so that
                                // it uses the new layout.
                                val tempFile = File(audioSeletedData.get(position).filePath)
                                if (tempFile.exists()) {
                                    tempFile.delete()
                                }
                                audioSeletedData.removeAt(position)
                                audioAdapter?.notifyDataSetChanged()

                                try {
                                    gvAudio.post {
                                        audioAdapter?.setListViewHeight(gvAudio)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else if (interceptX >= ll_play_voice.left + previewTranslationX && interceptX <= ll_play_voice.right + previewTranslationX) {
                                val fileUrl = audioSeletedData.get(position).filePath
                                // Play passes the entry's filePath and the row's icon to the
                                // shared RecordMediaPlayer.
                                RecordMediaPlayer.getInstance()
                                    .playVoice(mContext, fileUrl, vh.im_playVoice)
                            }

                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        // The video list mirrors the audio one, with its own adapter, the same maxSize and request
        // code 120. Preview opens ExoPlayerActivity with the file path.
        videoAdapter = GridVideoAdapter(mContext, videoSeletedData, maxSize)
        val videoLayoutManager = LinearLayoutManager(
            mContext
        )
        gvVideo.adapter = videoAdapter
        gvVideo.layoutManager = videoLayoutManager
        gvVideo.addOnItemTouchListener(object : OnRecyclerItemTouchListener(gvVideo) {
            override fun onItemClick(vh: RecyclerView.ViewHolder, position: Int, interceptX: Float, interceptY: Float) {
                try {
                    YLog.writeLog("onItemClick $position")
                    if (position == videoSeletedData.size) {
                        if (position <= videoAdapter!!.maxSize()) {
                            mParentAty.let {
                                PhotoUtils.openRecord(
                                    it,
                                    120,
                                    120
                                )
                            }
                        }
                    } else {
                        if (vh is GridVideoAdapter.ContentViewHolder) {
                            val tv_video_delete = vh.tv_video_delete
                            val ll_play_preview = vh.tv_video_preview
                            val deteteTranslationX = tv_video_delete.translationX
                            val previewTranslationX = ll_play_preview.translationX
                            if (interceptX >= tv_video_delete.left + deteteTranslationX && interceptX <= tv_video_delete.right + deteteTranslationX) {

                                val tempFile = File(videoSeletedData.get(position).filePath)
                                if (tempFile.exists()) {
                                    tempFile.delete()
                                }
                                videoSeletedData.removeAt(position)
                                videoAdapter?.notifyDataSetChanged()
                                try {
                                    gvVideo.post {
                                        videoAdapter?.setListViewHeight(gvVideo)
                                    }

                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else if (interceptX >= ll_play_preview.left + previewTranslationX && interceptX <= ll_play_preview.right + previewTranslationX) {
                                val fileUrl = videoSeletedData.get(position).filePath
                                ExoPlayerActivity.startPlayer(mContext, fileUrl)
                            }

                        }

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Codes 100 and 101 are camera and gallery results. The gallery path is stored under
            // the same SharedUtils key as the camera path, so showPhoto_camera compresses either
            // one from that key.
            100 ->
                if (resultCode == Activity.RESULT_OK) {
                    showPhoto_camera()
                }
            101 ->
                if (resultCode == Activity.RESULT_OK) {
                    val path = UriUtils.getRealPathFromUri(context, data?.data)
                    if (!TextUtils.isEmpty(path)) {
                        SharedUtils.put_PHOTO_PATH_CARAMA(mContext, path)
                        showPhoto_camera()
                    }
                }

            102 -> {
                if (resultCode == Activity.RESULT_OK) {
                    data?.let {
                        // ShowBigImageActivity returns the indexes of the photos that were
                        // deleted.
                        val intExtra: ArrayList<Int>? = it.getIntegerArrayListExtra("ShowBigImageActivity.DELETE_PIC_LIST")
                        if (intExtra != null) {
                            notifyDataSetChanged(intExtra)
                        }
                    }
                }
            }
            120 -> {
                if (resultCode == Activity.RESULT_OK) {
                    data?.let {
                        // Recorder results carry the file path in MediaRecord, the duration in
                        // During and the display name in RecordName; a result without MediaRecord
                        // is ignored. Code 120 adds to video and 121 adds to audio, and only the
                        // audio list height is recomputed.
                        val recordFile = it.getStringExtra("MediaRecord")
                        /*选择录像*/
                        if (recordFile != null) {
                            val duration = it.getLongExtra("During", 0)
                            val recordName = it.getStringExtra("RecordName")
                            videoSeletedData.add(
                                VideoGridData(
                                    recordFile,
                                    recordName,
                                    duration
                                )
                            )
                            videoAdapter?.notifyDataSetChanged()

                        }
                    }

                }
            }

            121 -> {
                if (resultCode == Activity.RESULT_OK) {
                    data?.let {
                        val recordFile = it.getStringExtra("MediaRecord")
                        if (recordFile != null) {
                            /*选择录音*/
                            val duration = it.getLongExtra("During", 0)
                            val recordName = it.getStringExtra("RecordName")
                            audioSeletedData.add(
                                VideoGridData(
                                    recordFile,
                                    recordName,
                                    duration
                                )
                            )
                            audioAdapter?.notifyDataSetChanged()
                            try {
                                gvAudio.post {
                                    audioAdapter?.setListViewHeight(gvAudio)
                                }

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                    }

                }
            }
            else -> {
            }
        }


    }

    private fun showPhoto_camera() {
        // Compression starts from the stored path. On success the compressed file's path is
        // appended; on error the throwable's text is shown.
        val photoPath = SharedUtils.get_PHOTO_PATH_CARAMA(mContext)
        BitmapUtils.compressPicture_Path(mContext, photoPath, object : OnImageCompressListener {
            override fun onSuccess(file: File?) {
                YLog.writeLog("photoPath is " + file?.absolutePath)
                file?.absolutePath?.let {
                    mPicList.add(ImageGridData(it))
                    mGridAdaper?.notifyDataSetChanged()
                }
            }

            override fun onError(e: Throwable?) {
                ToastUtils.showShort(mContext, e.toString())
            }

            override fun onStart() {

            }
        })
    }

    private fun notifyDataSetChanged(intExtra: ArrayList<Int>) {
        val fileDelete: MutableList<ImageGridData> = ArrayList()
        val localMediaDelete: MutableList<LocalMedia> = ArrayList()
        for (location: Int in intExtra) {
            // Indexes at or past the end of the list are skipped. Entries are collected first and
            // removed together, so earlier removals do not shift later indexes.
            if (location < mPicList.size) {
                fileDelete.add(mPicList.get(location))
                // Picked photos are matched by compressed path, because grid indexes also count
                // stored images. A null localMedias has nothing removed from it.
                val path = mPicList.get(location).filePath
                localMedias?.filter { it.compressPath == path }?.let { localMediaDelete.addAll(it) }
            }
        }
        mPicList.removeAll(fileDelete)
        localMedias?.removeAll(localMediaDelete)
        mGridAdaper?.notifyDataSetChanged()
    }

    override fun handleMsg(msg: Message?) {
        val result: String? = msg?.data?.getString("json")
        val tempFlag: String? = msg?.data?.getString("flag")
        dismissLoadingDialog()
        val what: Int? = msg?.what
        when (what) {
            // Only tag 1, the update request, is handled. Flag -1 shows its text as a toast.
            1 -> {
                if (tempFlag == "0") {
                    parseUploadEvent(result)
                } else if (tempFlag == "-1") {
                    ToastUtils.showShort(mContext, result)
                }
            }
        }
    }

    /**
     * Routes posted messages to handleMessage. Returning false leaves the message unconsumed under
     * the Handler.Callback contract.
     */
    internal var weakHandler = WeakHandler {
        handleMessage(it)
        return@WeakHandler false
    }

    private fun parseUploadEvent(result: String?) {
        val myResultObj = JSONObject(result)
        val ret = myResultObj.getInt("ret")
        if (ret == 0) {
            ToastUtils.showShort(mContext, "上传成功")
            // On success the hosting activity gets RESULT_OK and this fragment is removed from
            // R.id.fl_main.
            mParentAty.setResult(Activity.RESULT_OK)
            mParentAty.removeFragment(mParentAty, R.id.fl_main)
        } else {
            ToastUtils.showShort(mContext, myResultObj.getString("message"))
        }
    }


    private fun downOnlineVideo(data: List<String>) {
        for (fileNameVideo in data) {
            // Each stored name becomes an entry whose path is the image_view URL on the SSO host
            // and whose display name is the part after the last underscore, so x_y_clip.mp4 shows
            // as clip.mp4. The name itself is kept as the third argument.
            val fileUrlVideo: String = Contants.getSSOHost() + "/image_view/" + fileNameVideo
            val fileNameShowVideo: String =
                fileNameVideo.substring(fileNameVideo.lastIndexOf("_") + 1)
            val videoUrl = fileNameVideo
            videoSeletedData.add(
                VideoGridData(
                    fileUrlVideo,
                    fileNameShowVideo,
                    videoUrl
                )
            )
        }
        downVideoComplete()
    }

    fun downOnlineAudio(data: List<String>) {
        for (file in data) {
            val fileUrl: String = Contants.getSSOHost() + "/image_view/" + file
            val fileNameShow: String = file.substring(file.lastIndexOf("_") + 1)
            val url = file
            audioSeletedData.add(VideoGridData(fileUrl, fileNameShow, url))
        }
        downAudioComplete()
    }

    /**
     * Both completions go through updateAdapter: what 100 refreshes audio and 101 refreshes video
     * in handleMessage.
     */
    private fun downAudioComplete() {
        updateAdapter(100)
    }

    private fun downVideoComplete() {
        updateAdapter(101)
    }

    private fun updateAdapter(whatType: Int) {
        // Dismisses any download dialog before the refresh is posted.
        dismissLoadingDialog()
        weakHandler.sendEmptyMessage(whatType)
    }

    private val mAudioDownListener: DownloadProgressListener = object : DownloadProgressListener {
        override fun done(apk: File?) {
        }

        override fun downloading(bytesRead: Long, contentLength: Long, done: Boolean) {
            // A contentLength of -1 means the size is unknown, and the callback is ignored.
            // Progress is bytesRead*100/contentLength, so 512 of 2048 logs 25.
            if (contentLength != -1L) {
                // Downloads run one at a time. When file k finishes, its entry is added; if k+1
                // equals the URL count the refresh is posted, otherwise k is increased and the
                // next URL is downloaded with this same listener. For 3 URLs that is 0, 1, 2, then
                // complete.
                if (done) {
                    audioSeletedData.add(
                        VideoGridData(
                            mAudioDownFiles!![downAudioIndex].absolutePath,
                            mAudioDownFiles!![downAudioIndex].name, mAudioDownUrl!![downAudioIndex]
                        )
                    )
                    if (downAudioIndex + 1 == mAudioDownUrl!!.size) {
                        downAudioComplete()
                    } else {
                        downAudioIndex++
                        HttpHelper.getInstance()
                            .download(
                                Contants.getSSOHost() + "/image_view/" + mAudioDownUrl!![downAudioIndex],
                                mAudioDownFiles!![downAudioIndex], this
                            )
                    }
                } else {
                    YLog.writeLog("下载: " + (bytesRead * 100 / contentLength).toInt())
                }
            }
        }

        override fun start() {
            YLog.writeLog("开始下载，音频" + downAudioIndex + "次")
            // Each start shows a loading dialog naming the index being fetched.
            showLoadingDialog("开始下载，音频" + downAudioIndex + "次")
        }

        override fun cancel() {
            Log.i("EventDetailsFragement", "cancel:")
            ToastUtils.showShort(mContext, "cancel：")
            // Cancel and error only dismiss the dialog, and no further download is started, so the
            // chain stops at the current index.
            dismissLoadingDialog()
        }

        override fun error(errorMsg: String?) {
            Log.i("EventDetailsFragement", "error: 下载错误：" + errorMsg + ",音频" + downAudioIndex + "次")
            ToastUtils.showShort(mContext, "下载错误：" + errorMsg + ",音频" + downAudioIndex + "次")
            dismissLoadingDialog()
        }
    }

    fun handleMessage(msg: Message) {
        when (msg.what) {
            100 -> {
                // The Look adapter takes the refresh when it is set, otherwise the editable
                // adapter does. What 102 only shows the download dialog.
                if (audioLookdAdapter != null) {
                    audioLookdAdapter!!.notifyDataSetChanged()
                } else {
                    audioAdapter?.notifyDataSetChanged()
                }
            }
            101 -> {
                if (videoLookAdapter != null) {
                    videoLookAdapter!!.notifyDataSetChanged()
                } else {
                    videoAdapter?.notifyDataSetChanged()
                }
            }
            102 ->
                showLoadingDialog("音视频正在下载中,请稍后")
        }
    }


    private val mVideoDownListener: DownloadProgressListener = object : DownloadProgressListener {
        override fun done(apk: File?) {
        }

        override fun downloading(bytesRead: Long, contentLength: Long, done: Boolean) {
            if (contentLength != -1L) {
                if (done) {
                    videoSeletedData.add(
                        VideoGridData(
                            mVideoDownFiles!![downVideoIndex].absolutePath,
                            mVideoDownFiles!![downVideoIndex].name, mVideoDownUrl!![downVideoIndex]
                        )
                    )
                    if (downVideoIndex + 1 == mVideoDownUrl!!.size) {
                        downVideoComplete()
                    } else {
                        downVideoIndex++
                        HttpHelper.getInstance()
                            .download(
                                Contants.getSSOHost() + "/image_view/" + mVideoDownUrl!![downVideoIndex],
                                mVideoDownFiles!![downVideoIndex], this
                            )
                    }
                } else {
                    YLog.writeLog("下载: " + (bytesRead * 100 / contentLength).toInt())
                    // Each video progress step also posts 102, which shows the download dialog
                    // again.
                    weakHandler.sendEmptyMessage(102)
                }
            }
        }

        override fun start() {
            YLog.writeLog("开始下载，视频" + downVideoIndex + "次")
            showLoadingDialog("开始下载，视频" + downVideoIndex + "次")
        }

        override fun cancel() {
            Log.i("EventDetailsFragement", "cancel:")
            ToastUtils.showShort(mContext, "cancel：")
            dismissLoadingDialog()
        }

        override fun error(errorMsg: String?) {
            Log.i("EventDetailsFragement", "error: 下载错误：" + errorMsg + ",视频" + downVideoIndex + "次")
            ToastUtils.showShort(mContext, "下载错误：" + errorMsg + ",音频{" + downVideoIndex + "}次")
            dismissLoadingDialog()
        }
    }

    override fun getLayoutId(): Int = R.layout.frament_daily_sign_in_upload_layout

    companion object {
        const val TAG = "DailySignInModifyFragment"
        private const val ARG_PARAM1 = "param1"
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param bean Parameter 1.
         * @return A new instance of fragment DailySignInModifyFragment.
         */
        @JvmStatic
        fun newInstance(bean: DailySignInBean) =
            DailySignInModifyFragment().apply {
                // The bean is stored under param1 and read back in onCreate.
                arguments = Bundle().apply {
                    putParcelable(ARG_PARAM1, bean)
                }
            }
    }
}
