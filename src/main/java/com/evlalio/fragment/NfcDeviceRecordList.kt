/*
 * Shows a paged list of NFC inspection records for one layer chosen in a spinner, and opens a
 * detail editor for a tapped record. Layers come from a cached JSON list; picking one resets to
 * page 1 and sends a record request, answered in handleMsg as what 1. Each page is parsed into
 * mData, with raw JSON kept in tempJsonArray, and the gathered object ids drive a second query to
 * the layer URL, answered as what 2, whose attributes fill objectIds for the adapter.
 * Pull-to-refresh and load-more share currentPage, totalPage and isPull_To_Refresh.
 */
package com.evlalio.fragment

import android.graphics.Color
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import quarelor.system.dlgk.com.arcgis_app.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.evlalio.adapter.DeviceInspectAdapter
import com.evlalio.adapter.NfcRecordListAdapter
import com.evlalio.bean.DeviceInspectItem
import com.evlalio.bean.NfcRecordItem
import com.evlalio.until.Contants
import com.evlalio.until.SharedUtils
import com.evlalio.until.ToastUtils
import com.evlalio.until.Utils
import com.evlalio.until.log.YLog
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.json.JSONObject
import java.util.Locale

/**
 * NFC设备巡检记录列表
 */
private const val ARG_PARAM1 = "st"
private const val ARG_PARAM2 = "et"
private const val ARG_PARAM3 = "date"
private const val ARG_PARAM4 = "search"
private const val ARG_PARAM5 = "table"
private const val ARG_PARAM6 = "layer"
/**
 * Same value as the handleMsg case for the record-list reply and the first argument passed to
 * requestData.
 */
private const val HTTP_RECORDS_LIST = 1       //巡检记录列表
/**
 * Same value as the handleMsg case for the layer-query reply and the first argument passed to
 * requestDataNotEncrypt.
 */
const val HTTP_NAME_LIST = 2          //名称列表

