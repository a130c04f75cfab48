/*
 * Renders an inspection form from attribute JSON, collects the answers and sends them to the
 * server as a chain of uploads. parseData walks the JSON twice. initAllTreeData builds a
 * three-level map of "label#type#index" keys, and parseItemJson creates the views, giving each
 * answer control an id from variable_Id. Both count from 10000 in the same depth-first order, so
 * the index in a key is the id of its control. On submit, generateUploadFiled walks the map and
 * reads each control back through findValueByType, but only when leafIndex and variable_Id reached
 * the same count. The photo, signature and hazard uploads are chained through HttpHelper callbacks
 * and the handleMsg tags 1 to 3, which share the photo lists, riskStored and the confirm button's
 * enabled state.
 */
package com.evlalio.fragment

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.os.Parcelable
import android.text.Html
import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import quarelor.system.dlgk.com.arcgis_app.R

import com.evlalio.activity.ShowBigImageActivity
import com.evlalio.adapter.GridAdapter
import com.evlalio.adapter.LookGridAdapter
import com.evlalio.bean.ImageGridData
import com.evlalio.bean.SecurityCheckRiskItem
import com.evlalio.bean.SecurityCheckTaskItem
import com.evlalio.bean.User
import com.evlalio.callback.OnImageCompressListener
import com.evlalio.until.BitmapUtils
import com.evlalio.until.Contants
import com.evlalio.until.DateUtils
import com.evlalio.until.PhotoUtils
import com.evlalio.until.SharedUtils
import com.evlalio.until.ToastUtils
import com.evlalio.until.Utils
import com.evlalio.until.http.HttpHelper
import com.evlalio.until.http.ICallBack
import com.evlalio.until.log.YLog
import com.evlalio.until.signature.view.SignatrureActivity
import com.evlalio.until.view.MutilRadioGroup
import com.evlalio.until.view.NoScroolGridView
import com.google.gson.Gson
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.weldalia.common.extentions.dp2px

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

/** Handler消息 起始下标  */
private const val startIndex = 10000

/****************************************HTTP消息************************************/
/** 上报安检任务  */
private const val HTTP_EVENT_UPLOAD = 1

/** 上报安检项  */
private const val HTTP_RISK_UPLOAD = 2

/** 获取安检分类任务  */
private const val HTTP_RECORDS_RISK = 3

/**
 * Bundle key shared by newInstance, which writes the task, and anjian_task, which reads it back;
 * the two must use the same key.
 */
private const val ARG_TASK = "task"

/**
 * Builds the inspection form at runtime from the attribute JSON stored by SharedUtils. Answers are
 * read back by widget id and submitted together with photos, an optional signature and an optional
 * hazard record. The task comes in the arguments through newInstance(item), because parseData and
 * every upload step read it.
 */
class SecurityCheckUpload : BaseFragment() {
    // 当前安检任务 (from the arguments, so a fragment that the system recreates keeps it)
    private val anjian_task get() = requireArguments().getSerializable(ARG_TASK) as SecurityCheckTaskItem
    // 当前任务的隐患记录 (per form, so a hazard loaded for one task is never updated from another)
    private lateinit var anjian_risk: SecurityCheckRiskItem
    /**
     * Every generated view is added here or into a layout nested in it; lateinit, so findViews has
     * to run before parseData touches it.
     */
    private lateinit var mRootContainer: LinearLayout
    /**
     * Top key maps to second-level keys, which map to lists of third-level keys. Each key is
     * "label#type#index", and the index is the id parseItemJson gave that control. LinkedHashMap
     * keeps the JSON order, so the submitted content follows the form order.
     */
    private lateinit var treeEditAllProperty: MutableMap<String, MutableMap<String, MutableList<String>>> //树形结构所有节点
    /**
     * Assigned only when the JSON has a hasRisk item, together with hasRisk_ll; reading either
     * before that throws UninitializedPropertyAccessException, which is why initViews and
     * handleMsg test isInitialized.
     */
    private lateinit var hasRisk_radio: CheckBox
    private lateinit var hasRisk_ll: LinearLayout
    /**
     * Rebuilt each time the hazard box is ticked, so text typed before an untick is lost; null
     * until the first tick.
     */
    private var has_risk_edittext: EditText? = null
    /**
     * Disabled for the length of a submit chain and enabled again on each failure path and when
     * the tag 1 reply arrives.
     */
    private var btnConfirm: TextView? = null
    /**
     * 0 means no status picked and blocks submission. Otherwise it holds the checked button id
     * from radio_group_status, which is the option position plus one: with options ["A","B"],
     * picking "B" gives 2.
     */
    private var task_status = 0
    /**
     * Parsed in initViews from the stored user details; when null, the add requests go out without
     * the user and task fields and the upload URLs contain "null" as the project.
     */
    private var user: User? = null
    /**
     * Current picker selection for the main photos, handed back to the picker so it opens with
     * these marked. Picker results are appended here and to mPicList; camera shots from
     * showPhoto_camera go only to mPicList.
     */
    var localMedias: ArrayList<LocalMedia>? = null
    /**
     * Request code for the camera; a RESULT_OK makes onActivityResult compress the photo path
     * stored in SharedUtils.
     */
    private val ACTION_TAKE_CAMERA: Int = 100

    //    <!-- 相册相关-->
    var mPicList: MutableList<ImageGridData> = ArrayList()
    /**
     * Refilled on each uploadPic with the file names of the main photos that still exist on disk.
     */
    private val mPicName = ArrayList<String>()//上传图片名list
    /**
     * Created when a Photo item is built and null otherwise, which is why each refresh goes
     * through ?.
     */
    var mGridAdaper: GridAdapter? = null // 表格适配器

    //    <!--隐患相关-->
    var localMedias1: ArrayList<LocalMedia>? = null
    /**
     * Hazard photo paths; kept across unticking and re-ticking the hazard box, because only the
     * views are rebuilt.
     */
    var mPicList1: MutableList<ImageGridData> = ArrayList()
    /**
     * Request code for the main photo viewer, which returns the positions the user deleted.
     */
    private val TAG_NOTIFIA_PIC_CHANGE = 101
    private val TAG_NOTIFIA_PIC_CHANGE_RISK = 104
    /**
     * Recreated on each tick of the hazard box and bound to the same mPicList1, so earlier hazard
     * photos show again.
     */
    var mGridAdaper1: GridAdapter? = null // 表格适配器
    /**
     * Refilled on each uploadPic_risk with the names of the hazard files that exist on disk.
     */
    private val mPicName1 = ArrayList<String>()//上传图片名list
    /**
     * Built in parseData as "(xiaoqu) address", or just the address when xiaoqu is null: xiaoqu
     * "A" and address "B" give "(A) B". Both add requests send it, with " [name]" appended when
     * the task has a name.
     */
    private var task_address = ""

    //    <!--签名相关-->
    private val TAG_NOTIFIA_PIC_CHANGE_SIGNATURE = 103
    /**
     * Request code for the signature screen, which returns the saved image path under
     * SignatrureActivity.TAG_NOTIFIY_SIGNATURE.
     */
    private val ACTION_SIGNATURE = 102
    /**
     * Holds at most one signature path through onActivityResult, which adds to an empty list and
     * otherwise overwrites item 0.
     */
    private var mSignaturePicList: MutableList<ImageGridData> = ArrayList()
    private var mSignatureGridAdaper: GridAdapter? = null
    /**
     * Set only by a signature item with "require": true and never reset, so one such item makes
     * the signature mandatory for the whole form.
     */
    private var signatureExists = false // 是否必须签名

    /**
     * parseItemJson advances it once per answer item: text, date, photo, label (even one that
     * shows nothing), hasRisk and signature items, and the group types when they have content.
     * Groups themselves take no id, matching initAllTreeData.
     */
    private var variable_Id = 10000    //用来作为生成的控件id  【必须10000开始】和关键字id加以区分  用id去获取对应的控件内容，再加以分析  找到对应的属性值
    /**
     * Mirrors the hazard checkbox; it picks the branch in uploadEvent_start and the hasRisk flag
     * in uploadEvent.
     */
    private var has_Risk_boolean: Boolean = false
    /**
     * Once true, a retried submit skips resending the hazard and starts at uploadSignatureEvent;
     * it is never cleared.
     */
    private var riskStored = false // 隐患记录已提交成功
    /**
     * After initAllTreeData it equals 10000 plus the number of leaves in the JSON, so it can be
     * checked against variable_Id.
     */
    private var leafIndex = 10000  // 树形结构开始的节点位次  EditText对应    每递增一个节点，+1
    /**
     * The key is the radio group's id: variable_Id has not been advanced yet when an "@" option is
     * stored. The value is the text before "@". A group with two such options keeps only the later
     * one.
     */
    private val Edit_RadioBtnExtraInputMap = HashMap<Int, String>() // 带附加输入的单选项 存放map   key：控件id，value:选项文字
    /**
     * Holds the isRisk groups currently answered "是", mapped to their item label. A non-empty map
     * keeps the hazard box ticked.
     */
    private val Edit_RadioBtn_risk_Map = HashMap<Int, String>() // 岗位危险源 存放map 选择项对应 岗位危险源   key：id，value:危险源内容


    override fun findViews() {
        mRootContainer = findViewById(R.id.ly_security_root) as LinearLayout
        btnConfirm = findViewById(R.id.btn_security_check_upload) as TextView
    }

