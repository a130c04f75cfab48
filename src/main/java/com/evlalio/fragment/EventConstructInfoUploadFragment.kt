/*
 * Builds a construction-event report form at runtime from an attribute string stored per report
 * type, collects a location fix, photos, audio and video, and submits everything in two stages.
 * initViews loads the ConstructInspectBean and calls course, which creates one view per attribute
 * and records its generated id in Edit_propertyMap; getAttributeValue later walks the same
 * attribute string and reads each registered view back. The media lists mPicList, audioSeletedData
 * and videoSeletedData are filled by the picker callback and onActivityResult, and
 * uploadConstructEvent uploads those files first. The server's returned file names are then passed
 * to uploadEvent, which posts the JSON report, and submission is refused while either coordinate
 * is still 0.0. The coordinates come from the first usable broadcast handled by MyReceiver, and
 * the report reply arrives in handleMsg, which hands it to parseUploadEvent to close the fragment
 * on success.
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
import android.os.Parcelable
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quarelor.system.dlgk.com.arcgis_app.R
import cn.weldalia.exoplayer2lib.ExoPlayerActivity
import com.evlalio.activity.ShowBigImageActivity
import com.evlalio.adapter.GridAdapter
import com.evlalio.adapter.GridAudioAdapter
import com.evlalio.adapter.GridVideoAdapter
import com.evlalio.bean.ConstructInspectBean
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
import com.evlalio.until.view.MutilRadioGroup
import com.evlalio.until.view.NoScroolGridView
import com.google.gson.Gson
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.weldalia.common.extentions.dp2px
import java.io.File
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The dynamic form is placed inside ly_root of fragment_event_construct_info_upload; the location
 * row and the confirm button come from that layout itself.
 */
class EventConstructInfoUploadFragment : BaseFragment() {

    /**
     * Logged-in user parsed in onCreate; when null, uploadEvent sends nothing, and the upload URL
     * and the region label get the text null in place of the missing values.
     */
    private var user: User? = null
    /**
     * Longitude, sent as X; together with latitude it stays 0.0 until MyReceiver stores a fix. A
     * 0.0 in either one makes initViews register the receiver and makes uploadConstructEvent stop
     * before sending.
     */
    private var longtitude = 0.0
    private var latitude = 0.0
    /**
     * Non-null exactly while registered, so registMyReceiver and unRegistMyReceiver can each be
     * called more than once without effect.
     */
    private var myReceiver: MyReceiver? = null
    /**
     * Set by MyReceiver once a broadcast with X and Y text arrives; after that the next broadcast
     * unregisters the receiver instead of updating the position.
     */
    var isFirstReciver = false

    /**
     * Report type from the param1 argument; it selects which stored form definition is loaded and,
     * when it is constructionInner, adds the extend marker to the payload.
     */
    private var gotoType: String? = null
    /**
     * Form definition: Table_Name goes into the payload, and Edit_Attributes drives both course
     * and getAttributeValue. Null means no form was loaded, which blocks submission.
     */
    private var bean: ConstructInspectBean? = null

    /**
     * Pictures shown in the photo grid, appended by the picker callback and showPhoto_camera and
     * pruned by notifyDataSetChanged; an item's index here is the index ShowBigImageActivity
     * reports back for deletion.
     */
    private val mPicList = mutableListOf<ImageGridData>()
    /**
     * Last picker result, handed back to the picker the next time it opens; its entries are
     * removed together with mPicList deletions when the indexes are in range.
     */
    private var localMedias: ArrayList<LocalMedia>? = null
    /**
     * File names of the current upload, rebuilt on each submit; read only by a log line.
     */
    private var mPicName = mutableListOf<String>()
    /**
     * Attribute key (the second @-part) mapped to the generated id of its input view. Only keys
     * present here produce entries in the submitted extra array, so Label and Modify_time items,
     * and Audio or Video items while media is switched off, are never sent.
     */
    private val Edit_propertyMap = HashMap<String, Int>()

    /**
     * Assigned only when the form has an Audio item; showCanRecordAudio and the 121 result branch
     * read it, so both need that item to exist.
     */
    private lateinit var gvAudio: RecyclerView
    /**
     * Assigned only when the form has a Video item; showCanRecordVideo and the 120 result branch
     * read it, so both need that item to exist.
     */
    private lateinit var gvVideo: RecyclerView

    /**
     * Recorded audio clips, filled from onActivityResult 121 and shrunk by the delete hit in the
     * audio list's touch handler; entries reuse VideoGridData for path, name and duration.
     */
    private val audioSeletedData = mutableListOf<VideoGridData>()
    private val videoSeletedData = mutableListOf<VideoGridData>()
    /**
     * Adapter of the last Photo grid built by course; each Photo item gets a new adapter over the
     * same mPicList, and refreshes always go through this one.
     */
    private var mGridAdaper: GridAdapter? = null
    private lateinit var audioAdapter: GridAudioAdapter
    private lateinit var videoAdapter: GridVideoAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_event_construct_info_upload
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // User details are parsed from shared storage once per fragment instance.
        user = Utils.analyseUserMsg(SharedUtils.getUserDetails(mContext))
        arguments?.run {
            // param1 is the key newInstance writes the type under; a missing argument leaves
            // gotoType null.
            gotoType = getString("param1", null)
            YLog.writeLog("传递参数：" + gotoType)
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-applied on every resume, so the title returns after coming back from the picker,
        // recorder or big-image screens.
        mParentAty.set_Title_Text_Center("施工信息上报")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the location receiver if it is still registered; the call does nothing when
        // the receiver already removed itself.
        unRegistMyReceiver()
    }

    override fun findViews() {

    }

    override fun initViews() {
        try {
            // The stored JSON is looked up by gotoType, so each report type has its own form
            // definition.
            val stringBean =
                SharedUtils.get_Construct_inpect_list(mContext, "", gotoType)
            // If nothing is stored or parsing throws, bean stays null and the form stays empty.
            // The exception is logged and bean is cleared, so the form cannot be submitted.
            if (!TextUtils.isEmpty(stringBean)) {
                // 返回当前施工事件检查项
                bean =
                    Gson().fromJson(stringBean, ConstructInspectBean::class.java)

                // course requires bean to be set, and any exception it throws, such as a missing
                // fourth part on a Radio_Group, CheckBox_Group or Select item, lands in the catch
                // below.
                course()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            YLog.writeLog("表单加载失败：$e")
            bean = null
            ToastUtils.showShort(mContext, "表单加载失败")
        }


        // 实时定位
        view!!.findViewById<TextView>(R.id.tv_construct_location_go).setOnClickListener {
            enterLocation()
        }

        // 非实时定位： 此时有可能是第一次初始化，如果位置信息不存在 那么初始化位置信息.
        if (longtitude == 0.0 || latitude == 0.0) {
            // 获取定位信息
            registMyReceiver()
        } else {
            // 已经存在 直接显示
            val positionDesStr = longtitude.toString() + "，" + latitude.toString()
            // Longitude comes first, joined to latitude by a full-width comma.
            view!!.findViewById<TextView>(R.id.tvPoint).text = positionDesStr
        }

        view!!.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // Starts the two-step submission: files first, then the event record.
            uploadConstructEvent()
        }
    }

