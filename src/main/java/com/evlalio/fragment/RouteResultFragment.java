/*
 * Shows the results of a route calculation: up to three candidate routes, each with a time and
 * distance summary tab, and an expandable list of road groups and turn steps for the selected
 * route. It also offers driving, walking and cycling mode tabs. onCreateView looks up the views,
 * sizes the scroll panel after the first layout and creates the list adapter. The host then passes
 * the calculated navigator to initRoutePlanItems, which fills the parallel lists naviPaths and
 * naviPathIds, fills the tabs, selects the first route and builds its step list. Clicks on route
 * tabs rebuild the list for that index, and every user action is forwarded to the optional
 * listener.
 */
package com.evlalio.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import quarelor.system.dlgk.com.arcgis_app.R;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviLatLng;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.evlalio.adapter.ExpandRoutePlanItemAdapter;
import com.evlalio.bean.LBSGuidStep;
import com.evlalio.bean.LBSGuideGroup;
import com.evlalio.until.Utils;
import com.evlalio.until.log.YLog;
import com.evlalio.until.view.nav.BNRecyclerView;
import com.evlalio.until.view.nav.BNScrollLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 路线结果页面
 * 点击出行方式后显示结果（返回的结果为具体的距离、时间、路径)
 */
public class RouteResultFragment extends Fragment implements View.OnClickListener  {
    public static final String TAG = "RouteResultFragment";
    /**
     * May stay null; every call through it is guarded, so without a listener clicks only change
     * selection state.
     */
    private OnFragmentInteractionListener mListener;
    private View mRootView;
    private BNRecyclerView navGuidePath;//路线详情列表
    private LinearLayout mLayout_tab0; //首选路线
    private LinearLayout mLayout_tab1; //备选路线
    private LinearLayout mLayout_tab2; //备选路线
    private LinearLayout tabDriving;//驾车tab
    private LinearLayout tabWalk;//步行tab
    private LinearLayout tabBike;//骑行tab
    /**
     * Parallel to naviPathIds: index i in both lists refers to the same route, and index 0 to 2
     * map to the three route tabs.
     */
    private ArrayList<AMapNaviPath> naviPaths = new ArrayList<AMapNaviPath>();
    private ArrayList<Integer> naviPathIds = new ArrayList<Integer>();
    private ImageView btnExit;//退出导航
    private Button btnStartNav;//开始导航
    /**
     * The key of the selected path in the navigator's path map, handed to onStartNav. It stays 0
     * until initRoutePlanItems has run.
     */
    private int routeId;
    /**
     * Reused by getPath and cleared at the start of each call, so its content is only valid inside
     * that call.
     */
    private StringBuilder sb = new StringBuilder();
    /**
     * Set in initRoutePlanItems. If it is null, getGuideGroup fails at its first use and returns
     * an empty list.
     */
    private List<AMapNaviGuide> aMapNaviGuides = null;
    private ExpandRoutePlanItemAdapter routePlanItemAdapter = null;//展开的Adapter
    /**
     * Handed to the adapter when it is created, then replaced as a whole by
     * setDataRoutePlanPathDetails.
     */
    private List<MultiItemEntity> routePlanList = new ArrayList<>();//多个item
    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment RouteResultFragment.
     */
    public static RouteResultFragment newInstance() {
        // Takes no arguments; the listener has to be attached afterwards through
        // setOnFragmentInteractionListener.
        RouteResultFragment fragment = new RouteResultFragment();
        return fragment;
    }

