/*
 * Creates a new attendance clock-in record. It takes its starting coordinates from newInstance,
 * then registers a location broadcast receiver in initViews that accepts the first usable location
 * along with its source type. The user can add photos and, when the media switch allows, audio and
 * video recordings. On confirm, uploadEvent uploads every existing attached file in one
 * file_upload request and posts add_attendance_info with the returned text as attaches; handleMsg
 * and parseUploadEvent close the fragment with RESULT_OK on success. The menu opens the record
 * history activity.
 */
package com.evlalio.fragment

import android.app.Activity
import android.app.Activity.RESULT_OK
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quarelor.system.dlgk.com.arcgis_app.R
import cn.weldalia.exoplayer2lib.ExoPlayerActivity
import com.evlalio.activity.DailySignInRecordActivity
import com.evlalio.activity.ShowBigImageActivity
import com.evlalio.adapter.GridAdapter
import com.evlalio.adapter.GridAudioAdapter
import com.evlalio.adapter.GridVideoAdapter
import com.evlalio.bean.ImageGridData
import com.evlalio.bean.RecordMediaPlayer
import com.evlalio.bean.User
import com.evlalio.bean.VideoGridData
import com.evlalio.callback.OnImageCompressListener
import com.evlalio.callback.OnRecyclerItemTouchListener
import com.evlalio.until.BitmapUtils
import com.evlalio.until.Contants
import com.evlalio.until.PhotoUtils
import com.evlalio.until.SharedUtils
import com.evlalio.until.ToastUtils
import com.evlalio.until.UriUtils
import com.evlalio.until.Utils
import com.evlalio.until.http.HttpHelper
import com.evlalio.until.http.ICallBack
import com.evlalio.until.log.YLog
import com.evlalio.until.view.NoScroolGridView
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import org.json.JSONException
import org.json.JSONObject
import java.io.File


private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
private const val HTTP_EVENT_UPLOAD = 1

