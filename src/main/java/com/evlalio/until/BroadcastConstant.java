/*
 * Shared broadcast action strings and message type codes, so that senders and receivers in the app
 * match on identical values.
 */
package com.evlalio.until;

public class BroadcastConstant {

    /**
     * 广播，发送服务器过来的信息
     */
    public static final String SERVICE_ACTION = "com.evlalio.gis.ConnService";

    /**
     * The codes 0, 1 and 2 must stay distinct so a receiver can tell the three cases apart.
     */
    public static final int BORADCAST_ACTION_MSG_TYPE_FRONT = 0;
    public static final int BORADCAST_ACTION_MSG_TYPE_BACK = 1;
    public static final int BORADCAST_ACTION_MSG_TYPE_NOTIFIY_CLICK = 2;
    /**
     * Actions must match exactly, case included, between the sender's Intent and the receiver's
     * IntentFilter.
     */
    public static final String BORADCAST_ACTION_WEBVIEW_NAVIGATION = "com.evlalio.gis.webview.navigation_perped";
    public static final String BORADCAST_ACTION_WEBVIEW_PAGE_LOAD = "com.evlalio.gis.webview.pageLoadFinished";
    public static final String BORADCAST_ACTION_WEBVIEW_LOCATION = "com.evlalio.gis.webview.locationLoadFinished";
    public static final String BORADCAST_ACTION_WEBVIEW_LOCATION_MODEL = "com.evlalio.gis.service.broad.locationModel";

    public static final String BORADCAST_ACTION_CORS_CONNTED = "quarelor.system.dlgk.com.arcgis_app.CORS_CONNECTED";//cors连接成功
    public static final String BORADCAST_ACTION_CORS_DIS_CONNTED = "quarelor.system.dlgk.com.arcgis_app.CORS_DIS_CONNECTED";//cors连接失败

    /**
     * 锁屏通知更新
     */
    public static final String BROADCAST_NOTIFY_LOCK_SCREEN = "quarelor.system.dlgk.com.arcgis_app.LOCK_SCREEN_UPDATE";//锁屏
    /**
     * This differs from the system USER_PRESENT action, so only broadcasts sent with this exact
     * string reach its receivers.
     */
    public static final String BROADCAST_NOTIFY_USER_PRESENT = "quarelor.system.dlgk.com.arcgis_app.USER_PRESENT";//用户在场
    /**
     * 服务下载
     */
    public static final String BROADCAST_SERVICE_DOWNLOAD_COMPLETE = "quarelor.system.dlgk.com.arcgis_app.down_completed";
}