    /**
     * 点击启动导航
     * 点击异常结束
     */
    public interface OnFragmentInteractionListener {
        /**
         * isCar is true when the driving tab is selected, and naviType is 0, 1 or 2 as chosen in
         * getCalcRouteType.
         */
        void onStartNav(boolean isCar, int naviRouteId, int naviType);//启动导航,路径规划类型
        void onTabDriveClick();
        void onTabWalkClick();
        void onTabBikeClick();
        void onEndPage();
        /**
         * Receives the selected route as "lng,lat;lng,lat" pairs built by getPath.
         */
        void onRoutTabClick(String path);

    }

    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
        this.mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.lbs_route_result_page, container, false);
        // Must run before initView and initData, which use the fields it assigns.
        findViews();
        initView();
        // Selects driving as the default mode and creates the empty list adapter; routes arrive
        // only later through initRoutePlanItems.
        initData();

        return mRootView;
    }

    private void findViews() {
        navGuidePath = (BNRecyclerView) mRootView.findViewById(R.id.navGuidePath);
        mLayout_tab0 = (LinearLayout) mRootView.findViewById(R.id.route_0);
        mLayout_tab0.setOnClickListener(this);
        mLayout_tab1 = (LinearLayout) mRootView.findViewById(R.id.route_1);
        mLayout_tab1.setOnClickListener(this);
        mLayout_tab2 = (LinearLayout) mRootView.findViewById(R.id.route_2);//备选路线2
        mLayout_tab2.setOnClickListener(this);
        tabDriving = (LinearLayout) mRootView.findViewById(R.id.tab_driving);
        tabDriving.setOnClickListener(this);
        tabWalk = (LinearLayout) mRootView.findViewById(R.id.tab_walk);
        tabWalk.setOnClickListener(this);
        tabBike = (LinearLayout) mRootView.findViewById(R.id.tab_bike);
        tabBike.setOnClickListener(this);
        btnStartNav = (Button) mRootView.findViewById(R.id.btn_start_navi);
        btnStartNav.setOnClickListener(this);
        btnExit = (ImageView) mRootView.findViewById(R.id.nav_exit_button);
        btnExit.setOnClickListener(this);
    }


    private void initView() {
        //设置滚动控制
        ScrollView content_scrool = mRootView.findViewById(R.id.content_scroll);
        content_scrool.setVerticalScrollBarEnabled(false);
        final LinearLayout layoutTab = (LinearLayout) mRootView.findViewById(R.id.layout_3tab);
        ViewTreeObserver vto = layoutTab.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the sizing below runs a single time, after the first layout
                // pass when measured heights are known.
                layoutTab.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                BNScrollLayout layout = (BNScrollLayout) mRootView.findViewById(R.id.layout_scroll);
                // Leaves room for the tab header plus a 22 dp margin; with a 1200 px layout, a 300
                // px header and dip2px returning 66, the offset is 834.
                int offset = layout.getMeasuredHeight()-layoutTab.getMeasuredHeight()-Utils.dip2px(getActivity(),22f);
                layout.setMaxOffset2(offset);
                layout.setToOpen();
            }
        });

    }

    private void initData() {
        tabDriving.setSelected(true);
        initRecycleViewData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_navi:
                if (mListener !=null) {
                    // Forwards the current mode and selected route key; before any routes are
                    // loaded the key is still 0.
                    mListener.onStartNav(tabDriving.isSelected(),routeId,getCalcRouteType());
                }
                break;
            case R.id.nav_exit_button:
                if (mListener !=null) {
                    mListener.onEndPage();
                }
                break;
            case R.id.route_0:
                // Acts only if this route exists and is not already selected, so clicking the
                // selected tab again neither rebuilds the list nor notifies the listener.
                if (naviPaths.size()>0 && naviPaths.get(0)!=null && !mLayout_tab0.isSelected()) {
                    mLayout_tab0.setSelected(true);
                    mLayout_tab1.setSelected(false);
                    mLayout_tab2.setSelected(false);
                    // The key comes from the same index of the parallel id list.
                    routeId = naviPathIds.get(0);
                    setDataRoutePlanPathDetails(getGuideGroup("我的位置" , "目的地", aMapNaviGuides,naviPaths.get(0)));
                    if (mListener!=null) {
                        mListener.onRoutTabClick(getPath(naviPaths.get(0)));
                    }
                }
                break;
            case R.id.route_1:
                if (naviPaths.size()>1 && naviPaths.get(1)!=null && !mLayout_tab1.isSelected()) {
                    mLayout_tab0.setSelected(false);
                    mLayout_tab1.setSelected(true);
                    mLayout_tab2.setSelected(false);
                    // Same steps as route_0, applied to the second entry of the parallel lists.
                    routeId = naviPathIds.get(1);
                    setDataRoutePlanPathDetails(getGuideGroup("我的位置" , "目的地", aMapNaviGuides,naviPaths.get(1)));

                    if (mListener!=null) {
                        mListener.onRoutTabClick(getPath(naviPaths.get(1)));
                    }
                }
                break;
            case R.id.route_2:
                if (naviPaths.size()>2 && naviPaths.get(2)!=null && !mLayout_tab2.isSelected()) {
                    mLayout_tab0.setSelected(false);
                    mLayout_tab1.setSelected(false);
                    mLayout_tab2.setSelected(true);
                    // Same steps as route_0, applied to the third entry of the parallel lists.
                    routeId = naviPathIds.get(2);
                    setDataRoutePlanPathDetails(getGuideGroup("我的位置" , "目的地",aMapNaviGuides, naviPaths.get(2)));
                    if (mListener!=null) {
                        mListener.onRoutTabClick(getPath(naviPaths.get(2)));
                    }
                }
                break;
            case R.id.tab_driving:
                // Mode tabs only switch the selection and notify; the route tabs and step list
                // keep their content until initRoutePlanItems runs again.
                tabDriving.setSelected(true);
                tabBike.setSelected(false);
                tabWalk.setSelected(false);
                if (mListener!=null) {
                    mListener.onTabDriveClick();
                }
                break;
            case R.id.tab_walk:
                tabBike.setSelected(false);
                tabDriving.setSelected(false);
                tabWalk.setSelected(true);
                if (mListener!=null) {
                    mListener.onTabWalkClick();
                }
                break;
            case R.id.tab_bike:
                tabBike.setSelected(true);
                tabDriving.setSelected(false);
                tabWalk.setSelected(false);
                if (mListener!=null) {
                    mListener.onTabBikeClick();
                }
                break;

            default:
                break;
        }
    }

    private String getPath(AMapNaviPath naviPath) {
        // Clears the shared buffer so output from a previous call is not carried over.
        sb.setLength(0);
        if (naviPath != null) {
            for (NaviLatLng naviLatLng : naviPath.getCoordList()) {
                // Longitude comes first in each pair. Points (116.1,39.9) and (116.2,40.0) give
                // ";116.1,39.9;116.2,40.0" before trimming.
                sb.append(";").append(naviLatLng.getLongitude()).append(",").append(naviLatLng.getLatitude());
            }
        }
        String path = sb.toString();
        // Drops only the leading separator; a null path yields an empty string.
        if (path.length() >0 && path.startsWith(";")) {
            path = path.substring(1);
        }
        YLog.writeNavLog("getPath: 路线集合点--->"+path);
        return path; //去除集合前面有多余的;
    }


    private int getCalcRouteType(){
        // Maps driving, walking and cycling to 0, 1 and 2. If no tab is selected it falls back to
        // 0, the same as driving.
        if(tabDriving.isSelected()){
            return 0;
        }else if(tabWalk.isSelected()){
            return 1;
        }else if(tabBike.isSelected()){
            return 2;
        }
        return 0;
    }

    /**
     * Entry point for the host once a calculation is done. It replaces all route state and
     * refreshes the tabs, the list and the listener's path.
     */
    public void initRoutePlanItems(AMapNavi aMapNavi) {
        if (aMapNavi !=  null) {
            try {
                aMapNaviGuides = aMapNavi.getNaviGuideList();
                // If this map is null, keySet throws and the catch below leaves the fragment
                // unchanged, except that aMapNaviGuides has already been reassigned.
                HashMap<Integer, AMapNaviPath> paths = aMapNavi.getNaviPaths();


                naviPaths.clear();
                naviPathIds.clear();
                // Tab order follows the map's iteration order, so whichever key comes first
                // becomes the preferred route shown on tab 0.
                Set<Integer> keys = paths.keySet();
                for (Integer key : keys) {
                    naviPaths.add(paths.get(key));
                    naviPathIds.add(key);
                    // A null path value throws here; the catch then leaves the lists partly filled
                    // and the tabs as they were.
                    YLog.writeNavLog("key:"+key+" 点个数:"+paths.get(key).getCoordList().size());
                }

                YLog.writeNavLog("initRoutePlanItems: naviPaths.size:"+naviPaths.size());
                // With no paths, the tabs and step list keep their previous content and only a log
                // line is written.
                if (naviPaths.size() >0) {
                    if (naviPaths.size()>0 && naviPaths.get(0) !=null) {
                        initTabView(mLayout_tab0, naviPaths.get(0));
                    }
                    if (naviPaths.size()>1 && naviPaths.get(1) !=null) {
                        initTabView(mLayout_tab1, naviPaths.get(1));
                        // The second and third tabs are hidden when there are fewer routes; tab 0
                        // visibility is never changed here.
                        mLayout_tab1.setVisibility(View.VISIBLE);
                    }else {
                        mLayout_tab1.setVisibility(View.GONE);
                    }
                    if (naviPaths.size()>2 && naviPaths.get(2) !=null) {
                        initTabView(mLayout_tab2, naviPaths.get(2));
                        mLayout_tab2.setVisibility(View.VISIBLE);
                    } else {
                        mLayout_tab2.setVisibility(View.GONE);
                    }
                    //默认显示首选路线步骤
                    mLayout_tab0.setSelected(true);
                    mLayout_tab1.setSelected(false);
                    mLayout_tab2.setSelected(false);
                    // The first route is always selected after loading, regardless of which tab
                    // was selected before.
                    routeId = naviPathIds.get(0);
                    setDataRoutePlanPathDetails(getGuideGroup("我的位置" , "目的地", aMapNaviGuides,naviPaths.get(0)));
                    if (mListener!=null) {
                        mListener.onRoutTabClick(getPath(naviPaths.get(0)));
                    }
                }
                else {
                    YLog.writeNavLog("initRoutePlanItems: paths==null");
                }

            }
            catch (Exception e) {
                // Any failure is only printed, so the fragment may be left with cleared or partly
                // filled route lists.
                e.printStackTrace();
            }

        }
    }

    private void setDataRoutePlanPathDetails(List<MultiItemEntity> data) {
        // Without an adapter (view not yet created) the data is dropped and routePlanList keeps
        // its old value.
        if (routePlanItemAdapter !=null) {
            routePlanList = data;
            routePlanItemAdapter.setNewData(routePlanList);
        }

    }

    private void initRecycleViewData() {
        // Creates the adapter only once, so repeated calls keep the same adapter and layout
        // manager.
        if (routePlanItemAdapter == null) {
            routePlanItemAdapter = new ExpandRoutePlanItemAdapter(routePlanList);
            navGuidePath.setLayoutManager(new LinearLayoutManager(getActivity()));
            navGuidePath.setAdapter(routePlanItemAdapter);
        }
    }

    private void initTabView(LinearLayout layout,AMapNaviPath aMapNaviPath) {
        ((TextView)layout.findViewById(R.id.prefer)).setText(aMapNaviPath.getLabels());
        // Passed to formatTime as seconds and to formatKM as meters.
        int time = aMapNaviPath.getAllTime();
        String timeFormat = formatTime(time);
        ((TextView)layout.findViewById(R.id.time)).setText(timeFormat);
        int distance = aMapNaviPath.getAllLength();
        String disFormat = formatKM(distance);

        ((TextView)layout.findViewById(R.id.distance)).setText(disFormat);
    }


    /**
     * Picks a format by range. Below 1000 it returns whole meters, and negative values also land
     * in the first meter branch. From 1000 to 99999 it truncates to tens or hundreds and shows
     * decimal kilometers, and from 100000 on it shows whole kilometers.
     */
    public String formatKM(int distance) {
        //0米
        if(distance == 0){
            return "0米";
        }
        //１００米以内
        else if(distance <100 ){
            return distance+"米";
        }
        else if(100 <= distance && distance < 1000){
            return distance + "米";
        }
        else if(1000 <= distance && distance <10000){
            // Truncates to tens before converting. For example 1234 becomes 1230 and prints
            // "1.23公里", while 1000 prints "1.0公里" because of the double.
            distance = distance/10;
            distance = distance*10;
            return (double)distance/1000 + "公里";
        }
        else if(10000 <= distance && distance <100000){

            // Truncates to hundreds; for example 12345 becomes 12300 and prints "12.3公里".
            distance = distance/100;
            distance = distance*100;
            return (double)distance/1000 + "公里";
        }
        else{
            // Integer division drops the remainder, so 123456 prints "123公里".
            return (int)distance/1000+"公里";
        }
    }
    /**
     * Splits seconds into hours and minutes, rounding any leftover seconds up to the next minute.
     * For example 3661 gives 1 h, 1 min and 1 s, so it prints "1小时2分钟". Zero prints "0分钟".
     */
    private String formatTime(int second) {
        long hours = (long) (second / 3600);
        long theLastSeconds = (long) (second % 3600);
        long minute = theLastSeconds / 60;
        long sec = theLastSeconds % 60;
        if (sec > 0) {
            minute += 1;
            // Carries a rounded-up minute into the hours; 3599 reaches 60 minutes and prints
            // "1小时0分钟".
            if(minute == 60) {
                hours += 1;
                minute = 0;
            }
        }
        if (hours > 0) {
            String time = hours + "小时" + minute + "分钟";
            return time;
        } else {
            String time = minute + "分钟";
            return time;
        }
    }

    /**
     * 结果
     */
    private List<MultiItemEntity> getGuideGroup(String startName, String endName, List<AMapNaviGuide> naviGuides, AMapNaviPath naviPath) {

        // Builds a flat list: a start group with icon type -1, then one group per guide holding
        // the steps from startSegId through startSegId + segCount - 1 with their traffic lights
        // summed, then an end group with icon type -2. An empty guide list returns an empty list
        // with no start or end groups.
        List<MultiItemEntity> res = new ArrayList<>();
        try {
            List<AMapNaviStep> steps = naviPath.getSteps();
            for (int i =0;i < naviGuides.size();i++) {
                //添加起点文字信息
                if (i ==0) {
                    LBSGuideGroup group = new LBSGuideGroup(startName,0,-1,0);
                    // The start and end groups each carry a single null sub item instead of steps.
                    group.addSubItem(null);
                    res.add(group);
                }

                AMapNaviGuide curNaviGuide = naviGuides.get(i);
                LBSGuideGroup group = new LBSGuideGroup(curNaviGuide.getName(),curNaviGuide.getLength(),curNaviGuide.getIconType(),curNaviGuide.getToll());
                int segCount = curNaviGuide.getSegCount();
                int startSegId = curNaviGuide.getStartSegId();
                int trafficLights = 0;
                for (int j = startSegId; j < segCount + startSegId; j++) {
                    AMapNaviStep step = steps.get(j);
                    trafficLights += step.getTrafficLightNumber();
                    String stepRoadName;
                    //到达终点
                    if (j == segCount + startSegId-1 && i == naviGuides.size()-1) {
                        stepRoadName = "终点";
                    } else if (j == segCount + startSegId-1) {
                        // With three guides, the last step of guide 0 takes guide 1's name, but
                        // the last step of guide 1 falls to its own first link's road name because
                        // 2 < 2 is false.
                        if (i+1 < naviGuides.size()-1) {
                            stepRoadName = naviGuides.get(i+1).getName();
                        }
                        else {
                            stepRoadName = step.getLinks().get(0).getRoadName();
                        }

                    }
                    else {
                        stepRoadName = step.getLinks().get(0).getRoadName();
                    }


                    LBSGuidStep  subItem = new LBSGuidStep(step.getIconType(), stepRoadName, step.getLength());
                    // Steps without a road name are shown with a fixed placeholder name.
                    if(TextUtils.isEmpty(stepRoadName)) subItem.setStepRoadName("内部路");
                    group.addSubItem(subItem);
                } //end Steps
                group.setGroupTrafficLights(trafficLights);
                res.add(group);

                if (i == naviGuides.size() - 1) {
                    LBSGuideGroup endGroup = new LBSGuideGroup(endName,0,-2,0);
                    endGroup.addSubItem(null);
                    res.add(endGroup);
                }
            }//end Guides
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return res;
    }

}
