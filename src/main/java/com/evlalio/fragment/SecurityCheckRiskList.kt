/*
 * Shows a server-fetched list of hazard records, with pull-to-refresh, a filter popup and a tap
 * that opens a record's detail fragment. requestRecordList builds each request from the filter
 * fields and searchType. handleMsg receives the reply under HTTP_RECORDS_LIST, resets the refresh
 * and load-more controls, and passes successful replies to parseRecordListInfo, which fills the
 * adapter. isPull_To_Refresh records whether the pending request came from a refresh or a
 * load-more, which decides whether failures call loadMoreFail. initViews relies on the views found
 * in findViews and must call initAdapter before onRefresh, because onRefresh touches MyAdapter.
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
import com.evlalio.adapter.SecurityCheckRiskListAdapter
import com.evlalio.bean.SecurityCheckRiskItem
import com.evlalio.until.Contants
import com.evlalio.until.SharedUtils
import com.evlalio.until.ToastUtils
import com.evlalio.until.Utils
import com.evlalio.until.log.YLog
import com.evlalio.until.view.datepicker.FilterPopWindow
import com.google.gson.Gson
import org.json.JSONObject
import java.util.HashMap

/*request*/
private const val HTTP_RECORDS_LIST = 2

/**
 * 描述：隐患记录
 */

