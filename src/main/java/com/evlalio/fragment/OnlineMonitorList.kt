/*
 * Shows a list of online monitor records passed in through the fragment arguments, and filters it
 * in memory by text, by one day or by a range of days chosen in a drop-down filter window. The
 * full list stays in dataList. Each filter run builds a new adapter, either from a fresh match
 * list or from the full list. The row click handler reads the adapter field, so row positions
 * always refer to the list on screen. Tapping the status view of a row opens a web page for that
 * device, passing an encrypted parameter built from the stored user details.
 */
package com.evlalio.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import quarelor.system.dlgk.com.arcgis_app.R

import com.evlalio.adapter.OnlineInspectRecordListAdapter
import com.evlalio.bean.OnlineMonitorBean
import com.evlalio.callback.OnRecyclerItemTouchListener
import com.evlalio.component.web.WebActivity
import com.evlalio.until.AESUtils
import com.evlalio.until.Contants
import com.evlalio.until.DateUtils
import com.evlalio.until.SharedUtils
import com.evlalio.until.Utils
import com.evlalio.until.view.datepicker.FilterPopWindow

import java.util.regex.Pattern

import org.json.JSONException
import org.json.JSONObject

class OnlineMonitorList : BaseFragment() {

    /**
     * Full record list from the arguments. Filtering never changes it, so a reset or a later
     * filter always starts from every record. It is null when no list was passed; then only the
     * empty view shows and filtering does nothing.
     */
    var dataList: MutableList<OnlineMonitorBean>? = null
    var appTitle: String? = null
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private lateinit var adapter: OnlineInspectRecordListAdapter
    /**
     * Created on the first filter tap and reused afterwards, so the callback object below is built
     * only once.
     */
    internal var filterPopWindow: FilterPopWindow? = null

    override fun getLayoutId(): Int {
        return R.layout.online_monitor_list
    }

