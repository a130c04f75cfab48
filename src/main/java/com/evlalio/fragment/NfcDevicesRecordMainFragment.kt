/*
 * Shows inspection record statistics per layer, fetched from the server, and lets the user filter
 * them by one date, a date range or a search text. The search text can also come from a scanned
 * NFC tag. initViews builds layerJson from the stored device-inspect list and then calls
 * onRefresh, which asks for today's figures. requestNfcBindList sends the request, handleMsg
 * receives the reply, and parseBindNfcListInfo refills dataList in place for the adapter. The
 * fields stValue, etValue, dateValue and searchValue keep the last applied filter. Retrying from
 * the empty view and opening a layer's detail list both reuse that filter.
 */
package com.evlalio.fragment

import android.graphics.Color
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evlalio.adapter.NfcRecordMainListAdapter
import com.evlalio.bean.DeviceInspectItem
import com.evlalio.bean.RecordTongJiBean
import com.evlalio.callback.OnRecyclerItemTouchListener
import com.evlalio.until.Contants
import com.evlalio.until.DateUtils
import com.evlalio.until.SharedUtils
import com.evlalio.until.ToastUtils
import com.evlalio.until.Utils
import com.evlalio.until.log.YLog
import com.evlalio.until.view.datepicker.FilterPopWindow
import com.google.gson.Gson
import com.weldalia.common.R
import quarelor.system.dlgk.com.arcgis_app.R as AppR
import org.json.JSONArray
import org.json.JSONObject

/**
 * 巡检记录统计，主界面
 */
class NfcDevicesRecordMainFragment : AbFragment() {
    private var noDataViewLy:LinearLayout? = null
    private var recyclerView: RecyclerView? = null
    private var fiterTextView: TextView? = null
    lateinit var MyAdapter: NfcRecordMainListAdapter
    private var fiterDefultTextView: TextView? = null
    internal var filterPopWindow: FilterPopWindow? = null
    private lateinit var layerJson: JSONArray
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private val HTTP_BIND_NFC_LIST = 1

    private var nfcReciveDialog: AlertDialog? = null
    /**
     * While the filter popup is open, an NFC uid is written into its search box. Once the popup
     * has been created but is hidden, the uid is dropped. Only before the popup has ever been
     * created does the confirmation dialog appear.
     */
    override fun onNfcDetect(uid:String){
        if (   filterPopWindow!= null){
           if (  filterPopWindow!= null && (  filterPopWindow!!.isShowing))
                filterPopWindow!!.setSearchTextByNfcNumber(uid)

        }else{
            reciveNfcDataDialog(uid)
        }
    }

    override fun reciveActivityResult(data:String) {
        reciveNfcDataDialog(data)
    }
    /**
     * The last applied filter. A single-day filter sets dateValue and clears stValue/etValue, a
     * range does the reverse, and searchValue travels with either.
     */
    private var stValue=""
    private var etValue=""
    private var dateValue=""
    private var searchValue=""

    /**
     * Returns early when the fragment is not added. On confirm, the received text becomes
     * searchValue and the list is requested again with the current date or range filter kept.
     */
    private fun reciveNfcDataDialog(message:String){
        if (!isAdded()) {
            return;
        }
        nfcReciveDialog = AlertDialog.Builder(mContext)
            .setTitle(R.string.tip)
            .setMessage(AppR.string.nfc_receive_data)
            .setPositiveButton(R.string.sure) { dialog, which ->
                searchValue=message
               requestNfcBindList(stValue,etValue,dateValue,message)
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel){dialog, which ->
                dialog.dismiss()
            }.create()
        nfcReciveDialog?.show()

    }


