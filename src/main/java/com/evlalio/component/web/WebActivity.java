/*
 * Hosts a WebView map page and connects it to the device's location broadcasts, an RFID reader
 * link and the AMapNavi turn-by-turn engine. onCreate reads url and param from the intent and
 * requests location permission, and the page is loaded only after permission is granted.
 * MyReceiver keeps the latest location broadcast in oldIntent and forwards it to the page through
 * AndroidCallJS once the page has reported that it finished loading. startNavigation shows a
 * RouteResultFragment and asks the engine for routes, and gaodeNavListener either fills that panel
 * or, while navigating, draws and selects the new route. Navigation state is persisted through
 * SharedUtils so that a locationLoadFinished broadcast can resume it, and a one-minute polling
 * loop can re-route toward another user's reported position.
 */
package com.evlalio.component.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import quarelor.system.dlgk.com.arcgis_app.R;

import com.alibaba.fastjson.JSONArray;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.evlalio.activity.BaseActivity;
import com.evlalio.bluetooth.BluetoothService;
import com.evlalio.bluetooth.RfidMsgHandler;
import com.evlalio.callback.PermissionResultCallback;
import com.evlalio.dao.PatrolPointDao;
import com.evlalio.fragment.RouteResultFragment;
import com.evlalio.gis.service.Coordinate;
import com.evlalio.gis.service.location.PatrolUploadManager;
import com.evlalio.until.Contants;
import com.evlalio.until.DataCleanManager;
import com.evlalio.until.DateUtils;
import com.evlalio.until.SharedUtils;
import com.evlalio.until.ToastUtils;
import com.evlalio.until.application.timer.WeakHandler;
import com.evlalio.until.http.HttpHelper;
import com.evlalio.until.http.ICallBack;
import com.evlalio.until.log.YLog;
import com.evlalio.until.view.MyWebView;
import com.evlalio.until.view.nav.FloatingView;
import com.evlalio.until.view.nav.NextTurnTipView;
import com.example.cachewebviewlibrary.WebViewCacheInterceptorInst;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.utils.TbsLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView界面
 */
public class WebActivity extends BaseActivity {

    /**
     * Set from the layout in onCreate and set back to null at the end of onDestroy; onBackPressed
     * checks for that null before asking it for history.
     */
    public MyWebView webView;

    private static final String TAG = "WebActivity";
    /**
     * Set to this activity in onCreate; SharedUtils, the DAO, the dialog builder and the location
     * service lookups all use it, including from callbacks.
     */
    private Context context;

    /**
     * Both values come from the starting intent's extras. startLoadUrl loads url only when url and
     * param are both non-empty, and param itself is otherwise only written to the log.
     */
    private String url;
    private String param;

    //进度条
    private ProgressBar progressBar;

    //GPS接收广播
    private MyReceiver location_receiver;

    //开始定位时间
    private long startTime = 0;
    //当前定位是否结束
    private boolean isLocationFinished = false;
    //H5页面是否加载完成
    private boolean isPageLoadFinished = false;

    /**
     * Most recent com.evlalio.gis.service.broad.locationModel broadcast. Its "data" extra is a
     * JSON string that is read for X, Y, type, speed, Lon and Lat. It stays null until the first
     * such broadcast, and every reader checks for that first.
     */
    private Intent oldIntent = null;

    /**
     * Kept as a field so that onActivityResult can pass every result on to the chrome client.
     */
    private MyChromeWebClient myChromeWebClient;

    /**
     * Time of the last back press that showed the exit-navigation toast. A second press within
     * 2000 ms of it ends navigation; webviewBack and showExitConfirmDialog both read and write it.
     */
    long exitTime = 0;

    //导航初始化成功标记
    private boolean isInitNaviSuccess = false;
    /**
     * Set when the engine reports a start or when navigation is restored from saved state.
     * onLocationChange draws the arrow only while it is true, and endNavigation and
     * destoryNavigation clear it.
     */
    private boolean isStrartNav = false;
    /**
     * Created in initWebViewSetting before any page load; every push of data into the page goes
     * through it.
     */
    private AndroidCallJS androidCallJS;
    private LinearLayout layout_cruise_top;
    private NextTurnTipView nextTurnTipView;
    private TextView text_next_road_name;
    private TextView text_next_road_distance;
    private Button nav_exit_button;
    private ImageView minWindow;
    private TextView textPathRetainDistance;
    private FloatingView floatingView = null;
    /**
     * Null until initNavigation obtains the engine and null again after destoryNavigation; most
     * callers check for this before using it.
     */
    protected AMapNavi mAMapNavi;
    /**
     * Route choice panel that startNavigation adds under the tag "RouteResultFragment". The
     * back-key paths look it up by that tag and do nothing while it is attached.
     */
    private RouteResultFragment routeResultFragment;
    /**
     * Origin and destination lists, each holding at most one point. startNavigation,
     * startMovingNavigation and the follow poll clear and refill them, and the fragment's tab
     * callbacks re-route with whatever they hold at that moment.
     */
    private List<NaviLatLng> st = new ArrayList<>();
    private List<NaviLatLng> et = new ArrayList<>();
    /**
     * Name of the followed user; it is set by startMovingNavigation and refreshed by each online
     * poll result.
     */
    private String onlineName = null;
    /**
     * Created by startPollingThread and dropped by destoryPollingThread. Its callback sends the
     * location request, so a null handler means no follow polling is running.
     */
    private WeakHandler handler = null;
    /**
     * Partial wake lock taken in acquireWakeLock without a timeout and released in onDestroy if it
     * is held.
     */
    private PowerManager.WakeLock mWakelock = null;
    /**
     * Posts itself again 60 s later before sending message 0. Once started, it therefore fires
     * once a minute until destoryPollingThread removes it, and each message makes the handler
     * callback call sendHttpUserLocation.
     */
    private Runnable taskRunnable = new Runnable() {
        @Override
        public void run() {
            if(handler != null){
                handler.postDelayed(this,1000 * 60);
            }
            handler.sendEmptyMessage(0);
        }
    };

