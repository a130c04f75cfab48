/*
 * Shows live GNSS receiver status: a satellite sky plot and signal chart, the fix time and state,
 * and a three-page pager of point, base-station and other figures. The fragment registers with
 * DeviceManager as a GnssInfoReceiver in onResume and unregisters in onPause. Each GnssInfo it
 * receives is posted through weakHandler; handleMessage stores it in localGnssinfo and calls
 * updateUI, which fills the top views and asks MyPagerAdapter to fill the page TextViews.
 * Checkboxes choose which constellations both satellite views draw, and the menu opens the debug,
 * histogram and link-setting fragments.
 */
package com.evlalio.fragment

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import quarelor.system.dlgk.com.arcgis_app.R
import com.evlalio.serial.cors.DeviceManager
import com.evlalio.serial.cors.GnssInfoReceiver
import com.evlalio.serial.satellite.ConstellationSignalView
import com.evlalio.serial.satellite.ConstellationView
import com.evlalio.serial.satellite.data.GnssInfo
import com.evlalio.until.application.timer.WeakHandler

//CUS RTK
class CorsSettingMainFragment : BaseFragment(), GnssInfoReceiver {
    //收到卫星信息
    override fun onGnssReceive(gnssInfo: GnssInfo) {
        // The GnssInfo is not applied here. It travels as message.obj to weakHandler, whose
        // callback passes it to handleMessage, so every view update happens from the handler.
        if (isAlive()&&weakHandler!=null) {
            val message = Message()
            message.obj = gnssInfo
            weakHandler.sendMessage(message)
        }
    }
    /**
     * Created once by initViewPager and reused if the view is built again. updateUI reaches the
     * page setters only through this reference.
     */
    private var myAdapter: MyPagerAdapter? = null  //底部ViewPager适配器
    /**
     * One indicator dot per page, indexed like the pages, so onPageSelected can enable the dot at
     * the new index and disable the one at lastIndex.
     */
    private lateinit var bottomPoints: MutableList<View> //滑动引导点容器
    /**
     * Index of the dot that is currently enabled. It starts at 0 because initBottomPoint enables
     * only dot 0.
     */
    private var lastIndex = 0
    /**
     * Latest snapshot passed on by handleMessage. updateUI and the three page setters read it and
     * write nothing while it is null.
     */
    private var localGnssinfo: GnssInfo?=null
    /**
     * Titles of the three pages (point, base station, other). Its size, 3, sets the adapter count,
     * the number of dots and the off-screen page limit, and onPageSelected shows the entry for the
     * selected page.
     */
    private val titlePoints = arrayOf("点位信息", "基站信息", "其他信息")
    companion object {
        fun newInstance() = CorsSettingMainFragment()
    }
    /**
     * The callback returns false after handleMessage, so under the Handler.Callback contract the
     * message is not reported as consumed.
     */
    private val weakHandler = WeakHandler(Handler.Callback { msg ->
        handleMessage(msg)
        false
    })
    override fun onDestroy() {
        super.onDestroy()
        // Drops any queued GnssInfo messages so that none is delivered after the fragment is
        // destroyed.
        weakHandler.removeCallbacksAndMessages(null)
    }
    fun isAlive(): Boolean {
        // Attached and showing its views (an epoch queued before the page was replaced arrives after
        // its views are gone). Both the receiver and handleMessage use this to decide whether to
        // touch the views.
        return mContext != null && view != null
    }
    override fun onPause() {//view不可见时被调用
        super.onPause()
        // This pairs with the registration in onResume, so GnssInfo only reaches this fragment
        // between resume and pause.
        DeviceManager.getInstance().unregGnssInfoReceiver(this)
    }
    override fun onResume() {//view可见时候
        super.onResume()
        //修改标题
        mParentAty.set_Title_Text_Center("设备配置")
        DeviceManager.getInstance().regGnssInfoReceiver(this)
    }
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Runs only because findViews called setHasOptionsMenu(true). It inflates the three
        // entries that onOptionsItemSelected handles.
        inflater.inflate(R.menu.cors_main_menu, menu);
        super.onCreateOptionsMenu(menu, inflater)
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_cus_rtk_main
    }
    override fun findViews() {
        // Without this flag onCreateOptionsMenu is not called for the fragment and the debug,
        // histogram and link entries never appear.
        setHasOptionsMenu(true)//设置顶部设置按钮
    }
    @SuppressLint("SetTextI18n")
    override fun initViews() {
        val view = requireView()


        // Each checkbox shows or hides one constellation in both the sky plot and the signal
        // chart, so the two views always filter the same systems. The views are looked up again on
        // every toggle.
        view.findViewById<CheckBox>(R.id.satellite_state_gps).setOnCheckedChangeListener { buttonView, isChecked ->
            view.findViewById<ConstellationView>(R.id.constellationView).setDisplayGps(isChecked)
            view.findViewById<ConstellationSignalView>(R.id.signalConstellationView).displayGps = isChecked
        }
        view.findViewById<CheckBox>(R.id.satellite_state_bd).setOnCheckedChangeListener { buttonView, isChecked ->
            view.findViewById<ConstellationView>(R.id.constellationView).setDisplayBd(isChecked)
            view.findViewById<ConstellationSignalView>(R.id.signalConstellationView).displayBd = isChecked
        }
        view.findViewById<CheckBox>(R.id.satellite_state_glonass).setOnCheckedChangeListener { buttonView, isChecked ->
            view.findViewById<ConstellationView>(R.id.constellationView).setDisplayGlonass(isChecked)
            view.findViewById<ConstellationSignalView>(R.id.signalConstellationView).displayGlonass = isChecked
        }
        view.findViewById<CheckBox>(R.id.satellite_state_galileo).setOnCheckedChangeListener { buttonView, isChecked ->
            view.findViewById<ConstellationView>(R.id.constellationView).setDisplayGalileo(isChecked)
            view.findViewById<ConstellationSignalView>(R.id.signalConstellationView).displayGalileo = isChecked
        }
        view.findViewById<CheckBox>(R.id.satellite_state_sbas).setOnCheckedChangeListener { buttonView, isChecked ->
            view.findViewById<ConstellationView>(R.id.constellationView).setDisplaySbas(isChecked)
            view.findViewById<ConstellationSignalView>(R.id.signalConstellationView).displaySbas = isChecked
        }

        //初始化底部信息
        initBootomLayout()
    }
    //顶部菜单选项
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each entry adds a new fragment into R.id.fl_main, tagged with that fragment's class
        // name. The result of super is returned whichever entry matched.
        when (item.itemId){
            R.id.data_debug ->{
                mParentAty.addFragment(DebugMainFragment.newInstance(), R.id.fl_main, "DebugMainFragment")
            }
            R.id.data_histogram ->{
                mParentAty.addFragment(CorsHistogramFragment.newInstance(), R.id.fl_main, "CorsHistogramFragment")
            }
            R.id.data_link_setting ->{//设备连接配置界面
                mParentAty.addFragment(CorsSettingFragment.newInstance(), R.id.fl_main, "CorsSettingFragment")
            }
        }
        return super.onOptionsItemSelected(item)
    }
    //处理获得的信息
    private fun handleMessage(msg: Message) {
        if (isAlive()) {
            val info = msg.obj
            // A message whose obj is not a GnssInfo is ignored. A valid one replaces the previous
            // snapshot before the redraw.
            if (info is GnssInfo) {
                localGnssinfo = info
                updateUI()
            }
        }
    }
    //===========================底部ViewPager相关设置=============================
    fun initBootomLayout() {
        initViewPager()
        // One dot per title, so the indicator count always equals the page count of 3.
        initBottomPoint(titlePoints.size)
    }
    private fun initBottomPoint(count: Int) {
        val view = requireView()
        // The list is created only once. The indicator layout is emptied before the new dots are
        // added, so it never shows dots from an earlier build.
        if (!::bottomPoints.isInitialized) {
            bottomPoints = ArrayList()
        }
        view.findViewById<LinearLayout>(R.id.viewpager_indicator).removeAllViews()
        for (i in 0 until count) {
            val point = ImageView(context)
            val llp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            llp.leftMargin = 10
            point.layoutParams = llp
            point.setBackgroundResource(R.drawable.guide_bottom_selector)
            // Only the first dot starts enabled, which matches the currentItem 0 set in
            // initViewPager.
            point.isEnabled = i == 0
            bottomPoints.add(i, point)
            view.findViewById<LinearLayout>(R.id.viewpager_indicator).addView(point)
        }
    }
    private fun initViewPager() {
        val view = requireView()
        if (myAdapter == null) {
            myAdapter = MyPagerAdapter()
        }
        view.findViewById<ViewPager>(R.id.viewpager).adapter = myAdapter
        view.findViewById<ViewPager>(R.id.viewpager).currentItem = 0
        // A limit of 3 keeps all three pages instantiated. The page setters depend on this: they
        // find their TextViews by id from the fragment's root view, so every page must stay
        // attached to the pager.
        view.findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit =titlePoints.size
        view.findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }
            override fun onPageSelected(position: Int) {
                // With 3 pages the modulo keeps the index in 0..2. For example, a swipe from page
                // 0 to page 2 enables dot 2, disables dot 0 and sets lastIndex to 2.
                val selectIndex = position % titlePoints.size
                view.findViewById<TextView>(R.id.tv_information_title).setText(titlePoints[selectIndex])
                bottomPoints[selectIndex].isEnabled = true
                bottomPoints[lastIndex].isEnabled = false
                lastIndex = selectIndex
            }
            override fun onPageScrollStateChanged(state: Int) {}
        })
    }
    inner class MyPagerAdapter : PagerAdapter() {
        override fun getCount(): Int {
            return titlePoints.size
        }
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough.
            return view === `object`
        }
        @SuppressLint("InflateParams")
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            var view: View? = null
            // Positions 0, 1 and 2 inflate the point, base-station and other layouts. Any other
            // position falls back to the point layout below.
            when (position) {
                0 -> {//点位信息
                    view = View.inflate(mContext, R.layout.viewpager_item_point_infor, null)
                }
                1 -> {//基站信息
                    view = View.inflate(mContext, R.layout.viewpager_item_base_station_infor, null)
                }
                2 ->{
                    view = View.inflate(mContext, R.layout.viewpager_item_other_infor, null)
                }
            }
            if (view == null){
                view = View.inflate(mContext, R.layout.viewpager_item_point_infor, null)
            }
            // The page is attached to the pager here because it was inflated with a null parent.
            container.addView(view)
            return view!!
        }
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as ImageView)
        }

        //设置点位信息
        @SuppressLint("SetTextI18n")
        fun setPointInforView(){
            // Looks up the TextViews from the fragment's root view, not from the page. This works
            // because the pager keeps all pages attached. The fields keep their previous text when
            // locationInfo is null.
            val view = requireView()
            if (localGnssinfo!=null){
                val locationInfo = localGnssinfo!!.locationInfo
                if(locationInfo != null){
                    view.findViewById<TextView>(R.id.tv_point_lat).text = locationInfo.lat
                    view.findViewById<TextView>(R.id.tv_point_lng).text = locationInfo.lng
                    view.findViewById<TextView>(R.id.tv_point_high).text = locationInfo.high
                    view.findViewById<TextView>(R.id.tv_point_hrms).text = locationInfo.hRms
                    view.findViewById<TextView>(R.id.tv_point_speed).text = locationInfo.speed
                    view.findViewById<TextView>(R.id.tv_point_direct).text = locationInfo.direction
                }
            }
        }
        //设置基站信息
        @SuppressLint("SetTextI18n")
        fun setBaseStationInforView(){
            val view = requireView()
            if (localGnssinfo!=null){
                val stationInfo = localGnssinfo!!.stationInfo
                if(stationInfo != null) {
                    // The station values are turned into text with toString, whereas the location
                    // fields are assigned as they are.
                    view.findViewById<TextView>(R.id.tv_station_lat).text = stationInfo.latitude.toString()
                    view.findViewById<TextView>(R.id.tv_station_lng).text = stationInfo.longtitude.toString()
                    view.findViewById<TextView>(R.id.tv_station_high).text = stationInfo.altitude.toString()
                    view.findViewById<TextView>(R.id.tv_station_distance).text = stationInfo.distance.toString()
                    view.findViewById<TextView>(R.id.tv_station_azimuth).text = stationInfo.azimuth.toString()
                }
            }
        }
        //设置其他信息
        @SuppressLint("SetTextI18n")
        fun setOtherInforView(){
            val view = requireView()
            if (localGnssinfo!=null){
                val locationInfo = localGnssinfo!!.locationInfo
                if(locationInfo != null) {
                    // DOP and VRMS come from the same locationInfo as the point page but are shown
                    // on the third page.
                    view.findViewById<TextView>(R.id.tv_other_hdop).text = locationInfo.hDop
                    view.findViewById<TextView>(R.id.tv_other_pdop).text = locationInfo.pDop
                    view.findViewById<TextView>(R.id.tv_other_vdop).text = locationInfo.vDop
                    view.findViewById<TextView>(R.id.tv_other_vrms).text = locationInfo.vRms
                }
            }
        }
    }
    //===========================底部ViewPager相关设置=============================
    //===========================UI更新相关=============================
    private fun updateUI() {
        val view = requireView()
        if (localGnssinfo!=null) {
            //卫星连接状态界面更新
                val satellites = localGnssinfo!!.satelliteInformation.values
                //卫星星座图
                val constellationView = view.findViewById<ConstellationView>(R.id.constellationView)
                // The sky plot and the signal chart are given the same collection, taken from the
                // values of the satellite map.
                constellationView?.setStatellites(satellites)
                //卫星信号图
                val signalConstellationView = view.findViewById<ConstellationSignalView>(R.id.signalConstellationView)
                signalConstellationView?.setStatellites(satellites)
                //定位信息更新
                val locationInfo = localGnssinfo!!.locationInfo
                // The page setters run only inside this branch, so even the base-station figures
                // are refreshed only when the GnssInfo carries a locationInfo.
                if (locationInfo!= null){
                    view.findViewById<TextView>(R.id.tv_location_time).setText(locationInfo.time)
                    view.findViewById<TextView>(R.id.tv_satelliteState).setText(locationInfo.state)
                    // A missing satellite count is displayed as (0/0) rather than left as the
                    // previous text.
                    if (locationInfo.satelliteState == null) {
                        view.findViewById<TextView>(R.id.tv_satelliteStateUsed).setText("(0/0)")
                    }else {
                        view.findViewById<TextView>(R.id.tv_satelliteStateUsed).setText(locationInfo.satelliteState)
                    }
                    myAdapter?.setPointInforView()
                    myAdapter?.setOtherInforView()
                    myAdapter?.setBaseStationInforView()
                }
        }
    }
}
