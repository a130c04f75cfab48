/*
 * Shows one event record fetched by its FID and lets the user claim it or send feedback on it.
 * initViews sends two requests, for the event settings and for the record, and handleMsg routes
 * each reply by its tag. The two replies may arrive in either order, so the status text can be set
 * by either parse path. statusMap and bean are the state the two paths share. Claiming takes two
 * steps: checkRecord's reply triggers receiveRecord, and a successful claim reloads the details.
 * Feedback first uploads any photos, then sends the upload reply string together with the remark
 * and the chosen handler.
 */
package com.evlalio.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quarelor.system.dlgk.com.arcgis_app.R
import cn.weldalia.exoplayer2lib.ExoPlayerActivity
import com.evlalio.activity.PersonChooseActivity
import com.evlalio.activity.ShowBigImageActivity
import com.evlalio.adapter.GridAdapter
import com.evlalio.adapter.LookAudioAdapter
import com.evlalio.adapter.LookGridAdapter
import com.evlalio.adapter.LookVideoAdapter
import com.evlalio.bean.EventLevelBean
import com.evlalio.bean.EventRecordBean
import com.evlalio.bean.ImageGridData
import com.evlalio.bean.PersonBean
import com.evlalio.bean.RecordMediaPlayer
import com.evlalio.bean.VideoGridData
import com.evlalio.callback.OnRecyclerItemTouchListener
import com.evlalio.until.Contants
import com.evlalio.until.DateUtils
import com.evlalio.until.PhotoUtils
import com.evlalio.until.SharedUtils
import com.evlalio.until.ToastUtils
import com.evlalio.until.Utils
import com.evlalio.until.http.HttpHelper
import com.evlalio.until.http.ICallBack
import com.evlalio.until.log.YLog
import com.evlalio.until.update.listener.DownloadProgressListener
import com.evlalio.until.view.NoScroolGridView
import com.google.gson.Gson
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 * 事件详情 / 处理：显示事件信息，领取事件，指派处理人，上报事件反馈
 */
class EventDetailsFragement : BaseFragment() {

    /**
     * Record ID read from the arguments and sent as "FID" in every record request. It stays 0 when
     * the fragment was created without arguments.
     */
    private var fid: Int = 0
    /**
     * Last parsed record. It is null until the details reply arrives, and parseEventDataInfo
     * checks it so it can refresh the status once both replies are in.
     */
    private var bean: EventRecordBean? = null
    /**
     * Maps a status code to its display name from the settings array "shijian_status". When a
     * level repeats, the later entry overwrites the earlier one.
     */
    private var statusMap: MutableMap<Int, String> = LinkedHashMap()
    //指派的处理人（只能选择一个）
    private val handlerSelected = ArrayList<PersonBean>()

    private lateinit var tvEventType: TextView
    private lateinit var tvEventStatus: TextView
    private lateinit var tvEventLevel: TextView
    private lateinit var tvEventReportUser: TextView
    private lateinit var tvEventCreateTime: TextView
    private lateinit var tvEventLayer: TextView
    private lateinit var tvEventDesc: TextView
    private lateinit var tvEventLocation: TextView
    private lateinit var tvEventReceiver: TextView
    private lateinit var tvEventHandler: TextView
    private lateinit var tvEventHandleRemark: TextView
    private lateinit var gvEventPic: NoScroolGridView
    private lateinit var llEventFeedback: LinearLayout
    private lateinit var tvHandlerChoose: TextView
    private lateinit var etFeedbackRemark: EditText
    private lateinit var btnEventReceive: Button
    private lateinit var btnEventFeedback: Button
    private lateinit var gvEventAudio: RecyclerView
    private lateinit var gvEventVideo: RecyclerView
    private lateinit var gvFeedbackPic: NoScroolGridView
    /**
     * Both lists are the same instances the adapters hold. showDetails clears and refills them in
     * place, so notifyDataSetChanged is enough to redraw.
     */
    private val audioList = ArrayList<VideoGridData>()
    private val videoList = ArrayList<VideoGridData>()
    //反馈照片
    private var feedbackMedias: ArrayList<LocalMedia>? = null
    /**
     * Backs the feedback photo grid. The picker appends to it, the preview's delete indexes trim
     * it, and uploadFeedBack reads its paths.
     */
    private val feedbackPics = ArrayList<ImageGridData>()
    private lateinit var feedbackPicAdapter: GridAdapter

