/*
 * Builds the current user's periodic device inspection list in two server round trips. initViews
 * reads the cached layer definitions, keeps them in mLayerDataMap by layer name and posts the task
 * query (what 100); handleMsg routes that reply to parseTaskBindPersonInfo, which groups the
 * returned tasks into mUserTaskMap by user and by layer name plus cycle id. Groups whose current
 * cycle window can be computed go into a record query (what 101); the rest become not-started rows
 * in unStartDataList. parseTaskBindRecordInfo2 matches the returned inspection records to those
 * tasks, counts checks, failures and rechecks per layer, and fills dataList for the adapter, whose
 * row clicks open DevicesCycleList.
 */
package com.evlalio.fragment

import android.os.Message
import android.text.TextUtils
import android.util.SparseArray
import android.view.View

import androidx.collection.ArrayMap
import androidx.recyclerview.widget.LinearLayoutManager

import quarelor.system.dlgk.com.arcgis_app.R

import com.evlalio.adapter.CycleInspectRecordMainListAdapter
import com.evlalio.bean.DeviceInspectItem
import com.evlalio.bean.DevicesCycleInspectLayerRecord
import com.evlalio.bean.Total
import com.evlalio.until.Contants
import com.evlalio.until.DateUtils
import com.evlalio.until.SharedUtils
import com.evlalio.until.ToastUtils
import com.evlalio.until.log.YLog
import com.google.gson.Gson

import kotlinx.android.synthetic.main.devices_cycle_check_layout.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * Value of the task query; handleMsg matches the literal 100.
 */
private const val HTTP_QUERY_TASK = 100

/**
 * Value of the record query, 101.
 */
private const val HTTP_QUERY_LAYER_CYCLE = HTTP_QUERY_TASK + 1

class DevicesCycleInspectMain : BaseFragment() {
    private var stringBuilder: StringBuffer? = null
    private var mLayerDataMap: ArrayMap<String, DeviceInspectItem>? = null//全局变量，拿到各个图层实体类数据（主要用各个图层表名字段）
    private val dataList: MutableList<DevicesCycleInspectLayerRecord> = ArrayList()
    private val unStartDataList: MutableList<DevicesCycleInspectLayerRecord> = ArrayList()//当前用户没得到abc任务的加入到该集合，最后再统一加入dataList（避免在下标大于0的数据前面添加造成恢复列表数据时顺序不一致）
    private lateinit var adapter: CycleInspectRecordMainListAdapter
    /**
     * Keyed by user id; each inner key is layer name, underscore, cycle id (for example Pole_3),
     * and the list holds the Totals grouped under it. Rebuilt on each task reply.
     */
    private var mUserTaskMap: SparseArray<ArrayMap<String, List<Total>>>? = null//用来存放当前用户(可能有多个用户)的周期巡检任务



    /**
     * Every reply closes the loading dialog first. Flag 0 means the json text is a response to
     * parse, flag -1 means it is an error text shown as a toast, and any other flag does nothing.
     */
    override fun handleMsg(msg: Message?) {
        var stringData = msg?.data?.getString("json")
        var flag = msg?.data?.getString("flag")
        dismissLoadingDialog()
        when(msg?.what){
            100->{
                YLog.writeLog("获取用户周期任务结果返回:$stringData")
                if (flag=="0"){
                    parseTaskBindPersonInfo(stringData)
                }else if (flag=="-1"){
                    ToastUtils.showShort(mContext,stringData)
                }
            }
            101->{
                YLog.writeLog("获取用户周期记录返回:$stringData")
                if (flag=="0"){
                    parseTaskBindRecordInfo2(stringData)
                }else if (flag=="-1"){
                    ToastUtils.showShort(mContext,stringData)
                }
            }
        }
    }