    /**
     * Views and WebView settings are set up first so that androidCallJS and both web clients exist
     * before anything can load or broadcast. The intent extras, permissions, receiver, wake lock
     * and navigation engine follow in that order.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        context = WebActivity.this;
        //初始化webview
        webView = (MyWebView) findViewById(R.id.webView);

        progressBar = (ProgressBar) findViewById(R.id.pb);
        progressBar.setMax(100);
        //初始化巡航视图
        initCruiseView();
        //开始定位时间
        startTime = System.currentTimeMillis();
        //初始化webview设置
        initWebViewSetting();
        // A missing bundle leaves url and param null, so startLoadUrl later logs bad parameters
        // instead of loading.
        if(getIntent()!=null){
            Bundle bundle = getIntent().getExtras();
            if(bundle!=null){
                url = bundle.getString("url");
                param = bundle.getString("param");
                YLog.writeLog("webActivity:参数 url= "+url+" \n parm: "+param);
            }
        }
        // The page load starts only from the permission-granted callback, not from here. If
        // permission is denied, url is never loaded in this instance.
        getPersimmions();
        // With both the GPS and network providers off, the activity opens the system location
        // settings and returns. The receiver, wake lock and navigation engine are then not set up
        // in this instance, and onDestroy's null checks cover that case.
        boolean isOpen = isOPen();
        if (!isOpen) {
            ToastUtils.showShort(this, "GSP当前已禁用，请在您的系统设置屏幕启动。");
            //跳转GPS设置界面
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
            return;
        }

        //注册刷新地图中心点的广播 定位监听
        regisReciver();

        //保持CPU唤醒
        acquireWakeLock();

        // The engine reports readiness later through onInitNaviSuccess, and startNavigation does
        // nothing until then.
        initNavigation();

    }

    /**
     * MyReceiver handles three actions: page loaded, location layer loaded and a new location fix.
     * A new RfidMsgHandler built on this activity is also given to the BluetoothService singleton.
     */
    private void regisReciver() {
        location_receiver = new MyReceiver();
        IntentFilter intentFil = new IntentFilter();
        intentFil.addAction("com.evlalio.gis.webview.pageLoadFinished");
        intentFil.addAction("com.evlalio.gis.webview.locationLoadFinished");
        intentFil.addAction("com.evlalio.gis.service.broad.locationModel");
        registerReceiver(location_receiver, intentFil);

        RfidMsgHandler rfidMsgHandler = new RfidMsgHandler(this);
        BluetoothService.getInstance().setHandler(rfidMsgHandler);
    }

