/*
 * Shows one saved security-check record read-only, rebuilding its form from a field template held
 * in SharedUtils. A newInstance overload stores the chosen item in a top-level holder, sets
 * update_type and sends a get_anjian_check_byID query; handleMsg passes the what-1 reply to
 * parseCheckInfo, which flattens the record's content JSON into index-keyed maps with initData and
 * then calls parseData to render the template through parseItemJson. Fields find their saved
 * values by a shared running index plus a label check, so template order and content order must
 * agree. A hasRisk field on a flagged record sends a second query, whose what-2 reply
 * parseRecordRiskInfo renders into the container that field created. findViews uses update_type
 * and the item's status to decide whether a bottom button opens the amend or re-check screen.
 */
package com.evlalio.fragment

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.text.Html
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import quarelor.system.dlgk.com.arcgis_app.R

import com.evlalio.activity.ShowBigImageActivity
import com.evlalio.adapter.LookGridAdapter
import com.evlalio.bean.SecurityCheckItem
import com.evlalio.bean.SecurityCheckRiskItem
import com.evlalio.bean.SecurityCheckTaskItem
import com.evlalio.until.Contants
import com.evlalio.until.DateUtils
import com.evlalio.until.SharedUtils
import com.evlalio.until.ToastUtils
import com.evlalio.until.Utils
import com.evlalio.until.log.YLog
import com.evlalio.until.view.MutilRadioGroup
import com.evlalio.until.view.NoScroolGridView
import com.google.gson.Gson
import com.weldalia.common.extentions.dp2px
import com.weldalia.common.utils.LogUtils

import org.json.JSONObject

/** http 服务器请求  获取检查 */
private const val HTTP_GET_CHECK = 1
/** http 服务器请求  风险记录 */
private const val HTTP_RECORDS_RISK = 2

private const val startIndex = 0

/**
 * These are file-level mutable holders. They stay null until assigned, so readers must handle
 * null.
 */
private var anjian_check : SecurityCheckItem? = null
/**
 * Set by the task overload of newInstance and read by findViews for update_type 3. As a top-level
 * property it is shared by every instance of this fragment, so creating another instance replaces
 * the value an earlier one reads.
 */
private var anjian_task : SecurityCheckTaskItem? = null
/**
 * Set by the risk overload of newInstance; handleMsg's what-2 branch replaces it with the first
 * item of the reply before parseRecordRiskInfo reads it. It is shared across instances in the same
 * way as anjian_task.
 */
private var anjian_risk : SecurityCheckRiskItem? = null

/**
 * Read-only details screen for one security check, with an optional follow-up button chosen in
 * findViews. The record's fields are built at runtime from the server reply and the stored
 * template rather than declared in the layout.
 */
class SecurityCheckRecordDetails : BaseFragment() {
    private var update_type: Int = 1// 1为查看检查详情 2 为修改风险信息 3为重新安检
    private var treeEditAllProperty: Map<String, Map<String, List<String>>>? = null
    private var leafIndex = 0
    /**
     * Running index that parseItemJson uses both to look up saved values and as view ids. It must
     * advance in step with i, so that the n-th index-consuming field finds the n-th string entry
     * collected by initData.
     */
    private var variable_Id = 0
    /**
     * Vertical root of the details; findViews binds it, and parseData and parseItemJson append to
     * it in template order.
     */
    private lateinit var mRootContainer: LinearLayout
    /**
     * Index to value and index to key of each string entry in the record's content, filled by
     * initData in traversal order and read by parseItemJson.
     */
    private val Edit_PropertyValueMap = HashMap<Int, String>()
    private val Edit_PropertyKeyMap = HashMap<Int, String>()
    private val Edit_TypePropertyMap = HashMap<Int, String>()
    /**
     * Container for the loaded risk details. It is created by the hasRisk branch of parseItemJson
     * and filled by parseRecordRiskInfo.
     */
    private lateinit var hasRisk_ll: LinearLayout
    private var btnConfirm: Button? = null
    // fragment相关
    override fun getLayoutId(): Int {
        return R.layout.security_check_upload
    }

