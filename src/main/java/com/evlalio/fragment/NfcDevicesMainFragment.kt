/*
 * Serves as the device-inspection home page: five image buttons open inspection, record, binding
 * and cycle-inspection screens, or push the person assessment fragment into fl_main. A badge shows
 * the new cycle-task count stored in SharedUtils; it is set when views are built and again on
 * every resume, so a count changed on another screen appears once the user returns.
 */
package com.evlalio.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import quarelor.system.dlgk.com.arcgis_app.R
import com.evlalio.activity.DevicesCycleInspectMainActivity
import com.evlalio.activity.DevicesInspectActivity
import com.evlalio.activity.DevicesInspectRecordsActivity
import com.evlalio.until.SharedUtils

/**
 * nfc检查主页
 */
class NfcDevicesMainFragment : BaseFragment(), View.OnClickListener {
    companion object {
        fun newInstance(): NfcDevicesMainFragment {
            val fragment = NfcDevicesMainFragment()
            return fragment
        }
    }
    /**
     * The title and the badge are reset each time the page becomes visible again, e.g. after
     * returning from another fragment or screen.
     */
    override fun onResume() {
        super.onResume()
        mParentAty.set_Title_Text_Center("设备检查")
        showCycleTaskRedDot()
    }

    override fun getLayoutId(): Int = R.layout.nfc_mainfl

    override fun initViews() {
        requireView().findViewById<ImageView>(R.id.ll_event_upload)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ll_event_record)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ll_devices_nfc_unbind)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ll_cycle_inspect)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ll_cycle_kaohe)?.setOnClickListener(this)
        // The badge is set here and again on resume, after the cycle screen has counted the tasks.
        showCycleTaskRedDot()
    }

    /**
     * Any count above zero is shown as text; zero or a negative value hides the badge.
     */
    private fun showCycleTaskRedDot() {
        val taskNum = SharedUtils.getCycleTaskNewNum(mContext)
        if (taskNum > 0) {
            requireView().findViewById<TextView>(R.id.tv_cycle_new_num).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_cycle_new_num).text = taskNum.toString()
        }
        else {
            requireView().findViewById<TextView>(R.id.tv_cycle_new_num).visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_event_upload -> {       //上报检查
                startActivity(Intent(mContext, DevicesInspectActivity::class.java))
            }
            R.id.ll_event_record -> {       //巡查记录
                startActivity(Intent(mContext, DevicesInspectRecordsActivity::class.java))
            }
            // Binding reuses the records activity; the toBindListRecord extra set to yes is the
            // only difference from the record button.
            R.id.ll_devices_nfc_unbind -> {       //绑定设备
                val intent = Intent(mContext, DevicesInspectRecordsActivity::class.java)
                intent.putExtra("toBindListRecord", "yes")
                startActivity(intent)
            }
            R.id.ll_cycle_inspect -> {      //周期巡检
                startActivity(Intent(mContext, DevicesCycleInspectMainActivity::class.java))
            }
            // Unlike the other buttons, this one stays in the same activity and adds a fragment
            // into fl_main.
            R.id.ll_cycle_kaohe -> {      //人员设备考核信息
                mParentAty.addFragment(CycleDevicePersonRecordsFragment.newInstance(), R.id.fl_main, "CycleDevicePersonRecordsFragment")
            }
        }
    }

    /**
     * Empty, since initViews finds every view it needs through requireView.
     */
    override fun findViews() {
    }

}
