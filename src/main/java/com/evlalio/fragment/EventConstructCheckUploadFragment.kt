/*
 * Shows one construction check record read-only, or, when no record argument is given, a form for
 * adding a record to the construction given by constructFid. The attribute layout comes from a
 * ConstructInspectBean stored in shared preferences for gotoType. courseEdit builds inputs from
 * Edit_Attributes_Record, and courseLook builds read-only rows. In add mode a location receiver
 * supplies the coordinates, uploadCheckRecord uploads the photos first, and uploadRecord then
 * posts construct_check_upload; handleMsg closes the fragment when the server returns ret 0.
 * Photos deleted on the large-image screen come back through onActivityResult and are removed from
 * both photo lists.
 */
package com.evlalio.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import quarelor.system.dlgk.com.arcgis_app.R
import com.evlalio.activity.ShowBigImageActivity
import com.evlalio.adapter.GridAdapter
import com.evlalio.adapter.LookGridAdapter
import com.evlalio.bean.ConstructInspectBean
import com.evlalio.bean.ConstructRecordBean
import com.evlalio.bean.ImageGridData
import com.evlalio.bean.User
import com.evlalio.until.Contants
import com.evlalio.until.DateUtils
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
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 * 施工监控记录：新增（record 为空）或查看一条施工检查记录。
 * 新增时填写检查内容、现场照片及 Edit_Attributes_Record 中的文本属性，坐标取第一次定位广播，
 * 先上传照片，再提交 construct_check_upload。
 */
class EventConstructCheckUploadFragment : BaseFragment() {

    /**
     * Null means add mode; it is set from the arguments in onCreate and picks both the views and
     * the title.
     */
    private var record: ConstructRecordBean? = null
    /**
     * Sent as PID, so the new check record belongs to this construction.
     */
    private var constructFid: Int = 0
    /**
     * Only 0 shows the submit button in add mode.
     */
    private var status: Int = 0
    /**
     * Selects which stored inspect configuration is read, and the value "constructionInner" adds
     * the extend key to the upload.
     */
    private var gotoType: String? = null
    private var user: User? = null
    private var constructInspectBean: ConstructInspectBean? = null

    /**
     * Coordinates from the first location broadcast; 0.0 means none has arrived yet, and
     * submission is blocked.
     */
    private var longtitude = 0.0
    private var latitude = 0.0
    private var myReceiver: MyReceiver? = null
    /**
     * Set once a broadcast supplies both X and Y; after that, the next broadcast unregisters the
     * receiver instead of moving the point.
     */
    private var isFirstReciver = false

    /** 照片选择结果，CheckUploadPicResultListener 写入 */
    var localMedias: ArrayList<LocalMedia>? = null
    /**
     * Picked photos shown by mGridAdaper; each filePath is uploaded, and the positions in this
     * list are the indices the large-image screen returns for deletion.
     */
    val mPicList: MutableList<ImageGridData> = ArrayList()
    var mGridAdaper: GridAdapter? = null

    /** 属性字段 -> 输入控件 id */
    private val editPropertyMap = HashMap<String, Int>()