    /**
     * Hands the current coordinates and user to Utils.enterLocation under the tag construct_info;
     * nothing in this class reads a result back from it.
     */
    private fun enterLocation() {
        Utils.enterLocation(mContext, "construct_info", user, longtitude, latitude)
    }

    /**
     * 上传 施工事件 （图片 音频 视频文件）
     */
    private fun uploadConstructEvent() {
        // A 0.0 in either coordinate is treated as no fix yet.
        if (longtitude == 0.0 || latitude == 0.0) {
            ToastUtils.showShort(mContext, "坐标不能为空 ")
            return
        }

        // 整理上传文件
        val picMap = HashMap<String, File>()
        // Cleared first so that tapping confirm again after a failed upload does not pile up names
        // from the earlier attempt.
        if (mPicName.isNotEmpty()) mPicName.clear()
        // Only files still on disk are sent. The map is keyed by file name, so two entries with
        // the same name keep the later file, while mPicName lists that name twice.
        if (mPicList.isNotEmpty()) {
            for (i in 0 until mPicList.size) {
                val picPath = mPicList[i].filePath
                val picFile = File(picPath)
                if (picFile.exists()) {
                    picMap[picFile.name] = picFile
                    mPicName.add(picFile.name)
                }
            }
        }

        // Audio and video files join the same map, so the server receives photos, audio and video
        // in one upload and its reply has to sort them back into image, audio and video lists.
        if (audioSeletedData.isNotEmpty()) {
            for (i in 0 until audioSeletedData.size) {
                val picPath = audioSeletedData[i].filePath
                val picFile = File(picPath)
                if (picFile.exists()) {
                    picMap[picFile.name] = picFile
                    mPicName.add(picFile.name)
                }
            }
        }
        if (videoSeletedData.isNotEmpty()) {
            for (i in 0 until videoSeletedData.size) {
                val picPath = videoSeletedData[i].filePath
                val picFile = File(picPath)
                if (picFile.exists()) {
                    picMap[picFile.name] = picFile
                    mPicName.add(picFile.name)
                }
            }
        }

        YLog.writeLog("开始上传图片：$picMap")
        YLog.writeLog("mPicName：$mPicName")

        // 上传图片
        val url = StringBuilder(Contants.getSSOHost() + "/file_upload/").run {
            append(user?.project)
            append("/事件")
            toString()
        }
        YLog.writeLog("url：$url")

        // The loading dialog is shown only when there is something to send; without files the
        // event is submitted directly with three empty name strings.
        if (picMap.isNotEmpty()) {
            showLoadingDialog("正在提交，请稍后。。。")
            // 100 is the request tag passed back to both callbacks; neither callback checks it.
            HttpHelper.getInstance().uploadFile(
                100,
                url,
                picMap,
                object : ICallBack {
                    override fun onSuccess(requstTag: Int, result: String) {
                        YLog.writeLog("上传图片成功：$result")
                        // Dismissed here because uploadEvent shows its own dialog before sending
                        // the report.
                        dismissLoadingDialog()

                        // The reply is turned into a map by Utils.StringToMapList with a comma
                        // separator and then cast without a check. For example image mapped to
                        // [a.jpg, b.jpg] becomes the string a.jpg,b.jpg below, and a missing or
                        // empty key becomes an empty string.
                        val maps = Utils.StringToMapList(result, ",") as Map<String, List<String>>

                        val tempImagePic = maps["image"]
                        var imagePIcName = ""
                        if (tempImagePic != null && tempImagePic.isNotEmpty()) {
                            imagePIcName = tempImagePic.joinToString(",")
                        }

                        val tempAudioPic = maps["audio"]
                        var audioPicName = ""
                        if (tempAudioPic != null && tempAudioPic.isNotEmpty()) {
                            audioPicName = tempAudioPic.joinToString(",")
                        }

                        val tempVideoPic = maps["video"]
                        var videoPicName = ""
                        if (tempVideoPic != null && tempVideoPic.isNotEmpty()) {
                            videoPicName = tempVideoPic.joinToString(",")
                        }

                        YLog.writeLog("上传文件：$imagePIcName,$audioPicName,$videoPicName")

                        //  直接进行事件提交。
                        uploadEvent(imagePIcName, audioPicName, videoPicName)

                    }

                    // On failure the event is not submitted; the user has to tap confirm again,
                    // which uploads every file once more.
                    override fun onFailure(requstTag: Int, errorMsg: String) {
                        YLog.writeLog("上传失败：$errorMsg")
                        ToastUtils.showShort(mContext, "提交失败")
                        dismissLoadingDialog()
                    }
                })
        } else {
            uploadEvent("", "", "")
        }
    }

