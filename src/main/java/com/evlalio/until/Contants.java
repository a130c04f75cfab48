/*
 * Holds app-wide constants (credentials, request codes, limits) and works out storage paths and
 * the SSO server address on demand. The root directory and the SSO host are computed once and
 * cached in static fields. getPath and getPathCache build subfolders named by
 * DateUtils.getCurrentTime() under that root and create them as needed. resetSSOHost clears the
 * cached host so that the next getSSOHost call resolves it again.
 */
package com.evlalio.until;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.evlalio.until.application.AppContext;
import com.evlalio.until.log.YLog;

import java.io.File;

public class Contants {
    /**
     * 地理视图图片服务器 用户名
     */
    public static final String ENGIN_USERNAME = "fieldapp";
    /**
     * 用户密码
     */
    public static final String ENGIN_PWD = "YOUR_PASSWORD";
    /**
     * SSO 用户认证中心
     */
    public static String SERVER_IP_SSO = "gis.fieldapp.example";

    public static String BASE_URL_SUPER = "https://";

    public static final String constructionInner = "constructionInner";
    public static final int NOTIFY_PIC_CHANGE = 102;

    public static final int SCAN_RESQUEST_CODE = 1;
    public static final int RESULT_OK = android.app.Activity.RESULT_OK;
    public static final String URL_HOST_BASE_PREFIX = "/html/post";

    public static final String APP_CACAHE_DIRNAME = "/webcache";

    public static final int CAMERA_PERMISSION_REQUEST = 110;//拍照请求
    public static final int TAKE_CAMERA_REQUEST = 100;
    public static final int REQUEST_CODE_ALBUM = 101;
    public static final int VIDEO_REQUEST = 120;
    public static final int AUDIO_REQUEST = 121;

    public static String PrivateAlbumStorageDir;//存放采集图片地址
    public static final int MAX_PHOTO_COUNT = 8;// 添加照片 数量 最大数量
    public static int MAX_AUDIO_COUNT = 0;// 添加音频 数量 最大数量

    public static String getRootDir() {
        //获取应用专用的外部存储目录
        if (TextUtils.isEmpty(PrivateAlbumStorageDir)){
            PrivateAlbumStorageDir = AppContext.getContext().getExternalFilesDir(ENGIN_USERNAME).getAbsolutePath();
        }
        return PrivateAlbumStorageDir;
    }

    public static String getRootImageDir() {
        return getRootDir() + "/pic";
    }

    public static String getPath() {
        // mkdirs also creates missing parents, so callers can write into the returned folder
        // directly.
        final String dir = getRootDir() + "/pic/" + DateUtils.getCurrentTime();//防止重名
        File file = new File(dir);
        if(!file.exists()){
            file.mkdirs();
        }
        return dir;
    }

    public static String getPathCache() {
        final String dir = getRootDir() + "/pic/" + DateUtils.getCurrentTime() + "/cache";
        File file = new File(dir);
        if(!file.exists()){
            file.mkdirs();
        }
        return dir;
    }

    /**
     * 沙盒存储
     * <p>
     * Android从10（Q）开始，开启分区存储特性，我们可以直接访问应用程序专用目录的文件
     * <p>
     * 或者访问公共目录的多媒体文件，不再需要文件读写权限。
     */
    public void getAppSpecificExternalDir(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // isExternalStorageLegacy is true while the app still runs with legacy external
            // storage, and only then are files migrated.
            boolean isRequestScopedStorage = !Environment.isExternalStorageLegacy();
            Log.i("storage","应用以分区存储特性运行: " + isRequestScopedStorage);
            if (!isRequestScopedStorage) {
                //把旧目录的文件移动到应用专用目录
                String oldPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+ENGIN_USERNAME+"/";
                File oldFile = new File(oldPath);
                if(oldFile.exists()){
                    // Moves everything from the old shared fieldapp folder into the app-specific
                    // one and then removes the old folder; on scoped storage or below Q nothing
                    // happens.
                    Utils.moveFiles(oldPath,context.getExternalFilesDir(ENGIN_USERNAME).getAbsolutePath());
                    Utils.deleteFileDirectory(oldFile);
                }
            }
        }
    }

    private static String hostNameSSO;

    public static String getSSOHost() {
        if (TextUtils.isEmpty(hostNameSSO)) {
            String ip = PropertiesUtils.INSTANCE.getIP_SSO();
            YLog.writeLog("读到Ip is " + ip);
            if (!TextUtils.isEmpty(ip)) {
                if(!ip.startsWith("http") && !ip.startsWith("https")){
                    hostNameSSO = BASE_URL_SUPER + ip;
                }else{
                    hostNameSSO = ip;
                }
            }else{
                ip = Utils.getMetaData(AppContext.getContext(),"BASE_URL",null);
                if(!TextUtils.isEmpty(ip)){
                    if(!ip.startsWith("http") && !ip.startsWith("https")){
                        hostNameSSO = BASE_URL_SUPER + ip;
                    }else{
                        hostNameSSO = ip;
                    }
                }else{
                    hostNameSSO =BASE_URL_SUPER+SERVER_IP_SSO;
                }
            }
        }else{
            YLog.writeLog("直接拿:"+hostNameSSO);
        }
        return hostNameSSO;
    }

    public static String getHttpUrl() {
        return Contants.getSSOHost()+Contants.URL_HOST_BASE_PREFIX;
    }

    public static void resetSSOHost() {
        // TextUtils.isEmpty treats the empty value as unset, which forces a fresh lookup on the
        // next getSSOHost call.
        hostNameSSO = "";
    }
}