    /**
     * Each overload stores its item in the matching top-level holder, sets update_type and sends
     * the same get_anjian_check_byID query. The overloads differ only in which id field is sent.
     */
    companion object {
        const val TAG = "SecurityCheckRecordDetails"
        /**
         * Entry for a check record: uses update_type 1 and queries by the record's own FID.
         */
        @JvmStatic
        fun newInstance(contentJson: SecurityCheckItem): SecurityCheckRecordDetails {
            val fragment = SecurityCheckRecordDetails()
            anjian_check = contentJson
            fragment.update_type = 1
            val json = JSONObject()
            json.put("type", "get_anjian_check_byID")
            json.put("FID", anjian_check!!.FID)
            YLog.writeLog("提交json：" + json)
            // The first argument, 1, is the what value that handleMsg routes to parseCheckInfo.
            fragment.requestData(1, 2, Contants.getHttpUrl(), json.toString())
            return fragment
        }

        fun newInstance(contentJson: SecurityCheckTaskItem): SecurityCheckRecordDetails {
            val fragment = SecurityCheckRecordDetails()
            anjian_task = contentJson
            fragment.update_type = 3
            val json = JSONObject()
            json.put("type", "get_anjian_check_byID")
            // Queries by task_ID, passing the task's own FID as that id.
            json.put("task_ID", anjian_task!!.FID)
            YLog.writeLog("提交json：" + json)
            fragment.requestData(1, 2, Contants.getHttpUrl(), json.toString())
            return fragment
        }

        fun newInstance(contentJson: SecurityCheckRiskItem): SecurityCheckRecordDetails {
            val fragment = SecurityCheckRecordDetails()
            anjian_risk = contentJson
            fragment.update_type = 2
            val json = JSONObject()
            json.put("type", "get_anjian_check_byID")
            // Queries by the risk's task_ID, so the screen shows the check record of the task the
            // risk belongs to.
            json.put("task_ID", anjian_risk!!.task_ID)
            YLog.writeLog("提交json：" + json)
            fragment.requestData(1, 2, Contants.getHttpUrl(), json.toString())
            return fragment
        }
    }

    override fun onResume() {
        super.onResume()
        mParentAty.set_Title_Text_Center("安检记录详情")
    }

    override fun initViews() {

    }

    /**
     * Binds the root container and chooses the bottom action. For update_type 2 or 3 the button
     * may replace this fragment in fl_main with the amend or re-check screen; every other case
     * hides ly_root_edit. It reads the top-level holders, so the matching newInstance overload
     * must have run first.
     */
    override fun findViews() {
        mRootContainer = findViewById(R.id.ly_security_root) as LinearLayout
        var ly_root_edit: View
        // For update_type 2 the button is shown only while the risk's status is not 1;
        // parseRecordRiskInfo treats status 1 as handled.
        if (this.update_type == 2 && anjian_risk!!.status != 1) {
            btnConfirm = findViewById(R.id.btn_security_check_upload) as Button
            btnConfirm!!.text = "隐患处理上报"
            btnConfirm!!.setOnClickListener {
                mParentAty.removeFragment(mParentAty, R.id.fl_main)
                mParentAty.addFragment(SecurityCheckRiskAmend.newInstance(anjian_risk!!), R.id.fl_main, "SecurityCheckRiskAmend")
            }
        } else if (this.update_type == 3 && anjian_task!!.status > 1) {
            // Re-check is offered only for tasks whose status is above 1.
            btnConfirm = findViewById(R.id.btn_security_check_upload) as Button
            btnConfirm!!.text = "再次安检"
            btnConfirm!!.setOnClickListener {
                mParentAty.removeFragment(mParentAty, R.id.fl_main)
                mParentAty.addFragment(SecurityCheckUpload.newInstance(anjian_task!!), R.id.fl_main, "SecurityCheckRiskAmend")
            }
        } else {
            // All of update_type 1 lands here, as do type-2 risks with status 1 and type-3 tasks
            // with status 1 or lower.
            ly_root_edit = findViewById(R.id.ly_root_edit) as LinearLayout
            ly_root_edit.visibility = View.GONE
        }
    }