    override fun getLayoutId(): Int = R.layout.fragment_event_construct_check_upload

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        user = Utils.analyseUserMsg(SharedUtils.getUserDetails(mContext))
        arguments?.run {
            record = getParcelable(ARG_RECORD)
            constructFid = getInt(ARG_FID, 0)
            status = getInt(ARG_STATUS, 0)
            gotoType = getString(ARG_GOTO_TYPE)
            YLog.writeLog("传递参数：$record,$constructFid,$status,$gotoType")
        }
        // A parse failure is only printed and leaves constructInspectBean null, so neither
        // attribute builder adds fields and tableName is sent empty.
        val construcCheckJson: String? = SharedUtils.get_Construct_inpect_list(mContext, "", gotoType)
        if (!TextUtils.isEmpty(construcCheckJson)) {
            try {
                constructInspectBean = Gson().fromJson(construcCheckJson, ConstructInspectBean::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        mParentAty.set_Title_Text_Center(if (record == null) "施工监控上报" else "施工监控记录")
    }

    override fun onDestroy() {
        super.onDestroy()
        unRegistMyReceiver()
    }

    override fun findViews() {
    }

    override fun initViews() {
        val itemJson = record?.itemJson
        if (record == null) {
            initUploadViews()
        } else {
            initLookViews(itemJson)
        }
    }

    /**
     * 新增记录：照片网格带添加格，点击添加格打开相机/相册，结果由 CheckUploadPicResultListener 处理。
     */
    private fun initUploadViews() {
        val gvPic = findViewById(R.id.gv_check_pic) as NoScroolGridView
        mGridAdaper = GridAdapter(mContext, mPicList)
        gvPic.adapter = mGridAdaper
        mGridAdaper?.setListViewHeightBasedOnChildren(gvPic)
        // The cell at position mPicList.size is the add cell; any other position opens the
        // large-image screen on the picked photos.
        gvPic.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            if (position == mPicList.size) {
                // Caps the set at nine photos: with nine already picked, the add cell sits at
                // position 9 and nothing opens.
                if (position <= 8) {
                    PhotoUtils.cameraOrPickPhoto(
                        mParentAty as AppCompatActivity?,
                        localMedias,
                        CheckUploadPicResultListener(this)
                    )
                }
            } else {
                val intent = Intent()
                intent.setClass(mContext, ShowBigImageActivity::class.java)
                val bundle = Bundle()
                bundle.putInt("Id", position)
                bundle.putString("type", "456")
                bundle.putParcelableArrayList("fixPicList", ArrayList(mPicList))
                intent.putExtras(bundle)
                // Request code 102 lets onActivityResult pick up the indices deleted on that
                // screen.
                startActivityForResult(intent, 102)
            }
        }

        // Builds the extra inputs and fills editPropertyMap, which uploadRecord reads later.
        courseEdit(constructInspectBean?.Edit_Attributes_Record)

        (findViewById(R.id.tv_construct_location_go) as TextView).setOnClickListener {
            Utils.enterLocation(mContext, "construct_info", user, longtitude, latitude)
        }
        // The receiver is registered only in add mode; onDestroy unregisters it if it is still
        // registered.
        registMyReceiver()

        val confirm = findViewById(R.id.tv_confirm) as TextView
        // 施工已关闭或待审核时不能再新增记录
        confirm.visibility = if (status == 0) View.VISIBLE else View.GONE
        confirm.setOnClickListener { uploadCheckRecord() }
    }

    /**
     * 查看记录：内容只读，照片点击看大图，属性按 Attributes_Record / Edit_Attributes_Record 显示。
     */
    private fun initLookViews(itemJson: JSONObject?) {
        (findViewById(R.id.ly_record_info) as LinearLayout).visibility = View.VISIBLE
        (findViewById(R.id.tv_check_person) as TextView).text =
            getString(R.string.construct_check_person) + (record?.name ?: "")
        (findViewById(R.id.tv_check_time) as TextView).text =
            getString(R.string.construct_check_time) + DateUtils.formateDateFromServer(record?.createTime)

        val content = findViewById(R.id.et_check_content) as EditText
        // Read-only mode takes content and pics from the record's itemJson; a missing key gives an
        // empty string.
        content.setText(itemJson?.optString("content", "") ?: "")
        content.isEnabled = false

        val gvPic = findViewById(R.id.gv_check_pic) as NoScroolGridView
        val pics = itemJson?.optString("pics", "") ?: ""
        if (!TextUtils.isEmpty(pics)) {
            // pics is a comma-separated list, with one entry per image cell.
            val list = Utils.StringToArrayList(pics, ",")
            val picAdapter = LookGridAdapter(mContext, list)
            gvPic.adapter = picAdapter
            picAdapter.setListViewHeightBasedOnChildren(gvPic)
            gvPic.setOnItemClickListener { _, _, position, _ ->
                val imageIntent = Intent()
                imageIntent.setClass(mContext, ShowBigImageActivity::class.java)
                val extras = Bundle()
                extras.putInt("Id", position)
                extras.putString("type", "look")
                extras.putStringArrayList("picList", list)
                imageIntent.putExtras(extras)
                startActivity(imageIntent)
            }
        }

        // Prefers the read-only attribute list and falls back to the editable one.
        val attributes = constructInspectBean?.Attributes_Record ?: constructInspectBean?.Edit_Attributes_Record
        courseLook(attributes, itemJson)

        // The record's own X and Y are shown when both are non-zero; otherwise X and Y from
        // itemJson are used, and if neither exists tvPoint keeps its layout text.
        if (record != null && record!!.X != 0.0 && record!!.Y != 0.0) {
            (findViewById(R.id.tvPoint) as TextView).text = "${record!!.X},${record!!.Y}"
        } else if (itemJson != null && itemJson.has("X") && itemJson.has("Y")) {
            (findViewById(R.id.tvPoint) as TextView).text = "${itemJson.optDouble("X")},${itemJson.optDouble("Y")}"
        }
        (findViewById(R.id.tv_construct_location_go) as TextView).setOnClickListener {
            // The map button uses the record's coordinates, or 0.0 when they are absent, even when
            // the text came from itemJson.
            val x = record?.X ?: 0.0
            val y = record?.Y ?: 0.0
            Utils.enterLocation(mContext, "construct_info", user, x, y)
        }
        (findViewById(R.id.tv_confirm) as TextView).visibility = View.GONE
    }

    /**
     * 属性格式 caption@field[@Type]；这里为文本、Int、Double 属性生成输入框。
     * content 与 Photo 属性由固定的内容框和照片网格承担。
     */
    private fun courseEdit(attributes: String?) {
        val root = findViewById(R.id.ly_root) as LinearLayout
        // Clearing the container and the map first keeps the inputs from doubling if this runs
        // again.
        root.removeAllViews()
        editPropertyMap.clear()
        if (attributes.isNullOrEmpty()) return
        // Items are separated by semicolons; for example, "Depth@depth@Double" gives a row titled
        // Depth with a decimal input, and editPropertyMap["depth"] points at that input.
        for (item in attributes.split(";")) {
            val parts = item.split("@")
            if (parts.size < 2) continue
            val field = parts[1]
            // content and pics are entered through the fixed content box and the photo grid, so
            // they get no generated input.
            if (field == "content" || field == "pics") continue
            val type = if (parts.size > 2) parts[2] else ""
            // Only untyped, Int and Double attributes get inputs; any other type, such as Photo,
            // is skipped.
            if (type.isNotEmpty() && type != "Int" && type != "Double") continue
            val itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.auto_generate_edittext_item_layout, null) as LinearLayout
            val title = itemView.findViewById<TextView>(R.id.text)
            val editText = itemView.findViewById<EditText>(R.id.et_text)
            title.text = parts[0]
            editText.hint = parts[0]
            // Each input gets a fresh id so that uploadRecord can find it again with findViewById.
            val id = View.generateViewId()
            editText.id = id
            if (type == "Int") {
                editText.inputType = InputType.TYPE_CLASS_NUMBER
            } else if (type == "Double") {
                editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            }
            root.addView(itemView)
            editPropertyMap[field] = id
        }
    }

