/*
 * Builds an inspection form at runtime from the layer's Edit_Attributes spec, reports what the
 * user entered, and splits check items into passed and failed. onCreate restores the arguments,
 * and initViews calls buildForm, which fills lyRoot with rows and registers one reader closure per
 * reported widget in widgetReaders, in spec order. submit runs the readers through
 * collectWidgetValues, then calls fetchWidgetValueJsonArray, which also stores the parsed values
 * in widgetValues, so extralAllPassValue must run after it. uploadFeedBack first sends any photos
 * and then calls sendRecord, which posts the record as one JSON request. parseUploadInfo reads the
 * server reply and re-enables the submit button.
 */
package com.evlalio.fragment

import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import quarelor.system.dlgk.com.arcgis_app.R
import com.evlalio.adapter.GridAdapter
import com.evlalio.bean.DeviceInspectItem
import com.evlalio.bean.ImageGridData
import com.evlalio.bean.Total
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
import org.json.JSONObject
import java.io.File

/**
 * Bundle keys shared by newInstance and onCreate, so each value must be read back under the key it
 * was written with.
 */
private const val ARG_BEAN = "bean"
private const val ARG_OBJECT_ID = "objectID"
private const val ARG_PROJECT_ID = "projectId"
private const val ARG_PROJECT = "project"
private const val ARG_NFC_NUMBER = "nfcNumber"
private const val ARG_TASK = "task"
private const val ARG_UNCHECKED_PASS_FID = "unCheckedPassFid"
private const val ARG_DEV_TYPE = "devType"
private const val ARG_X = "x"
private const val ARG_Y = "y"
/**
 * Request tags passed to HttpHelper; each callback gets its request's tag back as requstTag.
 */
private const val HTTP_UPLOAD_PIC = 100    //上传图片
private const val HTTP_UPLOAD_RECORD = 101 //上报检查记录

/**
 * 设备检查上报：按图层配置的 Edit_Attributes（"名称@字段@类型[@值集]"，以 ; 分隔）生成表单，
 * 拍照后先上传图片，再以 nfc_inspect_upload 上报检查结果。
 * isRecheck > 0 表示复检（值为原不合格记录的 FID）。
 */
class NfcDeviceRecordUpload : BaseFragment() {

    companion object {
        @JvmField
        var TAG: String = NfcDeviceRecordUpload::class.java.simpleName

        @JvmStatic
        fun newInstance(bean: DeviceInspectItem?, objectID: Int, projectId: Int, project: String?, nfcNumber: String?,
                        task: Total?, unCheckedPassFid: Int, devType: String?, x: Double?, y: Double?): NfcDeviceRecordUpload {
            val fragment = NfcDeviceRecordUpload()
            val args = Bundle()
            // The bean parcels only its Name, so the whole configuration travels as JSON.
            args.putString(ARG_BEAN, Gson().toJson(bean))
            args.putInt(ARG_OBJECT_ID, objectID)
            args.putInt(ARG_PROJECT_ID, projectId)
            args.putString(ARG_PROJECT, project)
            args.putString(ARG_NFC_NUMBER, nfcNumber)
            args.putParcelable(ARG_TASK, task)
            args.putInt(ARG_UNCHECKED_PASS_FID, unCheckedPassFid)
            args.putString(ARG_DEV_TYPE, devType)
            // The coordinates are stored only when non-null, so onCreate can use containsKey to
            // tell a missing value from 0.0 and fall back to the task's coordinates.
            if (x != null) args.putDouble(ARG_X, x)
            if (y != null) args.putDouble(ARG_Y, y)
            fragment.arguments = args
            // Total keeps its task values (valueJson, failed items) only in memory.
            fragment.task = task
            return fragment
        }
    }

    var bean: DeviceInspectItem? = null
    var objectID = 0
    var projectId = 0
    var project: String? = null
    var nfcNumber: String? = null
    var task: Total? = null
    var devType: String? = null
    var x: Double? = null
    var y: Double? = null

