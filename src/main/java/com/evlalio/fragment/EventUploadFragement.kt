/*
 * Builds an event report and posts it to the server. The coordinates come either from the
 * arguments or from the first location broadcast that MyReceiver accepts. The levels come from the
 * event settings entry whose group matches the user's. Several pieces of state are shared across
 * screens through onActivityResult: mPicList and localMedias, the audio and video lists, and
 * receivers. uploadEvent checks the form, blocks repeat taps for 10 seconds and uploads every
 * existing attachment file. The overload with one argument then sends the JSON, and handleMsg
 * closes the fragment when ret is 0.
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
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quarelor.system.dlgk.com.arcgis_app.R
import cn.weldalia.exoplayer2lib.ExoPlayerActivity
import com.evlalio.activity.MediaRecordActivity
import com.evlalio.activity.PersonChooseActivity
import com.evlalio.activity.ShowBigImageActivity
import com.evlalio.adapter.GridAdapter
import com.evlalio.adapter.GridAudioAdapter
import com.evlalio.adapter.GridVideoAdapter
import com.evlalio.bean.EventLevelBean
import com.evlalio.bean.ImageGridData
import com.evlalio.bean.PersonBean
import com.evlalio.bean.RecordMediaPlayer
import com.evlalio.bean.User
import com.evlalio.bean.VideoGridData
import com.evlalio.callback.OnRecyclerItemTouchListener
import com.evlalio.until.Contants
import com.evlalio.until.PhotoUtils
import com.evlalio.until.SharedUtils
import com.evlalio.until.ToastUtils
import com.evlalio.until.Utils
import com.evlalio.until.http.HttpHelper
import com.evlalio.until.http.ICallBack
import com.evlalio.until.log.YLog
import com.evlalio.until.view.NoScroolGridView
import com.google.gson.Gson
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 * 事件上报
 * The event report form: the device it concerns (if any), event type, level (from the event
 * settings file, for the user's shijian_group), description, position (the device's coordinates
 * or, without them, the first location broadcast) and photos. The photos are uploaded to
 * file_upload/<project>/事件 first, then the event is posted as JSON "event_upload".
 * Use the [EventUploadFragement.newInstance] factory method to create an instance.
 */
class EventUploadFragement : BaseFragment() {

    /**
     * 0 means no device. The device row is hidden when both this and deviceName are empty.
     */
    private var deviceId = 0
    private var deviceName: String = ""
    /**
     * Longitude and latitude use 0.0 to mean unknown. Submission needs both to be non-zero.
     */
    private var longtitude = 0.0
    private var latitude = 0.0
    private var uncheckedPassFid = 0
    /**
     * Address from the location broadcast. uploadEvent turns null, blank, "null" and "NULL" into
     * "".
     */
    private var address: String? = null

    private lateinit var tvDevice: TextView
    private lateinit var etEventType: EditText
    private lateinit var spinnerLevel: Spinner
    private lateinit var etDescContent: EditText
    private lateinit var tvPoint: TextView
    private lateinit var locationType: TextView
    private lateinit var tvPointBtn: TextView
    private lateinit var gvPic: NoScroolGridView
    private lateinit var tvConfirm: TextView
    private lateinit var tvReceiver: TextView
    private lateinit var gvAudio: RecyclerView
    private lateinit var gvVideo: RecyclerView

    /**
     * Parsed once in onCreate. A null user skips level parsing silently and blocks the final post.
     */
    private var user: User? = null
    /**
     * Spinner positions index this list, because the adapter is built from levelList in the same
     * order.
     */
    private var levelList: List<EventLevelBean> = ArrayList()
    private var selectedLevel: EventLevelBean? = null

    /**
     * Time of the last submission that passed the checks. Starting at 0 lets the first submission
     * through.
     */
    var mPressedTime: Long = 0
    /**
     * Set once a broadcast gives usable coordinates. The receiver then unregisters itself on the
     * next broadcast it gets.
     */
    var isFirstReciver: Boolean = false
    private var myReceiver: MyReceiver? = null