    /**
     * Receives server replies. what 1 is the check query sent by newInstance, and what 2 is the
     * risk query sent by the hasRisk field. Both read the reply text from the json key and a
     * status from the flag key.
     */
    override fun handleMsg(msg: Message?) {
        val jsonStr = msg?.data?.getString("json")
        val flag = msg?.data?.getString("flag")
        YLog.writeLog("信息:" + jsonStr)
        // The loading dialog is dismissed before branching, so it also closes for replies that no
        // branch handles.
        dismissLoadingDialog()
        when (msg?.what) {
            1 -> {
                // Only the flags "0" and "-1" are acted on; with "-1" the json text itself becomes
                // the toast message.
                if (flag == "0") {
                    parseCheckInfo(jsonStr)
                } else if (flag == "-1") {
                    ToastUtils.showShort(mContext, jsonStr)
                }
            }
            2 -> {
                if (flag == "0") {
                    try {
                        val rootJson = JSONObject(jsonStr)
                        // ret 0 marks success; any other ret shows the server's message field
                        // instead.
                        if (rootJson.getInt("ret") == 0) {
                            val jsonarray = rootJson.getJSONArray("data").toString()
                            // Gson maps the data array to an array of risk items, and only the
                            // first is used. An empty array changes nothing and renders nothing.
                            val list_item = Gson().fromJson<Array<SecurityCheckRiskItem>>(jsonarray, Array<SecurityCheckRiskItem>::class.java).toMutableList()
                            if (list_item.size > 0) {
                                // Replaces the holder that findViews read, so parseRecordRiskInfo
                                // shows the risk returned by the server.
                                anjian_risk = list_item[0]
                                parseRecordRiskInfo()
                            }
                        } else {
                            ToastUtils.showShort(mContext, rootJson.getString("message"))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastUtils.showShort(mContext, e.toString())
                    }
                } else if (flag == "-1") {
                    ToastUtils.showShort(mContext, jsonStr)
                }
            }
            else -> {
            }
        }
    }

    // 显示安检记录信息
    fun parseCheckInfo(jsonStr: String?) {
        // Handles a what-1 reply. When ret is 0 and the data array is not empty, the first record
        // becomes anjian_check. Its content string is parsed as JSON, flattened by initData and
        // then rendered by parseData. The order matters, because parseItemJson reads the maps that
        // initData fills.
        try {
            val rootJson = JSONObject(jsonStr)
            if (rootJson.getInt("ret") == 0) {
                val jsonarray = rootJson.getJSONArray("data").toString()
                val list_item = Gson().fromJson<Array<SecurityCheckItem>>(jsonarray, Array<SecurityCheckItem>::class.java).toMutableList()
                if (list_item.size > 0) {
                    anjian_check = list_item[0]
                    val info = anjian_check!!.content
                    initData(JSONObject(info))
                    parseData()
                }
            } else {
                ToastUtils.showShort(mContext, rootJson.getString("message"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showShort(mContext, e.toString())
        }

    }

    /**
     * Next free index for initData. It starts at 0 and is only increased there.
     */
    var i = 0
    /**
     * Walks the object depth-first in the order keys() yields them, recursing into nested objects
     * and storing each String value under the next index. For example,
     * {"A":"5","B":{"C":"x","D":2}} with i at 0 gives keys {0:A,1:C} and values {0:"5",1:"x"}.
     */
    private fun initData(mapJSON: JSONObject) {
        val iterator = mapJSON.keys()
        while (iterator.hasNext()) {
            val key = iterator.next() as String
            val value = mapJSON.get(key)
            if (value is JSONObject) {
                initData(value)
            } else if (value is String) {
                Edit_PropertyKeyMap.put(i, key)
                Edit_PropertyValueMap.put(i, value)
                i++
            }
        }
    }

    /**
     * Fills the header from anjian_check, adds the optional not-entered section, then renders each
     * template entry at top level. It relies on initData having filled the value maps and on
     * findViews having bound mRootContainer.
     */
    private fun parseData() {
        (findViewById(R.id.tv_task_address) as TextView).text = "[${anjian_check!!.type}] ${anjian_check!!.address}"
        (findViewById(R.id.tv_task_name) as TextView).text = "${DateUtils.formateDateFromServer(anjian_check!!.createTime)} [${anjian_check!!.userName}]"
        // A non-null userName_1 is the only test for this section. Its date, user and pics_1
        // photos are shown above the template fields.
        if (anjian_check!!.userName_1 != null) {// 如果有未入户检查情况
            val view = LayoutInflater.from(mContext).inflate(R.layout.security_title_item, null)
            val tv = view.findViewById(R.id.tv_title) as TextView
            tv.text = "未入户检查"
            mRootContainer.addView(view)
            val textView = TextView(mContext)
            textView.text = "${DateUtils.formateDateFromServer(anjian_check!!.createTime_1)}   ${anjian_check!!.userName_1}"
            val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            lp.setMargins(Utils.dip2px(mContext, 16f), 0, 0, 0)
            textView.layoutParams = lp
            mRootContainer.addView(textView)
            val pic_ll = LayoutInflater.from(mContext).inflate(R.layout.auto_generate_pic_item_layout, null)
            val pic_ll1 = pic_ll as LinearLayout
            val gv_pic = pic_ll1.findViewById(R.id.gv_pic) as NoScroolGridView
            val tv_text = pic_ll1.findViewById(R.id.gv_pic_text) as TextView
            // A null or empty pics_1 shows 无照片 in place of a grid.
            if (anjian_check!!.pics_1 != null) {
                if (anjian_check!!.pics_1 != "") {
                    tv_text.text = "未入户照片"
                    // pics_1 holds a comma-separated list of image entries, one per thumbnail.
                    val list = Utils.StringToArrayList(anjian_check!!.pics_1, ",") as ArrayList<String>// 照片集合
                    val adapter = LookGridAdapter(mContext, list)
                    gv_pic.adapter = adapter
                    adapter.setListViewHeightBasedOnChildren(gv_pic)
                    // Tapping a thumbnail opens ShowBigImageActivity with the tapped position, the
                    // whole list and type "look", using request code 100.
                    gv_pic.setOnItemClickListener { parent, view, position, id ->
                        val intent = Intent()
                        intent.setClass(mContext, ShowBigImageActivity::class.java)
                        val bundle = Bundle()
                        bundle.putInt("Id", position)
                        bundle.putString("type", "look")
                        bundle.putStringArrayList("picList", list)
                        intent.putExtras(bundle)
                        startActivityForResult(intent, 100)
                    }
                } else {
                    tv_text.text = "无照片"
                }
            } else {
                tv_text.text = "无照片"
            }
            mRootContainer.addView(pic_ll1)
        }
/*  *************  以下为安检信息********************************************/
        val property = SharedUtils.get_user_anjian(mContext, "")
        if (!TextUtils.isEmpty(property)) {
            //初始化属性变量项
            try {
                val rootList = JSONObject(property)
                if (rootList.has("Edit_Attributes")) {
                    var propertyList = rootList.getJSONArray("Edit_Attributes")
                    var project = anjian_check!!.type
                    // Records whose type is 工商 use Edit_Attributes_gongshang when the template has
                    // it; otherwise they fall back to Edit_Attributes.
                    if (project == "工商" && rootList.has("Edit_Attributes_gongshang")) {// 如果是工商
                        propertyList = rootList.getJSONArray("Edit_Attributes_gongshang")
                    }
                    for (j in 0 until propertyList.length()) {
                        parseItemJson(propertyList.getJSONObject(j), mRootContainer, true)
                    }
                }
                LogUtils.i("dddd", "${Edit_TypePropertyMap.size}个")
                LogUtils.i("dddd", Edit_TypePropertyMap.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    //将Json解析成根容器下的view    @param 若为最顶层则为true
    private fun parseItemJson(item: JSONObject, mRootContainer: ViewGroup, isTop: Boolean) {
        // @Title
        //  radio_group,
        //  hasRisk,
        //  checkbox_group,
        //  Photo  照片组件
        //  signature  签名
        //  @Int
        //  @Double
        //  @string
        when (item.getString("type")) {
            "sub_objects" -> {
                // Dispatches on the item's type. A top-level sub_objects gets a title view, and
                // its children are added as non-top items straight into the same container. A
                // sub_objects group never consumes a variable_Id itself.
                if (isTop) {
                    val view = LayoutInflater.from(mContext).inflate(R.layout.security_title_item, null)
                    val tv = view.findViewById(R.id.tv_title) as TextView
                    tv.text = item.getString("label")
                    mRootContainer.addView(view)
                    for (j in 0..item.getJSONArray("content").length() - 1) {
                        parseItemJson(item.getJSONArray("content").getJSONObject(j), mRootContainer, false)
                    }
                } else {
                    // A nested group gets an indented label and a new vertical LinearLayout that
                    // holds its children. Because the 16dp margin applies at each level, deeper
                    // groups indent further.
                    val textView = TextView(mContext)
                    textView.text = item.getString("label")
                    val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    lp.setMargins(Utils.dip2px(mContext, 16f), 0, 0, 0)
                    textView.layoutParams = lp
                    mRootContainer.addView(textView)
                    val ll = LinearLayout(mContext)
                    ll.orientation = LinearLayout.VERTICAL
                    ll.layoutParams = lp
                    mRootContainer.addView(ll)
                    for (j in 0..item.getJSONArray("content").length() - 1) {
                        parseItemJson(item.getJSONArray("content").getJSONObject(j), ll, false)
                    }
                }
            }
        // 若为基本类型
            "string", "Int", "Double" -> {
                // string, Int and Double render as a disabled EditText in an indented row. At top
                // level the label becomes a title above the row; when nested, the label is placed
                // inside the row before the field.
                val ll = LinearLayout(mContext)
                var lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                lp.setMargins(Utils.dip2px(mContext, 16f), 0, Utils.dip2px(mContext, 16f), 0)
                ll.layoutParams = lp
                if (isTop) {
                    val view = LayoutInflater.from(mContext).inflate(R.layout.security_title_item, null)
                    val tv = view.findViewById(R.id.tv_title) as TextView
                    tv.text = item.getString("label")
                    mRootContainer.addView(view)
                } else {
                    val textView = TextView(mContext)
                    textView.text = item.getString("label")
                    ll.addView(textView)
                }
                val et = EditText(mContext)
                et.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                when (item.getString("type")) {
                    "Double" -> et.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER
                    "Int" -> et.inputType = InputType.TYPE_CLASS_NUMBER
                }
                // The field takes the current variable_Id as its view id and is disabled, so the
                // value cannot be edited here.
                et.id = variable_Id
                et.isEnabled = false
                // A saved value is shown only when the flattened content has a key at this same
                // index and that key equals the label. With keys {0:"Area"}, a first field
                // labelled Area shows value 0, while a first field labelled Size shows nothing.
                if (Edit_PropertyKeyMap.containsKey(variable_Id) && Edit_PropertyKeyMap[variable_Id] == item.getString("label")) {
                    val value = Edit_PropertyValueMap[variable_Id]
                    if (!TextUtils.isEmpty(value)) {
                        et.setText(value)
                    }
                }
                // id赋值为属性id
                ll.addView(et)
                // An optional meter text is shown after the field, in the same row.
                if (item.has("meter")) {
                    val textView = TextView(mContext)
                    textView.text = item.getString("meter")
                    ll.addView(textView)
                }
                mRootContainer.addView(ll)
                // The index advances whether or not a value matched, so a missing or extra content
                // entry shifts the index for every later field.
                variable_Id++
            }
            else -> {
                // All other types get a title at top level, or a padded, indented label when
                // nested, before their type-specific views. For unrecognised types that label is
                // all that is shown.
                if (isTop) {
                    val view = LayoutInflater.from(mContext).inflate(R.layout.security_title_item, null)
                    val tv = view.findViewById(R.id.tv_title) as TextView
                    tv.text = item.getString("label")
                    mRootContainer.addView(view)
                } else {
                    val textView = TextView(mContext)
                    textView.text = item.getString("label")
                    val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    lp.setMargins(Utils.dip2px(mContext, 16f), 0, 0, 0)
                    val pd = mContext.dp2px(10)
                    textView.setPadding(0, pd, 0, mContext.dp2px(10))
                    textView.layoutParams = lp
                    mRootContainer.addView(textView)
                }
                // 显示提前保存的值
                var value: String = ""
                // Uses the same index-and-label match as the basic types; value stays "" when
                // nothing matches.
                if (Edit_PropertyKeyMap.containsKey(variable_Id) && Edit_PropertyKeyMap[variable_Id] == item.getString("label")) {
                    value = (Edit_PropertyValueMap[variable_Id]) ?: ""
                }
                when (item.getString("type")) {
                    "label" -> {
                        // A label renders its HTML content only when the item has content or is
                        // nested, and it consumes an index only in that case.
                        if (item.has("content") || !isTop) {
                            val textview = TextView(mContext)
                            val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                            lp.setMargins(Utils.dip2px(mContext, 16f), 0, 0, 0)
                            textview.layoutParams = lp
                            // The flags overload of Html.fromHtml is used from API 24 (N) on;
                            // older versions use the single-argument form.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                textview.text = Html.fromHtml(item.getString("content"))
                            } else {
                                textview.text = Html.fromHtml(item.getString("content"), Html.FROM_HTML_MODE_LEGACY)
                            }
                            textview.id = variable_Id
                            mRootContainer.addView(textview)
                            variable_Id++
                        }
                    }
                    "radio_group" -> {
                        // Options are laid out three per row inside a MutilRadioGroup. Each cell
                        // has width 0 and weight 1 against a weight sum of 3, so cells share the
                        // row equally and a short last row leaves empty space.
                        if (item.has("content")) {
                            val ja = item.getJSONArray("content")
                            val radioGroup = MutilRadioGroup(mContext)
                            radioGroup.orientation = RadioGroup.VERTICAL
                            val lp = RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1f)
                            var k = 0
                            while (k < ja.length()) {
                                val ll = LinearLayout(mContext)
                                ll.orientation = LinearLayout.HORIZONTAL
                                val lp2 = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                                lp2.setMargins(Utils.dip2px(mContext, 16f), 0, 0, 0)
                                ll.layoutParams = lp2
                                ll.gravity = Gravity.CENTER_VERTICAL
                                val countWeight = 3
                                ll.setWeightSum(countWeight.toFloat())
                                var j = 0
                                while (j < countWeight) {
                                    if (k >= ja.length()) break
                                    var content: CharSequence = ja.getString(k)
                                    // An option of the form text@type shows a radio button with
                                    // the text before @ next to a disabled EditText. A type of Int
                                    // or Double only sets that field's keyboard type.
                                    if (content.contains("@")) {
                                        var content_type = content.split("@")
                                        if (content_type.size >= 2) {
                                            var ll2 = LinearLayout(mContext)
                                            var rb = RadioButton(mContext)
                                            rb.text = content_type[0]
                                            var et = EditText(mContext)
                                            et.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                                            if (content_type[1] == "Int") {
                                                et.inputType = InputType.TYPE_CLASS_NUMBER
                                            } else if (content_type[1] == "Double") {
                                                et.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER
                                            }
                                            // For option Other@Int and saved value Other12, the
                                            // button is checked and the field shows 12, the part
                                            // of the value after the option text.
                                            if (value != "") {// 如果就值不为空 则赋值
                                                if ((value as String).startsWith(content_type[0])) {
                                                    rb.isChecked = true
                                                    var valueAfter = value.substring(content_type[0].length)
                                                    et.setText(valueAfter)
                                                }
                                            }
                                            et.isEnabled = false
                                            rb.isClickable = false
                                            ll2.addView(rb)
                                            ll2.addView(et)
                                            ll.addView(ll2, lp)
                                        }
                                    } else {
                                        var rb = RadioButton(mContext)
                                        rb.text = content
                                        // Plain options are checked only when they exactly equal
                                        // the saved value.
                                        if (value != "" && value == content) {// 如果就值不为空 则赋值
                                            rb.isChecked = true
                                        }
                                        rb.isClickable = false
                                        ll.addView(rb, lp)
                                    }
                                    k++
                                    j++
                                }
                                radioGroup.addView(ll)
                            }
                            // The whole group takes a single variable_Id, however many options it
                            // has.
                            radioGroup.id = variable_Id
                            mRootContainer.addView(radioGroup)
                            variable_Id++
                        }
                    }
                    "radio_group_status" -> {
                        if (item.has("content")) {
                            val ja = item.getJSONArray("content")
                            val radioGroup = MutilRadioGroup(mContext)
                            // All options sit in one horizontal, indented row with equal weights.
                            radioGroup.orientation = RadioGroup.HORIZONTAL
                            val lp = RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT)
                            lp.setMargins(Utils.dip2px(mContext, 16f), 0, 0, 0)
                            radioGroup.layoutParams = lp
                            val lp2 = RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1f)
                            for (k in 0..ja.length() - 1) {
                                val content: String = ja.getString(k)
                                val rb = RadioButton(mContext)
                                rb.text = content
                                // Button ids run from 1 to n in option order within the group,
                                // separate from variable_Id.
                                rb.id = k + 1
                                if (value != "" && content == value) {// 如果就值不为空 则赋值
                                    rb.isChecked = true
                                }
                                rb.isClickable = false
                                radioGroup.addView(rb, lp2)
                            }
                            radioGroup.id = variable_Id
                            mRootContainer.addView(radioGroup)
                            variable_Id++
                        }
                    }
                    "checkbox_group" -> {
                        // Checkbox options are also laid out three per row, inside a vertical
                        // LinearLayout that takes variable_Id as its id. None of the boxes can be
                        // clicked.
                        if (item.has("content")) {
                            val ja = item.getJSONArray("content")
                            val cb_ll = LinearLayout(mContext)
                            cb_ll.orientation = LinearLayout.VERTICAL
                            cb_ll.id = variable_Id
                            val lp = RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1f)
                            var k = 0
                            while (k < ja.length()) {
                                val ll = LinearLayout(mContext)
                                ll.orientation = LinearLayout.HORIZONTAL
                                val lp2 = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                                lp2.setMargins(Utils.dip2px(mContext, 16f), 0, 0, 0)
                                ll.layoutParams = lp2
                                ll.gravity = Gravity.CENTER_VERTICAL
                                val ll_Count = 3
                                ll.setWeightSum(ll_Count.toFloat())
                                for (j in 0..ll_Count - 1) {
                                    if (k < ja.length()) {
                                        val content: String = ja.getString(k)
                                        val cb = CheckBox(mContext)
                                        cb.text = content
                                        cb.isClickable = false
                                        if (value != "") {// 如果就值不为空 则赋值
                                            // The saved value is a comma list: A,C checks the
                                            // boxes labelled A and C and leaves B unchecked. Each
                                            // part is compared exactly, so a space after a comma
                                            // prevents a match.
                                            for (j in (value as String).split(",")) {
                                                if (j == content) {
                                                    cb.isChecked = true
                                                }
                                            }
                                        }
                                        ll.addView(cb, lp)
                                    } else {
                                        break
                                    }
                                    k++
                                }
                                cb_ll.addView(ll)
                            }
                            mRootContainer.addView(cb_ll)
                            // The whole checkbox group consumes one index.
                            variable_Id++
                        }
                    }
                    "Photo" -> {
                        val pic_ll = LayoutInflater.from(mContext).inflate(R.layout.auto_generate_pic_item_layout, null)
                        val pic_ll1 = pic_ll as LinearLayout
                        val gv_pic = pic_ll1.findViewById(R.id.gv_pic) as NoScroolGridView
                        val tv_text = pic_ll1.findViewById(R.id.gv_pic_text) as TextView
                        // Photos come from the record's pics field, not from the flattened
                        // content, and this type consumes no variable_Id.
                        if (anjian_check!!.pics != null) {
                            if (anjian_check!!.pics != "") {
                                tv_text.text = item.getString("label")
                                var list = Utils.StringToArrayList(anjian_check!!.pics, ",") as ArrayList<String>// 照片集合
                                val adapter = LookGridAdapter(mContext, list)
                                gv_pic.adapter = adapter
                                adapter.setListViewHeightBasedOnChildren(gv_pic)
                                gv_pic.setOnItemClickListener { parent, view, position, id ->
                                    val intent = Intent()
                                    intent.setClass(mContext, ShowBigImageActivity::class.java)
                                    val bundle = Bundle()
                                    bundle.putInt("Id", position)
                                    bundle.putString("type", "look")
                                    bundle.putStringArrayList("picList", list)
                                    intent.putExtras(bundle)
                                    startActivityForResult(intent, 100)
                                }
                            } else {
                                tv_text.text = "无照片"
                            }
                        } else {
                            tv_text.text = "无照片"
                        }
                        mRootContainer.addView(pic_ll1)
                    }
                    "hasRisk" -> {
                        // Shows a checkbox and creates hasRisk_ll, the container that
                        // parseRecordRiskInfo later fills. This type consumes no variable_Id.
                        var hasRisk = CheckBox(mContext)
                        hasRisk_ll = LinearLayout(mContext)
                        hasRisk_ll.orientation = LinearLayout.VERTICAL
                        hasRisk.text = "有"
                        mRootContainer.addView(hasRisk)
                        mRootContainer.addView(hasRisk_ll)
                        // The box is checked and the risk query is sent only when the record's
                        // hasRisk is 1. The what-2 reply arrives in handleMsg after this container
                        // exists.
                        if (anjian_check!!.hasRisk == 1) {
                            hasRisk.isChecked = true
                            val json = HashMap<String, Any>()
                            json["type"] = "get_anjian_risk"
                            json["project"] = anjian_check!!.project
                            json["task_ID"] = anjian_check!!.task_ID
                            // Sent with responseDataNotEncrypt and a map instead of a JSON string;
                            // the first argument, 2, selects handleMsg's second branch.
                            responseDataNotEncrypt(2, 2, Contants.getHttpUrl(), json)
                        }
                    }
                    "signature" -> {
                        // Shows the images named in the saved value as a grid, with the label
                        // above it and variable_Id as the grid's id. An empty value leaves the
                        // grid empty.
                        val pic_ll = LayoutInflater.from(mContext).inflate(R.layout.auto_generate_pic_item_layout, null)
                        val pic_ll1 = pic_ll as LinearLayout
                        val gv_pic = pic_ll1.findViewById(R.id.gv_pic) as NoScroolGridView
                        val tv_text = pic_ll1.findViewById(R.id.gv_pic_text) as TextView
                        tv_text.text = item.getString("label")
                        gv_pic.id = variable_Id
                        if (value != "") {
                            val list = Utils.StringToArrayList(value as String, ",") as ArrayList<String>// 照片集合
                            val adapter = LookGridAdapter(mContext, list)
                            gv_pic.adapter = adapter
                            adapter.setListViewHeightBasedOnChildren(gv_pic)
                            gv_pic.setOnItemClickListener { parent, view, position, id ->
                                val intent = Intent()
                                intent.setClass(mContext, ShowBigImageActivity::class.java)
                                val bundle = Bundle()
                                bundle.putInt("Id", position)
                                bundle.putString("type", "look")
                                bundle.putStringArrayList("picList", list)
                                intent.putExtras(bundle)
                                startActivityForResult(intent, 100)
                            }
                        }
                        mRootContainer.addView(pic_ll1)
                        variable_Id++
                    }
                    else -> {
                        // "无"
                    }
                }
            }
        }// end when
    }

    /**
     * Appends the loaded risk to hasRisk_ll: its description and photos and, when status is 1, a
     * checked "handled" box with the amend time and user, the amend description and the amend
     * photos. hasRisk_ll is lateinit and assigned only in the hasRisk branch, so calling this
     * before that branch has run throws UninitializedPropertyAccessException.
     */
    fun parseRecordRiskInfo() {
        val ll = LinearLayout(mContext)
        var lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Uses a 10dp start margin and a 16dp end margin; the same params object is reused for the
        // amend description row below.
        lp.setMargins(Utils.dip2px(mContext, 10f), 0, Utils.dip2px(mContext, 16f), 0)
        ll.layoutParams = lp
        // 隐患描述
        val textView = TextView(mContext)
        textView.text = "隐患描述"
        ll.addView(textView)
        val et = EditText(mContext)
        et.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
        et.setText(anjian_risk!!.descr)
        ll.addView(et)
        hasRisk_ll.addView(ll)
        // 隐患图片
        val pic_ll = LayoutInflater.from(mContext).inflate(R.layout.auto_generate_pic_item_layout, null)
        val pic_ll1 = pic_ll as LinearLayout
        val gv_pic = pic_ll1.findViewById(R.id.gv_pic) as NoScroolGridView
        val tv_text = pic_ll1.findViewById(R.id.gv_pic_text) as TextView
        tv_text.text = "隐患照片"
        // A null or empty pics shows 无照片 instead of a grid.
        if (anjian_risk!!.pics != null) {
            if (anjian_risk!!.pics != "") {
                val list = Utils.StringToArrayList(anjian_risk!!.pics, ",") as ArrayList<String>// 照片集合
                val adapter = LookGridAdapter(mContext, list)
                gv_pic.adapter = adapter
                adapter.setListViewHeightBasedOnChildren(gv_pic)
                gv_pic.setOnItemClickListener { parent, view, position, id ->
                    val intent = Intent()
                    intent.setClass(mContext, ShowBigImageActivity::class.java)
                    val bundle = Bundle()
                    bundle.putInt("Id", position)
                    bundle.putString("type", "look")
                    bundle.putStringArrayList("picList", list)
                    intent.putExtras(bundle)
                    startActivityForResult(intent, 100)
                }
            } else {
                tv_text.text = "无照片"
            }
        } else {
            tv_text.text = "无照片"
        }
        hasRisk_ll.addView(pic_ll1)
        // Status 1 marks the risk as handled, the same test findViews uses to withhold the amend
        // button for update_type 2.
        if (anjian_risk!!.status == 1) {
            var hasRisk = CheckBox(mContext)
            hasRisk.isChecked = true
            hasRisk.text = "已处理 ${DateUtils.formateDateFromServer(anjian_risk!!.AmendTime)} [${anjian_risk!!.userNameAmend}]"
            hasRisk_ll.addView(hasRisk)
            // 隐患处理描述
            val ll = LinearLayout(mContext)
            // Shares the layout params of the first description row, so both rows get the same
            // margins.
            ll.layoutParams = lp
            val textView = TextView(mContext)
            textView.text = "隐患处理描述"
            ll.addView(textView)
            val et = EditText(mContext)
            et.setText(anjian_risk!!.descrAmend)
            ll.addView(et)
            hasRisk_ll.addView(ll)
            // 隐患处理图片
            val pic_ll = LayoutInflater.from(mContext).inflate(R.layout.auto_generate_pic_item_layout, null)
            val pic_ll1 = pic_ll as LinearLayout
            val gv_pic = pic_ll1.findViewById(R.id.gv_pic) as NoScroolGridView
            val tv_text = pic_ll1.findViewById(R.id.gv_pic_text) as TextView
            tv_text.text = "隐患处理照片"
            if (anjian_risk!!.picsAmend != null) {
                if (anjian_risk!!.picsAmend != "") {
                    val list = Utils.StringToArrayList(anjian_risk!!.picsAmend, ",") as ArrayList<String>// 照片集合
                    val adapter = LookGridAdapter(mContext, list)
                    gv_pic.adapter = adapter
                    adapter.setListViewHeightBasedOnChildren(gv_pic)
                    gv_pic.setOnItemClickListener { parent, view, position, id ->
                        val intent = Intent()
                        intent.setClass(mContext, ShowBigImageActivity::class.java)
                        val bundle = Bundle()
                        bundle.putInt("Id", position)
                        bundle.putString("type", "look")
                        bundle.putStringArrayList("picList", list)
                        intent.putExtras(bundle)
                        startActivityForResult(intent, 100)
                    }
                } else {
                    tv_text.text = "无照片"
                }
            } else {
                tv_text.text = "无照片"
            }
            hasRisk_ll.addView(pic_ll1)
        }
    }
}
