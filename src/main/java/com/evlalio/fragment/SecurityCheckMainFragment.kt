/*
 * Home menu for the household safety check feature, made of four tappable entries that each open
 * an activity. findViews looks up the entries and initViews makes this fragment their click
 * listener. onClick then routes on the view id. The two risk entries open the same list activity
 * and tell it apart by the type extra.
 */
package com.evlalio.fragment

import android.content.Intent
import android.view.View
import android.widget.LinearLayout

import quarelor.system.dlgk.com.arcgis_app.R

import com.evlalio.activity.SecurityCheckPlanActivity
import com.evlalio.activity.SecurityCheckRecordListActivity
import com.evlalio.activity.SecurityCheckRiskListActivity

/**
 * 入户安检
 */
class SecurityCheckMainFragment :
    BaseFragment(), View.OnClickListener {

    //入户安检 -  任务制定
    private var securityCheckPlanLy: LinearLayout? = null
    //入户安检 -  我的记录
    private var securityCheckRecordLy: LinearLayout? = null
    //入户安检 -  实时风险-工商业
    private var securityCheckRiskLy_1: LinearLayout? = null
    //入户安检 -  实时风险-居民
    private var securityCheckRiskLy: LinearLayout? = null

    /**
     * Resets the shared title whenever the fragment becomes visible, so a title set by another
     * screen does not linger.
     */
    override fun onResume() {
        super.onResume()
        mParentAty.set_Title_Text_Center("入户安检")
    }

    override fun findViews() {
        securityCheckPlanLy = findViewById(R.id.ll_security_check_plan) as LinearLayout
        securityCheckRecordLy = findViewById(R.id.ll_security_check_my_record) as LinearLayout
        securityCheckRiskLy_1 = findViewById(R.id.ll_security_check_risk_1) as LinearLayout
        securityCheckRiskLy = findViewById(R.id.ll_security_check_risk) as LinearLayout
    }

    /**
     * Uses the fields set in findViews, and the safe calls skip any entry that was not found.
     */
    override fun initViews() {
        securityCheckPlanLy?.setOnClickListener(this)
        securityCheckRecordLy?.setOnClickListener(this)
        securityCheckRiskLy_1?.setOnClickListener(this)
        securityCheckRiskLy?.setOnClickListener(this)
    }

    /**
     * An id that matches none of the branches, or a null view, does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_security_check_plan -> {
                // 任务制定
                startActivity(Intent(mContext, SecurityCheckPlanActivity::class.java))
            }
            R.id.ll_security_check_my_record -> {
                // 我的记录
                startActivity(Intent(mContext, SecurityCheckRecordListActivity::class.java))
            }
            R.id.ll_security_check_risk_1 -> {
                //缺陷列表 -工商业
                val intent = Intent(mContext, SecurityCheckRiskListActivity::class.java)
                // Marks the list as the industrial and commercial variant, and the
                // ll_security_check_risk branch below passes the resident variant instead.
                intent.putExtra("type", "工商")
                startActivity(intent)
            }
            R.id.ll_security_check_risk -> {
                //缺陷列表 -居民
                val intent = Intent(mContext, SecurityCheckRiskListActivity::class.java)
                intent.putExtra("type", "居民")
                startActivity(intent)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.security_check_mainfl

    companion object {
        /**
         * Takes no arguments, so the fragment needs no Bundle to start.
         */
        fun newInstance(): SecurityCheckMainFragment = SecurityCheckMainFragment()
    }
}