    override fun findViews() {
        mParentAty.set_Title_Text_Center("设备周期检查")
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Restores the title when the fragment is shown again after being hidden.
        if (!hidden){
            mParentAty.set_Title_Text_Center("设备周期检查")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.devices_cycle_check_layout
    }

    override fun initViews() {
        layout_edit.visibility = View.GONE
        // The adapter holds dataList itself, so the parse methods mutate that list and call
        // notifyDataSetChanged instead of replacing it.
        adapter = CycleInspectRecordMainListAdapter(mContext, dataList)
        cycleCheck_recycle.setAdapter(adapter)
        cycleCheck_recycle.setLayoutManager(LinearLayoutManager(mContext))
        adapter.setOnItemChildClickListener(object : CycleInspectRecordMainListAdapter.OnItemChildClickListener {
            override fun onItemChildClick(view: View?, position: Int) {
                // Clicks are ignored until mLayerDataMap exists, and for positions beyond the
                // list; the row's layerName selects the layer definition handed to
                // DevicesCycleList.
                if (mLayerDataMap!=null && position < dataList.size ){
                    if (dataList[position]==null){
                        return
                    }
                    val deviceInspectItem = mLayerDataMap?.get(dataList[position].layerName)
                    if (deviceInspectItem!=null){
                        mParentAty.addFragment(DevicesCycleList.newInstance(deviceInspectItem,dataList[position]),R.id.fl_main,"DevicesCycleList")

                    }
                }
            }
        })

        // The layer definitions come from the locally saved JSON array; an empty string or a Gson
        // failure leaves deviceList null, and then no request is made.
        val stringData = SharedUtils.get_Device_inpect_list(mContext,"")
        val deviceList: MutableList<DeviceInspectItem>? =if (!TextUtils.isEmpty(stringData)) try {
            Gson().fromJson(stringData, Array<DeviceInspectItem>::class.java).toMutableList()
        }
         catch (e: Exception) {
            YLog.writeLog("设备周期检查解析异常->$e")
            null
        }else null
        if (deviceList != null) {
            if (mLayerDataMap == null){
                mLayerDataMap = ArrayMap()
            }
            val paramsArray = JSONArray()
            for (childBean in deviceList?: mutableListOf()) {
                // Only layers with both a record table and a task table are queried. Each is also
                // stored in mLayerDataMap by Name, so a later duplicate Name replaces the earlier
                // entry.
                if (!TextUtils.isEmpty(childBean.Table_Name) && !TextUtils.isEmpty(childBean.Task_Table_Name)) {
                        val params = JSONObject().apply {
                            put("layerName", childBean.Name)
                            put("tableName", childBean.Task_Table_Name)
                            put("recordtableName", childBean.Table_Name)
                        }
                    paramsArray.put(params)
                    mLayerDataMap?.put(childBean.Name,childBean)
                }
            }
            // If no layer qualifies, nothing is requested and the list stays empty without showing
            // ll_no_data.
            if (paramsArray.length()>0) {
                showLoadingDialog("请求中，请稍后...")
                val postData = JSONObject().apply {
                    put("type", "query_cycle_check_task")
                    put("projectName", SharedUtils.getProject(mContext))
                    put("id", SharedUtils.getUid(mContext))
                    put("data", paramsArray)
                }
                requestData(100, 2, Contants.getHttpUrl(), postData.toString())
            }
        }
    }

    /**
     * 解析（周期检查任务记录，只是包括任务的id、绑定人员id）
     */
    private fun parseTaskBindPersonInfo(stringData: String?) {
        // Any JSON error, missing field or non-numeric uid lands in the catch, which only shows a
        // toast.
        try {
            val result = JSONObject(stringData)
            if (result.getInt("ret") == 0) {
                val uid = SharedUtils.getUid(context)
                val parseInt = uid.toInt()
                val jsonArray = result.getJSONArray("data")
                if (jsonArray.length() > 0) {
                    ll_no_data.visibility = View.GONE
                    // State is rebuilt on every reply: not-started rows and the user task map are
                    // emptied first.
                    unStartDataList.clear()
                    if (mUserTaskMap == null) {
                        mUserTaskMap = SparseArray()
                    }else{
                        if (mUserTaskMap?.size() != 0) {
                            mUserTaskMap?.clear()
                        }
                    }
                    var paramsArray = JSONArray()
                    val gson = Gson()
                    for (i in 0 until jsonArray.length()) {
                        val layerTableTotal = jsonArray.getJSONObject(i).getJSONArray("total")//一个图层的所有abc任务
                        if (layerTableTotal != null && layerTableTotal!!.length()> 0) {
                            for (j in 0 until layerTableTotal!!.length()) {
                                val totalObj = layerTableTotal!!.getJSONObject(j)
                                val total: Total = gson.fromJson(totalObj.toString(), Total::class.java)
                                total.valueJson = totalObj
                                // map is the current grouping for this Total's user, or null when
                                // that user has no group yet.
                                var map:ArrayMap<String, List<Total>>? = mUserTaskMap?.get(total.userId)
                                // A Total is kept when it belongs to the signed-in user, or when
                                // it has an assignment (assignId above 0) whose expiry day is not
                                // before today. Both cases group it under total.userId.
                                if (total.userId==parseInt){
                                    if (map!=null){//如果已有一个abc任务记录了
                                        val taskDevIdMap = map.get(total.layername + "_" + total.cycleId)
                                        if (taskDevIdMap!=null){
                                            // Lists here come from mutableListOf, which is an
                                            // ArrayList on the JVM, so the check passes and the
                                            // Total joins the existing group.
                                            if( taskDevIdMap is ArrayList<Total>){
                                                taskDevIdMap.add(total)
                                            }
                                        }else{
                                            mutableListOf<Total>().apply {
                                                add(total)
                                                map.put(total.layername + "_" + total.cycleId,this)
                                            }
                                        }
                                    }else{
                                        // First Total for this user: a new inner map with a
                                        // one-element list is stored under the user id.
                                        ArrayMap<String, List<Total>>()?.apply {
                                            mutableListOf<Total>().apply {
                                                add(total)
                                                put(total.layername + "_" + total.cycleId,this)
                                            }
                                            mUserTaskMap?.put(total.userId, this)
                                        }
                                    }
                                }else if(total.assignId>0){
                                    // An assigned Total with no expiry text is skipped altogether.
                                    var endTime = total.assignExpireTime ?: ""//截止时间如果为null，就截止失效
                                    if (!TextUtils.isEmpty(endTime)){//和当天零点时间比较截止截止
                                        // Expiry is compared by day: an expiry of today parses to
                                        // today's midnight, equal to zeroTime, so it is kept,
                                        // while yesterday's is skipped. A non-positive parse
                                        // result also skips the Total.
                                        val endTimeLong = DateUtils.string2Millis(total.assignExpireTime, "yyyy-MM-dd")
                                        if (endTimeLong>0){
                                            val zeroTime = DateUtils.getDateZeroZone(System.currentTimeMillis())
                                            if (endTimeLong<zeroTime)
                                                continue
                                            if (map!=null){//如果已有一个abc任务记录了
                                                val taskDevIdMap = map.get(total.layername + "_" + total.cycleId)
                                                if (taskDevIdMap!=null){
                                                    if( taskDevIdMap is ArrayList<Total>){
                                                        taskDevIdMap.add(total)
                                                    }
                                                }else{
                                                    mutableListOf<Total>().apply {
                                                        add(total)
                                                        map.put(total.layername + "_" + total.cycleId,this)
                                                    }
                                                }
                                            }else{
                                                ArrayMap<String, List<Total>>()?.apply {
                                                    mutableListOf<Total>().apply {
                                                        add(total)
                                                        put(total.layername + "_" + total.cycleId,this)
                                                    }
                                                    mUserTaskMap?.put(total.userId, this)
                                                }

                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                    // Second pass: one query entry per user and layer_cycle group, using the
                    // group's first Total for the cycle settings.
                    if (mUserTaskMap != null && mLayerDataMap != null) {
                        for (i in 0 until mUserTaskMap!!.size()) {
                            val userId = mUserTaskMap!!.keyAt(i)
                            val userLayerTasks = mUserTaskMap!![userId]
                            for (j in 0 until userLayerTasks.size) {
                                val tableName: List<Total>? = userLayerTasks.get(userLayerTasks.keyAt(j))
                                if (tableName != null && tableName!!.size > 0) {
                                    val obj: Total = tableName!!.get(0)
                                    // DateUtils.get_test turns the cycle unit and base date into
                                    // the current window; date[0] and date[1] become st and et.
                                    val date = DateUtils.get_test(obj.cycleunit, obj.basedate.toString(), DateUtils.getCurrentTime())
                                    if (date != null && date[0].length > 0 && date[1].length > 0) {
                                        val params = JSONObject().apply {
                                            put("st", date[0])
                                            put("et", date[1])
                                            put("layerName", obj.layername)
                                            val devInspectItem = mLayerDataMap!!.get(obj.layername)
                                            // The tableName sent here is the layer's record table,
                                            // unlike the first request, where it was the task
                                            // table.
                                            put("tableName",devInspectItem?.Table_Name)
                                            put("id", userId)
                                            // Device ids are joined with commas: ids 5 and 7 build
                                            // ,5,7, and the leading comma is then removed to give
                                            // 5,7.
                                            var devIds = ""
                                            for (total1 in tableName!!) {
                                                devIds += "," + total1.devId
                                            }
                                            if (devIds.startsWith(",")) devIds = devIds.substring(1, devIds.length)
                                            put("devIds", devIds)
                                            put("cycleId", obj.cycleId)
                                            paramsArray.put(this)
                                        }
                                    } else {
                                        // Without a usable window the group cannot be queried, so
                                        // it becomes a not-started row carrying its Totals.
                                        val deviceInspectItem :DeviceInspectItem? = mLayerDataMap!!.get(obj.layername)
                                        val layerRecord: DevicesCycleInspectLayerRecord? = deviceInspectItem?.let { DevicesCycleInspectLayerRecord(it.Name, it.Table_Name, it.Task_Table_Name) }
                                        if (layerRecord != null) {
                                            layerRecord.cycleunit = obj.cycleunit
                                            layerRecord.interval = obj.interval
                                            layerRecord.total = tableName!! as MutableList<Total>
                                            layerRecord.isStarted = false
                                            unStartDataList.add(layerRecord)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (paramsArray.length() > 0) {
                        val postData = JSONObject().apply {
                            put("type", "query_records_by_cycle_task")
                            put("projectName", SharedUtils.getProject(mContext))
                            put("data", paramsArray)
                        }
                        showLoadingDialog("请求中，请稍后...")
                        YLog.logi("example_gis",paramsArray.toString())
                        // The reply comes back in handleMsg as what 101.
                        requestData(101, 2, Contants.getHttpUrl(), postData.toString())
                    } else {
                        // With nothing to query, the stored new-task count is set to 0, and only
                        // not-started rows are shown if there are any; otherwise the empty view
                        // appears.
                        SharedUtils.setCycleTaskNewNum(mContext,0)
                        dataList.clear()
                        if (unStartDataList!=null && unStartDataList.size>0){
                            dataList.addAll(unStartDataList)
                            adapter.notifyDataSetChanged()
                        }else{
                            ll_no_data.visibility = View.VISIBLE
                        }
                    }
                } else {
                    // An empty data array only shows the empty view; dataList is left as it was.
                    ll_no_data.setVisibility(View.VISIBLE)
                }
            } else {
                ToastUtils.showShort(mContext, result.getString("message"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showShort(mContext, e.toString())
        }
    }

    /**
     * 解析（周期检查任务记录）
     */
    private fun parseTaskBindRecordInfo2(stringData: String?) {
        try {
            val result = JSONObject(stringData)
            if (result.getInt("ret") == 0) {
                val jsonArray: JSONArray = result.getJSONArray("data")
                if (jsonArray != null && jsonArray.length() > 0) {
                    // Started rows are rebuilt from this reply.
                    if (dataList!=null && dataList.size>0){
                        dataList.clear()
                    }
                    for (i in 0 until jsonArray.length()) {
                        val obj = jsonArray.get(i) as JSONObject
                        val layerName = obj.getString("layerName")//图层名称
                        var total: JSONArray = obj.get("total") as JSONArray//这是巡检到的记录的数据
                        val cycleId = obj.getInt("cycleId")
                        val st = obj.getString("st")
                        val et = obj.getString("et")
                        val userId = obj.getInt("id")
                        // A layer name missing from mLayerDataMap gives a null layerRecord, and
                        // that entry is skipped.
                        val deviceInspectItem :DeviceInspectItem? = mLayerDataMap!!.get(layerName)
                        val layerRecord: DevicesCycleInspectLayerRecord? = deviceInspectItem?.let { DevicesCycleInspectLayerRecord(it.Name, it.Table_Name, it.Task_Table_Name) }
                        if (mUserTaskMap != null && mLayerDataMap != null) {
                            val thatUserFullTasks: ArrayMap<String, List<Total>>? = mUserTaskMap!![userId]
                            if (thatUserFullTasks != null) {
                                // The Totals of this user, layer and cycle give the row its cycle
                                // unit, interval and task list. If none are found, these stay
                                // unset here, but the row is still added.
                                if (thatUserFullTasks[layerName + "_" + cycleId] != null) {
                                    val abcTasks: List<Total>? = thatUserFullTasks[layerName + "_" + cycleId]
                                    if (layerRecord != null) {
                                        layerRecord.cycleunit = abcTasks?.get(0)?.cycleunit
                                        layerRecord.interval = abcTasks?.get(0)?.interval!!
                                        layerRecord.total = abcTasks as MutableList<Total>?
                                    }
                                }
                            }
                            if (layerRecord != null) {
                                layerRecord.st = st
                                layerRecord.et = et
                                layerRecord.isStarted = true
                                var hasCheckedIds = 0//该层已查得的数量（确保有查到，如果一个层所有abc任务都没有按照该任务表中的要素进行命中，其也是没有查到的）
                                if (total.length()> 0) {
                                    for (k in 0 until total.length()) {
                                        // Each returned record is matched to a Total by objectID
                                        // equal to devId and by the same cycleId; if several
                                        // Totals match, each one is counted.
                                        val totalRecord = total.get(k) as JSONObject//这是巡检到的某条记录的完整字段信息
                                        val devId = totalRecord.getInt("objectID")
                                        val recordCycleId = totalRecord.getInt("cycleId")
                                        if (layerRecord!!.total != null) {//请注意空安全性
                                            for (total1 in layerRecord!!.total) {
                                                if (devId == total1.devId && recordCycleId == total1.cycleId && mLayerDataMap!![layerName] != null) {//确定对应的是哪条记录

                                                    // An empty status, or the text null in any letter
                                                    // case, marks a first check, which raises both the
                                                    // Total's and the layer's checked counts.
                                                    if (TextUtils.isEmpty(totalRecord.getString("status")) || totalRecord.getString("status").lowercase() == "null") {//只有主记录才有値
                                                        total1.hasCheckedIdsCount += 1///确保该图层中有查得或检查的数量
                                                        hasCheckedIds += 1
                                                        try {
                                                            // Only an Int isQualified is judged. A value other
                                                            // than 1 adds one failed check to the layer and
                                                            // keeps the record in the Total's
                                                            // unCheckedPassTotal. A missing field throws into
                                                            // the inner catch after the counts were already
                                                            // raised.
                                                            if (totalRecord.get("isQualified") is Int){
                                                                if (totalRecord.get("isQualified") != 1){//isQualified为1表示合格
                                                                    layerRecord!!.hasCheckedIdsNotPass += 1
                                                                    if (total1.unCheckedPassTotal == null) {
                                                                        total1.unCheckedPassTotal = JSONArray()
                                                                    }
                                                                    total1.unCheckedPassTotal?.put(totalRecord)
                                                                }
                                                            }

                                                        } catch (e: Exception) {
                                                            e.printStackTrace()
                                                        }
                                                    } else {//复检需要做统计
                                                        // A status equal to the recheck-passed text raises
                                                        // the layer's recheck-pass count and is kept in
                                                        // reCheckedPassTotal. Any other status is a failed
                                                        // recheck, kept in reCheckedUnPassTotal without a
                                                        // counter.
                                                        if (totalRecord.getString("status") == "复检合格") {//复检记录在这里处理
                                                            layerRecord!!.hasReCheckedIdsPassCount += 1
                                                            if (total1.reCheckedPassTotal == null) {
                                                                total1.reCheckedPassTotal = JSONArray()
                                                            }
                                                            total1.reCheckedPassTotal?.put(totalRecord)
                                                        } else {
                                                            if (total1.reCheckedUnPassTotal == null) {
                                                                total1.reCheckedUnPassTotal = JSONArray()
                                                            }
                                                            total1.reCheckedUnPassTotal?.put(totalRecord)
                                                        }

                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // The layer's checked count is the number of matches found above;
                                // for example, three first-check records matching three Totals
                                // give 3.
                                layerRecord.hasCheckedIdsCount = hasCheckedIds
                                dataList.add(layerRecord)
                            }
                        }
                    }
                    // Not-started rows from the task reply are appended after the started ones.
                    if (unStartDataList!=null && unStartDataList!!.size>0){
                        YLog.writeLog("---->unStartDataList.size:${unStartDataList!!.size}")
                        dataList.addAll(unStartDataList)
                    }
                    if (dataList.size>0){
                        // The stored new-task count is the number of rows, started plus not
                        // started.
                        SharedUtils.setCycleTaskNewNum(mContext,dataList.size)
                        if (dataList!=null && dataList.size>1){
                            // sortBy is stable, so rows with the same layerName keep their
                            // started-before-not-started order.
                            dataList.sortBy { it.layerName }
                        }
                        adapter.notifyDataSetChanged()
                    }else{
                        ll_no_data.visibility = View.VISIBLE
                    }
                }else{
                    ll_no_data.visibility = View.VISIBLE
                }

            } else {
                ToastUtils.showShort(mContext, result.getString("message"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showShort(mContext, e.toString())
            // A parse failure also shows the empty view.
            ll_no_data.visibility = View.VISIBLE
        }
    }

    /**
     *（指判断该条记录的当前完整属性是否合格 作为参数中的属性名）
     */
    fun isQualifiedRecord(editAttributes: String?, valueJson: JSONObject?): Boolean {
        // Returns true only when at least one CheckBox or Radio_Group field exists and every such
        // field holds 1.
        var returnValue = false
        if (TextUtils.isEmpty(editAttributes) || valueJson == null) {
            return false
        }
        // editAttributes is a semicolon-separated list of at-sign-separated parts, where the
        // second part is the JSON key and the third the control type. For example,
        // a@q1@CheckBox;b@q2@Text gives true with q1 set to 1 and false with q1 set to 0, and
        // b@q2@Text alone gives false. optInt yields 0 for a missing key, so a missing field
        // fails.
        val linePropertyNamearr = editAttributes!!.split(";".toRegex()).toTypedArray()
        for (str in linePropertyNamearr!!) {
            val str1 = str.split("@".toRegex()).toTypedArray()
            if (str1!!.size >= 3) {
                if (str1!![2] == "CheckBox" || str1!![2] == "Radio_Group" ) {
                    returnValue = valueJson.optInt(str1!![1]) == 1
                    if (!returnValue) {
                        return returnValue
                    }
                }
            }
        }
        return returnValue
    }
}
