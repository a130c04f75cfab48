/*
 * Shows a paged list of construct check records, either for one construct item (when FID is above
 * zero) or for the current user, with a header card and an add button in the first case. Arguments
 * are read in onCreate, and initViews then builds the adapter and starts the first load through
 * onRefresh. requestRecordList and requestConstructInfo post requests whose replies come back to
 * handleMsg, which routes them by what code to parseRecordListInfo or parseInfo. The paging state
 * in currentPage, totalPage and isPull_To_Refresh is shared by the refresh, load-more and parse
 * paths. The table names sent with each request come from constructInspectBean, which is loaded
 * from SharedUtils.
 */
package com.evlalio.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import quarelor.system.dlgk.com.arcgis_app.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.evlalio.adapter.EventConstructCheckListAdapter
import com.evlalio.bean.ConstructInfoBean
import com.evlalio.bean.ConstructInspectBean
import com.evlalio.bean.ConstructRecordBean
import com.evlalio.glide.GlideLoadUtil
import com.evlalio.until.Contants
import com.evlalio.until.DateUtils
import com.evlalio.until.SharedUtils
import com.evlalio.until.ToastUtils
import com.evlalio.until.Utils
import com.evlalio.until.log.YLog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson

import org.json.JSONObject

/**
 * A fragment that is its own load-more and swipe-refresh listener, so the adapter and the refresh
 * gesture call back into onLoadMoreRequested and onRefresh.
 */
@SuppressLint("SetTextI18n", "CheckResult")
class EventConstructCheckListFragment : BaseFragment(), BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {


    /**
     * A value above zero switches on per-item mode: the item header, the item info request and
     * filtering records by PID. Zero or less lists records by the user's uid.
     */
    private var FID: Int = 0
    private var bean: ConstructInfoBean? = null
    /**是否下拉刷新**/
    private var isPull_To_Refresh: Boolean = false
    /**
     * Starts at 1 and is overwritten from the server's pageModel after each successful list reply.
     */
    private var currentPage = 1 //当前页
    private var totalPage = 1 //共多少页

