/*
 * Shows a paged, pull-to-refresh list of construction records that can be narrowed by a status
 * spinner, a date range and search text, and opens record, check-list and upload screens from it.
 * When the views are set up, a cached ConstructInspectBean is read from shared preferences, and
 * requestRecordList sends nothing while it is null. Spinner changes, filter confirmations,
 * pull-to-refresh and load-more each set currentPage and then call requestRecordList, which builds
 * the parameter map and passes it to requestData. handleMsg receives the reply and passes
 * successful JSON to parseRecordListInfo, which updates the adapter and the paging state.
 * isPull_To_Refresh decides whether a reply stops the refresh indicator or rolls back the page
 * number on failure.
 */
package com.evlalio.fragment

import android.graphics.Color
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import quarelor.system.dlgk.com.arcgis_app.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.evlalio.adapter.EventConstructListAdapter
import com.evlalio.bean.ConstructInfoBean
import com.evlalio.bean.ConstructInspectBean
import com.evlalio.until.Contants
import com.evlalio.until.SharedUtils
import com.evlalio.until.ToastUtils
import com.evlalio.until.Utils
import com.evlalio.until.log.YLog
import com.evlalio.until.view.datepicker.FilterPopWindow
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject

class EventConstructInfoListFragment : BaseFragment(),
    BaseQuickAdapter.RequestLoadMoreListener,
    SwipeRefreshLayout.OnRefreshListener {

    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var MyAdapter: EventConstructListAdapter
    private lateinit var spinner: Spinner

    private lateinit var notDataView: View

    /**
     * True when the pending request came from onRefresh and false when it came from
     * onLoadMoreRequested; spinner and filter requests leave it as it was last set.
     */
    private var isPull_To_Refresh: Boolean = false
    /**
     * One-based, and replaced by the server's pageModel value after each successful parse.
     */
    private var currentPage: Int = 1 //当前页
    private var totalPage: Int = 1 //总页数
    /**
     * Spinner position minus one, so "全部" at position 0 sends -1 and "进行中" at position 1 sends 0.
     */
    private var status: Int = -1

    private val dataList: MutableList<ConstructInfoBean> = mutableListOf<ConstructInfoBean>()
    private var gotoType: String? = null
    private var bean: ConstructInspectBean? = null


    /**
     * A null filter value is left out of the request; a single-day pick stores the same date in
     * both stValue and etValue.
     */
    private var stValue: String? = null
    private var etValue: String? = null
    private var searchValue: String? = null
    internal var filterPopWindow: FilterPopWindow? = null//筛选弹窗

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // gotoType selects which cached config is read and is passed on to every screen opened
            // from here.
            gotoType = it.getString(ARG_PARAM1, null)
            YLog.writeLog("传递参数：$gotoType")
        }

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.construct_info_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item?.getItemId()) {
            R.id.construct_upload_record -> {
                // Opens the check list with FID -1 and no record, keeping the same gotoType.
                mParentAty.addFragment(EventConstructCheckListFragment.newInstance(-1, null, gotoType),
                    R.id.fl_main, "EventConstructCheckListFragment")
            }
        }

        // Returns the superclass result even when the item was handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_event_construct_list
    }

    override fun findViews() {
        // Needed so that onCreateOptionsMenu is called and the upload-record menu item appears.
        setHasOptionsMenu(true)
    }

    override fun initViews() {

        try {
            // If the cached string is empty or fails to parse, bean stays null and no list request
            // is ever sent.
            var readStr = SharedUtils.get_Construct_inpect_list(mContext, "", gotoType)
            if (!TextUtils.isEmpty(readStr)) {
                var gson = Gson()
                bean = gson.fromJson(readStr, ConstructInspectBean::class.java)
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
            ToastUtils.showShort(mContext, "解析：出错")
        }

        recyclerView = findViewById(R.id.recyclerView) as RecyclerView
        spinner = findViewById(R.id.spinner) as Spinner
        mSwipeRefreshLayout = findViewById(R.id.swipe_layout) as SwipeRefreshLayout

        //添加自动加载控件
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189))
        mSwipeRefreshLayout.setOnRefreshListener(this)

        //依然是设置为线性布局，默认是垂直，即普通的ListView
        val linearLayoutManager = LinearLayoutManager(
            mContext
        )
        recyclerView.setLayoutManager(linearLayoutManager)

        //数据为空时显示的空布局
        val inflater = layoutInflater
        val parentView =
            recyclerView.getParent() as ViewGroup
        // Inflated against the parent only for its layout params and not attached;
        // parseRecordListInfo shows it when the first page is empty, and tapping it refreshes.
        notDataView = inflater.inflate(R.layout.empty_view, parentView, false)
        notDataView.setOnClickListener(View.OnClickListener { this.onRefresh() })

        val buttonAdd =
            view!!.findViewById<FloatingActionButton>(R.id.extended_fab)
        buttonAdd.setOnClickListener(View.OnClickListener {
            mParentAty.addFragment(
                EventConstructInfoUploadFragment.newInstance(gotoType),
                R.id.fl_main, "EventConstructInfoUploadFragment"
            )
        })

        initSpinner()
        MyAdapter = EventConstructListAdapter(dataList)
        // Registers this fragment's onLoadMoreRequested for when the list scrolls to its end.
        MyAdapter.setOnLoadMoreListener(this, recyclerView) //开启自动加载功能回调

        //RecyclerView设置适配器
        recyclerView.setAdapter(MyAdapter)
        recyclerView.addItemDecoration(DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL))

        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The tapped position indexes the adapter's current data, and that record is
                // passed to the check-list screen.
                if (null != MyAdapter.getData()) {
                    val fid =
                        MyAdapter.getData().get(position)
                    if (fid != null) {
                        enterCheckListFragment(fid)
                    }
                }
            }
        })


        var tv_filter = view!!.findViewById<TextView>(R.id.tv_filter)
        if (tv_filter != null) {
            tv_filter.setOnClickListener {
                showFilterPopwindow()
            }
        }
        // The reset button clears all three filter values, greys the filter label and reloads from
        // page 1.
        var tv_default = view!!.findViewById<TextView>(R.id.tv_defult)
        if (tv_default != null) {
            tv_default.setOnClickListener {
                var tv_filter_default = view!!.findViewById<TextView>(R.id.tv_filter)
                tv_filter_default
                    .setTextColor(ContextCompat.getColor(mContext, cn.weldalia.www.runback.R.color.gray))
                stValue = null
                etValue = null
                searchValue = null

                onRefresh()
            }
        }
    }

    fun enterCheckListFragment(fid: ConstructInfoBean) {
        // Passes both the record's FID and the whole record, together with gotoType.
        mParentAty.addFragment(
            EventConstructCheckListFragment.newInstance(fid.FID, fid, gotoType),
            R.id.fl_main, "EventConstructRecordUploadFragment"
        )
    }

    fun initSpinner() {
        // Labels map to status values by position minus one: -1, 0, 1 and 2.
        var names = listOf("全部", "进行中", "已关闭", "待审核")
        // getCount and getItem are overridden so the adapter serves the names list instead of its
        // own empty item list.
        var spinnerAdapter = object : ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item) {
            override fun getCount(): Int = names.size

            override fun getItem(position: Int): String = names[position]
        }
        spinner.setAdapter(spinnerAdapter)
        spinner.setSelection(1)
        spinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, pos: Int, l: Long) {
                currentPage = 1
                // For example, choosing "已关闭" at position 2 sends status 1 and restarts from page
                // 1.
                status = pos - 1
                requestRecordList()
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {

            }
        })
    }

    private fun showFilterPopwindow() {
        if (filterPopWindow == null) {
            // Created on first use and reused afterwards; both confirm callbacks highlight the
            // filter label and restart from page 1.
            filterPopWindow = FilterPopWindow(mParentAty,
                object : FilterPopWindow.FilterCallback {

                    override fun onSelectCountConfirm(date: String, searchText: String) {
                        var tv_filter = view!!.findViewById<TextView>(R.id.tv_filter)
                        tv_filter
                            .setTextColor(ContextCompat.getColor(mContext, cn.weldalia.www.runback.R.color.colorPrimary))
                        // A single-date pick bounds the range on both ends with the same date.
                        stValue = date;
                        etValue = date
                        searchValue = searchText
                        currentPage = 1
                        requestRecordList()
                    }

                    override fun onSelectDayConfirm(st: String, et: String, searchText: String) {
                        var tv_filter = view!!.findViewById<TextView>(R.id.tv_filter)
                        tv_filter
                            .setTextColor(ContextCompat.getColor(mContext, cn.weldalia.www.runback.R.color.colorPrimary))
                        stValue = st
                        etValue = et
                        searchValue = searchText
                        currentPage = 1
                        requestRecordList()
                    }

                    override fun exitFilter() {

                    }
                })
        }

        // The window drops down beneath the ll_top_filter bar.
        filterPopWindow!!.showAsDropDown(view!!.findViewById<RelativeLayout>(R.id.ll_top_filter))
    }

    override fun onResume() {
        super.onResume()
        mParentAty.set_Title_Text_Center("施工信息管理")
    }


    companion object {
        private val ARG_PARAM1 = "param1"

        @JvmStatic
        fun newInstance(deviceId: String?) =
            EventConstructInfoListFragment().apply {
                // The value is stored under ARG_PARAM1 and read back into gotoType in onCreate.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, deviceId)
                }
            }
    }

    /**
     * Swipe refresh is turned off while a page loads and turned on again in handleMsg. For
     * example, page 3 of 3 ends loading, while page 2 of 5 requests page 3.
     */
    override fun onLoadMoreRequested() {
        isPull_To_Refresh = false
        mSwipeRefreshLayout.setEnabled(false)
        if (currentPage >= totalPage) { //全部加载完成后调用
            MyAdapter.loadMoreEnd(true)//结束加载更多事件
        } else {
            currentPage++ //没有全部完成继续加载事件的功能
            requestRecordList()
        }
    }

    /**
     * Load-more is turned off until the reply arrives; when bean is null no request goes out, so
     * the indicator is stopped at once.
     */
    override fun onRefresh() {
        currentPage = 1
        isPull_To_Refresh = true
        MyAdapter.setEnableLoadMore(false)
        requestRecordList()
        if (bean == null) {
            mSwipeRefreshLayout.setRefreshing(false)
            MyAdapter.setEnableLoadMore(true)
        }
    }

    /**
     * dismissDialog pairs with showDialog in requestRecordList. Only messages whose what is 1 are
     * handled: flag "0" is parsed, flag "-1" shows the text as a toast, and any other flag only
     * restores the indicators.
     */
    override fun handleMsg(msg: Message?) {
        dismissDialog()

        //处理数据信息
        var allInfo: String? = msg?.getData()?.getString("json")
        var flagValue: String? = msg?.getData()?.getString("flag")
        if (msg?.what == 1) {
            if (isPull_To_Refresh) { //是刷新事件
                mSwipeRefreshLayout.setRefreshing(false)
                MyAdapter.setEnableLoadMore(true)//第一页刷新成功后需要重新打开加载更多
            } else {
                mSwipeRefreshLayout.setEnabled(true)
            }
            YLog.writeLog("信息:$allInfo")
            if (flagValue == "0") {
                parseRecordListInfo(allInfo)
            } else if (flagValue == "-1") {
                ToastUtils.showShort(mContext, allInfo)
                if (!isPull_To_Refresh) {//不是刷新事件时设置加载失败
                    // Undoes the increment from onLoadMoreRequested, so a retry asks for the same
                    // page.
                    currentPage--
                    MyAdapter.loadMoreFail()
                }
            }
        }
    }

    private fun requestRecordList() {

        // The whole request is skipped while no config has been loaded.
        bean?.let {
            var map = HashMap<String, Any>()
            map.put("type", "construct_info_list")
            var id = SharedUtils.getUid(mContext)
            map.put("id", id)

            var tableNameStr = it.Table_Name
            if (tableNameStr != null) {
                map.put("tableName", tableNameStr)
            }
            var checkItemExtend = "constructionInner"
            if (TextUtils.equals(gotoType, checkItemExtend)) {
                // Only the "constructionInner" gotoType adds the extend parameter.
                map.put("extend", "extend")
            }

            var projectId = SharedUtils.getProject(mContext)
            map.put("project", projectId)
            map.put("pageIndex", currentPage)
            map.put("status", status)

            var user = Utils.analyseUserMsg(SharedUtils.getUserDetails(mContext))
            if (user != null) {
                if (!user.project_region
                        .isNullOrEmpty()
                ) {//有区域
                    // The user's region is sent only when it is non-empty.
                    map.put("select_user_region_input", user.project_region)
                }
            }

            //filed 参与搜索 查询的字段
            var canSearch = it.Can_Search
            if (canSearch != null) {//需要过滤的字段
                // Can_Search holds ';'-separated "label@field" entries, and only the field part is
                // kept. For example, "Name@name;Addr@address" gives ["name","address"]; entries
                // without '@' are dropped, so checkField may be an empty array.
                var listKey = canSearch.split(";")
                if (listKey.isNotEmpty()) {
                    var jsonCheckScan = JSONArray()
                    for (en: String in listKey) {
                        var item = en.split("@")
                        if (item.size >= 2) {//存在子项checkItem
                            var key = item[1]
                            jsonCheckScan.put(key)
                        }
                    }
                    map.put("checkField", jsonCheckScan)
                }
            }

            // Local copies let the nullable mutable properties smart-cast to String.
            val stValue = this.stValue
            if (stValue != null) {
                map.put("st", stValue)
            }

            val etValue = this.etValue
            if (etValue != null) {
                map.put("et", etValue)
            }

            val searchValue = this.searchValue
            if (searchValue != null) {
                map.put("search", searchValue)
            }


            showDialog()

            YLog.writeLog("请求记录:$map")
            requestData(
                1, 1, Contants.getHttpUrl(),
                map
            )
        }
    }

    fun parseRecordListInfo(allInfo: String?) {
        try {
            // A null or malformed body, or any missing key, throws and is handled in the catch
            // below.
            var jsonObject = JSONObject(allInfo)
            val ec = jsonObject.getInt("ret")
            if (ec != 0) { //请求错误
                ToastUtils.showShort(mContext, jsonObject.getString("message"))
                if (!isPull_To_Refresh) {//不是刷新事件时设置加载失败
                    // A server-reported error on a load-more rolls back the page so it can be
                    // retried.
                    currentPage--
                    MyAdapter.loadMoreFail()
                }
                return
            }

            var pageModel = jsonObject.getJSONObject("pageModel")
            // The server's page numbers overwrite the local ones and drive the branch choice
            // below.
            currentPage = pageModel.getInt("currentPage")
            totalPage = pageModel.getInt("totalPage")

            var mJsonArray = jsonObject.getJSONArray("data")
            var mList: MutableList<ConstructInfoBean> = mutableListOf<ConstructInfoBean>()
            var gson = Gson()
            for (i in 0 until mJsonArray.length()) {
                var mJsonSubObject = mJsonArray.getJSONObject(i)
                var bean = gson.fromJson(mJsonSubObject.toString(), ConstructInfoBean::class.java)
                // Each record keeps its raw JSON object next to the Gson-mapped fields.
                bean.itemJson = mJsonSubObject
                mList.add(bean)
            }

            //当前list小于1 表示无数据
            if (mList.size > 0) {
                //显示列表数据
                if (currentPage == 1) {//第一页
                    // Page 1 replaces the list and is ended at once if it is the only page. Later
                    // pages are appended: page 2 of 4 completes the load, while page 4 of 4 ends
                    // it.
                    MyAdapter.setNewData(mList)

                    if (currentPage == totalPage) { //只有一页数据，禁用加载更多功能
                        MyAdapter.loadMoreEnd(true)
                    }
                } else if (currentPage > 1 && currentPage < totalPage) { //正常分页，直接添加
                    MyAdapter.addData(mList)
                    MyAdapter.loadMoreComplete()
                } else if (currentPage > 1 && currentPage == totalPage) { //加载完成
                    MyAdapter.addData(mList)
                    MyAdapter.loadMoreEnd(true)
                }
            } else if (currentPage > 1) {
                // An empty page after the first ends load-more without changing the rows.
                MyAdapter.loadMoreEnd(true)
            } else {
                // An empty first page clears the old rows and shows the empty view, which can be
                // tapped to refresh.
                MyAdapter.getData().clear()
                MyAdapter.notifyDataSetChanged()
                MyAdapter.setEmptyView(notDataView)
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
            ToastUtils.showShort(mContext, ex.toString())
            if (!isPull_To_Refresh) {//不是刷新事件时设置加载失败
                // Parse failures during load-more roll back the page and mark loading as failed;
                // on a refresh handleMsg has already stopped the indicator.
                currentPage--
                MyAdapter.loadMoreFail()
            }
        }
    }

}
