/*
 * Shows a paged list of NFC tag bindings for the map layer picked in a spinner, with
 * pull-to-refresh, load-more, a filter popup, search by a scanned tag and unbinding by a
 * superadmin. initViews builds the adapter on the shared dataList, and initData fills the spinner
 * from cached layer settings. Picking a layer, refreshing, filtering or scanning calls
 * requestNfcBindList, and handleMsg routes each answer by its request code. A list answer is
 * parsed into dataList and into the objectIds key map, then a second query to the layer's URL
 * fetches attributes for those keys. parseSpaticalData hands them to the adapter, and notifyUI
 * then settles the load-more state. Paging and filter values live in file-level properties shared
 * by every instance.
 */
package com.evlalio.fragment

import android.content.DialogInterface
import android.graphics.Color
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.weldalia.www.runback.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.evlalio.adapter.NfcBindListAdapter
import com.evlalio.adapter.SpacesItemDecoration
import com.evlalio.bean.DeviceInspectItem
import com.evlalio.bean.NfcBindBean
import com.evlalio.until.Contants
import com.evlalio.until.SharedUtils
import com.evlalio.until.ToastUtils
import com.evlalio.until.Utils
import com.evlalio.until.log.YLog
import com.evlalio.until.view.datepicker.FilterPopWindow
import com.google.gson.Gson
import org.json.JSONObject

/**
 * These top-level properties belong to the file, not to an instance, so every NfcDeviceBindList
 * shares them and they outlive a single fragment; the views and the adapter are the fragment's own.
 */
private var usergroup = ""
/**
 * Row index of the pending unbind, set when the confirm button is pressed and read by
 * parseUnbindInfor. The unbind answer carries only json, so the row has to be remembered here.
 */
private var removePosition = -1
/**
 * These codes are passed as the first argument to requestData or requestDataNotEncrypt and come
 * back as msg.what in handleMsg.
 */
private val HTTP_BIND_NFC_LIST = 1       //绑定列表请求
private val HTTP_BIND_NFC_UNBIND = 2     //解绑定请求
private val HTTP_DATA_LIST = 3
/**
 * onRefresh sets this to true and onLoadMoreRequested sets it to false. handleMsg uses it to
 * choose between stopping the swipe spinner and re-enabling swipe, and to decide whether failures
 * call loadMoreFail.
 */
private var isPull_To_Refresh = false//是否是下拉刷新
/**
 * The adapter is built on this list through getDataList, so clearing it or adding to it changes
 * what the adapter shows.
 */
var dataList: MutableList<NfcBindBean> = ArrayList()
/**
 * currentPage is the 1-based page to request. Each successful list answer overwrites both values
 * from its pageModel.
 */
private var currentPage = 1
private var totalPage = 1
/**
 * These hold the last filter. Load-more and a spinner change reuse them so later pages keep the
 * same filter, and onRefresh clears them.
 */
private var stValue = ""
private var etValue = ""
private var dateValue = ""
private var searchValue = ""

/**
 * Hooks called through AbFragment (findViews, initViews, handleMsg, onNfcDetect,
 * reciveActivityResult) drive this screen. The two listener interfaces supply load-more and swipe
 * refresh.
 */