    private fun courseLook(attributes: String?, itemJson: JSONObject?) {
        val root = findViewById(R.id.ly_root) as LinearLayout
        root.removeAllViews()
        // Without attributes or record data, the container stays empty.
        if (attributes.isNullOrEmpty() || itemJson == null) return
        for (item in attributes.split(";")) {
            val parts = item.split("@")
            if (parts.size < 2) continue
            val field = parts[1]
            if (field == "content" || field == "pics") continue
            // Label and media types are not shown as text rows.
            if (parts.size > 2 && (parts[2] == "Label" || parts[2] == "Photo" || parts[2] == "Audio" || parts[2] == "Video")) continue
            val textView = LayoutInflater.from(mContext).inflate(R.layout.device_text_item_layout, null) as LinearLayout
            textView.findViewById<TextView>(R.id.tv_title).text = parts[0]
            // A field absent from itemJson still gets its title row, with the value left blank.
            if (itemJson.has(field)) {
                textView.findViewById<TextView>(R.id.tv_show_text).text = itemJson.opt(field).toString()
            }
            root.addView(textView)
        }
    }

    /**
     * 先上传照片（有的话），再提交记录。
     */
    private fun uploadCheckRecord() {
        // Coordinates come only from the location receiver, so a submit before the first fix is
        // refused.
        if (longtitude == 0.0 || latitude == 0.0) {
            ToastUtils.showShort(mContext, "坐标不能为空 ")
            return
        }
        val content = (findViewById(R.id.et_check_content) as EditText).text.toString()
        // A record needs at least some content text or one picked photo.
        if (TextUtils.isEmpty(content) && mPicList.isEmpty()) {
            ToastUtils.showShort(mContext, "请填写检查内容或添加照片")
            return
        }
        // Only photo files still on disk are sent, keyed by file name, so of two photos with the
        // same name only the last is kept.
        val picMap = HashMap<String, File>()
        for (data in mPicList) {
            val picFile = File(data.filePath)
            if (picFile.exists()) {
                picMap[picFile.name] = picFile
            }
        }
        // When none of the files exists, the record is posted at once with an empty pics string.
        if (picMap.isEmpty()) {
            uploadRecord(content, "")
            return
        }
        // The upload path is the SSO host followed by the user's project and a fixed folder
        // segment.
        val url = Contants.getSSOHost() + "/file_upload/" + user?.project + "/事件"
        showLoadingDialog("正在提交，请稍后。。。")
        HttpHelper.getInstance().uploadFile(HTTP_FILE_UPLOAD, url, picMap, object : ICallBack {
            override fun onSuccess(requstTag: Int, result: String?) {
                YLog.writeLog("上传图片成功：$result")
                dismissLoadingDialog()
                // The image entry parsed from the upload reply is joined with commas into the
                // record's pics value; a missing entry gives an empty string.
                val images = Utils.StringToMapList(result, ",")?.get("image")
                uploadRecord(content, images?.joinToString(",") ?: "")
            }

            override fun onFailure(requstTag: Int, errorMsg: String?) {
                YLog.writeLog("上传失败：$errorMsg")
                // On failure nothing is posted, and the form keeps its content and photos.
                ToastUtils.showShort(mContext, "提交失败")
                dismissLoadingDialog()
            }
        })
    }

