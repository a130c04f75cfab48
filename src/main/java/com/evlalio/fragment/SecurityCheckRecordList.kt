/*
 * Shows the user's security check records in a list, with pull-to-refresh, a load-more hook, a
 * filter popup and a tap-through to a details fragment. Every load goes through requestRecordList.
 * It posts an async request whose reply arrives in handleMsg, which hands successful bodies to
 * parseRecordListInfo. The isPull_To_Refresh flag is shared across that path. It decides whether
 * the reply should stop the refresh spinner or end a load-more. The filter fields hold the current
 * query, so load-more repeats it and onRefresh wipes it.
 */
package com.evlalio.fragment

import android.graphics.Color
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import quarelor.system.dlgk.com.arcgis_app.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.evlalio.adapter.SecurityCheckRecordListAdapter
import com.evlalio.bean.SecurityCheckItem
import com.evlalio.until.Contants
import com.evlalio.until.SharedUtils
import com.evlalio.until.ToastUtils
import com.evlalio.until.Utils
import com.evlalio.until.log.YLog
import com.evlalio.until.view.datepicker.FilterPopWindow
import com.google.gson.Gson
import org.json.JSONObject
import java.util.HashMap

/**
 * Message code passed to responseDataNotEncrypt and matched in handleMsg to route the record list
 * reply.
 */
private const val HTTP_RECORDS_LIST = 2

class SecurityCheckRecordList : BaseFragment(), BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {


    private lateinit var MyAdapter: SecurityCheckRecordListAdapter
    /**
     * True while the pending request came from a refresh (swipe, refresh icon, empty-view tap or
     * first load) and false for load-more; the reply handling branches on it.
     */
    private var isPull_To_Refresh = false
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var notDataView: View
    private var fiterTextView: TextView? = null
    /**
     * Current filter values; an empty string means the key is left out of the request.
     */
    private var stValue =""
    private var etValue =""
    private var dateValue =""
    private var searchValue =""

    override fun onResume() {
        super.onResume()
        mParentAty.set_Title_Text_Center("安检记录")
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            mParentAty.set_Title_Text_Center("安检记录")
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.security_check_record_list
    }

    override fun findViews() {
        recyclerView = findViewById(R.id.recyclerview) as RecyclerView
        fiterTextView = findViewById(R.id.tv_filter) as TextView
        mSwipeRefreshLayout = findViewById(R.id.swiplayout) as SwipeRefreshLayout
        findViewById(R.id.ll_filter).setOnClickListener { showFilterPopwindow() }
        findViewById(R.id.iv_refresh).setOnClickListener { onRefresh() }
    }