    /**
     * 获取权限
     */
    @SuppressLint("NewApi")
    private void getPersimmions() {
        // Both fine and coarse location are requested in a single call, and the result arrives in
        // one callback.
        ArrayList<String> permissions = new ArrayList<String>();
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        requestPermission(permissions, new PermissionResultCallback() {
            @Override
            public void onPermissionGranted() {
                //对ACCESS_FINE_LOCATION权限的处理
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // If the GPS provider is off, only a toast is shown; the page is loaded in both
                // branches.
                boolean isProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!isProvider) {
                    ToastUtils.showShort(WebActivity.this, "未打开位置开关");
                    startLoadUrl();
                } else {
                    startLoadUrl();
                }

            }

            @Override
            public void onPermissionDenied() {
                //对ACCESS_FINE_LOCATION权限的拒绝，
                ToastUtils.showShort(WebActivity.this, "定位权限被拒绝!");
            }
        });
    }

    /**
     * The URL is handed to both the WebView and the cache interceptor, which receives the
     * WebView's own user agent string. Cookies are synced after the load has been started.
     */
    private void startLoadUrl() {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(param)) {
            YLog.writeLog("webActivity---->startLoadUrl()");
            long loadTime = System.currentTimeMillis();
            webView.loadUrl(url);
            WebViewCacheInterceptorInst.getInstance().loadUrl(url, webView.getSettings().getUserAgentString());
            TbsLog.d("time-cost", "cost time: " + (System.currentTimeMillis() - loadTime));
            // createInstance is called before getInstance because getInstance relies on an
            // instance already existing.
            CookieSyncManager.createInstance(this);
            CookieSyncManager.getInstance().sync();
        } else {
            YLog.writeLog("传递参数有误");
        }
    }

    /**
     * 保持CPU唤醒
     */
    private void acquireWakeLock() {
        // The partial lock keeps the CPU running while the screen is off; it is held until
        // onDestroy.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        //保持cpu一直运行,不管屏幕是否黑屏
        mWakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
        if (mWakelock != null) mWakelock.acquire();
    }


    /**
     * This runs before any load. It creates androidCallJS, exposes JSCallAndroid to page scripts
     * under the name "Android", and installs both web clients.
     */
    @SuppressLint("AddJavascriptInterface")
    private void initWebViewSetting(){

        androidCallJS = new AndroidCallJS(webView);
        // setWebContentsDebuggingEnabled exists from API 19. Debugging is turned on only when the
        // app's debuggable flag is set, and the cache mode is set to LOAD_NO_CACHE in the same
        // branch.
        if(Build.VERSION.SDK_INT >= 19){
            webView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        ///添加JavascriptInterface
        webView.addJavascriptInterface(new JSCallAndroid(this), "Android");
        WebSettings webSettings = webView.getSettings();
        //启用js
        webSettings.setJavaScriptEnabled(true);
        //启 DOM storage API功能
        webSettings.setDomStorageEnabled(true);
        //内容 url 访问
        webSettings.setAllowContentAccess(true);
        //文件 url 访问
        webSettings.setAllowFileAccess(true);
        //禁止 file url 执行 js
        webSettings.setAllowFileAccessFromFileURLs(false);
        //禁止 file url 向其它来源访问
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setSupportZoom(true);
        webSettings.setTextZoom(100);
        //支持通过JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setSupportMultipleWindows(true);

        //指定文件路径 放进缓存目录中
        String cachePath = getFilesDir().getAbsolutePath() + "/webcache";
        Log.i("cachePath",cachePath);
        // This path under the files directory is the same one that onDestroy deletes.
        webSettings.setAppCachePath(cachePath);
        String databasePath = webSettings.getDatabasePath();
        Log.i("databasepath",databasePath);

        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Page navigation callbacks go to MyWebViewClient. Page-load completion is handled through
        // the com.evlalio.gis.webview.pageLoadFinished broadcast that MyReceiver listens for.
        webView.setWebViewClient(new MyWebViewClient(context));

        // The chrome client updates progressBar and also receives activity results in
        // onActivityResult.
        myChromeWebClient = new MyChromeWebClient(this,progressBar);
        webView.setWebChromeClient(myChromeWebClient);

    }


    /**
     * Every result is passed to the chrome client before the result code is checked. Only request
     * code 1 with RESULT_OK is handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        myChromeWebClient.activityForResult(requestCode,resultCode,data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // The "result" string from the returned extras is reported as an RFID read of type 1
            // with temperature 0.
            case 1:
                if (data == null) {
                    return;
                }
                Bundle bundle = data.getExtras();
                if (bundle == null) return;
                String result = bundle.getString("result");
                onRecieveRFID(1, result,0);
                break;
        }
    }

    /**
     * The latest location's "data" string is attached as cmd. cmd is null if no location broadcast
     * has arrived yet or that intent has no extras.
     */
    public void onRecieveRFID(int type, String rfidStr, double temperature) {
        String cmd = null;
        if (oldIntent != null && oldIntent.getExtras()!=null) {
            Bundle extras = oldIntent.getExtras();
            cmd = extras.getString("data");
        }
        androidCallJS.onRecieveRFID(type, rfidStr, temperature, cmd);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The receiver and wake lock are released first, then the Bluetooth link is closed. The
     * WebView's cookies, caches and state are cleared, and the navigation engine is torn down
     * last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        YLog.writeLog("WebActivity:onDestory()");
        if(location_receiver!=null){
            unregisterReceiver(location_receiver);
        }
        if (mWakelock != null && mWakelock.isHeld()) {
            mWakelock.release();
        }
        // closeConnect runs even when onCreate returned early because location was off.
        BluetoothService.getInstance().closeConnect();
        //清除缓存
        if (webView != null) {
            // Cookies are removed and then synced, using the same create-then-get order as
            // startLoadUrl.
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
            //clear local caches
            String path = getFilesDir().getAbsolutePath() + "/webcache";
            // This is the app cache directory set in initWebViewSetting; the whole app cache
            // directory is deleted on the next line as well.
            File file = new File(path);
            if (file.exists()) {
                DataCleanManager.deleteDir(file);
            }
            DataCleanManager.deleteDir(this.getCacheDir());
            webView.clearFormData();
            // JavaScript is disabled and both clients are detached before blank content is loaded.
            // As a result, the page's scripts and the client callbacks stop before the WebView is
            // destroyed and the field is set to null.
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearCache(true);
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
        // Navigation teardown does not touch the WebView, so it can run after the WebView has been
        // set to null.
        destoryNavigation();
    }


    /**
     * Reads the stored track points from PatrolPointDao and may return null. Callers treat the
     * result as a usable track only when it holds more than one entry.
     */
    private JSONArray isHaveData() {
        JSONArray geoms = PatrolPointDao.getInstance(context).fetchLogs(context,true,-1);
        if (geoms != null) {
            YLog.writeLog("巡检：有数据" + geoms.size());
        } else {
            YLog.writeLog("巡检：无数据");
        }
        return geoms;
    }

    /**
     * 将最新定位信息传给H5页面
     */
    private void initCenterLocation() {
        // Both the page-loaded flag and a stored location broadcast are required. Because either
        // event may arrive first, both receiver branches call this method, so the page gets the
        // last known location after whichever event comes last.
        if (oldIntent != null) {
            if (isPageLoadFinished) {
                if (oldIntent.hasExtra("data")) {
                    String cmd = oldIntent.getStringExtra("data");
                    if (cmd != null && !cmd.isEmpty()) {
                        androidCallJS.updateLocation(cmd);
                    }
                }
            }
        }
    }

    /**
     * 拦截返回键，在抬起时处理返回
     *
     * @param event Key事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed on both key-down and key-up, but acted on only at key-up. One
        // physical press therefore triggers onBackPressed exactly once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            //按下时不处理，抬起时执行返回，并返回true
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackPressed();
            }
            return true;
        } else {
            //其他按键交给super方法处理
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * When the page has history, webviewBack handles the press; otherwise back shows the exit
     * flow. Both do nothing while the route panel is attached.
     */
    @Override
    public void onBackPressed() {
        if (webView != null) {
            if (webView.canGoBack()) {
                webviewBack();
            } else {
                back();
            }
        } else {
            back();
        }
    }

    /**
     * While navigation is active, the press does not step back through page history; two presses
     * within 2000 ms end navigation instead.
     */
    private void webviewBack(){
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("RouteResultFragment");
        if(fragment == null){
            if(SharedUtils.getIsNavi(context)){
                // For example, a press at time t shows the toast and stores t. A press at t+1500
                // then ends navigation, while a press at t+2500 only shows the toast again.
                if (System.currentTimeMillis() - exitTime > 2000) {
                    ToastUtils.showShort(getApplicationContext(), "再按一次退出导航");
                    exitTime = System.currentTimeMillis();
                } else {
                    endNavigation();
                }
            }else{
                if(webView.canGoBack()){
                    webView.goBack();
                }
            }
        }
    }

    /**
     * Reached when the page has no history. Navigation mode uses the same double-press rule;
     * otherwise a confirmation dialog is shown.
     */
    private void back() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("RouteResultFragment");
        if(fragment == null){
            showExitConfirmDialog();
        }
    }

    /**
     * commitAllowingStateLoss lets the removal go through even when it runs after the activity
     * state has been saved, for example from the JavaScript result callback.
     */
    private void removeRoutePlanFragment(){
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("RouteResultFragment");
        if(fragment != null){
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    private void showExitConfirmDialog() {
        if(SharedUtils.getIsNavi(context)){
            if (System.currentTimeMillis() - exitTime > 2000) {
                ToastUtils.showShort(getApplicationContext(), "再按一次退出导航");
                exitTime = System.currentTimeMillis();
            } else {
                endNavigation();
            }
        }else{
            // The positive button calls finish, which leads to the onDestroy cleanup. The cancel
            // button and cancelling the dialog just dismiss it.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(com.weldalia.common.R.string.tip);        //设置对话框标题
            builder.setMessage(R.string.exit_message);        //设置要显示文字内容
            builder.setCancelable(true);
            builder.setPositiveButton(com.weldalia.common.R.string.sure, new DialogInterface.OnClickListener() {
                //添加”Yes”按钮 设置click监听，实现onclick接口
                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
                }
            });

            builder.setNegativeButton(com.weldalia.common.R.string.cancel, new DialogInterface.OnClickListener() {
                //添加取消按钮 设置click监听，实现onclick接口
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            builder.show();    //显示对话框
        }

    }

    //处理GPS监听广播
    private class MyReceiver extends BroadcastReceiver {

        /**
         * The receiver runs on the main thread and dispatches on the action string. Any exception,
         * such as a malformed "data" JSON or a null action, is swallowed, and the rest of that
         * broadcast is skipped.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                YLog.writeLog("收到action："+action);
                if (action.equals("com.evlalio.gis.webview.pageLoadFinished")) {
                    YLog.writeLog("收到pageLoadFinished：");
                    // The flag is set before initCenterLocation runs, so a location that was
                    // stored earlier is pushed now.
                    isPageLoadFinished = true;
                    initCenterLocation();
                } else if (action.equals("com.evlalio.gis.webview.locationLoadFinished")) {
                    YLog.writeLog("收到locationLoadFinished：");
                    isLocationFinished = true;
                    // Patrol and navigation restoration are mutually exclusive: the navigation
                    // block below runs only when patrolling is off.
                    boolean isPatrolling = SharedUtils.getIsPatrolling(context);
                    JSONArray isHave = isHaveData();
                    if (isPatrolling) {
                        // A stored track with more than one point is sent to the page as it is.
                        if (isHave != null && isHave.size() > 1) {
                            YLog.writeLog("恢复用户巡检路径:(调用js)");
                            androidCallJS.recoveryUserProllingPath(isHave);
                        } else {
                            // Otherwise a one-point track is built from the latest location in the
                            // order X, Y, current time in ms, type, speed. If there is no location
                            // yet, the inner array stays empty.
                            isHave = new JSONArray();
                            if(oldIntent!=null){
                                boolean isRTk = oldIntent.hasExtra("isRtk");
                                Bundle extras = oldIntent.getExtras();
                                if (extras != null) {
                                    String cmd = extras.getString("data");
                                    JSONObject json = new JSONObject(cmd);
                                    isHave.add(json.opt("X"));
                                    isHave.add(json.opt("Y"));
                                    isHave.add(System.currentTimeMillis());
                                    // Type value for the point: with no "isRtk" extra it is 0;
                                    // with "isRtk" true it is 2; with "isRtk" false it is the JSON
                                    // "type" cast to Integer. For example, isRtk=false and type=1
                                    // give 1.
                                    isHave.add(isRTk?oldIntent.getBooleanExtra("isRtk",false)?2:(Integer)json.opt("type"):0);
                                    isHave.add(json.opt("speed"));
                                }
                            }
                            // The single point is wrapped in an outer array, so the page always
                            // receives a list of points.
                            JSONArray cc = new JSONArray();
                            cc.add(isHave);
                            YLog.writeLog("恢复用户巡检路径:(调用js)2222" + cc);
                            androidCallJS.recoveryUserProllingPath(cc);
                        }
                    }
                    boolean isNavi = SharedUtils.getIsNavi(context);
                    if(!isPatrolling && isNavi){
                        // The route that was saved by onRoutTabClick is drawn again, and an empty
                        // string skips the drawing.
                        String pathStr = SharedUtils.getNavPathStr(context,"");
                        if(!TextUtils.isEmpty(pathStr)){
                            androidCallJS.drawCalculateRoute(pathStr);
                        }
                        String routeId = SharedUtils.getNavRouteId(context,"");
                        YLog.writeLog("恢复用户导航=="+mAMapNavi +" routeId:"+routeId);
                        // The saved route id is stored as a string, so it is parsed back before
                        // selection. startNavi is called with the same argument that onStartNav
                        // uses.
                        if(mAMapNavi != null && !TextUtils.isEmpty(routeId)){
                            mAMapNavi.selectRouteId(Integer.parseInt(routeId));
                            mAMapNavi.startNavi(1);
                        }
                        // isHave is still the raw DAO result here, because the patrol branch only
                        // replaces it when patrolling.
                        if (isHave != null && isHave.size() > 1) {
                            YLog.writeLog("恢复用户导航路径:(调用js)");
                            androidCallJS.recoveryUserNavPath(isHave);
                        } else {
                            JSONArray cc = new JSONArray();
                            if(oldIntent!=null){
                                boolean isRTk = oldIntent.hasExtra("isRtk");
                                Bundle extras = oldIntent.getExtras();
                                if (extras != null) {
                                    String cmd = extras.getString("data");
                                    JSONObject json = new JSONObject(cmd);
                                    cc.add(json.opt("X"));
                                    cc.add(json.opt("Y"));
                                    cc.add(System.currentTimeMillis());
                                    cc.add(isRTk?oldIntent.getBooleanExtra("isRtk",false)?2:(Integer)json.opt("type"):0);
                                    cc.add(json.opt("speed"));
                                }
                            }
                            JSONArray navPath = new JSONArray();
                            navPath.add(cc);
                            YLog.writeLog("恢复用户导航路径:(调用js)2222" + navPath);
                            androidCallJS.recoveryUserNavPath(navPath);
                        }
                        // Navigation is marked as running and the cruise panel is shown without
                        // waiting for the engine's onStartNavi.
                        isStrartNav = true;
                        setCruiseVisibility(true);
                    }
                } else if (action.equals("com.evlalio.gis.service.broad.locationModel")) {
                    // Every fix replaces the stored intent, so readers always see the newest
                    // "data" JSON.
                    oldIntent = intent;
                    //超过3分钟仍未结束定位则视为已结束
                    long time = System.currentTimeMillis() - startTime;
                    // 180000 ms is 3 minutes measured from startTime in onCreate. For example, a
                    // fix arriving 200 s after start marks location as finished even if no
                    // locationLoadFinished broadcast came.
                    if (time > 180000 && !isLocationFinished) {
                        isLocationFinished = true;
                    }
                    if (isPageLoadFinished) {
                        initCenterLocation();
                    }

                }
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * 是否打开位置开关
     */
    private boolean isOPen() {
        // Either the GPS or the network provider being enabled is enough for onCreate to continue.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS定位
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 网络定位
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

    /**
     * The panel views are looked up once and hidden at start. The exit button ends navigation, and
     * the minimize icon swaps the panel for the floating view.
     */
    private void initCruiseView(){
        layout_cruise_top = (LinearLayout) findViewById(R.id.layout_cruise_top);
        nextTurnTipView = (NextTurnTipView)findViewById(R.id.icon_next_turn_tip);
        text_next_road_distance = (TextView)findViewById(R.id.text_next_road_distance);
        text_next_road_name = (TextView)findViewById(R.id.text_next_road_name);
        nav_exit_button = (Button)findViewById(R.id.nav_exit_button);
        textPathRetainDistance = (TextView)findViewById(R.id.text_path_RetainDistance);
        minWindow = (ImageView)findViewById(R.id.iv_min);
        setCruiseVisibility(false);
        nav_exit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endNavigation();
            }
        });
        minWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The swap happens only while the panel is visible; a second tap while it is
                // already hidden does nothing.
                if(layout_cruise_top!=null && layout_cruise_top.getVisibility() == View.VISIBLE){
                    layout_cruise_top.setVisibility(View.GONE);
                    if(floatingView!=null)
                        floatingView.showFloat();
                }
            }
        });
    }

    /**
     * Showing the panel creates the floating view on first use only, and later calls reuse it.
     * Hiding dismisses the floating view too, so neither stays on screen after navigation ends.
     */
    public void setCruiseVisibility(boolean isVisible){
        if(isVisible){
            if(floatingView == null){
                floatingView = new FloatingView(this);
                floatingView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The floating view toggles the other way from the minimize icon: a hidden
                        // panel is shown and the float dismissed, while a visible panel is hidden
                        // and the float shown.
                        if (layout_cruise_top.getVisibility() == View.GONE) {
                            layout_cruise_top.setVisibility(View.VISIBLE);
                            floatingView.dismissFloatView();
                        } else if(layout_cruise_top.getVisibility() == View.VISIBLE) {
                            layout_cruise_top.setVisibility(View.GONE);
                            floatingView.showFloat();
                        }
                    }
                });
            }
            if(layout_cruise_top.getVisibility() == View.GONE)
                layout_cruise_top.setVisibility(View.VISIBLE);
        }else{
            if(layout_cruise_top.getVisibility() == View.VISIBLE)
                layout_cruise_top.setVisibility(View.GONE);
            if(floatingView != null)
                floatingView.dismissFloatView();
        }
    }

    /**
     * The arguments are longitude first, but NaviLatLng takes latitude first, so they are swapped
     * into st and et. userId above 0 enables follow polling once navigation starts.
     */
    public void startNavigation(double lon, double lat, double  lon2, double lat2, int userId) {
        // Calls made before onInitNaviSuccess, or with no engine, return without any feedback.
        if (!isInitNaviSuccess ) return;
        if(mAMapNavi == null) return;
        try {
            st.clear();et.clear();
            st.add(new NaviLatLng(lat,lon));
            et.add(new NaviLatLng(lat2,lon2));
            YLog.writeNavLog("Navigation_start: origon= ["+lon+","+lat+"],dest=["+ lon2+","+lat2+"]");
            // A new panel is created and added on each call. The back-key logic finds it by tag
            // and removeRoutePlanFragment removes it.
            routeResultFragment = RouteResultFragment.newInstance();
            routeResultFragment.setOnFragmentInteractionListener(new RouteResultFragment.OnFragmentInteractionListener() {
                @Override
                public void onTabDriveClick() {
                    // The drive tab always uses strategy 10, while the first calculation below
                    // uses the strategy from strategyConvert.
                    boolean success = mAMapNavi.calculateDriveRoute(st, et,null, 10);
                    YLog.writeNavLog("onTabDriveClick: "+ success+" strategy 10");
                }

                @Override
                public void onTabWalkClick() {
                    // Walk and ride calculations use only the first origin and destination point.
                    boolean success = mAMapNavi.calculateWalkRoute(st.get(0),et.get(0));
                    YLog.writeNavLog("onTabWalkClick: "+success);
                }

                @Override
                public void onTabBikeClick() {
                    boolean success = mAMapNavi.calculateRideRoute(st.get(0),et.get(0));
                    YLog.writeNavLog("onTabBikeClick: "+success);
                }

                // The chosen route is drawn and saved, so that a locationLoadFinished broadcast
                // can redraw it after a restart.
                @Override
                public void onRoutTabClick(String path) {
                    YLog.writeNavLog("onRoutTabClick: "+path);
                    if( androidCallJS != null) {
                        androidCallJS.drawCalculateRoute(path);
                        SharedUtils.setNavPathStr(context,path);
                    }
                }

                @Override
                public void onStartNav(boolean isBroadCast,int routeId,int type) {
                    YLog.writeNavLog("onStartNavClick: type:"+type);
                    // isBroadCast is inserted as the text 'true' or 'false' inside the JavaScript
                    // call.
                    String jsStr = String.format("javascript:navigation_start_click('" + isBroadCast + "')");
                    webView.evaluateJavascript(jsStr, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            YLog.writeNavLog("开始导航点击 onReceiveValue value="+value);
                            // value is the script's result as a string. Only "0" removes the
                            // panel, selects the route, persists the navigation flag, type and
                            // route id, and starts the engine.
                            if(value.equals("0")){
                                removeRoutePlanFragment();
                                if(mAMapNavi != null){
                                    mAMapNavi.selectRouteId(routeId);
                                    if(isBroadCast){
                                        mAMapNavi.setBroadcastMode(1);
                                    }
                                    SharedUtils.setIsNaviType(WebActivity.this,type);
                                    mAMapNavi.startNavi(1);
                                    SharedUtils.setIsNavi(WebActivity.this,true);
                                    SharedUtils.setNavRouteId(WebActivity.this,String.valueOf(routeId));
                                    // The follow poll starts only for a positive user id;
                                    // startMovingNavigation passes its id through to here.
                                    if(userId>0){
                                        startPollingThread(userId);
                                    }
                                }
                            }
                        }
                    });
                }

                // The panel is always removed, but the page call and clearing of the saved path
                // and flag happen only when androidCallJS exists.
                @Override
                public void onEndPage() {
                    YLog.writeNavLog("onEndPageClick ");
                    removeRoutePlanFragment();
                    if(androidCallJS != null) {
                        androidCallJS.endNavigation();
                        SharedUtils.setNavPathStr(context,"");
                        SharedUtils.setIsNavi(context,false);
                    }
                }
            });
            // The panel goes into fl_main under the tag that the back-key methods check.
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fl_main,routeResultFragment,"RouteResultFragment");
            transaction.commitAllowingStateLoss();
            // If strategyConvert throws, the strategy stays 0 and the calculation still runs.
            int stragegy = 0;
            try {
                //最后一个参数为true时代表多路径，否则代表单路径
                stragegy = mAMapNavi.strategyConvert(true, false, false, false, true);
            } catch (Throwable e) {
            }
            // The result arrives in onCalculateRouteSuccess or onCalculateRouteFailure. Since
            // navigation is not running yet, the success path fills the panel.
            boolean success = mAMapNavi.calculateDriveRoute(st, et,null, stragegy);
            YLog.writeNavLog("onTabDriveClick:（默认) "+success+" strategy "+stragegy);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The origin is the latest own fix's "Lon" and "Lat", converted by Coordinate.wgs84_to_gcj02
     * and stored in the order the converter returns them. The destination is the given point.
     */
    public void startMovingNavigation(int userId,double lon, double lat, String name){
        st.clear();et.clear();
        if(oldIntent != null){
            Bundle extras = oldIntent.getExtras();
            if (extras != null) {
                String cmd = extras.getString("data");
                try {
                    JSONObject userGpsJson = new JSONObject(cmd);
                    double wgslon = userGpsJson.getDouble("Lon");
                    double wgslat = userGpsJson.getDouble("Lat");
                    double[] gaodeLonLat = Coordinate.wgs84_to_gcj02(wgslat,wgslon);
                    st.add(new NaviLatLng(gaodeLonLat[0],gaodeLonLat[1]));
                    et.add(new NaviLatLng(lat,lon));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // With no stored location or a bad "data" JSON, st stays empty and nothing starts.
        if(!st.isEmpty() && !et.isEmpty()){
            onlineName = name;
            // startNavigation rebuilds st and et from these values. Because it builds
            // NaviLatLng(lat, lon) from the longitude and latitude read back here, the points stay
            // the same.
            startNavigation(st.get(0).getLongitude(),st.get(0).getLatitude(),et.get(0).getLongitude(),et.get(0).getLatitude(),userId);
        }
    }

    /**
     * 播放导航语音
     */
    public void speekText(String text) {
        // While speech is already playing, the new text is dropped rather than queued.
        if(!AMapNavi.isTtsPlaying()){
            mAMapNavi.playTTS(text, true);
        }
    }

    /**
     * Engine callbacks: initialization sets the ready flag, starting shows the cruise panel, and
     * location updates move the page's arrow. Route results fill the panel or switch the route,
     * and arrival ends navigation.
     */
    private AMapNaviListener gaodeNavListener = new AMapNaviListener() {

        @Override
        public void onCalculateRouteFailure(int i) {

        }

        @Override
        public void onInitNaviFailure() {
            YLog.writeNavLog("onInitNaviFailure: ");
        }

        @Override
        public void onInitNaviSuccess() {
            // startNavigation returns early until this flag is set, so route requests made before
            // engine initialization are ignored.
            isInitNaviSuccess = true;
           YLog.writeNavLog("onInitNaviSuccess: ");
        }

        // This shows the cruise panel and enables arrow drawing in onLocationChange.
        @Override
        public void onStartNavi(int i) {
            YLog.writeNavLog("onStartNavi: i="+i);
            isStrartNav = true;
            setCruiseVisibility(true);
        }

        @Override
        public void onTrafficStatusUpdate() {
            YLog.writeNavLog("onTrafficStatusUpdate");
        }

        @Override
        public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
            // Locations are ignored unless navigation has started or been restored.
            if(!isStrartNav) return;
            try {
                double[] aa = new double[] {aMapNaviLocation.getCoord().getLongitude(),aMapNaviLocation.getCoord().getLatitude()};
                if(androidCallJS != null) {
                    // The bearing is mirrored for the page: for example, a bearing of 90 is sent
                    // as 270. Exceptions while drawing are swallowed so that one bad fix does not
                    // stop later updates.
                    androidCallJS.drawNavArrow(aa[0],aa[1],360.0f - aMapNaviLocation.getBearing());
                    YLog.writeNavLog("onLocationChange: " +
                            "src p=["+aMapNaviLocation.getCoord().getLongitude()+","+aMapNaviLocation.getCoord().getLatitude()+"],"+
                            "bearing="+aMapNaviLocation.getBearing() + " Accuracy:"+ aMapNaviLocation.getAccuracy());
                }
            } catch (Exception e) {
            }

        }

        @Override
        public void onGetNavigationText(int i, String s) {
            YLog.writeNavLog("onGetNavigationText:"+s+"type:"+i);
        }

        @Override
        public void onGetNavigationText(String s) {
            YLog.writeNavLog("onGetNavigationText:"+s);
        }

        @Override
        public void onEndEmulatorNavi() {
            YLog.writeNavLog("onEndEmulatorNavi: ");
        }

        @Override
        public void onArriveDestination() {
            YLog.writeNavLog("onArriveDestination");
            endNavigation();
        }

        // When navigation is already on, such as after a follow re-route, the first returned route
        // is drawn, selected and announced. Otherwise the panel lists the routes for the user to
        // choose from.
        @Override
        public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
            YLog.writeNavLog("onCalculateRouteSuccess: calcRouteType:"+aMapCalcRouteResult.getCalcRouteType()+",calcRouteTypeDes:"+getCalculateRouteTypeDes(aMapCalcRouteResult.getCalcRouteType())+
                    ",errorCode:"+aMapCalcRouteResult.getErrorCode()+",errorDetail:"+aMapCalcRouteResult.getErrorDetail());
            YLog.writeNavLog("算路成功，返回方案个数："+mAMapNavi.getNaviPaths().size());
            if(SharedUtils.getIsNavi(context)){
                // The first route id in the result is used as the key into getNaviPaths.
                int routeId = aMapCalcRouteResult.getRouteid()[0];
                AMapNaviPath path = mAMapNavi.getNaviPaths().get(routeId);
                androidCallJS.drawCalculateRoute(getPath(path));
                mAMapNavi.selectRouteId(routeId);
                YLog.writeNavLog("算路成功："+path.getLabels()+ "剩余"+formatKM(path.getAllLength())+" "+formatTime(path.getAllTime()));
                speekText("算路成功，切换路径成功");
            }else{
                // If the panel was never created, the routes are calculated but not listed.
                if(routeResultFragment!=null)
                    routeResultFragment.initRoutePlanItems(mAMapNavi);
            }

        }

        // Joins the route coordinates as lon,lat pairs separated by semicolons and drops the
        // leading separator. For example, two points give "116.1,39.9;116.2,39.8"; a null path
        // gives an empty string.
        private String getPath(AMapNaviPath path){
            StringBuffer sb = new StringBuffer();
            if(path!=null){
                List<NaviLatLng> list = path.getCoordList();
                for (NaviLatLng latlng:list) {
                    sb.append(";");
                    sb.append(latlng.getLongitude());
                    sb.append(",");
                    sb.append(latlng.getLatitude());
                }
            }
            String str = sb.toString();
            if( str.length() > 0 && str.startsWith(";") )
                str = str.substring(1);
            return str;
        }

        // Used only for the log line; any code not listed becomes 未知 followed by the number.
        private String getCalculateRouteTypeDes(int calcRouteType) {
            String des = "";
            switch (calcRouteType) {
                case 0: {
                    des = "直接算路";
                    break;
                }
                case 1: {
                    des = "偏航重算";
                    break;
                }
                case 2: {
                    des = "拥堵重算";
                    break;
                }
                case 3: {
                    des = "更改算路策略";
                    break;
                }
                case 4: {
                    des = "平行路切换引起的重算";
                    break;
                }
                case 7: {
                    des = "道路关闭引起的重算";
                    break;
                }
                case 9: {
                    des = "行程点改变引起的重算";
                    break;
                }
                case 10: {
                    des = "城市数据更新引起的重算";
                    break;
                }
                case 11: {
                    des = "限时禁行引起的重算";
                    break;
                }
                case 12: {
                    des = "主动刷新引起的重算";
                    break;
                }
                case 14: {
                    des = "导航中请求多备选路线";
                    break;
                }
                case 200: {
                    des = "外部Push路线算路";
                    break;
                }
                default: {
                    des = "未知"+calcRouteType;
                    break;
                }
            }
            return des;
        }
        // The engine's error detail is shown to the user in a short toast.
        @Override
        public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {
            YLog.writeNavLog("onCalculateRouteFailure: errorCode="+aMapCalcRouteResult.getErrorCode()+" errorDetail:"+aMapCalcRouteResult.getErrorDetail());
            ToastUtils.showShort(WebActivity.this, "算路失败"+aMapCalcRouteResult.getErrorDetail());
        }



        // The turn icon uses the supplied bitmap when there is one and the icon type otherwise.
        // The next road name, the distance left in the current step and the remaining total are
        // then shown.
        @Override
        public void onNaviInfoUpdate(NaviInfo naviinfo) {
            if(naviinfo.getIconBitmap()!=null)
                nextTurnTipView.setImageBitmap(naviinfo.getIconBitmap());
            else
                nextTurnTipView.setIconType(naviinfo.getIconType());
            text_next_road_name.setText(naviinfo.getNextRoadName());
            text_next_road_distance.setText(formatKM(naviinfo.getCurStepRetainDistance()));
            String KMStr = formatKM(naviinfo.getPathRetainDistance());
            String time = formatTime(naviinfo.getPathRetainTime());
            YLog.writeNavLog("onNaviInfoUpdate: "+ KMStr+" "+time);
            textPathRetainDistance.setText("剩余"+KMStr+" "+time);
        }

        // This and the following empty callbacks mean the activity shows no camera, service-area,
        // cross, lane, traffic-facility or aimless-mode information.
        @Override
        public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

        }

        @Override
        public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {

        }

        @Override
        public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

        }

        @Override
        public void showCross(AMapNaviCross aMapNaviCross) {

        }

        @Override
        public void hideCross() {

        }

        @Override
        public void showModeCross(AMapModelCross aMapModelCross) {

        }

        @Override
        public void hideModeCross() {

        }

        @Override
        public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

        }

        @Override
        public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {

        }

        @Override
        public void hideLaneInfo() {

        }

        @Override
        public void onCalculateRouteSuccess(int[] ints) {

        }

        @Override
        public void notifyParallelRoad(int i) {

        }

        @Override
        public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

        }

        @Override
        public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

        }

        @Override
        public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

        }

        @Override
        public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

        }

        @Override
        public void onPlayRing(int i) {

        }

        @Override
        public void onReCalculateRouteForYaw() {

        }

        @Override
        public void onReCalculateRouteForTrafficJam() {

        }

        @Override
        public void onArrivedWayPoint(int i) {
            YLog.writeNavLog("onArrivedWayPoint: "+i);
        }

        @Override
        public void onGpsOpenStatus(boolean b) {

        }

        @Override
        public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {
            YLog.writeNavLog("onNaviRouteNotify:"+ aMapNaviRouteNotifyData.getRoadName()+"reason:"+aMapNaviRouteNotifyData.getReason());
        }


        @Override
        public void onGpsSignalWeak(boolean show) {

        }

        // Metres up to 999 are shown as whole 米. Between 1000 and 9999, the value is truncated to
        // tens and shown in km, for example 1234 becomes 1.23公里. Between 10000 and 99999 it is
        // truncated to hundreds, for example 12345 becomes 12.3公里. Larger values are whole km, for
        // example 123456 becomes 123公里.
        public String formatKM(int lengPath){
            if(lengPath == 0)return String.valueOf(0)+"米";
            if(lengPath<100) {
                return lengPath+"米";
            }else if(100<=lengPath && lengPath<1000){
                return lengPath+"米";
            } else if(1000<=lengPath && lengPath<10000){
                return (lengPath/10*10)/1000.0+"公里";
            } else if(10000<=lengPath && lengPath<100000){
                return (lengPath/100*100)/1000.0+"公里";
            } else {
                return lengPath/1000+"公里";
            }
        }

        // Any leftover seconds round the minutes up, and 60 minutes carry into an hour. For
        // example, 3725 s is 1 hour, 2 minutes and 5 s, which becomes 1小时3分钟; 3599 s becomes 59
        // min + 1, which carries to 1小时0分钟; 30 s becomes 1分钟.
        private String formatTime(int pathTime){
            long hor = pathTime/3600;
            int h = (int)pathTime%3600;
            long min = h/60;
            int s = h%60;
            if(s>0){
                min = min + 1;
                if(min == 60){
                    hor = hor + 1;
                    min = 0;
                }
            }
            if(hor>0){
                return hor+"小时"+min+"分钟";
            }else{
                return min+"分钟";
            }
        }

        // Maps ring type codes to log labels; any unlisted code gives 未知类型 followed by the number.
        private String playRingStr(int ringType){
            String ringStr = "";
            switch (ringType){
                case 0:
                    ringStr = "无";
                    break;
                case 1:
                    ringStr = "偏航重算的提示音";
                    break;
                case 100:
                    ringStr = "马上到达转向路口的提示音";
                    break;
                case 101:
                    ringStr = "测速电子眼的提示音";
                    break;
                case 102:
                    ringStr = "电子狗的提示音";
                    break;
                case 103:
                    ringStr = "巡航电子眼播报点超速时叮";
                    break;
                default:
                    ringStr = "未知类型"+ringType;
                    break;
            }
            return ringStr;
        }
    };

    private void startPollingThread(int id){
        // Any earlier loop is stopped first, so at most one poll is scheduled. The first request
        // is sent 60 s after this call, not immediately.
        destoryPollingThread();
        if(handler == null){
            // The callback ignores the message contents and always requests the user id captured
            // from this call.
            handler = new WeakHandler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    sendHttpUserLocation(id);
                    return false;
                }
            });
        }
        if(handler != null){
            handler.postDelayed(taskRunnable, 60000L);
        }
    }

    /**
     * Removing the runnable stops the self-repost chain. Setting handler to null also makes
     * startPollingThread build a fresh handler next time.
     */
    private void destoryPollingThread(){
        if(handler != null){
            handler.removeCallbacks(taskRunnable);
            handler = null;
        }
    }


    /**
     * Posts type, project and user id to the configured URL and handles the reply asynchronously.
     * Only the first entry of "data" in a reply with ret 0 is used.
     */
    private void sendHttpUserLocation(int id){
        Map<String, Object> params = new HashMap<>();
        params.put("type","get_location");
        params.put("project", SharedUtils.getProject(context));
        params.put("id", id);
        String url = Contants.getHttpUrl();
        HttpHelper.getInstance().post(1, url, params, new ICallBack() {
            @Override
            public void onSuccess(int what, String result) {
                YLog.writeNavLog("获取用户位置信息：结束"+ result);
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    int ret = jsonObj.getInt("ret");
                    if(ret == 0){
                        org.json.JSONArray data = jsonObj.getJSONArray("data");
                        if(data != null && data.length() > 0){
                            JSONObject dataObj = data.getJSONObject(0);
                            long time = dataObj.optLong("time",0);
                            // A missing or non-positive time is treated as a user who has never
                            // reported.
                            if(time>0){
                                boolean isOnline = false;
                                Object statusObj = dataObj.get("status");
                                // With a null status, the user counts as online if the last report
                                // is less than 600000 ms (10 minutes) old. For example, a report 9
                                // minutes old is online and one 10 minutes old is offline.
                                // Otherwise only status 1 counts as online.
                                if(statusObj == JSONObject.NULL){
                                    long adddTime = System.currentTimeMillis() - time;
                                    YLog.writeNavLog("当前用户上报间隔: "+ DateUtils.format(adddTime));
                                    if(adddTime>=600000L){
                                        isOnline = false;
                                    }else{
                                        isOnline = true;
                                    }
                                }else{
                                    int status = dataObj.optInt("status",0);
                                    YLog.writeNavLog("当前用户上报状态: "+ status);
                                    if(status==1){
                                        isOnline = true;
                                    }else{
                                        isOnline = false;
                                    }
                                }
                                YLog.writeNavLog("当前用户是否在线: "+ isOnline);
                                if(isOnline){
                                    // Fixes whose accuracy is not below the PatrolUploadManager
                                    // threshold are rejected with a spoken warning instead of
                                    // re-routing.
                                    if(dataObj.getDouble("accuracy") < PatrolUploadManager.Companion.getACCURACY_VALUE()){
                                        double lon = dataObj.getDouble("x");
                                        double lat = dataObj.getDouble("y");
                                        onlineName = dataObj.getString("name");
                                        // Longitude in degrees cannot exceed 180, so a value above
                                        // 1000 is taken as projected Mercator coordinates and
                                        // converted back to longitude and latitude.
                                        if(lon > 1000){
                                            double[] mercator = Coordinate.Mercator2lonLat(lon,lat);
                                            lon = mercator[0];
                                            lat = mercator[1];
                                        }
                                        // et.get(0) is the destination from the last route
                                        // request, so the distance is measured against the current
                                        // target.
                                        double dist = PatrolUploadManager.getDistanceFromGPS(et.get(0).getLatitude(),et.get(0).getLongitude(),lat,lon);
                                        YLog.writeNavLog("新的位置:"+lon+","+lat+" 距离："+dist);
                                        // The route is recalculated only when the followed user
                                        // has moved more than 8 m from the current destination. This
                                        // keeps small jitter from rerouting every minute.
                                        if(dist>8){
                                            // The origin is refreshed from this device's latest
                                            // fix, the same way as in startMovingNavigation, so
                                            // both ends of the route move.
                                            st.clear();et.clear();
                                            if(oldIntent != null){
                                                Bundle extras = oldIntent.getExtras();
                                                if (extras != null) {
                                                    String cmd = extras.getString("data");
                                                    try {
                                                        JSONObject userGpsJson = new JSONObject(cmd);
                                                        double wgslon = userGpsJson.getDouble("Lon");
                                                        double wgslat = userGpsJson.getDouble("Lat");
                                                        double[] gaodeLonLat = Coordinate.wgs84_to_gcj02(wgslat,wgslon);
                                                        st.add(new NaviLatLng(gaodeLonLat[0],gaodeLonLat[1]));
                                                        et.add(new NaviLatLng(lat,lon));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                            if(!st.isEmpty() && !et.isEmpty() ){
                                                // The type saved in onStartNav selects the
                                                // calculation: 0 is drive with strategy 10, 1 is
                                                // walk and 2 is ride, and any other value skips
                                                // re-routing. Because navigation is on, the success
                                                // callback draws and selects the new route.
                                                int type = SharedUtils.getIsNaviType(WebActivity.this);
                                                YLog.writeNavLog("算路：跟随: "+type+"origon= ["+st.get(0).getLongitude()+","+st.get(0).getLatitude()+"],dest=["+ et.get(0).getLongitude()+","+et.get(0).getLatitude()+"]");
                                                if(type == 0){
                                                    boolean success = mAMapNavi.calculateDriveRoute(st, et, null,  10);
                                                    YLog.writeNavLog("驾车算路: "+success+" strategy 10");
                                                }else if(type == 1){
                                                    boolean success = mAMapNavi.calculateWalkRoute(st.get(0),et.get(0));
                                                    YLog.writeNavLog("步行算路: "+success);
                                                }else if(type == 2){
                                                    boolean success = mAMapNavi.calculateRideRoute(st.get(0),et.get(0));
                                                    YLog.writeNavLog("骑行算路: "+success);
                                                }
                                            }
                                        }
                                    }else{
                                        YLog.writeLog("当前用户位置精度太差");
                                        speekText("当前用户位置精度太差");
                                    }
                                }else{
                                    // An offline user is only announced; polling continues until
                                    // navigation ends.
                                    YLog.writeLog("当前用户已经离线，是否还需要跟随，如果不需要则推出导航");
                                    speekText("当前用户已经离线，是否还需要跟随，如果不需要则推出导航");
                                }
                            }else{
                                speekText("当前用户已经离线，从未登录到系统中");
                            }
                        }
                    }
                } catch (Exception e) {
                    // A malformed reply is logged here and the next minute's poll runs as usual.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int what, String result) {
                // Network failures only write to the log; the polling loop keeps running.
                YLog.writeLog("获取用户位置信息：出错");
            }
        });
    }

    /**
     * 结束导航
     */
    private void endNavigation() {
        // Flags are cleared and the engine stopped first; the page, cruise panel and saved state
        // are cleared next, and the stored navigation points are deleted. Polling stops last, and
        // any exception along the way is only printed.
        YLog.writeNavLog("endNavigation");
        try {
            isStrartNav = false;
            if(mAMapNavi != null) mAMapNavi.stopNavi();
            androidCallJS.endNavigation();
            setCruiseVisibility(false);
            SharedUtils.setNavPathStr(context,"");
            SharedUtils.setIsNavi(context,false);
            // The returned row count is only logged; zero rows are logged as a failure but change
            // nothing else.
            int delRows = PatrolPointDao.getInstance(context).deleteNavPoint();
            if(delRows>0){
                YLog.writeLog("导航结束：清空数据库成功数目："+delRows);
            }else{
                YLog.writeLog("导航结束：清空数据库失败");
            }
            destoryPollingThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 销毁导航引擎
     */
    private void destoryNavigation() {
        // The listener is removed before the engine is stopped and destroyed, so no further engine
        // callbacks reach this activity. Polling is stopped only when an engine existed.
        YLog.writeNavLog("destoryNavigation");
        isInitNaviSuccess = false;
        isStrartNav = false;
        if(mAMapNavi != null){
            mAMapNavi.removeAMapNaviListener(gaodeNavListener);
            mAMapNavi.stopNavi();
            mAMapNavi.destroy();
            mAMapNavi = null;
            destoryPollingThread();
        }
    }

    /**
     * The engine is fetched only once while the field is null, so the listener is never added
     * twice. Built-in voice is enabled for speekText and the engine's own prompts.
     */
    private void initNavigation(){
        if(mAMapNavi == null ) {
            // getInstance throws AMapException (privacy consent / key); the native engine may also be
            // absent. Without an engine, navigation stays unavailable (isInitNaviSuccess false).
            try {
                mAMapNavi = AMapNavi.getInstance(getApplicationContext());
            } catch (Throwable e) {
                YLog.writeNavLog("initNavigation: "+e);
                return;
            }
            mAMapNavi.addAMapNaviListener(gaodeNavListener);
            mAMapNavi.setUseInnerVoice(true,true);
        }
    }

}
