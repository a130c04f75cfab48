/*
 * Entry screen for event management with two clickable rows. One starts EventListActivity; the
 * other adds an EventUploadFragement into the host's fl_main container. On each resume it resets
 * the host title and re-reads the stored new-event count to show or hide a badge.
 */
package com.evlalio.fragment

import android.content.Intent
import android.view.View
import quarelor.system.dlgk.com.arcgis_app.R
import com.evlalio.activity.EventListActivity
import com.evlalio.until.SharedUtils
import kotlinx.android.synthetic.main.event_mainfl.*

class EventMainFragment : BaseFragment(),View.OnClickListener {



    companion object {


        fun newInstance() : EventMainFragment {
            return EventMainFragment().apply {

            }
        }
    }

    override fun onResume() {
        super.onResume()
        mParentAty.set_Title_Text_Center("事件管理")


        // Called on resume rather than in initViews, so a count changed elsewhere is shown after
        // returning here.
        showRedDot()
    }

    override fun findViews() {

    }

    private fun showRedDot() {
        val eventNewNum = SharedUtils.getEventNewNum(mContext)
        // Zero or less hides the badge with GONE, freeing its space. Otherwise the number is shown
        // as text, e.g. 3 gives "3".
        if (eventNewNum > 0) {
            tv_event_new_num.visibility = View.VISIBLE
            tv_event_new_num.setText("${eventNewNum}")
        } else {
            tv_event_new_num.visibility = View.GONE
        }
    }

    override fun initViews() {
        ll_event_record.setOnClickListener(this)
        ll_event_upload.setOnClickListener(this)
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.ll_event_record -> {
                startActivity(Intent(mContext, EventListActivity::class.java))
            }

            // Opens the upload form with 0, an empty string and zero coordinates, registered under
            // the tag "EventUploadFragement".
            R.id.ll_event_upload -> {
                //事件上报
                mParentAty.addFragment(EventUploadFragement.newInstance(0,"",0.0,0.0), R.id.fl_main,"EventUploadFragement")
            }



        }
    }



    override fun getLayoutId() = R.layout.event_mainfl
}
