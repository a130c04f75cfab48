/*
 * Lists the security-check tasks of one plan, filtered by the status chosen with a button, and
 * opens an upload screen or a record detail screen for a tapped task. initViews builds the list
 * and empty view, then calls onRefresh, which clears any filter and asks requestRecordList for
 * data. The filter popup and the adapter's load-more callback send the same request. The reply
 * arrives in handleMsg under the code HTTP_RECORDS_LIST, which restores the refresh and load-more
 * controls and hands a successful body to parseRecordListInfo. The isPull_To_Refresh flag is set
 * before each request and tells handleMsg and the parser which control to restore and whether to
 * report a load-more failure.
 */
package com.evlalio.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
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
import com.evlalio.adapter.SecurityCheckTaskAdapter
import com.evlalio.bean.SecurityCheckPlanItem
import com.evlalio.bean.SecurityCheckTaskItem
import com.evlalio.until.Contants
import com.evlalio.until.SharedUtils
import com.evlalio.until.ToastUtils
import com.evlalio.until.Utils
import com.evlalio.until.log.YLog
import com.evlalio.until.view.datepicker.FilterPopWindow
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Bundle keys shared by newInstance, which writes the arguments, and the anjian_plan and
 * btn_select getters, which read them.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * The message code given to responseDataNotEncrypt, which handleMsg matches to recognise the
 * task-list reply.
 */
private const val HTTP_RECORDS_LIST = 2
private val startIndex = 0

/**
 * Acts as its own pull-to-refresh listener and load-more listener, so both gestures go through
 * requestRecordList.
 */
class SecurityCheckTaskList : BaseFragment(), BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener{
    private var fiterTextView: TextView? = null
    internal var filterPopWindow: FilterPopWindow? = null
    private lateinit var notDataView: View//显示无数据
    private lateinit var recyclerView: RecyclerView//列表视图
    private lateinit var MyAdapter: SecurityCheckTaskAdapter//自定义适配器
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout//下拉刷新视图
    private var isPull_To_Refresh: Boolean = false//true:刷新获取最新 false：加载更多
    /**
     * Filter values from the popup; onRefresh resets all four to empty, and a later load-more
     * request reuses searchValue.
     */
    private var stValue=""
    private var etValue=""
    private var dateValue=""
    private var searchValue=""
    /**
     * The plan and the status button come from the arguments, so a fragment that the system
     * recreates lists the same tasks.
     */
    private val anjian_plan get() = requireArguments().getSerializable(ARG_PARAM1) as SecurityCheckPlanItem
    private val btn_select get() = requireArguments().getInt(ARG_PARAM2)

