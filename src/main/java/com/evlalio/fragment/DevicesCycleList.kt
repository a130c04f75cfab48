/*
 * Lists one device layer's cycle inspection rows, filtered by a spinner into all, finished and
 * unfinished, and lets the user open one row for single submission or enter a multi-select mode
 * for batch upload or task assignment. onCreate reads the device item and cycle record from the
 * arguments, then initViews builds the row lists, the adapter and all click listeners. isEditing
 * and SELECT_TYPE, set from the options menu, decide the title, the edit bar and what the shared
 * submit button sends. Each request is tagged with an HTTP_REQUEST_* code that handleMsg uses to
 * route its reply.
 */
package com.evlalio.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evlalio.activity.PersonChooseActivity
import com.evlalio.adapter.CycleInspectRecordListAdapter
import com.evlalio.bean.DeviceInspectItem
import com.evlalio.bean.DevicesCycleInspectLayerRecord
import com.evlalio.bean.PersonBean
import com.evlalio.bean.Total
import com.evlalio.bean.User
import com.evlalio.until.Contants
import com.evlalio.until.DateUtils
import com.evlalio.until.SharedUtils
import com.evlalio.until.ToastUtils
import com.evlalio.until.Utils
import com.evlalio.until.log.YLog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import quarelor.system.dlgk.com.arcgis_app.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * dataList, dataListDeepCopy and the finished and unfinished lists are filled in initData with the
 * same Total objects, so a change made to a row through dataList is visible in whichever list the
 * adapter is showing.
 */
class DevicesCycleList : BaseFragment() {
    /**
     * 数据
     */
    var dataList: MutableList<Total> = ArrayList()

    /**
     * 未完成数据
     */
    var unFinishDataList: MutableList<Total>? = ArrayList()

    /**
     * 已完成数据
     */
    var haveFinishDataList: MutableList<Total>? = ArrayList()

    /**
     * 数据深拷贝
     */
    var dataListDeepCopy: MutableList<Total>? = ArrayList()

    /**
     * 设备数据
     */
    var deviceBean: DeviceInspectItem? = null

    /**
     * 设备数据深拷贝
     */
    var deviceBeanDeepCopy: DeviceInspectItem? = null

    /**
     * 周期数据
     */
    var deviceRecord: DevicesCycleInspectLayerRecord? = null
    /**
     * Created in initData only when deviceRecord and its total list are non-null; the spinner
     * listener checks isInitialized before using it.
     */
    lateinit var adapter: CycleInspectRecordListAdapter

    /**
     * 是否是多选状态
     */
    private var isEditing = false

    /**
     * 当前点击的item的位置
     */
    var mSelectPosition: Int = 0

    /**
     * 是否是管线点业务
     */
    var isPointLineType: Boolean = false

    /**
     * 用户信息
     */
    var user: User? = null

    /**
     * 分类提交的key:周期_类型值 value：TempItem
     */
    var mapEditAttributes: MutableMap<String, TempItem?>? = null

    /**
     * Request codes passed to requestData and responseDataNotEncrypt; handleMsg matches msg.what
     * against them to pick the handler for each reply.
     */
    private val HTTP_REQUEST_UPLOAD = 1//批量上传
    private val HTTP_REQUEST_UPLOAD_TASK = 2//委派上传
    private val HTTP_REQUEST_UPLOAD_TASK_CANCEL = 3//委派撤销
    private val HTTP_REQUEST_QUERY_RECORD = 4//轨迹点查询

    /**
     * Set to TASK_ASSIGN or BATCH_UPLOAD when a multi-select mode starts from the menu; initTitle
     * and the submit button read it. Cancelling only clears isEditing, so it keeps its last value.
     */
    private var SELECT_TYPE = -1//当前多选状态为何种模式
    private val TASK_ASSIGN = 1// 任务委派
    private val BATCH_UPLOAD = 2//批量上传

    /**
     * People returned by PersonChooseActivity; only index 0 is used as the assignee. It is cleared
     * each time task assignment mode starts and replaced on each new choice.
     */
    private var personItemSeletedData: MutableList<PersonBean> = mutableListOf()//选中的委派人员列表

    //调用人员列表页面返回码
    private val TAG_NOTIFIA_CHOOSE_PERSON = 1

