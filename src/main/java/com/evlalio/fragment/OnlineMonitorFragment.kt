/*
 * Shows online-monitoring devices grouped by devGroup. Each group shows its total device count and
 * its normal, warning, alarm and offline devices, and tapping a category opens a list of those
 * devices. Every refresh first asks for the server time (message 2). Only after that reply does it
 * request the device list (message 1), because offline status is judged against serverTime.
 * parseTaskBindInfo fills mUserTaskMap with all devices per group and mUserOfflineMap with offline
 * devices per group. It then builds one OnlineMonitorMainBean per named group into data, which the
 * adapter shows sorted by group name. A filter popup stores a date, a range or a search text, and
 * sendHttpRequest adds these to the query.
 */
package com.evlalio.fragment

import android.graphics.Color
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import quarelor.system.dlgk.com.arcgis_app.R
import com.evlalio.adapter.OnlineInspectRecordMainListAdapter
import com.evlalio.bean.OnlineMonitorBean
import com.evlalio.bean.OnlineMonitorMainBean
import com.evlalio.bean.User
import com.evlalio.until.Contants
import com.evlalio.until.SharedUtils
import com.evlalio.until.ToastUtils
import com.evlalio.until.Utils
import com.evlalio.until.log.YLog
import com.evlalio.until.view.datepicker.FilterPopWindow
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

/**
 * These values are passed as the request codes. handleMsg matches the literals 1 and 2, which
 * equal them.
 */
private val HTTP_QUERY_TASK = 1
// 获取服务器时间
private val HTTP_QUERY_SERVER_TIME = 2

class OnlineMonitorFragment : BaseFragment() {
    internal var filterPopWindow: FilterPopWindow? = null

    /**
     * Both maps are created together on the first reply that has devices. Readers outside
     * parseTaskBindInfo check isInitialized before use.
     */
    private lateinit var mUserOfflineMap: ArrayMap<String, List<OnlineMonitorBean>>
    private lateinit var mUserTaskMap: ArrayMap<String, List<OnlineMonitorBean>>
    /**
     * Null until a time reply arrives. After that it holds the reply's serTime, which isOffLine
     * reads for each device.
     */
    private var serverTime: String? = null
    private var user: User? = null
    private var data = mutableListOf<OnlineMonitorMainBean>()
    private var stValue = ""
    private var etValue = ""
    private var dateValue =""
    private var searchValue = ""
    private lateinit var adapter : OnlineInspectRecordMainListAdapter

    override fun findViews() {
    }

    override fun getLayoutId(): Int = R.layout.fragment_online_monitor

    /**
     * initData must come first. It parses the user and creates the adapter, which sendHttpRequest
     * and parseTaskBindInfo depend on.
     */
    override fun initViews() {
        setHasOptionsMenu(true)
        mParentAty.set_Title_Text_Center("在线监测")
        initData()
        onRefreshHttp()
    }

    /**
     * A refresh always starts with the server-time request. The device request is sent from
     * handleMsg only when that reply has flag "0", so a failed time request means no device list
     * is fetched.
     */
    fun onRefreshHttp() {
        senHttpServerTime()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.bluetooth_item_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.ab_search -> {
                showFilterPopwindow()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The popup is created once and reused. Either confirm stores its filter (a single date or a
     * range, plus search text), clears the other kind, and runs the full time-then-devices
     * refresh. The popup is shown at the bottom-left of the swipe layout.
     */
    private fun showFilterPopwindow() {
        if (null == filterPopWindow) {
            filterPopWindow = FilterPopWindow(mParentAty, object : FilterPopWindow.FilterCallback {
                override fun onSelectCountConfirm(date: String, searchText: String) {
                    stValue = ""
                    etValue = ""
                    searchValue = searchText
                    dateValue = date
                    onRefreshHttp()
                }

                override fun onSelectDayConfirm(st: String, et: String, searchText: String) {
                    stValue = st
                    etValue = et
                    searchValue = searchText
                    dateValue = ""
                    onRefreshHttp()
                }

                override fun exitFilter() {

                }
            })
        }
        //显示PopupWindow
        filterPopWindow!!.showAtLocation(requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout), Gravity.BOTTOM or Gravity.LEFT, 0, 0)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            mParentAty.set_Title_Text_Center("在线监测")
        }
    }

