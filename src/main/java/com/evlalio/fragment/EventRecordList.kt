/*
 * Shows a paged list of event records that can be filtered by status, reporter, date range and
 * search text. initViews asks for the status configuration and the reporter list. The status
 * response builds the status spinner and the list adapter, then loads page one. Every later load
 * goes through requestRecordList, which reads the shared filter fields and currentPage. Its
 * response comes back to handleMsg and is parsed by parseRecordListInfo. Pull-to-refresh and
 * load-more share isPull_To_Refresh, which decides which control is turned back on when a list
 * response arrives.
 */
package com.evlalio.fragment

import android.graphics.Color
import android.os.Bundle
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import quarelor.system.dlgk.com.arcgis_app.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.evlalio.adapter.EventRecordListAdapter
import com.evlalio.bean.EventLevelBean
import com.evlalio.bean.EventRecordBean
import com.evlalio.until.Contants
import com.evlalio.until.SharedUtils
import com.evlalio.until.ToastUtils
import com.evlalio.until.Utils
import com.evlalio.until.log.YLog
import com.evlalio.until.view.datepicker.FilterPopWindow
import com.google.gson.Gson

import org.json.JSONException
import org.json.JSONObject

/**
 * 事件记录
 */
private const val HTTP_EVENT_NEW = 3//有新的事件
/**
 * Request codes passed to requestData; handleMsg branches on the same values as msg.what to route
 * each response to its parser.
 */
private const val HTTP_GET_EVENT_SELECT_VALUE = 1
private const val HTTP_PERSON = 4
private const val HTTP_RECORDS_LIST = 2