/**
 * 考勤打卡
 * Use the [DailySignInUploadFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class DailySignInUploadFragment : BaseFragment() {
    /**
     * Start from the newInstance arguments and are replaced by the first usable broadcast.
     * Submission is refused while either is 0.0.
     */
    private var longtitude = 0.0
    private var latitude = 0.0
    /**
     * Address from the broadcast, normalised in uploadEvent(images) before sending.
     */
    private var address: String? = null

    private lateinit var etDescContent: EditText
    private lateinit var gvPic: NoScroolGridView

    private lateinit var gvAudio: RecyclerView
    private lateinit var gvVideo: RecyclerView

    private lateinit var locationType: TextView
    private lateinit var tvPoint: TextView
    private lateinit var tvPointBtn: TextView

    var mPressedTime: Long = 0
    private lateinit var mediaContrlLy: LinearLayout
    private lateinit var tvConfirm: TextView

    /**
     * Set by the first usable broadcast. After that, the next broadcast unregisters the receiver.
     */
    var isFirstReciver: Boolean = false
    private var myReceiver: MyReceiver? = null

    private var user: User? = null
    /**
     * Last picker result, passed back to the picker. Preview deletions remove entries from it by
     * the same indexes as from mPicList.
     */
    var localMedias: ArrayList<LocalMedia>? = null
    var mGridAdaper: GridAdapter? = null
    private val audioSeletedData: MutableList<VideoGridData> = ArrayList()
    private lateinit var audiodAdapter: GridAudioAdapter

    private val videoSeletedData: MutableList<VideoGridData> = ArrayList()
    private lateinit var videoAdapter: GridVideoAdapter

    private val mPicList = ArrayList<ImageGridData>()
    /**
     * Names of the files put into the last upload, rebuilt on each submit and written to the log.
     */
    private val mPicName = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        user = Utils.analyseUserMsg(SharedUtils.getUserDetails(mContext))
        arguments?.let {
            // Both values go through Utils.formateScale with scale 7 before use.
            longtitude = Utils.formateScale(it.getDouble("param1"), 7)
            latitude = Utils.formateScale(it.getDouble("param2"), 7)
            YLog.writeLog("考勤打卡上报传递参数：$longtitude,$latitude")
        }
    }

    override fun onResume() {
        super.onResume()
        mParentAty.set_Title_Text_Center("考勤打卡上报")
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.daily_sign_in_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The record entry opens DailySignInRecordActivity. The result of super is returned for
        // every item.
        if (item.itemId == R.id.daily_sign_in_record) {
            startActivity(Intent(mContext, DailySignInRecordActivity::class.java))
        }
        return super.onOptionsItemSelected(item)
    }

    override fun findViews() {
        // Needed for onCreateOptionsMenu to run and show the record entry.
        setHasOptionsMenu(true)
        locationType = findViewById(R.id.locationType) as TextView
        tvPoint = findViewById(R.id.tv_point) as TextView
        tvPointBtn = findViewById(R.id.tv_event_location_go) as TextView
        etDescContent = findViewById(R.id.et_descContent) as EditText
        gvPic = findViewById(R.id.gv_pic) as NoScroolGridView
        gvAudio = findViewById(R.id.gv_audio) as RecyclerView
        gvVideo = findViewById(R.id.gv_video) as RecyclerView

        mediaContrlLy = findViewById(R.id.ll_media_control) as LinearLayout
        tvConfirm = findViewById(R.id.tvConfirm) as TextView
        tvConfirm.setOnClickListener {
            uploadEvent()
        }
        tvPointBtn.setOnClickListener {
            enterEventLocation()
        }
    }

    /**
     * 设置地图点位
     */
    private fun setLocation(point: String, type: Int = -1) {

        tvPoint.text = point
        // Type codes: 0 is network base station, 1 is GPS, 2 is RTK. Any other value, including
        // the default -1, leaves the label empty.
        locationType.text = when (type) {
            0 -> {
                "网络基站定位"
            }
            1 -> {
                "GPS定位"
            }
            2 -> {
                "RTK定位"
            }
            else -> {
                ""
            }
        }
    }

    /**
     * 录入事件地点
     */
    private fun enterEventLocation() {
        Utils.enterLocation(mContext, "shijian", user, longtitude, latitude)
    }


    /**
     * 上传图片
     */
    private fun uploadEvent() {
        if (longtitude == 0.0 || latitude == 0.0) {
            ToastUtils.showShort(mContext, "事件坐标不能为空 ")
            return
        }
        var endTime = System.currentTimeMillis()
        // A tap less than 10000 ms after the last accepted one is rejected without moving
        // mPressedTime. With taps at 0, 4 and 11 s, the one at 4 s is refused and the one at 11 s
        // is accepted.
        if ((endTime - mPressedTime) < 10000) {
            ToastUtils.showShort(mContext, "重复提交，请在10秒之后在点击")
            return
        } else {
            mPressedTime = endTime
        }
        val fileList = HashMap<String, File>()
        if (mPicName.isNotEmpty()) {
            mPicName.clear()
        }
        // All three lists are treated alike: every entry whose file exists is keyed by its file
        // name, so files that share a name leave only the last one. Entries whose file is missing
        // are skipped without notice.
        mPicList.forEach {
            var fialPath = File(it.filePath)
            if (fialPath.exists()) {
                fileList[fialPath.name] = fialPath
                mPicName.add(fialPath.name)
            }
        }
        audioSeletedData.forEach {
            var fialPath = File(it.filePath)
            if (fialPath.exists()) {
                fileList[fialPath.name] = fialPath
                mPicName.add(fialPath.name)
            }
        }
        videoSeletedData.forEach {
            var fialPath = File(it.filePath)
            if (fialPath.exists()) {
                fileList[fialPath.name] = fialPath
                mPicName.add(fialPath.name)
            }
        }
        YLog.writeLog("开始上传图片：$fileList")
        YLog.writeLog("mPicName：$mPicName")
        val url = "${Contants.getSSOHost()}/file_upload/${user?.project}/打卡"
        YLog.writeLog("url：$url")
        if (fileList.isNotEmpty()) {
            showLoadingDialog("正在提交，请稍后。。。")

            HttpHelper.getInstance().uploadFile(100, url, fileList, object : ICallBack {

                override fun onSuccess(requstTag: Int, result: String) {
                    YLog.writeLog("上传图片成功：$result")
                    dismissLoadingDialog()
                    // The upload response text becomes attaches as it is.
                    uploadEvent(result)
                }

                override fun onFailure(requstTag: Int, errorMsg: String) {
                    YLog.writeLog("上传失败：$errorMsg")
                    ToastUtils.showShort(mContext, "提交失败")
                    dismissLoadingDialog()
                }

            })
        } else {
            // With no files, an empty attaches string is sent.
            uploadEvent("")
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        unRegistMyReceiver()
    }

    private fun registMyReceiver() {
        // Registered once from initViews. onDestroy removes it if the second broadcast never
        // arrived.
        myReceiver = MyReceiver()
        val myIntentFilter = IntentFilter()
        myIntentFilter.addAction("com.evlalio.gis.service.broad.locationModel")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(myReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            mContext.registerReceiver(myReceiver, myIntentFilter)
        }
    }

    internal fun unRegistMyReceiver() {
        if (myReceiver != null) {
            mContext?.unregisterReceiver(myReceiver)
            myReceiver = null
        }
    }

    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "com.evlalio.gis.service.broad.locationModel") {
                val bundle = intent.extras
                // Only the first usable broadcast is taken. After that, or for a broadcast without
                // extras, the receiver unregisters itself.
                if (bundle != null && !isFirstReciver) {
                    val str = bundle.get("data")!!.toString()
                    address = bundle.getString("address")
                    try {
                        YLog.writeLog("第一次初始化坐标")
                        val jsonObj = JSONObject(str)
                        val centerX = jsonObj.opt("X").toString()
                        val centerY = jsonObj.opt("Y").toString()

                        if (!TextUtils.isEmpty(centerX) && !TextUtils.isEmpty(centerY)) {
                            try {
                                // Both values are parsed before the flag is set, so a bad number
                                // leaves the coordinates and the flag unchanged, and the next
                                // broadcast is tried.
                                val newLongtitude = Utils.formateScale(centerX.toDouble(), 7)
                                val newLatitude = Utils.formateScale(centerY.toDouble(), 7)
                                isFirstReciver = true
                                longtitude = newLongtitude
                                latitude = newLatitude
                                var positionType = -1
                                try {
                                    // A missing or non-integer type throws and is ignored, so the
                                    // label falls back to empty through the -1 default.
                                    positionType = jsonObj.getInt("type")
                                } catch (ex: java.lang.Exception) {

                                }
                                setLocation(
                                    "$longtitude，$latitude",
                                    positionType
                                )
                            } catch (e: java.lang.Exception) {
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

    private fun uploadEvent(images: String?) {

        // A blank or null address, or the literal text null or NULL, is sent as an empty address.
        if (address.isNullOrBlank() || address == "null" || address == "NULL") {
            address = ""
        }
        if (user != null) {
            val dataJsonObj = JSONObject()
            val json = JSONObject()
            // add_attendance_info creates a record. Nothing is sent when user is null.
            json.put("type", "add_attendance_info")
            dataJsonObj.put("project", user!!.project)
            dataJsonObj.put("createUid", user!!.id)
            dataJsonObj.put("createUname", user!!.name)
            dataJsonObj.put("X", longtitude)
            dataJsonObj.put("Y", latitude)
            dataJsonObj.put("address", address)
            dataJsonObj.put("attaches", images)
            dataJsonObj.put("remark", etDescContent.text.toString())

            json.put("data", dataJsonObj)
            showLoadingDialog("提交中...")
            // Tag 1 returns through handleMsg to parseUploadEvent.
            requestData(1, 2, Contants.getHttpUrl(), json.toString())
        }
    }

    override fun initViews() {
        // The receiver is live from the first view set-up, so the first usable location replaces
        // the newInstance coordinates.
        registMyReceiver()
        mGridAdaper = GridAdapter(mContext, mPicList)
        gvPic.adapter = mGridAdaper
        mGridAdaper?.setListViewHeightBasedOnChildren(gvPic)
        gvPic.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            if (position == mPicList.size) {
                // The add cell at index mPicList.size opens the picker only while the grid holds
                // at most 8 photos.
                if (position > 8) return@OnItemClickListener
                PhotoUtils.cameraOrPickPhoto(
                    mParentAty as AppCompatActivity, localMedias,
                    object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: ArrayList<LocalMedia>?) {
                            localMedias = result
                            if (result == null || result.size == 0) {
                                ToastUtils.showShort(mContext, "无压缩图片数据")
                                return
                            }
                            val photoPaths = ArrayList<String>()
                            result.forEach {
                                val temp = it.compressPath
                                // Only non-empty compressed paths are added. If there are none,
                                // the grid is not refreshed.
                                if (temp != null && temp.isNotEmpty()) photoPaths.add(temp)
                            }
                            photoPaths.forEach {
                                mPicList.add(ImageGridData(it))
                            }
                            if (mGridAdaper != null && photoPaths.isNotEmpty()) {
                                mGridAdaper!!.notifyDataSetChanged()
                            }
                        }

                        override fun onCancel() {
                            ToastUtils.showShort(mContext, "已取消")
                        }

                    }
                )
            } else {
                val intent = Intent()
                intent.setClass(mContext, ShowBigImageActivity::class.java)
                val mBundle = Bundle()
                mBundle.putInt("Id", position)
                mBundle.putString("type", "456")
                mBundle.putParcelableArrayList("fixPicList", mPicList)
                intent.putExtras(mBundle)
                startActivityForResult(intent, 102) //用来删除图片等操作后通知刷新
            }
        }

        //声音采集
        val mediaMode = SharedUtils.getMediaSwitch(mContext)
        // A media switch value n above 0 shows the media section, with both lists limited by
        // maxSize n-1. A value of 0 or less hides the section.
        if (mediaMode > 0) {
            mediaContrlLy.visibility = View.VISIBLE
            audiodAdapter = GridAudioAdapter(mContext, audioSeletedData, mediaMode - 1)
            val linearLayoutManager = LinearLayoutManager(mContext)
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            gvAudio.adapter = audiodAdapter
            gvAudio.layoutManager = linearLayoutManager
            gvAudio.addOnItemTouchListener(object : OnRecyclerItemTouchListener(gvAudio) {
                override fun onItemClick(vh: RecyclerView.ViewHolder, position: Int, x: Float, y: Float) {
                    try {
                        YLog.writeLog("onItemClick $position")
                        if (position == audioSeletedData.size) {
                            // The row at audioSeletedData.size is the add row. The recorder opens
                            // with code 121 only while position ≤ maxSize.
                            if (position > audiodAdapter.maxSize())
                                return
                            PhotoUtils.openRecord(mParentAty as AppCompatActivity, 121, 121)
                        } else {
                            if (vh is GridAudioAdapter.ContentViewHolder) {
                                val tvAudioDelete = vh.tv_audio_delete
                                val llPlayVoice = vh.ll_play_voice
                                var deletRight = tvAudioDelete.translationX
                                var playRight = llPlayVoice.translationX
                                // Delete and play are hit-tested on x against each button's bounds
                                // shifted by translationX; left 300, right 400 and translationX
                                // -100 give a hit range of 200..300. Delete also removes the file
                                // from storage.
                                if (x in (tvAudioDelete.left + deletRight)..(tvAudioDelete.right + deletRight)) {
                                    val file = File(audioSeletedData[position].filePath)
                                    if (file.exists()) {
                                        file.delete()
                                    }
                                    audioSeletedData.removeAt(position)
                                    audiodAdapter.notifyDataSetChanged()
                                    try {
                                        gvAudio.post {

                                            audiodAdapter.setListViewHeight(gvAudio)
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                } else if (x in (llPlayVoice.left + playRight)..(llPlayVoice.right + playRight)) {
                                    //播放音频
                                    RecordMediaPlayer.getInstance().playVoice(
                                        mContext,
                                        audioSeletedData[position].filePath,
                                        vh.im_playVoice
                                    );
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
            //视频采集
            videoAdapter = GridVideoAdapter(mContext, videoSeletedData, mediaMode - 1)
            val linearLayoutManager1 = LinearLayoutManager(mContext)
            gvVideo.adapter = videoAdapter
            gvVideo.layoutManager = linearLayoutManager1
            gvVideo.addOnItemTouchListener(object : OnRecyclerItemTouchListener(gvVideo) {
                override fun onItemClick(vh: RecyclerView.ViewHolder, position: Int, x: Float, y: Float) {
                    try {
                        YLog.writeLog("onItemClick $position")
                        if (position == videoSeletedData.size) {
                            if (position > videoAdapter.maxSize())
                                return
                            // Video uses request code 120 and plays through ExoPlayerActivity.
                            PhotoUtils.openRecord(mParentAty as AppCompatActivity, 120, 120)
                        } else {
                            if (vh is GridVideoAdapter.ContentViewHolder) {
                                val tvAudioDelete = vh.tv_video_delete
                                val llPlayVoice = vh.tv_video_preview
                                var deletRight = tvAudioDelete.translationX
                                var playRight = llPlayVoice.translationX
                                if (x in (tvAudioDelete.left + deletRight)..(tvAudioDelete.right + deletRight)) {
                                    val file = File(videoSeletedData[position].filePath)
                                    if (file.exists()) {
                                        file.delete()
                                    }
                                    videoSeletedData.removeAt(position)
                                    videoAdapter.notifyDataSetChanged()
                                    try {
                                        gvVideo.post {

                                            videoAdapter.setListViewHeight(gvVideo)
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                } else if (x in (llPlayVoice.left + playRight)..(llPlayVoice.right + playRight)) {
                                    //播放视频
                                    val filePath = videoSeletedData[position].filePath
                                    ExoPlayerActivity.startPlayer(mContext, filePath);
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })

        } else mediaContrlLy.visibility = View.GONE
    }

    override fun getLayoutId(): Int {
        return R.layout.frament_daily_sign_in_upload_layout
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var uri: Uri? = null
        when (requestCode) {
            120 -> {//视频录像
                // Missing data or a missing path ends the handling. Otherwise the path, During and
                // RecordName extras become a new entry.
                if (resultCode != RESULT_OK || data == null) return
                val fileName: String? = data.getStringExtra("MediaRecord")
                if (fileName == null) return
                val during: Long = data.getLongExtra("During", 0)
                val recordName: String? = data.getStringExtra("RecordName")
                videoSeletedData.add(VideoGridData(fileName, recordName, during))
                videoAdapter.notifyDataSetChanged()
            }
            121 -> {//录音
                if (resultCode != RESULT_OK || data == null) return
                val fileName: String? = data.getStringExtra("MediaRecord")
                if (fileName == null) return
                val during: Long = data.getLongExtra("During", 0)
                val recordName: String? = data.getStringExtra("RecordName")
                audioSeletedData.add(VideoGridData(fileName, recordName, during))
                audiodAdapter.notifyDataSetChanged()
                try {
                    gvAudio.post {
                        // The height is recomputed after layout through post.
                        audiodAdapter.setListViewHeight(gvAudio)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            100 -> {//拍照
                if (resultCode == RESULT_OK) {
                    showPhoto_camera()
                }


            }
            101 -> {//从相册中选择照片
                if (resultCode == RESULT_OK) {
                    // uri is never assigned, so the path comes only from data?.data. The resolved
                    // path is stored under the camera key and compressed by showPhoto_camera like
                    // a camera shot.
                    val realPathFromURI = UriUtils.getRealPathFromUri(context, data?.data ?: uri)
                    if (!TextUtils.isEmpty(realPathFromURI)) {
                        SharedUtils.put_PHOTO_PATH_CARAMA(mContext, realPathFromURI)
                        showPhoto_camera()
                    }
                }
            }
            102 -> {//预览中的图片删除
                if (resultCode == RESULT_OK && data != null) {
                    val list: ArrayList<Int>? =
                        data.getIntegerArrayListExtra("ShowBigImageActivity.DELETE_PIC_LIST")

                    if (list != null) {
                        notifyDataSetChanged(list)
                    }
                }
            }
        }
    }

    private fun showPhoto_camera() {
        // Compresses the picture at the stored path and adds the result to the grid.
        val photoPath = SharedUtils.get_PHOTO_PATH_CARAMA(mContext)

        BitmapUtils.compressPicture_Path(
            mContext,
            photoPath,
            object : OnImageCompressListener {
                override fun onStart() {}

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
            })
    }

    private fun notifyDataSetChanged(list: ArrayList<Int>) {
        val tempDeleteList1 = ArrayList<ImageGridData>()
        val tempDeleteList2 = ArrayList<LocalMedia>()
        list.forEach {
            if (it < mPicList.size) {
                tempDeleteList1.add(mPicList[it])
            }
            // The same index also removes an entry from localMedias when it lies within its size;
            // a null localMedias gives -1, so it is skipped. Example: indexes [1] with 3 photos
            // and 1 picker entry remove photo 1 only, since 1 ≥ 1.
            if (it >= (localMedias?.size ?: -1)) return@forEach
            tempDeleteList2.add(localMedias?.get(it) ?: return@forEach)
        }
        // Removal happens after the collection pass, so the indexes refer to the original lists.
        mPicList.removeAll(tempDeleteList1)
        localMedias?.removeAll(tempDeleteList2)
        mGridAdaper?.notifyDataSetChanged()
    }

    override fun handleMsg(msg: Message?) {
        val json = msg?.data?.getString("json")
        val flag = msg?.data?.getString("flag")

        dismissLoadingDialog()
        val reuqestTag = msg?.what
        when (reuqestTag) {
            1 -> {
                if (flag == "0") {
                    parseUploadEvent(json)
                } else if (flag == "-1") {
                    ToastUtils.showShort(mContext, json)
                }
            }
        }
    }

    private fun parseUploadEvent(json: String?) {
        val jsObject: JSONObject
        val ret: Int
        try {
            // An unreadable reply shows a failure toast instead of throwing.
            jsObject = JSONObject(json)
            ret = jsObject.getInt("ret")
        } catch (e: Exception) {
            YLog.writeLog("提交结果解析失败：$json")
            ToastUtils.showShort(mContext, "提交失败")
            return
        }
        if (ret == 0) {
            ToastUtils.showShort(mContext, "上传成功")
            mParentAty.setResult(Activity.RESULT_OK)
            mParentAty.removeFragment(mParentAty as AppCompatActivity?, R.id.fl_main)
        } else {
            // optString gives an empty message when the server sent none.
            ToastUtils.showShort(mContext, jsObject.optString("message"))
        }
    }

    companion object {
        const val TAG = "DailySignInUploadFragment"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param longtitude longtitude.
         * @param latitude latitude
         * @return A new instance of fragment DailySignInUploadFragment.
         */

        @JvmStatic
        fun newInstance(longtitude: Double, latitude: Double) =
            DailySignInUploadFragment().apply {
                // The coordinates travel as param1 and param2 and are read back in onCreate.
                arguments = Bundle().apply {
                    putDouble("param1", longtitude)
                    putDouble("param2", latitude)
                }
            }
    }
}