    override fun initViews() {
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189))
        //实现刷新监听
        mSwipeRefreshLayout.setOnRefreshListener(this)

        val layoutManager = LinearLayoutManager(mContext)
        recyclerView.layoutManager = layoutManager

        val inflater = layoutInflater
        // Inflated with the list's parent only for layout params and not attached; it is shown
        // through the adapter when a reply has no records, and tapping it reloads.
        notDataView = inflater.inflate(R.layout.empty_view, recyclerView.parent as ViewGroup, false)
        notDataView.setOnClickListener { onRefresh() }

        initAdapter()
        // Initial load; it must run after initAdapter because onRefresh uses MyAdapter, which is
        // lateinit.
        onRefresh()
    }


    private fun initAdapter() {
        MyAdapter = SecurityCheckRecordListAdapter(null)
        // Binding to recyclerView lets the adapter call onLoadMoreRequested as the list end is
        // reached.
        MyAdapter.setOnLoadMoreListener(this, recyclerView)
        recyclerView.adapter = MyAdapter
        recyclerView.addItemDecoration(DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL))
        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = MyAdapter.data[position] as SecurityCheckItem?
                if (item != null) {
                    YLog.writeLog(item.toString())
                    // Opens the tapped record's details in the fl_main container.
                    mParentAty.addFragment(SecurityCheckRecordDetails.newInstance(item),
                            R.id.fl_main, "SecurityCheckRecordDetails")
                }
            }
        })
    }


    override fun onLoadMoreRequested() {
        isPull_To_Refresh = false
        // Swipe is turned off during load-more so a refresh cannot start alongside it; handleMsg
        // turns it back on.
        mSwipeRefreshLayout.isEnabled = false
        requestRecordList(stValue,etValue,dateValue,searchValue)
    }

    override fun onRefresh() {
        // A refresh drops every filter and clears the label, so the full unfiltered list is
        // requested.
        stValue = ""
        etValue =""
        dateValue =""
        searchValue =""
        fiterTextView?.text =""
        isPull_To_Refresh = true
        // Load-more stays off until the refresh reply arrives, when handleMsg enables it again.
        MyAdapter.setEnableLoadMore(false)
        requestRecordList(stValue,etValue,dateValue,searchValue)

    }

    override fun handleMsg(msg: Message?) {
        // The progress dialog is dismissed for any message, before its what code is checked.
        dismissDialog()
        val json = msg?.data?.getString("json")
        val flag = msg?.data?.getString("flag")
        when (msg?.what) {
            HTTP_RECORDS_LIST -> {
                if (isPull_To_Refresh) {
                    mSwipeRefreshLayout.isRefreshing = false
                    MyAdapter.setEnableLoadMore(true)
                } else {
                    mSwipeRefreshLayout.isEnabled = true
                }
                YLog.writeLog("信息:$json")
                // Flag "0" means a body arrived; with "-1" the json string holds error text that
                // is shown as a toast. Any other flag only resets the refresh state.
                if (flag == "0") {
                    parseRecordListInfo(json)
                } else if (flag == "-1") {
                    ToastUtils.showShort(mContext, json)
                    if (!isPull_To_Refresh)
                        MyAdapter.loadMoreFail()
                }
            }

            else -> {
            }
        }
    }


    private fun requestRecordList(startDate:String,endDate:String,date:String,searchText:String) {
        // If the stored user details don't yield a non-null result, nothing is sent and no dialog
        // is shown.
        var netiInfo = Utils.analyseUserMsg(SharedUtils.getUserDetails(mContext))
        netiInfo?.let {
            val params = HashMap<String, Any>()
            params["type"] = "get_anjian_check"
            params["project"] = netiInfo.project
            params["userId"] = netiInfo.id
            // Example: a date-range filter sends startDate and endDate but no date key.
            if (startDate != ""){
                params["startDate"] = startDate

            }
            if (endDate !=""){
                params["endDate"] = endDate
            }
            if (date !=""){
                params["date"] = date
            }
            if (searchText !=""){
                params["searchText"] = searchText
            }
            showDialog()
            // The reply comes back through handleMsg with what equal to HTTP_RECORDS_LIST.
            responseDataNotEncrypt(2, HTTP_RECORDS_LIST, Contants.getHttpUrl(), params)
        }
    }

    fun parseRecordListInfo(json: String?) {
        try {
            val jsonObject = JSONObject(json)
            // A non-zero ret is a server-side failure whose message is shown as a toast.
            if (jsonObject.getInt("ret") == 0) {
                val array = jsonObject.getJSONArray("data").toString()
                val roles = Gson().fromJson(array, Array<SecurityCheckItem>::class.java)
                val list = roles.toMutableList();
                if (list.size > 0) {
                    MyAdapter.setNewData(list)
                    // The whole array replaces the list and load-more is marked finished with its
                    // footer hidden, so one reply is treated as the full list.
                    MyAdapter.loadMoreEnd(true)

                } else {
                    // An empty array clears the old rows and shows notDataView instead.
                    MyAdapter.data.clear()
                    MyAdapter.notifyDataSetChanged()
                    MyAdapter.setEmptyView(notDataView)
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
     * Built on first use and then reused, so its callback object is created only once.
     */
    internal var filterPopWindow: FilterPopWindow? = null
    /**
     * 显示筛选栏
     *
     */
    private fun showFilterPopwindow() {
        if (filterPopWindow == null) {
            filterPopWindow = FilterPopWindow(mParentAty,object : FilterPopWindow.FilterCallback{
                // Range filter: it stores the range and search text so load-more repeats them, and
                // clears dateValue.
                override fun onSelectDayConfirm(st: String, et: String, searchText: String) {
                    fiterTextView?.text = st+"-"+et
                    dateValue = ""
                    stValue = st
                    etValue =et
                    searchValue = searchText
                    requestRecordList(st,et,"",searchText)
                }

                // Single-date filter: the date goes straight into the request and the label. The
                // stored filter fields are left unchanged.
                override fun onSelectCountConfirm(date: String, searchText: String) {
                    fiterTextView?.text = date
                    requestRecordList("","",date,searchText)
                }

                override fun exitFilter() {
                }
            })
        }
        // The popup opens anchored below the ll_head view.
        filterPopWindow!!.showAsDropDown(findViewById(R.id.ll_head))
    }

    companion object {
        var TAG = SecurityCheckTaskList.javaClass.name

        fun newInstance(): SecurityCheckRecordList {
            return SecurityCheckRecordList()
        }
    }


}