    /**
     * 请求界面来源
     */
    private var gotoType: String? = null
    private val dataList = ArrayList<ConstructRecordBean>()
    private lateinit var MyAdapter: EventConstructCheckListAdapter
    private lateinit var recyclerView: RecyclerView
    /**
     * Stays null when nothing is stored for gotoType, in which case both requests send an empty
     * tableName.
     */
    private var constructInspectBean: ConstructInspectBean? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            // These keys must match the ones newInstance writes.
            FID = getInt("param1", 0)
            bean = getParcelable("param2")
            gotoType = getString("param3")
            YLog.writeLog("传递参数：$FID,gotoType:$gotoType")
            // The stored JSON is looked up by gotoType and parsed only when it is non-empty, so a
            // missing entry leaves constructInspectBean null.
            val construcCheckJson: String? = SharedUtils.get_Construct_inpect_list(mContext,"",gotoType)
            if (!TextUtils.isEmpty(construcCheckJson)){
                constructInspectBean = Gson().fromJson(construcCheckJson, ConstructInspectBean::class.java)
            }
        }
    }

    private lateinit var notDataView: View
    override fun initViews() {
        recyclerView = findViewById(R.id.rvList) as RecyclerView
        recyclerView!!.layoutManager = LinearLayoutManager(mContext)
        // The empty view is inflated against the list's parent so layout params resolve, but it is
        // not attached. parseRecordListInfo installs it only when the first page is empty.
        notDataView = layoutInflater.inflate(R.layout.empty_view, recyclerView!!.parent as ViewGroup, false)
        notDataView.setOnClickListener { onRefresh() }

        // In per-item mode the header is first filled from the passed bean and then refreshed by
        // requestConstructInfo.
        if (FID > 0) {
            mParentAty.set_Title_Text_Center("施工监控记录")
            requestConstructInfo()
            // New records may be added only while the item's status is 0. parseInfo repeats this
            // check after fresh info arrives.
            if (bean?.status == 0){
                view?.findViewById<FloatingActionButton>(R.id.extended_fab)?.visibility = View.VISIBLE
            }else{
                view?.findViewById<FloatingActionButton>(R.id.extended_fab)?.visibility = View.GONE
            }
            view?.findViewById<CardView>(R.id.baseContent)?.visibility = View.VISIBLE
            view?.findViewById<CardView>(R.id.baseContent)?.setOnClickListener {
                mParentAty.addFragment(EventConstructInfoDetailsFragment.newInstance(bean, gotoType), R.id.fl_main, "EventConstructInfoDetailsFragment")
            }
            view?.findViewById<FloatingActionButton>(R.id.extended_fab)?.setOnClickListener{
                mParentAty.addFragment(
                    EventConstructCheckUploadFragment.newInstance(
                        null,
                        FID,
                        bean?.status ?: 0,
                        gotoType,
                    ), R.id.fl_main, "EventConstructInfoUploadFragment"
                )
            }
        } else {
            mParentAty.set_Title_Text_Center("我的记录")
            view?.findViewById<FloatingActionButton>(R.id.extended_fab)?.visibility = View.GONE
            view?.findViewById<CardView>(R.id.baseContent)?.visibility = View.GONE
        }
        // Fills the header from the bean passed in arguments. If bean is null, initViewData does
        // nothing.
        initViewData()
        MyAdapter = EventConstructCheckListAdapter(dataList)
        // Registered before the adapter is attached, so scrolling to the end calls
        // onLoadMoreRequested.
        MyAdapter.setOnLoadMoreListener(this@EventConstructCheckListFragment, recyclerView)
        recyclerView!!.adapter = MyAdapter
        recyclerView!!.addItemDecoration(DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL))
        recyclerView!!.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Tapping a row opens the upload fragment with that record. The add button passes
                // null instead, so the same fragment serves both viewing and adding.
                if (MyAdapter.data != null) {
                    val item = MyAdapter.data[position]
                    mParentAty.addFragment(
                        EventConstructCheckUploadFragment.newInstance(
                            item,
                            FID,
                            bean?.status ?: 0,
                            gotoType
                        ), R.id.fl_main, "EventConstructInfoUploadFragment"
                    )

                }
            }
        })
        // Called last because onRefresh uses MyAdapter, which is lateinit and only set above.
        onRefresh()
    }

    /**
     * Fills the header from bean. Any field missing from itemJson falls back to reportName for the
     * name or to an empty string for the other parts.
     */
    fun initViewData() {
        bean?.let {
            view?.findViewById<ImageView>(R.id.ivConstructStatus)?.setImageResource(it.statusDes)
            // This date is only visible when itemJson is null. Otherwise the same TextView is
            // overwritten below with contact, phone and mode.
            view?.findViewById<TextView>(R.id.tvConstructResult)?.setText(DateUtils.formateDateFromServer(it.createTime))
            val itemJson: JSONObject? = it.itemJson
            itemJson?.let { json ->
                if (json.has("pics")) {
                    val pics = json.getString("pics")
                    if (!TextUtils.isEmpty(pics)) {
                        // Only the first entry is shown. For pics "a.jpg,b.jpg" the URL becomes
                        // the SSO host + "/image_view/a.jpg".
                        val filesList = Utils.StringToArrayList(pics, ",") as ArrayList<String>
                        if (!filesList.isEmpty()) {
                            val imageurl: String =
                                Contants.getSSOHost() + "/image_view/" + filesList[0]
                            view?.findViewById<ImageView>(R.id.select_iv)?.apply {
                                GlideLoadUtil.setImage2Glide(
                                    imageurl,
                                    R.drawable.icon_error, this
                                )
                            }
                        }
                    }
                }
                if (json.has("name")) {
                    view?.findViewById<TextView>(R.id.tvConstructName)?.setText(json.getString("name").toString())
                } else {
                    view?.findViewById<TextView>(R.id.tvConstructName)?.setText(it.reportName.toString())
                }
                val construct_name: String = if (json.has("contact")) json.getString("contact").toString() else ""
                val construct_tel: String = if (json.has("phone")) json.getString("phone").toString() else ""
                val construct_type: String = if (json.has("mode")) json.getString("mode").toString() else ""
                view?.findViewById<TextView>(R.id.tvConstructResult)?.setText(
                    getString(R.string.construct_show_content,
                        construct_name,construct_tel,construct_type)
                )
            }
        }
    }

    /**
     * Example with totalPage 3: on page 3, the check currentPage >= totalPage ends loading without
     * a request. On page 1 the counter is raised to 2 before requesting, and a failure lowers it
     * back so the next scroll retries page 2.
     */
    override fun onLoadMoreRequested() {
        isPull_To_Refresh = false
        if (currentPage >= totalPage) {
            MyAdapter.loadMoreEnd(true)
        } else {
            currentPage++
            requestRecordList()
        }
    }

    /**
     * Load-more is turned off while page 1 reloads so a scroll cannot request another page at the
     * same time. handleMsg turns it back on.
     */
    override fun onRefresh() {
        currentPage = 1
        isPull_To_Refresh = true
        MyAdapter.setEnableLoadMore(false)
        requestRecordList()
    }

    /**
     * what 1 is the record list and what 2 is the item info, the same codes passed to requestData
     * by requestRecordList and requestConstructInfo. The flag "0" means the json holds a reply,
     * and "-1" means it holds a message to toast.
     */
    override fun handleMsg(msg: Message?) {
        dismissDialog()
        val json = msg?.data?.getString("json")
        val flag = msg?.data?.getString("flag")
        when (msg?.what) {
            1 -> {
                // Load-more is re-enabled after any list reply to a refresh, whether it succeeded
                // or not.
                if (isPull_To_Refresh) {
                    MyAdapter.setEnableLoadMore(true)
                }
                YLog.writeLog("信息:$json")
                if (flag == "0") {
                    parseRecordListInfo(json)
                } else if (flag == "-1") {
                    ToastUtils.showShort(mContext, json)
                    // Only a failed load-more rolls back the page counter that onLoadMoreRequested
                    // raised. A refresh always sets it to 1 again.
                    if (!isPull_To_Refresh) {
                        currentPage--
                        MyAdapter.loadMoreFail()
                    }
                }
            }
            2 -> {
                if (flag == "0") {
                    parseInfo(json)
                } else if (flag == "-1") {
                    ToastUtils.showShort(mContext, json)
                }
            }
        }
    }

    /**
     * Fetches the current info for item FID. The "extend" key is added only for the
     * constructionInner source, and requestRecordList does the same.
     */
    private fun requestConstructInfo() {
        val params = HashMap<String, Any>()
        params["type"] = "construct_info_details_by_id"
        params["FID"] = FID
        val project = SharedUtils.getProject(mContext)
        params["project"] = project
        if(TextUtils.equals(gotoType, "constructionInner")){
            params["extend"] = "extend"
        }
        params["tableName"] = constructInspectBean?.Table_Name ?: ""
        showDialog()
        YLog.writeLog("请求记录:$params")
        requestData(2, 1, Contants.getHttpUrl(), params)
    }

    /**
     * Replaces bean with the server copy and keeps the raw JSON object as itemJson, because
     * initViewData reads pics, name, contact, phone and mode from it. If parsing fails, the old
     * bean and views stay as they were.
     */
    fun parseInfo(json: String?) {
        try {
            YLog.writeLog("请求施工信息:$json")
            val obj = JSONObject(json)
            val ret = obj.getInt("ret")
            if (ret == 0) {
                val jsonObject = obj.getJSONObject("data") as JSONObject
                val gson = Gson()
                bean = gson.fromJson(jsonObject.toString(), ConstructInfoBean::class.java)
                bean?.itemJson = jsonObject
                YLog.writeLog("请求施工信息${bean}")
                initViewData()
                if (bean?.status == 0){
                    view?.findViewById<FloatingActionButton>(R.id.extended_fab)?.visibility = View.VISIBLE
                }else{
                    view?.findViewById<FloatingActionButton>(R.id.extended_fab)?.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Trusts the server's page numbers. With totalPage 1, page 1 replaces the data and ends
     * loading. With totalPage 3, page 2 appends and completes, and page 3 appends and ends.
     */
    fun parseRecordListInfo(json: String?) {
        try {
            val obj = JSONObject(json)
            val ret = obj.getInt("ret")
            if (ret == 0) {
                val pageModel = obj.getJSONObject("pageModel")
                currentPage = pageModel.getInt("currentPage")
                totalPage = pageModel.getInt("totalPage")
                val jsonArray = obj.getJSONArray("data")
                val list: MutableList<ConstructRecordBean> =
                    ArrayList()
                val gson = Gson()
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i) as JSONObject
                    val build =
                        gson.fromJson(
                            jsonObject.toString(),
                            ConstructRecordBean::class.java
                        )
                    // Each record keeps its raw JSON alongside the Gson-mapped fields, in the same
                    // way parseInfo does for the item.
                    build.itemJson = jsonObject
                    list.add(build)
                }
                if (list.size > 0) {
                    if (currentPage == 1) {
                        MyAdapter.setNewData(list)
                        if (currentPage == totalPage) {
                            MyAdapter.loadMoreEnd(true)
                        }
                    } else if (currentPage > 1 && currentPage < totalPage) {
                        MyAdapter.addData(list)
                        MyAdapter.loadMoreComplete()
                    } else if (currentPage > 1 && currentPage == totalPage) {
                        MyAdapter.addData(list)
                        MyAdapter.loadMoreEnd(true)
                    }
                } else if (currentPage > 1) {
                    MyAdapter.loadMoreEnd(true)
                } else {
                    // A first-page response with no records clears what is shown and puts up
                    // notDataView, which calls onRefresh when tapped.
                    MyAdapter.data.clear()
                    MyAdapter.notifyDataSetChanged()
                    MyAdapter.setEmptyView(notDataView)
                }
            } else {
                // A non-zero ret shows the server message and, for load-more, rolls back the page
                // number, the same as a transport failure in handleMsg.
                ToastUtils.showShort(mContext, obj.getString("message"))
                if (!isPull_To_Refresh) {
                    currentPage--
                    MyAdapter.loadMoreFail()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showShort(mContext, e.toString())
            // A malformed reply is treated like a failed load: the error text is toasted and, for
            // load-more, the page number is rolled back.
            if (!isPull_To_Refresh) {
                currentPage--
                MyAdapter.loadMoreFail()
            }
        }
    }

    /**
     * Sends the page held in currentPage. The caller must set currentPage first: onRefresh sets it
     * to 1 and onLoadMoreRequested raises it by one.
     */
    private fun requestRecordList() {
        val params = HashMap<String, Any>()
        params["type"] = "construct_check_list"
        // Per-item mode filters by parent PID, and otherwise the user's uid is sent as id.
        if (FID > 0) {
            params["PID"] = FID
        } else {
            val uid = SharedUtils.getUid(mContext)
            params["id"] = uid
        }

        params["tableName"] = constructInspectBean?.Table_Name_Record ?: ""
        if(TextUtils.equals(gotoType, "constructionInner")){
            params["extend"] = "extend"
        }
        val project = SharedUtils.getProject(mContext)
        params["project"] = project
        params["pageIndex"] = currentPage
        showDialog()
        YLog.writeLog("请求记录:$params")
        requestData(1, 1, Contants.getHttpUrl(), params)
    }


    override fun findViews() {}

    override fun getLayoutId(): Int {
        return R.layout.fragment_event_construct_check_list
    }

    companion object {
        const val TAG = "EventConstructCheckListFragment"

        /**
         * The argument keys here are read back in onCreate. deviceId becomes FID, so pass 0 or
         * less for the user's own records.
         */
        @JvmStatic
        fun newInstance(
            deviceId: Int,
            bean: ConstructInfoBean?,
            gotoType: String?,
        ) =
            EventConstructCheckListFragment().apply {
                arguments = Bundle().apply {
                    putInt("param1", deviceId)
                    putParcelable("param2", bean)
                    putString("param3", gotoType)
                }
            }
    }
}