    /**
     * Last range and search text chosen through the day-range callback; onRefreshHttp clears all
     * four.
     */
    private var stValue = ""
    private var etValue = ""
    private var dateValue = ""
    private var searchValue = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // These keys are the ones newInstance writes; getParcelableArrayList yields null when
            // the key is missing.
            dataList = it.getParcelableArrayList(ARG_PARAM1)
            appTitle = it.getString(ARG_PARAM2)
        }
    }

    private fun initTitle() {
        mParentAty.set_Title_Text_Center(appTitle)
    }

    /**
     * Each time this fragment is shown again after being hidden, the parent activity rebuilds its
     * options menu.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            mParentAty.invalidateOptionsMenu()
        }
    }

    override fun findViews() {

        mSwipeRefreshLayout = findViewById(R.id.mSwipeRefreshLayout) as SwipeRefreshLayout
        // Pull-to-refresh starts switched off, so the refresh listener set in initViews only runs
        // once something enables the layout again.
        mSwipeRefreshLayout.isEnabled = false
        findViewById(R.id.iv_filter).setOnClickListener { v ->
            showFilterPopwindow()
        }
        // Reset grays the filter label and reloads the whole list through onRefreshHttp.
        findViewById(R.id.iv_reset).setOnClickListener { v ->
            val tvFilter = view!!.findViewById<TextView>(R.id.tv_filter)
            // Gray marks no active filter; the whole list is shown again.
            tvFilter?.setTextColor(ContextCompat.getColor(mContext, cn.weldalia.www.runback.R.color.gray))
            onRefreshHttp()

        }
    }

    private fun showFilterPopwindow() {
        if (filterPopWindow == null) {
            filterPopWindow = FilterPopWindow(mParentAty, object : FilterPopWindow.FilterCallback {
                override fun exitFilter() {}

                // Single-day filter: the range is passed empty, so only the day and the text
                // apply. Unlike the range callback, it leaves the stored filter fields as they
                // are.
                override fun onSelectCountConfirm(date: String, searchText: String) {
                    requestNfcBindList("", "", date, searchText)
                    val tvFilter = view!!.findViewById<TextView>(R.id.tv_filter)
                    tvFilter?.setTextColor(ContextCompat.getColor(mContext, cn.weldalia.www.runback.R.color.colorPrimary))
                }

                override fun onSelectDayConfirm(st: String, et: String, searchText: String) {
                    val tvFilter = view!!.findViewById<TextView>(R.id.tv_filter)
                    tvFilter?.setTextColor(ContextCompat.getColor(mContext, cn.weldalia.www.runback.R.color.colorPrimary))
                    dateValue = ""
                    stValue = st
                    etValue = et
                    searchValue = searchText
                    requestNfcBindList(st, et, "", searchText)
                }

            })
        }
        // Shown below the ll_action_bot row each time the filter icon is tapped.
        filterPopWindow!!.showAsDropDown(findViewById(R.id.ll_action_bot))
    }

    /**
     * Clears every stored filter value and runs the filter with all inputs empty, which takes the
     * no-filter path and shows the whole list.
     */
    fun onRefreshHttp() {
        stValue = ""
        dateValue = ""
        etValue = ""
        searchValue = ""
        requestNfcBindList("", "", "", "")
    }

    override fun initViews() {
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189))
        mSwipeRefreshLayout.setOnRefreshListener { this@OnlineMonitorList.onRefreshHttp() }
        initData()
    }

    /**
     * Works on dataList in memory; no request is made. A record is kept when the search text
     * occurs in its id or noteName. Failing that, it is kept when its update day equals date or,
     * with no date, when its update time lies in the start–end range. With both text and a date
     * set, a record matching either one is shown. With dataList null, nothing happens and no
     * loading dialog appears.
     */
    private fun requestNfcBindList(startTime: String, endTime: String, date: String,
                                   searchText: String) {
        dataList?.let {
            showLoadingDialog("请求中...")
            // Local match list. It shadows the field, so the full list stays intact for later
            // runs.
            val dataList = ArrayList<OnlineMonitorBean>()
            val size = it.size
            for (i in 0 until size) {
                if (!TextUtils.isEmpty(searchText)) {
                    // 搜索内容按普通文本匹配
                    val s = ".*${Pattern.quote(searchText)}.*"
                    // A null id or noteName is matched as an empty string. That never matches,
                    // because the search text is not empty on this path.
                    if (Pattern.matches(s, it[i].id?:"")) {
                        dataList.add(it[i])
                        continue
                    }
                    if (Pattern.matches(s, it[i].noteName?:"")) {
                        dataList.add(it[i])
                        continue
                    }
                }
                // This step is also reached when the text did not match, so a record can still be
                // kept through its date.
                if (!TextUtils.isEmpty(date)) {
                    // updatetime is parsed with the pattern yyyyMMddHHmmss and written back as
                    // yyyy-MM-dd, so it can be compared as text with the day picked in the filter.
                    val updatetime = DateUtils.string2Millis(it[i].updatetime, "yyyyMMddHHmmss")
                    val formatTime = DateUtils.getFormatTime(updatetime, "yyyy-MM-dd")
                    if (formatTime == date) {
                        dataList.add(it[i])
                    }
                } else if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                    val updatetime = DateUtils.string2Millis(it[i].updatetime, "yyyyMMddHHmmss")
                    // The range bounds come from the two picked days through the DateUtils
                    // helpers. A range only applies when both ends are set.
                    val start = DateUtils.getDateZeroZone(DateUtils.string2Millis(startTime, "yyyy-MM-dd"))
                    val end = DateUtils.getDateZeroZoneMoon(DateUtils.string2Millis(endTime, "yyyy-MM-dd"))
                    // Both bounds are included, so times from start through end match.
                    if (updatetime in start..end) {
                        dataList.add(it[i])
                    }
                }
            }
            // The matches are shown; with no filter set the whole list is.
            val noFilter = TextUtils.isEmpty(searchText) && TextUtils.isEmpty(date) && (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime))
            // Example: text empty, date empty and only a start day set gives noFilter true, so the
            // whole list is shown instead of an empty match list. A new adapter replaces the old
            // one on every run.
            adapter = OnlineInspectRecordListAdapter(mContext, if (noFilter) it else dataList)
            view!!.findViewById<RecyclerView>(R.id.recycleView).adapter = adapter
            dismissLoadingDialog()

        }
    }

    /**
     * Sets the title, shows the full list and installs a single touch listener for the whole
     * RecyclerView. With no list, only the empty-data view is made visible.
     */
    fun initData() {
        initTitle()
        dataList?.let {
            adapter = OnlineInspectRecordListAdapter(mContext, it)
            view!!.findViewById<RecyclerView>(R.id.recycleView).adapter = adapter
            view!!.findViewById<RecyclerView>(R.id.recycleView).layoutManager = LinearLayoutManager(mContext)
            view!!.findViewById<RecyclerView>(R.id.recycleView)?.addOnItemTouchListener(object : OnRecyclerItemTouchListener(view!!.findViewById<View>(R.id.recycleView) as RecyclerView) {
                override fun onItemClick(viewHolder: RecyclerView.ViewHolder, position: Int, x: Float, y: Float) {

                    try {
                        if (viewHolder is OnlineInspectRecordListAdapter.MyViewHolder) {
                            val mRightMenu = viewHolder.tvDevStus
                            // The hit test uses the status view's left and right edges plus its
                            // current translationX, so it follows the view when it has been slid
                            // sideways. Only x is tested; any y on the row counts.
                            val translationX1 = ViewCompat.getTranslationX(mRightMenu)
                            val left = mRightMenu.left + translationX1
                            val right = mRightMenu.right + translationX1
                            // 判断点击位置是否在tvDevStus上
                            if (x >= left && x <= right) {
                                val bean = adapter.getItem(position)
                                bean?.let {
                                    // Empty coordinates become 0.0. Text that is not a number
                                    // throws; the catch below only prints the trace, so no page
                                    // opens.
                                    enterEventLocation(it.id, if (bean.devX.isNullOrEmpty()) 0.0 else bean.devX!!.toDouble(), if (bean.devY.isNullOrEmpty()) 0.0 else bean.devY!!.toDouble())
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            })
        } ?: kotlin.run {
            view!!.findViewById<View>(R.id.ll_no_data).visibility = View.VISIBLE
        }
    }

    /**
     * 打开WebActivity，定位到设备位置
     */
    fun enterEventLocation(devId: String?, x: Double,y: Double) {
        // Does nothing when the stored user details cannot be parsed. The JSON carries the user's
        // fields, the type onlineMonitor, the device id and its coordinates. It is encrypted and
        // appended to the SSO host plus the user's url, and is also passed on its own as the param
        // extra.
        val user = Utils.analyseUserMsg(SharedUtils.getUserDetails(mContext))
        user?.let {
            val intent = Intent(mContext, WebActivity::class.java)
            val url = it.url
            val paramsObj = JSONObject()
            try {
                paramsObj.put("map", user.map)
                paramsObj.put("nav", user.nav)
                paramsObj.put("user_id", user.id)
                paramsObj.put("user_group", user.usergroup)
                paramsObj.put("project", user.project)
                paramsObj.put("user_name", user.name)
                paramsObj.put("type", "onlineMonitor")
                paramsObj.put("devId", devId)
                paramsObj.put("x", x)
                paramsObj.put("y", y)
                paramsObj.put("spatialReference", 3857)
                paramsObj.put("project_region", user.project_region)
                paramsObj.put("editor", user.editor)
                paramsObj.put("option_source", "app")
            } catch (e: JSONException) {
                // A failed put is only printed; the parameters added before it are still sent.
                e.printStackTrace()
            }

            val param = AESUtils.encrypt(paramsObj.toString())
            // Every %2B in the encrypted text is turned back into a literal plus sign before it
            // goes into the url and the extra.
            val paramEncode = param.replace(Regex("%2B"), "+")
            intent.putExtra("url", Contants.getSSOHost() + url + paramEncode)
            intent.putExtra("param", paramEncode)
            startActivity(intent)
        }

    }

    companion object {

        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * The list goes in under ARG_PARAM1 and the title under ARG_PARAM2, the keys that onCreate
         * reads back.
         */
        fun newInstance(title: String, data: ArrayList<OnlineMonitorBean>): OnlineMonitorList {
            val fragment = OnlineMonitorList()
            val args = Bundle()
            args.putParcelableArrayList(ARG_PARAM1, data)
            args.putString(ARG_PARAM2, title)
            fragment.arguments = args
            return fragment
        }

    }

}
