/*
 * Binds a list of security-check plans, one card per plan, with its name, type, date range,
 * inspectors and four counts, each count having its own button. Binding happens in the
 * onBindViewHolder override rather than in convert. Each button reports the row position and a
 * code for which count was tapped to the listener set through setOnItemClickListener, which must
 * be set before the first click.
 */
package com.evlalio.adapter

import quarelor.system.dlgk.com.arcgis_app.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evlalio.bean.SecurityCheckPlanItem

class SecurityCheckPlanAdapter(data: MutableList<SecurityCheckPlanItem>?) : BaseQuickAdapter<SecurityCheckPlanItem, BaseViewHolder>(R.layout.item_security_check_plan, data) {

    /**
     * Left empty because onBindViewHolder below is overridden without calling super, so the base
     * class never reaches this method.
     */
    override fun convert(helper: BaseViewHolder, item: SecurityCheckPlanItem?) {

    }

    /**
     * Stays null until setOnItemClickListener is called, and every button lambda dereferences it
     * with !!.
     */
    private var myItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        myItemClickListener = onItemClickListener
    }

    /**
     * Reads the item straight from data by adapter position.
     */
    override fun onBindViewHolder(helper: BaseViewHolder, position: Int) {
        val item = data[position]
        helper.setText(R.id.tv_plan_name, item.name)
        helper.setText(R.id.tv_plan_type, item.type)
        helper.setText(R.id.tv_plan_desc, "任务时间：" + item.startDate + " — " + item.endDate)
        helper.setText(R.id.tv_plan_userNames, "安检人员：" + item.userNames)

        helper.setText(R.id.tv_total_count, item.yonghuCount.toString())
        helper.setText(R.id.tv_CheckCount_count, item.checkCount.toString())
        helper.setText(R.id.tv_unCheckCount_count, item.unCheckCount.toString())
        // Derived rather than read from the item: with yonghuCount 10, checkCount 6 and
        // unCheckCount 1, the text is 3.
        helper.setText(R.id.tv_uncomplete_count, (item.yonghuCount - item.checkCount - item.unCheckCount).toString())

        // The second argument follows the codes listed on the interface; the position is the one
        // captured at bind time.
        helper.setOnClickListener(R.id.btn_total_count, {
            myItemClickListener!!.onItemClick(position, 0)
        })

        helper.setOnClickListener(R.id.btn_CheckCount_count, {
            myItemClickListener!!.onItemClick(position, 1)
        })

        helper.setOnClickListener(R.id.btn_unCheckCount_count, {
            myItemClickListener!!.onItemClick(position, 2)
        })

        helper.setOnClickListener(R.id.btn_uncomplete_count, {
            myItemClickListener!!.onItemClick(position, 3)
        })
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, btn: Int)  //0,全部  1，完成 2，无签收  3，未完成
    }
}