    /**
     * The HTTP_* values are request tags that handleMsg matches against msg.what. The TAG_* values
     * are request codes for onActivityResult.
     */
    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val HTTP_GET_EVENT_SELECT_VALUE = 0x1
        private const val HTTP_RECORDS_DETAILS = 0x3//详情
        private const val HTTP_EVENT_RECIVED = 0x4//领取事件
        private const val HTTP_CHECK_RECORD = 0x5//校验事件领取
        private const val HTTP_EVENT_UPDATE_CHECKED = 0x6//上报事件反馈
        private const val TAG_NOTIFIA_CHOOSE_PERSON = 5
        private const val TAG_FEEDBACK_PIC_DELETE = 102

        @JvmStatic
        fun newInstance(fid: Int) =
            EventDetailsFragement().apply {
                // onCreate reads the FID back under the same key.
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, fid)
                }
            }
    }

    override fun getLayoutId(): Int = R.layout.fragment_event_details

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            fid = it.getInt(ARG_PARAM1)
        }
    }

    /**
     * The title is also set in onHiddenChanged, because a fragment that is shown again after being
     * hidden gets no onResume call.
     */
    override fun onResume() {
        super.onResume()
        mParentAty.set_Title_Text_Center("事件详情")
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden)
            mParentAty.set_Title_Text_Center("事件详情")
    }

    /**
     * Each cast fails at runtime if the view under that id in fragment_event_details is of another
     * type.
     */
    override fun findViews() {
        tvEventType = findViewById(R.id.tv_event_type) as TextView
        tvEventStatus = findViewById(R.id.tv_event_status) as TextView
        tvEventLevel = findViewById(R.id.tv_event_level) as TextView
        tvEventReportUser = findViewById(R.id.tv_event_report_user) as TextView
        tvEventCreateTime = findViewById(R.id.tv_event_create_time) as TextView
        tvEventLayer = findViewById(R.id.tv_event_layer) as TextView
        tvEventDesc = findViewById(R.id.tv_event_desc) as TextView
        tvEventLocation = findViewById(R.id.tv_event_location) as TextView
        tvEventReceiver = findViewById(R.id.tv_event_receiver) as TextView
        tvEventHandler = findViewById(R.id.tv_event_handler) as TextView
        tvEventHandleRemark = findViewById(R.id.tv_event_handle_remark) as TextView
        gvEventPic = findViewById(R.id.gv_event_pic) as NoScroolGridView
        llEventFeedback = findViewById(R.id.ll_event_feedback) as LinearLayout
        tvHandlerChoose = findViewById(R.id.tv_event_handler_choose) as TextView
        etFeedbackRemark = findViewById(R.id.et_feedback_remark) as EditText
        btnEventReceive = findViewById(R.id.btn_event_receive) as Button
        btnEventFeedback = findViewById(R.id.btn_event_feedback) as Button
        gvEventAudio = findViewById(R.id.gv_event_audio) as RecyclerView
        gvEventVideo = findViewById(R.id.gv_event_video) as RecyclerView
        gvFeedbackPic = findViewById(R.id.gv_feedback_pic) as NoScroolGridView
    }

    override fun initViews() {
        // The feedback panel stays hidden until showDetails has a record, so feedback cannot be
        // sent before the event has loaded.
        llEventFeedback.visibility = View.GONE
        btnEventReceive.setOnClickListener { checkRecord() }
        tvHandlerChoose.setOnClickListener { enterChoosePerson() }
        btnEventFeedback.setOnClickListener { uploadFeedBack() }
        gvEventAudio.layoutManager = LinearLayoutManager(mContext)
        gvEventAudio.adapter = LookAudioAdapter(mContext, audioList)
        // A tap on an audio row plays its URL through RecordMediaPlayer and passes that row's play
        // icon.
        gvEventAudio.addOnItemTouchListener(object : OnRecyclerItemTouchListener(gvEventAudio) {
            override fun onItemClick(vh: RecyclerView.ViewHolder, position: Int, x: Float, y: Float) {
                RecordMediaPlayer.getInstance().playVoice(mContext, audioList[position].filePath, vh.itemView.findViewById(R.id.im_playVoice))
            }
        })
        gvEventVideo.layoutManager = LinearLayoutManager(mContext)
        gvEventVideo.adapter = LookVideoAdapter(mContext, videoList)
        gvEventVideo.addOnItemTouchListener(object : OnRecyclerItemTouchListener(gvEventVideo) {
            override fun onItemClick(vh: RecyclerView.ViewHolder, position: Int, x: Float, y: Float) {
                playVideo(videoList[position])
            }
        })
        feedbackPicAdapter = GridAdapter(mContext, feedbackPics)
        gvFeedbackPic.adapter = feedbackPicAdapter
        // Taps below feedbackPics.size open a preview of the photos. A tap on a later position
        // opens the picker only up to position 8; with nine photos, the add cell sits at position
        // 9 and does nothing.
        gvFeedbackPic.setOnItemClickListener { _, _, position, _ ->
            if (position < feedbackPics.size) {
                val intent = Intent(mContext, ShowBigImageActivity::class.java)
                intent.putExtra("Id", position)
                // The preview receives the full photo list, and its deletions come back under
                // TAG_FEEDBACK_PIC_DELETE.
                intent.putExtra("type", "456")
                intent.putParcelableArrayListExtra("fixPicList", feedbackPics)
                startActivityForResult(intent, TAG_FEEDBACK_PIC_DELETE)
            } else if (position <= 8) {
                // The previous selection is handed to the picker. The result then replaces
                // feedbackMedias, and each entry with a non-null compressed path is appended to
                // feedbackPics.
                PhotoUtils.cameraOrPickPhoto(mParentAty as AppCompatActivity, feedbackMedias, object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: ArrayList<LocalMedia>?) {
                        feedbackMedias = result
                        result?.mapNotNull { it.compressPath }?.forEach { feedbackPics.add(ImageGridData(it)) }
                        feedbackPicAdapter.notifyDataSetChanged()
                    }

                    override fun onCancel() {
                    }
                })
            }
        }
        // Both requests go out at once. Their replies can come back in either order, which is why
        // parseEventDataInfo and showDetails each update the status.
        requestEventSelectValue()
        requestRecordDetails()
    }

    /**
     * Fetches the event settings with GET. No dialog is shown here, and handleMsg skips
     * dismissDialog for this tag to match.
     */
    private fun requestEventSelectValue() {
        val map = HashMap<String, Any?>()
        map["uid"] = SharedUtils.getUid(mContext)
        requestData(HTTP_GET_EVENT_SELECT_VALUE, GET, Contants.getSSOHost() + "/html/gis/System_Set/Shijian_Set.json", map)
    }

    /**
     * 获取事件详情
     */
    private fun requestRecordDetails() {
        // If the stored user details do not parse, nothing is sent and no dialog appears.
        // checkRecord, receiveRecord and sendFeedBack follow the same rule.
        val user = Utils.analyseUserMsg(SharedUtils.getUserDetails(mContext))
        if (user != null) {
            val map = HashMap<String, Any?>()
            map["type"] = "event_fetch_details"
            map["id"] = user.id
            map["projectName"] = user.project
            map["FID"] = fid
            // handleMsg dismisses this dialog for every tag except HTTP_GET_EVENT_SELECT_VALUE.
            showDialog()
            requestData(HTTP_RECORDS_DETAILS, POST, Contants.getHttpUrl(), map)
        }
    }

    /**
     * 校验事件是否可以领取
     */
    private fun checkRecord() {
        // First step of claiming: the server is asked whether the event can be claimed. Only a
        // reply with ret 0 goes on to receiveRecord.
        val user = Utils.analyseUserMsg(SharedUtils.getUserDetails(mContext))
        if (user != null) {
            val map = HashMap<String, Any?>()
            map["type"] = "event_check_receive"
            map["id"] = user.id
            map["projectName"] = user.project
            map["FID"] = fid
            showDialog()
            requestData(HTTP_CHECK_RECORD, POST, Contants.getHttpUrl(), map)
        }
    }

    /**
     * 领取事件
     */
    private fun receiveRecord() {
        val user = Utils.analyseUserMsg(SharedUtils.getUserDetails(mContext))
        if (user != null) {
            val map = HashMap<String, Any?>()
            map["type"] = "event_receive"
            map["id"] = user.id
            // Unlike the check, the claim also sends the user's name along with the ID.
            map["name"] = user.name
            map["projectName"] = user.project
            map["FID"] = fid
            showDialog()
            requestData(HTTP_EVENT_RECIVED, POST, Contants.getHttpUrl(), map)
        }
    }

    /**
     * 播放视频：先下载到缓存目录，再用 ExoPlayerActivity 播放
     */
    private fun playVideo(video: VideoGridData) {
        // Cached copy named after the video. File.length is 0 for a missing file, so any non-empty
        // cached file is played without downloading again.
        val file = File(Contants.getPathCache(), video.fileName)
        if (file.length() > 0) {
            ExoPlayerActivity.startPlayer(mContext, file.absolutePath)
            return
        }
        showLoadingDialog("视频正在下载中,请稍后...")
        // Playback starts from the downloading callback once done is true. done() is left empty,
        // and UI work is posted through runOnUiThread.
        HttpHelper.getInstance().download(video.filePath, file, object : DownloadProgressListener {
            override fun start() {
            }

            override fun downloading(bytesRead: Long, contentLength: Long, done: Boolean) {
                if (done) mParentAty.runOnUiThread {
                    dismissLoadingDialog()
                    ExoPlayerActivity.startPlayer(mContext, file.absolutePath)
                }
            }

            override fun done(file: File) {
            }

            override fun error(errorMsg: String) {
                mParentAty.runOnUiThread {
                    dismissLoadingDialog()
                    ToastUtils.showShort(mContext, "下载错误：$errorMsg")
                }
            }

            override fun cancel() {
            }
        })
    }

    /**
     * 上报事件反馈（可指派处理人）：先上传反馈照片
     */
    private fun uploadFeedBack() {
        // An empty or whitespace-only remark stops the submission before any upload happens.
        val remark = etFeedbackRemark.text.toString().trim()
        if (TextUtils.isEmpty(remark)) {
            ToastUtils.showShort(mContext, "反馈内容不能为空")
            return
        }
        val files = HashMap<String, File>()
        // Files are keyed by name, so two photos with the same file name leave only the later one.
        // Paths that no longer exist are skipped.
        feedbackPics.map { File(it.filePath) }.filter { it.exists() }.forEach { files[it.name] = it }
        // With no photos, feedback goes out straight away with an empty handlePhoto.
        if (files.isEmpty()) {
            sendFeedBack(remark, "")
            return
        }
        showLoadingDialog("正在提交，请稍后。。。")
        // The upload server's reply string is passed unchanged as handlePhoto.
        HttpHelper.getInstance().uploadFile(100, "${Contants.getSSOHost()}/file_upload/${SharedUtils.getProject(mContext)}/事件", files, object : ICallBack {
            override fun onSuccess(requstTag: Int, result: String) {
                dismissLoadingDialog()
                sendFeedBack(remark, result)
            }

            override fun onFailure(requstTag: Int, errorMsg: String) {
                dismissLoadingDialog()
                ToastUtils.showShort(mContext, "提交失败")
            }
        })
    }

    /**
     * Sends the feedback. Handler fields are added only when one was chosen, and only the first
     * entry of handlerSelected is used.
     */
    private fun sendFeedBack(remark: String, photos: String) {
        val user = Utils.analyseUserMsg(SharedUtils.getUserDetails(mContext))
        if (user != null) {
            val map = HashMap<String, Any?>()
            map["type"] = "event_feedback"
            map["id"] = user.id
            map["name"] = user.name
            map["projectName"] = user.project
            map["FID"] = fid
            map["remark"] = remark
            map["handlePhoto"] = photos
            if (handlerSelected.isNotEmpty()) {
                map["handleUid"] = handlerSelected[0].id
                map["handleUser"] = handlerSelected[0].name
            }
            showDialog()
            requestData(HTTP_EVENT_UPDATE_CHECKED, POST, Contants.getHttpUrl(), map)
        }
    }

    /**
     * The current selection goes to the chooser in "personSelected", together with the handler
     * chooser type.
     */
    private fun enterChoosePerson() {
        val intent = Intent()
        intent.setClass(mContext, PersonChooseActivity::class.java)
        val extras = Bundle()
        extras.putString(PersonChooseActivity.TAG_PERSON_CHOOSE_RECEIVER, PersonChooseFragment.TYPE_HANDLE_RECEIVER)
        extras.putParcelableArrayList("personSelected", handlerSelected)
        intent.putExtras(extras)
        startActivityForResult(intent, TAG_NOTIFIA_CHOOSE_PERSON)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == TAG_FEEDBACK_PIC_DELETE && resultCode == Activity.RESULT_OK && null != data) {
            // Indexes as the preview gave them, each into the list as it stood after the one before.
            data.getIntegerArrayListExtra(ShowBigImageActivity.TAG_DELETE_PIC_ACTION)?.forEach { feedbackPics.removeAt(it) }
            feedbackPicAdapter.notifyDataSetChanged()
        }
        if (requestCode == TAG_NOTIFIA_CHOOSE_PERSON && resultCode == Activity.RESULT_OK && null != data) {
            // Entries that are not PersonBean are dropped. An empty list clears the selection and
            // brings back the prompt text.
            val dataReturn = data.getParcelableArrayListExtra<Parcelable>(PersonChooseActivity.TAG_PERSON_CHOOSE)
            if (dataReturn != null) {
                handlerSelected.clear()
                for (item in dataReturn) {
                    if (item is PersonBean) handlerSelected.add(item)
                }
                tvHandlerChoose.text = if (handlerSelected.isEmpty()) "请选择处理人" else handlerSelected[0].name
            }
        }
    }

    /**
     * flag "-1" means the json extra holds an error text, which is toasted for every tag except
     * settings. flag "0" means success. Any other flag is ignored after the dialog is dismissed.
     */
    override fun handleMsg(msg: Message?) {
        val json = msg?.data?.getString("json")
        val flag = msg?.data?.getString("flag")
        if (msg?.what != HTTP_GET_EVENT_SELECT_VALUE) dismissDialog()
        YLog.writeLog("信息:$json")
        if (flag == "-1") {
            if (msg?.what != HTTP_GET_EVENT_SELECT_VALUE) ToastUtils.showShort(mContext, json)
            return
        }
        if (flag != "0") return
        try {
            when (msg?.what) {
                HTTP_GET_EVENT_SELECT_VALUE -> parseEventDataInfo(json)
                HTTP_RECORDS_DETAILS -> parseRecordDetails(json)
                // The check reply chains into the actual claim request.
                HTTP_CHECK_RECORD -> {
                    val jsonObject = JSONObject(json)
                    if (jsonObject.getInt("ret") == 0) {
                        receiveRecord()
                    } else {
                        ToastUtils.showShort(mContext, jsonObject.optString("message"))
                    }
                }
                HTTP_EVENT_RECIVED -> {
                    val jsonObject = JSONObject(json)
                    if (jsonObject.getInt("ret") == 0) {
                        ToastUtils.showShort(mContext, "领取成功")
                        // The details are reloaded so the receiver and status fields show the
                        // claim.
                        requestRecordDetails()
                    } else {
                        ToastUtils.showShort(mContext, jsonObject.optString("message"))
                    }
                }
                HTTP_EVENT_UPDATE_CHECKED -> {
                    val jsonObject = JSONObject(json)
                    if (jsonObject.getInt("ret") == 0) {
                        ToastUtils.showShort(mContext, "上报成功")
                        // After a successful report, the fragment is removed from the fl_main
                        // container.
                        mParentAty.removeFragment(mParentAty, R.id.fl_main)
                    } else {
                        ToastUtils.showShort(mContext, jsonObject.optString("message"))
                    }
                }
            }
        } catch (e: JSONException) {
            // Catches JSONException from every branch, including a missing "ret", and shows the
            // exception text.
            e.printStackTrace()
            ToastUtils.showShort(mContext, e.toString())
        }
    }

    /**
     * 事件设置：状态名称
     */
    private fun parseEventDataInfo(json: String?) {
        // Carriage returns and line feeds are removed from the settings file before it is parsed.
        val jsonObject = JSONObject(json?.replace("\r|\n".toRegex(), ""))
        if (jsonObject.has("shijian_status")) {
            val levels = Gson().fromJson(jsonObject.getJSONArray("shijian_status").toString(), Array<EventLevelBean>::class.java)
            for (level in levels) {
                statusMap[level.level] = level.message
            }
            // If the record came first, its status text is refreshed now. Otherwise showDetails
            // will apply statusMap later.
            bean?.let { showStatus(it) }
        }
    }

    private fun parseRecordDetails(json: String?) {
        val jsonObject = JSONObject(json)
        if (jsonObject.getInt("ret") == 0) {
            val data = jsonObject.getJSONObject("data")
            val record = Gson().fromJson(data.toString(), EventRecordBean::class.java)
            bean = record
            showDetails(record)
        } else {
            ToastUtils.showShort(mContext, jsonObject.optString("message"))
        }
    }

    private fun showStatus(record: EventRecordBean) {
        // Falls back to the raw code: status 3 with no settings entry shows "3".
        tvEventStatus.text = statusMap[record.status] ?: record.status.toString()
    }

    private fun showDetails(record: EventRecordBean) {
        // A positive CFID means the record has a category, so the type shows as "A-B". Otherwise
        // only the type is shown.
        if (record.CFID > 0) {
            tvEventType.text = record.type + "-" + record.category
        } else {
            tvEventType.text = record.type
        }
        showStatus(record)
        tvEventLevel.text = record.eventLevelMessage
        tvEventReportUser.text = record.reportUserName
        tvEventCreateTime.text = DateUtils.formateDateFromServer(record.createTime)
        tvEventLayer.text = record.layerName
        tvEventDesc.text = record.des
        tvEventLocation.text = "" + record.eventX + "," + record.eventY
        tvEventReceiver.text = record.receiveUser
        tvEventHandler.text = record.handleUser
        tvEventHandleRemark.text = record.handleRemark
        // The feedback panel becomes visible only after a record has loaded.
        llEventFeedback.visibility = View.VISIBLE

        // The report's files and the handler's photos.
        val mapAttach = Utils.StringToMapList(listOf(record.attaches, record.handlePhoto).filter { !it.isNullOrEmpty() }.joinToString(","), ",")
        // Utils.StringToMapList groups the combined names under "image", "audio" and "video". For
        // example, attaches "a.jpg" and an empty handlePhoto join to just "a.jpg".
        val imgList = ArrayList<String>()
        mapAttach?.get("image")?.let { imgList.addAll(it) }
        audioList.clear()
        videoList.clear()
        // Each audio or video name becomes a remote address under /image_view/ on the SSO host.
        mapAttach?.get("audio")?.forEach { audioList.add(VideoGridData(Contants.getSSOHost() + "/image_view/" + it, it, it)) }
        mapAttach?.get("video")?.forEach { videoList.add(VideoGridData(Contants.getSSOHost() + "/image_view/" + it, it, it)) }
        gvEventAudio.adapter?.notifyDataSetChanged()
        gvEventVideo.adapter?.notifyDataSetChanged()
        // A new LookGridAdapter is built on each load, and the grid is sized to its children
        // afterwards.
        val picAdapter = LookGridAdapter(mContext, imgList)
        gvEventPic.adapter = picAdapter
        picAdapter.setListViewHeightBasedOnChildren(gvEventPic)
        // Opens the preview in "look" mode on the tapped image, with the full image name list.
        gvEventPic.setOnItemClickListener { _, _, position, _ ->
            val imageIntent = Intent()
            imageIntent.setClass(mContext, ShowBigImageActivity::class.java)
            val extras = Bundle()
            extras.putInt("Id", position)
            extras.putString("type", "look")
            extras.putStringArrayList("picList", imgList)
            imageIntent.putExtras(extras)
            startActivity(imageIntent)
        }
    }
}
