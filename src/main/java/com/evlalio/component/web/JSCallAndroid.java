/*
 * Bridge object whose annotated methods the web page calls to reach native features. Page and
 * location load notifications become broadcasts, and ending a patrol goes to PatrolUploadManager.
 * The Bluetooth entry either requests permissions or toggles a connection, and most other methods
 * open an activity carrying the page's device, coordinate or mode arguments. All work goes through
 * the WebActivity given to the constructor, which also receives startActivityForResult results and
 * navigation requests. The navigation calls check the stored navigation flag so that a second
 * session is refused.
 */
package com.evlalio.component.web;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import androidx.core.app.ActivityCompat;

import com.evlalio.activity.CameraScanner;
import com.evlalio.activity.DevicesInspectActivity;
import com.evlalio.activity.DevicesInspectMainActivity;
import com.evlalio.activity.EventMainActivity;
import com.evlalio.activity.FangYangActivity;
import com.evlalio.activity.MainActivity;
import com.evlalio.activity.ShowBigImageActivity;
import com.evlalio.bluetooth.BluetoothActivity;
import com.evlalio.bluetooth.BluetoothService;
import com.evlalio.callback.IEndPatrol;
import com.evlalio.gis.service.location.PatrolUploadManager;
import com.evlalio.south.location.GnssActivity;
import com.evlalio.until.SharedUtils;
import com.evlalio.until.ToastUtils;
import com.evlalio.until.Utils;
import com.evlalio.until.log.YLog;

import java.util.ArrayList;

public class JSCallAndroid {
    /**
     * Owning activity, used as the context for preferences, broadcasts, toasts and launching
     * screens.
     */
    private WebActivity context;
    /**
     * Requested together when either the connect or the scan permission is missing, using request
     * code 1.
     */
    private static String[] PERMISSIONS_BLUETOOTH = {
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_PRIVILEGED,
    };
    public JSCallAndroid(WebActivity activity) {
        this.context = activity;
    }

    @JavascriptInterface
    public int pageLoadFinished() {
        YLog.writeLog("js 调用Android  加载页面finished");
        boolean isTracking = SharedUtils.getIsPatrolling(context);
        if (context != null) {
            Intent ri = new Intent("com.evlalio.gis.webview.pageLoadFinished");
            context.sendBroadcast(ri);
        }
        if (isTracking) return 1;
        return 0;
    }

    @JavascriptInterface
    public void initLocationLoadFinished() {
        YLog.writeLog("js 调用Android 加载初始化位置完成");
        // Always true when context is non-null, since the field is declared as WebActivity.
        if (context instanceof WebActivity) {
            Intent ri = new Intent("com.evlalio.gis.webview.locationLoadFinished");
            context.sendBroadcast(ri);
        }
    }

