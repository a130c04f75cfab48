/*
 * Shows the security check plan list in a swipe-to-refresh RecyclerView, with a drop-down filter
 * by date range, day count and search text. Pull-to-refresh, the refresh button and the empty view
 * all call onRefresh, which clears every filter; load-more and the filter callbacks keep them.
 * Each path ends in requestRecordList, which posts a JSON body, and the reply comes back through
 * handleMsg. isPull_To_Refresh records which path started the request, so handleMsg and
 * parseRecordListInfo know which control to re-enable and when to report a load-more failure.
 */
package com.evlalio.fragment

import android.graphics.Color
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import quarelor.system.dlgk.com.arcgis_app.R
import com.evlalio.adapter.SecurityCheckPlanAdapter
import com.evlalio.bean.SecurityCheckPlanItem
import com.evlalio.until.Contants
import com.evlalio.until.SharedUtils
import com.evlalio.until.ToastUtils
import com.evlalio.until.Utils
import com.evlalio.until.log.YLog
import com.evlalio.until.view.datepicker.FilterPopWindow
import com.google.gson.Gson
import org.json.JSONObject

/** http 服务器请求  记录列表 */
private const val HTTP_RECORDS_LIST = 2

class SecurityCheckPlanList : BaseFragment(), com.chad.library.adapter.base.BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /** RecyclerView 控件 */
    private lateinit var recyclerView: RecyclerView
    /** 下拉刷新布局 */
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    /** 自定义适配器控件 */
    private lateinit var MyAdapter: SecurityCheckPlanAdapter
    /** 是否是刷新 */
    private var isPull_To_Refresh = false
    /** 空数据布局 */
    private lateinit var notDataView: View
    /** 选择标题 */
    private var fiterTextView: TextView? = null
    /** 弹框控件 */
    internal var filterPopWindow: FilterPopWindow? = null

    /**
     * These filter fields are kept between requests so that onLoadMoreRequested can resend the
     * current filter; an empty string means the condition is not sent.
     */
    private var stValue: String = "" // 开始日期
    private var etValue: String = "" // 结束日期
    private var dateValue: String = "" // 三天 一周 一月
    private var searchValue : String = ""

    override fun getLayoutId(): Int {
        return R.layout.security_check_plan_list
    }

    override fun onResume() {
        super.onResume()
        mParentAty.set_Title_Text_Center("安检任务")
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            mParentAty.set_Title_Text_Center("安检任务")
        }
    }

    override fun findViews() {
        recyclerView = findViewById(R.id.list) as RecyclerView
        fiterTextView = findViewById(R.id.filter_count_day) as TextView
        mSwipeRefreshLayout = findViewById(R.id.swipe_container) as SwipeRefreshLayout
        val title_bt_right = findViewById(R.id.title_bt_right) as RelativeLayout
        title_bt_right.visibility = View.GONE
        //筛选按钮点击事件
        findViewById(R.id.filter_bt).setOnClickListener { v -> showFilterPopwindow() }
        //刷新点击事件
        findViewById(R.id.refresh_bt).setOnClickListener { v -> onRefresh() }
    }

    override fun initViews() {
        //刷新控件颜色
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189))
        //设置刷新监听
        mSwipeRefreshLayout.setOnRefreshListener(this)
        //列表数据为空时显示
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        // Inflated against the list's parent without attaching, so its layout params fit that
        // parent; it is only shown when a reply returns an empty array.
        notDataView = layoutInflater.inflate(R.layout.empty_view, recyclerView.parent as ViewGroup, false)
        notDataView.setOnClickListener(View.OnClickListener {
            onRefresh()
        })
        initAdapter()
        //首次请求数据
        onRefresh()
    }

    /**
     * 初始化Adapter
     */
    private fun initAdapter() {
        // Starts with no data; the rows arrive from the first onRefresh at the end of initViews.
        MyAdapter = SecurityCheckPlanAdapter(null)
        //绑定Adapter
        MyAdapter.setOnLoadMoreListener(this, recyclerView)
        recyclerView.adapter = MyAdapter
        //线条
        recyclerView.addItemDecoration(DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL))

        MyAdapter.setOnItemClickListener(object : SecurityCheckPlanAdapter.OnItemClickListener{
            override fun onItemClick(position: Int, btn: Int) {
                // The clicked position indexes the adapter's current data, which is replaced as a
                // whole on every successful reply.
                val anjian = MyAdapter.data[position]
                if (anjian != null) {
                    YLog.writeLog(anjian.toString())
                    // Opens the task list for the chosen plan in R.id.fl_main, passing along which
                    // button in the row was pressed.
                    mParentAty.addFragment(SecurityCheckTaskList.newInstance(anjian,btn), R.id.fl_main, SecurityCheckTaskList.TAG)
                }
            }
        })
    }

    /**
     * 加载更多
     */
    override fun onLoadMoreRequested() {
        // Swipe refresh is turned off while a load-more runs so the two requests cannot overlap;
        // handleMsg turns it back on.
        isPull_To_Refresh = false
        mSwipeRefreshLayout.isEnabled = false
        requestRecordList(stValue, etValue, dateValue, searchValue)
    }

    /**
     * 刷新
     */
    override fun onRefresh() {
        // A refresh always drops the active filter and clears the filter label, so it reloads the
        // unfiltered list.
        stValue = ""
        dateValue = ""
        etValue = ""
        searchValue = ""
        fiterTextView?.text = ""
        isPull_To_Refresh = true
        // Load-more stays off until the refresh reply arrives, where handleMsg turns it back on.
        MyAdapter.setEnableLoadMore(false)
        requestRecordList(stValue, etValue, dateValue, searchValue)

    }

    override fun handleMsg(msg: Message?) {
        // Closes the progress dialog that requestRecordList opened before sending.
        dismissDialog()
        val json = msg?.getData()?.getString("json")
        val flag = msg?.getData()?.getString("flag")
        when (msg?.what) {
            /** 记录列表请求返回 */
            HTTP_RECORDS_LIST -> {
                // Puts back the control that the request turned off: after a refresh the spinner
                // stops and load-more is enabled again, and after a load-more swipe refresh is
                // enabled again.
                if (isPull_To_Refresh) {
                    mSwipeRefreshLayout.isRefreshing = false
                    MyAdapter.setEnableLoadMore(true)
                } else {
                    mSwipeRefreshLayout.isEnabled = true
                }
                YLog.writeLog("信息:" + json)
                // flag "0" means the bundle holds the server body; with "-1" the json string is
                // itself the error text shown to the user.
                when (flag) {
                    "0" -> parseRecordListInfo(json)
                    "-1" -> {
                        ToastUtils.showShort(mContext, json)
                        if (!isPull_To_Refresh)
                            MyAdapter.loadMoreFail()
                    }
                }
            }
        }
    }

    /**
     * 请求记录列表
     * @param startTime 开始日期
     * @param endTime 结束日期
     * @param date 三天 一周 一月
     */
    private fun requestRecordList(startTime: String, endTime: String, date: String, searchText: String) {
        //获取用户信息
        val user = Utils.analyseUserMsg(SharedUtils.getUserDetails(mContext))
        // With no stored user, no request is sent and no dialog is shown.
        if (user != null) {
            //构造json
            val json = JSONObject()
            json.put("type", "get_anjian_plan")
            json.put("status", 1)
            json.put("project",user.project)
            json.put("userId", user.id)
            // 筛选条件：空值不提交
            if (startTime != "") json.put("startDate", startTime)
            if (endTime != "") json.put("endDate", endTime)
            if (date != "") json.put("date", date)
            if (searchText != "") json.put("searchText", searchText)

            YLog.writeLog("提交json：" + json)
            showDialog()
            // The request code is the same HTTP_RECORDS_LIST value that handleMsg matches in its
            // when block.
            requestData(HTTP_RECORDS_LIST, 2, Contants.getHttpUrl(), json.toString())
        }
    }

    /**
     * 解析数据
     * @param json 服务器返回数据
     */
    fun parseRecordListInfo(json: String?) {
        try {
            val jsonObject = JSONObject(json)
            val ret = jsonObject.getInt("ret")
            // Expects a body like {"ret":0,"data":[...]}; any other ret value brings a message
            // field that is shown instead.
            if (ret == 0){
                val data = jsonObject.getJSONArray("data").toString()
                // The data array is decoded into plan items all at once, so every reply holds the
                // complete list rather than a page.
                var tasklist = Gson().fromJson(data, Array<SecurityCheckPlanItem>::class.java).toMutableList()
                if (tasklist.size > 0) {
                    MyAdapter.setNewData(tasklist)
                    // Because the full list came in one reply, load-more is ended at once with its
                    // footer hidden.
                    MyAdapter.loadMoreEnd(true)
                } else {
                    // An empty array clears the old rows so that the empty view takes their place.
                    MyAdapter.data.clear()
                    MyAdapter.notifyDataSetChanged()
                    MyAdapter.setEmptyView(notDataView)
                }
            } else {
                ToastUtils.showShort(mContext, jsonObject.getString("message"))
                if (!isPull_To_Refresh)
                    MyAdapter.loadMoreFail()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showShort(mContext, e.toString())
            if (!isPull_To_Refresh)
                MyAdapter.loadMoreFail()
        }
    }

    private fun showFilterPopwindow() {
        // The pop-up window is made once and reused, so it keeps its state between openings.
        if (filterPopWindow == null) {
            filterPopWindow = FilterPopWindow(mParentAty, object : FilterPopWindow.FilterCallback {
                override fun onSelectCountConfirm(date: String, searchText:String) {
                    fiterTextView?.text = date
                    // The day-count choice is sent with empty start and end dates, so the two
                    // kinds of filter are never combined.
                    requestRecordList("", "", date, searchText)
                }

                override fun onSelectDayConfirm(st: String, et: String, searchText:String) {
                    fiterTextView?.text = "$st-$et"
                    // The range replaces any day-count choice and is stored, so a later load-more
                    // sends the same range and search text.
                    dateValue = ""
                    stValue = st
                    etValue = et
                    searchValue = searchText
                    requestRecordList(st, et, "", searchText)
                }

                override fun exitFilter() {
                }
            })
        }
        filterPopWindow!!.showAsDropDown(findViewById(R.id.title_bt_right))
    }

    companion object {

        @JvmField
        var TAG = SecurityCheckPlanList.javaClass.name

        /**
         * 获取实例
         * @return SecurityCheckPlanList 实体实例
         */
        @JvmStatic
        fun newInstance(): SecurityCheckPlanList {
            return SecurityCheckPlanList()
        }
    }

}