    override fun initViews() {
        // user is read only when requests and upload URLs are built, so parsing it here before the
        // form is enough.
        user = Utils.analyseUserMsg(SharedUtils.getUserDetails(mContext))
        parseData()
        // anjian_risk is already set here only if the tag 3 reply from newInstance arrived before
        // the views were built; otherwise handleMsg case 3 draws it later. Without a hasRisk item
        // in the form there is nowhere to draw it.
        if (::anjian_risk.isInitialized && ::hasRisk_ll.isInitialized) {
            parseRecordRiskInfo()
        }
        // The click only starts the checks; the requests run asynchronously and report back
        // through callbacks and handleMsg.
        btnConfirm?.setOnClickListener { uploadEvent_start() }
    }

    /**
     * Dispatches on the request codes started from this fragment. Any result other than RESULT_OK
     * leaves the lists untouched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == TAG_NOTIFIA_PIC_CHANGE) {
            if (resultCode == Activity.RESULT_OK) {
                // The photo viewers return the deleted positions under this extra; the matching
                // notify method removes those items.
                val restulList = data!!.getIntegerArrayListExtra("ShowBigImageActivity.DELETE_PIC_LIST")
                notifyDataSetChanged(restulList!!)
            }
        } else if (requestCode == TAG_NOTIFIA_PIC_CHANGE_RISK) {
            if (resultCode == Activity.RESULT_OK) {
                val restulList = data!!.getIntegerArrayListExtra("ShowBigImageActivity.DELETE_PIC_LIST")
                notifyDataSetChanged_risk(restulList!!)
            }
        } else if (requestCode == ACTION_TAKE_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                showPhoto_camera()
            }
        } else if (requestCode == TAG_NOTIFIA_PIC_CHANGE_SIGNATURE) {
            if (resultCode == Activity.RESULT_OK) {
                val restulList = data!!.getIntegerArrayListExtra("ShowBigImageActivity.DELETE_PIC_LIST")
                notifySignatureDateSetChanged(restulList!!)
            }
        } else if (requestCode == ACTION_SIGNATURE) {
            // A cancelled signature screen or a missing path leaves the current signature in
            // place.
            if (resultCode == Activity.RESULT_OK) {
                val signaturePath = data?.getStringExtra(SignatrureActivity.TAG_NOTIFIY_SIGNATURE)
                if (null != signaturePath) {
                    // The first signature is added; later ones overwrite item 0, so the list never
                    // grows past one here.
                    if (mSignaturePicList.size == 0) {
                        mSignaturePicList.add(ImageGridData(signaturePath))
                        mSignatureGridAdaper?.notifyDataSetChanged()

                    } else if (mSignaturePicList.size == 1) {
                        mSignaturePicList[0].filePath = signaturePath
                        mSignatureGridAdaper?.notifyDataSetChanged()
                    }
                    YLog.writeLog("signaturePath is $signaturePath")
                }
            }
        }
    }

    /**
     * Compresses the file the camera wrote to the path saved in SharedUtils and appends the
     * compressed file's path to mPicList. The adapter is refreshed from the callback, because the
     * compression reports back asynchronously.
     */
    private fun showPhoto_camera() {
        val path = SharedUtils.get_PHOTO_PATH_CARAMA(mContext)

        BitmapUtils.compressPicture_Path(mContext, path, object : OnImageCompressListener {
            override fun onSuccess(file: File?) {
                YLog.writeLog("photoPath is " + file?.absolutePath)
                if (file != null) {
                    val photoPath = file.absolutePath
                    if (photoPath != null) {
                        // Camera photos are not added to localMedias, so the picker's selection
                        // does not include them.
                        mPicList.add(ImageGridData(photoPath))
                        mGridAdaper?.notifyDataSetChanged()
                    }
                }
            }

            override fun onStart() {
            }

            // A failed compression adds nothing and shows the error text.
            override fun onError(e: Throwable?) {
                ToastUtils.showShort(mContext, e.toString())
            }
        })
    }

    /**
     * Sets the parent's title on each resume, which also covers returning from the picker, viewer
     * or signature screens.
     */
    override fun onResume() {
        super.onResume()
        mParentAty.set_Title_Text_Center("安检上报")
    }


    /**
     * Only logs the orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.i("TAG", " 安检上报配置更改回调:" + newConfig.orientation)
    }

    /*-------------------------------------------------表格逻辑 拍照 start-------------------------------------------------*/

    /**
     * 根据返回的图片参数 更新图片信息
     *
     * @param list   存放是位置数组，然后寻找对应的图片，删除
     */
    private fun notifyDataSetChanged(list: ArrayList<Int>) {
        // The items are collected first and removed afterwards by value, so the positions stay
        // valid while looping. For example, positions [0, 2] on three photos remove the first and
        // last and keep the middle one, where removing by index would shift the second position.
        val tempList = ArrayList<ImageGridData>()
        val tempMediaList = ArrayList<LocalMedia>()
        // A position past the end of either list is skipped for that list.
        for (location in list) {
            if (location < mPicList.size) {
                tempList.add(mPicList[location])
            }
            // When localMedias is null the bound is -1, so no position passes and nothing is
            // collected.
            if (location < localMedias?.size ?: -1) {
                localMedias?.get(location)?.let { tempMediaList.add(it) }
            }
        }
        // Both lists are trimmed by the same positions, which assumes that picker entries and grid
        // entries line up by position.
        mPicList.removeAll(tempList)
        localMedias?.removeAll(tempMediaList)
        mGridAdaper?.notifyDataSetChanged()
    }

    /**
     * Same scheme as notifyDataSetChanged, applied to the hazard photos and the hazard picker
     * selection.
     */
    private fun notifyDataSetChanged_risk(list: ArrayList<Int>) {
        val tempList = ArrayList<ImageGridData>()
        val tempMediaList = ArrayList<LocalMedia>()
        for (location in list) {
            if (location < mPicList1.size) {
                tempList.add(mPicList1[location])
            }
            if (location < localMedias1?.size ?: -1) {
                localMedias1?.get(location)?.let { tempMediaList.add(it) }
            }
        }
        mPicList1.removeAll(tempList)
        localMedias1?.removeAll(tempMediaList)
        mGridAdaper1?.notifyDataSetChanged()
    }

    /**
     * Removes by index in the order given; the signature list holds at most one item, so position
     * 0 is the only one present.
     */
    private fun notifySignatureDateSetChanged(list: ArrayList<Int>) {

        for (location in list) {
            mSignaturePicList.removeAt(location)
        }
        mSignatureGridAdaper?.notifyDataSetChanged()
    }
    /*-------------------------------------------------表格逻辑 拍照 end------------------------------------------------*/