    /**
     * The popup is released through its own onDestory, and only if it was ever created.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (  filterPopWindow!= null){
            filterPopWindow!!.onDestory()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            mParentAty.set_Title_Text_Center("统计列表")
        }
    }

    override fun findViews() {
        recyclerView = findViewById(AppR.id.my_recycler_view) as RecyclerView
        mSwipeRefreshLayout = findViewById(AppR.id.srl_refresh1) as SwipeRefreshLayout
        fiterDefultTextView = findViewById(AppR.id.add_defult_tv) as TextView
        fiterTextView = findViewById(AppR.id.fiter_tv) as TextView
        noDataViewLy = findViewById(AppR.id.no_data_ly) as LinearLayout
        findViewById(AppR.id.tool_bar).visibility = View.VISIBLE
        mParentAty.set_Title_Text_Center("统计列表")
        findViewById(AppR.id.fiter_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showFilterPopwindow()
            }

        })
        // Tapping the empty view retries the request with the last applied filter.
        noDataViewLy?.setOnClickListener { requestNfcBindList(stValue,etValue,dateValue,searchValue) }
        fiterDefultTextView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onRefresh()
            }
        })

    }

    /**
     * Resets every filter to today's date only, formatted yyyy-MM-dd. Nulls are passed so that the
     * request carries just the date, and the label shows the same date.
     */
    fun onRefresh() {
        val currentTime = DateUtils.getCurrentTime("yyyy-MM-dd")
        stValue=""
        etValue=""
        searchValue=""
        dateValue=currentTime
        fiterTextView?.setText(currentTime)
        requestNfcBindList(null,null,currentTime,null)

    }

    /**
     * The popup is created on first use and reused after that. A count confirm applies one date
     * and clears the range. A day confirm applies a range, clears the date and shows it as
     * "start-end". Both store the search text and request the list again.
     */
    private fun showFilterPopwindow() {

        if (filterPopWindow == null) {
            filterPopWindow = FilterPopWindow(mParentAty, object : FilterPopWindow.FilterCallback {
                override fun exitFilter() {

                }

                override fun onSelectCountConfirm(date: String,searchText:String) {
                    fiterTextView?.text = date
                    dateValue=date
                    stValue=""
                    etValue=""
                    searchValue=searchText
                    requestNfcBindList(null,null,date,searchText)
                }

                override fun onSelectDayConfirm(newstDate: String, newetDate: String,searchText:String) {
                    fiterTextView?.text = "$newstDate" + "-" + newetDate
                    dateValue=""
                    stValue=newstDate
                    etValue=newetDate
                    searchValue=searchText
                    requestNfcBindList(newstDate,newetDate,null,searchText)
                }

            })
        }
        filterPopWindow!!.showAsDropDown(findViewById(AppR.id.tool_bar))

    }

    override fun getLayoutId(): Int {
        return AppR.layout.device_nfc_records_main
    }