    /**
     * Selection handed back to the picker. It is trimmed with the same indexes as mPicList when
     * the preview deletes photos.
     */
    var localMedias: ArrayList<LocalMedia>? = null
    var mGridAdaper: GridAdapter? = null
    val mPicList = ArrayList<ImageGridData>()
    /**
     * Chosen receivers, replaced wholesale by the chooser and sent as comma-joined IDs and names.
     */
    private val receivers = ArrayList<PersonBean>()
    private val audioSeletedData = ArrayList<VideoGridData>()
    private val videoSeletedData = ArrayList<VideoGridData>()

    /**
     * The user is read before the arguments so that later steps can rely on it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        user = Utils.analyseUserMsg(SharedUtils.getUserDetails(mContext))
        arguments?.let {
            deviceId = it.getInt(ARG_DEVICE_ID, 0)
            deviceName = it.getString(ARG_DEVICE_NAME, "") ?: ""
            // Both coordinates pass through Utils.formateScale with 7, the same call that
            // MyReceiver applies to broadcast coordinates.
            longtitude = Utils.formateScale(it.getDouble(ARG_LON, 0.0), 7)
            latitude = Utils.formateScale(it.getDouble(ARG_LAT, 0.0), 7)
            uncheckedPassFid = it.getInt(ARG_UNCHECKED_PASS_FID, 0)
            YLog.writeLog("事件上报传递参数：$deviceId,$deviceName,$longtitude,$latitude,$uncheckedPassFid")
        }
    }

    override fun onResume() {
        super.onResume()
        mParentAty.set_Title_Text_Center("事件上报")
    }

    override fun getLayoutId(): Int = R.layout.fragment_event_upload

    override fun findViews() {
        tvDevice = findViewById(R.id.tv_event_device) as TextView
        etEventType = findViewById(R.id.et_event_type) as EditText
        spinnerLevel = findViewById(R.id.spinner_event_level) as Spinner
        etDescContent = findViewById(R.id.et_descContent) as EditText
        tvPoint = findViewById(R.id.tv_point) as TextView
        locationType = findViewById(R.id.locationType) as TextView
        tvPointBtn = findViewById(R.id.tv_event_location_go) as TextView
        gvPic = findViewById(R.id.gv_pic) as NoScroolGridView
        tvConfirm = findViewById(R.id.tvConfirm) as TextView
        tvReceiver = findViewById(R.id.tv_event_receiver_choose) as TextView
        gvAudio = findViewById(R.id.gv_audio) as RecyclerView
        gvVideo = findViewById(R.id.gv_video) as RecyclerView
        tvReceiver.setOnClickListener { chooseReceivers() }
        tvConfirm.setOnClickListener { uploadEvent() }
        // The location screen opens with the current coordinates and the user, under the "shijian"
        // key.
        tvPointBtn.setOnClickListener { Utils.enterLocation(mContext, "shijian", user, longtitude, latitude) }
    }

    override fun initViews() {
        val deviceRow = findViewById(R.id.ly_event_device)
        // The device row shows when either an ID or a name was passed.
        if (deviceId > 0 || deviceName.isNotEmpty()) {
            deviceRow?.visibility = View.VISIBLE
            tvDevice.text = deviceName
        } else {
            deviceRow?.visibility = View.GONE
        }

        // A device passes its own coordinates; otherwise the first location broadcast gives them.
        if (longtitude != 0.0 && latitude != 0.0) {
            // Both values must be non-zero, so a device at exactly 0 on either axis is treated as
            // having no coordinates.
            tvPoint.text = "$longtitude，$latitude"
        } else {
            // The location receiver is registered only when the arguments gave no coordinates.
            registMyReceiver()
        }

        spinnerLevel.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // getOrNull turns a position outside levelList into no level.
                selectedLevel = levelList.getOrNull(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                selectedLevel = null
            }
        }

        mGridAdaper = GridAdapter(mContext, mPicList)
        gvPic.adapter = mGridAdaper
        mGridAdaper?.setListViewHeightBasedOnChildren(gvPic)
        // The add cell sits at position mPicList.size, and from position 9 on it is ignored, so at
        // most nine photos can be added there. Every other position opens the preview, and its
        // deletions return under request code 102.
        gvPic.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            if (position == mPicList.size) {
                if (position > 8) return@OnItemClickListener
                PhotoUtils.cameraOrPickPhoto(
                    mParentAty as AppCompatActivity, localMedias,
                    object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: ArrayList<LocalMedia>?) {
                            // localMedias is replaced even by an empty result, before the toast
                            // returns.
                            localMedias = result
                            if (result == null || result.size == 0) {
                                ToastUtils.showShort(mContext, "无压缩图片数据")
                                return
                            }
                            result.forEach {
                                val temp = it.compressPath
                                // New compressed paths are appended to the photos already shown;
                                // empty paths are skipped.
                                if (temp != null && temp.isNotEmpty()) mPicList.add(ImageGridData(temp))
                            }
                            mGridAdaper?.notifyDataSetChanged()
                        }

                        override fun onCancel() {
                            ToastUtils.showShort(mContext, "已取消")
                        }
                    })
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

        // Voice and video, as on the other forms, only with the media switch on.
        val mediaMode = SharedUtils.getMediaSwitch(mContext)
        // With mode n, the value n-1 is both the adapters' argument and the highest position where
        // the add cell still records. Mode 3 allows recording from positions 0 to 2, which means
        // three items.
        if (mediaMode > 0) {
            findViewById(R.id.ll_media_control)?.visibility = View.VISIBLE
            bindMediaList(gvAudio, audioSeletedData, GridAudioAdapter(mContext, audioSeletedData, mediaMode - 1), mediaMode - 1, 121)
            bindMediaList(gvVideo, videoSeletedData, GridVideoAdapter(mContext, videoSeletedData, mediaMode - 1), mediaMode - 1, 120)
        }
        requestEventSelectValue()
    }

    /**
     * A voice (121) or video (120) list: the add cell records one; a row's delete button drops it
     * with its file, the rest of the row plays it.
     */
    private fun bindMediaList(list: RecyclerView, data: MutableList<VideoGridData>, adapter: RecyclerView.Adapter<*>, maxIndex: Int, tag: Int) {
        list.layoutManager = LinearLayoutManager(mContext)
        list.adapter = adapter
        list.addOnItemTouchListener(object : OnRecyclerItemTouchListener(list) {
            override fun onItemClick(vh: RecyclerView.ViewHolder, position: Int, x: Float, y: Float) {
                if (position == data.size) {
                    // The tag is passed twice. The recording comes back in onActivityResult under
                    // 120 or 121.
                    if (position <= maxIndex) PhotoUtils.openRecord(mParentAty as AppCompatActivity, tag, tag)
                    return
                }
                val delete = vh.itemView.findViewById<View>(if (tag == 121) R.id.tv_audio_delete else R.id.tv_video_delete)
                // The hit test shifts the delete view by its translationX. With left 600, right
                // 720 and translation -120, taps from x 480 to 600 delete.
                if (x >= delete.left + delete.translationX && x <= delete.right + delete.translationX) {
                    // The file is removed from disk before its row is removed.
                    File(data[position].filePath).delete()
                    data.removeAt(position)
                    adapter.notifyDataSetChanged()
                } else if (tag == 121) {
                    RecordMediaPlayer.getInstance().playVoice(mContext, data[position].filePath, vh.itemView.findViewById(R.id.im_playVoice))
                } else {
                    ExoPlayerActivity.startPlayer(mContext, data[position].filePath)
                }
            }
        })
    }

