/*
 * Shows the raw text stream from the GNSS receiver as a scrolling list of lines and lets the user
 * send a typed command to the device. While the fragment is resumed it is registered with
 * DeviceManager, so each onGnssReceive wraps the data text in a Message for weakHandler, whose
 * callback runs handleMessage. handleMessage appends the text to strBuffer, re-splits the whole
 * buffer on CRLF into dataList, tells MyAdapter to redraw, then smooth-scrolls to the last line
 * through ScrollSpeedLinearLayoutManger. Buttons toggle hex display and pausing, clear the buffer,
 * or send the command.
 */
package com.evlalio.fragment

import android.content.Context
import android.graphics.PointF
import android.os.Message
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import quarelor.system.dlgk.com.arcgis_app.R

import com.evlalio.serial.cors.DeviceManager
import com.evlalio.serial.cors.GnssInfoReceiver
import com.evlalio.serial.satellite.data.GnssInfo
import com.evlalio.until.ToastUtils
import com.evlalio.until.Utils
import com.evlalio.until.application.timer.WeakHandler

class DebugMainFragment : BaseFragment(), GnssInfoReceiver {

    private var myAdapter : MyAdapter? = null
    private var recycleview : RecyclerView? = null
    /**
     * When true, new data is appended as hex text instead of raw characters; flipped by the
     * display-mode button.
     */
    private var isByte = false
    /**
     * When true, handleMessage drops incoming data, so lines received while paused are never shown
     * later.
     */
    private var isStop = false
    private var isSave = false
    /**
     * Holds the displayed text; its CRLF-separated pieces become dataList, and handleMessage trims
     * it so it stays near 5000 characters.
     */
    private val strBuffer = StringBuffer()
    /**
     * Appended only while isSave is true, and reset to empty once it reaches 5000 characters.
     */
    private val saveBuffer = StringBuffer()
    private val STANDARD_NMEA_EOS = "\r" + "\n" //字符串分割

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause means data arrives only while the fragment
        // is resumed.
        DeviceManager.getInstance().regGnssInfoReceiver(this)
    }

    override fun onPause() {
        super.onPause()
        DeviceManager.getInstance().unregGnssInfoReceiver(this)
    }

    companion object {
        fun newInstance(): DebugMainFragment {
            val serialPortFragment =
                DebugMainFragment()
            return serialPortFragment
        }
    }

    override fun findViews() {
        mParentAty.set_Title_Text_Center("串口调试")
        recycleview = findViewById(R.id.data_content) as RecyclerView
    }

    /**
     * Every message posted by onGnssReceive is routed to handleMessage.
     */
    private var weakHandler = WeakHandler { msg ->
        handleMessage(msg)
        return@WeakHandler false
    }

    override fun onDestroy() {
        super.onDestroy()
        // The null token asks the handler to drop every queued message and callback, so no late
        // data reaches handleMessage after destroy.
        weakHandler?.removeCallbacksAndMessages(null)
    }

    override fun initViews() {
        // initAdapter depends on recycleview having been found in findViews; if it is still null,
        // the safe calls skip adapter and layout setup.
        initAdapter()
        view!!.findViewById<Button>(R.id.btn_data_string).setOnClickListener{ v ->
            if (view!!.findViewById<Button>(R.id.btn_data_string).text.toString() == resources.getString(R.string.serial_data_string)) {
                isByte = true
                view!!.findViewById<Button>(R.id.btn_data_string).setText(resources.getString(R.string.serial_data_hex))

            } else if (view!!.findViewById<Button>(R.id.btn_data_string).text.toString()  == resources.getString(R.string.serial_data_hex)) {
                isByte = false
                view!!.findViewById<Button>(R.id.btn_data_string).setText(resources.getString(R.string.serial_data_string))

            }
        }

        view!!.findViewById<Button>(R.id.btn_data_pause).setOnClickListener{ v ->
            if (view!!.findViewById<Button>(R.id.btn_data_pause).text.toString() == resources.getString(R.string.serial_data_pause)) {
                isStop = true
                view!!.findViewById<Button>(R.id.btn_data_pause).text = resources.getString(R.string.serial_data_start)
            } else if (view!!.findViewById<Button>(R.id.btn_data_pause).text.toString() == resources.getString(R.string.serial_data_start)) {
                isStop = false
                view!!.findViewById<Button>(R.id.btn_data_pause).text = resources.getString(R.string.serial_data_pause)
            }
        }

        view!!.findViewById<Button>(R.id.btn_data_save).setOnClickListener{ v ->

        }

        view!!.findViewById<Button>(R.id.btn_data_clear).setOnClickListener { v ->
            clearData()
        }

        view!!.findViewById<Button>(R.id.btn_send_command).setOnClickListener { v ->
            if(DeviceManager.getInstance().connectStatus){
                //驱动已启动
                val command = view!!.findViewById<EditText>(R.id.et_command_content).text.toString()
                if(TextUtils.isEmpty(command)){
                    ToastUtils.showShort(mContext,"发送内容不能为空")
                }else{
                    val statu : Boolean = DeviceManager.getInstance().sendCommand(command)
                    ToastUtils.showShort(mContext,"发送内容"+statu)
                }
            }else{
                ToastUtils.showShort(mContext,"串口未打开")
            }
        }
    }

    /**
     * 清除数据
     */
    private fun clearData() {
        // Only the display buffer and list are reset; saveBuffer keeps its content.
        if (strBuffer.length > 0) {
            strBuffer.setLength(0)
        }
        if (dataList.isNotEmpty()){
            dataList.clear()
            myAdapter?.notifyDataSetChanged()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.serialport_data_layout
    }

    private var dataList : MutableList<String> = mutableListOf()


    override fun onGnssReceive(gnssInfo: GnssInfo) {
        Log.i("lanfeng","DebugMainFragment onGnssReceive")
        val msg = Message()
        // Only the data text is forwarded; handleMessage casts msg.obj back to String.
        msg.obj = gnssInfo.dataSource
        weakHandler?.sendMessage(msg)
    }

    private fun handleMessage(msg: Message) {
        // While paused the message is discarded, not queued for later.
        if (isStop) return

        val data = msg.obj as String
            //刷新界面
            if(recycleview != null){
                if(data.length > 0){
                    if (isSave) {
                        if (saveBuffer.length >= 5000) {
                            saveBuffer.setLength(0)
                        }
                        saveBuffer.append(data)
                    }
                    // Once the buffer reaches 5000 characters, the oldest 4000 are deleted before
                    // appending; for example, a 5030-character buffer keeps its last 1030. The cut
                    // can fall mid-line, so the first row may show a partial line.
                    if (strBuffer.length >= 5000) {
                        strBuffer.delete(0, 4000)
                    }
                    //判断显示16进制还是字符串
                    if (isByte) {
                        // Hex mode converts each CRLF-separated line of the new chunk separately,
                        // from its UTF-8 bytes through Utils.byteArrayToHexString, and rejoins the
                        // results with CRLF so the split below still finds line breaks.
                        strBuffer.append(data.split(STANDARD_NMEA_EOS).joinToString(STANDARD_NMEA_EOS) { line ->
                            val buf: ByteArray = line.toByteArray()
                            Utils.byteArrayToHexString(buf)
                        })
                    } else {
                        strBuffer.append(data)
                    }
                    //分割字符串
                    val strings = strBuffer.split(STANDARD_NMEA_EOS)
                    if(strings.isNotEmpty() && recycleview != null){
                        dataList.clear()
                        dataList.addAll(strings)
                        myAdapter?.notifyDataSetChanged()
                        // Scrolls to the last row, at the speed set by
                        // ScrollSpeedLinearLayoutManger.
                        recycleview?.smoothScrollToPosition(dataList.size-1)
                    }
                }
            }
    }

    /**
     * Binds each dataList string to one item_debug_data row; it reads the fragment's list
     * directly, so every change to that list needs notifyDataSetChanged.
     */
    inner class MyAdapter : RecyclerView.Adapter<MyAdapter.MyViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val tv = LayoutInflater.from(mContext).inflate(R.layout.item_debug_data, parent, false)
            return MyViewHolder(tv)
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val data = dataList.get(position)
            holder.tvText.text = data
        }


        inner class MyViewHolder : RecyclerView.ViewHolder {
            var tvText: TextView
            constructor(itemView: View) : super(itemView) {
                tvText = itemView.findViewById<View>(R.id.tv_text) as TextView
            }
        }

    }

    fun initAdapter() {
        myAdapter = MyAdapter()
        recycleview?.setAdapter(myAdapter)
        val manger: LinearLayoutManager = ScrollSpeedLinearLayoutManger(mContext)
        recycleview?.setLayoutManager(manger)
    }

    /**
     * Linear layout manager whose smooth scrolls run at a fixed time per pixel.
     */
    inner class ScrollSpeedLinearLayoutManger(context: Context) :
        LinearLayoutManager(context) {

        private var MILLISECONDS_PER_INCH = 0.3f

        init {
            // Overwrites the 0.3f default; with density 3 this gives 0.3, and
            // calculateSpeedPerPixel divides by the density again, so when both metrics share one
            // density a scroll takes 0.1 ms per pixel.
            MILLISECONDS_PER_INCH = context.resources.displayMetrics.density * 0.1f
        }

        override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
            val linearSmoothScroller: LinearSmoothScroller =
                object : LinearSmoothScroller(recyclerView.context) {
                    override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
                        return this@ScrollSpeedLinearLayoutManger.computeScrollVectorForPosition(
                            targetPosition
                        )
                    }

                    override fun calculateSpeedPerPixel(
                        displayMetrics: DisplayMetrics
                    ): Float {
                        return MILLISECONDS_PER_INCH / displayMetrics.density
                    }
                    override fun getVerticalSnapPreference(): Int {
                        // Aligns the target row's top with the top of the list when the scroll
                        // ends.
                        return SNAP_TO_START
                    }
                }
            linearSmoothScroller.targetPosition = position
            startSmoothScroll(linearSmoothScroller)
        }

    }
}