    override fun initViews() {
        super.initViews()
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189))
        // A pull-to-refresh resets to today's filter; it does not reapply the current filter.
        mSwipeRefreshLayout.setOnRefreshListener {

            onRefresh()
        }

        // The adapter holds dataList itself, and parseBindNfcListInfo clears and refills that same
        // list. Replacing the list object would detach it from the adapter.
        MyAdapter = NfcRecordMainListAdapter(dataList)
        recyclerView?.layoutManager = LinearLayoutManager(mContext)
        recyclerView?.adapter = MyAdapter
        recyclerView?.addItemDecoration(DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL))

        recyclerView?.run {
            // A click opens the detail list for that layer, passing its table and layer names plus
            // all four current filter values. Any exception, such as a position outside dataList,
            // is caught and printed.
            addOnItemTouchListener(object : OnRecyclerItemTouchListener(this) {
                override fun onItemClick(vh: RecyclerView.ViewHolder, position: Int, x: Float, y: Float) {
                    try {
                        YLog.writeLog("onItemClick $position")
                        if (dataList[position] != null)

                            mParentAty.addFragment1(
                                NfcDeviceRecordList.newInstance(
                                    dataList[position].tableName,
                                    dataList[position].layerName,
                                    stValue,
                                    etValue,
                                    dateValue,
                                    searchValue
                                  ), AppR.id.fl_main, NfcDeviceRecordList.TAG
                            )


                    } catch (e: Exception) {

                        e.printStackTrace()
                    }

                }
            })

        }
        // initData must run before onRefresh, because requestNfcBindList reads the lateinit
        // layerJson.
        initData()
        onRefresh()


    }

    /**
     * Turns the stored DeviceInspectItem JSON into an array of {layerName, tableName} objects,
     * which is sent as "data". A stored value that is empty or contains no items leaves the array
     * empty, and then requestNfcBindList sends nothing.
     */
    private fun initData() {
        val jsonArry = JSONArray()
        val layerNams = SharedUtils.get_Device_inpect_list(mContext, "")

        if (!TextUtils.isEmpty(layerNams)) {

            val layerList = Gson().fromJson(layerNams, Array<DeviceInspectItem>::class.java).toMutableList()
            if (layerList.size > 0) {
                for (item in layerList) {
                    val jsonObject = JSONObject()
                    jsonObject.put("layerName",item.Name)
                    jsonObject.put("tableName",item.Table_Name)
                    jsonArry.put(jsonObject)
                }
            }
        }

        layerJson=jsonArry


    }

    /**
     * The loading dialog is dismissed for every message. For the list reply, flag "0" carries the
     * response body to parse and "-1" carries an error text shown as a toast. Any other flag only
     * stops the refresh spinner.
     */
    override fun handleMsg(msg: Message?) {
        dismissDialog()
        val json = msg?.data?.getString("json")
        val flag = msg?.data?.getString("flag")
        when (msg?.what) {

            HTTP_BIND_NFC_LIST -> {
                YLog.writeLog("信息:$json")
                mSwipeRefreshLayout.isRefreshing = false
                mSwipeRefreshLayout.isEnabled = true
                if (flag == "0") {
                    parseBindNfcListInfo(json)
                } else if (flag == "-1") {
                    ToastUtils.showShort(mContext, json)
                }
            }


        }// end switch

    }


    /**
     * Sends startTime/endTime only when both are non-empty, and date and searchText only when
     * non-empty. Example: onRefresh passes (null, null, today, null), so the body holds type,
     * projectId, id, data and date. If the user details do not parse, or layerJson is empty, no
     * request is made and the empty view is shown.
     */
    private fun requestNfcBindList(start:String?,end:String?,date:String?,search:String?) {
        val result = Utils.analyseUserMsg(SharedUtils.getUserDetails(mContext))
        if (result != null ) {
            if (layerJson.length()>0){
                val jsonObject = JSONObject()
                jsonObject.put("type", "nfc_inspect_record_statistics")
                jsonObject.put("projectId", result.fid)
                jsonObject.put("id", result.id)
                jsonObject.put("data", layerJson)
                if (!TextUtils.isEmpty(start)&&!TextUtils.isEmpty(end)){
                    start?.also {
                        jsonObject.put("startTime", start)

                    }
                    end?.also {
                        jsonObject.put("endTime", end)

                    }

                }
                if (!TextUtils.isEmpty(date)&&date!=null)
                    jsonObject.put("date", date)
                if (!TextUtils.isEmpty(search)&&search!=null)
                    jsonObject.put("searchText", search)
                showDialog()
                requestData(HTTP_BIND_NFC_LIST, 2, Contants.getHttpUrl(), jsonObject.toString())
                return
            }

        }
        mSwipeRefreshLayout.isRefreshing = false
        noDataViewLy?.visibility = View.VISIBLE

    }


    var dataList = mutableListOf<RecordTongJiBean>()

    /**
     * On ret 0, the list is cleared and gets one RecordTongJiBean per entry of "data", built from
     * its layerName, tableName and total array. Any other ret shows the server's message. Parse
     * errors are caught and shown as a toast.
     */
    fun parseBindNfcListInfo(json: String?) {

        try {
            var jsonObject=JSONObject(json)
            if (jsonObject.getInt("ret") == 0) {
             var datas=jsonObject.getJSONArray("data")
                if (dataList.size>0){
                    dataList.clear()
                }

                    for (i in 0..datas.length()-1){
                        var jObject=datas.getJSONObject(i)
                        var  layerName=jObject.getString("layerName")
                        var  tableName=jObject.getString("tableName")
                        var  total=jObject.getJSONArray("total")
                        var bean=RecordTongJiBean(layerName, tableName, total)
                        dataList.add(bean)
                    }
                    // The empty view shows only when no layer came back. The adapter is refreshed
                    // in both cases.
                    if (dataList.isEmpty()){
                        noDataViewLy?.visibility = View.VISIBLE
                        MyAdapter.notifyDataSetChanged()
                    }else{
                        noDataViewLy?.visibility = View.GONE
                        MyAdapter.notifyDataSetChanged()
                    }
            } else {
                ToastUtils.showShort(mContext, jsonObject.getString("message"))
            }

        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showShort(mContext, e.toString())

        }
    }

    companion object {
        fun newInstance(): NfcDevicesRecordMainFragment {
            return NfcDevicesRecordMainFragment()
        }

        @JvmField
        var TAG = NfcDevicesRecordMainFragment.javaClass.name
    }
}