    private fun uploadRecord(content: String, pics: String) {
        // Copying user into a local lets the null check cover the later property reads.
        val currentUser = user
        if (currentUser == null) {
            ToastUtils.showShort(mContext, "用户信息为空，请重新登录")
            return
        }
        try {
            val data = JSONObject()
            data.put("PID", constructFid)
            data.put("project", currentUser.project)
            data.put("uid", currentUser.id)
            data.put("name", currentUser.name)
            data.put("tableName", constructInspectBean?.Table_Name_Record ?: "")
            // These are the coordinates the receiver stored.
            data.put("X", longtitude)
            data.put("Y", latitude)
            data.put("content", content)
            data.put("pics", pics)
            val extra = JSONArray()
            // Each generated input becomes a {field, fieldValue} object; an id that is no longer
            // found in the layout is skipped.
            for ((field, id) in editPropertyMap) {
                val editText = findViewById(id) as? EditText ?: continue
                val attributeJson = JSONObject()
                attributeJson.put("field", field)
                attributeJson.put("fieldValue", editText.text.toString())
                extra.put(attributeJson)
            }
            // extra is left out entirely when there are no generated inputs.
            if (extra.length() > 0) {
                data.put("extra", extra)
            }
            val dm = JSONObject()
            dm.put("type", "construct_check_upload")
            dm.put("tableName", constructInspectBean?.Table_Name_Record ?: "")
            // Only the constructionInner entry adds the extend flag to the request.
            if (TextUtils.equals(gotoType, "constructionInner")) {
                dm.put("extend", "extend")
            }
            dm.put("data", data)
            showLoadingDialog("提交中...")
            // The reply comes back in handleMsg, which acts only on the HTTP_RECORD_UPLOAD tag.
            requestData(HTTP_RECORD_UPLOAD, POST_JSON, Contants.getHttpUrl(), dm.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun handleMsg(msg: Message?) {
        val result = msg?.data?.getString("json")
        val flag = msg?.data?.getString("flag")
        YLog.writeLog("信息:$result")
        dismissLoadingDialog()
        // Any other tag is ignored once the dialog is closed.
        if (msg?.what == HTTP_RECORD_UPLOAD) {
            if (flag == "0") {
                try {
                    val json = JSONObject(result)
                    if (json.getInt("ret") == 0) {
                        ToastUtils.showShort(mContext, "上传成功")
                        // On ret 0 the fragment removes itself from fl_main; any other ret shows
                        // the server message.
                        mParentAty.removeFragment(mParentAty as AppCompatActivity?, R.id.fl_main)
                    } else {
                        ToastUtils.showShort(mContext, json.optString("message"))
                    }
                } catch (e: JSONException) {
                    ToastUtils.showShort(mContext, e.toString())
                }
            } else if (flag == "-1") {
                ToastUtils.showShort(mContext, result)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 102 && resultCode == android.app.Activity.RESULT_OK && data != null) {
            // Indices deleted on the large-image screen; a missing list leaves the photos
            // unchanged.
            val deleteList = data.getIntegerArrayListExtra("ShowBigImageActivity.DELETE_PIC_LIST") ?: return
            // Items are looked up first and removed by value afterwards, because removing by index
            // one at a time would shift the later indices; for example, indices [0, 2] of three
            // photos remove the first and the third.
            val removePics = deleteList.filter { it < mPicList.size }.map { mPicList[it] }
            // Out-of-range indices are dropped, and localMedias, which is handed back to the
            // picker, is trimmed in the same way.
            val removeMedias = deleteList.filter { it < (localMedias?.size ?: -1) }.mapNotNull { localMedias?.get(it) }
            mPicList.removeAll(removePics)
            localMedias?.removeAll(removeMedias)
            mGridAdaper?.notifyDataSetChanged()
        }
    }

    private fun registMyReceiver() {
        myReceiver = MyReceiver()
        val filter = IntentFilter()
        filter.addAction("com.evlalio.gis.service.broad.locationModel")
        // From Android 13 a runtime receiver must state whether it is exported; this one is
        // registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            mContext.registerReceiver(myReceiver, filter)
        }
    }

    private fun unRegistMyReceiver() {
        if (myReceiver != null) {
            mContext?.unregisterReceiver(myReceiver)
            // Clearing the field makes a second call do nothing.
            myReceiver = null
        }
    }

    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action != "com.evlalio.gis.service.broad.locationModel") return
            val extras = intent.extras
            // Extras are parsed only before the first fix; once isFirstReciver is set, or when
            // extras are missing, the receiver unregisters itself.
            if (extras != null && !isFirstReciver) {
                val data = extras.get("data")?.toString() ?: return
                try {
                    val cmdMessage = JSONObject(data)
                    val x = cmdMessage.opt("X")?.toString()
                    val y = cmdMessage.opt("Y")?.toString()
                    if (!TextUtils.isEmpty(x) && !TextUtils.isEmpty(y)) {
                        isFirstReciver = true
                        // Both values pass through Utils.formateScale with scale 7 before they are
                        // stored.
                        longtitude = Utils.formateScale(x!!.toDouble(), 7)
                        latitude = Utils.formateScale(y!!.toDouble(), 7)
                    }
                    // tvPoint is refreshed even when X or Y was empty, and then shows the previous
                    // values.
                    view?.findViewById<TextView>(R.id.tvPoint)?.text = "$longtitude，$latitude"
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                unRegistMyReceiver()
            }
        }
    }

    companion object {
        const val TAG = "EventConstructCheckUploadFragment"
        /**
         * Argument keys that onCreate reads back.
         */
        private const val ARG_RECORD = "param1"
        private const val ARG_FID = "param2"
        private const val ARG_STATUS = "param3"
        private const val ARG_GOTO_TYPE = "param4"
        /**
         * Tag passed to uploadFile along with the ICallBack.
         */
        private const val HTTP_FILE_UPLOAD = 100
        private const val HTTP_RECORD_UPLOAD = 2

        /**
         * record may be null, which opens the add form.
         */
        @JvmStatic
        fun newInstance(
            record: ConstructRecordBean?,
            constructFid: Int,
            status: Int,
            gotoType: String?,
        ) = EventConstructCheckUploadFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_RECORD, record)
                putInt(ARG_FID, constructFid)
                putInt(ARG_STATUS, status)
                putString(ARG_GOTO_TYPE, gotoType)
            }
        }
    }
}
