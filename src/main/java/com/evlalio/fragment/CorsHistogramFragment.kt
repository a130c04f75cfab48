/*
 * Shows the satellites from the latest GNSS reading as a list. While the fragment is resumed it is
 * registered with the device manager. Each GnssInfo it receives is wrapped in a Message and
 * handled later through weakHandler. The satellite values then replace the contents of mData, and
 * the adapter is told to redraw. MyAdapter holds the same mData object, so an update changes the
 * list in place and needs no new adapter.
 */
package com.evlalio.fragment

import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import quarelor.system.dlgk.com.arcgis_app.R
import com.evlalio.serial.cors.DeviceManager
import com.evlalio.serial.cors.GnssInfoReceiver
import com.evlalio.serial.satellite.data.GnssInfo
import com.evlalio.serial.satellite.data.SatelliteInfo
import com.evlalio.until.application.timer.WeakHandler

class CorsHistogramFragment: BaseFragment(), GnssInfoReceiver {
    companion object {
        fun newInstance(): CorsHistogramFragment {
            return CorsHistogramFragment()
        }
    }

    private var listView: ListView? = null
    var myAdapter:MyAdapter? = null
    private var weakHandler: WeakHandler? = WeakHandler { msg ->
        handleMessage(msg)
        false
    }

    /**
     * This list object is passed by reference to MyAdapter, so updateData must change it in place
     * and not replace it.
     */
    private val mData = mutableListOf<SatelliteInfo>()

    override fun findViews() {
        listView = findViewById(R.id.data_listView) as ListView
    }

    override fun initViews() {
        mParentAty.set_Title_Text_Center("定位信息")
        // 初始化适配器
        initAdapter()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_histogram_data
    }

    override fun onResume() {
        super.onResume()
        // Readings are received only between onResume and onPause.
        DeviceManager.getInstance().regGnssInfoReceiver(this)
    }

    override fun onPause() {
        super.onPause()
        DeviceManager.getInstance().unregGnssInfoReceiver(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops queued messages so no list update is handled after the fragment is destroyed.
        weakHandler?.removeCallbacksAndMessages(null)
    }

    override fun onGnssReceive(gnssInfo: GnssInfo) {
        Log.i("devtag","CorsHistogramFragment onGnssReceive")
        // The receive callback does not touch the list itself; the update happens when the handler
        // delivers this message to handleMessage.
        val msg = Message()
        msg.obj = gnssInfo
        weakHandler?.sendMessage(msg)
    }

    private fun handleMessage(msg: Message) {
        val obj = msg.obj
        // A message whose obj is not a GnssInfo is ignored.
        if (obj is GnssInfo) {
            // Only the map's values are shown, in the map's own iteration order; the keys are
            // discarded.
            val dataList = obj.satelliteInformation.values
            updateData(dataList)
        }
    }

    inner class MyAdapter(data: List<SatelliteInfo>): BaseAdapter(){
        var list:List<SatelliteInfo>? = data
            private set

        override fun getCount(): Int {
            if (list != null) {
                return list!!.size
            }
            return 0
        }

        override fun getItem(position: Int): Any? {
            // Rows read from list directly in getView, so no item object is needed here.
            return null
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: ViewHolder
            val view: View

            // A new row is inflated only when nothing is recycled. The ViewHolder is stored in the
            // view's tag, so the five TextView lookups happen once per row view.
            if (convertView == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_histogram_layout, null)
                holder = ViewHolder()

                holder.tv_prn = view.findViewById(R.id.tv_prn) as TextView
                holder.tv_signal = view.findViewById(R.id.tv_signal) as TextView
                holder.tv_elevation = view.findViewById(R.id.tv_elevation) as TextView
                holder.tv_azimuth = view.findViewById(R.id.tv_azimuth) as TextView
                holder.tv_status = view.findViewById(R.id.tv_status) as TextView

                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }

            val info = list!![position]
            if (info != null) {
                // The state type label and prn are joined with no separator.
                holder.tv_prn!!.text = "${info.stateType.lable}${info.prn}"
                holder.tv_signal!!.text = info.signal
                holder.tv_azimuth!!.text = info.azimuth
                holder.tv_elevation!!.text = info.elevation
                holder.tv_status!!.text = info.stateStatus.label
            }

            return view
        }

        inner class ViewHolder{
            var tv_prn: TextView? = null
            var tv_signal: TextView? = null
            var tv_elevation: TextView? = null
            var tv_azimuth: TextView? = null
            var tv_status: TextView? = null
        }
    }

    private fun initAdapter() {
        // listView must already be found here; if it is null, the safe call leaves the list
        // without an adapter.
        myAdapter = MyAdapter(mData)
        listView?.adapter = myAdapter
    }

    fun updateData(newData: Collection<SatelliteInfo>) {
        // clear followed by addAll replaces all rows, so an empty collection empties the list.
        mData.clear()
        mData.addAll(newData)
        myAdapter?.notifyDataSetChanged() // 通知适配器数据已更改
    }
}