class SecurityCheckRiskList : BaseFragment(), BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private lateinit var MyAdapter: SecurityCheckRiskListAdapter
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    internal var filterPopWindow: FilterPopWindow? = null
    /**
     * True while the pending request came from onRefresh and false for a load-more, so handleMsg
     * knows which control to restore.
     */
    private var isPull_To_Refresh: Boolean = false
    /**
     * The four filter values are kept so a load-more repeats the current query; an empty string
     * means requestRecordList leaves that parameter out.
     */
    private var stValue: String =""
    private var etValue: String=""
    private var dateValue: String=""
    private var searchValue: String = ""

    private var fiterTextView: TextView?= null
    /**
     * Set only through newInstance; it prefixes the title and is sent as searchType when it is not
     * empty.
     */
    private var searchType: String = ""

    private lateinit var recyclerView: RecyclerView
    private lateinit var notDataView: View

    override fun getLayoutId(): Int {
        return R.layout.security_check_risk_list
    }

    companion object {
        @JvmField
        var TAG: String = SecurityCheckTaskList.javaClass.name

        /**
         * With type "A" the title becomes "A隐患记录" and every request carries searchType=A.
         */
        fun newInstance(type: String): SecurityCheckRiskList {
            val fragment = SecurityCheckRiskList()
            fragment.searchType =type
            return fragment
        }
    }

    override fun onResume() {
        super.onResume()
        mParentAty.set_Title_Text_Center(searchType+"隐患记录")
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The title is reset here as well as in onResume, because showing a hidden fragment does
        // not call onResume.
        if (!hidden) {
            mParentAty.set_Title_Text_Center(searchType+"隐患记录")
        }
    }

    override fun findViews() {
            recyclerView = findViewById(R.id.recycle_View) as RecyclerView
            fiterTextView = findViewById(R.id.text_fiter_context) as TextView
            mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout) as SwipeRefreshLayout

            findViewById(R.id.fiter_ll).setOnClickListener { showFilterPopwindow() }
            findViewById(R.id.image_refresh).setOnClickListener { onRefresh() }
    }

    override fun initViews() {
        //1、设置刷新栏目的颜色
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189))
        mSwipeRefreshLayout.setOnRefreshListener(this)

        //2、列表
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        val viewGroup = recyclerView.parent as ViewGroup
        // Inflated against the list's parent for layout params but not attached; it only appears
        // once parseRecordListInfo passes it to setEmptyView.
        notDataView = layoutInflater.inflate(R.layout.empty_view, viewGroup, false)

        notDataView.setOnClickListener { onRefresh() }

        //3、适配器
        initAdapter()

        //4、请求记录列表数据
        onRefresh()
    }

    private fun initAdapter() {
        MyAdapter = SecurityCheckRiskListAdapter(null)
        MyAdapter.setOnLoadMoreListener(this, recyclerView)
        recyclerView.adapter = MyAdapter
        recyclerView.addItemDecoration(DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL))

        // Position indexes the adapter's current data, so a tap opens the detail fragment for the
        // item shown in that row.
        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = MyAdapter.data[position] as SecurityCheckRiskItem?
                if (item != null) {
                    YLog.writeLog(item!!.toString())
                    mParentAty.addFragment(SecurityCheckRecordDetails.newInstance(item), R.id.fl_main, "SecurityCheckRecordDetails")
                }
            }
        })
    }

    /**
     * Swipe-refresh is turned off so a refresh cannot start while this request runs; handleMsg
     * turns it back on.
     */
    override fun onLoadMoreRequested() {
        isPull_To_Refresh = false
        mSwipeRefreshLayout.isEnabled = false
        requestRecordList(stValue, etValue,dateValue,searchValue)
    }

    /**
     * Clears every filter and its label, then blocks load-more until the reply arrives, so only
     * one request runs at a time.
     */
    override fun onRefresh() {
        stValue =""
        dateValue=""
        etValue=""
        searchValue=""
        fiterTextView?.text =""
        isPull_To_Refresh = true
        MyAdapter.setEnableLoadMore(false)
        requestRecordList(stValue, etValue,dateValue,searchValue)
    }

    /**
     * The dialog is dismissed before the what check, so it closes even for messages this fragment
     * ignores.
     */
    override fun handleMsg(msg: Message?) {
        dismissDialog()

        val info = msg?.getData()?.getString("json")
        val flag = msg?.getData()?.getString("flag")
        val what = msg?.what

        when (what) {
            HTTP_RECORDS_LIST ->
                if (isPull_To_Refresh) {
                    mSwipeRefreshLayout.isRefreshing = false
                    MyAdapter.setEnableLoadMore(true)
                } else {
                    mSwipeRefreshLayout.isEnabled = true
                }

            else ->
                return
        }

        YLog.writeLog("信息:" + info)
        // Flag "0" hands the body to the parser; for "-1" the json text is shown as the error; any
        // other flag is only logged.
        when (flag) {
            "0" -> parseRecordListInfo(info)
            "-1" -> {
                ToastUtils.showShort(mContext, info)
                if (!isPull_To_Refresh) {
                    MyAdapter.loadMoreFail()
                }
            }
        }
    }

    /**
     * Makes no request when the stored user details cannot be parsed. For example, date "" and
     * searchText "abc" send type, project and searchText, plus searchType if it is set.
     */
    private fun requestRecordList(startDate: String, endDate: String, date:String, searchText:String) {
        val user = Utils.analyseUserMsg(SharedUtils.getUserDetails(mContext))
                ?: return
        val params = HashMap<String, Any>()
        params["type"] = "get_anjian_risk"
        params["project"] = user.project
        if (startDate != ""){
            params["startDate"] =startDate
        }
        if (endDate != ""){
            params["endDate"] =endDate
        }
        if (date != ""){
            params["date"] = date
        }
        if(searchText != ""){
            params["searchText"] = searchText
        }
        if (this.searchType != ""){
            params["searchType"] =this.searchType
        }

        showDialog()
        responseDataNotEncrypt(HTTP_RECORDS_LIST, HTTP_RECORDS_LIST, Contants.getHttpUrl(), params)
    }

    /**
     * With ret 0, the data array is read into items with Gson. A non-empty result replaces all
     * rows and ends load-more; an empty one clears the list and shows the clickable empty view.
     */
    fun parseRecordListInfo(json: String?) {
        try {
            //1确定外层大括号
            val jsonObject_main = JSONObject(json)
            val ret = jsonObject_main.getInt("ret")
            if (ret == 0) {
                //2确定并解析data
                val dataObjStr = jsonObject_main.getJSONArray("data").toString()
                val gson = Gson()
                val info = gson.fromJson(dataObjStr, Array<SecurityCheckRiskItem>::class.java).toMutableList()

                if(info.size > 0){
                    MyAdapter.setNewData(info)
                    MyAdapter.loadMoreEnd(true)
                }else {
                    MyAdapter.data.clear()
                    MyAdapter.notifyDataSetChanged()
                    MyAdapter.setEmptyView(notDataView)
                }
            } else {
                // Any other ret shows the server message; loadMoreFail runs only for load-more
                // requests, since a refresh has no pending footer.
                ToastUtils.showShort(mContext, jsonObject_main.getString("message"))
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
     * The popup is built on first use and then reused, so the callbacks below stay tied to this
     * fragment.
     */
    private fun showFilterPopwindow() {
        if (filterPopWindow == null) {
            filterPopWindow = FilterPopWindow(mParentAty, object : FilterPopWindow.FilterCallback {


                // A single date replaces any range: picking "2" with text "x" clears stValue and
                // etValue and requests with date=2 and searchText=x.
                override fun onSelectCountConfirm(date: String, searchText: String) {
                    fiterTextView?.text = date
                    stValue=""
                    etValue=""
                    dateValue=date
                    searchValue =searchText
                    requestRecordList("", "",date,searchText)
                }


                override fun exitFilter() {

                }

                // A range replaces any single date, and the label shows it as "st-et".
                override fun onSelectDayConfirm(st: String, et: String, searchText: String) {
                    fiterTextView?.text = st +"-"+et
                    dateValue=""
                    stValue=st
                    etValue=et
                    searchValue =searchText
                    requestRecordList(st,et,"",searchText)
                }
            })
        }
        // Drops down below the title bar.
        filterPopWindow!!.showAsDropDown(findViewById(R.id.layout_title))

    }
}