    /**
     * 选择接收人
     */
    private fun chooseReceivers() {
        val intent = Intent(mContext, PersonChooseActivity::class.java)
        intent.putExtra(PersonChooseActivity.TAG_PERSON_CHOOSE_RECEIVER, PersonChooseFragment.TYPE_RECEIVER)
        intent.putParcelableArrayListExtra("personSelected", receivers)
        startActivityForResult(intent, TAG_CHOOSE_RECEIVER)
    }

    /**
     * 事件设置：等级列表
     */
    private fun requestEventSelectValue() {
        val map = HashMap<String, Any>()
        map["uid"] = SharedUtils.getUid(mContext)
        requestData(HTTP_GET_EVENT_SELECT_VALUE, 0, Contants.getSSOHost() + "/html/gis/System_Set/Shijian_Set.json", map)
    }

    /**
     * If there is no user, no "shijian" key or no matching group, levelList stays as it was. With
     * no match, the spinner ends up empty and selectedLevel null.
     */
    private fun parseEventSelectValue(json: String?) {
        try {
            val jsonObject = JSONObject(json)
            val currentUser = user ?: return
            if (!jsonObject.has("shijian")) return
            val jArray = jsonObject.getJSONArray("shijian")
            for (i in 0 until jArray.length()) {
                val shijianObject = jArray.getJSONObject(i)
                // The levels of the entry whose group is the user's group.
                if (shijianObject.optString("shijian_group") == currentUser.shijian_group && shijianObject.has("levels")) {
                    // Only the first entry whose shijian_group matches the user's group supplies
                    // levels.
                    val levels = Gson().fromJson(shijianObject.getJSONArray("levels").toString(), Array<EventLevelBean>::class.java)
                    levelList = levels.toList()
                    break
                }
            }
            val names = levelList.map { it.message }
            spinnerLevel.adapter = ArrayAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, names)
            // The first level is preselected without waiting for the spinner's callback.
            selectedLevel = levelList.firstOrNull()
        } catch (e: JSONException) {
            e.printStackTrace()
            ToastUtils.showShort(mContext, "事件设置解析出错")
        }
    }

    private fun uploadEvent() {
        // The checks run in order: coordinates, then type, then description. The first one that
        // fails stops the submission with its toast.
        if (longtitude == 0.0 || latitude == 0.0) {
            ToastUtils.showShort(mContext, "事件坐标不能为空 ")
            return
        }
        if (TextUtils.isEmpty(etEventType.text.toString().trim())) {
            ToastUtils.showShort(mContext, "事件类型不能为空")
            return
        }
        if (TextUtils.isEmpty(etDescContent.text.toString().trim())) {
            ToastUtils.showShort(mContext, "事件描述不能为空")
            return
        }
        val endTime = System.currentTimeMillis()
        // The clock is stamped only after the checks pass and before any upload. A failed upload
        // therefore still blocks a retry for 10 seconds, and a rejected tap does not move the
        // stamp.
        if ((endTime - mPressedTime) < 10000) {
            ToastUtils.showShort(mContext, "重复提交，请在10秒之后在点击")
            return
        } else {
            mPressedTime = endTime
        }
        val fileList = HashMap<String, File>()
        (mPicList.map { it.filePath } + audioSeletedData.map { it.filePath } + videoSeletedData.map { it.filePath }).forEach {
            // Photos, voice notes and videos are pooled by file name, so duplicate names collapse
            // to one file. Missing paths are skipped.
            val file = File(it)
            if (file.exists()) {
                fileList[file.name] = file
            }
        }
        val url = "${Contants.getSSOHost()}/file_upload/${user?.project}/事件"
        YLog.writeLog("事件上报附件：$fileList, url：$url")
        if (fileList.isNotEmpty()) {
            showLoadingDialog("正在提交，请稍后。。。")
            HttpHelper.getInstance().uploadFile(100, url, fileList, object : ICallBack {
                override fun onSuccess(requstTag: Int, result: String) {
                    YLog.writeLog("上传图片成功：$result")
                    dismissLoadingDialog()
                    // The upload server's reply string becomes the event's "attaches" value.
                    uploadEvent(result)
                }

                override fun onFailure(requstTag: Int, errorMsg: String) {
                    YLog.writeLog("上传失败：$errorMsg")
                    ToastUtils.showShort(mContext, "提交失败")
                    dismissLoadingDialog()
                }
            })
        } else {
            uploadEvent("")
        }
    }

    /**
     * Builds the body as {"type":"event_upload","data":{…}} and sends it as a string.
     */
    private fun uploadEvent(attaches: String?) {
        val currentUser = user
        if (currentUser == null) {
            ToastUtils.showShort(mContext, "用户信息为空，请重新登录")
            return
        }
        if (address.isNullOrBlank() || address == "null" || address == "NULL") {
            address = ""
        }
        val json = JSONObject()
        val data = JSONObject()
        json.put("type", "event_upload")
        data.put("project", currentUser.project)
        // project_region is sent only when it is non-empty.
        if (currentUser.project_region.isNotEmpty()) {
            data.put("project_region", currentUser.project_region)
        }
        data.put("reportUser", currentUser.id)
        data.put("reportUserName", currentUser.name)
        data.put("assetId", deviceId)
        data.put("layerName", deviceName)
        data.put("type", etEventType.text.toString().trim())
        data.put("des", etDescContent.text.toString())
        // Without a selected level, both level fields are left out.
        selectedLevel?.let {
            data.put("eventLevel", it.level)
            data.put("eventLevelMessage", it.message)
        }
        // The receivers are joined with commas: IDs 3 and 7 give "3,7", and no receivers give "".
        data.put("receiveUid", receivers.joinToString(",") { it.id.toString() })
        data.put("receiveUser", receivers.joinToString(",") { it.name })
        data.put("eventX", longtitude)
        data.put("eventY", latitude)
        data.put("address", address)
        data.put("attaches", attaches ?: "")
        // FID of the failed inspection record this event escalates (0 = none).
        data.put("uncheckedPassFid", uncheckedPassFid)
        json.put("data", data)
        showLoadingDialog("提交中...")
        // The reply comes back to handleMsg under HTTP_EVENT_UPLOAD.
        requestData(HTTP_EVENT_UPLOAD, 2, Contants.getHttpUrl(), json.toString())
    }

    /**
     * A settings error is toasted here too. For the upload tag, the loading dialog is dismissed
     * whatever the flag.
     */
    override fun handleMsg(msg: Message?) {
        val json = msg?.data?.getString("json")
        val flag = msg?.data?.getString("flag")
        when (msg?.what) {
            HTTP_GET_EVENT_SELECT_VALUE -> {
                if (flag == "0") {
                    parseEventSelectValue(json)
                } else if (flag == "-1") {
                    ToastUtils.showShort(mContext, json)
                }
            }
            HTTP_EVENT_UPLOAD -> {
                dismissLoadingDialog()
                if (flag == "0") {
                    parseUploadEvent(json)
                } else if (flag == "-1") {
                    ToastUtils.showShort(mContext, json)
                }
            }
        }
    }

    private fun parseUploadEvent(json: String?) {
        try {
            val jsObject = JSONObject(json)
            if (jsObject.getInt("ret") == 0) {
                ToastUtils.showShort(mContext, "上传成功")
                // After a successful upload, the fragment is removed from the fl_main container.
                mParentAty.removeFragment(mParentAty as AppCompatActivity?, R.id.fl_main)
            } else {
                ToastUtils.showShort(mContext, jsObject.optString("message"))
            }
        } catch (e: JSONException) {
            ToastUtils.showShort(mContext, e.toString())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or empty result from any child screen changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) return
        // 120 / 121: a recorded video / voice note.
        if (requestCode == 120 || requestCode == 121) {
            // A recording without a path is ignored.
            val path = data.getStringExtra(MediaRecordActivity.TAG_NOTIFY_PATH) ?: return
            val media = VideoGridData(path, data.getStringExtra(MediaRecordActivity.TAG_NOTIFY_NAME), data.getLongExtra(MediaRecordActivity.TAG_NOTIFY_TIME, 0))
            (if (requestCode == 121) audioSeletedData else videoSeletedData).add(media)
            (if (requestCode == 121) gvAudio else gvVideo).adapter?.notifyDataSetChanged()
        }
        // A null list leaves receivers empty, and the label then shows "".
        if (requestCode == TAG_CHOOSE_RECEIVER) {
            receivers.clear()
            data.getParcelableArrayListExtra<PersonBean>(PersonChooseActivity.TAG_PERSON_CHOOSE)?.let { receivers.addAll(it) }
            tvReceiver.text = receivers.joinToString(",") { it.name }
        }
        // 102: pictures deleted in the preview.
        if (requestCode == 102) {
            // Each index is into the list as it stood after the deletes before it.
            val list: ArrayList<Int> = data.getIntegerArrayListExtra(ShowBigImageActivity.TAG_DELETE_PIC_ACTION) ?: return
            list.forEach {
                // Each index is checked against each list separately, so an index beyond
                // localMedias trims only mPicList.
                if (it < mPicList.size) mPicList.removeAt(it)
                if (it < (localMedias?.size ?: 0)) localMedias!!.removeAt(it)
            }
            mGridAdaper?.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the location receiver if it is still registered.
        unRegistMyReceiver()
    }

    /**
     * Listens for the app's location broadcast action.
     */
    private fun registMyReceiver() {
        myReceiver = MyReceiver()
        val filter = IntentFilter()
        filter.addAction("com.evlalio.gis.service.broad.locationModel")
        // Not exported: only this app's location broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            mContext.registerReceiver(myReceiver, filter)
        }
    }

    /**
     * Clearing the field afterwards makes a second call do nothing.
     */
    internal fun unRegistMyReceiver() {
        if (myReceiver != null) {
            mContext?.unregisterReceiver(myReceiver)
            myReceiver = null
        }
    }

    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action != "com.evlalio.gis.service.broad.locationModel") return
            val bundle = intent.extras
            // The first broadcast with data fills in the position. A later one, or one with no
            // extras, unregisters the receiver.
            if (bundle != null && !isFirstReciver) {
                // A broadcast without "data" is skipped and the receiver stays registered.
                val str = bundle.get("data")?.toString() ?: return
                // The address is taken even when the coordinates that follow fail to parse.
                address = bundle.getString("address")
                try {
                    val jsonObj = JSONObject(str)
                    val centerX = jsonObj.opt("X")?.toString()
                    val centerY = jsonObj.opt("Y")?.toString()
                    if (!TextUtils.isEmpty(centerX) && !TextUtils.isEmpty(centerY)) {
                        // A non-numeric X or Y throws, which the catch below absorbs, and
                        // isFirstReciver stays false.
                        longtitude = Utils.formateScale(centerX!!.toDouble(), 7)
                        latitude = Utils.formateScale(centerY!!.toDouble(), 7)
                        isFirstReciver = true
                        tvPoint.text = "$longtitude，$latitude"
                        // Type 0, 1 and 2 name the fix source. A missing type reads as -1 and
                        // shows "".
                        locationType.text = when (jsonObj.optInt("type", -1)) {
                            0 -> "网络基站定位"
                            1 -> "GPS定位"
                            2 -> "RTK定位"
                            else -> ""
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                unRegistMyReceiver()
            }
        }
    }

    companion object {
        const val TAG = "EventUploadFragement"
        private const val ARG_DEVICE_ID = "deviceId"
        private const val ARG_DEVICE_NAME = "deviceName"
        private const val ARG_LON = "lon"
        private const val ARG_LAT = "lat"
        private const val ARG_UNCHECKED_PASS_FID = "uncheckedPassFid"
        private const val HTTP_GET_EVENT_SELECT_VALUE = 1
        private const val HTTP_EVENT_UPLOAD = 2
        /**
         * Receiver chooser request code. The photo preview uses 102, and recordings use 120 for
         * video and 121 for voice.
         */
        private const val TAG_CHOOSE_RECEIVER = 103

        /**
         * @param deviceId the device (asset) the event concerns, 0 for none
         * @param deviceName its name or layer name, "" for none
         * @param lon device x, 0.0 when unknown (the location broadcast gives it then)
         * @param lat device y, 0.0 when unknown
         * @param uncheckedPassFid FID of the failed inspection record escalated by this event, 0 for none
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(deviceId: Int, deviceName: String, lon: Double, lat: Double, uncheckedPassFid: Int = 0) =
            EventUploadFragement().apply {
                // onCreate reads these keys back. Through @JvmOverloads, Java callers also get a
                // four-argument form in which uncheckedPassFid is 0.
                arguments = Bundle().apply {
                    putInt(ARG_DEVICE_ID, deviceId)
                    putString(ARG_DEVICE_NAME, deviceName)
                    putDouble(ARG_LON, lon)
                    putDouble(ARG_LAT, lat)
                    putInt(ARG_UNCHECKED_PASS_FID, uncheckedPassFid)
                }
            }
    }
}
