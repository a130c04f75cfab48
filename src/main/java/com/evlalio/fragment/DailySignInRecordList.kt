/*
 * Loads the signed-in user's attendance records from the server into a list that the adapter
 * shares, and requests them again when an edit returns saved. initViews wires the row click and
 * sends the first request, handleMsg fills the list from the reply, and onActivityResult repeats
 * the request after REQUEST_MODIFY comes back with RESULT_OK.
 */
package com.evlalio.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Message
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quarelor.system.dlgk.com.arcgis_app.R
import com.evlalio.activity.EventMainActivity
import com.evlalio.adapter.DailySignInRecordAdapter
import com.evlalio.bean.DailySignInBean
import com.evlalio.callback.OnRecyclerItemTouchListener
import com.evlalio.until.Contants
import com.evlalio.until.SharedUtils
import com.evlalio.until.ToastUtils
import com.evlalio.until.Utils
import com.google.gson.Gson
import org.json.JSONObject

/**
 * 打卡记录: the signed-in user's clock-ins, one row each. A row opens the clock-in for editing
 * (EventMainActivity "dailySignInModify"); the list is fetched again when an edit was saved.
 */
class DailySignInRecordList : BaseFragment() {
    private lateinit var rvList: RecyclerView
    /**
     * The adapter holds this same list, so handleMsg clears and refills it in place rather than
     * replacing it.
     */
    private val records = ArrayList<DailySignInBean>()

    override fun onResume() {
        super.onResume()
        mParentAty.set_Title_Text_Center("打卡记录")
    }

    override fun getLayoutId(): Int = R.layout.fragment_daily_sign_in_record_list

    override fun findViews() {
        rvList = findViewById(R.id.rvList) as RecyclerView
    }

    override fun initViews() {
        rvList.layoutManager = LinearLayoutManager(mContext)
        rvList.adapter = DailySignInRecordAdapter(records)
        rvList.addOnItemTouchListener(object : OnRecyclerItemTouchListener(rvList) {
            override fun onItemClick(vh: RecyclerView.ViewHolder, position: Int, x: Float, y: Float) {
                val extra = Bundle()
                // The clicked record goes into a nested bundle under "extra", and is keyed "bean"
                // inside it.
                extra.putParcelable("bean", records[position])
                val intent = Intent(mContext, EventMainActivity::class.java)
                    .putExtra("goto", "dailySignInModify").putExtra("extra", extra)
                // The request is started on the parent activity with REQUEST_MODIFY as its code.
                mParentAty.startActivityForResult(intent, REQUEST_MODIFY)
            }
        })
        requestRecords()
    }

    private fun requestRecords() {
        // Without stored user details, no request is sent and no loading dialog is shown.
        val user = Utils.analyseUserMsg(SharedUtils.getUserDetails(mContext)) ?: return
        val data = JSONObject().put("project", user.project).put("createUid", user.id)
        showLoadingDialog("数据加载中，请稍后...")
        requestData(1, 2, Contants.getHttpUrl(), JSONObject().put("type", "get_attendance_info").put("data", data).toString())
    }

    override fun handleMsg(msg: Message?) {
        dismissLoadingDialog()
        val json = msg?.data?.getString("json")
        // Any flag other than "0" shows the raw reply text as a toast.
        if (msg?.data?.getString("flag") != "0") {
            ToastUtils.showShort(mContext, json)
            return
        }
        val reply = JSONObject(json)
        // A non-zero ret shows the server message and keeps the current rows.
        if (reply.getInt("ret") != 0) {
            ToastUtils.showShort(mContext, reply.getString("message"))
            return
        }
        records.clear()
        // The data array is parsed straight into DailySignInBean objects.
        records.addAll(Gson().fromJson(reply.getJSONArray("data").toString(), Array<DailySignInBean>::class.java))
        rvList.adapter?.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_MODIFY && resultCode == Activity.RESULT_OK) {
            requestRecords()
        }
    }

    companion object {
        const val REQUEST_MODIFY = 130

        @JvmStatic
        fun newInstance() = DailySignInRecordList()
    }
}