    /**
     * Message 1 is the device-list reply: it hides the loading dialog and stops the spinner.
     * Message 2 is the server-time reply: it stores serTime and then chains into sendHttpRequest.
     */
    override fun handleMsg(msg: Message?) {
        val msgStr = msg?.data?.getString("json")
        val flag = msg?.data?.getString("flag")
        when (msg?.what) {
            1 -> {
                YLog.writeLog("获取用户设备返回:" + msgStr);
                dismissLoadingDialog()
                val sl = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
                if (sl.isRefreshing) {
                    sl.isRefreshing = false
                }
                if (flag == "0") {
                    parseTaskBindInfo(msgStr)
                } else if (flag == "-1") {
                    ToastUtils.showShort(mContext, msgStr)
                }
            }
            2 -> {
                YLog.writeLog("获取服务器时间返回:" +msgStr)
                dismissLoadingDialog()
                if (flag == "0") {
                    serverTime = JSONObject(msgStr).getString("serTime")
                    sendHttpRequest()
                } else if (flag == "-1") {
                    ToastUtils.showShort(mContext, msgStr)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Rebuilds the maps and data from a reply. Each task is decoded with Gson, sorted into the
     * maps by devGroup, and then folded into one summary bean per group.
     */
    private fun parseTaskBindInfo(json: String?) {
        try {
            val mainJb = JSONObject(json);

            val ret = mainJb.getInt("ret")
            if (ret == 0) {
                val dataJa = mainJb.getJSONArray("data")
                val taskCount = dataJa.length()
                if (taskCount > 0) {
                    requireView().findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.GONE
                    // On the first non-empty reply, both maps are created. Later replies clear
                    // them, but only when mUserTaskMap already holds entries.
                    if (!::mUserTaskMap.isInitialized) {
                        mUserTaskMap = ArrayMap()
                        mUserOfflineMap = ArrayMap()
                    } else if (mUserTaskMap.isNotEmpty()) {
                        mUserTaskMap.clear()
                        mUserOfflineMap.clear()
                    }
                    data.clear()
                    val gson = Gson()
                    for (i in 0 until taskCount) {
                        try {
                            val taskJb = dataJa.get(i) as JSONObject
                            val task = gson.fromJson(taskJb.toString(), OnlineMonitorBean::class.java)
                            try {
                                // arrdevDatas is itself a JSON string. It is decoded into channel
                                // items and appended to channelDataList, which is created if
                                // missing.
                                val dataList: List<OnlineMonitorBean.channelDataListItem>? = gson.fromJson(task.arrdevDatas, object : TypeToken<List<OnlineMonitorBean.channelDataListItem>>() {}.type)
                                if (null != dataList) {
                                    if (null == task.channelDataList) {
                                        task.channelDataList = ArrayList()
                                    }
                                    task.channelDataList?.addAll(dataList)
                                }
                                task.statusType = OnlineMonitorBean.StatusType.getStateTypesByCode(task.status)

                                // Offline tasks are also added to the offline list for their
                                // group. Any exception in this inner block is logged, and the task
                                // is still added to the all-devices map below.
                                val offline = task.isOffLine(serverTime)
                                if (offline) {
                                    task.isOffLine = offline
                                    if (mUserOfflineMap[task.devGroup] != null) {
                                        val list = mUserOfflineMap[task.devGroup]
                                        if (list is ArrayList<*>) {
                                            @Suppress("UNCHECKED_CAST")
                                            (list as ArrayList<OnlineMonitorBean>).add(task)
                                        }
                                    } else {
                                        val list = ArrayList<OnlineMonitorBean>()
                                        list.add(task)
                                        mUserOfflineMap.put(task.devGroup, list)
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                YLog.writeLog("解析数据异常");
                            }
                            // Every list put into the map is an ArrayList, so the type check
                            // passes and the task is appended. Example: tasks with devGroup A, A,
                            // B give {A: [t1, t2], B: [t3]}.
                            if (mUserTaskMap[task.devGroup] != null) {
                                val list = mUserTaskMap[task.devGroup]
                                if (list is ArrayList<*>) {
                                    @Suppress("UNCHECKED_CAST")
                                    (list as ArrayList<OnlineMonitorBean>).add(task)
                                }
                            } else {
                                val list = ArrayList<OnlineMonitorBean>()
                                list.add(task)
                                mUserTaskMap.put(task.devGroup, list)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    if (::mUserTaskMap.isInitialized) {
                        for (entry in mUserTaskMap) {
                            val devGroup = entry.key
                            // A group with a null or empty name gets no summary row. Its tasks
                            // still stay in mUserTaskMap.
                            if (!devGroup.isNullOrEmpty()) {
                                val devCount = entry.value.size
                                val monitorBean = OnlineMonitorMainBean(devGroup,devCount)
                                //离线数据
                                if (mUserOfflineMap[entry.key] != null) {
                                    // The offline count is the size of that group's offline list,
                                    // or 0 when the group has none.
                                    monitorBean.offLineCount = mUserOfflineMap[entry.key]?.size?:0
                                }
                                // Offline devices are kept out of the status lists; every other
                                // device goes into the normal, alarm or warning list by status
                                // code. NULL and unknown codes go into no list. Example: a group
                                // of 5 with 1 offline, 2 normal, 1 alarm and 1 NULL gives devCount
                                // 5, offLineCount 1, normalList 2, alarmList 1 and warningList
                                // null.
                                for (task in entry.value) {
                                    if (task.isOffLine(serverTime)){
                                        continue
                                    }
                                    when(task.statusType?.code){
                                        OnlineMonitorBean.StatusType.NORMAL.code ->{
                                            if (null==monitorBean.normalList){
                                                monitorBean.normalList= ArrayList<OnlineMonitorBean>()
                                            }
                                            monitorBean.normalList?.run {
                                                add(task)
                                            }
                                        }
                                        OnlineMonitorBean.StatusType.ALARM.code ->{
                                            if (null==monitorBean.alarmList){
                                                monitorBean.alarmList= ArrayList<OnlineMonitorBean>()
                                            }
                                            monitorBean.alarmList?.run {
                                                add(task)
                                            }
                                        }
                                        OnlineMonitorBean.StatusType.WARNING.code ->{
                                            if (null==monitorBean.warningList){
                                                monitorBean.warningList= ArrayList<OnlineMonitorBean>()
                                            }
                                            monitorBean.warningList?.run {
                                                add(task)
                                            }
                                        }
                                        OnlineMonitorBean.StatusType.NULL.code ->{
                                        }
                                        else ->{

                                        }
                                    }
                                }
                                data.add(monitorBean)
                            }
                        }

                        // Rows are sorted by group name before the adapter is refreshed. With no
                        // named groups, the empty view is shown.
                        if (data.isNotEmpty()) {
                            requireView().findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.GONE
                            if (data.size > 1){
                                data.sortBy { it.devGroup }
                            }
                            adapter.notifyDataSetChanged()
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.VISIBLE
                        }
                    }

                } else {
                    // A reply with an empty data array clears the rows and shows the empty view.
                    data.clear()
                    adapter.notifyDataSetChanged()
                    requireView().findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.VISIBLE
                }
            } else {
                ToastUtils.showShort(mContext, mainJb.getString("message"));
            }

        } catch (e: Exception) {
            e.printStackTrace();
            ToastUtils.showShort(mContext, e.toString());
        }
        // Runs after every parse, whether it succeeded or failed, and stores the number of group
        // rows now in data.
        SharedUtils.setRTUNewNum(context, data.size)
    }

    private fun sendHttpRequest() {
        // Nothing is sent when no user was parsed in initData. The start and end times are added
        // only when both are set, and the date and search text only when non-empty.
        if (null == user) return
        showLoadingDialog("正在请求中...")
        val map = HashMap<String, Any?>()
        map["type"] = "mobile_get_rtudev_1"
        map["project"] = user?.project
        map["id"] = user?.id
        map["project_region"] = user?.project_region
        if (!TextUtils.isEmpty(stValue)&&!TextUtils.isEmpty(etValue)){
            map["startTime"] = stValue
            map["endTime"] = etValue
        }
        if (!TextUtils.isEmpty(dateValue)){
            map["date"] = dateValue
        }
        if (!TextUtils.isEmpty(searchValue)){
            map["searchText"] = searchValue
        }
        responseDataNotEncrypt(1,1, Contants.getHttpUrl(), map)
    }

    /**
     * 获取服务器时间
     */
    fun senHttpServerTime() {
        // Sends the stored uid to the SSO host's rtu_system_time endpoint. The reply arrives in
        // handleMsg as message 2.
        showLoadingDialog("加载中....")
        val map = HashMap<String, Any?>()
        map["id"] = SharedUtils.getUid(context)
        requestData(2, 0, Contants.getSSOHost() + "/rtu_system_time", map)
    }

    private fun initData() {
        //获取用户信息
        val userStr = SharedUtils.getUserDetails(mContext)
        // user is parsed only when the stored details are non-empty. Otherwise it stays null and
        // sendHttpRequest returns without sending.
        if (!TextUtils.isEmpty(userStr)) user = Utils.analyseUserMsg(userStr)
        adapter= OnlineInspectRecordMainListAdapter(mContext, data)
        requireView().findViewById<RecyclerView>(R.id.monitor_online_recycle).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.monitor_online_recycle).layoutManager = LinearLayoutManager(mContext)
        adapter.setOnItemChildClickListener(object : OnlineInspectRecordMainListAdapter.OnItemChildClickListener{
            // type selects the list to open: 0 all, 1 normal, 2 warning, 3 alarm, 4 offline. The
            // all and offline lists come from the maps; the others come from the clicked bean. A
            // group with no list for that type opens nothing, because jumpToList ignores null.
            override fun onItemClick(type: Int, position: Int) {
                val bean = data[position]
                when (type) {
                    0 -> {
                        if (::mUserTaskMap.isInitialized) {
                            jumpToList("全部列表", mUserTaskMap[bean.devGroup])
                        }
                    }
                    1 -> jumpToList("正常列表-" +bean.devGroup , bean.normalList)
                    2 -> jumpToList("预警列表-" + bean.devGroup, bean.warningList)
                    3 -> {
                        jumpToList("报警列表-" + bean.devGroup, bean.alarmList)
                    }
                    4 -> if (::mUserOfflineMap.isInitialized) jumpToList("离线列表", mUserOfflineMap[bean.devGroup])
                }
            }
        })

        //设置刷新的颜色
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setColorSchemeColors(Color.rgb(47, 223, 189))
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // The spinner is set here and cleared when the device-list reply (message 1)
                // arrives.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = true
                onRefreshHttp()
            }
        })

    }

    /**
     * 跳转列表
     */
    private fun jumpToList(title: String, data: List<OnlineMonitorBean>?) {
        // The cast holds for every list this class builds, since each one is an ArrayList.
        if (null != data) {
            mParentAty.addFragment(OnlineMonitorList.newInstance(title, data as ArrayList<OnlineMonitorBean>), R.id.fl_main, "OnlineMonitorList")
        }
    }

    companion object {
        fun newInstance() =
            OnlineMonitorFragment()
    }
}