    /**
     * 注册broadcast，获取当前位置信息
     */
    private fun registMyReceiver() {
        // The guard keeps at most one receiver registered at a time.
        if (myReceiver != null) return
        myReceiver = MyReceiver()
        val filter = IntentFilter()
        filter.addAction("com.evlalio.gis.service.broad.locationModel")
        // From API 33 a registration can state whether other apps may send to the receiver;
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            mContext.registerReceiver(myReceiver, filter)
        }
    }

    /* 注销广播 */
    internal fun unRegistMyReceiver() {
        // Clearing the field after unregistering lets a later registMyReceiver create a new
        // receiver and stops onDestroy from unregistering a second time, which
        // Context.unregisterReceiver answers with IllegalArgumentException.
        if (myReceiver != null) {
            if (mContext != null) {
                mContext.unregisterReceiver(myReceiver)
            }
            myReceiver = null
        }
    }

    /**
     * 进行事件提交
     */
    private fun uploadEvent(images: String, audioPics: String, videoPic: String) {
        // Nothing is sent and no dialog is shown when no user was loaded. Nothing is sent either
        // when bean was not loaded in initViews.
        if (bean == null) {
            ToastUtils.showShort(mContext, "提交失败")
            return
        }
        // Payload shape: {type, tableName, optional extend, data: {project, reportUid, reportName,
        // tableName, optional project_region, X, Y, extra}}, where extra is the field array from
        // getAttributeValue.
        user?.let { currentUser ->
            val data = JSONObject()
            val dm = JSONObject()
            dm.put("type", "construct_info_upload")
            dm.put("tableName", bean!!.Table_Name)

            // Only the constructionInner type carries the extend marker.
            if (TextUtils.equals(gotoType, "constructionInner")) {
                dm.put("extend", "extend")
            }
            data.put("project", currentUser.project)
            data.put("reportUid", currentUser.id)
            data.put("reportName", currentUser.name)
            data.put("tableName", bean!!.Table_Name)
            // The region is sent only when the project-region switch is on, the same switch that
            // adds the region label in course.
            if (SharedUtils.getProjectRegion(mContext)) {
                data.put("project_region", currentUser.project_region)
            }

            data.put("X", longtitude)
            data.put("Y", latitude)
            // getAttributeValue returns null when the form has no attributes, and org.json's put
            // with a null value removes the key, so extra is then absent from data.
            data.put(
                "extra",
                getAttributeValue(images, audioPics, videoPic)
            )

            dm.put("data", data)

            val reportMsg = dm.toString()
            // This dialog is dismissed in handleMsg when any reply message arrives.
            showLoadingDialog("提交中...")
            // handleMsg treats messages with what 2 as the reply to this submission.
            requestData(2, 2, Contants.getHttpUrl(), reportMsg)
        }
    }

    /**
     * Rebuilds the whole form from bean.Edit_Attributes, so bean must be non-null. Items are
     * separated by ; and parts by @: title@key gives a text field, title@key@type a typed field,
     * and title@key@type@setName a Radio_Group, CheckBox_Group or Select whose options come from
     * parseSelectValueList. For example Depth@depth@Double gives an EditText with decimal input
     * registered under depth.
     */
    fun course() {
        val root = findViewById(R.id.ly_root) as LinearLayout
        // Clearing both the views and the id map keeps a second call from leaving old fields or
        // stale ids behind.
        root.removeAllViews()
        Edit_propertyMap.clear()

        // With the project-region switch on, a Label item is put in front whose description is the
        // user's region. getAttributeValue reads bean.Edit_Attributes without that prefix, and
        // Labels are never registered, so it is display only.
        val edit_Attributes =
            if (SharedUtils.getProjectRegion(mContext)) "子公司:@" + user?.project_region + "@Label;" + (bean!!.Edit_Attributes
                ?: "") else (bean!!.Edit_Attributes ?: "")
        if (!TextUtils.isEmpty(edit_Attributes)) {
            // Kotlin's split keeps empty pieces, so a trailing ; yields an empty item; it splits
            // into one part and the size check below skips it.
            val items_str: Array<String> = edit_Attributes.split(";".toRegex()).toTypedArray()
            for (item: String in items_str) {

                // 必须在此处生产id
                val generateID = View.generateViewId()

                val vAttribute: Array<String> = item.split("@".toRegex()).toTypedArray()
                if (vAttribute.size >= 2) {
                    val itemTitle: String = vAttribute.get(0)

                    // Exactly two parts fall through to the plain text field at the end; three or
                    // more choose a widget by the third part, and an unknown type adds nothing.
                    // Radio_Group, CheckBox_Group and Select also read a fourth part and throw
                    // ArrayIndexOutOfBoundsException without one.
                    if (vAttribute.size > 2) {

                        // For Label the second part is descriptive text rather than a key, so
                        // nothing is registered; an empty second part shows only the title.
                        if (vAttribute[2] == "Label") {
                            // 添加到容器
                            val addLabelView = LayoutInflater.from(mContext)
                                .inflate(R.layout.security_title_item, null)

                            addLabelView.findViewById<TextView>(R.id.tv_title).text = itemTitle

                            root.addView(addLabelView)

                            if (vAttribute[1].isNotEmpty()) {
                                val desctriptionView = TextView(mContext)
                                desctriptionView.text = vAttribute[1]

                                val layoutParams = LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )

                                // 16 dp side margins, converted to pixels for the current screen
                                // density.
                                val dimen = Utils.dip2px(mContext, 16f)
                                layoutParams.setMargins(dimen, 0, dimen, 0)

                                desctriptionView.layoutParams = layoutParams
                                root.addView(desctriptionView)
                            }

                        } else if (vAttribute[2] == "Radio_Group") {
                            // 添加到容器
                            val selectItemList =
                                parseSelectValueList(vAttribute[3], generateID)

                            if (selectItemList != null) {
                                val addRadioView = LayoutInflater.from(mContext)
                                    .inflate(R.layout.security_title_item, null)
                                addRadioView.findViewById<TextView>(R.id.tv_title).text =
                                    itemTitle
                                root.addView(addRadioView)

                                // The buttons sit inside nested row layouts rather than directly
                                // in the group, and the selection is read back later with
                                // MutilRadioGroup.getCheckedRadioButtonText.
                                val radioGroup =
                                    MutilRadioGroup(
                                        mContext
                                    )
                                radioGroup.orientation = LinearLayout.VERTICAL


                                // Width 0 with weight 1 against each row's weightSum of 3 gives
                                // every button a third of the row, also in a last row that holds
                                // fewer buttons. This one params object is shared by all buttons
                                // of the group.
                                val radioRowLayoutParams = RadioGroup.LayoutParams(0,
                                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f)


                                radioGroup.id = generateID
                                // Options are laid out three per row: 7 options give rows of 3, 3
                                // and 1. An empty option list adds the title and an empty group,
                                // and the key is still registered, so nothing can be checked.
                                run {
                                    var index = 0
                                    while (index < selectItemList.size) {
                                        val row = LinearLayout(mContext)
                                        row.orientation = LinearLayout.HORIZONTAL
                                        row.layoutParams = LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT
                                        ).apply {
                                            setMargins(
                                                Utils.dip2px(
                                                    mContext,
                                                    16f
                                                ), 0, 0, 0
                                            )
                                        }
                                        row.gravity = Gravity.CENTER_VERTICAL
                                        row.weightSum = 3f

                                        var temp = 0
                                        while (temp < 3 && index < selectItemList.size) {
                                            val curMsg: String = selectItemList[index]

                                            val radioButton = RadioButton(mContext)
                                            radioButton.text = curMsg

                                            row.addView(
                                                radioButton,
                                                radioRowLayoutParams
                                            )

                                            index++
                                            temp++
                                        }

                                        radioGroup.addView(row)
                                    }
                                }

                                root.addView(radioGroup)
                            }

                            // 控件保存
                            Edit_propertyMap[vAttribute[1]] = generateID
                        } else if (vAttribute[2] == "CheckBox_Group") {
                            // 添加到容器
                            val selectItemList =
                                parseSelectValueList(vAttribute[3], generateID)

                            if (selectItemList != null) {
                                val addRadioView = LayoutInflater.from(mContext)
                                    .inflate(R.layout.security_title_item, null)
                                addRadioView.findViewById<TextView>(R.id.tv_title).text =
                                    itemTitle
                                root.addView(addRadioView)


                                // A plain LinearLayout holds the check boxes;
                                // getAllItemSelectedTextWithStringArray later searches it
                                // recursively and joins the checked labels with commas.
                                val checkBoxGroup = LinearLayout(mContext)
                                checkBoxGroup.orientation = LinearLayout.VERTICAL
                                checkBoxGroup.id = generateID
                                // Same three-per-row layout as the radio group.
                                // RadioGroup.LayoutParams extends LinearLayout.LayoutParams, so
                                // the rows accept it.
                                val rowLayoutParams = RadioGroup.LayoutParams(0,
                                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f)

                                run {
                                    var index = 0
                                    while (index < selectItemList.size) {
                                        val row = LinearLayout(mContext)
                                        row.orientation = LinearLayout.HORIZONTAL
                                        row.layoutParams = LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT
                                        ).apply {
                                            setMargins(Utils.dip2px(mContext, 16f), 0, 0, 0)
                                        }
                                        row.gravity = Gravity.CENTER_VERTICAL
                                        row.weightSum = 3f

                                        var temp = 0
                                        while (temp < 3 && index < selectItemList.size) {
                                            val curMsg: String = selectItemList[index]
                                            val radioButton = CheckBox(mContext)
                                            radioButton.text = curMsg

                                            row.addView(radioButton, rowLayoutParams)

                                            index++
                                            temp++
                                        }

                                        checkBoxGroup.addView(row)
                                    }
                                }

                                root.addView(checkBoxGroup)

                            }

                            // 控件保存
                            Edit_propertyMap[vAttribute[1]] = generateID
                        } else if (vAttribute[2] == "Photo") {
                            // Photo item: a non-scrolling grid over mPicList, sized by
                            // setListViewHeightBasedOnChildren to the height of its children.
                            val gvItem = LayoutInflater.from(mContext)
                                .inflate(R.layout.auto_generate_pic_item_layout, null) as LinearLayout
                            val layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )

                            layoutParams.setMargins(0, mContext.dp2px(1), 0, 0)
                            gvItem.layoutParams = layoutParams

                            val picGridView =
                                gvItem.findViewById<NoScroolGridView>(R.id.gv_pic)
                            val textTitle =
                                gvItem.findViewById<TextView>(R.id.gv_pic_text)

                            textTitle.text = itemTitle
                            picGridView.id = generateID

                            // Each Photo item gets a new adapter over the shared mPicList, and
                            // only the last one is kept in mGridAdaper for later refreshes.
                            mGridAdaper = GridAdapter(mContext, mPicList)
                            picGridView.adapter = mGridAdaper
                            mGridAdaper?.setListViewHeightBasedOnChildren(picGridView)
                            // A position equal to the list size is the trailing add cell; any
                            // other position is an existing picture.
                            picGridView.onItemClickListener =
                                AdapterView.OnItemClickListener { parent, view, position, id ->
                                    //查看大图或拍照
                                    if (position == mPicList.size) {
                                        // The picker opens only while the grid holds 0 to 8
                                        // pictures; with 9 or more, a tap on the add cell does
                                        // nothing.
                                        if (position <= 8) {

                                            // localMedias is handed back so the picker receives
                                            // the previous result.
                                            PhotoUtils.cameraOrPickPhoto(
                                                mParentAty as AppCompatActivity?,
                                                localMedias,
                                                object :
                                                    OnResultCallbackListener<LocalMedia> {
                                                    override fun onResult(result: ArrayList<LocalMedia>?) {
                                                        //压缩完成，在adapter 中显示压缩后的图片路径
                                                        localMedias = result
                                                        // An empty or null result shows a message and adds
                                                        // nothing, but localMedias has already been replaced
                                                        // by it.
                                                        if (result == null || result.size == 0) {
                                                            ToastUtils.showShort(
                                                                mContext,
                                                                "无压缩图片数据"
                                                            )
                                                            return
                                                        }
                                                        // Only entries with a non-empty compressPath are
                                                        // appended; addedList holds one add result per
                                                        // appended entry and is used only to decide whether
                                                        // to refresh the grid.
                                                        val addedList = result.filter { it.compressPath != null && it.compressPath.isNotEmpty() }
                                                            .map { mPicList.add(ImageGridData(it.compressPath)) }

                                                        if (mGridAdaper != null && addedList.isNotEmpty()) mGridAdaper?.notifyDataSetChanged()

                                                    }

                                                    override fun onCancel() {
                                                        ToastUtils.showShort(
                                                            mContext,
                                                            "已取消"
                                                        )
                                                    }
                                                })

                                        }
                                    } else {
                                        // Opens the full-size viewer with the tapped index and the
                                        // whole list; it answers under request code 102 with the
                                        // indexes to delete.
                                        val intent = Intent()
                                        intent.setClass(mContext, ShowBigImageActivity::class.java)
                                        val bundle = Bundle()
                                        bundle.putInt("Id", position)
                                        bundle.putString("type", "456")
                                        bundle.putParcelableArrayList(
                                            "fixPicList",
                                            mPicList as ArrayList<out Parcelable>
                                        )
                                        intent.putExtras(bundle)
                                        startActivityForResult(
                                            intent,
                                            102
                                        )
                                    }
                                }

                            root.addView(gvItem)
                            // 控件保存
                            Edit_propertyMap[vAttribute[1]] = generateID
                        } else if (vAttribute[2] == "Audio") {
                            //控制是否能录音
                            val canRecordMediaNum = SharedUtils.getMediaSwitch(mContext)
                            // The media switch value both enables the item when above 0 and sizes
                            // the adapter: a value of 3 builds the list with 2.
                            if (canRecordMediaNum > 0) {
                                val audioItem = LinearLayout(mContext)
                                audioItem.orientation = LinearLayout.HORIZONTAL
                                audioItem.setBackgroundResource(com.weldalia.common.R.color.white)
                                val rootParams = LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                                val padding =
                                    mContext.dp2px(10)
                                audioItem.setPadding(padding, padding, padding, padding)
                                rootParams.setMargins(0, mContext.dp2px(1), 0, 0)
                                audioItem.layoutParams = rootParams

                                val textTitle = TextView(mContext)
                                textTitle.text = itemTitle
                                val textParams = LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                                textParams.setMargins(0, 0, mContext.dp2px(10), 0)
                                textTitle.layoutParams = textParams
                                audioItem.addView(textTitle)


                                // gvAudio is assigned here, before showCanRecordAudio, which reads
                                // it.
                                gvAudio = RecyclerView(mContext)
                                gvAudio.id = generateID

                                audioItem.addView(gvAudio)

                                showCanRecordAudio(canRecordMediaNum - 1)

                                root.addView(audioItem)
                                // 控件保存
                                Edit_propertyMap[vAttribute[1]] = generateID
                            }
                        } else if (vAttribute[2] == "Video") {
                            //控制是否能录制视频
                            val canRecordMediaNum = SharedUtils.getMediaSwitch(mContext)
                            if (canRecordMediaNum > 0) {
                                val videoItem = LinearLayout(mContext)
                                videoItem.setBackgroundResource(com.weldalia.common.R.color.white)
                                videoItem.orientation = LinearLayout.HORIZONTAL
                                val rootParams = LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                                val padding =
                                    mContext.dp2px(10)
                                videoItem.setPadding(padding, padding, padding, padding)
                                rootParams.setMargins(0, mContext.dp2px(1), 0, 0)
                                videoItem.layoutParams = rootParams

                                val textTitle = TextView(mContext)
                                textTitle.text = itemTitle
                                val textParams = LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                                textParams.setMargins(0, 0, mContext.dp2px(10), 0)
                                textTitle.layoutParams = textParams
                                videoItem.addView(textTitle)

                                // gvVideo is assigned here, before showCanRecordVideo, which reads
                                // it.
                                gvVideo = RecyclerView(mContext)
                                gvVideo.id = generateID

                                videoItem.addView(gvVideo)

                                showCanRecordVideo(canRecordMediaNum - 1)


                                root.addView(videoItem)
                                // 控件保存
                                Edit_propertyMap[vAttribute[1]] = generateID

                            }
                        } else if (vAttribute[2] == "Modify_time") {

                        } else if (vAttribute[2] == "Select") {
                            // Spinner options come from the named option set; an empty set leaves
                            // the spinner with nothing selected.
                            val itemView = LayoutInflater.from(mContext)
                                .inflate(
                                    R.layout.auto_generate_spinner_item_layout,
                                    null
                                ) as LinearLayout
                            val itemParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )

                            itemParams.setMargins(0, mContext.dp2px(1), 0, 0)
                            itemView.layoutParams = itemParams
                            val textView =
                                itemView.findViewById<TextView>(R.id.spinner_text)
                            val spinner = itemView.findViewById<Spinner>(R.id.spinner)
                            val selectItemList =
                                parseSelectValueList(vAttribute[3], generateID)

                            val spinnerAdapter =
                                ArrayAdapter(
                                    mContext,
                                    android.R.layout.simple_spinner_dropdown_item,
                                    selectItemList
                                )

                            spinner.adapter = spinnerAdapter

                            // The spinner takes the generated id so getAttributeValue can find it
                            // and send its selected text.
                            spinner.id = generateID
                            textView.text = itemTitle

                            root.addView(itemView)
                            // 控件保存
                            Edit_propertyMap[vAttribute[1]] = generateID
                        } else if (vAttribute[2] == "CheckBox") {
                            // A single check box, later sent as the number 1 or 0.
                            val itemView = LayoutInflater.from(mContext)
                                .inflate(
                                    R.layout.auto_generate_checkbox_item_layout,
                                    null
                                ) as LinearLayout

                            val layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )

                            layoutParams.setMargins(0, mContext.dp2px(1), 0, 0)
                            itemView.layoutParams = layoutParams
                            val itemDesctiption =
                                itemView.findViewById<TextView>(R.id.text)
                            val checkBox = itemView.findViewById<CheckBox>(R.id.cb_text)
                            itemDesctiption.text = itemTitle
                            checkBox.id = generateID

                            root.addView(itemView)
                            // 控件保存
                            Edit_propertyMap[vAttribute[1]] = generateID
                        } else if (vAttribute[2] == "Double" || vAttribute[2] == "Int") {
                            // Double 与Int 属性显示处理
                            val itemView = LayoutInflater.from(mContext)
                                .inflate(
                                    R.layout.auto_generate_edittext_item_layout,
                                    null
                                ) as LinearLayout
                            val itemDesctiption =
                                itemView.findViewById<TextView>(R.id.text)
                            val editText = itemView.findViewById<EditText>(R.id.et_text)
                            itemDesctiption.text = itemTitle
                            editText.id = generateID
                            editText.hint = itemTitle

                            // Int allows digits only, and Double also allows a decimal point;
                            // neither allows a minus sign.
                            if (vAttribute[2] == "Int") {
                                editText.inputType = InputType.TYPE_CLASS_NUMBER
                            } else {
                                // 默认double
                                editText.inputType =
                                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                            }

                            root.addView(itemView)
                            // 控件保存
                            Edit_propertyMap[vAttribute[1]] = generateID
                        }
                    }
                    // 默认文本属性处理------------开始-------------
                    else {
                        // Two-part items become plain text fields whose hint repeats the title;
                        // the entered text is sent unchanged.
                        val itemView = LayoutInflater.from(mContext)
                            .inflate(R.layout.auto_generate_edittext_item_layout, null)
                                as LinearLayout
                        val itemDesctiption = itemView.findViewById<TextView>(R.id.text)
                        val editText = itemView.findViewById<EditText>(R.id.et_text)
                        itemDesctiption.text = itemTitle
                        editText.id = generateID
                        editText.hint = itemTitle

                        root.addView(itemView)

                        // 控件保存
                        Edit_propertyMap[vAttribute[1]] = generateID
                    }

                    // 默认文本属性处理------------结束----------------
                }
            }
        }
    }

    /**
     * Binds the audio list and a touch listener that sorts each tap into record, delete or play by
     * comparing the touch x with child views. The parameter is passed straight to
     * GridAudioAdapter.
     */
    private fun showCanRecordAudio(canRecordMediaNum: Int) {
        audioAdapter = GridAudioAdapter(mContext, audioSeletedData, canRecordMediaNum)
        val manager = LinearLayoutManager(mContext)
        manager.orientation = LinearLayoutManager.VERTICAL
        gvAudio.adapter = audioAdapter
        gvAudio.layoutManager = manager


        gvAudio.addOnItemTouchListener(object : OnRecyclerItemTouchListener(gvAudio) {

            override fun onItemClick(vh: RecyclerView.ViewHolder, position: Int, x: Float, y: Float) {

                try {
                    YLog.writeLog("onItemClick $position")

                    // The position after the last clip is the record cell; the recorder opens only
                    // when that position does not exceed audioAdapter.maxSize(), and its result
                    // comes back as request code 121.
                    if (position == audioSeletedData.size) {
                        //录制音频
                        if (position <= audioAdapter.maxSize()) {

                            PhotoUtils.openRecord(
                                mParentAty as AppCompatActivity?,
                                121,
                                121
                            )
                        }
                    } else if (vh is GridAudioAdapter.ContentViewHolder) {
                        // For a clip row, the x passed in is compared with each child's left and
                        // right edges plus its current translationX, so a row that has slid
                        // sideways is still hit correctly.
                        val deleteItem = vh.tv_audio_delete
                        val playAudioItem = vh.ll_play_voice
                        val translationX = deleteItem.translationX
                        val playTanslationX = playAudioItem.translationX

                        val isDeleteClick: Boolean =
                            x >= deleteItem.left + translationX && x <= deleteItem.right + translationX
                        val isPlayAudio: Boolean =
                            x >= playAudioItem.left + playTanslationX && x <= playAudioItem.right + playTanslationX

                        // Delete removes the file from disk before dropping the entry, so the clip
                        // cannot be restored afterwards.
                        if (isDeleteClick) {
                            // 点击删除
                            val file = File(audioSeletedData[position].filePath)
                            if (file.exists()) {
                                file.delete()
                            }

                            audioSeletedData.removeAt(position)
                            audioAdapter.notifyDataSetChanged()
                            try {
                                // Posted so the height is recomputed after the adapter change has
                                // been processed, letting the list shrink to the remaining rows.
                                gvAudio.post {
                                    audioAdapter.setListViewHeight(gvAudio)
                                }
                            } catch (ep: Exception) {
                                ep.printStackTrace()
                            }

                        } else if (isPlayAudio) {
                            // 播放音频
                            RecordMediaPlayer.getInstance().playVoice(
                                mContext,
                                audioSeletedData[position].filePath,
                                vh.im_playVoice
                            )

                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Same scheme as showCanRecordAudio for video; LinearLayoutManager is vertical by default, so
     * no orientation is set.
     */
    private fun showCanRecordVideo(canRecordMediaNum: Int) {
        videoAdapter = GridVideoAdapter(mContext, videoSeletedData, canRecordMediaNum)
        val manager = LinearLayoutManager(mContext)
        gvVideo.adapter = videoAdapter
        gvVideo.layoutManager = manager


        gvVideo.addOnItemTouchListener(object : OnRecyclerItemTouchListener(gvVideo) {

            override fun onItemClick(vh: RecyclerView.ViewHolder, position: Int, x: Float, y: Float) {

                try {
                    YLog.writeLog("onItemClick $position")

                    // The record cell works as for audio, gated by videoAdapter.maxSize(), and its
                    // result comes back as request code 120.
                    if (position == videoSeletedData.size) {

                        //录制视频
                        if (position <= videoAdapter.maxSize()) {
                            PhotoUtils.openRecord(
                                mParentAty as AppCompatActivity?,
                                120,
                                120
                            )
                        }
                    } else if (vh is GridVideoAdapter.ContentViewHolder) {
                        // The preview child counts as the play area; its hit test uses the same
                        // left, right and translationX comparison as the delete child.
                        val deleteItem = vh.tv_video_delete
                        val playVideoItem = vh.tv_video_preview

                        val translationX = deleteItem.translationX
                        val playVideotanslationX = playVideoItem.translationX

                        val isDeleteClick: Boolean =
                            x >= deleteItem.left + translationX && x <= deleteItem.right + translationX
                        val isPlayVideo: Boolean =
                            x >= playVideoItem.left + playVideotanslationX && x <= playVideoItem.right + playVideotanslationX

                        if (isDeleteClick) {
                            // 点击删除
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
                            } catch (ep: Exception) {
                                ep.printStackTrace()
                            }

                        } else if (isPlayVideo) {
                            // 播放视频
                            val url = videoSeletedData[position].filePath
                            // The clip's local file path is passed to ExoPlayerActivity as the
                            // URL.
                            ExoPlayerActivity.startPlayer(mContext, url)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * 解析保存在当前属性Item 下面的下拉选择列表数据
     */
    private fun parseSelectValueList(
        vAttribute_select_string: String,
        generateID: Int
    ): List<String> {

//      for example : "meter_Use_condition":["完好","屏幕闪烁","屏幕破碎"]

        val spinnerMsg: MutableList<String> = ArrayList()
        // Option sets come from one stored JSON document under Value_Sets, looked up by set name.
        // Strings are used as they are, objects contribute their msg only when both value and msg
        // exist, and anything else its toString. For example
        // [{"value":"1","msg":"ok"},5,{"msg":"x"}] gives [ok, 5].
        val subSelectList =
            SharedUtils.get_Device_inpect_select_item(mContext, "")

        if (!TextUtils.isEmpty(subSelectList)) {
            try {
                val root = JSONObject(subSelectList).getJSONObject("Value_Sets")

                if (root.has(vAttribute_select_string)) {
                    val arry = root.getJSONArray(vAttribute_select_string)
                    if (arry != null && arry.length() > 0) {

//                    "checkList":[{"value":"等电位电阻低于10Ω","msg":"等电位电阻低于10Ω"},{"value":"等电位电阻低于10Ω","msg":"等电位电阻低于10Ω"}]
//                  "ThunderList":["联", "非联"]

                        for (i in 0 until arry.length()) {
                            // opt returns the element without throwing, so the type checks can
                            // pick the matching getter.
                            if (arry.opt(i) is String) {
                                val msg = arry.getString(i)
                                spinnerMsg.add(msg)
                            } else if (arry.opt(i) is JSONObject) {
                                if (arry.getJSONObject(i)
                                        .has("value") && arry.getJSONObject(i).has("msg")
                                ) {
                                    val msg = arry.getJSONObject(i).getString("msg")
                                    spinnerMsg.add(msg)
                                }
                            } else {
                                // Numbers, booleans, nested arrays and JSONObject.NULL land here;
                                // NULL becomes the text null.
                                spinnerMsg.add(arry.opt(i).toString())
                            }
                        }
                    }
                }
            } catch (e: JSONException) {
                // A JSON error stops parsing but keeps the options already added; a missing set or
                // empty storage gives an empty list, never null.
                e.printStackTrace()
            }
        }

        return spinnerMsg
    }


    /**
     * Reads the form back in the order of bean.Edit_Attributes and returns [{field, fieldValue},
     * ...] for each registered key, or null when there are no attributes. fieldValue is absent
     * when the view under the stored id is not of the expected type. Photo, Audio and Video take
     * the comma-joined server names passed in, not anything read from views.
     */
    @Throws(JSONException::class)
    private fun getAttributeValue(
        pics: String,
        audiopic: String,
        videopic: String
    ): JSONArray? {
        val attributes = bean!!.Edit_Attributes
        if (!attributes.isNullOrEmpty()) {
            val items_str = attributes.split(";".toRegex()).toTypedArray()

            val attributeArray = JSONArray()
            //                只获取有值的表单属性上传
            for (item in items_str) {
                val vAttribute = item.split("@".toRegex()).toTypedArray()
                // 与 course() 一致，跳过不完整的属性项
                if (vAttribute.size < 2) continue
                val attributeKey = vAttribute[1]
                // Unregistered keys are skipped; a key used by two items yields two entries, and
                // both read the later item's view.
                if (Edit_propertyMap.containsKey(attributeKey)) {
                    val attributeJson = JSONObject()
                    val itemID = Edit_propertyMap[attributeKey]!!
                    attributeJson.put("field", attributeKey)
                    if (vAttribute.size > 2) {
                        if (vAttribute[2] == "Radio_Group") {
                            val radioGroup: View? = findViewById(itemID)
                            if (radioGroup is MutilRadioGroup) {
                                // Text of the checked radio button, as returned by
                                // MutilRadioGroup.
                                val selectedRadioText = radioGroup.getCheckedRadioButtonText()
                                attributeJson.put("fieldValue", selectedRadioText)
                            }
                        } else if (vAttribute[2] == "CheckBox_Group") {
                            val checkboxGroup: View? = findViewById(itemID)
                            if (checkboxGroup is LinearLayout) {
                                attributeJson.put(
                                    "fieldValue",
                                    getAllItemSelectedTextWithStringArray(checkboxGroup)
                                )
                            }
                        } else if (vAttribute[2] == "Photo") {
                            attributeJson.put("fieldValue", pics)
                        } else if (vAttribute[2] == "Audio") {
                            attributeJson.put("fieldValue", audiopic)
                        } else if (vAttribute[2] == "Video") {
                            attributeJson.put("fieldValue", videopic)
                        } else if (vAttribute[2] == "Select") {
                            val spinner: View? = findViewById(itemID)
                            if (spinner is Spinner) {
                                // selectedItem is the option text shown in the spinner.
                                attributeJson.put("fieldValue", spinner.selectedItem.toString())
                            }

                        } else if (vAttribute[2] == "CheckBox") {
                            val checkBox: View? = findViewById(itemID)
                            if (checkBox is CheckBox) {
                                if (checkBox.isChecked) {
                                    // Check boxes are sent as the numbers 1 and 0, not as
                                    // booleans.
                                    attributeJson.put("fieldValue", 1)
                                } else {
                                    attributeJson.put("fieldValue", 0)
                                }
                            }
                        } else if (vAttribute[2] == "Double" || vAttribute[2] == "Int") {
                            val itemView: View? = findViewById(itemID)
                            val editText = itemView as? EditText
                            if (editText != null) {
                                // Numeric fields are sent as strings; an empty field sends an
                                // empty string.
                                attributeJson.put("fieldValue", editText.text.toString())
                            }
                        }
                    } else {
                        val itemView: View? = findViewById(itemID)
                        val editText = itemView as? EditText
                        if (editText != null) {
                            attributeJson.put("fieldValue", editText.text.toString())
                        }
                    }
                    attributeArray.put(attributeJson)
                }
            }
            return attributeArray
        }
        return null
    }

    /**
     * 递归获取 View 中所有的 CheckBox
     */
    private fun getAllCheckButton(child: View): List<CheckBox> {
        // Depth-first walk in child order, so boxes are found row by row, left to right; a
        // CheckBox is not searched any further.
        val checkButtonList = ArrayList<CheckBox>()

        if (child is CheckBox) {
            checkButtonList.add(child)
        } else if (child is ViewGroup) {
            val childCount = child.getChildCount()
            for (i in 0 until childCount) {
                val curButton = child.getChildAt(i)
                checkButtonList.addAll(getAllCheckButton(curButton))
            }
        }

        return checkButtonList
    }

    /**
     * 获取 CheckButtonGroup 的选择项目
     */
    private fun getAllItemSelectedTextWithStringArray(child: View): String {
        // Each checked label is prefixed with a comma and the first comma is then cut: A and C
        // checked give ,A,C and then A,C, while nothing checked gives an empty string.
        val allCheckButton = getAllCheckButton(child)
        val selectTextBuffer = StringBuffer()

        for (doc in allCheckButton) {
            if (doc.isChecked) {
                selectTextBuffer.append(",")
                selectTextBuffer.append(doc.text)
            }
        }

        var orginalMsgText = selectTextBuffer.toString()

        if (orginalMsgText.startsWith(",")) {
            orginalMsgText = orginalMsgText.substring(1)
        }

        return orginalMsgText
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 120 and 121 are the video and audio recorders opened from the list touch handlers, 102
        // is the big-image viewer, and 100 and 101 bring a photo path through SharedUtils.
        when (requestCode) {
            120 -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // A result without the MediaRecord path returns early and adds nothing; a
                        // missing duration becomes 0.
                        val path = data.getStringExtra("MediaRecord") ?: return
                        val videoSec = data.getLongExtra("During", 0L)
                        val RecodeName = data.getStringExtra("RecordName")
                        videoSeletedData.add(VideoGridData(path, RecodeName, videoSec))
                        // videoAdapter and gvVideo are lateinit, so this branch needs the Video
                        // item to have been built.
                        videoAdapter.notifyDataSetChanged()

                        try {
                            gvVideo.post {
                                videoAdapter.setListViewHeight(gvVideo)
                            }
                        } catch (ep: Exception) {
                            ep.printStackTrace()
                        }
                    }
                }
            }
            // Same handling for audio clips, using audioAdapter and gvAudio, which need the Audio
            // item to exist.
            121 -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        val path = data.getStringExtra("MediaRecord") ?: return
                        val videoSec = data.getLongExtra("During", 0L)
                        val RecodeName = data.getStringExtra("RecordName")
                        audioSeletedData.add(VideoGridData(path, RecodeName, videoSec))
                        audioAdapter.notifyDataSetChanged()

                        try {
                            gvAudio.post {
                                audioAdapter.setListViewHeight(gvAudio)
                            }
                        } catch (ep: Exception) {
                            ep.printStackTrace()
                        }
                    }
                }
            }
            100 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // showPhoto_camera compresses the file at the path stored in SharedUtils and
                    // appends the result.
                    showPhoto_camera()
                }
            }
            101 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val uri = data?.data
                    // A gallery uri is turned into a file path and stored as the camera path so
                    // the same compression step can read it; an empty path adds nothing.
                    val photoName = UriUtils.getRealPathFromUri(context, uri)
                    if (!TextUtils.isEmpty(photoName)) {
                        SharedUtils.put_PHOTO_PATH_CARAMA(mContext, photoName)
                        showPhoto_camera()
                    }
                }
            }
            102 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Indexes of pictures removed in the viewer, counted in mPicList order.
                    val deleteList = data.getIntegerArrayListExtra("ShowBigImageActivity.DELETE_PIC_LIST")
                    if (deleteList != null) {
                        notifyDataSetChanged(deleteList)
                    }
                }
            }
        }
    }

    /**
     * Compression runs through BitmapUtils with a listener: onStart does nothing, only a success
     * with a file adds a picture and refreshes the grid, and an error shows the exception text.
     */
    private fun showPhoto_camera() {
        val filePath = SharedUtils.get_PHOTO_PATH_CARAMA(mContext)
        BitmapUtils.compressPicture_Path(mContext, filePath, object : OnImageCompressListener {
            override fun onStart() {

            }

            override fun onSuccess(file: File?) {
                val photoPath = file?.absolutePath
                YLog.writeLog("photoPath is $photoPath")
                file?.let {
                    photoPath?.let {
                        mPicList.add(ImageGridData(photoPath))
                        if (mGridAdaper != null) mGridAdaper?.notifyDataSetChanged()
                    }
                }
            }

            override fun onError(e: Throwable?) {
                ToastUtils.showShort(mContext, e.toString())
            }

        })

    }

    /**
     * Items are gathered first and removed afterwards, so earlier removals do not shift later
     * indexes: deleting [0, 2] from [a, b, c] leaves [b]. Out-of-range indexes are ignored, and
     * with no picker result the bound of -1 skips localMedias entirely.
     */
    private fun notifyDataSetChanged(list: ArrayList<Int>) {
        val imageGridDatas = mutableListOf<ImageGridData>()
        val localMedias1 = mutableListOf<LocalMedia>()
        for (index in list) {

            if (index < mPicList.size) {
                imageGridDatas.add(mPicList[index])
            }
            if (index < (localMedias?.size ?: -1)) {
                localMedias?.get(index)?.let {
                    localMedias1.add(it)
                }
            }
        }

        mPicList.removeAll(imageGridDatas)
        localMedias?.removeAll(localMedias1)

        if (mGridAdaper != null) mGridAdaper?.notifyDataSetChanged()
    }

    /**
     * Every reply closes the loading dialog, whatever its what value. Only what 2 is acted on:
     * flag 0 goes to parseUploadEvent, flag -1 shows the json text as a message, and any other
     * flag is ignored.
     */
    override fun handleMsg(msg: Message?) {
        //返回后进行后续操作
        val result = msg?.data?.getString("json")
        val result_flag = msg?.data?.getString("flag")

        YLog.writeLog("信息:$result")

        dismissLoadingDialog()

        msg?.let {
            if (msg.what == 2) {
                //                    事件提交
                if (result_flag == "0") {
                    //                    解析提交事件服务器响应json
                    parseUploadEvent(result)
                } else if (result_flag == "-1") {
                    ToastUtils.showShort(mContext, result)
                }

            }
        }
    }

    /**
     * 解析上传事件后的响应数据
     */
    private fun parseUploadEvent(result: String?) {
        // ret 0 shows success and removes this fragment from fl_main of the parent activity; any
        // other value shows the server's message and keeps the form open for another try.
        val json = JSONObject(result)
        //        result========:{"ret":0}
        if (json.getInt("ret") == 0) {
            ToastUtils.showShort(mContext, "上传成功")
            mParentAty.removeFragment(mParentAty as AppCompatActivity?, R.id.fl_main)
        } else {
            ToastUtils.showShort(mContext, json.getString("message"))
        }
    }


    /**
     * Takes the first usable location broadcast, stores it, and unregisters on the next one, so at
     * most one fix reaches the form.
     */
    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "com.evlalio.gis.service.broad.locationModel") {

                val extras = intent.extras

                // A broadcast without extras, or any broadcast after the flag is set, unregisters
                // the receiver instead.
                if (extras != null && !isFirstReciver) {
                    // The data extra must be present; its text is parsed as JSON carrying X and Y.
                    val data = extras.get("data")!!.toString()

                    try {
                        YLog.writeLog("第一次初始化坐标")
                        val cmdMessage = JSONObject(data)
                        val x_localString = cmdMessage.opt("X").toString()
                        val y_localString = cmdMessage.opt("Y").toString()

                        if (!TextUtils.isEmpty(x_localString) && !TextUtils.isEmpty(y_localString)) {
                            try {
                                // The flag is set before the numbers are parsed, so a broadcast
                                // whose X or Y is not a number still ends the search and leaves
                                // the coordinates as they were.
                                isFirstReciver = true
                                val x = x_localString.toDouble()
                                val y = y_localString.toDouble()
                                // Both values pass through Utils.formateScale with 7 as the scale
                                // before they are stored.
                                longtitude = Utils.formateScale(x, 7)
                                latitude = Utils.formateScale(y, 7)

                            } catch (e: Exception) {
                            }

                        }

                        // Shown even when parsing failed, in which case the old values, 0.0 at
                        // first, appear.
                        val positionDesStr = "$longtitude，$latitude"

                        // The form may have been left before the first fix came.
                        val myTextView =
                            view?.findViewById<TextView>(R.id.tvPoint)
                        myTextView?.let {
                            myTextView.text = positionDesStr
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


    companion object {
        const val TAG = "EventConstructInfoUploadFragment"

        /**
         * 创建实例，type 作为 "param1" 参数传入
         */
        @JvmStatic
        fun newInstance(type: String?) =
            EventConstructInfoUploadFragment().apply {
                // The type is stored under param1, the key onCreate reads.
                arguments = Bundle().apply {
                    putString("param1", type)
                }
            }
    }


}