    @JavascriptInterface
    public String xunjian_end(){
        try {
            YLog.writeLog("巡检>>:用户点击结束 "+SharedUtils.getIsPatrolling(context));
            // Ending uses the current time as the patrol end timestamp; results come back through
            // the callback, not through the return value.
            PatrolUploadManager.getInstance(context).endPatrolUpload(System.currentTimeMillis(), new IEndPatrol() {
                @Override
                public void endPatrolSuccess() {
                    ToastUtils.showShort(context,"上传成功");
                    //判断巡检状态是否改变
                    if(!MyChromeWebClient.isXunjian == SharedUtils.getIsPatrolling(context)){
                        MainActivity.isStatusChanged = true;
                        MyChromeWebClient.isXunjian = false;
                    }
                }

                @Override
                public void endPatrolFail(String error) {
                    ToastUtils.showShort(context,error);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        // The page always gets null; success or failure is shown only as a toast.
        return null;
    }
    @JavascriptInterface
    public void tanceyi() {
        // A null default adapter means the device has no Bluetooth hardware.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            // 检查设备是否支持蓝牙
            ToastUtils.showShort(context,"蓝牙设备不支持");
        }
        else{
            //查找蓝牙设备，没有权限则申请
            if(ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED){
                // The method returns right after asking; the permission result goes to the
                // activity's permission callback with request code 1.
                ActivityCompat.requestPermissions(context, PERMISSIONS_BLUETOOTH, 1);
            }
            else {
                //判断当前是否有连接蓝牙设备，如有则断开
                if(BluetoothService.getInstance().isConnected()){
                    BluetoothService.getInstance().closeConnect();
                    ToastUtils.showShort(context,"蓝牙连接已断开");
                }
                else {
                    Intent serverintent = new Intent(context, BluetoothActivity.class);
                    context.startActivity(serverintent);
                }
            }
        }
    }
    @JavascriptInterface
    public void openGnssActivity(){
        Intent intent=new Intent(context,GnssActivity.class);
        context.startActivity(intent);
    }
    @JavascriptInterface
    public void scancode(){
        Intent intent = new Intent(context, CameraScanner.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The scan result returns to WebActivity's onActivityResult with request code 1.
        context.startActivityForResult(intent, 1);
    }
    @JavascriptInterface
    public void GPS_Fangyang(double lon, double lat){
        YLog.writeLog("GPS_Fangyang :lon "+ lon + " " + lat);
        // The page's coordinates travel as the double extras lon and lat; CLEAR_TOP closes any
        // activities above an existing instance of the target in the task.
        Intent intent = new Intent(context, FangYangActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("lon", lon);
        intent.putExtra("lat", lat);
        context.startActivity(intent);
    }
    @JavascriptInterface
    public void NFC_Bangding(String deviceName,int deviceId,double lon, double lat){
        YLog.writeLog("NFC_Bangding :lon "+ lon + " " + lat);
        // Same target and extras as Device_Inspect, but without the goto mode extra.
        Intent intent = new Intent(context, DevicesInspectActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("deviceName",deviceName);
        intent.putExtra("deviceId",deviceId);
        intent.putExtra("lon", lon);
        intent.putExtra("lat", lat);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void Event_Upload_Main(){
        YLog.writeLog("Event_Upload");
        Intent intent = new Intent(context, EventMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void Construct_Upload_Main(){
        YLog.writeLog("Construct_Upload");
        Intent intent = new Intent(context, EventMainActivity.class);
        // The goto extra selects which form EventMainActivity shows; Event_Upload_Main sends none.
        intent.putExtra("goto","construction");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void ConstructExtend_Upload_Main(){
        YLog.writeLog("内部施工调起");
        Intent intent = new Intent(context, EventMainActivity.class);
        intent.putExtra("goto","constructionInner");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void Event_Upload_Device(String deviceName,int deviceId,double lon, double lat){
        YLog.writeLog("Event_Upload_Device");
        Intent intent = new Intent(context, EventMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("deviceName",deviceName);
        intent.putExtra("deviceId",deviceId);
        intent.putExtra("lon", lon);
        intent.putExtra("lat", lat);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void Device_Inspect(String deviceName,int deviceId,double lon, double lat){//设备巡检录入
        YLog.writeLog("Device_Inspect");
        Intent intent = new Intent(context, DevicesInspectActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("deviceName",deviceName);
        intent.putExtra("deviceId",deviceId);
        intent.putExtra("lon", lon);
        intent.putExtra("lat", lat);
        // goto marks this launch as a device inspection entry, unlike NFC_Bangding's launch of the
        // same screen, which omits it.
        intent.putExtra("goto","Device_Inspect");
        context.startActivity(intent);
    }
    @JavascriptInterface
    public void Device_Inspect_Main(){//设备巡检首页
        Intent intent = new Intent(context, DevicesInspectMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /****
     * 开始导航，参数为起点和终点的经纬度。
     *
     * @param origin_lon
     * @param origin_lat
     * @param dest_lon
     * @param dest_lat
     */
    @JavascriptInterface
    public void Navigation_start(double origin_lon, double origin_lat, double dest_lon, double dest_lat) {
        YLog.writeNavLog("Navigation_start: origon= [" + origin_lon + "," + origin_lat
                + "],dest=[" + dest_lon + "," + dest_lat + "]");
        // Only one navigation at a time: while the stored navigation flag is set, the request is
        // refused with a toast.
        if (SharedUtils.getIsNavi(context)) {
            ToastUtils.showShort(context, "请结束当前导航,在进行..");
        } else {

            context.startNavigation(origin_lon, origin_lat, dest_lon, dest_lat, 0);
        }
    }

    @JavascriptInterface
    public void Navigation_start_dynamic(int empid, double lon, double lat, String name) {
        // empid is compared as text with the logged-in user id, so navigating toward oneself is
        // rejected before the navigation check.
        if (SharedUtils.getUid(context).equals(String.valueOf(empid))) {
            ToastUtils.showShort(context, "请选择其他人员（非本人)");
        } else if (SharedUtils.getIsNavi(context)) {
            ToastUtils.showShort(context, "请结束当前导航,在进行..");
        } else {
            context.startMovingNavigation(empid, lon, lat, name);
        }
    }

    /**
     * 图片预览
     *
     * @param imgUrl  以逗号分隔的图片地址
     * @param imgSort 起始图片的下标
     */
    @JavascriptInterface
    public void Image_Preview_download(String imgUrl, int imgSort) {


        // Splits the comma-separated list, then clamps the index: 5 with three images becomes 2,
        // and -1 becomes 0.
        ArrayList<String> picList = Utils.StringToArrayList(imgUrl, ",");
        if (imgSort < 0) {
            imgSort = 0;
        } else if (imgSort > 0 && imgSort >= picList.size()) {
            imgSort = picList.size() - 1;
        }

        Intent intent = new Intent();
        intent.setClass(context, ShowBigImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("Id", imgSort);
        bundle.putString("type", "look");
        bundle.putStringArrayList("picList", picList);
        intent.putExtras(bundle);
        // The result comes back to WebActivity under request code 102.
        context.startActivityForResult(intent, 102);
    }
}