class NfcDeviceRecordList : BaseFragment(), BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private lateinit var spinner: Spinner
    private lateinit var recyclerView: RecyclerView
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private lateinit var notDataView: View
    /**
     * Pages start at 1; both counters are overwritten from the reply's pageModel, so the server
     * decides where paging stands.
     */
    private var currentPage = 1
    private var totalPage = 1
    private var st: String? = null
    private var et: String? = null
    private var date: String? = null
    private var searchText: String? = null
    private var tableName = ""
    private var layerName = ""
    /**
     * Raw JSON of each listed record, filled in the same order as mData, so one index names the
     * same record in both; the click handler relies on this.
     */
    private val tempJsonArray = mutableListOf<JsonObject>()
    private val mData = mutableListOf<NfcRecordItem>()
    private lateinit var MyAdapter: NfcRecordListAdapter
    private lateinit var layerList: MutableList<DeviceInspectItem>
    /**
     * Layer picked in the spinner, whose settings shape the detail string and the attribute query;
     * null until initSpinner sets it.
     */
    private var selectedItem: DeviceInspectItem ?= null

    /**
     * Maps each listed record's objectID to the attributes the layer query returned for it, null
     * until matched; created on first use and cleared on page 1.
     */
    private var objectIds: MutableMap<Int, JSONObject?>? = null

    /**
     * True when the running list request came from pull-to-refresh, false for load-more; decides
     * which UI state is restored afterwards.
     */
    private var isPull_To_Refresh = false

    /**
     * Reused between clicks to build the field description handed to the detail page.
     */
    var stringBuilder: StringBuffer? = null

    companion object {
        @JvmField
        var TAG: String = NfcDeviceRecordList.javaClass.name

        @JvmStatic
        fun newInstance(tableName: String, layerName: String, st: String, et: String, date: String, searchText: String): NfcDeviceRecordList {
            val deviceRecordList = NfcDeviceRecordList()
            val args = Bundle()
            args.putString("st", st)
            args.putString("et", et)
            args.putString("date", date)
            args.putString("search", searchText)
            args.putString("table", tableName)
            args.putString("layer", layerName)
            deviceRecordList.arguments = args
            return deviceRecordList
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.device_nfc_records_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            st = requireArguments().getString("st")
            et = requireArguments().getString("et")
            date = requireArguments().getString("date")
            searchText = requireArguments().getString("search")
            // tableName and layerName fall back to empty strings when missing, while the other
            // four values stay null.
            tableName = requireArguments().getString("table", "")
            layerName = requireArguments().getString("layer", "")
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            mParentAty.set_Title_Text_Center("我的记录")
        }
    }

    override fun findViews() {
        recyclerView = findViewById(R.id.list) as RecyclerView
        spinner = findViewById(R.id.spinner) as Spinner
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout) as SwipeRefreshLayout
        mParentAty.set_Title_Text_Center("我的记录")
    }

    override fun initViews() {
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189))
        mSwipeRefreshLayout.setOnRefreshListener(this)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        val parent = (recyclerView.parent as ViewGroup)
        // Inflated against the recycler's parent only for layout params, without attaching;
        // tapping it runs onRefresh.
        notDataView = layoutInflater.inflate(R.layout.empty_view, parent, false)
        notDataView.setOnClickListener{onRefresh()}
        initAdapter()
        // initAdapter must run first, because initData may set MyAdapter.emptyView.
        initData()
    }

    private fun initData() {
        // The cached layer list is a JSON array; a missing or empty value, or an empty array,
        // shows the empty view instead of filling the spinner.
        val strDeviceInfo = SharedUtils.get_Device_inpect_list(mContext, "")
        if (!TextUtils.isEmpty(strDeviceInfo)){
            val listPersonBeans = Gson().fromJson(strDeviceInfo, Array<DeviceInspectItem>::class.java)
            layerList = listPersonBeans.toMutableList()
            if (layerList.size > 0) {
                initSpinner()
            }else{
                MyAdapter.emptyView = notDataView
            }
        }else{
            MyAdapter.emptyView = notDataView
        }
    }

    private fun initSpinner(){
        // 为 Spinner 设置数据适配器
        val adapter = DeviceInspectAdapter(mContext, layerList)
        spinner.adapter = adapter
        spinner.setSelection(0)
        // Takes the first layer whose Name equals the layerName argument, or index 0 with no
        // match; e.g. names A, X with layerName X give index 1.
        var layerIndex = 0
        for (index in layerList.indices) {
            if (layerList[index].Name == layerName) {
                layerIndex = index
                break
            }
        }
        spinner.setSelection(layerIndex)
        tableName = layerList[layerIndex].Table_Name!!
        selectedItem = layerList[0]
        // initSpinner sends no request itself; loading starts from this listener or a refresh, and
        // each selection restarts at page 1 of the chosen table.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                tableName = (layerList[position].Table_Name)!!
                selectedItem = layerList[position]
                currentPage = 1
                requestNfcRecordList(tableName)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    private fun initAdapter() {
        MyAdapter = NfcRecordListAdapter(mData)
        MyAdapter.setOnLoadMoreListener(this, recyclerView)
        recyclerView.adapter = MyAdapter
        val decoration = DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL)
        recyclerView.addItemDecoration(decoration)

        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            // Builds a semicolon-joined field description for the tapped record and opens
            // NfcDeviceRecordDetailsModify with it, the record's raw JSON, its fid and the layer's
            // table name; nothing happens while no layer is selected.
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                selectedItem?.run {
                    val deviceRecordBean = mData[i]
                    val mJsonObject = tempJsonArray[i]
                    if (stringBuilder == null) {
                        // Created once, sized from the layer's Edit_Attributes length, and emptied
                        // on later clicks.
                        stringBuilder = StringBuffer(selectedItem?.Edit_Attributes?.length ?: 0)
                    } else {
                        stringBuilder?.setLength(0)
                    }
                    val qualified = selectedItem?.Qualified
                    // A missing Qualified value, including the text null in any case, is replaced
                    // by a fixed checkbox entry, so the description always begins with one entry
                    // and a semicolon.
                    if (!qualified.isNullOrEmpty() && qualified.lowercase(Locale.getDefault()) !="null"){
                        stringBuilder?.append(qualified)
                        stringBuilder?.append(";")
                    }else{
                        stringBuilder?.append("检查是否合格(自动生成，非检查项）@isQualified@CheckBox")
                        stringBuilder?.append(";")
                    }
                    val label = selectedItem?.Label
                    if (!label.isNullOrEmpty() && label.lowercase(Locale.getDefault()) != "null"){
                        stringBuilder?.append(label)
                        stringBuilder?.append(";")
                    }

                    var listAttrType: DeviceInspectItem.EditAttributesArr ?= null
                    // Picks the per-cycle entry whose Cycle equals the record's cycle; the first
                    // match wins.
                    val listAttributesTypes = Edit_Attributes_arr
                    if (listAttributesTypes != null && listAttributesTypes.size > 0){
                        for (item in listAttributesTypes) {
                            if (item.Cycle == deviceRecordBean.cycle) {
                                listAttrType = item
                                break
                            }
                        }
                    }
                    // With no cycle match the layer-wide Edit_Attributes is used, e.g. a record of
                    // cycle 2 when only cycles 1 and 3 have entries.
                    if (listAttrType == null) {
                        stringBuilder?.append(Edit_Attributes)
                    } else {
                        if (listAttrType.Type != null) {
                            // If the record JSON has no deviceType key, nothing is appended here;
                            // a JSON null, blank or literal null type, or one with no matching
                            // Type Name, falls back to the cycle entry's Edit_Attributes.
                            if (mJsonObject.has("deviceType")) {
                                val deviceType = if (mJsonObject["deviceType"].isJsonNull) "" else mJsonObject["deviceType"].asString
                                YLog.writeLog("类型：$deviceType")
                                var itemType: DeviceInspectItem.TypeItem ?= null
                                if (!TextUtils.isEmpty(deviceType) && deviceType.lowercase(Locale.getDefault()) != "null"){
                                    for (item in listAttrType.Type!!) {
                                        if (item.Name == deviceType) {
                                            itemType = item
                                            break
                                        }
                                    }
                                }
                                if (itemType != null) {
                                    stringBuilder?.append(itemType.Edit_Attributes)
                                } else {
                                    stringBuilder?.append(listAttrType.Edit_Attributes)
                                }
                            }
                        } else {
                            stringBuilder?.append(listAttrType.Edit_Attributes)
                        }
                    }
                    mParentAty.addFragment1(NfcDeviceRecordDetailsModify.newInstance(
                        stringBuilder.toString(),
                        mJsonObject.toString(),deviceRecordBean.fid, selectedItem!!.Table_Name
                    ),
                        R.id.fl_main,
                        "NfcDeviceRecordDetails"
                    )
                }
            }
        });
    }

    /**
     * Pull-to-refresh stays off until the reply arrives. On the last page paging just ends;
     * otherwise the next page is requested, e.g. page 2 of 3 asks for page 3.
     */
    override fun onLoadMoreRequested() {//加载更多
        isPull_To_Refresh = false
        mSwipeRefreshLayout.isEnabled = false
        if (currentPage >= totalPage) {
            mSwipeRefreshLayout.isEnabled = true
            MyAdapter.loadMoreEnd(true)
        } else {
            currentPage += 1
            requestNfcRecordList(tableName)
        }
    }

    /**
     * Restarts at page 1 and blocks load-more while refreshing; handleMsg turns it back on when
     * the list reply comes.
     */
    override fun onRefresh() {//下拉刷新
        currentPage = 1
        isPull_To_Refresh = true
        MyAdapter.setEnableLoadMore(false)
        requestNfcRecordList(tableName)
    }

    /**
     * Every reply first closes the dialog opened before the request. Flag 0 means success and -1
     * failure; other flags are ignored.
     */
    override fun handleMsg(msg: Message?) {
        dismissDialog()
        val json = msg?.data?.getString("json")
        val flag = msg?.data?.getString("flag")
        when (msg?.what) {
            // Restores whichever control the request disabled, the refresh spinner or the refresh
            // gesture, before parsing.
            1 -> {
                if (isPull_To_Refresh) {
                    mSwipeRefreshLayout.isRefreshing = false
                    MyAdapter.setEnableLoadMore(true)
                }else {
                    mSwipeRefreshLayout.isEnabled = true
                }
                YLog.writeLog("信息:$json")
                if (flag == "0") { //成功
                    parseRecordListInfo(json)
                } else if (flag == "-1") {
                    ToastUtils.showShort(mContext, json)
                    if (!isPull_To_Refresh) {
                        MyAdapter.loadMoreFail()
                    }
                }
            }
            // On failure the list is still redrawn, so records show without attribute data.
            2 -> {
                if (flag == "0") {
                    parseSpaticalData(json)
                } else if (flag == "-1") {
                    ToastUtils.showShort(mContext, json)
                    notifyUI()
                }
            }
        }
    }

    /**
     * Sends nothing, and shows no dialog, when the stored user details cannot be parsed. The time
     * range is sent only when both st and et are non-empty.
     */
    private fun requestNfcRecordList(tableName: String) {
        val userDetails = SharedUtils.getUserDetails(mContext)
        val analyseUserMsg = Utils.analyseUserMsg(userDetails)
        if (analyseUserMsg != null) {
            val params: MutableMap<String, Any> = HashMap()
            params["type"] = "nfc_inspect_record_list"
            params["id"] = analyseUserMsg.id
            params["projectId"] = analyseUserMsg.fid
            params["tableName"] = tableName
            params["pageIndex"] = currentPage
            if (!TextUtils.isEmpty(st) && !TextUtils.isEmpty(et)) {
                st?.let { params["startTime"] = it }
                et?.let { params["endTime"] = it }
            }
            if (!TextUtils.isEmpty(date)) {
                date?.let { params["date"] = it }
            }
            if (!TextUtils.isEmpty(searchText)) {
                searchText?.let { params["searchText"] = it }
            }
            showDialog()
            requestData(1, 1, Contants.getHttpUrl(), params)
        }
    }

    /**
     * ret 0 means success; the pageModel values then replace currentPage and totalPage.
     */
    fun parseRecordListInfo(json: String?) {
        try {
            val jsonObject = JSONObject(json)
            val ret = jsonObject.getInt("ret")
            if (ret == 0) {
                val pageModel = jsonObject.getJSONObject("pageModel")
                currentPage = pageModel.getInt("currentPage")
                totalPage = pageModel.getInt("totalPage")
                val jsonArr = jsonObject.getJSONArray("data").toString()
                val gson = Gson()
                val arr = JsonParser().parse(jsonArr).asJsonArray
                val regLists: MutableList<NfcRecordItem> = mutableListOf()
                // A first page starts a new result set, so the raw JSON and known ids are dropped.
                if (currentPage == 1) {
                    tempJsonArray.clear()
                    if (objectIds != null) {
                        objectIds!!.clear()
                    }
                }
                // Each objectID enters objectIds once with a null value, so ids seen on an earlier
                // page keep attributes already fetched.
                for (jsonElement in arr) {
                    val obj1 = gson.fromJson(jsonElement, NfcRecordItem::class.java) as NfcRecordItem
                    regLists.add(obj1)
                    val mJsonObject = jsonElement.asJsonObject
                    if (objectIds != null) {
                        if (!objectIds!!.containsKey(obj1.objectID)) {
                            objectIds!![obj1.objectID] = null
                        }
                    } else {
                        objectIds = mutableMapOf()
                        objectIds!![obj1.objectID] = null
                    }
                    tempJsonArray.add(mJsonObject)
                }
                // The id list sent to the layer query covers every id gathered since page 1, not
                // only this page; keys 5 and 9 build ",5,9", trimmed to "5,9".
                if (regLists.size > 0) {
                    if (objectIds != null) {
                        val sb = StringBuilder()
                        for ((key) in objectIds!!) {
                            sb.append(",$key")
                        }
                        var objId = sb.toString()
                        if (objId.startsWith(",")) {
                            objId = objId.substring(1, objId.length)
                        }
                        sendHttpSpaticalData(objId)
                    }
                    // Page 1 replaces the list and later pages append; a page number above
                    // totalPage adds nothing to mData.
                    if (currentPage == 1) { //首次加载
                        mData.clear()
                        mData.addAll(regLists)
                    } else if (currentPage > 1 && currentPage < totalPage) {
                        mData.addAll(regLists)
                    } else if (currentPage > 1 && currentPage == totalPage) { //加载最后一页
                        mData.addAll(regLists)
                    }
                } else {
                    // An empty data array clears the adapter and shows the empty view, with no
                    // layer query.
                    MyAdapter.data.clear()
                    MyAdapter.notifyDataSetChanged()
                    MyAdapter.emptyView = notDataView;
                }
            } else {
                ToastUtils.showShort(mContext, jsonObject.getString("message"))
                if (!isPull_To_Refresh) {
                    MyAdapter.loadMoreFail()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showShort(mContext, e.toString())
            if (!isPull_To_Refresh) {
                MyAdapter.loadMoreFail()
            }
        }
    }

    /**
     * Redraws the list and sets the load-more footer: page 1 of 1 and the last page end paging, a
     * middle page such as 2 of 3 completes it, and page 1 of several leaves it unchanged.
     */
    fun notifyUI() {
        MyAdapter.notifyDataSetChanged()
        if (currentPage == 1) {
            if (currentPage == totalPage) {
                MyAdapter.loadMoreEnd(true)
            }
        } else if (currentPage > 1 && currentPage < totalPage) {
            MyAdapter.loadMoreComplete()
        } else if (currentPage > 1 && currentPage == totalPage) {
            MyAdapter.loadMoreEnd(true)
        }
    }

    /**
     * Queries the selected layer's URL plus /query for the listed ids, asking only for the region
     * fields and the NFC_ID field, without geometry; the reply returns to handleMsg as what 2.
     */
    fun sendHttpSpaticalData(ids: String) {
        if (null == selectedItem) {
            return
        }
        val outFields = getRegionFiledStr();
        // With no region fields configured the query is skipped, and notifyUI is posted so the
        // parsed records still appear.
        if (TextUtils.isEmpty(outFields)){
            ToastUtils.showShort(mContext, "配置文件出错")
            recyclerView.post { notifyUI() }
            return
        }
        val url = selectedItem!!.URL + "/query"
        val params: MutableMap<String, Any> = HashMap()
        params["f"] = "json"
        params["outFields"] = outFields + "," + selectedItem!!.NFC_ID
        params["returnGeometry"] = "false"
        params["objectIds"] = ids
        requestDataNotEncrypt(2, 1, url, params)
    }

    /**
     * Splits Region_Device by ; and each entry by @, taking the second part. With isSpecialShow
     * all entries are used; otherwise the first two plus a third if present, so fewer than two
     * give an empty string. E.g. A@f1;B@f2;C@f3;D@f4 gives f1,f2,f3, or f1,f2,f3,f4 with
     * isSpecialShow. The return inside apply leaves the function, so null comes back only when no
     * layer is selected.
     */
    fun getRegionFiledStr():String?{
        selectedItem?.apply {
            var outFields = ""
            val vRegion_Device = Region_Device
            if (vRegion_Device != null) {
                val regions = vRegion_Device.split(";")
                if (regions.size > 0) {
                    if (isSpecialShow) {
                        for ((index, region) in regions.withIndex()) {
                            val s = region.split("@")
                            if (index == 0){
                                outFields = s[1]
                            }else{
                                outFields += "," + s[1]
                            }
                        }
                    } else {
                        if (regions.size >= 2) {
                            val s = regions[0].split("@")
                            val sx = regions[1].split("@")
                            outFields = s[1] + "," + sx[1]
                            if (regions.size > 2) {
                                val sy = regions[2].split("@")
                                outFields += "," + sy[1]
                            }
                        }
                    }
                }
            }
            return outFields
        }
        return null
    }

    /**
     * Each feature's NFC_ID attribute, read as an Int, is matched to a listed objectID, and the
     * whole attributes object is stored under it; the map, field list and NFC_ID name then go to
     * the adapter. notifyUI in finally also runs after errors, so a non-empty reply runs it twice.
     */
    fun parseSpaticalData(json: String?) {
        try {
            YLog.writeLog("信息:$json")
            val nfcObject = JSONObject(json)
            val features = nfcObject.getJSONArray("features")
            if (features.length() > 0) {
                for (i in 0 until features.length()) {
                    val featureObj = features.getJSONObject(i)
                    if (featureObj != null) {
                        val attrObj = featureObj.getJSONObject("attributes")
                        selectedItem?.run {
                            // A missing or non-Int value throws here; the catch then skips the
                            // remaining features and the adapter update.
                            val objId_g = attrObj.opt(NFC_ID) as Int
                            if (objectIds!!.containsKey(objId_g)) {
                                objectIds!![objId_g] = attrObj
                            }
                        }
                    }
                }
                MyAdapter.setNameHashMap(objectIds!!, getRegionFiledStr(), selectedItem?.NFC_ID)
                notifyUI()
            } else {
                ToastUtils.showShort(mContext, "设备不存在")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            notifyUI()
        }
    }
}