class EventRecordList : BaseFragment(), BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private lateinit var recyclerView: RecyclerView
    private lateinit var spinner: Spinner
    private lateinit var spinnerPerson: Spinner
    private lateinit var MyAdapter: EventRecordListAdapter
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private lateinit var notDataView: View
    private lateinit var tvFilter: TextView
    /**
     * True when the current list request came from onRefresh and false when it came from
     * onLoadMoreRequested. It decides whether a response stops the refresh spinner or re-enables
     * swiping, and whether loadMoreFail is called.
     */
    private var isPull_To_Refresh: Boolean = false

    /**
     * One-based page index sent as pageIndex. A successful list response replaces it with the
     * server's currentPage.
     */
    private var currentPage = 1

    /**
     * Taken from the last pageModel. Because it starts at 1, a load-more before any response goes
     * straight to loadMoreEnd.
     */
    private var totalPage = 1
    /**
     * Status entries shown in the spinner, including the prepended "全部" entry at index 0; also
     * handed to the list adapter.
     */
    private var levelsEventList: List<EventLevelBean>? = null
    /**
     * Levels of the first shijian entry whose shijian_group equals the user's. It stays null when
     * no user is parsed or no group matches.
     */
    private var levelsColorEventList: List<EventLevelBean>? = null
    /**
     * Currently selected status. Its level is sent as "status", and it starts as the first spinner
     * entry.
     */
    private var levelEventLevelBean: EventLevelBean? = null

    /**
     * Backing list handed to the adapter at construction; later changes go through setNewData and
     * addData.
     */
    private val eventDataList = ArrayList<EventRecordBean>()

    /**
     * Filter values set by FilterPopWindow; while null they are left out of the request. Nothing
     * here resets them to null once set.
     */
    private var stValue: String ?= null
    private var etValue: String ?= null
    private var searchValue: String ?= null
    //事件记录上报人筛选
    private var selectedPersonValue: String ?= null

    /**
     * Created on the first tap of tvFilter and reused afterwards, so its state persists between
     * openings.
     */
    internal var filterPopWindow: FilterPopWindow? = null



    companion object {
        @JvmStatic
        fun newInstance(): EventRecordList {
            return EventRecordList()
        }
        @JvmField
        var TAG: String = EventRecordList.javaClass.name
    }

    override fun getLayoutId(): Int {
        return R.layout.device_event_records_list
    }

    override fun onResume() {
        super.onResume()
        mParentAty.set_Title_Text_Center("事件记录")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Clears the stored new-event count when the fragment is created. parseNewData later sets
        // it from each server reply.
        SharedUtils.setEventNewNum(mContext, 0)
        super.onCreate(savedInstanceState)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A fragment that is shown or hidden does not get onResume, so the title is restored here
        // as well.
        if (!hidden)
            mParentAty.set_Title_Text_Center("事件记录")
    }

    override fun findViews() {
        recyclerView = findViewById(R.id.my_recycler_view) as RecyclerView
        spinner = findViewById(R.id.spinner) as Spinner
        spinnerPerson = findViewById(R.id.spinner_person) as Spinner
        mSwipeRefreshLayout = findViewById(R.id.swipe_container) as SwipeRefreshLayout
        tvFilter = findViewById(R.id.tv_filter) as TextView


    }

    override fun initViews() {
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189))
        mSwipeRefreshLayout.setOnRefreshListener(this)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        // The parent is passed only for layout params, with attachToRoot false. The view is
        // attached later through setEmptyView.
        notDataView = layoutInflater.inflate(R.layout.empty_view, recyclerView.parent as ViewGroup, false)
        notDataView.setOnClickListener { onRefresh() }
        tvFilter.setOnClickListener { showFilterPopwindow() }

        // Starts both startup requests. The record list itself waits until the status
        // configuration has built the spinner.
        requestEventSelectValue()
    }

    private fun requestEventSelectValue(){
        val map = HashMap<String, Any?>()
        val uid = SharedUtils.getUid(mContext)
        map["uid"] = uid
        // The response arrives as HTTP_GET_EVENT_SELECT_VALUE; handleMsg strips line breaks from
        // it before parseEventDataInfo.
        requestData(HTTP_GET_EVENT_SELECT_VALUE, 0, Contants.getSSOHost() + "/html/gis/System_Set/Shijian_Set.json", map)

        // Sent right after the status request, so the two responses may arrive in either order.
        requestPersons()
    }

    private fun showFilterPopwindow() {
        // Both confirm callbacks store the filter and restart at page 1. A single-date selection
        // puts the same string into st and et.
        if (tvFilter != null) {
            if (filterPopWindow == null)
                filterPopWindow = FilterPopWindow(mParentAty, object : FilterPopWindow.FilterCallback{
                    override fun onSelectCountConfirm(date: String, searchText: String) {
                        stValue = date
                        etValue = date
                        searchValue = searchText
                        currentPage = 1
                        requestRecordList()
                    }
                    override fun onSelectDayConfirm(st: String, et: String, searchText: String) {
                        stValue = st
                        etValue = et
                        searchValue = searchText
                        currentPage = 1
                        requestRecordList()
                    }

                    override fun exitFilter() {

                    }

                })
            filterPopWindow!!.showAsDropDown(tvFilter)
        }
    }

    /**
     * Spinner calls onItemSelected once when its adapter is set. These flags swallow that first
     * callback of each spinner so setup alone does not reload the list; initSpinner loads it once,
     * whether or not the reporters arrive.
     */
    private var isInitial = true
    private var isPersonInitial = true
    /**
     * initAdapter must run before requestRecordList, because the list response handling
     * dereferences MyAdapter. The spinner's first selection callback is swallowed, so this method
     * makes the initial list request itself.
     */
    private fun initSpinner(levelsList: List<EventLevelBean>) {
        levelsEventList = levelsList //UI上显示的
        initAdapter()
        val adapter = object : ArrayAdapter<EventLevelBean>(mContext, android.R.layout.simple_list_item_1, levelsList) {
            // Returns entries straight from levelsList. The row text comes from each
            // EventLevelBean's toString, because simple_list_item_1 shows item.toString().
            override fun getItem(position: Int): EventLevelBean? = levelsList[position]
        }
        spinner.adapter = adapter
        spinner.setSelection(0)

        // Set before the listener is attached so the first request already carries the index-0
        // status.
        levelEventLevelBean = levelsList[0]
        spinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener{
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                if (isInitial){
                    isInitial = false
                    return
                }
                // The position indexes levelsList directly, because the spinner adapter wraps the
                // same list.
                levelEventLevelBean = levelsList[position]
                currentPage = 1
                requestRecordList()
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {

            }

        }
        requestRecordList()
    }

    private fun initAdapter() {
        // Both level lists and eventDataList are passed in at construction. The color list may
        // still be null here if no group matched.
        MyAdapter = EventRecordListAdapter(levelsColorEventList, levelsEventList, eventDataList)
        MyAdapter.setOnLoadMoreListener(this, recyclerView)
        recyclerView.adapter = MyAdapter
        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (MyAdapter.data != null) {
                    // The position indexes the adapter's current data. The clicked record's FID
                    // opens EventDetailsFragement inside R.id.fl_main.
                    val bean = MyAdapter.data[position] as EventRecordBean
                    YLog.writeLog(bean.toString())
                    mParentAty.addFragment(EventDetailsFragement.newInstance(bean.FID), R.id.fl_main, "EventDetailsFragement")
                }
            }
        })
    }

    /**
     * 加载更多
     */
    override fun onLoadMoreRequested() {
        isPull_To_Refresh = false
        // Swipe is disabled while a page loads and is re-enabled when the HTTP_RECORDS_LIST
        // response arrives.
        mSwipeRefreshLayout.setEnabled(false)
        // For example, with totalPage 3 and currentPage 3 the list ends. With currentPage 1,
        // pageIndex 2 is sent, the counter returns to 1, and the response sets it to 2.
        if (currentPage >= totalPage){
            MyAdapter.loadMoreEnd(true)
        }else{
            // The next page is requested and the counter restored. A successful response then
            // overwrites it with the server's currentPage.
            currentPage ++
            requestRecordList()
            currentPage --
        }
    }

    /**
     * 下拉刷新
     */
    override fun onRefresh() {
        // No adapter exists until the status configuration has been parsed, so an early swipe only
        // stops the spinner.
        if (!::MyAdapter.isInitialized) {
            mSwipeRefreshLayout.isRefreshing = false
            return
        }
        // Refresh always restarts at the first page; parseRecordListInfo then replaces the data
        // with setNewData.
        currentPage = 1
        isPull_To_Refresh = true
        // Load-more stays disabled during a refresh and is re-enabled when the HTTP_RECORDS_LIST
        // response arrives.
        MyAdapter.setEnableLoadMore(false)
        requestRecordList()
    }

    override fun handleMsg(msg: Message?) {
        // Runs for every response, including new-event and reporter replies, although only
        // requestRecordList calls showDialog.
        dismissDialog()
        // flag "0" marks success and "-1" marks failure, with json holding the message shown in a
        // toast. Any other flag is ignored.
        val json = msg?.data?.getString("json")
        val flag = msg?.data?.getString("flag")
        when (msg?.what) {
            HTTP_EVENT_NEW -> {
                //新消息
                if (flag == "0") {
                    parseNewData(json)
                } else if (flag == "-1") {
                }
            }

            HTTP_GET_EVENT_SELECT_VALUE -> {
                // Removes CR and LF. Spaces are kept so JSON string values stay intact.
                val jsonStr = json?.replace("\r|\n".toRegex(), "")
                YLog.writeLog("信息:$jsonStr")
                if (flag == "0") {
                    parseEventDataInfo(jsonStr)

                } else if (flag == "-1") {
                    ToastUtils.showShort(mContext, json)
                }
            }
            HTTP_RECORDS_LIST -> {
                // Re-enables whichever control the originating request disabled: load-more after a
                // refresh, swiping after a load-more.
                if (isPull_To_Refresh){
                    mSwipeRefreshLayout.isRefreshing = false
                    MyAdapter.setEnableLoadMore(true)//恢复刷新之前禁用的上拉加载功能
                }else{
                    mSwipeRefreshLayout.isEnabled = true
                }
                YLog.writeLog("信息:$json")

                if (flag == "0") {
                    parseRecordListInfo(json)
                } else if (flag == "-1") {
                    ToastUtils.showShort(mContext, json)
                    // loadMoreFail lets the user retry the page from the footer; a failed refresh
                    // only shows the toast.
                    if (!isPull_To_Refresh)
                        MyAdapter.loadMoreFail()
                }
            }

            HTTP_PERSON ->{
                //上报人信息
                if (flag == "0") {
                    parsePersonInfo(json)
                } else if (flag == "-1") {
                    ToastUtils.showShort(mContext, json)
                }
            }
        }
    }

    /**
     * Asks for the current new events. project_region is omitted when it is null or empty, and the
     * reply goes to parseNewData.
     */
    private fun queryNewData(id: String, project: String, project_region: String?) {
        val map = HashMap<String, Any?>()
        map["type"] = "event_new_nuber"
        map["id"] = id
        map["projectName"] = project
        if (!project_region.isNullOrEmpty()) {
            map["project_region"] = project_region
        }
        YLog.writeLog("获取新消息")
        requestData(HTTP_EVENT_NEW, 1, Contants.getHttpUrl(), map)
    }


    @Throws(JSONException::class)
    fun parseEventDataInfo(json: String?){
        val jsonObject = JSONObject(json)
        if (jsonObject.has("shijian_status")){
            try {
                val user = Utils.analyseUserMsg(SharedUtils.getUserDetails(mContext))
                val gson = Gson()
                if (user != null){
                    val jArray = jsonObject.getJSONArray("shijian")
                    val length: Int = jArray.length()
                    for ( i in 0 until length){
                        val shijianObject = jArray.get(i) as JSONObject
                        if (shijianObject.has("shijian_group")){
                            // Only the first matching group is used, because the loop breaks on
                            // the first match.
                            if (shijianObject.getString("shijian_group") == user.shijian_group){
                                val levels_string = shijianObject.getJSONArray("levels").toString()
                                val levels = gson.fromJson<Array<EventLevelBean>>(levels_string, Array<EventLevelBean>::class.java)
                                levelsColorEventList = levels.toList()
                                break
                            }
                        }
                    }
                }

                val jSONArray = jsonObject.getJSONArray("shijian_status")
                val levelsList = gson.fromJson<Array<EventLevelBean>>(jSONArray.toString(), Array<EventLevelBean>::class.java)
                val events = levelsList.toMutableList()
                // Prepends the "全部" entry at index 0, which initSpinner selects first.
                events.add(0, EventLevelBean(-1,"全部",""))
                initSpinner(events.toList())

            }catch (e: Exception){
                e.printStackTrace()
            }
        }
    }

    private fun parseNewData(json: String?) {
        try {
            val jsonObject = JSONObject(json)
            if (jsonObject.getInt("ret") == 0) {
                val jsonArray = jsonObject.getJSONArray("data")
                // Stores the count of returned items; a data array with 5 entries stores 5.
                SharedUtils.setEventNewNum(mContext, jsonArray.length())
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    fun requestPersons(){
        val map = HashMap<String, Any?>()
        map["type"] = "event_fetch_receiver_persons"
        val project = SharedUtils.getProject(mContext)
        map["projectName"] = project
        // Asks for report receivers of the user's project; the reply arrives as HTTP_PERSON.
        map["optType"] = 1
        requestData(HTTP_PERSON, 1, Contants.getHttpUrl(), map)
    }

    private fun parsePersonInfo(json: String?){
        try {
            val jsonObject = JSONObject(json)
            if (jsonObject.getInt("ret") == 0) {
                val jsonArray = jsonObject.getJSONArray("data")
                // An empty data array leaves the reporter spinner without an adapter, so
                // selectedPersonValue stays null.
                if (jsonArray.length() > 0){
                    val names = ArrayList<String>()
                    val length = jsonArray.length()
                    for ( i in 0 until length){
                        names.add((jsonArray.get(i) as JSONObject).getString("name"))
                    }
                    // Index 0 is "全部", which the listener maps to null so that no reportUserName
                    // is sent.
                    names.add(0, "全部")
                    initPersonAdapter(names)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun initPersonAdapter(person: List<String>){
        val adapter = ArrayAdapter(mContext, android.R.layout.simple_list_item_1, person)
        spinnerPerson.adapter = adapter
        spinnerPerson.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, id: Long) {
                if (isPersonInitial){
                    isPersonInitial = false
                    return
                }
                val value = person[position]
                // Any entry whose text equals "全部" clears the reporter filter.
                selectedPersonValue = if (value == "全部") null else value
                currentPage = 1
                requestRecordList()
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {

            }

        }
    }

    private fun requestRecordList(){
        // When the stored user details cannot be parsed, no request is sent and no dialog is
        // shown.
        val user = Utils.analyseUserMsg(SharedUtils.getUserDetails(mContext))
        if (user != null){
            // Every list request also sends a new-event count query with HTTP_EVENT_NEW.
            queryNewData(user.id.toString(), user.project, user.project_region)
            val map = HashMap<String, Any?>()
            map["type"] = "event_fetch_list"
            map["id"] = user.id
            map["project"] = user.project
            map["pageIndex"] = currentPage
            // Each optional parameter is added only when its value is non-null; project_region is
            // also skipped when empty.
            levelEventLevelBean?.let {
                map["status"] = it.level
            }
            if (!user.project_region.isNullOrEmpty()) {
                map["project_region"] = user.project_region
            }
            selectedPersonValue?.let {
                map["reportUserName"] = it
            }
            stValue?.let {
                map["st"] = it
            }
            etValue?.let {
                map["et"] = it
            }
            searchValue?.let {
                map["search"] = it
            }
            // Paired with the dismissDialog call at the top of handleMsg.
            showDialog()
            requestData(HTTP_RECORDS_LIST, 1, Contants.getHttpUrl(), map)
        }
    }

    @Throws(JSONException::class)
    fun parseRecordListInfo(json: String?){
        try {
            val jsonObject = JSONObject(json)
            if (jsonObject.getInt("ret") == 0) {
                val pageModelObject = jsonObject.getJSONObject("pageModel")
                // The server's page numbers replace the local counters, so onLoadMoreRequested
                // compares against the server's values.
                currentPage = pageModelObject.getInt("currentPage")
                totalPage = pageModelObject.getInt("totalPage")
                val jsonArray = jsonObject.getJSONArray("data").toString()
                val gson = Gson()
                val list = gson.fromJson<Array<EventRecordBean>>(jsonArray, Array<EventRecordBean>::class.java).toMutableList()
                if (list.size > 0){
                    // For example, currentPage 1 with totalPage 1 replaces the data and ends
                    // load-more at once. With totalPage 4, it only replaces the data.
                    if (currentPage == 1){
                        MyAdapter.setNewData(list)
                        if (currentPage == totalPage){
                            MyAdapter.loadMoreEnd(true)
                        }

                    }else if (currentPage > 1 && currentPage < totalPage) {
                        MyAdapter.addData(list)
                        MyAdapter.loadMoreComplete()

                    }else if (currentPage > 1 && currentPage == totalPage){
                        MyAdapter.addData(list)
                        MyAdapter.loadMoreEnd(true)
                    }
                }else if (currentPage > 1){
                    MyAdapter.loadMoreEnd(true)
                }else{
                    //清空列表并显示空视图
                    MyAdapter.getData().clear()
                    MyAdapter.notifyDataSetChanged()
                    MyAdapter.setEmptyView(notDataView)
                }
            }else{
                // The server's message is shown; during load-more the footer switches to the
                // failed state.
                ToastUtils.showShort(mContext, jsonObject.getString("message"))
                if (!isPull_To_Refresh)
                    MyAdapter.loadMoreFail()
            }

        }catch (e: Exception){
            e.printStackTrace()
            // Parse errors, including a missing pageModel or a bad data array, are shown as the
            // exception text.
            ToastUtils.showShort(mContext, e.toString())
            if (!isPull_To_Refresh)
                MyAdapter.loadMoreFail()
        }
    }
}