    override fun onResume() {
        super.onResume()
        // The title is set again when the fragment is unhidden, since a fragment that is only
        // hidden and shown again does not pass through onResume.
        mParentAty.set_Title_Text_Center(anjian_plan.name)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden){
            mParentAty.set_Title_Text_Center(anjian_plan.name)
        }
    }

    override fun findViews() {
        recyclerView = findViewById(R.id.recyclerview) as RecyclerView
        fiterTextView = findViewById(R.id.textview_btn_fitter) as TextView
        mSwipeRefreshLayout = findViewById(R.id.swipe_container) as SwipeRefreshLayout
        // The filter button opens the popup, and the search button reloads through onRefresh,
        // which also clears the current filter.
        findViewById(R.id.button_btn_fitter).setOnClickListener { showFilterPopwindow() }
        findViewById(R.id.search).setOnClickListener { onRefresh() }
    }

    override fun getLayoutId(): Int {
        return R.layout.security_check_task_list
    }

    override fun initViews() {
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189))
        mSwipeRefreshLayout.setOnRefreshListener(this)
        recyclerView.setLayoutManager(LinearLayoutManager(mContext))
        // Inflated against the list's parent for its layout params but not attached; the adapter
        // shows it only after an empty result.
        notDataView = layoutInflater.inflate(R.layout.empty_view, recyclerView.parent as ViewGroup, false)
        notDataView.setOnClickListener {
            onRefresh()
        }
        initAdapter()
        // The first load runs as a refresh, so isPull_To_Refresh is true for the first reply.
        onRefresh()
    }

    /**
     * 初始化适配器
     */
    private fun initAdapter() {
        MyAdapter = SecurityCheckTaskAdapter(null)
        MyAdapter.setOnLoadMoreListener(this, recyclerView)
        recyclerView.adapter = MyAdapter
        recyclerView.addItemDecoration(DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL))
        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // A task with status 0 opens the upload screen, and any other status opens the
                // details of the record already filed.
                val item  = MyAdapter.data.get(position) as SecurityCheckTaskItem?
                if(item!=null) {
                    YLog.writeLog(item.toString())
                    if (item.status == 0) {
                        mParentAty.addFragment(SecurityCheckUpload.newInstance(item), R.id.fl_main, SecurityCheckUpload.TAG)
                    } else {
                        mParentAty.addFragment(SecurityCheckRecordDetails.newInstance(item), R.id.fl_main, "SecurityCheckRecordDetails")
                    }
                }
            }
        })
    }

    override fun onLoadMoreRequested() {
        isPull_To_Refresh = false
        // Swipe refresh stays off while a page loads, so a refresh can't start alongside it;
        // handleMsg turns it back on.
        mSwipeRefreshLayout.isEnabled = false
        requestRecordList(searchValue)
    }

    override fun onRefresh() {
        stValue=""
        dateValue=""
        etValue=""
        searchValue=""
        fiterTextView?.setText("")
        isPull_To_Refresh = true
        // Load-more stays off during a refresh, so the two requests don't run together; handleMsg
        // turns it back on once the reply arrives.
        MyAdapter.setEnableLoadMore(false)
        requestRecordList(searchValue)
    }

    override fun handleMsg(msg: Message?) {
        // Closes the dialog opened in requestRecordList, whatever flag the reply carries.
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

                YLog.writeLog("信息:"+json)
                // Flag "0" means a body arrived, which may still hold a server error in its ret
                // field; for flag "-1" the json string is the error text shown to the user.
                if(flag == "0"){
                    parseRecordListInfo(json)
                }else if(flag == "-1"){
                    ToastUtils.showShort(mContext, json)
                    if(!isPull_To_Refresh){
                        MyAdapter.loadMoreFail()
                    }
                }
            }
        }
    }

    /***********请求数据**********/
    private fun requestRecordList(searchText:String) {
        val strsource = SharedUtils.getUserDetails(mContext)
        var user = Utils.analyseUserMsg(strsource)
        // When the saved user details can't be parsed, nothing is sent and no dialog is shown.
        if(user!=null){
            var mapNotEncrypt: MutableMap<String, Any> = HashMap()
            mapNotEncrypt["type"] = "get_anjian_task"
            mapNotEncrypt["plan_FID"] = anjian_plan.FID
            mapNotEncrypt["project"] = user.project

            // The button number maps to the status sent: 1 sends 1, 2 sends 2, and 3 sends 0. Any
            // other value sends no status key.
            if(btn_select==1) {
                mapNotEncrypt["status"] = 1
            }else if(btn_select==2) {
                mapNotEncrypt["status"] = 2
            }else if(btn_select==3) {
                mapNotEncrypt["status"] = 0
            }
            // An empty search text is left out of the request rather than sent empty.
            if(searchText!="") {
                mapNotEncrypt["searchText"] = searchText
            }
            showDialog()
            responseDataNotEncrypt(HTTP_RECORDS_LIST, 2, Contants.getHttpUrl(), mapNotEncrypt)
        }
    }

    /***********解析数据**********/
    fun parseRecordListInfo(json:String?) {
        try {
            val jsonobj = JSONObject(json)
            val ret = jsonobj.getInt("ret")
            if (ret == 0) {
                val data: String = jsonobj.getJSONArray("data").toString()
                // Gson reads the data array into task items, which are then copied into a mutable
                // list for the adapter.
                val recordItemArray : Array<SecurityCheckTaskItem> = Gson().fromJson(data,Array<SecurityCheckTaskItem>::class.java)
                var recordItems  = recordItemArray.toMutableList()
                if (recordItems.size > 0) {
                    // Each non-empty reply replaces the whole list, and loadMoreEnd(true) marks
                    // that no further page exists and hides the footer.
                    MyAdapter.setNewData(recordItems)
                    MyAdapter.loadMoreEnd(true)
                } else {
                    // An empty result clears the old rows before the empty view is set, so stale
                    // tasks are not left on screen.
                    MyAdapter.getData().clear()
                    MyAdapter.notifyDataSetChanged()
                    MyAdapter.setEmptyView(notDataView)
                }

            } else {
                val message = jsonobj.getString("message")
                ToastUtils.showShort(mContext, message)
                if(!isPull_To_Refresh){
                    MyAdapter.loadMoreFail()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showShort(mContext, e.toString())
            if(!isPull_To_Refresh){
                MyAdapter.loadMoreFail()
            }
        }
    }

    /**
     * 显示筛选弹出窗口
     */
    private fun showFilterPopwindow() {
        // The popup and its callback are built once and then reused on every later click.
        if (filterPopWindow == null)
            filterPopWindow = FilterPopWindow(mParentAty as Context, object : FilterPopWindow.FilterCallback {
                override fun onSelectDayConfirm(st: String, et: String,searchText: String) {
                    // The label shows the start and end values joined by a hyphen; only the search
                    // text goes into the request.
                    fiterTextView?.setText(st + "-" + et)
                    dateValue=""
                    stValue = st
                    etValue = et
                    searchValue = searchText
                    requestRecordList(searchText)
                }

                override fun onSelectCountConfirm(date: String,searchText: String) {
                    // This path shows the chosen value and requests with its search text, but
                    // leaves the stored searchValue as it was.
                    fiterTextView?.setText(date)
                    requestRecordList(searchText)
                }

                override fun exitFilter() {
                }
            })

        // The popup drops down below the filter button's layout.
        filterPopWindow!!.showAsDropDown(findViewById(R.id.layout_btn_fitter))
    }

    companion object {
        /**
         * The plan and the button go into the fragment's arguments, which onResume and the
         * request read.
         */
        @JvmStatic fun newInstance(contentJson: SecurityCheckPlanItem, btn: Int): SecurityCheckTaskList {
            // The plan and button number are stored as arguments, so they survive when the system
            // recreates the fragment.
            val fragment =  SecurityCheckTaskList()
            fragment.arguments = Bundle().apply {
                putSerializable(ARG_PARAM1, contentJson)
                putInt(ARG_PARAM2, btn)
            }
            return fragment
        }

        fun newInstance(): SecurityCheckTaskList {
            return SecurityCheckTaskList()
        }

        @JvmField
        var TAG = SecurityCheckTaskList.javaClass.name
    }
}