class NfcDeviceBindList:AbFragment(), BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    companion object {
        @JvmField
        var TAG: String = NfcDeviceBindList.javaClass.name
        fun newInstance(): NfcDeviceBindList {
            return NfcDeviceBindList()
        }
    }

    private lateinit var MyAdapter: NfcBindListAdapter
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var spinner: Spinner
    private lateinit var notDataView: View
    private var fiterTextView: TextView? = null
    private var layerList: List<DeviceInspectItem>? = null
    private fun getDataList() = dataList
    /**
     * Maps each binding's objectID to that feature's attributes, which stay null until the feature
     * query fills them. Keys pile up across pages and are cleared only when page 1 arrives.
     */
    private var objectIds: MutableMap<Int, JSONObject?>? = null
    /**
     * The layer picked in the spinner. Its Name filters the list request, and its URL, NFC_ID and
     * Region_Device shape the feature query.
     */
    var deviceInspectItem: DeviceInspectItem? = null
    /**
     * Created on the first filter tap and reused afterwards. onDestroy tears it down.
     */
    internal var filterPopWindow: FilterPopWindow? = null
    private var nfcReciveDialog: AlertDialog? = null
    override fun findViews() {
        recyclerView = findViewById(R.id.list_rv) as RecyclerView
        fiterTextView = findViewById(R.id.fiterTextView) as TextView
        mParentAty.set_Title_Text_Center("已绑定nfc列表")
        mSwipeRefreshLayout = findViewById(R.id.mSwipeRefreshLayout) as SwipeRefreshLayout
        findViewById(R.id.fiterTextView).setOnClickListener {
            showFilterPopwindow()
        }
        // Search drops every filter through onRefresh and greys the filter label. Confirming a
        // filter colours the label with colorPrimary.
        findViewById(R.id.action_search).setOnClickListener {
            fiterTextView?.setTextColor(ContextCompat.getColor(mContext, R.color.gray))
            onRefresh()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        filterPopWindow?.onDestory()
    }
    override fun initViews() {
        super.initViews()
        // The user group read here decides later whether tapping a row may unbind it.
        var userinfor = SharedUtils.getUserDetails(mContext)
        var userUtils = Utils.analyseUserMsg(userinfor)
        usergroup = userUtils?.usergroup ?: ""
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189))
        mSwipeRefreshLayout.setOnRefreshListener(this)
        spinner = findViewById(quarelor.system.dlgk.com.arcgis_app.R.id.spinner) as Spinner
        spinner.visibility = View.VISIBLE
        var inflater = layoutInflater
        var parent = recyclerView.parent as ViewGroup
        // Inflated against the RecyclerView's parent without attaching it, so it can serve as the
        // adapter's emptyView. Tapping it reloads page 1 with no filters.
        notDataView = inflater.inflate(quarelor.system.dlgk.com.arcgis_app.R.layout.empty_view, parent, false)
        notDataView.setOnClickListener { onRefresh() }
        MyAdapter = NfcBindListAdapter(getDataList())
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        recyclerView!!.adapter = MyAdapter
        recyclerView.addItemDecoration(SpacesItemDecoration(Utils.dip2px(mContext, 5f)));
        MyAdapter.setOnLoadMoreListener(this, recyclerView)
        // Only the exact group "superadmin" gets the confirm dialog. Every other group gets a
        // toast.
        MyAdapter.setOnItemChildClickListener { adapter, view, position ->

            if(usergroup.equals("superadmin")){
                var list = getDataList()
                // Guards against a position the current list no longer holds.
                if(position < list.size){
                    var item = list.get(position)
                    AlertDialog.Builder(mContext)
                            .setMessage(quarelor.system.dlgk.com.arcgis_app.R.string.confirm_unbind)
                            .setTitle(com.weldalia.common.R.string.tip)
                            .setPositiveButton(com.weldalia.common.R.string.sure,
                                    DialogInterface.OnClickListener { dialog, which ->
                                        removePosition = position
                                        doUnbind(item.FID)
                                    })
                            .setNeutralButton(com.weldalia.common.R.string.cancel,null).create().show()
                }
            }else{
                ToastUtils.showShort(mContext,"您没有权限解绑")
            }
        }
        // initData runs last so its empty branches find MyAdapter already initialized.
        initData()
    }

    /**
     * Parses the cached layer settings as an array of DeviceInspectItem. A non-empty array builds
     * the spinner. An empty array or blank text shows the empty view. A parse error is only
     * logged, and then the spinner gets no adapter.
     */
    fun initData() {
        var layer_list_json = SharedUtils.get_Device_inpect_list(mContext, "")
        if (!TextUtils.isEmpty(layer_list_json)) {
            try {
                var list =
                        Gson().fromJson(layer_list_json, Array<DeviceInspectItem>::class.java)
                layerList = list.toMutableList()
                if (layerList!!.isNotEmpty()) {
                    initSpinner(layerList!!)
                } else {
                    if (::MyAdapter.isInitialized) {
                        MyAdapter.emptyView = notDataView
                    }
                }
            } catch (e: Exception) {
                YLog.writeLog("设备周期检查解析异常->$e")
            }

        } else {
            if (::MyAdapter.isInitialized) {
                MyAdapter.emptyView = notDataView
            }
        }
    }

    /**
     * Every selection resets to page 1 and requests the list for that layer. The selection keeps
     * the filter values already stored.
     */
    fun initSpinner(spinnerList: List<DeviceInspectItem>) {
        var spinnerAdapter = DeviceSpinnerAdapter(spinnerList, this@NfcDeviceBindList, mContext)
        spinner.adapter = spinnerAdapter
        spinner.setSelection(0)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
            ) {
                currentPage = 1
                deviceInspectItem = spinnerList[position]
                requestNfcBindList(stValue, etValue, dateValue, searchValue)
            }

        }
    }

    /**
     * If the popup exists and is showing, the scanned uid goes into its search box. If the popup
     * exists but is hidden, nothing happens. If it was never created, a confirm dialog offers to
     * search by the uid.
     */
    override fun onNfcDetect(uid: String) {
        if (null != filterPopWindow) {
            if (filterPopWindow!!.isShowing) {
                filterPopWindow!!.setSearchTextByNfcNumber(uid)
            }
        } else {
            reciveNfcDataDialog(uid)
        }
    }

    /**
     * A string from an activity result is handled like a scanned tag.
     */
    override fun reciveActivityResult(data: String) {
        reciveNfcDataDialog(data)
    }

    private fun reciveNfcDataDialog(message: String){
        // When the fragment is not attached, no dialog is built.
        if (!isAdded) {
            return
        }
        nfcReciveDialog =
                AlertDialog.Builder(mContext)
                    .setTitle(com.weldalia.common.R.string.tip)
                    .setMessage(quarelor.system.dlgk.com.arcgis_app.R.string.nfc_receive_data)
                    .setPositiveButton(com.weldalia.common.R.string.sure) { dialog, which ->
                        currentPage = 1
                        // Confirming drops the date filters and searches by the scanned value
                        // alone from page 1. searchValue is stored so that load-more keeps the
                        // search.
                        stValue = ""
                        etValue = ""
                        dateValue = ""
                        searchValue = message
                        requestNfcBindList("", "", "",message)
                        dialog.dismiss()
                    }
                    .setNegativeButton(com.weldalia.common.R.string.cancel) { dialog, which ->
                        dialog.dismiss()
                    }
                    .create()
        nfcReciveDialog?.show()
    }

    override fun getLayoutId(): Int {
        return quarelor.system.dlgk.com.arcgis_app.R.layout.device_nfc_bind_list
    }

    /**
     * Swipe stays disabled while a page loads. Example: with currentPage 3 and totalPage 3, the
     * list is marked ended and swipe is re-enabled. With currentPage 1 and totalPage 3, page 2 is
     * requested.
     */
    override fun onLoadMoreRequested() {
        isPull_To_Refresh = false
        mSwipeRefreshLayout.isEnabled = false
        if (currentPage >= totalPage) {
            MyAdapter.loadMoreEnd(true)
            mSwipeRefreshLayout.isEnabled = true
        } else {
            currentPage += 1
            requestNfcBindList(stValue, etValue, dateValue, searchValue)
        }
    }

    override fun onRefresh() {
        currentPage = 1
        stValue = ""
        dateValue = ""
        etValue = ""
        searchValue = ""
        isPull_To_Refresh = true
        // Load-more stays off until the answer re-enables it in handleMsg.
        MyAdapter.setEnableLoadMore(false)
        requestNfcBindList(stValue, etValue, dateValue, searchValue)
    }

    /**
     * The progress dialog is dismissed for every code. The bundle carries "json" and "flag". Flag
     * "0" means success, and flag "-1" means failure, in which case json holds the text shown as a
     * toast.
     */
    override fun handleMsg(msg: Message?) {
        dismissDialog()
        var json = msg?.data?.getString("json")
        var flag = msg?.data?.getString("flag")
        when (msg?.what) {
            HTTP_BIND_NFC_LIST -> {
                if (isPull_To_Refresh) {
                    mSwipeRefreshLayout.isRefreshing = false
                    MyAdapter.setEnableLoadMore(true)
                } else {
                    mSwipeRefreshLayout.isEnabled = true
                }
                YLog.writeLog("信息:$json")
                if (flag == "0") {
                    parseBindNfcListInfo(json)
                } else if (flag == "-1") {
                    //等于-1获取不到数据
                    ToastUtils.showShort(mContext, json)
                    // A failed load-more rolls the page back so a retry asks for the same page.
                    // Example: page 2 becomes 3 in onLoadMoreRequested, the request fails, and the
                    // page returns to 2.
                    if (!isPull_To_Refresh) {
                        if (currentPage > 1) {
                            currentPage -= 1
                        }
                        MyAdapter.loadMoreFail()
                    }
                }
            }
            HTTP_BIND_NFC_UNBIND -> {
                if(flag == "0" ){
                    parseUnbindInfor(json)
                }else if(flag =="-1"){
                    //等于-1获取不到数据
                    ToastUtils.showShort(mContext, json)
                }
            }
            // HTTP_DATA_LIST is the request code passed by sendHttpSpaticalData. On failure the
            // list is still refreshed, just without names.
            HTTP_DATA_LIST -> {
                if(flag == "0" ){
                    parseSpaticalData(json)
                }else if(flag =="-1"){
                    //等于-1获取不到数据
                    ToastUtils.showShort(mContext, json)
                    notifyUI()
                }
            }

        }
    }

    /**
     * Queries the layer's URL + "/query" for the given comma-separated object ids without
     * geometry. It asks for the region fields plus the NFC_ID field so each returned feature can
     * be matched to its key in objectIds.
     */
    fun sendHttpSpaticalData(ids: String) {
        if (deviceInspectItem == null) {
            return
        }
        var urlStr = getRegionFiledStr()
        if (!TextUtils.isEmpty(urlStr)) {
            var url = deviceInspectItem!!.URL + "/query"
            var params = HashMap<String, Any>()
            params["f"] = "json"
            params["outFields"] = urlStr + "," + deviceInspectItem!!.NFC_ID
            params["returnGeometry"] = "false"
            params["objectIds"] = ids
            showDialog()
            requestDataNotEncrypt(HTTP_DATA_LIST, 1, url, params)
        } else {
            // When no fields are configured, the list is still refreshed, without attributes.
            ToastUtils.showShort(mContext, "配置文件出错")
            notifyUI()
        }
    }

    /**
     * 获取用于请求地图要素的字段
     */
    fun getRegionFiledStr(): String? {
        // Region_Device is a ";"-separated list of "x@field" entries, and the part after "@" is
        // taken. Example: "a@NAME;b@CODE;c@AREA;d@X" gives "NAME,CODE,AREA" normally and
        // "NAME,CODE,AREA,X" when isSpecialShow is set. With one entry and isSpecialShow unset,
        // the result is "". A null Region_Device also gives "".
        if (deviceInspectItem == null) return null
        var url = ""
        var key = deviceInspectItem!!.Region_Device
        var array: Array<String>? = null
        if (key != null) {
            array = key.split(";").toTypedArray()
            if (array.isNotEmpty()) {
                if(deviceInspectItem!!.isSpecialShow){
                    array.indices
                            .forEach { i ->
                                val items = array[i].split("@").toTypedArray()
                                if (i == 0) {
                                    url = items[1]
                                } else {
                                    url += "," + items[1]
                                }
                            }
                }else if(array.size >= 2){
                    val item1 = array[0].split("@").toTypedArray()
                    val item2 = array[1].split("@").toTypedArray()
                    url = item1[1] + "," + item2[1]
                    if (array.size > 2) {
                        val item3 = array[2].split("@").toTypedArray()
                        url = url + "," + item3[1]
                    }
                }
            }

        }
        return url
    }

    /**
     * For each feature, the value of the NFC_ID attribute is used as the key. Attributes are
     * stored only for keys already present from the list answer. The filled map, the field string
     * and the NFC_ID name go to the adapter. A result with no features, or any exception, still
     * ends in notifyUI.
     */
    fun parseSpaticalData(json: String?){
        try{
            YLog.writeLog("信息:$json")
            val obj = JSONObject(json)
            val features = obj.getJSONArray("features")
            if (features.length() > 0) {
                val length: Int = features.length()
                for (i in 0 until length) {
                    val jsonObject: JSONObject = features.getJSONObject(i) ?: continue
                    val attributes = jsonObject.getJSONObject("attributes")
                    if(deviceInspectItem != null){
                        val objectID = attributes.opt(deviceInspectItem!!.NFC_ID) as Int
                        if(objectIds!!.containsKey(objectID)){
                            objectIds!![objectID] = attributes
                        }
                    }
                }
                var map = objectIds!!
                var filed = getRegionFiledStr()
                MyAdapter.setNameHashMap(map,filed,deviceInspectItem?.NFC_ID)
                notifyUI()
            } else {
                ToastUtils.showShort(mContext, "设备不存在")
                notifyUI()
            }
        }catch (e: Exception){
            e.printStackTrace()
            notifyUI()
        }
    }

    /**
     * When ret is 0, the row at removePosition is removed. The range-changed call makes the rows
     * after it rebind with their new positions, and an emptied list shows the empty view. Any
     * other ret shows the server's "message".
     */
    private fun parseUnbindInfor(json: String?){
        try{
            val jsonObject = JSONObject(json)
            var code = jsonObject.getInt("ret")
            if(code == 0){
                ToastUtils.showShort(mContext,"解绑成功")
                MyAdapter.data.removeAt(removePosition)
                MyAdapter.notifyItemRemoved(removePosition)
                MyAdapter.notifyItemRangeChanged(removePosition,getDataList().size - removePosition)
                val list = getDataList()
                if(list != null && list.size == 0){
                    MyAdapter.emptyView = notDataView
                }
            }else{
                ToastUtils.showShort(mContext,"${jsonObject.getString("message")}")
            }
        }catch (e: Exception){

            e.printStackTrace()
        }
    }

    /**
     * Each optional parameter is sent only when it is non-empty, and the time range only when both
     * ends are set. Example: a start of "a" with an empty end sends neither. Nothing is requested
     * when the user details cannot be parsed.
     */
    private fun requestNfcBindList(startTime: String, endTime: String, date: String,searchText:String){
        var user = SharedUtils.getUserDetails(mContext)
        var userUtils = Utils.analyseUserMsg(user)
        if (userUtils != null) {
            var params = HashMap<String, Any>()
            params["type"] = "nfc_fectch_list"
            params["projectId"] = userUtils.fid
            params["pageIndex"] = currentPage
            if(deviceInspectItem != null){
                params["layerName"] = deviceInspectItem!!.Name!!
            }
            if(!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)){
                params["startTime"] = startTime
                params["endTime"] = endTime
            }
            if (!TextUtils.isEmpty(date)){
                params["date"] = date
            }
            if (!TextUtils.isEmpty(searchText)){
                params["searchText"] = searchText
            }
            showDialog()
            requestData(HTTP_BIND_NFC_LIST, 1, Contants.getHttpUrl(), params)
        }
    }

    /**
     * No progress dialog is shown here, though handleMsg dismisses one anyway when the answer
     * arrives.
     */
    private fun doUnbind(fid: Int){
        var params = HashMap<String, Any>()
        params["type"] = "nfc_unbind"
        params["FID"] = fid
        requestData(HTTP_BIND_NFC_UNBIND, 1, Contants.getHttpUrl(), params)
    }
    /**
     * When ret is 0, the page numbers are taken from pageModel, and page 1 clears both the list
     * and objectIds. Each bean is appended and its objectID is added as a key, then the feature
     * query runs on all keys. The adapter refresh waits for that query to finish, through
     * notifyUI. A non-zero ret or an exception shows a toast and, during load-more, marks loading
     * as failed.
     */
    fun parseBindNfcListInfo(json: String?){
        try{
            val jsonObject = JSONObject(json)
            var code = jsonObject.getInt("ret")
            if(code == 0){
                var pageModel = jsonObject.getJSONObject("pageModel")
                if(pageModel != null){
                    currentPage = pageModel.getInt("currentPage")//当前页
                    totalPage = pageModel.getInt("totalPage")//总的页数
                }
                var array = jsonObject.getJSONArray("data")
                if (array != null && array.length() > 0) {
                    val gson = Gson()
                    //请求第一页数据
                    if (currentPage == 1) {
                        if (getDataList() != null && getDataList().size > 0) {
                            getDataList().clear()
                        }
                        if (objectIds != null) {
                            objectIds!!.clear()
                        }
                    }
                    val tempArrayList = ArrayList<NfcBindBean>()
                    val length = array.length()
                    for (i in 0 until length) {
                        val nfcBindBean = gson.fromJson(array.getJSONObject(i).toString(), NfcBindBean::class.java)
                        tempArrayList.add(nfcBindBean)
                        if (objectIds != null) { //合并集合
                            var map = objectIds!!
                            var key = nfcBindBean.objectID
                            if(!map.containsKey(key!!)){
                                objectIds!![nfcBindBean.objectID] = null
                            }
                        } else {
                            objectIds = mutableMapOf()
                            objectIds!![nfcBindBean.objectID] = null
                        }
                    }
                    if (tempArrayList.size > 0) { //把数据集合添加到getDataList()中
                        getDataList().addAll(tempArrayList)
                        if (objectIds != null) {
                            // Joins every key collected so far, across all loaded pages. Example:
                            // keys 5 and 9 build ",5,9", which the prefix strip turns into "5,9".
                            val ids = StringBuilder()
                            for ((key) in objectIds!!) {
                                ids.append("," + key)
                            }
                            var tempStr = ids.toString()
                            if (tempStr.startsWith(",")) {
                                tempStr = tempStr.substring(1, tempStr.length)
                            }
                            sendHttpSpaticalData(tempStr)
                        }
                    }
                }else{
                    // An empty data array on any page clears the shown list and switches to the
                    // empty view.
                    MyAdapter.data.clear()
                    MyAdapter.notifyDataSetChanged()
                    MyAdapter.emptyView = notDataView
                }
            }else{
                ToastUtils.showShort(mContext,"${jsonObject.getString("message")}")
                if(isPull_To_Refresh == false){
                    MyAdapter.loadMoreFail()
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
            ToastUtils.showShort(mContext,"$e")
            if(isPull_To_Refresh == false){
                MyAdapter.loadMoreFail()
            }
        }
    }

    /**
     * The adapter is refreshed, then the load-more footer is set. Page 1 of 1 ends the list. Page
     * 1 of 3 leaves the footer as it is. Page 2 of 3 completes this load. Page 3 of 3 ends the
     * list.
     */
    fun notifyUI() {
        MyAdapter.notifyDataSetChanged()
        if(currentPage == 1){
            if (currentPage == totalPage) {
                MyAdapter.loadMoreEnd(true)
            }
        }else if(currentPage > 1 && currentPage < totalPage){
            MyAdapter.loadMoreComplete()
        }else if(currentPage >1 && currentPage == totalPage){
            MyAdapter.loadMoreEnd(true)
        }
    }

    /**
     * The popup is built once. Its day callback sends a start and end range and its count callback
     * sends a single date. Both reset to page 1, store the filter for later pages and colour the
     * filter label.
     */
    private fun showFilterPopwindow() {
        if (filterPopWindow == null) {
            filterPopWindow = FilterPopWindow(mParentAty,
                    object : FilterPopWindow.FilterCallback {
                        override fun onSelectDayConfirm(
                                st: String,
                                et: String,
                                searchText: String
                        ) {
                            fiterTextView?.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                            currentPage = 1
                            dateValue = ""
                            stValue = st
                            etValue = et
                            searchValue = searchText
                            requestNfcBindList(st, et, "", searchText)
                        }

                        override fun onSelectCountConfirm(
                                date: String,
                                searchText: String
                        ) {
                            currentPage = 1
                            dateValue = date
                            stValue = ""
                            etValue = ""
                            searchValue = searchText
                            requestNfcBindList("", "", date, searchText)
                            fiterTextView?.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                        }

                        override fun exitFilter() {

                        }

                    })

        }
        // The popup drops down under the header layout.
        filterPopWindow!!.showAsDropDown(findViewById(R.id.headlayout))


    }
}
