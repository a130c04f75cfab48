/*
 * Shows per-user statistics of periodic device inspections in an expandable list. initData reads
 * the layer configuration saved by SharedUtils and requests every user's cycle task assignments
 * (tag 100). parseTaskBindPersonInfo groups the assignments into mUserTaskMap, mUserNameMap and
 * mLayerFiledMap and calls queryRecordHttp, which requests the inspection records for each layer
 * cycle within a time window (tag 101). parseTaskBindRecordInfo2 matches the records to the
 * assignments, counts checks and failures, and rebuilds dataList as one group per user with one
 * child per layer cycle. The filter popup and the default button set stValue and etValue, then
 * restart the chain at initData.
 */
package com.evlalio.fragment

import android.os.Message
import android.text.TextUtils
import android.util.SparseArray
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.collection.ArrayMap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import quarelor.system.dlgk.com.arcgis_app.R

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.evlalio.adapter.ExpandCycleDevicesItemAdapter
import com.evlalio.bean.DeviceInspectItem
import com.evlalio.bean.DevicesRecordsBean
import com.evlalio.bean.DevicesRecordsGroupBean
import com.evlalio.bean.LayerCycleBean
import com.evlalio.bean.Total
import com.evlalio.until.Contants
import com.evlalio.until.DateUtils
import com.evlalio.until.SharedUtils
import com.evlalio.until.ToastUtils
import com.evlalio.until.log.YLog
import com.evlalio.until.view.datepicker.FilterPopWindow
import com.google.gson.Gson

import org.json.JSONArray
import org.json.JSONObject

import java.util.Locale

/**
 * Names for the two request tags. requestData and handleMsg write the same numbers, 100 and 101,
 * out directly.
 */
private const val HTTP_QUERY_TASK = 100 //查询任务
private const val HTTP_QUERY_LAYER_CYCLE = 101 //查询数据记录

/**
 * 人员维度的统计
 */

