package com.evlalio.fragment

import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evlalio.adapter.NfcBindListAdapter
import com.evlalio.bean.NfcBindBean

/**
 * NFC设备绑定与解绑记录
 */
private var MyAdapter: NfcBindListAdapter? = null
/**
 * Request tags tell apart the replies that arrive in one HTTP callback.
 */
private val HTTP_BIND_NFC_LIST = 1       //绑定列表请求
private val HTTP_BIND_NFC_UNBIND = 2     //解绑定请求
private val HTTP_DATA_LIST = 3
private var isPull_To_Refresh = false//是否是下拉刷新
/**
 * Package-visible, shared list of bind records.
 */
var dataList: MutableList<NfcBindBean> = ArrayList()
private var recyclerView: RecyclerView? = null
private var mSwipeRefreshLayout: SwipeRefreshLayout? = null
/**
 * Pages count from 1, and totalPage starts at 1 until a reply sets it.
 */
private var currentPage = 1
private var totalPage = 1
private var notDataView: View? = null//无数据时显示的空白View
private var stValue = ""
private var etValue = ""
private var dateValue = ""
private var searchValue = ""
private var usergroup = ""
/**
 * -1 means no row is pending removal.
 */
private var removePosition = -1
private var fiterTextView: TextView? = null
private var spinner: Spinner? = null