    companion object {
        private const val ARG_PARAM1 = "param1"//设备
        private const val ARG_PARAM2 = "param2"//周期
        private const val ARG_PARAM3 = "param3"

        /**
         * Packs the device item and the cycle record as Parcelables under ARG_PARAM1 and
         * ARG_PARAM2, which onCreate reads back; ARG_PARAM3 is not written here.
         */
        fun newInstance(item: DeviceInspectItem, deviceName: DevicesCycleInspectLayerRecord) =
            DevicesCycleList().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_PARAM1, item)
                    putParcelable(ARG_PARAM2, deviceName)
                }
            }
    }

    /**
     * Builds the action bar only when the device allows batch upload or task assignment. Outside
     * edit mode it inflates checkbox_menu and shows the select item by isBatchUpload and both
     * assign items by isAssignTask; in edit mode it inflates checkbox_menu_defalut instead.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        deviceBean?.let {
            val batchUpload: Boolean = it.isBatchUpload
            val assignTask: Boolean = it.isAssignTask

            if (batchUpload || assignTask) {//批量上传或任务委派
                if (!isEditing) {
                    inflater.inflate(R.menu.checkbox_menu, menu)
                    val menu_checker: MenuItem = menu.findItem(R.id.checked)
                    val menu_task_assign: MenuItem = menu.findItem(R.id.task_assign)
                    val menu_task_assign_cancel: MenuItem = menu.findItem(R.id.task_assign_cancel)
                    menu_checker.isVisible = batchUpload
                    menu_task_assign.isVisible = assignTask
                    menu_task_assign_cancel.isVisible = assignTask

                    if (assignTask && deviceRecord != null && deviceRecord?.total != null) {
                        val usergroup = user?.usergroup

                        deviceRecord?.total?.let {
                            // The rule uses the first cycle row: when its assignId equals the
                            // current user's id and the user is admin or superadmin, both assign
                            // items stay visible; otherwise they are visible only when that
                            // assignId differs from the user's id.
                            if (it[0].assignId == user?.id && (usergroup == "admin" || usergroup == "superadmin")) {//超级管理员和管理员不受委派
                                menu_task_assign.isVisible = true
                                menu_task_assign_cancel.isVisible = true
                            } else {
                                menu_task_assign.isVisible = it[0].assignId != user?.id
                                menu_task_assign_cancel.isVisible = it[0].assignId != user?.id
                            }
                        }
                    }
                } else {
                    inflater.inflate(R.menu.checkbox_menu_defalut, menu)
                }
                // Runs on every menu rebuild, so each invalidateOptionsMenu call also refreshes
                // the title and the edit controls.
                initTitle()
            }
        }

    }

    /**
     * 初始化标题
     */
    private fun initTitle() {
        // Entering task assignment shows the assignee button and name, and resets the shown name
        // and the chosen people so each assignment starts empty. Leaving edit mode hides
        // layout_edit, which the menu handler made visible when a mode started.
        if (isEditing) {
            if (SELECT_TYPE == BATCH_UPLOAD) {//批量上传
                mParentAty.set_Title_Text_Center("检查项批量提交")
                requireView().findViewById<Button>(R.id.btn_choose_task_assign).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.show_person_name).visibility = View.GONE
            } else if (SELECT_TYPE == TASK_ASSIGN) {//任务委派
                mParentAty.set_Title_Text_Center("任务委派")
                requireView().findViewById<Button>(R.id.btn_choose_task_assign).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.show_person_name).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.show_person_name).text = ""//初始委派置为空

                if (personItemSeletedData.isNotEmpty()) {//每次委派 把之前委派人清除
                    personItemSeletedData.clear()
                }
            }
        } else {
            mParentAty.set_Title_Text_Center("周期检查列表")
            requireView().findViewById<RelativeLayout>(R.id.layout_edit).visibility = View.GONE
        }

    }

    /**
     * When the fragment is shown again the menu is rebuilt, which through initTitle also resets
     * the title.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            mParentAty.invalidateOptionsMenu()
        }
    }

    /**
     * checked starts batch upload and task_assign starts assignment; both show the adapter's
     * select buttons and the bottom edit bar before the menu is rebuilt. checke_cancel leaves edit
     * mode only if it is active. Revoking asks for confirmation and sends its request without
     * entering edit mode.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.itemId

        if (id == R.id.checked) {//批量上传
            isEditing = true
            SELECT_TYPE = BATCH_UPLOAD//批量模式

            mParentAty.invalidateOptionsMenu()
            adapter.setShowSelectBtn(true)
            requireView().findViewById<RelativeLayout>(R.id.layout_edit).visibility = View.VISIBLE
        } else if (item.itemId == R.id.checke_cancel) {//取消
            if (isEditing) {
                isEditing = false

                mParentAty.invalidateOptionsMenu()
                adapter.setShowSelectBtn(false)
            }
        } else if (item.itemId == R.id.task_assign) {//任务委派
            isEditing = true
            SELECT_TYPE = TASK_ASSIGN//任务委派

            mParentAty.invalidateOptionsMenu()
            adapter.setShowSelectBtn(true)
            requireView().findViewById<RelativeLayout>(R.id.layout_edit).visibility = View.VISIBLE
        } else if (item.itemId == R.id.task_assign_cancel) {//委派撤销
            confirmDialog(R.string.task_assign_revoke_msg) { assign_task_to_other_revoke() }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows a tip dialog with the given message; functionBody runs only on the positive button,
     * after the dialog is dismissed, while the negative button just dismisses.
     */
    private fun confirmDialog(rid: Int, functionBody: () -> Unit) {
        val dialog: AlertDialog = AlertDialog.Builder(mContext)
            .setTitle(com.weldalia.common.R.string.tip)//提示
            .setMessage(rid)
            .setPositiveButton(com.weldalia.common.R.string.sure) { dialog, _ ->//确定
                dialog.dismiss()
                functionBody()
            }
            .setNegativeButton(com.weldalia.common.R.string.cancel) { dialog, _ ->//取消
                dialog.dismiss()
            }.create()
        dialog.show()
    }

    /**
     * Enables the options menu so onCreateOptionsMenu and onOptionsItemSelected are called for
     * this fragment.
     */
    override fun findViews() {
        setHasOptionsMenu(true)
    }

    override fun getLayoutId(): Int {
        return R.layout.devices_cycle_check_layout
    }

    /**
     * deviceBeanDeepCopy is made by a Gson round trip, serialising deviceBean to JSON and parsing
     * it back, which gives a separate DeviceInspectItem whose Edit_Attributes jumpToUploadFragment
     * overwrites per row without changing deviceBean.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            deviceBean = it.getParcelable(ARG_PARAM1)
            deviceBean?.let {
                val gson = Gson()
                val jsonObject = gson.toJson(it)
                deviceBeanDeepCopy = gson.fromJson(
                    jsonObject,
                    object : TypeToken<DeviceInspectItem>() {}.type
                )
            }
            deviceRecord = it.getParcelable(ARG_PARAM2)
        }
    }

    /**
     * Handles only the reply from PersonChooseActivity started with TAG_NOTIFIA_CHOOSE_PERSON and
     * RESULT_OK; the chosen people come back as a Parcelable list under PERSON_CHOOSE, and a null
     * list is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == TAG_NOTIFIA_CHOOSE_PERSON && resultCode == AppCompatActivity.RESULT_OK && data != null) {
            val list: MutableList<PersonBean>? = data.getParcelableArrayListExtra("PERSON_CHOOSE")
            list?.let {
                onPersonSelected(list)
            }
        }
    }

    fun onPersonSelected(data: MutableList<PersonBean>) {
        // An empty selection keeps the previous choice; otherwise the list is replaced and only
        // the first person's name is shown, since assignment sends index 0.
        if (data.isNotEmpty()) {
            if (personItemSeletedData.isNotEmpty()) {//每次委派 先清空 确保数据准确
                personItemSeletedData.clear()
            }

            personItemSeletedData.addAll(data)
            requireView().findViewById<TextView>(R.id.show_person_name).text = data[0].name.toString()
        }
    }

    /**
     * initData must run first because it creates the adapter that initAdapter's spinner listener
     * uses.
     */
    override fun initViews() {
        initData()
        initAdapter()
    }

    fun initAdapter() {
        requireView().findViewById<Spinner>(R.id.spinner_device_status).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.searchText).visibility = View.VISIBLE
        // The first count shown is the full dataList size; later counts come from the list chosen
        // in the spinner.
        requireView().findViewById<TextView>(R.id.searchText).text = "${dataList.size}个"

        val list = listOf("全部", "已完成", "未完成")
        val adapter = ArrayAdapter(
            mContext,
            android.R.layout.simple_list_item_1,
            list
        )
        requireView().findViewById<Spinner>(R.id.spinner_device_status).adapter = adapter
        // Spinner positions 0, 1 and 2 map to all, finished and unfinished rows in the listener
        // below; index 2 makes unfinished the initial choice.
        requireView().findViewById<Spinner>(R.id.spinner_device_status).setSelection(2)

        requireView().findViewById<Spinner>(R.id.spinner_device_status).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    when (position) {
                        0 -> {//全部
                            // isInitialized covers the case where initData found no total list and
                            // never created the record adapter.
                            if (this@DevicesCycleList::adapter.isInitialized) {
                                this@DevicesCycleList.adapter.replaceData(dataListDeepCopy!!)
                                requireView().findViewById<TextView>(R.id.searchText).text = "${dataListDeepCopy!!.size}个"
                            }
                        }
                        1 -> {//已完成
                            if (this@DevicesCycleList::adapter.isInitialized) {
                                this@DevicesCycleList.adapter.replaceData(haveFinishDataList!!)
                                requireView().findViewById<TextView>(R.id.searchText).text = "${haveFinishDataList!!.size}个"
                            }
                        }
                        else -> {//未完成
                            if (this@DevicesCycleList::adapter.isInitialized) {
                                this@DevicesCycleList.adapter.refreshData(unFinishDataList!!)
                                requireView().findViewById<TextView>(R.id.searchText).text = "${unFinishDataList!!.size}个"
                            }
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    //do nothing
                }
            }
    }

    /**
     * 初始化数据
     */
    fun initData() {
        // The user is loaded first because the menu rules, assignment checks and upload parameters
        // all read user id, usergroup, fid and project.
        user = Utils.analyseUserMsg(SharedUtils.getUserDetails(mContext))
        deviceRecord?.let { devicesCycleInspectLayerRecord ->
            devicesCycleInspectLayerRecord.total?.let {
                // dataList is the record's own total list, so the count changes made in
                // jumpToUploadFragment's listener land on those same Total objects.
                dataList = it

                //获取已完成数量 和 未完成数量
                haveFinishDataList?.clear()
                unFinishDataList?.clear()
                dataListDeepCopy?.clear()

                dataList.forEach { total ->
                    dataListDeepCopy?.add(total)
                    // A row is finished once hasCheckedIdsCount reaches interval: with interval 3,
                    // a count of 2 is unfinished and 3 or 4 is finished. The split is made only
                    // here, so later count changes do not move rows between lists.
                    if (total.hasCheckedIdsCount >= total.interval) {//完成该周期检查
                        haveFinishDataList?.add(total)
                    } else {//没有完成该周期检查
                        unFinishDataList?.add(total)
                    }
                }

                //判断点线业务
                if (deviceBean?.checkDistanceUpload!! > 0) {//开启设备定位提交
                    if (null != dataList[0] && !dataList[0].point_text_gps.isNullOrEmpty()) {
                        JSONArray(dataList[0].point_text_gps).apply {
                            if (this.length() == 1) {
                                isPointLineType = false
                                YLog.writeLog("当前设备点")
                            } else if (this.length() > 1) {
                                isPointLineType = true//管线点业务
                                YLog.writeLog("当前管线点")
                            }
                        }
                    }
                }

                // The adapter starts on the full dataList; the spinner listener later swaps in one
                // of the filtered lists.
                adapter = CycleInspectRecordListAdapter(
                    dataList,
                    devicesCycleInspectLayerRecord.isStarted,
                    deviceBean?.App_Title,
                    deviceBean?.Type_Field_DB
                )
                requireView().findViewById<RecyclerView>(R.id.cycleCheck_recycle).adapter = adapter
                requireView().findViewById<RecyclerView>(R.id.cycleCheck_recycle).layoutManager =
                    LinearLayoutManager(mContext)
            }
        }

        //设备的监听
        adapter.setOnItemClickListener { _, _, position ->
            if (!isEditing) {
                // Row taps open the single-record upload only outside edit mode; in edit mode
                // selection goes through the child-click listener instead.
                jumpToUploadFragment(position)
            }
        }
        //内容的监听
        adapter.setTestListener { position: Int ->
            try {
                // Content taps in edit mode show a hint to cancel first; an exception from the
                // jump is caught and dropped.
                if (isEditing) {
                    ToastUtils.showShort(mContext, "请取消当前操作")
                } else {
                    jumpToUploadFragment(position)
                }
            } catch (e: Exception) {

            }
        }

        // Switches between select-all and clear-all from the adapter's current state, setting the
        // RadioButton's checked state by hand because a user tap cannot uncheck a RadioButton.
        requireView().findViewById<RadioButton>(R.id.rb_select_all).setOnClickListener {
            if (adapter.isSelectAllData()) {
                requireView().findViewById<RadioButton>(R.id.rb_select_all).isChecked = false
                adapter.cancleAll()
            } else {
                requireView().findViewById<RadioButton>(R.id.rb_select_all).isChecked = true
                adapter.selectAll()
            }
        }
        // One submit button serves both modes; SELECT_TYPE picks the request, and while it is
        // still -1 nothing is sent.
        requireView().findViewById<Button>(R.id.btn_patch_submit).setOnClickListener {
            if (SELECT_TYPE == BATCH_UPLOAD) {//批量上传
                patchUploadRecord()
            } else if (SELECT_TYPE == TASK_ASSIGN) {//任务委派
                assign_task_to_other()
            }
        }

        //委派人员的选择
        requireView().findViewById<Button>(R.id.btn_choose_task_assign).setOnClickListener {
            // Passes the current choice so the chooser can show it; users whose usergroup is
            // "user" open it with choose_receiver and everyone else with choose_receiver_handle.
            // The cast to ArrayList holds because personItemSeletedData comes from mutableListOf.
            val intent = Intent()
            intent.setClass(mContext, PersonChooseActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelableArrayList("personSelected", personItemSeletedData as ArrayList<PersonBean>)
            if ((user?.usergroup ?: "") == "user") {
                bundle.putString("PERSON_CHOOSE_RECEIVER", "choose_receiver")
            } else {
                bundle.putString("PERSON_CHOOSE_RECEIVER", "choose_receiver_handle")
            }
            intent.putExtras(bundle)
            startActivityForResult(intent, TAG_NOTIFIA_CHOOSE_PERSON)
        }

        //批量选中操作
        adapter.setOnItemChildClickListener { _, _, position ->
            if (isEditing) {
                // In edit mode a child click passes its position to the adapter's selection, which
                // getSelectedIds later reads.
                adapter.setSelectPosition(position)
            }
        }
    }

    /**
     * 任务委派
     */
    private fun assign_task_to_other() {
        // Checks run in order: someone must be chosen, it may not be the current user, and when
        // the first row already carries an assignId the chosen person may not be that row's
        // userId. Only the first chosen person is sent.
        if (personItemSeletedData.isEmpty()) {
            ToastUtils.showShort(mContext, "请选择委派人员")
            return
        }
        if (personItemSeletedData[0].id == user?.id) {
            ToastUtils.showShort(mContext, "请选择其他人，不能选择自己")
            return
        }

        // Both values come from the first cycle row and stay 0 when deviceRecord or its total list
        // is null.
        var assignId = 0
        var userId = 0
        deviceRecord?.total?.let {
            if (null != it[0]) {

                assignId = it[0].assignId
            }
        }

        deviceRecord?.total?.let {
            if (null != it[0]) {
                userId = it[0].userId
            }
        }

        // Example: a row with assignId 7 and userId 12 refuses person 12, while with assignId 0
        // the same person passes this check.
        if (assignId > 0 && userId == personItemSeletedData[0].id) {//所选人员即为委派给当前用户的人
            ToastUtils.showShort(mContext, "${deviceRecord?.total?.get(0)?.username}已委派提交的任务，不能选择本人，请选择其他人")
            return
        }
        // Selected ids come from the adapter as a JSONArray; null or empty stops here with a
        // toast.
        val select_ids: JSONArray? = adapter.getSelectedIds()
        if (null == select_ids || select_ids.length() == 0) {
            ToastUtils.showShort(mContext, "没有需要提交项")
            return
        }

        deviceBean?.let {
            // Form parameters for assign_cycle_check_task; objectID carries the selected ids,
            // assignExpireTime the record's et, and missing optional values are sent as empty
            // strings.
            val params = HashMap<String, Any?>()
            params["type"] = "assign_cycle_check_task"//接口类型,委派任务
            params["taskTableName"] = it.Task_Table_Name ?: ""
            params["layerName"] = it.Name!!//图层的中文名称
            params["assignId"] = personItemSeletedData[0].id//委派人id
            params["assignName"] = personItemSeletedData[0].name//委派人名称
            params["objectID"] = select_ids
            params["projectName"] = user?.project ?: ""//项目名称
            //查看周期实体，判断是别人委派的任务给自己，需要使用任务主表的委派人
            var assignId = 0
            deviceRecord?.total?.let {
                if (null != it[0]) {
                    assignId = it[0].assignId
                }
            }

            // When the first row was assigned by someone else (assignId above 0) the id sent is
            // that row's userId; otherwise it is the current user's id, or an empty string without
            // a user.
            if (assignId > 0) {//别人委派的
                var id = 0
                deviceRecord?.total?.let {
                    if (null != it[0]) {
                        id = it[0].userId
                    }
                }
                params["id"] = id
            } else {//自己委派的
                params["id"] = user?.id ?: ""
            }
            params["cycleId"] = deviceRecord?.total?.get(0)?.cycleId ?: ""//周期id

            params["assignExpireTime"] = deviceRecord?.et ?: ""
            showDialog("正在提交信息，请稍后...")
            // The reply comes back to handleMsg under HTTP_REQUEST_UPLOAD_TASK. Requests built
            // from a parameter map pass 1 as the second argument, while uploadEvent passes 2 with
            // a JSON string.
            requestData(HTTP_REQUEST_UPLOAD_TASK, 1, Contants.getHttpUrl(), params)
        }
    }

    /**
     * 任务委派撤销
     */
    private fun assign_task_to_other_revoke() {
        // Revokes the assignment for the whole cycle, identified by the first row's userId and
        // cycleId plus layer and task table, so no selection is needed; the reply is handled under
        // HTTP_REQUEST_UPLOAD_TASK_CANCEL.
        deviceBean?.let {
            val params = HashMap<String, Any?>()
            params["type"] = "assign_cycle_check_task_revoke" //接口类型
            params["taskTableName"] = it.Task_Table_Name ?: ""
            params["layerName"] = it.Name!!//图层名称
            params["projectName"] = user?.project ?: ""//项目名称

            params["id"] = deviceRecord?.total?.get(0)?.userId ?: ""//委派人员ID
            params["cycleId"] = deviceRecord?.total?.get(0)?.cycleId ?: ""//周期id
            showDialog("正在提交信息，请稍后...")
            requestData(HTTP_REQUEST_UPLOAD_TASK_CANCEL, 1, Contants.getHttpUrl(), params)
        }
    }


    /**
     * 批量上传记录
     */
    private fun patchUploadRecord() {
        // Checks run in order: something must be selected, then the weekday rule, then either the
        // track-point query or a direct upload.
        val select_ids = adapter.getSelectedIds()
        if (select_ids == null || select_ids.length() == 0) {
            ToastUtils.showShort(mContext, "未选中或者已经提交完成")
            return
        }
        // The weekday comes from the first row and is skipped when empty. With isStrictUpload,
        // Utils.isWeekDay(week_day, true) must pass and the toast asks to submit on that day;
        // otherwise isWeekDay(week_day, false) must pass and the toast forbids submitting before
        // it.
        val week_day: String? = deviceRecord?.total?.get(0)?.weekday
        if (!week_day.isNullOrEmpty()) {
            if (deviceBean?.isStrictUpload!!) {
                //该周期只能在当前周期可以提交
                if (!Utils.isWeekDay(week_day, true)) {
                    ToastUtils.showShort(mContext, "请在【$week_day】提交")
                    return
                }
            } else {
                //该周期之前可以提交
                if (!Utils.isWeekDay(week_day, false)) {
                    ToastUtils.showShort(mContext, "不能在【$week_day】之前提交")
                    return
                }
            }
        }

        YLog.writeLog("设备范围附近 value:${deviceBean?.checkDistanceUpload}")
        // With a positive checkDistanceUpload the upload waits for today's track points:
        // getGpsPoint sends HTTP_REQUEST_QUERY_RECORD, handleMsg hands the reply to analysePoint,
        // and what gets uploaded is the JSONArray that filterPoint returns.
        if (deviceBean?.checkDistanceUpload!! > 0) {//开启设备定位
            getGpsPoint()
        } else {
            if (select_ids.length() == 0) {
                dismissDialog()
                ToastUtils.showShort(mContext, "没有需要提交项")
            } else {
                uploadEvent(select_ids)
            }
        }
    }

    /**
     * 拼接检查项的缓存
     */
    var stringBuilder: StringBuffer = StringBuffer()

    /**
     * 批量提交的分类重新保存
     */
    @Throws(JSONException::class)
    fun batchTypeSplit(_ids: JSONArray) {
        // Groups the selected ids under the key cycleunit_typeValue, where typeValue is the row's
        // valueJson field named by Type_Field_DB. The first id for a key creates a TempItem with
        // that row's resolved check items from getEditAttribut; later ids with the same key are
        // only appended. Example: ids 5 and 9, both with cycleunit M and type A, end up in one
        // entry M_A with data [5, 9]. Rows without the field are left out.
        mapEditAttributes ?: run {
            mapEditAttributes = mutableMapOf()
        }
        // Cleared on every call so groups from an earlier submission are not sent again.
        mapEditAttributes?.clear()

        _ids.let {
            // Each selected id is compared with every row's devId, so an id that matches several
            // rows is added once per match.
            for (index in 0 until it.length()) {//选中的ids长度，与（选中的实体）的长度不一致
                for (index_data in dataList.indices) {
                    if (dataList[index_data].devId == it.get(index)) {
                        if (dataList[index_data].valueJson?.has(deviceBean?.Type_Field_DB) == true) {
                            //key:周期_类型值
                            val key = dataList[index_data].valueJson?.getString(deviceBean?.Type_Field_DB) ?: ""
                            //map 不存在key
                            if (mapEditAttributes?.get("${dataList[index_data].cycleunit}_${key}") == null) {
                                val datas = JSONArray()
                                datas.put(it.get(index))
                                val tempItem = TempItem(getEditAttribut(dataList[index_data]), datas)
                                mapEditAttributes?.put("${dataList[index_data].cycleunit}_${key}", tempItem)
                            } else {//map 包含key
                                val dataListTemp: TempItem? = mapEditAttributes?.get("${dataList[index_data].cycleunit}_${key}")
                                dataListTemp?.let { tempItem ->
                                    tempItem.data?.put(dataList[index_data].devId)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取 前端检查项 特定的 单个设备 带描述的 请查看获取每个图层的巡检内容的校验部分内容
     * @param itemTotal
     * @return 返回：根据条件检查是否有一样的检查项，没有返回默认检查项
     */
    @Throws(JSONException::class)
    fun getEditAttribut(itemTotal: Total): String {
        //清空sb
        stringBuilder.setLength(0)

        //创建新的sb
        stringBuilder.append(deviceBean?.Edit_Attributes)

        // Starts from the device-wide Edit_Attributes, resetting the shared stringBuilder first.
        // Only the first Edit_Attributes_arr entry whose Cycle equals the row's cycleunit is used,
        // and only if the row has the Type_Field_DB field: an empty type value takes the entry's
        // Edit_Attributes, a Type item whose Name matches takes that item's Edit_Attributes, and
        // no match falls back to the entry's own. A null value is appended as the text null, which
        // getAttributeObject later rejects.
        deviceBean?.Edit_Attributes_arr?.let { listEdit ->
            if (listEdit.isNotEmpty()) {
                for (editAttributesArr in listEdit) {
                    if (editAttributesArr.Cycle == itemTotal.cycleunit) {
                        deviceBean?.Type_Field_DB?.let { value ->
                            if (itemTotal.valueJson?.has(value) == true) {
                                val type = itemTotal.valueJson?.getString(value)

                                if (TextUtils.isEmpty(type)) {
                                    //清空sb
                                    stringBuilder.setLength(0)
                                    stringBuilder.append(editAttributesArr.Edit_Attributes)
                                } else if (null != editAttributesArr.Type && editAttributesArr.Type.isNotEmpty()) {
                                    var isFind = false
                                    for ((typeIndex, _) in editAttributesArr.Type.withIndex()) {
                                        if (editAttributesArr.Type[typeIndex].Name == type) {//匹配到具体类型了
                                            //清空sb
                                            stringBuilder.setLength(0)
                                            stringBuilder.append(editAttributesArr.Type[typeIndex].Edit_Attributes)
                                            isFind = true
                                            break
                                        }
                                    }
                                    if (!isFind) {
                                        //清空sb
                                        stringBuilder.setLength(0)
                                        stringBuilder.append(editAttributesArr.Edit_Attributes)
                                    }
                                }
                            }
                        }
                        break
                    }
                }
            }
        }
        return stringBuilder.toString()
    }

    /**
     * 解析具体巡检内容获得具体巡检内容
     * @param editAttributes
     * 巡检内容，例如：完好/检修@0@CheckBox;工作不正常/若需更换@1@CheckBox
     * @return
     * JSON对象:[{"type":"CheckBox","field":"0","fieldValue":1},{"type":"CheckBox","field":"1","fieldValue":1}]
     */
    @Throws(JSONException::class)
    fun getEditAttributeArray(editAttributes: String?): JSONArray? {
        // Null or empty input yields null. Otherwise each piece split on ';' that
        // getAttributeObject accepts becomes one element, so rejected pieces are dropped and the
        // array can be empty.
        if (!editAttributes.isNullOrEmpty()) {
            val editAttributesArray = JSONArray()
            //以;分割，获得每个特别属性
            val attributes: Array<String> = editAttributes.split(Regex(";")).toTypedArray()
            for (string in attributes) {
                val attributeObject: JSONObject = getAttributeObject(string) ?: continue
                editAttributesArray.put(attributeObject)
            }
            return editAttributesArray
        }
        return null
    }

    /**
     * 解析字符串生成json对象
     * @param isQualified
     * 格式如：完好/检修@0@CheckBox
     * @return
     * 格式：{"type":"CheckBox","field":"0","fieldValue":1}
     */
    @Throws(JSONException::class)
    fun getAttributeObject(isQualified: String?): JSONObject? {
        // Pieces have the form name@field@type; only CheckBox and Radio_Group produce an object,
        // always with fieldValue 1. Example: ok@0@CheckBox gives type CheckBox, field 0,
        // fieldValue 1, while ok@0@Text or ok@0 gives null.
        if (isQualified.isNullOrEmpty() || isQualified.lowercase() == "null") return null
        val strings = isQualified.split(Regex("@")).toTypedArray()
        if (strings.size > 2 && (strings[2] == "CheckBox" || strings[2] == "Radio_Group")) {
            val attObject = JSONObject()
            attObject.put("type", strings[2])
            attObject.put("field", strings[1])
            attObject.put("fieldValue", 1)
            return attObject
        }
        return null
    }

    /**
     * 上传
     */
    fun uploadEvent(_ids: JSONArray) {
        // Closes any dialog left from the track-point request before the upload's own dialog
        // opens.
        dismissDialog()
        deviceBean?.let { item ->
            val params = JSONObject()
            params.put("type", "nfc_inspect_upload")  //接口类型
            params.put("tableName", item.Table_Name)  //小图
            params.put("taskTableName", item.Task_Table_Name)  //任务表
            params.put("objectID", _ids)  //所有选中的id
            params.put("nfcNumber", "")  //nfc
            params.put("layerName", item.Name)  //中文名字
            // Task-level fields id, cycle and cycleId all come from the first row, so every
            // selected row is sent under that row's cycle.
            params.put("id", deviceRecord?.total?.get(0)?.userId)  //任务主设备id
            params.put("projectId", user?.fid)  //任务所在项目id
            params.put("projectName", user?.project)  //任务所在项目名称
            params.put("cycle", deviceRecord?.total?.get(0)?.cycleunit)  //任务周期名称
            params.put("cycleId", deviceRecord?.total?.get(0)?.cycleId)  //任务周期id

            //是否需要根据巡检内容进行分类提交
            var editAttributesArr: DeviceInspectItem.EditAttributesArr? = null
            // Picks the first Edit_Attributes_arr entry whose Cycle equals the first row's
            // cycleunit; without one, the device-wide Edit_Attributes are used in the final else.
            item.Edit_Attributes_arr?.let {
                if (it.isNotEmpty()) {
                    for (temEditAttributesArr in it) {
                        if (temEditAttributesArr.Cycle == deviceRecord?.total?.get(0)?.cycleunit) {
                            editAttributesArr = temEditAttributesArr
                            break
                        }
                    }
                }
            }

            // With a matching entry that has a Type list and at least one grouped id, the body
            // carries dataType, one object per group with its key, ids and check items; otherwise
            // it carries one data array from the entry's Edit_Attributes.
            if (editAttributesArr != null) {
                editAttributesArr?.let {
                    if (it.Type != null) {//类型存在
                        batchTypeSplit(_ids)//批量提交的分类重新保存
                        // When no selected row has the type field the map stays empty and control
                        // falls through to the single data array below.
                        if (mapEditAttributes != null && mapEditAttributes!!.isNotEmpty()) {
                            //字段属性的合并
                            val dataType = JSONArray()
                            for ((key, value) in mapEditAttributes!!) {
                                val paramsType = JSONObject()
                                paramsType.put("type", key)  //分类类别
                                paramsType.put("objectID", value?.data)  //所有类别id

                                val editAttributeArray = getEditAttributeArray(value?.atribute)
                                val attObject = JSONObject()
                                attObject.put("type", "Radio_Group")
                                attObject.put("field", "isQualified")//综合是否合格
                                attObject.put("fieldValue", 1)
                                // The overall isQualified Radio_Group item with value 1 is
                                // appended to every parsed array; a null array gets none, and
                                // org.json's put drops the data key for a null value.
                                editAttributeArray?.put(attObject)//添加综合合格
                                paramsType.put("data", editAttributeArray)
                                dataType.put(paramsType)
                            }
                            params.put("dataType", dataType)
                            showDialog("正在提交信息，请稍后...")
                            // The return keeps the request at the end of the method from being
                            // sent a second time.
                            requestData(HTTP_REQUEST_UPLOAD, 2, Contants.getHttpUrl(), params.toString())
                            return
                        }
                    }
                    val editAttributeArray = getEditAttributeArray(it.Edit_Attributes)
                    val attObject = JSONObject()
                    attObject.put("type", "Radio_Group")
                    attObject.put("field", "isQualified")//综合是否合格
                    attObject.put("fieldValue", 1)
                    editAttributeArray?.put(attObject)//添加综合合格
                    params.put("data", editAttributeArray)
                }
            } else {
                val editAttributeArray = getEditAttributeArray(item.Edit_Attributes)
                val attObject = JSONObject()
                attObject.put("type", "Radio_Group")
                attObject.put("field", "isQualified")//综合是否合格
                attObject.put("fieldValue", 1)
                editAttributeArray?.put(attObject)//添加综合合格
                params.put("data", editAttributeArray)
            }
            showDialog("正在提交信息，请稍后...")
            requestData(HTTP_REQUEST_UPLOAD, 2, Contants.getHttpUrl(), params.toString())
        }
    }

    /**
     * 查询当天的轨迹点
     */
    private fun getGpsPoint() {
        // Asks for the current user's gps_point records between the start and end of today, as
        // computed by DateUtils from the current time; the reply is handled under
        // HTTP_REQUEST_QUERY_RECORD.
        val params = HashMap<String, Any?>()
        params["type"] = "search_record_APP"//接口类型
        params["id"] = SharedUtils.getUid(context)//用户id

        params["search_type"] = "gps_point"
        val currentTimeMillis = System.currentTimeMillis()
        params["time_min"] = DateUtils.getDateZeroZone(currentTimeMillis)//一天开始
        params["time_max"] = DateUtils.getDateZeroZoneMoon(currentTimeMillis)//一天结束
        showDialog("轨迹点正在请求中，请稍后...")
        responseDataNotEncrypt(HTTP_REQUEST_QUERY_RECORD, 1, Contants.getHttpUrl(), params)
    }

    /**
     * 解析轨迹点
     */
    private fun analysePoint(json: String?) {
        // A null or empty reply shows the same no-track toast. Otherwise the points and the
        // checkDistanceUpload radius go to filterPoint; its listener reports when no point was
        // inside the radius and otherwise uploads the array it received.
        json?.let {
            if (json == "") {
                ToastUtils.showShort(mContext, "无轨迹,请确认是否开启巡检")
            } else {
                YLog.writeLog("轨迹点查询返回：$it")
                filterPoint(json, deviceBean?.checkDistanceUpload!!) {//耗时任务，开启协程进行计算
                    Log.i("test", "设备范围附近: ${Thread.currentThread().name}")
                    if (it.length() == 0) {
                        dismissDialog()
                        ToastUtils.showShort(mContext, "轨迹点中无命中【设备范围附近${deviceBean?.checkDistanceUpload!!}米进行提交】")
                        return@filterPoint
                    }
                    ToastUtils.showShort(mContext, "【轨迹点中命中${it.length()}个】")
                    uploadEvent(it)
                }
            }
        } ?: ToastUtils.showShort(mContext, "无轨迹,请确认是否开启巡检")
    }

    fun filterPoint(json: String?, i: Int, listener: (JSONArray) -> Unit) {
        // Runs the filtering on Dispatchers.Default in lifecycleScope, so the coroutine is
        // cancelled when the fragment's lifecycle is destroyed; filterPointCoroutine receives the
        // fragment and the listener.
        lifecycleScope.launch(Dispatchers.Default) {
            filterPointCoroutine(json, this@DevicesCycleList, i, listener)
        }
    }

    /**
     * Each reply carries json and flag strings in its data: flag 0 means a reply to parse and -1
     * an error text shown as a toast. The progress dialog is closed before dispatch, and other
     * message codes are ignored.
     */
    override fun handleMsg(msg: Message?) {
        val data = msg?.data
        val json = msg?.let { data?.getString("json") }
        val flag = msg?.let { data?.getString("flag") }
        dismissDialog()
        when (msg?.what) {
            HTTP_REQUEST_UPLOAD -> {//批量上传
                if (flag == "0") {//返回的消息
                    parsePatchResult(json)
                } else if (flag == "-1") {//错误提示的消息
                    ToastUtils.showShort(mContext, json)
                }
            }

            HTTP_REQUEST_UPLOAD_TASK -> {//任务委派
                if (flag == "0") {//返回的消息
                    parseTaskResult(json)
                } else if (flag == "-1") {//错误提示的消息
                    ToastUtils.showShort(mContext, json)
                }
            }

            HTTP_REQUEST_UPLOAD_TASK_CANCEL -> {//任务委派撤销
                if (flag == "0") {//返回的消息
                    try {
                        // ret 0 means success; any other value shows the server's message, and
                        // unparseable JSON is only printed.
                        val obj = JSONObject(json)
                        if (obj.getInt("ret") == 0) {
                            ToastUtils.showShort(mContext, "提交成功(委派撤销) ")
                        } else {
                            ToastUtils.showShort(mContext, obj.getString("message"))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (flag == "-1") {//错误提示的消息
                    ToastUtils.showShort(mContext, json)
                }
            }

            HTTP_REQUEST_QUERY_RECORD -> {//轨迹点查询
                if (flag == "0") {//返回的消息
                    analysePoint(json)
                } else if (flag == "-1") {//错误提示的消息
                    ToastUtils.showShort(mContext, json)
                }
            }
        }
    }


    /**
     * On ret 0 this fragment is removed from fl_main through the host activity; any other ret
     * shows the server message and the list stays open.
     */
    private fun parsePatchResult(json: String?) {
        try {
            val obj = JSONObject(json)
            if (obj.getInt("ret") == 0) {
                ToastUtils.showShort(mContext, "提交成功 ")
                mParentAty.removeFragment(mParentAty as AppCompatActivity, R.id.fl_main)
            } else {
                ToastUtils.showShort(mContext, obj.getString("message"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same ret and message handling as parsePatchResult, used for the assignment reply.
     */
    private fun parseTaskResult(json: String?) {
        try {
            val obj = JSONObject(json)
            if (obj.getInt("ret") == 0) {
                ToastUtils.showShort(mContext, "提交成功 ")
                mParentAty.removeFragment(mParentAty as AppCompatActivity, R.id.fl_main)
            } else {
                ToastUtils.showShort(mContext, obj.getString("message"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens NfcDeviceRecordUpload for one row, only when the position lies inside dataList, the
     * cycle has started and both deviceBean and user are loaded.
     */
    private fun jumpToUploadFragment(position: Int) {
        if (position > -1 && position < dataList.size) {
            deviceRecord?.let {
                if (it.isStarted) {
                    if (null != deviceBean && null != user) {
                        mSelectPosition = position
                        val total: Total = dataList[mSelectPosition]
                        // The copy is reset to the device default first because an earlier row may
                        // have left a type-specific value in it; the loop then applies the same
                        // cycle and type resolution as getEditAttribut and records the type value.
                        deviceBeanDeepCopy?.Edit_Attributes = deviceBean?.Edit_Attributes
                        var type = ""
                        deviceBean?.Edit_Attributes_arr?.let { arr ->
                            if (arr.isNotEmpty()) {
                                for (edit_Attributes in arr) {//有巡检属性
                                    if (edit_Attributes.Cycle == total.cycleunit) {//周期名相同
                                        deviceBeanDeepCopy?.Edit_Attributes = edit_Attributes.Edit_Attributes
                                        deviceBean?.Type_Field_DB?.let { value ->
                                            if (total.valueJson?.has(value) == true) {//设备有分类字段
                                                val typeValue = total.valueJson?.getString(value)
                                                // An empty type value keeps the cycle entry's
                                                // Edit_Attributes and leaves type empty; return@let
                                                // leaves only the Type_Field_DB block, and the break
                                                // below still ends the cycle loop.
                                                if (TextUtils.isEmpty(typeValue)) {
                                                    YLog.writeLog("当前设备字段类型值：$typeValue")
                                                    return@let
                                                }
                                                type = typeValue!!
                                                if (null != edit_Attributes.Type && edit_Attributes.Type.isNotEmpty()) {
                                                    for ((typeIndex, _) in edit_Attributes.Type.withIndex()) {
                                                        if (edit_Attributes.Type[typeIndex].Name == type) {//匹配到具体类型了
                                                            deviceBeanDeepCopy?.Edit_Attributes = edit_Attributes.Type[typeIndex].Edit_Attributes
                                                            break
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        break
                                    }
                                }
                            }
                        }
                        val fragment =
                            NfcDeviceRecordUpload.newInstance(
                                deviceBeanDeepCopy,
                                total.devId,
                                user!!.fid,
                                user!!.project,
                                "",
                                total,
                                total.unCheckedPassFid,
                                type,
                                null,
                                null
                            )
                        // On a submission (type1 1) the row's hasCheckedIdsCount grows by one and
                        // the row is redrawn; any other value clears unCheckedPassTotal.
                        // mSelectPosition is read when the callback runs, so it points at the last
                        // row opened.
                        fragment.setFragmentListener { type1 ->
                            if (type1 == 1) {//提交
                                dataList[mSelectPosition].run {
                                    hasCheckedIdsCount += 1
                                }
                                adapter.notifyItemChanged(mSelectPosition)
                            } else {//清空无合格项保存的记录
                                dataList[mSelectPosition].unCheckedPassTotal = null
                                adapter.notifyItemChanged(mSelectPosition)
                            }
                        }
                        // The upload screen goes into fl_main under the tag NfcDeviceRecordUpload,
                        // the same container parsePatchResult removes this fragment from.
                        mParentAty.addFragment(
                            fragment, R.id.fl_main,
                            "NfcDeviceRecordUpload"
                        )
                    } else
                        ToastUtils.showShort(mContext, "未开始，暂且不能提交")
                }
            }
        }
    }

    /**
     * Group value for batchTypeSplit: atribute holds the resolved check-item text for the group,
     * and data is the JSONArray of its device ids, appended in place as more ids join.
     */
    data class TempItem(val atribute: String?, val data: JSONArray?)
}