class CycleDevicePersonRecordsFragment: BaseFragment()  {
    /**
     * User id to user name. An entry is stored when a user id is first met in the task response,
     * and it is used for the group headings.
     */
    private lateinit var mUserNameMap: SparseArray<String>
    /**
     * User id to a map keyed by layerName_cycleId (for example Valve_2 for layer Valve, cycle 2).
     * Its lists hold that user's assigned Total items, and parseTaskBindRecordInfo2 adds the check
     * and failure counts onto these same objects.
     */
    private lateinit var mUserTaskMap: SparseArray<ArrayMap<String, MutableList<Total>>>
    private var adapter: ExpandCycleDevicesItemAdapter?=null
    /**
     * Layer configuration parsed from SharedUtils in initData. If a later parse fails, the
     * previous list is kept.
     */
    private var layerList: MutableList<DeviceInspectItem>? = null
    /**
     * Layer name to its configuration. It is rebuilt on every initData and holds only layers that
     * have both a task table and a record table.
     */
    private lateinit var mLayerDataMap: ArrayMap<String, DeviceInspectItem>
    /**
     * layerName_cycleId to a LayerCycleBean. The bean carries the cycle's basedate and unit and
     * the comma-joined device ids; after queryRecordHttp it also holds the queried window as
     * start至end.
     */
    private lateinit var mLayerFiledMap:ArrayMap<String,LayerCycleBean>
    /**
     * Rows for the expandable adapter: one DevicesRecordsGroupBean per user, with one
     * DevicesRecordsBean child per layer cycle. The adapter wraps this same list, so refilling the
     * list and notifying is enough.
     */
    private val dataList: MutableList<MultiItemEntity> = ArrayList()
    /**
     * Filter start and end days in yyyyMMdd. When both are null there is no filter, and
     * queryRecordHttp computes each window from the current time. A single chosen day stores the
     * same value in both.
     */
    private var stValue: String?=null
    private var etValue: String?=null
    /**
     * Search text from the range filter. The default button resets it to null.
     */
    private var searchValue:String?=null
    companion object {
        @JvmStatic
        fun newInstance(): CycleDevicePersonRecordsFragment {
            val fragment = CycleDevicePersonRecordsFragment()
            return fragment
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_cycle_tongji
    }

    override fun findViews() {
    }

    override fun initViews() {
        mParentAty.set_Title_Text_Center("设备检查统计")
        if(adapter==null){
            // The adapter and the RecyclerView are wired only while adapter is still null, that is
            // on the first call.
            adapter=ExpandCycleDevicesItemAdapter(dataList)
            view!!.findViewById<RecyclerView>(R.id.recycleView).layoutManager=LinearLayoutManager(activity)
            view!!.findViewById<RecyclerView>(R.id.recycleView).adapter=adapter
            adapter?.setTestListener {
            }
        }
        // The filter label opens the date popup, and tv_defult resets the filter to today.
        val tv_filter =view!!.findViewById<TextView>(R.id.tv_filter)
        if(tv_filter!=null){
            tv_filter.setOnClickListener{
                showFilterPopwindow()}
        }
        val tvDefult=view!!.findViewById<TextView>(R.id.tv_defult)
        if(tvDefult!=null){
            tvDefult.setOnClickListener{
                // The default button resets to today and reloads the tasks, so that the counts
                // start again from zero; the record query follows from their response.
                searchValue=null
            //设置默认时间
                stValue = DateUtils.getFormatTime(DateUtils.string2Millis(DateUtils.getCurrentTime("yyyy-MM-dd"), "yyyy-MM-dd"),"yyyyMMdd")
                // Equal start and end values select the single-day branch of queryRecordHttp.
                etValue = stValue
                initData()
            }
        }
        // The first load runs with whatever dates are set. On a new fragment both are null, so
        // each window comes from the current time.
        initData()
    }

    /**
     * Created on the first filter tap and then reused, so its callbacks keep writing this
     * fragment's fields.
     */
    internal var filterPopWindow: FilterPopWindow? = null

    private fun showFilterPopwindow() {
        if(filterPopWindow==null){
            filterPopWindow=FilterPopWindow(mParentAty,object : FilterPopWindow.FilterCallback {
                // Single-date confirm: an empty date falls back to today, and start and end are
                // set equal. The day is shown in tv_filter_text and the data is reloaded;
                // searchValue is left as it was.
                override fun onSelectCountConfirm(date: String,searchText:String) {
                    if (!TextUtils.isEmpty(date)) {
                        stValue = DateUtils.getFormatTime(DateUtils.string2Millis(date, "yyyy-MM-dd"), "yyyyMMdd")
                    }else{
                        stValue = DateUtils.getFormatTime(DateUtils.string2Millis(DateUtils.getCurrentTime("yyyy-MM-dd"), "yyyy-MM-dd"),"yyyyMMdd")
                    }
                    etValue = stValue
                    //显示筛选的日期
                    var tv_filter_textView=view!!.findViewById<TextView>(R.id.tv_filter_text)
                    if(tv_filter_textView!=null){
                        tv_filter_textView.setText(stValue)
                    }
                    //请求加载数据
                    initData()
                }
                // Range confirm needs both ends; if either is empty, both become today. The label
                // shows start-end, and the popup's search text is stored.
                override fun onSelectDayConfirm(st: String, et: String,searchText:String) {
                    if (!TextUtils.isEmpty(st)&&!TextUtils.isEmpty(et)) {
                        stValue = DateUtils.getFormatTime(DateUtils.string2Millis(st, "yyyy-MM-dd"), "yyyyMMdd")
                        etValue = DateUtils.getFormatTime(DateUtils.string2Millis(et, "yyyy-MM-dd"), "yyyyMMdd")
                    }else{
                        stValue = DateUtils.getFormatTime(DateUtils.string2Millis(DateUtils.getCurrentTime("yyyy-MM-dd"), "yyyy-MM-dd"),"yyyyMMdd")
                        etValue = stValue
                    }
                    var tv_filter_text_View=view!!.findViewById<TextView>(R.id.tv_filter_text)
                    if(tv_filter_text_View!=null){
                        tv_filter_text_View.setText(stValue+"-"+etValue)
                    }
                    searchValue=searchText
                    initData()
                }

                override fun exitFilter() {
                }

            })
        }
        var topView=view!!.findViewById<RelativeLayout>(R.id.ll_top_filter)
        // The popup drops down beneath the top filter bar.
        filterPopWindow!!.showAsDropDown(topView)
    }

    fun initData(){
        //获取周期检查的统计数据
        var deviceInspectItemVal = SharedUtils.get_Device_inpect_list(mContext,"")
        // An empty stored string or a Gson failure leaves layerList untouched. A list that is
        // still null ends initData without any request.
        if(!TextUtils.isEmpty(deviceInspectItemVal)){
            try {
                layerList= Gson().fromJson<Array<DeviceInspectItem>>(deviceInspectItemVal, Array<DeviceInspectItem>::class.java).toMutableList()
            }catch (e:Exception){
                YLog.writeLog("设备周期检查解析异常->$e")
            }
        }
        if(layerList==null) return;
        mLayerDataMap= ArrayMap()
        val array=JSONArray()
        // Each kept layer becomes one request entry {layerName, tableName: Task_Table_Name,
        // recordtableName: Table_Name}. A layer missing either table is left out of both the
        // request and mLayerDataMap.
        for(layerItem in layerList!!){
            //图层是否配置了周期任务表和巡检记录表
            if(!TextUtils.isEmpty(layerItem.Table_Name)&&!TextUtils.isEmpty(layerItem.Task_Table_Name)){
                mLayerDataMap.put(layerItem.Name,layerItem)
                val editItem=JSONObject()
                editItem.put("layerName",layerItem.Name)
                editItem.put("tableName",layerItem.Task_Table_Name)//图层周期任务指定的表
                editItem.put("recordtableName",layerItem.Table_Name)//图层周期设备巡检记录对应的表
                array.put(editItem)
            }
        }
        val params = JSONObject()
        params.put("type","query_cycle_check_task")
        params.put("projectName",SharedUtils.getProject(mContext))
        params.put("data", array)
        showLoadingDialog("加载中...")
        // Tag 100 brings the answer back through handleMsg to parseTaskBindPersonInfo.
        requestData(100,2, Contants.getHttpUrl(),params.toString())
    }
    override fun handleMsg(msg: Message?) {
        val map_back: String? = msg?.data?.getString("json")
        val flag= msg?.data?.getString("flag")
        // The loading dialog is dismissed for every response, before the tag is checked.
        dismissLoadingDialog()
        when (msg?.what) {
            //获取所有用户的周期任务绑定的设施属性列表
            100->{
                YLog.writeLog("获取用户周期任务结果返回:" + map_back)
                // Flag 0 carries the response body in json. Flag -1 carries a text that is shown
                // as a toast just as it came.
                if (flag == "0") {
                    parseTaskBindPersonInfo(map_back)
                } else if (flag == "-1") {
                    ToastUtils.showShort(mContext, map_back)
                }
            }
            101->{
                //获取用户检查记录解析
                YLog.writeLog("获取用户周期记录返回:" + map_back)
                if (flag == "0") {
                    // Records are judged by parseTaskBindRecordInfo2, which reads each record's
                    // own isQualified value. parseTaskBindRecordInfo judges records from the
                    // layer's edit attributes instead.
                    parseTaskBindRecordInfo2(map_back)
                } else if (flag == "-1") {
                    ToastUtils.showShort(mContext, map_back)
                }
            }
        }
    }

    private fun parseTaskBindPersonInfo(backstr: String?){
        try {
            //解析成功返回的json数据
            val obj = JSONObject(backstr)
            // A ret other than 0 shows the server message. A ret of 0 with an empty data array
            // leaves the maps, the rows and the screen as they were and sends no record query.
            val ret: Int = obj.getInt("ret")
            if (ret == 0) {
                val array = obj.getJSONArray("data")
                if (array.length() > 0) {
                    if (!::mUserTaskMap.isInitialized){
                        // The first non-empty response creates the maps. Later responses clear the
                        // maps before refilling them.
                        mUserTaskMap= SparseArray()
                        mUserNameMap= SparseArray()
                        mLayerFiledMap= ArrayMap()
                    }else{
                        if (mUserTaskMap.size() != 0) mUserTaskMap.clear()
                        if (mUserNameMap.size() != 0) mUserNameMap.clear()
                        if (mLayerFiledMap.size != 0) mLayerFiledMap.clear()
                    }

                    if (!::mUserTaskMap.isInitialized){
                        mUserTaskMap= SparseArray()
                    }else{
                        if (mUserTaskMap.size() != 0) mUserTaskMap.clear()
                    }

                    val gson = Gson()
                    //解析每个用户分配的周期任务
                    for (i in 0 until array.length()) {
                        var itemObj = array.getJSONObject(i)
                        // Each data entry lists Total assignments. getJSONArray throws if total is
                        // missing, which ends the whole parse in the catch below.
                        val totalResult = itemObj.getJSONArray("total")
                        if (totalResult != null && totalResult.length() > 0){
                            var UserIds = ""
                            for(j in 0 until totalResult.length()){
                                var totalObj=totalResult.getJSONObject(j)
                                // Gson fills the Total fields, and valueJson keeps the raw JSON
                                // object alongside them.
                                val totalItem = gson.fromJson<Total>(
                                    totalObj.toString(),
                                    Total::class.java
                                )
                                totalItem.valueJson = totalObj
                                //拼接设施id
                                UserIds+=",${totalItem.devId}"
                                //1、按用户ID归集周期任务分配数据，key为图层名称_周期id
                                if(::mUserTaskMap.isInitialized){
                                    // Example: two Totals for user 7 on layer Valve, cycle 2,
                                    // devices 11 and 12, end up as mUserTaskMap[7][Valve_2] =
                                    // [t11, t12]. The user name is stored only when user 7 is
                                    // first met.
                                    var cycleIdMapVal= mUserTaskMap[totalItem.userId]
                                    if(cycleIdMapVal!=null){
                                        var totalArr= cycleIdMapVal[totalItem.layername+"_"+totalItem.cycleId]
                                        if(totalArr!= null){
                                            totalArr.add(totalItem)
                                        }else{
                                            var list = mutableListOf<Total>()
                                            list.add(totalItem)
                                            cycleIdMapVal[totalItem.layername+"_"+totalItem.cycleId] = list as ArrayList<Total>
                                        }
                                    }else{
                                        var mLayerUserCycleData=ArrayMap<String, MutableList<Total>>()
                                        var list = mutableListOf<Total>()
                                        list.add(totalItem)
                                        mLayerUserCycleData[totalItem.layername+"_"+totalItem.cycleId] = list as ArrayList<Total>
                                        mUserTaskMap.put(totalItem.userId,mLayerUserCycleData)
                                        mUserNameMap.put(totalItem.userId,totalItem.username)
                                    }
                                }
                                //2、获取每个图层-图层周期的所有分配了任务的设施ID
                                if(::mLayerFiledMap.isInitialized){
                                    // Continuing the example,
                                    // mLayerFiledMap[Valve_2].hasCheckedIds becomes 11,12. The
                                    // bean takes basedate and cycleunit from the first Total seen
                                    // for that key; later Totals only append their ids.
                                    var cycleIdMapVal= mLayerFiledMap[totalItem.layername+"_"+totalItem.cycleId]
                                    if(cycleIdMapVal!=null){
                                        cycleIdMapVal.hasCheckedIds = cycleIdMapVal.hasCheckedIds+","+totalItem.devId
                                    }else{
                                        var cycleBean=LayerCycleBean(totalItem.layername,totalItem.cycleId,totalItem.basedate,totalItem.cycleunit)
                                        cycleBean.hasCheckedIds = totalItem.devId.toString()
                                        mLayerFiledMap[totalItem.layername+"_"+totalItem.cycleId] = cycleBean
                                    }
                                }
                            }
                        }
                    }

                    // The record query is built from the maps just filled, so it is sent only
                    // after a non-empty task response.
                    queryRecordHttp()
                }
            } else {
                ToastUtils.showShort(
                    mContext,
                    obj.getString("message")
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showShort(
                mContext,
                e.toString()
            )
        }
    }

    /**
     * Builds one query entry per layer cycle in mLayerFiledMap and sends them as
     * query_records_by_cycle_task with tag 101. Each entry holds st, et, layerName, the layer's
     * record table, the comma-joined devIds and the cycleId. The window is also saved in the
     * bean's time as st至et for the statistics.
     */
    fun queryRecordHttp(){
        val queryArray=JSONArray()
        if (::mLayerFiledMap.isInitialized) {
            for(i in 0 until mLayerFiledMap.size){
                val cycleDataVal= mLayerFiledMap[mLayerFiledMap.keyAt(i)]
                cycleDataVal?.let{
                    //根据时间做一次过滤，查询开始时间早于周期基准日期，则使用基准日期赋值
                    if (stValue != null && etValue != null) {
                        // Single-day case: if the day lies before the cycle's basedate, basedate
                        // is used instead. DateUtils.get_test, called with the cycle unit,
                        // basedate and that day, gives the pair whose [0] and [1] become st and
                        // et.
                        if (stValue == etValue) {
                            val curentTimeMills = DateUtils.string2Millis("${cycleDataVal.basedate}", "yyyyMMdd")
                            val diffTimeMill = DateUtils.string2Millis(stValue, "yyyyMMdd")
                            var startVal = stValue
                            if (diffTimeMill < curentTimeMills) {
                                startVal = "${cycleDataVal.basedate}"
                            }
                            val timeArray = DateUtils.get_test(cycleDataVal.cycleunit, "${cycleDataVal.basedate}", startVal)
                            // An entry is added only when both ends came back non-empty.
                            if (timeArray != null && timeArray[0].isNotEmpty() && timeArray[1].isNotEmpty()) {
                                val item = JSONObject()
                                cycleDataVal.time = timeArray[0]+"至"+timeArray[1]
                                item.put("st",timeArray[0])
                                item.put("et",timeArray[1])
                                item.put("layerName",cycleDataVal.layerName)
                                val defaultList = mLayerDataMap[cycleDataVal.layerName]
                                item.put("tableName",defaultList?.Table_Name)
                                item.put("devIds",cycleDataVal.hasCheckedIds)
                                item.put("cycleId",cycleDataVal.cycleId)
                                queryArray.put(item)
                            }
                        } else {
                            val curentTimeMills = DateUtils.string2Millis("${cycleDataVal.basedate}", "yyyyMMdd")
                            val diffTimeMill = DateUtils.string2Millis(stValue, "yyyyMMdd")
                            val diffTimeMill2 = DateUtils.string2Millis(etValue, "yyyyMMdd")
                            // Range case: a range that ends before basedate adds nothing for this
                            // cycle. Otherwise the start is moved up to basedate as above; st is
                            // [0] of the pair for the start day and et is [1] of the pair for the
                            // end day.
                            if (diffTimeMill2 >= curentTimeMills) {
                                var startVal = stValue
                                if (diffTimeMill < curentTimeMills) {
                                    //当前查询日期在创建之前，使用创建之后的日期替代
                                    startVal = "${cycleDataVal.basedate}"
                                }
                                //开始时间
                                val timeArray = DateUtils.get_test(cycleDataVal.cycleunit, "${cycleDataVal.basedate}", startVal)
                                //结束时间
                                val timeEndArray = DateUtils.get_test(cycleDataVal.cycleunit, "${cycleDataVal.basedate}", etValue)
                                if (timeArray!= null && timeArray[0].isNotEmpty() && timeArray[1].isNotEmpty() && timeEndArray[0].isNotEmpty() && timeEndArray[1].isNotEmpty()) {
                                    val item = JSONObject()
                                    cycleDataVal.time = timeArray[0]+"至"+timeEndArray[1]
                                    item.put("st",timeArray[0])
                                    item.put("et",timeEndArray[1])
                                    item.put("layerName",cycleDataVal.layerName)
                                    val defaultList= mLayerDataMap[cycleDataVal.layerName]
                                    item.put("tableName",defaultList?.Table_Name)
                                    item.put("devIds",cycleDataVal.hasCheckedIds)
                                    item.put("cycleId",cycleDataVal.cycleId)
                                    queryArray.put(item)
                                }
                            }
                        }
                    } else {
                        // No-filter case: the pair is computed from the current time, with no
                        // basedate comparison.
                        val timeArray = DateUtils.get_test(cycleDataVal.cycleunit, "${cycleDataVal.basedate}", DateUtils.getCurrentTime())
                        if (timeArray != null && timeArray[0].isNotEmpty() && timeArray[1].isNotEmpty()) {
                            val item = JSONObject()
                            cycleDataVal.time = timeArray[0]+"至"+timeArray[1]
                            item.put("st",timeArray[0])
                            item.put("et",timeArray[1])
                            item.put("layerName",cycleDataVal.layerName)
                            val defaultList= mLayerDataMap[cycleDataVal.layerName]
                            item.put("tableName",defaultList?.Table_Name)
                            item.put("devIds",cycleDataVal.hasCheckedIds)
                            item.put("cycleId",cycleDataVal.cycleId)
                            queryArray.put(item)
                        }
                    }
                }

            }
        }
        // With no entries nothing is sent, and dataList keeps its previous rows.
        if(queryArray.length()>0){
            val params = JSONObject()
            params.put("type","query_records_by_cycle_task")
            params.put("projectName",SharedUtils.getProject(mContext))
            params.put("data", queryArray)
            showLoadingDialog("加载中...")
            requestData(101,2, Contants.getHttpUrl(),params.toString())
        }

    }

    //解析周期计划绑定的设施检查记录，根据每个图层的编辑属性判断是否合格，并按用户统计
    private fun parseTaskBindRecordInfo(backstr: String?){
        // Matches each record to a Total by layer name, cycleId, user and device, as
        // parseTaskBindRecordInfo2 does, but decides failure from the layer configuration. With no
        // Qualified setting, isQualifiedRecord checks the edit attributes for the Total's cycle
        // unit. Otherwise the field named after the @ in Qualified must equal 1.
        try {
            //解析成功返回的json数据
            val obj = JSONObject(backstr)
            val ret: Int = obj.getInt("ret")
            if (ret == 0) {
                val array = obj.getJSONArray("data")
                if (array.length() > 0) {
                    //清空原始数据
                    if(dataList.size>0){
                        // In this parser the rows are cleared only when the data array is
                        // non-empty.
                        dataList.clear()
                    }
                    for (i in 0 until array.length()) {
                        var layerItem = array.get(i) as JSONObject
                        val layerVal = layerItem.getString("layerName")
                        //遍历该图层的检查记录
                        val result = layerItem.get("total") as JSONArray
                        if(result.length()>0 && ::mUserTaskMap.isInitialized && ::mLayerDataMap.isInitialized){
                            for(j in 0 until result.length()){
                                val singleResult = result.get(j) as JSONObject
                                val objectId = singleResult.getInt("objectID")
                                val userId = singleResult.getInt("userId")
                                val cycleId= singleResult.getInt("cycleId")
                                var cycleIdMapVal= mUserTaskMap[userId]
                                if(cycleIdMapVal!=null&&cycleIdMapVal[layerVal+"_"+cycleId] != null){
                                    //设置已检查数和不合格数，
                                    val totalArr= cycleIdMapVal[layerVal+"_"+cycleId]
                                    if(totalArr !=null){
                                        for(cycleItem in totalArr){
                                            if (objectId== cycleItem.devId&&cycleId==cycleItem.cycleId&&userId==cycleItem.userId) {
                                                //将检查记录与周期检查任务一一对应的设备进行关联,// 是否是检查合格的记录
                                                var itemAllCheckResult = cycleItem.hasCheckedIdsCount + 1
                                                cycleItem.hasCheckedIdsCount = itemAllCheckResult
                                                //根据编辑属性进行过滤，值为1表示选中
                                                val valueJson = singleResult
                                                val itemDeviceLayer=  mLayerDataMap[layerVal]
                                                //获取给对应周期的编辑属性
                                                val attrs = itemDeviceLayer?.Edit_Attributes_arr
                                                if(attrs != null){
                                                    for(singleAttr in attrs){
                                                        // Picks the Edit_Attributes entry whose Cycle equals
                                                        // the Total's cycleunit and writes it onto the
                                                        // shared layer configuration, where it stays for
                                                        // later records of that layer.
                                                        if(singleAttr.Cycle == cycleItem.cycleunit){
                                                            itemDeviceLayer?.Edit_Attributes=singleAttr.Edit_Attributes
                                                            break
                                                        }
                                                    }
                                                }
                                                if (itemDeviceLayer != null) {
                                                    try {
                                                        if(itemDeviceLayer.Qualified==null||itemDeviceLayer.Qualified!!.length==0|| itemDeviceLayer.Qualified!!.lowercase(Locale.getDefault()).equals("null")){
                                                            //如果是老版本，没有设置单独的字段表示不合格，则按照默认的方法，判断所有的编辑属性是否都是通过
                                                            if(!isQualifiedRecord(itemDeviceLayer.Edit_Attributes,valueJson)){
                                                                if(cycleItem.unCheckedPassTotal==null) cycleItem.unCheckedPassTotal = JSONArray()
                                                                cycleItem.unCheckedPassTotal?.put(singleResult)
                                                            }
                                                        }else{
                                                            // Example: a Qualified value of a@passed makes
                                                            // checkVal equal to passed, and a record fails
                                                            // unless its passed field is 1. A Qualified value
                                                            // without @ throws here and is caught below, so the
                                                            // record counts as checked only.
                                                            val singleField = itemDeviceLayer.Qualified!!.split("@")
                                                            val checkVal = singleField[1]
                                                            if(valueJson.has(checkVal)){
                                                                if(valueJson.getInt(checkVal)!=1){
                                                                    if(cycleItem.unCheckedPassTotal==null) cycleItem.unCheckedPassTotal = JSONArray()
                                                                    cycleItem.unCheckedPassTotal?.put(singleResult)
                                                                }else{
                                                                    //合格的
                                                                }
                                                            }else{
                                                                //默认按照老版本处理
                                                                if(!isQualifiedRecord(itemDeviceLayer.Edit_Attributes,valueJson)){
                                                                    if(cycleItem.unCheckedPassTotal==null) cycleItem.unCheckedPassTotal = JSONArray()
                                                                    cycleItem.unCheckedPassTotal?.put(singleResult)
                                                                }
                                                            }
                                                        }
                                                    } catch (e: Exception) {
                                                        e.printStackTrace()
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                        }


                    }
                }

                //这里按照用户ID获取统计信息
                if(::mUserTaskMap.isInitialized){
                    for(i in 0 until mUserTaskMap.size()) {
                        val userId = mUserTaskMap.keyAt(i)
                        // get the object by the key.
                        val mLayerUserCycleData = mUserTaskMap.get(userId)
                        // 生成父类
                        val dataItemGroup = DevicesRecordsGroupBean("${mUserNameMap.get(userId)}($userId)",0,0)
                        for(j in 0 until mLayerUserCycleData.size){
                            val mLayerUserCycleDataItem = mLayerUserCycleData.get(mLayerUserCycleData.keyAt(j))
                            val cycleValkey: String = mLayerUserCycleData.keyAt(j)
                            var indexVal= cycleValkey.lastIndexOf("_")
                            var substr = cycleValkey.substring(0, indexVal)
                            val dataItem=DevicesRecordsBean(substr)
                            val cycleBean = mLayerFiledMap[mLayerUserCycleData.keyAt(j)]
                            dataItem.time = cycleBean?.time
                            if (mLayerUserCycleDataItem!=null){
                                dataItem.assginDevicesCount = mLayerUserCycleDataItem.size
                                dataItem.cycleunit = mLayerUserCycleDataItem[0].cycleunit
                                dataItem.interval = mLayerUserCycleDataItem[0].interval
                                dataItem.cycleId = mLayerUserCycleDataItem[0].cycleId
                                dataItem.weekday = mLayerUserCycleDataItem[0].weekday
                                //根据周期间隔获取当前时间段需要的周期个数，然后乘以每次需要检查的设备数
                                val dataSourceTime =dataItem.time
                                if (dataSourceTime != null) {
                                    val timeSourceArray = dataSourceTime.split("至")
                                    dataItem.cycleCount = DateUtils.getDayDiffer(dataItem.cycleunit,timeSourceArray[0],timeSourceArray[1])
                                }
                                for(secondItem in mLayerUserCycleDataItem){
                                    //计算不合格数量
                                    var unchecknum: Int = 0
                                    if (secondItem.unCheckedPassTotal != null) {
                                        unchecknum = secondItem.unCheckedPassTotal!!.length()
                                    }
                                    if (unchecknum > 0) {
                                        dataItem.notValidateRecords = dataItem.notValidateRecords + unchecknum
                                    }
                                    //计算已检查的数量
                                    dataItem.hasCheckedIdsCount = dataItem.hasCheckedIdsCount+secondItem.hasCheckedIdsCount
                                }
                            }
                            dataItemGroup.hasCheckedIdsCount = dataItemGroup.hasCheckedIdsCount+dataItem.hasCheckedIdsCount
                            dataItemGroup.assginDevicesCount = dataItemGroup.assginDevicesCount+dataItem.assginDevicesCount*dataItem.interval* dataItem.cycleCount
                            // 把子类加入父类中
                            dataItemGroup.addSubItem(dataItem)
                        }
                        dataList.add(dataItemGroup)
                    }
                }

            }
            //更新适配器
            if(dataList.size>0){
                adapter?.notifyDataSetChanged()
            }

        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showShort(
                mContext,
                e.toString()
            )
        }
    }

    //解析周期任务的检查记录，根据isQualified字段判断是否合格，并按用户统计
    private fun parseTaskBindRecordInfo2(backstr: String?){
        // Check and failure counts are added onto the Total objects built by
        // parseTaskBindPersonInfo and are not reset here. Only a new task response starts them
        // again from zero.
        try {
            //解析成功返回的json数据
            val obj = JSONObject(backstr)
            val ret: Int = obj.getInt("ret")
            if (ret == 0) {
                val array = obj.getJSONArray("data")
                // Rows are cleared for every ret 0 response, even one with an empty data array,
                // before the users are rebuilt below.
                dataList.clear()
                if (array.length() > 0) {
                    //清空原始数据
                    if(dataList.size>0){
                        dataList.clear()
                    }
                    for (i in 0 until array.length()) {
                        var layerItem = array.get(i) as JSONObject
                        val layerVal = layerItem.getString("layerName")
                        //遍历该图层的检查记录
                        val result = layerItem.get("total") as JSONArray
                        if(result.length()>0 && ::mUserTaskMap.isInitialized && ::mLayerDataMap.isInitialized){
                            for(j in 0 until result.length()){
                                val singleResult = result.get(j) as JSONObject
                                val objectId = singleResult.getInt("objectID")
                                val userId = singleResult.getInt("userId")
                                val cycleId= singleResult.getInt("cycleId")

                                var cycleIdMapVal= mUserTaskMap[userId]
                                // A record counts only if its user has a list under
                                // layerName_cycleId and a Total in that list has the same devId,
                                // cycleId and userId. A record with no match changes no count.
                                if(cycleIdMapVal!=null&&cycleIdMapVal[layerVal+"_"+cycleId] != null){
                                    //设置已检查数和不合格数，
                                    val totalArr= cycleIdMapVal[layerVal+"_"+cycleId]
                                    if(totalArr !=null){
                                        for(cycleItem in totalArr){
                                            if (objectId== cycleItem.devId&&cycleId==cycleItem.cycleId&&userId==cycleItem.userId) {
                                                //将检查记录与周期检查任务一一对应的设备进行关联,// 是否是检查合格的记录
                                                var itemAllCheckResult = cycleItem.hasCheckedIdsCount + 1
                                                // Each match adds one check to that Total, whether
                                                // or not it passed. Two records for the same device
                                                // in the window count as two.
                                                cycleItem.hasCheckedIdsCount = itemAllCheckResult
                                                try {
                                                    //直接根据新版本进行解析
                                                    val valueJson = singleResult
                                                    // JSONObject.get throws when isQualified is absent.
                                                    // The catch below then leaves the record counted as
                                                    // checked but not failed.
                                                    val temp=valueJson.get("isQualified")
                                                    if(temp==null){
                                                        continue
                                                    }else if(temp is Int &&temp!=1){
                                                        if(cycleItem.unCheckedPassTotal==null) cycleItem.unCheckedPassTotal = JSONArray()
                                                        cycleItem.unCheckedPassTotal?.put(singleResult)
                                                    }
                                                    //新版本直接解析合格字段即可

                                                } catch (e: Exception) {
                                                    e.printStackTrace()
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                        }


                    }
                }

                //这里按照用户ID获取统计信息
                if(::mUserTaskMap.isInitialized){
                    // Rows are rebuilt user by user in SparseArray key order. Each group heading
                    // is the stored name followed by the id in brackets.
                    for(i in 0 until mUserTaskMap.size()) {
                        val userId = mUserTaskMap.keyAt(i)
                        // get the object by the key.
                        val mLayerUserCycleData = mUserTaskMap.get(userId)
                        // 生成父类
                        val dataItemGroup = DevicesRecordsGroupBean("${mUserNameMap.get(userId)}($userId)",0,0)
                        for(j in 0 until mLayerUserCycleData.size){
                            val mLayerUserCycleDataItem = mLayerUserCycleData.get(mLayerUserCycleData.keyAt(j))
                            val cycleValkey: String = mLayerUserCycleData.keyAt(j)
                            var indexVal= cycleValkey.lastIndexOf("_")
                            // The child title is the key up to its last underscore. Valve_2 gives
                            // Valve, and a layer named A_B with cycle 3 (key A_B_3) still gives
                            // A_B.
                            var substr = cycleValkey.substring(0, indexVal)
                            val dataItem=DevicesRecordsBean(substr)
                            // time is the window that queryRecordHttp saved in the bean. It stays
                            // null for a cycle that got no query entry, and cycleCount is then not
                            // computed for that child.
                            val cycleBean = mLayerFiledMap[mLayerUserCycleData.keyAt(j)]
                            dataItem.time = cycleBean?.time
                            if (mLayerUserCycleDataItem!=null){
                                // The assigned device count is the number of Totals under the key.
                                // Unit, interval, cycleId and weekday are taken from the first
                                // Total.
                                dataItem.assginDevicesCount = mLayerUserCycleDataItem.size
                                dataItem.cycleunit = mLayerUserCycleDataItem[0].cycleunit
                                dataItem.interval = mLayerUserCycleDataItem[0].interval
                                dataItem.cycleId = mLayerUserCycleDataItem[0].cycleId
                                dataItem.weekday = mLayerUserCycleDataItem[0].weekday
                                //根据周期间隔获取当前时间段需要的周期个数，然后乘以每次需要检查的设备数
                                val dataSourceTime =dataItem.time
                                if (dataSourceTime != null) {
                                    val timeSourceArray = dataSourceTime.split("至")
                                    // The saved window is split on 至 into its start and end, which
                                    // are passed to DateUtils.getDayDiffer with the cycle unit.
                                    dataItem.cycleCount = DateUtils.getDayDiffer(dataItem.cycleunit,timeSourceArray[0],timeSourceArray[1])
                                }
                                // Sums the failures (the length of each unCheckedPassTotal) and
                                // the checks over all Totals under the key.
                                for(secondItem in mLayerUserCycleDataItem){
                                    //计算不合格数量
                                    var unchecknum: Int = 0
                                    if (secondItem.unCheckedPassTotal != null) {
                                        unchecknum = secondItem.unCheckedPassTotal!!.length()
                                    }
                                    if (unchecknum > 0) {
                                        dataItem.notValidateRecords = dataItem.notValidateRecords + unchecknum
                                    }
                                    //计算已检查的数量
                                    dataItem.hasCheckedIdsCount = dataItem.hasCheckedIdsCount+secondItem.hasCheckedIdsCount
                                }
                            }
                            dataItemGroup.hasCheckedIdsCount = dataItemGroup.hasCheckedIdsCount+dataItem.hasCheckedIdsCount
                            // The group's expected total adds devices × interval × cycleCount for
                            // each child. For example, 4 devices, interval 2 and 3 cycles add 24.
                            // Checks are summed without scaling.
                            dataItemGroup.assginDevicesCount = dataItemGroup.assginDevicesCount+dataItem.assginDevicesCount*dataItem.interval* dataItem.cycleCount
                            // 把子类加入父类中
                            dataItemGroup.addSubItem(dataItem)
                        }
                        dataList.add(dataItemGroup)
                    }
                }

            }
            //更新适配器
            if(dataList.size>0){
                // The adapter is notified only when at least one row exists.
                adapter?.notifyDataSetChanged()
            }

        } catch (e: Exception) {
            e.printStackTrace()
            // Any parse error, such as a missing layerName or ret, is shown as the exception text.
            ToastUtils.showShort(
                mContext,
                e.toString()
            )
        }
    }


    //判断编辑属性是否都是合格的，如果有单选或多选，有一个是不合格的，那么不判定为合格，如果都是通过的，那么判定为合格
    fun isQualifiedRecord(editAttributes: String?,valueJson: JSONObject?):Boolean{
        // Edit attributes are ;-separated items, each made of @-separated parts. Only items whose
        // third part is CheckBox or Radio_Group are tested, using the field named by the second
        // part. Example: a@f1@CheckBox;b@f2@Text;c@f3@Radio_Group qualifies only if f1 and f3 are
        // both 1; the first field that is not 1 stops the loop with false.
        if(TextUtils.isEmpty(editAttributes)||valueJson==null) return false
        var allItems = editAttributes!!.split(";")
        // Starts as false, so attributes with no CheckBox or Radio_Group item give false.
        var ellipsison=false
        for(editAttrItem in allItems){
            val item= editAttrItem.split("@")
            if(item.size>=3){
                if(item[2]=="CheckBox"||item[2]=="Radio_Group"){
                    // optInt gives 0 for a missing or non-numeric field, so such a field counts as
                    // not passed.
                    if(valueJson.optInt(item[1])==1){
                        ellipsison=true
                    }else{
                        ellipsison=false
                        break
                    }
                }
            }
        }
        return ellipsison
    }

}