    /** 复检：原不合格记录的 FID，0 为首次检查 */
    var isRecheck: Int = 0
    var mListener: ((Int) -> Unit)? = null

    /**
     * The current photo selection, handed to PhotoUtils.cameraOrPickPhoto when the user picks more
     * photos.
     */
    var localMedias: ArrayList<LocalMedia>? = null
    /**
     * Backs the photo grid; uploadFeedBack sends each entry whose filePath still exists.
     */
    val mPicList: MutableList<ImageGridData> = ArrayList()
    var mGridAdaper: GridAdapter? = null

    private var lyRoot: LinearLayout? = null
    private var btnSubmit: Button? = null

    /** 表单控件取值，每项返回 {type, field, fieldValue}，返回 null 表示不上报 */
    private val widgetReaders = mutableListOf<() -> JSONObject?>()
    /** 最近一次取到的全部表单值 */
    private var widgetValues = JSONArray()
    /** 图片字段名（Photo 类型） */
    private var photoField: String? = null

    fun setFragmentListener(l: (Int) -> Unit) {
        mListener = l
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Gson writes a null bean as the JSON literal null, which reads back as null here;
            // submit then shows the configuration error instead of reporting.
            bean = Gson().fromJson(it.getString(ARG_BEAN), DeviceInspectItemTypeToken().type)
            objectID = it.getInt(ARG_OBJECT_ID)
            projectId = it.getInt(ARG_PROJECT_ID)
            project = it.getString(ARG_PROJECT)
            nfcNumber = it.getString(ARG_NFC_NUMBER)
            // A task set by newInstance is kept; the parcelled copy is used only when the field is
            // empty, and it lacks the in-memory values noted in newInstance.
            if (task == null) task = it.getParcelable(ARG_TASK)
            // 0 when the key is absent, which means a first inspection rather than a recheck.
            isRecheck = it.getInt(ARG_UNCHECKED_PASS_FID)
            devType = it.getString(ARG_DEV_TYPE)
            // Explicit arguments win over the task's coordinates; if both are missing the field
            // stays null and sendRecord reports 0.0.
            x = if (it.containsKey(ARG_X)) it.getDouble(ARG_X) else task?.x
            y = if (it.containsKey(ARG_Y)) it.getDouble(ARG_Y) else task?.y
        }
    }

    override fun getLayoutId(): Int = R.layout.nfc_device_record_upload

    override fun findViews() {
        lyRoot = findViewById(R.id.ly_root) as LinearLayout
        btnSubmit = findViewById(R.id.btn_submit) as Button
    }

    override fun initViews() {
        mParentAty.set_Title_Text_Center(if (isRecheck > 0) "复检上报" else "检查上报")
        // A null bean passes null, and buildForm then shows the configuration error.
        buildForm(bean?.Edit_Attributes)
        btnSubmit?.setOnClickListener { submit() }
    }

    /*-------------------------------------------------表单 start------------------------------------------------------*/

    private fun buildForm(editAttributes: String?) {
        // lyRoot is set in findViews, so without it there is nowhere to build the form.
        val root = lyRoot ?: return
        // Views and readers are cleared together so a rebuild neither duplicates rows nor leaves
        // readers for widgets that are gone.
        root.removeAllViews()
        widgetReaders.clear()
        if (editAttributes.isNullOrEmpty()) {
            ToastUtils.showShort(mContext, "服务器配置文件有误")
            return
        }
        val inflater = LayoutInflater.from(mContext)
        // Example spec "Door@door_ok@Radio_Group@okSet;Note@note" gives a radio group filled from
        // value set okSet and a plain text row for note.
        for (spec in editAttributes.split(";")) {
            // Empty entries and the literal text null, in any letter case, are skipped, so a
            // trailing ; is harmless.
            if (TextUtils.isEmpty(spec) || spec.lowercase() == "null") continue
            val parm = spec.split("@")
            // A spec needs at least a name and a field; a bare name produces no row.
            if (parm.size < 2) continue
            val showName = parm[0]
            val field = parm[1]
            // With no type given, the text branch below handles it and reports the type as Text.
            val type = if (parm.size > 2) parm[2] else ""
            when (type) {
                "Label" -> {
                    // A Label adds only a heading and registers no reader, so it is never
                    // reported.
                    val title = inflater.inflate(R.layout.security_title_item, root, false) as LinearLayout
                    (title.findViewById<View>(R.id.tv_title) as TextView).text = showName
                    root.addView(title)
                }
                "Photo" -> {
                    // Only the last Photo spec's field is kept; each one creates a new adapter
                    // over the same mPicList.
                    photoField = field
                    val picLayout = inflater.inflate(R.layout.auto_generate_pic_item_layout, root, false) as LinearLayout
                    val gvPic = picLayout.findViewById<View>(R.id.gv_pic) as NoScroolGridView
                    (picLayout.findViewById<View>(R.id.gv_pic_text) as TextView).text = showName
                    mGridAdaper = GridAdapter(mContext, mPicList)
                    gvPic.adapter = mGridAdaper
                    mGridAdaper?.setListViewHeightBasedOnChildren(gvPic)
                    gvPic.setOnItemClickListener { _, _, position, _ ->
                        if (position == mPicList.size) {
                            PhotoUtils.cameraOrPickPhoto(mParentAty as AppCompatActivity, localMedias, MediaResultListener(this))
                        } else {
                            // 点击已选图片：确认后移除
                            AlertDialog.Builder(mContext).setTitle(com.weldalia.common.R.string.tip)
                                .setMessage("删除该图片？")
                                .setPositiveButton(com.weldalia.common.R.string.sure) { _, _ ->
                                    if (position < mPicList.size) {
                                        // The bounds check guards against the list having changed
                                        // between the tap and the confirmation.
                                        mPicList.removeAt(position)
                                        mGridAdaper?.notifyDataSetChanged()
                                    }
                                }
                                .setNegativeButton(com.weldalia.common.R.string.cancel, null).create().show()
                        }
                    }
                    root.addView(picLayout)
                }
                "Modify_time" -> {
                    // 不显示，上报时取当前时间
                    widgetReaders.add { item(type, field, DateUtils.getFormatTime(System.currentTimeMillis())) }
                }
                "Select" -> {
                    val row = inflater.inflate(R.layout.device_select_item_layout, root, false) as LinearLayout
                    (row.findViewById<View>(R.id.tv_title) as TextView).text = showName
                    val spinner = row.findViewById<View>(R.id.sp_value) as Spinner
                    // The fourth spec part is a key into the saved Value_Sets, not the options
                    // themselves.
                    val values = parseSelectValueList(if (parm.size > 3) parm[3] else "")
                    spinner.adapter = ArrayAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, values.map { optionText(it) })
                    root.addView(row)
                    widgetReaders.add {
                        val index = spinner.selectedItemPosition
                        // With no selection the spinner returns -1, which fails the range check
                        // and reports an empty string; a selected value is reported as text.
                        item(type, field, if (index in values.indices) optionValue(values[index]) else "")
                    }
                }
                "Radio_Group" -> {
                    addTitle(root, inflater, showName)
                    val values = parseSelectValueList(if (parm.size > 3) parm[3] else "")
                    val group = RadioGroup(mContext)
                    group.orientation = RadioGroup.HORIZONTAL
                    group.setPadding(Utils.dip2px(mContext, 16f), 0, 0, 0)
                    val buttons = mutableListOf<RadioButton>()
                    for (value in values) {
                        val radio = RadioButton(mContext)
                        // RadioGroup tracks its checked button by view id, so each button needs
                        // its own id to make the group exclusive.
                        radio.id = View.generateViewId()
                        radio.text = optionText(value)
                        group.addView(radio)
                        buttons.add(radio)
                        // 默认选中“合格”(值为 1) 的选项
                        if (optionValue(value) == "1") radio.isChecked = true
                    }
                    root.addView(group)
                    widgetReaders.add {
                        val index = buttons.indexOfFirst { it.isChecked }
                        // An option "Pass@1" is reported as the Int 1; with nothing checked the
                        // value is 0, which fetchWidgetValueJsonArray counts as a failure.
                        item(type, field, if (index >= 0) numberOrText(optionValue(values[index])) else 0)
                    }
                }
                "CheckBox_Group" -> {
                    addTitle(root, inflater, showName)
                    val values = parseSelectValueList(if (parm.size > 3) parm[3] else "")
                    val box = LinearLayout(mContext)
                    box.orientation = LinearLayout.VERTICAL
                    box.setPadding(Utils.dip2px(mContext, 16f), 0, 0, 0)
                    // checks stays index-aligned with values, and the reader relies on that.
                    val checks = values.map { value ->
                        CheckBox(mContext).also { it.text = optionText(value); box.addView(it) }
                    }
                    root.addView(box)
                    widgetReaders.add {
                        // Reports the checked options' values joined by commas, for example "a,c",
                        // or an empty string when none is checked; this type is not a pass/fail
                        // item.
                        item(type, field, values.filterIndexed { i, _ -> checks[i].isChecked }.joinToString(",") { optionValue(it) })
                    }
                }
                "CheckBox" -> {
                    val row = inflater.inflate(R.layout.auto_generate_checkbox_item_layout, root, false) as LinearLayout
                    (row.findViewById<View>(R.id.text) as TextView).text = showName
                    val cb = row.findViewById<View>(R.id.cb_text) as CheckBox
                    root.addView(row)
                    // Reported as 1 or 0, which is the form isCheckItem and the pass test expect.
                    widgetReaders.add { item(type, field, if (cb.isChecked) 1 else 0) }
                }
                else -> {
                    // Double / Int / 文本
                    val row = inflater.inflate(R.layout.device_edit_item_layout, root, false) as LinearLayout
                    (row.findViewById<View>(R.id.tv_title) as TextView).text = showName
                    val et = row.findViewById<View>(R.id.et_value) as EditText
                    // Only the keyboard changes here; the reader still checks the text when the
                    // form is submitted.
                    when (type) {
                        "Int" -> et.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
                        "Double" -> et.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
                    }
                    root.addView(row)
                    widgetReaders.add {
                        val text = et.text.toString().trim()
                        when {
                            // An empty box returns null, so collectWidgetValues leaves the field
                            // out of the report.
                            text.isEmpty() -> null
                            // Bad input throws; collectWidgetValues catches it, shows the message
                            // as a toast and stops the submission.
                            type == "Int" -> item(type, field, text.toIntOrNull() ?: throw NumberFormatException("$showName 需为整数"))
                            type == "Double" -> item(type, field, text.toDoubleOrNull() ?: throw NumberFormatException("$showName 需为数字"))
                            else -> item(if (type.isEmpty()) "Text" else type, field, text)
                        }
                    }
                }
            }
        }
    }

    private fun addTitle(root: LinearLayout, inflater: LayoutInflater, showName: String) {
        val title = inflater.inflate(R.layout.security_title_item, root, false) as LinearLayout
        (title.findViewById<View>(R.id.tv_title) as TextView).text = showName
        root.addView(title)
    }

    /**
     * Every reported value has this {type, field, fieldValue} shape, which the pass/fail and
     * upload methods read back.
     */
    private fun item(type: String, field: String, value: Any): JSONObject {
        val obj = JSONObject()
        obj.put("type", type)
        obj.put("field", field)
        obj.put("fieldValue", value)
        return obj
    }

    /** 选项 "名称@值" 的名称部分 */
    private fun optionText(option: String): String {
        // Splits at the first @ only when it is not the leading character: "Pass@1" gives "Pass",
        // while "@1" stays "@1".
        val a = option.indexOf("@")
        return if (a > 0) option.substring(0, a) else option
    }

    /** 选项 "名称@值" 的值部分，无 @ 时为整个选项 */
    private fun optionValue(option: String): String {
        // "Pass@1" gives "1"; only the first @ splits, so "A@B@C" gives "B@C".
        val a = option.indexOf("@")
        return if (a > 0) option.substring(a + 1) else option
    }

    /**
     * "1" becomes the Int 1 and "x" stays "x", so optInt later reads numeric options as numbers.
     */
    private fun numberOrText(value: String): Any = value.toIntOrNull() ?: value

    /**
     * 值集来自保存的 device_inspect_select_item：{"Value_Sets":{"名称":["a","b"] 或 [{"msg":..,"value":..}]}}
     */
    private fun parseSelectValueList(valueStr: String): List<String> {
        val valueList = mutableListOf<String>()
        // The saved value sets are read again for every Select, Radio_Group or CheckBox_Group
        // spec.
        val selectValues = SharedUtils.get_Device_inpect_select_item(mContext, "")
        // With no saved sets or no key, the list is empty, and the widget shows no options.
        if (!TextUtils.isEmpty(selectValues) && valueStr.isNotEmpty()) {
            try {
                val selItemJs = JSONObject(selectValues).getJSONObject("Value_Sets")
                if (selItemJs.has(valueStr)) {
                    val itemArray = selItemJs.getJSONArray(valueStr)
                    for (b in 0 until itemArray.length()) {
                        val option = itemArray.opt(b)
                        // An object option needs both msg and value and becomes "msg@value", so
                        // optionText and optionValue can split it; plain entries are used as they
                        // are.
                        if (option is JSONObject) {
                            if (option.has("value") && option.has("msg")) {
                                valueList.add(option.getString("msg") + "@" + option.getString("value"))
                            }
                        } else {
                            valueList.add(option.toString())
                        }
                    }
                }
            } catch (e: Exception) {
                YLog.writeLog("值集解析异常->$e")
            }
        }
        return valueList
    }

    /** 读取全部表单值，返回 JSON 数组字符串；输入有误时提示并返回 null */
    private fun collectWidgetValues(): String? {
        val array = JSONArray()
        try {
            // Readers run in spec order; one bad number aborts the whole collection.
            for (reader in widgetReaders) {
                reader()?.let { array.put(it) }
            }
        } catch (e: NumberFormatException) {
            ToastUtils.showShort(mContext, e.message)
            return null
        }
        return array.toString()
    }

    /**
     * Only these two types count as pass/fail check items; Select and CheckBox_Group values are
     * reported but never judged.
     */
    private fun isCheckItem(type: String) = type == "CheckBox" || type == "Radio_Group"

    /*-------------------------------------------------表单 end------------------------------------------------------*/

    private fun submit() {
        if (bean == null) {
            ToastUtils.showShort(mContext, "服务器配置文件有误")
            return
        }
        // null means the input was invalid and the user has already been told.
        val jsonData = collectWidgetValues() ?: return
        // Besides returning the failed items, this call sets widgetValues for the later steps.
        val nopass = fetchWidgetValueJsonArray(jsonData, isRecheck > 0)
        val currentTask = task
        // The recheck path needs a task and at least one item still failing; otherwise the normal
        // upload runs.
        if (isRecheck > 0 && nopass.length() > 0 && currentTask != null) {
            // 复检仍不合格：上报后进入事件上报
            RecheckUploadAction(this, currentTask).invoke(jsonData)
        } else {
            UploadSubmitAction(this).invoke(jsonData)
        }
    }

    /**
     * 解析表单值，返回其中不合格的检查项（CheckBox / Radio_Group 取值不为 1）。
     * recheck 时只看原不合格记录（task.unCheckedPassTotal 中 FID 为 isRecheck 的一条）里不合格的检查项，
     * 找不到该记录时看全部检查项。
     */
    fun fetchWidgetValueJsonArray(jsonData: String, recheck: Boolean): JSONArray {
        // Unparseable input leaves widgetValues empty, so no items count as failed.
        widgetValues = try {
            JSONArray(jsonData)
        } catch (e: Exception) {
            JSONArray()
        }
        // 复检：找到原不合格记录（FID == isRecheck），只看其中取值不为 1 的检查项
        var failedRecord: JSONObject? = null
        if (recheck) {
            task?.unCheckedPassTotal?.let { failed ->
                for (i in 0 until failed.length()) {
                    val obj = failed.optJSONObject(i) ?: continue
                    // FID is compared with isRecheck, which holds the FID of the originally failed
                    // record.
                    if (obj.optInt("FID") == isRecheck) {
                        failedRecord = obj
                        break
                    }
                }
            }
        }
        val recheckFields = mutableSetOf<String>()
        failedRecord?.let { record ->
            for (i in 0 until widgetValues.length()) {
                val obj = widgetValues.optJSONObject(i) ?: continue
                val field = obj.optString("field")
                /**
                 * A field counts as originally failed when the record has it and its value is not
                 * 1; missing values default to 1.
                 */
                if (isCheckItem(obj.optString("type")) && record.has(field) && record.optInt(field, 1) != 1) {
                    recheckFields.add(field)
                }
            }
        }
        val nopass = JSONArray()
        for (i in 0 until widgetValues.length()) {
            val obj = widgetValues.optJSONObject(i) ?: continue
            if (!isCheckItem(obj.optString("type"))) continue
            // When no original failures were found, every check item is judged. Otherwise only
            // those fields are: if door_ok failed before and light_ok did not, a 0 on light_ok is
            // ignored here.
            if (recheckFields.isNotEmpty() && !recheckFields.contains(obj.optString("field"))) continue
            // Text or missing values read as 0 and fail; a radio value of 2 also fails, because
            // only exactly 1 passes.
            if (obj.optInt("fieldValue", 0) != 1) nopass.put(obj)
        }
        return nopass
    }

    /**
     * 组织上报数据：全部表单值，不在 nopass 中的检查项记为合格(1)，并加上综合合格项 isQualified。
     * recheck 时原不合格项以外的检查项同样记为合格。
     */
    fun extralAllPassValue(recheck: Boolean, nopass: JSONArray): JSONArray {
        val failedFields = mutableSetOf<String>()
        for (i in 0 until nopass.length()) {
            nopass.optJSONObject(i)?.let { failedFields.add(it.optString("field")) }
        }
        val data = JSONArray()
        for (i in 0 until widgetValues.length()) {
            val obj = widgetValues.optJSONObject(i) ?: continue
            if (isCheckItem(obj.optString("type"))) {
                // Check items are copied through their text form, so changing the copy leaves
                // widgetValues untouched.
                val copy = JSONObject(obj.toString())
                // Any check item not in nopass is reported as 1 even if its entered value was 0,
                // as can happen for fields skipped in a recheck.
                if (!failedFields.contains(obj.optString("field"))) copy.put("fieldValue", 1)
                data.put(copy)
            } else {
                // Other items are added as the same objects held in widgetValues.
                data.put(obj)
            }
        }
        // isQualified is 1 only when nopass is empty, and 0 otherwise.
        data.put(item("Radio_Group", "isQualified", if (failedFields.isEmpty()) 1 else 0)) //综合是否合格
        YLog.writeLog("上报数据(recheck=$recheck)：$data")
        return data
    }

    /**
     * 先上传照片（如有），再上报检查记录；结果交给 cb。
     */
    fun uploadFeedBack(info: String?, data: JSONArray, cb: (String?) -> Unit) {
        // The button stays disabled until onFailure or parseUploadInfo turns it back on, which
        // blocks repeated submissions.
        btnSubmit?.isEnabled = false
        showDialog("正在提交信息，请稍后...")
        val files = HashMap<String, File>()
        for (pic in mPicList) {
            val file = File(pic.filePath)
            // Missing files are dropped, and files are keyed by name, so two pictures with the
            // same file name send only one.
            if (file.exists()) files[file.name] = file
        }
        // With no photos the record goes out at once, with an empty pics value.
        if (files.isEmpty()) {
            sendRecord(info, data, "", cb)
            return
        }
        val url = Contants.getSSOHost() + "/file_upload/" + project + "/设备检查"
        YLog.writeLog("开始上传图片：$files url:$url")
        HttpHelper.getInstance().uploadFile(HTTP_UPLOAD_PIC, url, files, object : ICallBack {
            override fun onSuccess(requstTag: Int, result: String?) {
                YLog.writeLog("上传图片成功：$result")
                // The upload response text is passed on unchanged as the pics value and the Photo
                // field value.
                sendRecord(info, data, result ?: "", cb)
            }

            // After a photo upload failure no record is sent; the user can submit again.
            override fun onFailure(requstTag: Int, errorMsg: String?) {
                YLog.writeLog("上传失败：$errorMsg")
                ToastUtils.showShort(mContext, "图片上传失败")
                btnSubmit?.isEnabled = true
                dismissDialog()
            }
        })
    }

    private fun sendRecord(info: String?, data: JSONArray, pics: String, cb: (String?) -> Unit) {
        val layer = bean ?: return
        val user = Utils.analyseUserMsg(SharedUtils.getUserDetails(mContext))
        // Appends to the caller's array, so calling this twice with one array would add the Photo
        // item twice.
        if (photoField != null) data.put(item("Photo", photoField!!, pics))
        val params = JSONObject()
        params.put("type", "nfc_inspect_upload")
        params.put("tableName", layer.Table_Name)
        params.put("taskTableName", layer.Task_Table_Name)
        // The object id is sent as a one-element array.
        params.put("objectID", JSONArray().put(objectID))
        params.put("nfcNumber", nfcNumber ?: "")
        params.put("layerName", layer.Name)
        // The task's user id is used first, and then the id parsed from the saved user details.
        params.put("id", task?.userId ?: user?.id)
        params.put("projectId", projectId)
        params.put("projectName", project)
        params.put("cycle", task?.cycleunit ?: "")
        params.put("cycleId", task?.cycleId ?: 0)
        params.put("deviceType", devType ?: "")
        params.put("x", x ?: 0.0)
        params.put("y", y ?: 0.0)
        params.put("pics", pics)
        params.put("status", info ?: "")
        // 0 for a first inspection, or the original failed record's FID for a recheck.
        params.put("unCheckedPassFid", isRecheck)
        params.put("data", data)
        YLog.writeLog("提交json：$params")
        // FeedBackCallback receives the response together with cb.
        HttpHelper.getInstance().postJsonStr(HTTP_UPLOAD_RECORD, Contants.getHttpUrl(), params.toString(), FeedBackCallback(cb, this))
    }

    /**
     * 解析上报结果：成功时提示并执行 onOk。
     */
    fun parseUploadInfo(json: String?, onOk: () -> Unit) {
        // The button is re-enabled whatever the reply says.
        btnSubmit?.isEnabled = true
        try {
            val jsonObject = JSONObject(json)
            // A ret of 0 means success; any other value shows the server's message, and onOk is
            // not run.
            if (jsonObject.getInt("ret") == 0) {
                ToastUtils.showShort(mContext, "提交成功")
                onOk()
            } else {
                ToastUtils.showShort(mContext, jsonObject.optString("message"))
            }
        } catch (e: Exception) {
            YLog.writeLog("上报结果解析异常->$e")
            ToastUtils.showShort(mContext, json ?: "提交失败")
        }
    }
}