    /*-------------------------------------------------解析json start-----------------------------------------------*/
    private fun parseData() {
        // Skipped when there are no arguments, as after the no-argument newInstance; the address
        // and name headers then stay as they are in the layout.
        if (arguments != null) {
            var xiaoquInfo = ""
            if (anjian_task.xiaoqu != null) {
                // With xiaoqu "A" this gives "(A) "; a null xiaoqu contributes nothing and
                // task_address is just the address.
                xiaoquInfo = "" + '(' + anjian_task.xiaoqu + ") "
            }
            task_address = xiaoquInfo + anjian_task.address
            (findViewById(R.id.tv_task_address) as TextView).text = "地址：" + task_address
            (findViewById(R.id.tv_task_name) as TextView).text = "姓名："+anjian_task.name+"  电话："+anjian_task.phone
        }

        // Read with "" as the default; an empty value builds no form at all, and submission then
        // stops at the status check.
        val security_check_attributes_json = SharedUtils.get_user_anjian(mContext, "")
        if (!TextUtils.isEmpty(security_check_attributes_json)) {
            try {
                val mJsonObject = JSONObject(security_check_attributes_json)

                // Without an Edit_Attributes array nothing is built, and the counters stay at
                // 10000.
                if (mJsonObject.has("Edit_Attributes")) {

                    var jsonArray = mJsonObject.getJSONArray("Edit_Attributes")
                    // Tasks of type 工商 use the separate list when the JSON provides one, otherwise
                    // they fall back to the common list.
                    if (anjian_task.type == "工商" && mJsonObject.has("Edit_Attributes_gongshang")) {
                        jsonArray = mJsonObject.getJSONArray("Edit_Attributes_gongshang")
                    }

                    // Must be given the same array that the loop renders, since the key indexes
                    // only line up with the control ids when both walk identical items in the same
                    // order.
                    initAllTreeData(jsonArray)
                    val length = jsonArray.length()
                    for (i in 0 until length) {
                        val item = jsonArray.getJSONObject(i)
                        // Only top-level items get the inflated title row. The index passed as id
                        // does not set any control id.
                        parseItemJson(item, mRootContainer, true, i)
                    }
                    Log.i("ddd", "Edit_RadioBtnExtraInputMap：$Edit_RadioBtnExtraInputMap")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    private fun initAllTreeData(parentArray: JSONArray) {
        // Only the map is reset; leafIndex continues from its current value.
        treeEditAllProperty = LinkedHashMap()

        for (i in 0 until parentArray.length()) {
            val item1 = parentArray.getJSONObject(i)
            // Items without a label get no key and are not counted.
            if (item1.has("label")) {
                val temp1Type = item1.getString("type") //可能是 sub_objects  或者 其他
                // For [{A, string}, {G, sub_objects: [{B, Int}, {S, sub_objects: [{C, Double}]}]}]
                // the result is A#string#10000 mapped to an empty map, and G#sub_objects#10001
                // mapped to {B#Int#10001: [], S#sub_objects#10002: [C#Double#10002]}. leafIndex
                // ends at 10003, and parseItemJson gives A, B and C the ids 10000, 10001 and
                // 10002.
                val temp1Key = item1.getString("label") + "#" + item1.getString("type") + "#" + leafIndex  //test11#Int#10000

                // A group key is created lazily, when its first leaf is stored, so a group without
                // leaves at the levels handled here gets no entry and sends nothing.
                if (temp1Type == "sub_objects") {
                    if (item1.has("label")) {
                        val jsonArray1 = item1.getJSONArray("content")
                        for (i1 in 0 until jsonArray1.length()) {
                            val item2 = jsonArray1.getJSONObject(i1)
                            val temp2Type = item2.getString("type")
                            val temp2Key = item2.getString("label") + "#" + item2.getString("type") + "#" + leafIndex

                            if (temp2Type == "sub_objects") {
                                val jsonArray2 = item2.getJSONArray("content")
                                for (i2 in 0 until jsonArray2.length()) {
                                    val item3 = jsonArray2.getJSONObject(i2)
                                    val temp3Type = item3.getString("type")
                                    val temp3Key = item3.getString("label") + "#" + temp3Type + "#" + leafIndex

                                    // A group at the third level only advances the counter by its
                                    // leaf count, keeping later ids aligned. It gets no key, so
                                    // its answers are not put into the submitted content.
                                    if (temp3Type == "sub_objects") {
                                        leafIndex += countLeaves(item3)
                                    } else {
                                        // Creates the parent map and the second-level list on
                                        // demand, then appends the leaf key in JSON order.
                                        if (treeEditAllProperty.containsKey(temp1Key)) {
                                            val temp_head_key_map = treeEditAllProperty[temp1Key]
                                            if (temp_head_key_map!!.containsKey(temp2Key)) {
                                                temp_head_key_map[temp2Key]?.add(temp3Key)

                                            } else {
                                                temp_head_key_map[temp2Key] = mutableListOf(temp3Key)
                                            }
                                        } else {
                                            val temp_middle_key_map = LinkedHashMap<String, MutableList<String>>()
                                            temp_middle_key_map[temp2Key] = mutableListOf(temp3Key)
                                            treeEditAllProperty[temp1Key] = temp_middle_key_map
                                        }
                                        leafIndex++

                                    }


                                }
                            } else {
                                // A second-level leaf keeps an empty list; generateUploadFiled
                                // reads it through the index in its own key.
                                if (treeEditAllProperty.containsKey(temp1Key)) {
                                    treeEditAllProperty[temp1Key]?.set(temp2Key, ArrayList())
                                } else {
                                    val tempMap = LinkedHashMap<String, MutableList<String>>()
                                    tempMap[temp2Key] = ArrayList()

                                    treeEditAllProperty[temp1Key] = tempMap
                                }
                                leafIndex++
                            }

                        }
                    }
                    //item1为 sub_objects   后续content中都是多个item 进入下一个轮回处理
                } else {
                    // The key includes leafIndex, so it is never already present and each
                    // top-level leaf advances the counter by one.
                    if (!treeEditAllProperty.containsKey(temp1Key)) {
                        val tempMap = LinkedHashMap<String, MutableList<String>>()
                        treeEditAllProperty[temp1Key] = tempMap
                        leafIndex++
                    }
                }
            }

        }
        Log.i("ddd", "树形结构，叶子节点共计$leafIndex 个")
    }

    /**
     * Counts the controls that parseItemJson creates for an item, including nested groups.
     */
    private fun countLeaves(item: JSONObject): Int {
        // Every non-group item counts 1, labels included, just as parseItemJson advances
        // variable_Id for them. A group counts the sum of its content, so [Int, [string, string]]
        // gives 3.
        if (item.getString("type") != "sub_objects") {
            return 1
        }
        // A group with an empty content array counts 0.
        val content = item.getJSONArray("content")
        var count = 0
        for (i in 0 until content.length()) {
            count += countLeaves(content.getJSONObject(i))
        }
        return count
    }

    /**
     * Depth-first over the whole subtree, so the boxes come back in layout order, row by row.
     * RadioButtons are not CheckBoxes and are left out.
     */
    private fun getAllCheckButton(child: View): MutableList<CheckBox> {
        val checkButtonList = mutableListOf<CheckBox>()
        when (child) {
            is CheckBox -> {
                checkButtonList.add(child)
            }
            is ViewGroup -> {
                for (i in 0 until child.childCount) {
                    val childAt = child.getChildAt(i)
                    checkButtonList.addAll(getAllCheckButton(childAt))
                }
            }
            else -> {
            }
        }
        return checkButtonList
    }

    /**
     * 一个choice_group  对应多个 check_button   ,
     * 获取多选项所被选择的状态化字符串
     */
    private fun getAllItemSelectedTextWithStringArray(child: View): String {
        // Joins the checked box texts with commas in layout order: checking "A" and "C" builds
        // ",A,C", which becomes "A,C". With nothing checked the result is "".
        val checkButtonList = getAllCheckButton(child)
        val str_arr_buffer: StringBuffer = StringBuffer()
        for (checkButton in checkButtonList) {
            if (checkButton.isChecked) {
                str_arr_buffer.append(",")
                str_arr_buffer.append(checkButton.text)
            }
        }
        var str_arr = str_arr_buffer.toString()
        // Only the leading comma added before the first checked box is removed.
        if (str_arr.startsWith(",")) {
            str_arr = str_arr.substring(1)
        }
        return str_arr
    }

    /**
     * Adds the views for one JSON item to mRootContainer. Text, number and group types return
     * early; all other types first get a title and are then built in the second when.
     */
    private fun parseItemJson(item: JSONObject, mRootContainer: ViewGroup, isTop: Boolean, id: Int) {
        val type = item.getString("type")
        when (type) {
            "string", "Int", "Double" -> {
                val linearLayout = LinearLayout(mContext)
                val llParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                llParams.setMargins(Utils.dip2px(mContext, 16f), 0, Utils.dip2px(mContext, 16f), 0)
                linearLayout.layoutParams = llParams

                // A top-level field gets the inflated title above its row; a nested field gets a
                // plain title inside the row.
                if (isTop) {
                    val mTopLayout6 = LayoutInflater.from(mContext).inflate(R.layout.security_title_item, null)
                    val title = mTopLayout6.findViewById(R.id.tv_title) as TextView
                    title.text = item.getString("label")
                    mRootContainer.addView(mTopLayout6)
                } else {
                    val mEditTitle = TextView(mContext)
                    mEditTitle.text = item.getString("label")
                    linearLayout.addView(mEditTitle)
                }

                val mEditText1 = EditText(mContext)
                mEditText1.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)

                // "Double" allows decimals and "Int" allows digits only; the keyboard restricts
                // the input, but findValueByType still returns raw text.
                if (type == "Double") {
                    mEditText1.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                } else if (type == "Int") {
                    mEditText1.inputType = InputType.TYPE_CLASS_NUMBER
                }
                // The id is given before the counter moves, so this control's id equals the index
                // in its tree key.
                mEditText1.id = variable_Id
                linearLayout.addView(mEditText1)
                // The optional "meter" text is only displayed after the input and is never
                // submitted.
                if (item.has("meter")) {
                    val meter_text = TextView(mContext)
                    meter_text.text = item.getString("meter")
                    linearLayout.addView(meter_text)
                }
                mRootContainer.addView(linearLayout)
                variable_Id++
                return
            }
            "sub_objects" -> {
                // A top-level group adds its title and children directly to the same container, so
                // they are not indented; a nested group puts its children into an indented
                // vertical layout.
                if (isTop) {
                    val mTopLayout = LayoutInflater.from(mContext).inflate(R.layout.security_title_item, null)
                    val title = mTopLayout.findViewById(R.id.tv_title) as TextView
                    title.text = item.getString("label")
                    mRootContainer.addView(mTopLayout)
                    val subArray = item.getJSONArray("content")
                    for (i in 0 until subArray.length()) {
                        val subStr = subArray.getJSONObject(i)
                        // The id built here is only passed down the recursion, for example id 3
                        // and i 12 give 312; control ids still come from variable_Id.
                        parseItemJson(subStr, mRootContainer, false, ("" + id + i).toInt())
                    }
                } else {
                    // The group title and its child layout share one LayoutParams object, so both
                    // get the same left margin.
                    val mSubTitle = TextView(mContext)
                    mSubTitle.text = item.getString("label")
                    val subParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    subParams.setMargins(Utils.dip2px(mContext, 16f), 0, 0, 0)
                    mSubTitle.layoutParams = subParams
                    mRootContainer.addView(mSubTitle)
                    // 子节点放入单独的纵向布局
                    val mSubLayout = LinearLayout(mContext)
                    mSubLayout.orientation = LinearLayout.VERTICAL
                    mSubLayout.layoutParams = subParams
                    mRootContainer.addView(mSubLayout)
                    val subArray = item.getJSONArray("content")
                    for (i in 0 until subArray.length()) {
                        val subStr = subArray.getJSONObject(i)
                        parseItemJson(subStr, mSubLayout, false, i)
                    }
                }
                return
            }
        }

        // 其他类型先添加标题
        if (isTop) {
            val mTopLayout6 = LayoutInflater.from(mContext).inflate(R.layout.security_title_item, null)
            val title = mTopLayout6.findViewById(R.id.tv_title) as TextView
            title.text = item.getString("label")
            mRootContainer.addView(mTopLayout6)
        } else {
            val mEditTitle = TextView(mContext)
            mEditTitle.text = item.getString("label")
            val titleParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            titleParams.setMargins(Utils.dip2px(mContext, 16f), 0, 0, 0)
            mEditTitle.setPadding(0, mContext.dp2px(10), 0, mContext.dp2px(10))
            mEditTitle.layoutParams = titleParams
            mRootContainer.addView(mEditTitle)
        }

        when (type) {
            "datetime" -> {
                // A plain text field with the datetime input type; no date picker is attached, and
                // the text is sent as typed.
                val mDateText = EditText(mContext)
                val dateParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                dateParams.setMargins(Utils.dip2px(mContext, 16f), 0, Utils.dip2px(mContext, 16f), 0)
                mDateText.layoutParams = dateParams
                mDateText.inputType = InputType.TYPE_CLASS_DATETIME
                mDateText.id = variable_Id
                mRootContainer.addView(mDateText)
                variable_Id++
            }
            "Photo" -> {
                // The grid takes an id so the counter stays aligned, but photos go to the server
                // through uploadPic and are not read back as a form value.
                val mTopLayout1 = LayoutInflater.from(mContext).inflate(R.layout.auto_generate_pic_item_layout, null) as LinearLayout
                val mPicGridView = mTopLayout1.findViewById(R.id.gv_pic) as NoScroolGridView
                val title = (mTopLayout1.findViewById(R.id.gv_pic_text) as TextView)
                title.text = item.getString("label")
                mPicGridView.id = variable_Id
                // Bound to the shared mPicList, so camera shots, picker results and deletions all
                // show in this grid.
                mGridAdaper = GridAdapter(mContext, mPicList)
                mPicGridView.adapter = mGridAdaper
                mGridAdaper?.setListViewHeightBasedOnChildren(mPicGridView)
                mPicGridView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                    if (position == mPicList.size) {
                        // Positions 0 to 8 hold photos, so the add request is refused once nine
                        // are shown.
                        if (position >= 9) {
                            ToastUtils.showShort(mContext, "最大照片为9张")
                        } else {
                            // The picker starts with the current localMedias selected.
                            PhotoUtils.cameraOrPickPhoto(mParentAty as AppCompatActivity, localMedias, object : OnResultCallbackListener<LocalMedia> {
                                override fun onResult(result: ArrayList<LocalMedia>?) {
                                    if (result == null) {
                                        return
                                    }
                                    // The picker hands back only the new picks: they join the earlier ones.
                                    localMedias = ArrayList(localMedias.orEmpty() + result)
                                    // Each picked photo is shown through its availablePath.
                                    for (media in result) {
                                        mPicList.add(ImageGridData(media.availablePath))
                                    }
                                    mGridAdaper?.notifyDataSetChanged()
                                }

                                override fun onCancel() {
                                }
                            })
                        }
                    } else {
                        // Tapping an existing photo opens the viewer on that position; any
                        // deletions come back under TAG_NOTIFIA_PIC_CHANGE.
                        val intent = Intent()
                        intent.setClass(mContext, ShowBigImageActivity::class.java)
                        val bundle = Bundle()
                        bundle.putInt("Id", position)
                        bundle.putString("type", "456")
                        bundle.putParcelableArrayList("fixPicList", mPicList as java.util.ArrayList<out Parcelable>)
                        intent.putExtras(bundle)
                        startActivityForResult(intent, TAG_NOTIFIA_PIC_CHANGE)
                    }
                }
                mRootContainer.addView(mTopLayout1)
                variable_Id++
            }
            "label" -> {
                // A nested label always shows its content, empty when it has none. A top-level
                // label without content shows only its title.
                if (item.has("content") || !isTop) {
                    val mHintText1 = TextView(mContext)
                    val hintParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    hintParams.setMargins(Utils.dip2px(mContext, 16f), 0, 0, 0)
                    mHintText1.layoutParams = hintParams
                    // The flag-taking fromHtml overload exists from API 24, so older devices use
                    // the single-argument form.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        mHintText1.text = Html.fromHtml(item.optString("content"))
                    } else {
                        mHintText1.text = Html.fromHtml(item.optString("content"), Html.FROM_HTML_MODE_LEGACY)
                    }
                    mHintText1.id = variable_Id
                    mRootContainer.addView(mHintText1)
                    variable_Id++
                } else {
                    // The counter still advances so that it matches countLeaves and
                    // initAllTreeData, which count every label as a leaf.
                    variable_Id++
                }
            }
            "hasRisk" -> {
                // The checkbox and the panel below it are created once; the listener rebuilds the
                // panel's contents on every toggle.
                hasRisk_radio = CheckBox(mContext)
                hasRisk_ll = LinearLayout(mContext)
                hasRisk_ll.orientation = LinearLayout.VERTICAL
                hasRisk_ll.id = variable_Id
                hasRisk_radio.text = "有，勾选后请输入说明和拍照"
                // Setting isChecked from Edit_RadioBtn_risk also runs this listener, but only when
                // the value actually changes.
                hasRisk_radio.setOnCheckedChangeListener { _, isChecked ->
                    hasRisk_ll.removeAllViews()
                    has_Risk_boolean = isChecked

                    if (isChecked) { // 有
                        //描述信息
                        val linearLayout = LinearLayout(mContext)
                        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        layoutParams.setMargins(Utils.dip2px(mContext, 10f), 0, Utils.dip2px(mContext, 16f), 0)
                        linearLayout.layoutParams = layoutParams
                        val title1 = TextView(mContext)
                        title1.text = "隐患描述"
                        linearLayout.addView(title1)
                        // A new EditText each time, so a description typed before unticking is
                        // gone, while mPicList1 and localMedias1 still hold the photos.
                        has_risk_edittext = EditText(mContext)
                        has_risk_edittext!!.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                        linearLayout.addView(has_risk_edittext)
                        hasRisk_ll.addView(linearLayout)

                        val risk_pic_grid_layout = LayoutInflater.from(mContext).inflate(R.layout.auto_generate_pic_item_layout, null) as LinearLayout
                        val mPicGridView_risk = risk_pic_grid_layout.findViewById(R.id.gv_pic) as NoScroolGridView
                        val title2 = (risk_pic_grid_layout.findViewById(R.id.gv_pic_text) as TextView)
                        title2.text = "隐患照片"
                        // The new adapter gets the existing mPicList1, so photos picked earlier
                        // show up again.
                        mGridAdaper1 = GridAdapter(mContext, mPicList1)
                        mPicGridView_risk.adapter = mGridAdaper1
                        mGridAdaper1?.setListViewHeightBasedOnChildren(mPicGridView_risk)
                        mPicGridView_risk.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                            if (position == mPicList1.size) {
                                // Adding stops once the hazard grid holds seven photos.
                                if (position > 6) {
                                    ToastUtils.showShort(mContext, "最大照片为9张")
                                } else {
                                    PhotoUtils.cameraOrPickPhoto(mParentAty as AppCompatActivity, localMedias1, object : OnResultCallbackListener<LocalMedia> {
                                        override fun onResult(result: ArrayList<LocalMedia>?) {
                                            if (result == null) {
                                                return
                                            }
                                            // The picker hands back only the new picks: they join the earlier ones.
                                            localMedias1 = ArrayList(localMedias1.orEmpty() + result)
                                            for (media in result) {
                                                mPicList1.add(ImageGridData(media.availablePath))
                                            }
                                            mGridAdaper1?.notifyDataSetChanged()
                                        }

                                        override fun onCancel() {
                                        }
                                    })
                                }
                            } else {
                                val intent = Intent()
                                intent.setClass(mContext, ShowBigImageActivity::class.java)
                                val bundle = Bundle()
                                bundle.putInt("Id", position)
                                bundle.putString("type", "456")
                                bundle.putParcelableArrayList("fixPicList", mPicList1 as java.util.ArrayList<out Parcelable>)
                                intent.putExtras(bundle)
                                startActivityForResult(intent, TAG_NOTIFIA_PIC_CHANGE_RISK)
                            }

                        }

                        hasRisk_ll.addView(risk_pic_grid_layout)

                        //判断是否有 有什么警告   选中警告的
                        if (item.has("content")) {
                            val title3 = TextView(mContext)
                            val contentParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            contentParams.setMargins(Utils.dip2px(mContext, 10f), 0, 0, 0)
                            title3.layoutParams = contentParams
                            title3.text = item.getString("content")
                            hasRisk_ll.addView(title3)
                        }

                    } else { // 无
                        hasRisk_ll.removeAllViews()
                    }

                }
                mRootContainer.addView(hasRisk_radio)
                mRootContainer.addView(hasRisk_ll)
                variable_Id++
            }
            "checkbox_group" -> {

                // Without content nothing is built and no id is used.
                if (item.has("content")) {
                    val tempArray = item.getJSONArray("content")
                    val mLinerLayout = LinearLayout(mContext)
                    mLinerLayout.orientation = LinearLayout.VERTICAL
                    mLinerLayout.id = variable_Id
                    // One weight-1 LayoutParams shared by all boxes; with a weightSum of 3, each
                    // row splits into three equal columns.
                    val params = RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)

                    var index = 0

                    // Options are laid out three to a row: seven options give rows of 3, 3 and 1.
                    while (index < tempArray.length()){
                        val horizontalLayout = LinearLayout(mContext)
                        horizontalLayout.orientation = LinearLayout.HORIZONTAL
                        val params1 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        params1.setMargins(Utils.dip2px(mContext, 16f), 0, 0, 0)
                        horizontalLayout.layoutParams = params1
                        horizontalLayout.gravity = Gravity.CENTER_VERTICAL
                        horizontalLayout.weightSum = 3f
                        for (j in 0..2) {

                            // Ends the last row early when the options run out.
                            if (index >= tempArray.length()) {
                                break
                            }
                            val text_str = tempArray.getString(index)
                            val check_box = CheckBox(mContext)
                            check_box.text = text_str

                            horizontalLayout.addView(check_box, params)
                            index++
                        }
                        mLinerLayout.addView(horizontalLayout)
                    }

                    mRootContainer.addView(mLinerLayout)
                    variable_Id++
                }
            }
            "signature" -> {
                // Only a literal true makes the signature required; a missing "require" leaves the
                // flag unchanged.
                if (item.has("require")) {
                   val signature = item.getBoolean("require")
                    if (signature == true){
                        signatureExists = true
                    }
                }

                val mTopLayout2 = LayoutInflater.from(mContext).inflate(R.layout.auto_generate_pic_item_layout, null) as LinearLayout
                val mPicGridView = mTopLayout2.findViewById(R.id.gv_pic) as NoScroolGridView
                val title = (mTopLayout2.findViewById(R.id.gv_pic_text) as TextView)
                title.text = item.getString("label")
                mPicGridView.id = variable_Id
                // Bound to mSignaturePicList, which onActivityResult fills from the signature
                // screen.
                mSignatureGridAdaper = GridAdapter(mContext, mSignaturePicList, 1)
                mPicGridView.adapter = mSignatureGridAdaper
                mSignatureGridAdaper?.setListViewHeightBasedOnChildren(mPicGridView)
                mPicGridView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                    if (position == mSignaturePicList.size) {
                        // The tap is past the last item, so the list holds zero or one signature;
                        // both cases open the signature screen, and a new signature replaces an
                        // existing one.
                        if (position <= 1) {
                            val intent = Intent(mParentAty, SignatrureActivity::class.java)
                            startActivityForResult(intent, ACTION_SIGNATURE)
                        }
                    } else {
                        val intent = Intent()
                        intent.setClass(mContext, ShowBigImageActivity::class.java)
                        val bundle = Bundle()
                        bundle.putInt("Id", position)
                        bundle.putString("type", "456")
                        bundle.putParcelableArrayList("fixPicList", mSignaturePicList as java.util.ArrayList<out Parcelable>)
                        intent.putExtras(bundle)
                        startActivityForResult(intent, TAG_NOTIFIA_PIC_CHANGE_SIGNATURE)
                    }
                }

                mRootContainer.addView(mTopLayout2)
                variable_Id++
            }
            "radio_group_status" -> {
                //任务状态
                if (item.has("content")) {

                    // Without content nothing is built and task_status stays 0, so submission is
                    // refused.
                    val jsonArray2 = item.getJSONArray("content")

                    val mRadioGroup = MutilRadioGroup(mContext)
                    mRadioGroup.orientation = LinearLayout.HORIZONTAL
                    val params2 = RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    params2.setMargins(Utils.dip2px(mContext, 16f), 0, 0, 0)
                    mRadioGroup.layoutParams = params2

                    // Weighted LayoutParams share the row width equally among the buttons.
                    val params1 = RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)

                    for (i in 0 until jsonArray2.length()) {
                        val text_str = jsonArray2.getString(i)
                        val button = RadioButton(mContext)
                        button.text = text_str
                        // Button ids 1..n are reused by every status group; the form ids from
                        // 10000 stay clear of them.
                        button.id = i + 1
                        mRadioGroup.addView(button, params1)
                    }
                    // The status is the id of the checked button, that is, its position plus one.
                    mRadioGroup.setOnCheckedChangeListener { _, checkedId -> task_status = checkedId }

                    mRadioGroup.id = variable_Id
                    mRootContainer.addView(mRadioGroup)
                    variable_Id++
                }
            }
            "radio_group" -> {

                if (item.has("content")) {
                    //                                "content":["是 @ Int", "否","Saomiao"]
                    val jsonArray = item.getJSONArray("content")

                    // A vertical group of horizontal rows, three options per row; checking across
                    // rows relies on MutilRadioGroup.
                    val mRadioGroup = MutilRadioGroup(mContext)
                    mRadioGroup.orientation = LinearLayout.VERTICAL
                    val params1 = RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                    var i = 0
                    while (i < jsonArray.length()) {

                        val horizentalLayout = LinearLayout(mContext)
                        horizentalLayout.orientation = LinearLayout.HORIZONTAL
                        val rowParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        rowParams.setMargins(Utils.dip2px(mContext, 16f), 0, 0, 0)
                        horizentalLayout.layoutParams = rowParams
                        horizentalLayout.gravity = Gravity.CENTER_VERTICAL

                        horizentalLayout.weightSum = 3f

                        // Once the options run out, the remaining columns of the last row are
                        // skipped.
                        for (j in 0..2) {
                            if (i >= jsonArray.length()) {
                                continue
                            }
                            val text_str = jsonArray.getString(i)
                            // "是@Int" shows a button "是" followed by a numeric field; the text
                            // after "@" only sets the input type, and any other word leaves a
                            // plain text field.
                            if (text_str.contains("@")) {
                                val tempArray = text_str.split("@")
                                if (tempArray.size >= 2) {
                                    val ll2 = LinearLayout(mContext)
                                    val button = RadioButton(mContext)
                                    button.text = tempArray[0]
                                    val et2 = EditText(mContext)
                                    et2.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                    if (tempArray[1] == "Int") {
                                        et2.inputType = InputType.TYPE_CLASS_NUMBER
                                    } else if (tempArray[1] == "Double") {
                                        et2.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                                    }
                                    // Records the option that has an extra field, so
                                    // findValueByType appends that field's text when this option
                                    // is picked.
                                    Edit_RadioBtnExtraInputMap[variable_Id] = tempArray[0]
                                    ll2.addView(button)
                                    ll2.addView(et2)
                                    horizentalLayout.addView(ll2, params1)
                                }

                            } else {
                                val button2 = RadioButton(mContext)
                                button2.text = text_str
                                horizentalLayout.addView(button2, params1)

                            }
                            i++
                        }
                        mRadioGroup.addView(horizentalLayout)
                    }
                    // The group itself carries the form id; the buttons inside keep no ids of
                    // their own here.
                    mRadioGroup.id = variable_Id

                    // Only items flagged isRisk feed the hazard checkbox: each change passes the
                    // picked option text and the item label to Edit_RadioBtn_risk.
                    if (item.optBoolean("isRisk")) {
                        mRadioGroup.setOnCheckedChangeListener { group, checkedId ->
                            val mRadioBtn = group.findViewById<RadioButton>(checkedId)
                            Edit_RadioBtn_risk(group.id, mRadioBtn.text.toString(), item.getString("label"))
                        }
                    }


                    mRootContainer.addView(mRadioGroup)
                    variable_Id++
                }
            }
        }
    }

    fun parseRecordRiskInfo() {
        // Shows an already stored hazard in the panel and relabels the box; ticking it clears
        // these views and builds the editable ones instead.
        hasRisk_radio.text = "如需重新提交请勾选"

        //描述信息
        val mDescribeLl1 = LinearLayout(mContext)
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(Utils.dip2px(mContext, 10f), 0, Utils.dip2px(mContext, 16f), 0)
        mDescribeLl1.layoutParams = layoutParams
        val title1 = TextView(mContext)
        title1.text = "隐患描述"
        mDescribeLl1.addView(title1)
        // Filled from the stored record for display only; the upload code reads has_risk_edittext,
        // never this field.
        val describe_ET1 = EditText(mContext)
        describe_ET1.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        describe_ET1.setText(anjian_risk.descr)
        mDescribeLl1.addView(describe_ET1)
        hasRisk_ll.addView(mDescribeLl1)

        //照片信息
        val risk_pic_grid_layout1 = LayoutInflater.from(mContext).inflate(R.layout.auto_generate_pic_item_layout, null) as LinearLayout
        val mPicGridView_risk1 = risk_pic_grid_layout1.findViewById(R.id.gv_pic) as NoScroolGridView
        val mPicTxt_risk1 = (risk_pic_grid_layout1.findViewById(R.id.gv_pic_text) as TextView)
        mPicTxt_risk1.text = "隐患照片"

        // The stored photos are a comma-separated string; null and "" both show "无照片" and leave
        // the grid empty.
        if (anjian_risk.pics != null) {
            if (anjian_risk.pics != "") {
                // LookGridAdapter is given the split list, and the viewer below receives the same
                // list as "picList" in "look" mode.
                val mPicListTemp1 = Utils.StringToArrayList(anjian_risk.pics, ",") as ArrayList<String>
                val mGridAdaper = LookGridAdapter(mContext, mPicListTemp1)
                mPicGridView_risk1.adapter = mGridAdaper
                mGridAdaper.setListViewHeightBasedOnChildren(mPicGridView_risk1)
                mPicGridView_risk1.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                    val intent = Intent()
                    intent.setClass(mContext, ShowBigImageActivity::class.java)
                    val bundle = Bundle()
                    bundle.putInt("Id", position)
                    bundle.putString("type", "look")
                    bundle.putStringArrayList("picList", mPicListTemp1)
                    intent.putExtras(bundle)
                    startActivityForResult(intent, 100)
                }

            } else {
                mPicTxt_risk1.text = "无照片"
            }
        } else {
            mPicTxt_risk1.text = "无照片"
        }
        hasRisk_ll.addView(risk_pic_grid_layout1)

        // 整改信息
        if (anjian_risk.status == 1) {
            // Shown only when the record's status is 1, with the handling time formatted by
            // DateUtils and the handler's name in brackets.
            val amend_checkBox = CheckBox(mContext)
            amend_checkBox.isChecked = true
            // A stored time of "t" by user "u" becomes "已处理 <formatted t> [u]".
            val checkBoxText_risk = "已处理 " + DateUtils.formateDateFromServer(anjian_risk.AmendTime) + " [" + anjian_risk.userNameAmend + ']'
            amend_checkBox.text = checkBoxText_risk
            hasRisk_ll.addView(amend_checkBox)
            //描述信息
            val mDescribeLl_risk_amend_check = LinearLayout(mContext)
            mDescribeLl_risk_amend_check.layoutParams = layoutParams
            val title2_risk_amend = TextView(mContext)
            title2_risk_amend.text = "隐患处理描述"
            mDescribeLl_risk_amend_check.addView(title2_risk_amend)
            val describe_ET_risk_amend_check = EditText(mContext)
            describe_ET_risk_amend_check.setText(anjian_risk.descrAmend)
            mDescribeLl_risk_amend_check.addView(describe_ET_risk_amend_check)
            hasRisk_ll.addView(mDescribeLl_risk_amend_check)

            //照片信息
            val risk_pic_grid_layout_amend_risk = LayoutInflater.from(mContext).inflate(R.layout.auto_generate_pic_item_layout, null) as LinearLayout
            val mPicGridView_amend_risk = risk_pic_grid_layout_amend_risk.findViewById(R.id.gv_pic) as NoScroolGridView
            val mPicTxt_amend_risk = risk_pic_grid_layout_amend_risk.findViewById(R.id.gv_pic_text) as TextView
            mPicTxt_amend_risk.text = "隐患处理照片"

            // The handling photos follow the same rules as the hazard photos: null or "" shows
            // "无照片".
            if (anjian_risk.picsAmend != null) {
                if (anjian_risk.picsAmend != "") {
                    val mPicListTemp1 = Utils.StringToArrayList(anjian_risk.picsAmend, ",") as ArrayList<String>
                    val mGridAdaper = LookGridAdapter(mContext, mPicListTemp1)
                    mPicGridView_amend_risk.adapter = mGridAdaper
                    mGridAdaper.setListViewHeightBasedOnChildren(mPicGridView_amend_risk)
                    mPicGridView_amend_risk.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                        val intent = Intent()
                        intent.setClass(mContext, ShowBigImageActivity::class.java)
                        val bundle = Bundle()
                        bundle.putInt("Id", position)
                        bundle.putString("type", "look")
                        bundle.putStringArrayList("picList", mPicListTemp1)
                        intent.putExtras(bundle)
                        startActivityForResult(intent, 100)
                    }
                } else {
                    mPicTxt_amend_risk.text = "无照片"
                }
            } else {
                mPicTxt_amend_risk.text = "无照片"
            }
            hasRisk_ll.addView(risk_pic_grid_layout_amend_risk)
        }
    }

    /**
     * 根据控件id和类型 取出当前节点控件的值
     */
    fun findValueByType(widgetId: Int, type: String): String {//test11#Int#10001
        // Looks up the control by the index stored in the tree key. The type selects how the value
        // is read; an unknown type, or a view of another class, returns "".
        val child = findViewById(widgetId)
        when (type) {
            "string" -> if (child is EditText) {
                return child.text.toString()

            }
            "Int" -> if (child is EditText) {
                return child.text.toString()
            }
            "Double" -> if (child is EditText) {
                return child.text.toString()
            }
            "radio_group" -> if (child is MutilRadioGroup) {
                // The group's selected button text; when that text matches the option registered
                // with an extra field, the field's text is appended directly, for example "是" and
                // "12" give "是12".
                val selectedStr = child.getCheckedRadioButtonText()
                // Only groups that have an "@" option appear in the map.
                if (Edit_RadioBtnExtraInputMap.containsKey(widgetId)) {
                    if (Edit_RadioBtnExtraInputMap[widgetId] == selectedStr) {
                        return selectedStr + findExtraInput(child)
                    }
                }
                return selectedStr
            }
            "radio_group_status" -> if (child is MutilRadioGroup) {
                return child.getCheckedRadioButtonText()
            }

            "datetime" -> if (child is EditText) {
                return child.text.toString()
            }

            "label" -> if (child is TextView) {/*包含标签*/
                return child.text.toString()
            }
            "checkbox_group" -> if (child is LinearLayout) {
                return getAllItemSelectedTextWithStringArray(child)
            }
        }
        // Reached by unhandled types such as Photo, signature and hasRisk, and by a control that
        // does not match its type.
        return ""
    }

    /**
     * 获取一个radio_group 子节点下的EditView  只有一个时返回其Text值
     * 针对  是@Int    否@Double 这类带附加输入的选项
     */
    private fun findExtraInput(child: View): String {
        // Counts every EditText in the whole group, so with two "@" options there are two fields
        // and the extra text is "".
        val extraInputList = getAllEditText(child)
        // Exactly one field is required; zero fields give "".
        return if (extraInputList.size == 1) {
            extraInputList[0].text.toString()
        } else {
            ""
        }
    }

    /**
     * Depth-first over the subtree, collecting EditTexts in layout order.
     */
    private fun getAllEditText(child: View): MutableList<EditText> {
        val extraInputList = mutableListOf<EditText>()
        when (child) {
            is EditText -> {
                extraInputList.add(child)
            }
            is ViewGroup -> {
                for (i in 0 until child.childCount) {
                    val childAt = child.getChildAt(i)
                    extraInputList.addAll(getAllEditText(childAt))
                }
            }
            else -> {
            }
        }
        return extraInputList
    }

    //岗位危险源
    private fun Edit_RadioBtn_risk(i: Int, input: String, label_text: String) {
        // Only the exact answer "是" marks a hazard; any other answer drops this group from the
        // map.
        if (input == "是") {
            Edit_RadioBtn_risk_Map[i] = label_text
        } else {
            Edit_RadioBtn_risk_Map.remove(i)
        }
        // The map holds every isRisk group currently answered "是", so the box stays ticked while
        // any of them remains.
        val size = Edit_RadioBtn_risk_Map.size
        if (size > 0) {
            // Ticking the box creates has_risk_edittext through its listener before the text is
            // set; when the box is already ticked, the existing field is overwritten.
            hasRisk_radio.isChecked = true
            var describe_String = ""
            // Each label is followed by "；": labels "X" and "Y" give "X；Y；" in the HashMap's
            // iteration order.
            for ((_, value) in Edit_RadioBtn_risk_Map) {
                describe_String += value + "；"
            }
            has_risk_edittext?.setText(describe_String)
        } else {
            // Unticking also clears the hazard panel through the checkbox listener.
            hasRisk_radio.isChecked = false
        }
    }
    /*-------------------------------------------------解析json end-----------------------------------------------*/




    /*-------------------------------------------------上传相关 start------------------------------------------------------*/
    private fun uploadEvent_start() {
        // Checks run in this order: status, main photos, signature (listed and its file still on
        // disk), then hazard description and hazard photos. The button is disabled before the
        // first request so a second tap cannot start a parallel submit; a failure or the check's
        // reply enables it again.
        if (task_status == 0) {
            // task_status stays 0 until a status button is picked.
            ToastUtils.showShort(mContext, "请选择 入户检查 类型！")
            return
        }
        if (mPicList.isEmpty()) {
            ToastUtils.showShort(mContext, "请添加照片！")
            return
        }
        // The file check catches a signature image removed after signing.
        if (signatureExists){ //需要签名
            if (mSignaturePicList.isEmpty()) {
                ToastUtils.showShort(mContext, "请手动签名！")
                return
            }

            // The path is checked on disk, not just in the list.
            if (File(mSignaturePicList[0].filePath).exists().not()){
                ToastUtils.showShort(mContext, "请手动签名！")
                return
            }
        }
        // With a hazard, the chain is uploadPic_risk → upload_risk → tag 2 → handleMsg case 2 →
        // uploadSignatureEvent → uploadPic → uploadEvent → tag 1 → parseUploadEvent. Without a
        // hazard, or once the hazard is stored, it starts at uploadSignatureEvent.
        if (has_Risk_boolean) { //有隐患
            // Only reached with the box ticked, which has already created has_risk_edittext.
            if (has_risk_edittext?.text.toString() == "") {
                ToastUtils.showShort(mContext, "请输入隐患描述信息")
                return
            } else if (mPicList1.isEmpty()) {
                ToastUtils.showShort(mContext, "请添加隐患照片！")
                return
            }
            showLoadingDialog("正在提交，请稍后。。。")
            btnConfirm?.isEnabled = false
            // A hazard stored by an earlier attempt is not sent again.
            if (riskStored) {
                uploadSignatureEvent()
            } else {
                uploadPic_risk()
            }
        } else {//无隐患
            showLoadingDialog("正在提交，请稍后。。。")
            btnConfirm?.isEnabled = false
            uploadSignatureEvent()
        }
    }

    /**
     * 上传照片
     */
    private fun uploadPic_risk() {
        // Uploads the hazard photos that still exist on disk and passes the server's reply
        // unchanged to upload_risk as the pics value. When no file remains, upload_risk gets "".
        if (mPicList1.isNotEmpty()) {
            val files = HashMap<String, File>()
            if (mPicName1.isNotEmpty()) {
                mPicName1.clear()
            }
            // Files are keyed by name, so two paths ending in the same file name send only one
            // file.
            for (i in mPicList1.indices) {
                val file = File(mPicList1[i].filePath)
                if (file.exists()) {
                    files[file.name] = file
                    mPicName1.add(file.name)
                }
            }
            YLog.writeLog("开始上传隐患图片：" + files.toString())
            YLog.writeLog("mPicName：$mPicName1")
            // The target folder is the user's project followed by the 安检隐患 folder.
            val url = Contants.getSSOHost() + "/file_upload/" + user?.project + "/安检隐患"
            YLog.writeLog("url：$url")
            if (files.isNotEmpty()) {
                // The callbacks do not pass through handleMsg, so the failure branch restores the
                // button and dialog itself.
                HttpHelper.getInstance().uploadFile(100,
                        url,
                        files, object : ICallBack {
                    override fun onSuccess(requstTag: Int, result: String) {
                        YLog.writeLog("上传图片成功：$result")
                        // The raw reply string becomes the hazard's pics field.
                        upload_risk(result)
                    }

                    override fun onFailure(requstTag: Int, errorMsg: String) {
                        YLog.writeLog("上传失败：$errorMsg")
                        ToastUtils.showShort(mContext, "提交失败")
                        btnConfirm?.isEnabled = true
                        dismissLoadingDialog()
                    }
                })
            } else {//无需上传图片
                // No listed file exists on disk, so the hazard is sent without photos.
                upload_risk("")
            }

        } else {
            upload_risk("")
        }
    }

    /**
     * Builds the hazard request and sends it under tag 2; handleMsg case 2 continues the chain
     * when the reply's ret is 0.
     */
    private fun upload_risk(pics: String) {
        val mJsonObject = JSONObject()
        // A hazard already fetched into anjian_risk is updated by its FID; otherwise a new one is
        // added. When user is null, the add request carries only its type.
        if (::anjian_risk.isInitialized) {
            // An update sends only FID, pics and descr; the other fields stay as stored on the
            // server.
            mJsonObject.put("type", "update_anjian_risk_1")
            mJsonObject.put("FID", anjian_risk.FID)
            mJsonObject.put("pics", pics)
            mJsonObject.put("descr", has_risk_edittext?.text.toString())
        } else {
            mJsonObject.put("type", "add_anjian_risk")
            // "(A) B" with task name "N" becomes "(A) B [N]"; a null or empty name leaves the
            // address as it is.
            var address = task_address
            if (anjian_task.name != null) {
                if (anjian_task.name != "") {
                    address = task_address + " [" + anjian_task.name + ']'
                }
            }
            if (user != null) {
                mJsonObject.put("project", user!!.project)
                mJsonObject.put("userName", user!!.name)
                mJsonObject.put("task_ID", anjian_task.FID)
                mJsonObject.put("task_type", anjian_task.type)
                mJsonObject.put("pics", pics)
                mJsonObject.put("address", address)
                mJsonObject.put("descr", has_risk_edittext?.text.toString())
            }
        }

        YLog.writeLog("提交json：$mJsonObject")
        // The reply arrives in handleMsg under what = 2.
        requestData(2, 2, Contants.getHttpUrl(), mJsonObject.toString())
    }

    /*-------------------------------------------------上传相关 end------------------------------------------------------*/




    /*-------------------------------------------------上传图片相关 start------------------------------------------------------*/
    private fun uploadSignatureEvent() {
        // Uploads the single signature file, then continues to uploadPic with the reply as the
        // signature value; without a signature and none required, it continues with "".
        if (mSignaturePicList.isNotEmpty()) {
            val mSignatureFile = File(mSignaturePicList[0].filePath)
            // The file can vanish between the check in uploadEvent_start and this call.
            if (mSignatureFile.exists().not()){
                ToastUtils.showShort(mContext, "请手动签名")
                btnConfirm?.isEnabled = true
                dismissLoadingDialog()
                return
            }
            // Signatures go to the 安检/签名 folder of the user's project.
            val url = Contants.getSSOHost() + "/file_upload/" + user?.project + "/安检/签名"
            YLog.writeLog("url：$url")
            val files = HashMap<String, File>()
            if (mSignatureFile.exists()) {
                files[mSignatureFile.name] = mSignatureFile
            }

            if (files.isNotEmpty()) {
                HttpHelper.getInstance().uploadFile(100, url,
                        files, object : ICallBack {
                    override fun onSuccess(requstTag: Int, result: String) {
                        YLog.writeLog("上传图片成功：$result")
                        dismissLoadingDialog()
                        // The reply string is later written into content under the signature
                        // item's label by generateUploadFiled.
                        uploadPic(result)
                    }

                    override fun onFailure(requstTag: Int, errorMsg: String) {
                        YLog.writeLog("上传失败：$errorMsg")
                        ToastUtils.showShort(mContext, "提交失败")
                        btnConfirm?.isEnabled = true
                        dismissLoadingDialog()
                    }
                })
            }
        } else {
            // Rechecked here because the hazard path also reaches this method, through handleMsg.
            if (signatureExists){
                ToastUtils.showShort(mContext, "请手动签名")
                return
            }

            uploadPic("")

        }
    }

    /**
     * Uploads the main photos that exist on disk and passes the reply as pics, together with the
     * signature reply, to uploadEvent; with no files left it passes "".
     */
    private fun uploadPic(signature: String) {
        if (mPicList.isNotEmpty()) {
            val files = HashMap<String, File>()
            if (mPicName.isNotEmpty()) {
                mPicName.clear()
            }
            for (i in mPicList.indices) {
                // As with the hazard photos, files sharing a name are sent once.
                val file = File(mPicList[i].filePath)
                if (file.exists()) {
                    files[file.name] = file
                    mPicName.add(file.name)
                }
            }
            YLog.writeLog("开始上传图片：" + files.toString())
            YLog.writeLog("mPicName：$mPicName")
            val url = Contants.getSSOHost() + "/file_upload/" + user?.project + "/安检"
            YLog.writeLog("url：$url")
            if (files.isNotEmpty()) {
                // Shown again because uploadSignatureEvent dismisses the dialog before calling
                // here.
                showLoadingDialog("正在提交，请稍后。。。")
                HttpHelper.getInstance().uploadFile(100,
                        url,
                        files, object : ICallBack {
                    override fun onSuccess(requstTag: Int, result: String) {
                        YLog.writeLog("上传图片成功：$result")
                        dismissLoadingDialog()
                        // Photo reply and signature reply travel together into the final request.
                        uploadEvent(result, signature)
                    }

                    override fun onFailure(requstTag: Int, errorMsg: String) {
                        YLog.writeLog("上传失败：$errorMsg")
                        ToastUtils.showShort(mContext, "提交失败")
                        btnConfirm?.isEnabled = true
                        dismissLoadingDialog()
                    }
                })
            } else {//无需上传图片
                // Every listed photo is missing from disk, so the check is sent without pics.
                uploadEvent("", signature)
            }

        } else {
            uploadEvent("", signature)
        }
    }

    /**
     * Builds the content from the form and sends the check request under tag 1; handleMsg case 1
     * ends the chain and re-enables the button.
     */
    fun uploadEvent(pics: String, signature: String) {
        val content = generateUploadFiled(signature)
        // null means the counters did not match, so nothing is sent and the button is enabled
        // again.
        if (content == null) {
            ToastUtils.showShort(mContext, "生成数据有误...")
            btnConfirm?.isEnabled = true
            dismissLoadingDialog()
        } else {
            val mJsonObject = JSONObject()
            // A task whose status is above 0 has a stored check and is updated; otherwise a new
            // check is added.
            if (anjian_task.status > 0) {
                mJsonObject.put("type", "update_anjian_check")
                if (user != null) {
                    mJsonObject.put("project", user!!.project)
                    mJsonObject.put("userId", user!!.id)
                    mJsonObject.put("userName", user!!.name)
                    mJsonObject.put("task_ID", anjian_task.FID)
                    mJsonObject.put("task_type", anjian_task.type)
                    mJsonObject.put("pics", pics)
                    mJsonObject.put("content", content.toString())
                    mJsonObject.put("status", task_status)
                    mJsonObject.put("plan_FID", anjian_task.plan_FID)
                }
                // An update keeps hasRisk at 1 once the task has a hazard, even when the box is
                // unticked now.
                if (anjian_task.hasRisk == 1) {
                    mJsonObject.put("hasRisk", 1)
                } else if (has_Risk_boolean) {
                    mJsonObject.put("hasRisk", 1)
                } else {
                    mJsonObject.put("hasRisk", 0)
                }
            } else {
                // The add request also carries the address, with the task name appended as in
                // upload_risk.
                mJsonObject.put("type", "add_anjian_check")
                var address = task_address
                if (anjian_task.name != null) {
                    if (anjian_task.name != "") {
                        address = task_address + " [" + anjian_task.name + ']'
                    }
                }
                if (user != null) {
                    mJsonObject.put("project", user!!.project)
                    mJsonObject.put("userId", user!!.id)
                    mJsonObject.put("userName", user!!.name)
                    mJsonObject.put("task_ID", anjian_task.FID)
                    mJsonObject.put("task_type", anjian_task.type)
                    mJsonObject.put("pics", pics)
                    mJsonObject.put("address", address)
                    mJsonObject.put("content", content.toString())
                    mJsonObject.put("status", task_status)
                    mJsonObject.put("plan_FID", anjian_task.plan_FID)
                }
                // A new check takes its hasRisk flag from the checkbox alone.
                if (has_Risk_boolean) {
                    mJsonObject.put("hasRisk", 1)
                } else {
                    mJsonObject.put("hasRisk", 0)
                }
            }

            showLoadingDialog("提交中...")
            YLog.writeLog("提交json：$mJsonObject")
            // The reply arrives in handleMsg under what = 1.
            requestData(1, 2, Contants.getHttpUrl(), mJsonObject.toString())
        }
    }
    /*-------------------------------------------------上传图片相关 end------------------------------------------------------*/




    override fun handleMsg(msg: Message?) {
        // Replies carry "json" and "flag": "0" means the request went through and json is the
        // body, "-1" means it failed and json holds the message.
        val json = msg?.data?.getString("json")
        val flag = msg?.data?.getString("flag")
        YLog.writeLog("信息:" + json)
        // Dismissed for every tag before dispatching; the chain steps that continue show their own
        // dialog again.
        dismissLoadingDialog()
        when (msg?.what) {
            1 -> { // 提交数据成功
                // The submit chain ends here: a refused or failed submit may be tried again.
                btnConfirm?.isEnabled = true
                // A reply with any other flag only dismisses the dialog and re-enables the button.
                if (flag == "0") {
                    parseUploadEvent(json)
                } else if (flag == "-1") {
                    ToastUtils.showShort(mContext, json)
                }
            }
            // Continues the submit chain only when the hazard reply has ret 0; on any refusal the
            // button is enabled again so the user can retry.
            2 -> // 提交隐患图片
                if (flag == "0") {
                    // Parsed outside a try, so a body that is not a JSON object throws a
                    // JSONException here.
                    val riskReply = JSONObject(json)
                    if (riskReply.getInt("ret") == 0) {
                        // Set before continuing, so a later failure in the chain does not resend
                        // the hazard on retry.
                        riskStored = true
                        uploadSignatureEvent()
                    } else {
                        ToastUtils.showShort(mContext, riskReply.getString("message"))
                        btnConfirm?.isEnabled = true
                    }
                } else if (flag == "-1") {
                    ToastUtils.showShort(mContext, json)
                    btnConfirm?.isEnabled = true
                }
            3 -> // 获取隐患
                if (flag == "0") {
                    try {
                        // The reply body is expected to hold "ret" and a "data" array of hazard
                        // records.
                        val jsonObject = JSONObject(json)
                        if (jsonObject.getInt("ret") == 0) {
                            val risk_String = jsonObject.getJSONArray("data").toString()
                            val gson = Gson()
                            // Gson maps the array straight to SecurityCheckRiskItem; only the
                            // first record is used.
                            val riskItems = gson.fromJson(risk_String, Array<SecurityCheckRiskItem>::class.java)
                            val mRiskList = ArrayList<SecurityCheckRiskItem>(riskItems.toList())
                            if (mRiskList.size > 0) {
                                // Storing the record also switches upload_risk to the update
                                // request for this hazard.
                                anjian_risk = mRiskList[0]
                                // Before the views exist the record is only stored, and initViews
                                // draws it later.
                                if (::hasRisk_ll.isInitialized) {
                                    parseRecordRiskInfo()
                                }
                            }
                        } else {
                            ToastUtils.showShort(mContext, jsonObject.getString("message"))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastUtils.showShort(mContext, e.toString())
                    }

                } else if (flag == "-1") {
                    ToastUtils.showShort(mContext, json)
                }
        }
    }

    private fun parseUploadEvent(json: String?) {
        // ret 0 means stored: the fragment removes itself from fl_main. Any other ret shows the
        // server's message and keeps the form open.
        val mJsonObject = JSONObject(json)
        if (mJsonObject.getInt("ret") == 0) {
            //提交成功
            ToastUtils.showShort(mContext, "操作成功")
            // Leaving the form drops its state, including riskStored and the picked photos.
            mParentAty.removeFragment(mParentAty as AppCompatActivity, R.id.fl_main)
        } else {
            ToastUtils.showShort(mContext, mJsonObject.getString("message"))
        }
    }

    /**
     * Returns null unless both counters advanced the same number of steps, since only then do the
     * indexes in the keys point at the right controls. With 12 leaves, both leafIndex and
     * variable_Id must be 10012.
     */
    fun generateUploadFiled(signature: String): JSONObject? {
        //检测叶子节点个数是否等于 widgetId的个数    如果不同 提交失败
        val leafNums = leafIndex - 10000    //树形结构开始的节点位次
        // Counts the ids parseItemJson handed out, including those of grids and empty labels.
        val InputIdNums = variable_Id - 10000   //具有用户输入的id
        // Any mismatch blocks the whole submission rather than sending answers read from the wrong
        // controls.
        if (leafNums != InputIdNums) {
            YLog.writeLog("数据生成错误: leafIndex=$leafIndex ,startIndex=10000,variable_Id=$variable_Id")
            return null
        } else {
            // The earlier tree example gives {"A": text, "G": {"B": number, "S": {"C": number}}}.
            // A label that repeats at one level overwrites the earlier value, because
            // JSONObject.put replaces it.
            val mContentJson = JSONObject()
            // Iterates in insertion order, so the content keys follow the form's order.
            for ((parent_property_key, middle_property) in treeEditAllProperty) {//当前父节点属性key    下一级属性map
                //parse parent_property_key
                val parent_property_title = parent_property_key.split("#")[0]
                val parent_property_type = parent_property_key.split("#")[1]
                val parent_property_sub_index = parent_property_key.split("#")[2].toInt() // 对应控件id


                // The value of a group is a nested object keyed by the labels of its children.
                if (parent_property_type == "sub_objects") {
                    val currentProperty = JSONObject()
                    for ((middle_property_key, child_property_list) in middle_property) {//当前 二级属性key 三级属性list
                        //parse middle_property_key
                        val middle_property_title = middle_property_key.split("#")[0]
                        val middle_property_type = middle_property_key.split("#")[1]
                        val middle_property_sub_index = middle_property_key.split("#")[2].toInt()


                        // The third level is read leaf by leaf; inside groups, types without a
                        // case in findValueByType, such as Photo, come out as "".
                        if (middle_property_type == "sub_objects") {
                            val middleProperty = JSONObject()
                            for (child_property_key in child_property_list) {//当前 二级属性key 三级属性list

                                //parse child_property_key
                                val child_property_key_Str: List<String> = child_property_key.split("#")
                                val child_property_title = child_property_key_Str[0]
                                val child_property_type = child_property_key_Str[1]
                                val child_property_sub_index = child_property_key_Str[2].toInt()

                                //put child_property_title child_property_type
                                middleProperty.put(child_property_title, findValueByType(child_property_sub_index, child_property_type))
                            }

                            // A second-level group becomes an object inside its parent's object.
                            currentProperty.put(middle_property_title, middleProperty)
                        } else {
                            // A second-level leaf is read through the index in its own key.
                            currentProperty.put(middle_property_title, findValueByType(middle_property_sub_index, middle_property_type))
                        }
                    }
                    mContentJson.put(parent_property_title, currentProperty)
                } else if (parent_property_type == "Photo") {
                    // 照片单独上传，不写入content
                } else if (parent_property_type == "hasRisk") {
                    // 隐患信息单独提交，不写入content
                } else if (parent_property_type == "signature") {
                    // The signature value is the upload reply string, or "" when no signature was
                    // sent.
                    mContentJson.put(parent_property_title, signature)
                } else {

                    // A top-level leaf is read by its own id; a top-level label returns its shown
                    // text, or "" when no view has that id.
                    mContentJson.put(parent_property_title, findValueByType(parent_property_sub_index, parent_property_type))
                }
            }
            Log.i("dddd", "上报生成提交的json:" + mContentJson)
            return mContentJson
        }
    }
    /*-------------------------------------------------上传相关 end------------------------------------------------------*/

    override fun getLayoutId(): Int {
        return R.layout.security_check_upload
    }

    companion object {

        @JvmField
        var TAG: String = SecurityCheckUpload.javaClass.name

        /**
         * Stores the task in the fragment's arguments before any view exists. When the task
         * already has a hazard, the fetch under tag 3 starts at once. Its reply is handled in
         * handleMsg and is shown once the form's hasRisk views are built.
         */
        @JvmStatic
        fun newInstance(contentJson: SecurityCheckTaskItem): SecurityCheckUpload {
            // Builds the fragment and sets its arguments before anything reads anjian_task.
            val fragment = SecurityCheckUpload()
            // Stored with putSerializable, so the task type must be Serializable; anjian_task
            // casts it back on each read.
            fragment.arguments = Bundle().apply { putSerializable(ARG_TASK, contentJson) }
            // Only tasks flagged with a hazard fetch one; otherwise anjian_risk stays unset and
            // upload_risk adds a new hazard.
            if (contentJson.hasRisk == 1){
                //获取风险数据
                val mJsonObject = HashMap<String, Any>()
                // The request names the project and the task's FID, and the reply is a list of
                // hazard records.
                mJsonObject.put("type", "get_anjian_risk")
                mJsonObject.put("project", contentJson.project)
                mJsonObject.put("task_ID", contentJson.FID)
                // Sent before the fragment is attached; the reply reaches handleMsg under what =
                // 3.
                fragment.responseDataNotEncrypt(3, 2, Contants.getHttpUrl(), mJsonObject)
            }
            return fragment
        }

        /**
         * This form has no task.
         */
        fun newInstance(): SecurityCheckUpload {
            // No arguments are set, so parseData leaves the address and name headers as they are
            // in the layout.
            return SecurityCheckUpload()
        }
    }
}
