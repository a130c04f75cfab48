/*
 * Static helpers shared across the app. The only field is a notification channel id, and
 * persistent state is kept in SharedPreferences through SharedUtils. The parsing helpers turn
 * strings into numbers, lists or a media-type map, and fall back to defaults or empty results on
 * blank or bad input. The session helpers run in a set order: backToProlling adds the current
 * patrol's time and distance to the day's totals, clearSP resets the patrol start, and backLogin
 * clears login data, stops location work through stopLocationService and then opens the login
 * screen. Other methods handle notifications, cleanup of date-named files, package and device
 * queries, a WGS84 forward geodesic calculation, hex conversion, weekday checks and opening the
 * web screen with an encrypted parameter string.
 */
package com.evlalio.until;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.pm.PackageInfoCompat;

import com.evlalio.activity.LoginActivity;
import com.evlalio.bean.User;
import com.evlalio.component.web.WebActivity;
import com.evlalio.dao.PatrolPointDao;
import com.evlalio.gis.service.GPSService;
import com.evlalio.gis.service.location.PatrolUploadManager;
import com.evlalio.until.application.AppContext;
import com.evlalio.until.log.YLog;
import com.google.gson.Gson;

import java.io.File;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.R;

public class Utils {

    /**
     * getNotification uses this same id twice: for the builder, and for the channel it creates on
     * Android O and later. The two must stay equal, or the notification refers to a channel that
     * never gets created.
     */
    public final static String NOTIFICATION_CHANNEL_NORMAL = "normal";

    /**
     * 格式化小数
     */
    public static double formateScale(double input, int num) {
        // new BigDecimal(double) keeps the exact binary value of the double, and 4 is
        // BigDecimal.ROUND_HALF_UP. For example, 1.005 is stored as 1.00499999…, so with num 2 the
        // result is 1.0 and not 1.01. A negative num rounds to the left of the point, so num -1
        // turns 15.0 into 20.0.
        BigDecimal bd = new BigDecimal(input);
        double value = bd.setScale(num, 4).doubleValue();
        return value;
    }

    /**
     * A blank input or a parse failure gives defaultValue. Double.valueOf ignores leading and
     * trailing whitespace, so " 3.5 " gives 3.5. It also accepts forms such as "1e3" and "NaN".
     */
    public static Double toDouble(String value, double defaultValue) {
        Double result = 0.0;
        if (isBlank(value)) {
            result = defaultValue;
        } else {
            try {
                result = Double.valueOf(value);
            } catch (Exception e) {
                result = defaultValue;
            }
        }
        return result;
    }

    /**
     * A string of only whitespace is not empty here; use isBlank to treat it as empty.
     */
    public static boolean isEmpty(String string) {
        if (string == null || string.length() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Integer.valueOf does not trim, so " 12" throws and the default is returned. Out-of-range
     * text such as "2147483648" also gives the default, because the exception is swallowed.
     */
    public static int toInt(String value, int defaultValue) {
        int result = defaultValue;
        if (!isBlank(value)) {
            try {
                result = Integer.valueOf(value);
            } catch (Exception e) {
            }
        }

        return result;
    }

    public static boolean isBlank(String value) {
        // isEmpty is checked first, so trim() is never called on null.
        return (isEmpty(value) || value.trim().length() == 0);
    }

    public static boolean isBlankNull(String value) {
        // The literal text "null", in any letter case, also counts as blank. This covers values
        // that were stored as the string form of a null.
        return (isBlank(value) || "null".equalsIgnoreCase(value));
    }

    /**
     * 根据debuggable属性判断是否是测试版本
     *
     * @return
     */
    public static boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // The result depends only on the FLAG_DEBUGGABLE bit of the installed app's flags, not
            // on any build constant.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static int dip2px(Context context, Float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
        // 10 dp at density 2.75 gives 27.5 + 0.5 = 28. dpValue must not be null, because unboxing
        // a null Float throws NullPointerException.
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * 判断ip地址是否合法。
     *
     * @param addr 要判断的ip字符串
     * @return 布尔类型，true为是ip地址，false则不是
     */
    public static boolean IPChecking(String addr) {
        if (addr == null || addr.length() < 7 || addr.length() > 15 || "".equals(addr)) {
            return false;
        }
        /*
         * 判断IP格式和范围
         */
        String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
        // The first octet must be 1-255 with no leading zero, the others 0-255. matches() requires
        // the whole string to match.
        Pattern pat = Pattern.compile(rexp);
        Matcher mat = pat.matcher(addr);
        boolean ipAddress = mat.matches();
        return ipAddress;
    }


    /**
     * key is a regular expression because String.split is used, so a separator such as "." or "|"
     * must be escaped. Trailing empty pieces are dropped, so "a,b,," with "," gives [a, b]. Null,
     * empty or "null" input gives an empty list.
     */
    public static ArrayList<String> StringToArrayList(String str, String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(str) && !str.equalsIgnoreCase("null")) {
                String[] split = str.split(key);
                for (String s : split) {
                    list.add(s);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    //将key值分割的string转为对应的list,然后加入新建的hashList 未传 null
    public static Map<String, List<String>> StringToMapList(String str, String key) {
        // Each piece is sorted by its suffix. For example, "a.mp3,b.jpg,c.mp3" with "," gives
        // audio [a.mp3, c.mp3] and image [b.jpg]. The suffix test is case-sensitive, so "x.MP3"
        // goes to image. A key is present only if at least one piece belongs to it, and empty or
        // "null" input returns null, not an empty map.
        Map<String, List<String>> map = null;
        if (!TextUtils.isEmpty(str) && !str.equalsIgnoreCase("null")) {
            map = new HashMap<>();
            String[] strs = str.split(key);
            for (int i = 0; i < strs.length; i++) {
                if (strs[i].endsWith(".mp3")) {
                    if (map.containsKey("audio")) {
                        if (map.get("audio") != null) {
                            map.get("audio").add(strs[i]);//本身已存在该list 加入新的音频信息
                        }
                    } else {
                        List<String> audioList = new ArrayList<>();
                        audioList.add(strs[i]);
                        map.put("audio", audioList);
                    }
                } else if (strs[i].endsWith(".mp4")) {
                    if (map.containsKey("video")) {
                        if (map.get("video") != null) {
                            map.get("video").add(strs[i]);
                        }
                    } else {
                        List<String> videoList = new ArrayList<>();
                        videoList.add(strs[i]);
                        map.put("video", videoList);
                    }
                } else {
                    if (map.containsKey("image")) {
                        if (map.get("image") != null) {
                            map.get("image").add(strs[i]);
                        }
                    } else {
                        List<String> imageList = new ArrayList<>();
                        imageList.add(strs[i]);
                        map.put("image", imageList);
                    }
                }
            }
        }
        return map;
    }

    /**
     * 根据文件路径查询文件名称
     *
     * @param path
     * @return
     */
    public static String findNameByPath(String path) {
        String name = null;
        // After Java string escaping the pattern is ".+\\(.+)$", where "\\" matches one literal
        // backslash. The greedy ".+" makes the group capture the text after the last backslash:
        // "C:\dir\a.jpg" gives "a.jpg". A path that uses only forward slashes does not match, and
        // the method returns null.
        String regex = ".+\\\\(.+)$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(path);
        if (m.find()) {
            System.out.println(m.groupCount());
            // The pattern has exactly one group, so this loop assigns group 1 once.
            for (int i = 1; i <= m.groupCount(); i++) {
                name = m.group(i);
            }
        }
        System.out.println(name);
        return name;
    }

    /**
     * 判断当前时间与上一次巡检时间是否是同一天
     *
     * @param context
     * @return
     */
    public static boolean isSameDay(Context context) {
        // The result is true only when a patrol date has been stored and it equals the current
        // DateUtils.getCurrentTime() string. Nothing stored means false.
        boolean flag = false;
        String time = DateUtils.getCurrentTime();
        String sameDay = SharedUtils.get_Date_Patrol(context, "");
        if (!TextUtils.isEmpty(sameDay)) {
            flag = time.equals(sameDay);
        }
        return flag;
    }

    /**
     * 判断是否开启通知栏
     * @param context
     * @return
     */
    public static boolean isNotificationEnabled(Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        return manager.areNotificationsEnabled();
    }

    /**
     * The notification is only built here, not posted. FLAG_NO_CLEAR is added after build() so the
     * user cannot swipe it away.
     */
    public static Notification getNotification(Context context) {
        String title = context.getResources().getString(R.string.app_name);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_NORMAL)
                .setSmallIcon(quarelor.system.dlgk.com.arcgis_app.R.drawable.ic_launcher)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setContentText("系统后台服务");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_NO_CLEAR;//常驻通知，不可清除
        // On Android O and later the channel is created before this method returns, and only if no
        // channel with this id exists yet. priority is fixed at false, so the new channel always
        // gets IMPORTANCE_LOW.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    NotificationChannel channel = notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_NORMAL);
                    //发现没有用户级(普通)通道时
                    if (channel == null) {
                        boolean priority = false;
                        int importance = (priority ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW);
                        NotificationChannel normalChannel = new NotificationChannel(NOTIFICATION_CHANNEL_NORMAL,
                                context.getString(R.string.app_name), importance);
                        normalChannel.enableVibration(false);
                        notificationManager.createNotificationChannel(normalChannel);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return notification;
    }

    /**
     * 是否拥有管理员权限
     *
     * @param context
     * @param permission
     * @return
     */
    public static boolean isGrantAuthority(Context context, String permission) {
        // An empty stored authority list grants every permission. Otherwise the stored text is
        // parsed as a JSON array and the result is true only if some element equals permission
        // exactly. For example, '["a","b"]' with "b" gives true. An empty array or unparsable text
        // gives false.
        boolean flag = false;
        String authority = SharedUtils.get_userGroup_authority(context, "");
        if (TextUtils.isEmpty(authority)) {
            flag = true;
        } else {
            try {
                JSONArray jsonArray = new JSONArray(authority);
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String authorityStr = jsonArray.getString(i);
                        if (authorityStr.equals(permission)) {
                            flag = true;
                        }
                    }
                } else {
                    flag = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Ends a patrol. It clears the patrolling flag and deletes the stored patrol points, then adds
     * this patrol's time and distance to the day's totals. time is an epoch-millisecond end time,
     * and the difference from the stored begin time is converted to seconds.
     */
    public static void backToProlling(Context context, long time) {
        SharedUtils.setIsPatrolling(context, false);//设置是否处于巡检状态
        boolean num = PatrolPointDao.getInstance(context).delete();//删除插入的巡检点
        YLog.writeLog("巡检：结束：删除" + num);
        long beginTime = SharedUtils.getLastBeginTime(context);
        // A begin time of 0, which clearSP sets, skips all totalling, so only the flag reset, the
        // point deletion and the notification cancel happen.
        if (beginTime > 0) {//计算距离和时间
            // If the stored patrol date is not today, the total time is reset to 0 before it is
            // read back below, and the start is moved to today's midnight, so only the part of the
            // patrol after midnight is counted. For example, a patrol from 09:00 to 09:30 on the
            // same day adds 1800 seconds to the stored total.
            if (!isSameDay(context)) {//不是同一天
                SharedUtils.putLastBeginTime(context, DateUtils.getDateZeroZone(System.currentTimeMillis()));
                SharedUtils.putLastTotalTime(context, 0);
                beginTime = DateUtils.getDateZeroZone(System.currentTimeMillis());//将开始时间置为当天零点
                SharedUtils.putTodayDistance(context, 0f); //今日距离清零
            }
            long spaceTime = (time - beginTime) / 1000;//毫秒转为秒
            int allTime = (int) (SharedUtils.getLastTotalTime(context) + spaceTime);//获取保存的总时间  + 本次巡检时间
            SharedUtils.putLastTotalTime(context, allTime);
            // The patrol distance is added to today's distance and then reset to 0, so the same
            // patrol is not added twice.
            float distance = SharedUtils.getTodayDistance(context) + SharedUtils.getPatrolDistance(context);
            PatrolUploadManager.getInstance(context).setListener(null);
            SharedUtils.putTodayDistance(context, distance); //将本次采集的距离记录下来
            SharedUtils.putPatrolDistance(context, 0f);//初始巡检距离
        }
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Only the notification with id 2 is cancelled. Any failure here is ignored so that
            // the preference updates above still stand.
            notificationManager.cancel(2);
        } catch (Exception e) {
        }
    }

    /**
     * Logs the user out. Emptying the stored authority makes isGrantAuthority return true again
     * until a new list is saved. All activities are finished before LoginActivity starts, and the
     * launch uses the application context, which needs FLAG_ACTIVITY_NEW_TASK.
     */
    public static void backLogin(Context context) {
        SharedUtils.setUid(context, "");// 退出后，清空用户相关信息
        SharedUtils.setProject(context, "");
        SharedUtils.putUserDetails(context, "");
        SharedUtils.putIsLogin(context, false);
        com.evlalio.until.AppManager.getInstance().finishAllActivity();
        Utils.clearLoginSp(context);
        SharedUtils.put_Device_inpect_select_item(context, "");
        SharedUtils.put_Device_inpect_list(context, "");
        SharedUtils.put_userGroup_authority(context, "");
        //退出时删除用户信息等内容
        stopLocationService(context);
        Intent intent = new Intent();
        intent.setClass(AppContext.getContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(intent);
    }

    /**
     * The steps share one try block, so an exception in any step, including a failed cast if the
     * application context is not AppContext, skips every later step, including stopping
     * GPSService.
     */
    public static void stopLocationService(Context context) {
        try {
            YLog.writeLog("---用户手动退出系统------");
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            AppContext appContext = (AppContext) context.getApplicationContext();
            appContext.locationService.destroyLocation();
            SharedUtils.setEventNewNum(context, 0);
            SharedUtils.setCycleTaskNewNum(context, 0);
            Intent intent = new Intent(context, GPSService.class);
            context.stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting the begin time to 0 makes a later backToProlling skip its time and distance totals.
     */
    public static void clearSP(Context context) {
        SharedUtils.putLastBeginTime(context, 0);
        SharedUtils.put_Date_Patrol(context, "");
        SharedUtils.setIsPatrolling(context, false);//初始化停止巡检
    }

    /* 清空登录信息 */
    public static void clearLoginSp(Context context) {
        // The login fields are overwritten with empty strings rather than removed, and commit()
        // writes them to storage before returning.
        SharedPreferences sp_login = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_login.edit();
        editor.putString("username", "");
        editor.putString("password", "");
        editor.putString("name", "");
        editor.commit();
    }

    /**
     * 方法描述：动态设置listview的高度 item 总布局必须是linearLayout
     *
     * @param listView
     * @see
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // Each row is inflated and measured with spec 0, which is MeasureSpec UNSPECIFIED with
        // size 0, so every row reports its natural height. For example, three 100 px rows with 2
        // px dividers give 300 + 2 × 2 = 304 px. ListView padding is not added.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
        listView.invalidate();
    }

    //判断指定进程是否正在运行
    public static boolean isProessRunning(Context context, String proessName) {
        // The process name must match exactly, and the loop checks every entry.
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : lists) {
            if (info.processName.equals(proessName)) {
                isRunning = true;
            }
        }
        return isRunning;
    }

    /**
     * Looks up the running process whose pid equals this process's pid and returns its name. It
     * returns null if no entry matches.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid(); //获取当前进程的ID
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo appProcess : list) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * 网络是否可用
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        // Only an active mobile or Wi-Fi network counts. Other active network types, or no active
        // network, give false.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (mConnectivityManager == null) {
            return false;
        }

        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            if (mNetworkInfo != null && mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true; // 3G/GPRS连接上
            }

            if (mNetworkInfo != null
                    && mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true; // WIFI连接上
            }
        }

        return false;
    }

    /**
     * Gson maps the JSON onto User. Malformed JSON is logged and the method returns null.
     */
    public static User analyseUserMsg(String msg) {
        User user = null;
        try {
            Gson gson = new Gson();
            user = gson.fromJson(msg, User.class);
        } catch (Exception e) {
            YLog.writeLog("初步分析返回数据->出错:" + e.getMessage());
        }
        return user;
    }

    /**
     * Only subfolders of path are considered, and each name is read as a yyyyMMdd date by
     * isShoubleSaved. A folder whose name does not parse as a date counts as expired and is
     * deleted. Plain files directly under path are left alone. Sorting changes only the order of
     * deletion and logging, not which folders are deleted.
     */
    public static void deletePicFile(String path, final int saveDays) {
        List<String> folderNames = new ArrayList<>();
        File file = new File(path);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File myFile : files) {
                    if (myFile.isDirectory()) {
                        folderNames.add(myFile.getName());
                    }
                }
                if (!folderNames.isEmpty()) {
                    Collections.sort(folderNames, new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            return o1.compareTo(o2);
                        }
                    });
                    for (String name : folderNames) {
                        if (!isShoubleSaved(name, saveDays)) {//过期
                            File f = new File(path + "/" + name);
                            deleteFile(f);
                            YLog.writeLog("清理日志：过期日志" + f.getAbsolutePath());
                        }
                    }
                }
            }
        }
    }

    /**
     * 删除目录
     *
     * @param file
     */
    private static void deleteFile(File file) {
        // Children are deleted depth-first, so the directory is empty when the final delete()
        // runs. For a plain file that final call simply runs a second time.
        if (file.exists()) {//判断文件是否存在
            if (file.isFile()) {//判断是否是文件
                file.delete();//删除文件
            } else if (file.isDirectory()) {//否则如果它是一个目录
                File[] files = file.listFiles();//声明目录下所有的文件 files[];
                for (File value : files) {//遍历目录下所有的文件
                    deleteFile(value);//把每个文件用这个方法进行迭代
                }
            }
        }
        file.delete();//删除文件夹
    }

    /**
     * Subfolders are removed entirely. For a ".txt" name longer than 12 characters, the 8
     * characters just before ".txt" are read as yyyyMMdd; in "log_yyyyMMdd.txt", substring(length
     * − 12, length − 4) picks "yyyyMMdd". Shorter ".txt" names are deleted at once. Other files
     * are deleted unless the name ends with "apk" in any case, even without a dot, or is exactly
     * "ip.properties".
     */
    public static void deleteLogFile(String directoryPath, int saveDays) {
        File log_directory = new File(directoryPath);
        File[] files = log_directory.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                String filePath = file.getAbsolutePath();
                if (file.isDirectory()) {//删除文件夹
                    YLog.writeLog("缓存清理：删除文件夹->" + name);
                    deleteFileDirectory(file);
                } else {
                    if (name.endsWith(".txt")) {//日志删除
                        if (name.length() > 12) {
                            int length = name.length();
                            if (!isShoubleSaved(name.substring(length - 12, length - 4), saveDays)) {
                                YLog.writeLog("缓存清理：过期日志->" + name + "," + new File(filePath).delete());
                            }
                        } else {
                            file.delete();
                            YLog.writeLog("缓存清理：不合法的文件名->" + name);
                        }
                    } else {
                        if (!name.toLowerCase(Locale.CHINA).endsWith("apk") && !name.equals("ip.properties")) {
                            file.delete();
                            YLog.writeLog("缓存清理：临时文件->" + name);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true if the date parsed from the name falls strictly after the time now minus
     * saveDays days. For example, with saveDays 3 the cutoff is three days ago at the current
     * clock time. A file dated three days ago has a midnight timestamp, so it is before the cutoff
     * and is deleted; files dated two days ago through today are kept. A name that cannot be
     * parsed returns false, which marks it for deletion.
     */
    private static boolean isShoubleSaved(String fileName, int saveDays) {
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        Date date = new Date();
        try {
            date = dateFormat.parse(fileName);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        // A day of the month of zero or below is allowed, because a default Calendar is lenient
        // and rolls the date back into earlier months.
        int day = calendar.get(Calendar.DAY_OF_MONTH) - saveDays;
        calendar.set(Calendar.DAY_OF_MONTH, day);
        Date out = calendar.getTime();
        return date.after(calendar.getTime());
    }

    /**
     * Failures are caught and printed, so a partial delete returns without error. A directory is
     * deleted only after its children, because delete() fails on a non-empty directory.
     */
    public static void deleteFileDirectory(File file) {
        try {
            // 判断是文件还是文件夹
            if (file.isFile()) {
                // 删除文件;
                file.delete();
                return;
            } else if (file.isDirectory()) {
                File[] fileList = file.listFiles();
                if (fileList == null || fileList.length == 0) {
                    // 文件夹干净处理
                    file.delete();
                } else {
                    // 递规的方式删除文件夹
                    for (File aFileList : fileList) {
                        deleteFileDirectory(aFileList);
                    }
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" if the package cannot be found.
     */
    public static String getVersionName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            long versionCode = PackageInfoCompat.getLongVersionCode(packageInfo);
            // The long version code is cast to int, which keeps only its low 32 bits.
            return (int) versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 显示或隐藏状态栏
     *
     * @param activity
     * @param isShow
     */
    public static void showStatusBar(AppCompatActivity activity, boolean isShow, boolean isReplaceHideNavigator) {
        // The fullscreen bit is changed on a copy of the window attributes, so setAttributes must
        // follow for it to apply. isReplaceHideNavigator also adds or clears FLAG_LAYOUT_NO_LIMITS
        // in the same direction.
        try {
            if (isShow) { //显示
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().setAttributes(params);
                if (isReplaceHideNavigator) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                }
            } else { //隐藏
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                activity.getWindow().setAttributes(params);
                if (isReplaceHideNavigator) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 状态栏全隐藏或全显示
     *
     * @param activity
     * @param show     显示
     */
    public static void showStatusBar(AppCompatActivity activity, boolean show) {
        // Always changes FLAG_LAYOUT_NO_LIMITS together with the fullscreen bit.
        showStatusBar(activity, show, true);
    }

    /**
     * 检测app是否安装
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean checkAppInstalled(Context context, String packageName) {
        // Does a linear search over the package list. An empty name, or any exception while
        // listing packages, gives false.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);

            if (packages != null && !packages.isEmpty()) {
                for (int i = 0; i < packages.size(); i++) {
                    PackageInfo packageInfo = packages.get(i);
                    if (packageName.equals(packageInfo.packageName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    // 判断北斗能否定位
    public static boolean isXTisProviderEnable(Context context) {
        // Asks whether the provider named "gnss" is enabled. An IllegalArgumentException from that
        // query gives false.
        try {
            LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return mLocationManager.isProviderEnabled("gnss");
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * 已知当前点坐标，计算距其一定距离和角度的点坐标。
     * 使用WGS84椭球参数。
     *
     * @param Lon   起点经度（角度制）
     * @param Lat   起点纬度（角度制）
     * @param Azimu 当前点开始到目的地的方位角(角度）
     * @param Dist  开始点到目的点的距离（米）
     * @return 经纬度字符串，格式为：经度,纬度 角度制
     */
    public static String computerThatLonLat(double Lon, double Lat, double Azimu, double Dist) {
        // Solves the forward geodesic problem on the WGS84 ellipsoid. It converts the start
        // latitude to the reduced latitude, iterates the angular distance on the auxiliary sphere,
        // then converts back to latitude and a longitude difference. For Dist 0 the loop ends
        // after one pass with zero arc, so CL works out to the start latitude and K_0 to zero, and
        // the start point is returned. The longitude is not wrapped, so the result can go past
        // ±180.
        final double b = 6356752.3142; //WGS84椭球半短轴（米）
        final double A2_MINUS_B2 = 2.723316066819453E11; //长短半轴平方差
        final double B_SQUARE = 4.0408299984087055E13; //半短轴平方
        final double F = 0.0033528106643315515; //WGS84的扁率
        final double B_A = 0.9966471893356684; //1 - 扁率
        final double F_16 = 0.00020955066652072197; //扁率 / 16
        //角度转换
        double fa = rad(Azimu);
        double SinA = Math.sin(fa);
        double CosA = Math.cos(fa);
        //化算纬度
        double SJ = Math.tan(rad(Lat)) * B_A; //约化纬度的正切
        // Q and sina are the cosine and sine of the reduced latitude, and a0 is the angular
        // distance on the sphere from the equator crossing to the start point.
        double Q = 1 / Math.sqrt(SJ * SJ + 1);
        double sina = SJ * Q;
        double a0 = Math.atan2(SJ, CosA);
        double A_R = Q * SinA;
        double A_2 = A_R * A_R;
        double N_2 = 1 - A_2;
        // A is the ellipsoid parameter computed from the squared cosine of the equator-crossing
        // azimuth (N_2). B and C are the series coefficients used by the loop below.
        double A = A2_MINUS_B2 * N_2 / B_SQUARE;
        double B = A / 1024 * (256 + A * (-128 + A * (74 - 47 * A)));
        double C = A / 16384 * (4096 + A * (-768 + A * (320 - 175 * A))) + 1;
        double L0 = Dist / (C * b);
        double tL1 = L0;
        // L starts at 2π so the first loop check always passes and the loop body runs at least
        // once. The loop stops when one step changes the arc by no more than 1e-12 radians.
        double L = 2 * Math.PI;
        double S = 0;
        double Cm = 0;
        double Cmm = 0;
        while (Math.abs(tL1 - L) > 0.000000000001) {
            Cm = Math.cos(2 * a0 + tL1);
            S = Math.sin(tL1);
            Cmm = Math.cos(tL1);
            L = tL1;
            double D = B * S * (Cm + B / 4 * ((2 * Cm * Cm - 1) * Cmm - B / 6 * Cm * (4 * S * S - 3) * (4 * Cm * Cm - 3)));
            tL1 = L0 + D;
        }
        double sinS = sina * S;
        double cosS = Q * Cmm;
        double xL = sinS - cosS * CosA;
        //反算纬度
        double CL = Math.atan2(sina * Cmm + Q * S * CosA, B_A * Math.sqrt(A_2 + xL * xL));
        //辅助球面上的经度差
        double B2 = Math.atan2(SinA * S, cosS - sinS * CosA);
        //经度差经度系数
        double C2 = F_16 * N_2 * ((4 - N_2 * 3) * F + 4);
        //经度差
        double K_0 = B2 - (1 - C2) * F * A_R * (tL1 + S * C2 * (Cm + C2 * Cmm * (2 * Cm * Cm - 1)));
        //反算方位角
        double K5 = Math.atan2(A_R, -xL);
        System.out.println(K5);
        System.out.println(Lon + deg(K_0) + "," + deg(CL));
        // The result is "longitude,latitude" in degrees, with the start longitude added to the
        // computed difference.
        return Lon + deg(K_0) + "," + deg(CL);
    }


    private static double rad(double x) {
        return x * Math.PI / 180;
    }

    private static double deg(double x) {
        return x * 180 / Math.PI;
    }

    public static boolean isSdcardEnable() {
        // True only when the primary external storage state is exactly MEDIA_MOUNTED; read-only
        // mounts count as absent.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            YLog.writeLog("sd卡存在:");
            return true;
        } else {
            YLog.writeLog("sd卡不存在");
            return false;
        }
    }

    /**
     * Same rules as toInt, but the result is boxed.
     */
    public static Integer toInteger(String str, int defaultValue) {
        Integer result = 0;
        if (isBlank(str)) {
            result = defaultValue;
        } else {
            try {
                result = Integer.valueOf(str);
            } catch (Exception e) {
                result = defaultValue;
            }
        }
        return result;
    }


    /**
     * 安卓将16进制字符串转化成字节数组的方法
     *
     * @param hexStr 16进制字符串
     * @return 返回byte数组
     */
    public static byte[] hexStringToBytes(String hexStr) {
        // Null or "" returns null. Only outer whitespace is trimmed, and letters are upper-cased
        // so indexOf finds them. For example, "0a1F" gives {0x0A, 0x1F}. With an odd length the
        // last character is ignored, because the byte count is length / 2.
        if (hexStr == null || hexStr.equals("")) {
            return null;
        }
        hexStr = hexStr.trim().toUpperCase(); // 去除16进制字符串空格，并转化成大写
        int length = hexStr.length() / 2; // 得到字节数组的长度
        char[] hexChars = hexStr.toCharArray(); // 将16进制字符串转化成char数组
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            int start = i * 2;
            // 将两个16进制字符转化成一个字节
            bytes[i] = (byte) ("0123456789ABCDEF".indexOf(hexChars[start]) << 4 | "0123456789ABCDEF"
                    .indexOf(hexChars[start + 1]));
        }
        return bytes;
    }

    public static String byteArrayToHexString(byte[] data) {
        return toHexString(data, 0, data.length);
    }

    /**
     * Writes len bytes starting at off, two characters per byte, so off + len must be within the
     * array. a is sign-extended, so the mask keeps only the high nibble: byte -1 gives (a >>> 4) &
     * 0xF = 15 and a & 0xF = 15, which is "FF".
     */
    public static String toHexString(byte[] rmByte, int off, int len) {
        char[] result = new char[len * 2];
        char[] hexStr = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        // 把数据里面的每一个字节,用两个16进制的字节来表示
        int index = 0;
        for (int i = off; i < (off + len); i++) {
            int a = rmByte[i];
            result[index++] = hexStr[(a >>> 4) & 0xF];
            result[index++] = hexStr[a & 0xF];
        }
        return new String(result);
    }

    /**
     * 判断当前日期是否满足指定的星期,未传为true
     * 周日视为一周的最后一天
     *
     * @param isChinese true 时仅判断今天是否为指定星期，false 时判断本周是否已到指定星期
     * @return
     */
    public static boolean isWeekDay(String pointWeek, boolean isChinese) {
        // An empty pointWeek matches every day. When isChinese is true, the label must equal
        // today's label exactly.
        if (TextUtils.isEmpty(pointWeek)) {
            return true;
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            int i = cal.get(Calendar.DAY_OF_WEEK);
            String week = "";
            if (isChinese) {
                switch (i) {
                    case Calendar.SUNDAY:
                        week = "周日";
                        break;
                    case Calendar.MONDAY:
                        week = "周一";
                        break;
                    case Calendar.TUESDAY:
                        week = "周二";
                        break;
                    case Calendar.WEDNESDAY:
                        week = "周三";
                        break;
                    case Calendar.THURSDAY:
                        week = "周四";
                        break;
                    case Calendar.FRIDAY:
                        week = "周五";
                        break;
                    case Calendar.SATURDAY:
                        week = "周六";
                        break;
                }
                if (pointWeek.equals(week)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // For example, with target "周三" (point 4): Friday (6) gives true, Monday (2) gives
                // false, and Sunday (1) gives true because Sunday ends the week. A "周日" target is
                // true only on Sunday.
                int point = 1;//周日
                switch (pointWeek) {
                    case "周日":
                        point = 1;
                        break;
                    case "周一":
                        point = 2;
                        break;
                    case "周二":
                        point = 3;
                        break;
                    case "周三":
                        point = 4;
                        break;
                    case "周四":
                        point = 5;
                        break;
                    case "周五":
                        point = 6;
                        break;
                    case "周六":
                        point = 7;
                        break;
                    default:
                        point = 0;
                        break;
                }
                // Calendar numbers Sunday 1 to Saturday 7. For a Monday-to-Saturday target this is
                // true on that day and on any later day up to Sunday. An unknown label sets
                // point 0, which is true every day.
                if (i == point) {
                    return true;
                } else {
                    if (point == Calendar.SUNDAY) {//周日
                        return false;
                    } else {//非周日
                        if (i > point || i == Calendar.SUNDAY) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        }


    }


    /**
     * Get the metadata in the APK file
     *
     * @param context
     * @param key
     * @param defaultVal
     * @param <T>
     * @return
     */
    @SuppressWarnings("unchecked")
    public static <T> T getMetaData(Context context, String key, T defaultVal) {
        // Looks up key in the manifest meta-data bundle. A missing key, a missing bundle or a
        // lookup failure returns defaultVal. Because of erasure the cast is not checked here; a
        // wrong T shows up as a ClassCastException where the caller uses the result.
        Object value = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                value = appInfo.metaData.get(key);
            }
        } catch (Exception e) {
            YLog.writeLog("获取参数异常：" + key + e.toString());
            e.printStackTrace();
        }

        return value != null ? (T) value : defaultVal;
    }

    /**
     * The stored id is returned if present; otherwise a random UUID is returned. That UUID is not
     * saved here, so while nothing is stored, each call returns a different value.
     */
    public static String getRegId(Context context) {
        String regId = "";
        if (!TextUtils.isEmpty(regId)) {
            YLog.writeLog("getRegId from JPushInterface " + regId);
            return regId;
        } else {
            regId = SharedUtils.getRegID(context);
            if (!TextUtils.isEmpty(regId)) {
                YLog.writeLog("getRegId from sp " + regId);
                return regId;
            } else {
                regId = UUID.randomUUID().toString();
                YLog.writeLog("getRegId is : " + regId);
                return regId;
            }
        }
    }

    /**
     * 获取电量
     *
     * @param context
     * @return
     */
    public static int getBatteryLevel(Context context) {
        // From Lollipop on, the percentage comes straight from BatteryManager. Before that, the
        // sticky battery broadcast is read and scaled with integer division; for example, level 45
        // with scale 50 gives 90.
        int batteryLevel = 0;
        if ((Build.VERSION.SDK_INT) >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            batteryLevel = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else {
            ContextWrapper contextWrapper = new ContextWrapper(context.getApplicationContext());
            Intent intent = contextWrapper.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            batteryLevel = level * 100 / scale;
        }
        return batteryLevel;
    }

    /**
     * Runs the runnable inline if the current thread is named "main". Otherwise it posts it to the
     * application's handler, so it runs later.
     */
    public static void runOnUiThread(Runnable runnable) {
        if ("main".equals(Thread.currentThread().getName())) {
            runnable.run();
        } else {
            AppContext.getHandler().post(runnable);
        }
    }

    /**
     * Units step at powers of 1024. For example, 512 gives "512bytes" and 1536 gives "1.50KB".
     * Values of 1024 and above always format with two decimals.
     */
    public static String getDataSize(long data) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        String size = "error";
        DecimalFormat decimalFormat = new DecimalFormat("###.00");
        if (data < kb) {
            size = data + "bytes";
        } else if (data < mb) {
            size = decimalFormat.format((float) data / kb) + "KB";
        } else if (data < gb) {
            size = decimalFormat.format((float) data / kb / kb) + "MB";
        } else {
            size = decimalFormat.format((float) data / kb / kb / kb) + "GB";
        }

        return size;
    }


    public static void enterLocation(Context context, String type, User user, double x, double y) {
        // Exactly 0 for either coordinate cancels the launch.
        if (x == 0 || y == 0) {
            return;
        }
        // If no user is passed, the stored user details are parsed. If that also yields null,
        // nothing is started.
        if (user == null)
            user = Utils.analyseUserMsg(SharedUtils.getUserDetails(context));
        if (user != null) {
            Intent intent = new Intent(context, WebActivity.class);
            JSONObject jsonObject = new JSONObject();
            // A JSONException stops filling the object partway, and whatever was added so far is
            // still sent.
            try {
                jsonObject.put("map", user.getMap());
                jsonObject.put("nav", user.getNav());
                jsonObject.put("user_id", user.getId());//人员id
                jsonObject.put("user_group", user.getUsergroup());//人员所在组
                jsonObject.put("project", user.getProject());
                jsonObject.put("user_name", user.getName());
                jsonObject.put("type", type);//页面位置
                jsonObject.put("x", x);
                jsonObject.put("y", y);
                jsonObject.put("spatialReference", 3857);
                jsonObject.put("project_region", user.getProject_region());
                jsonObject.put("editor", user.getEditor());
                jsonObject.put("option_source", "app");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String param = jsonObject.toString();
            // The JSON is encrypted with AESUtils, and any "%2B" is turned back into "+". The same
            // string goes into both the url extra, after the SSO host and the user's url, and the
            // param extra.
            param = AESUtils.encrypt(param);
            param = param.replaceAll("%2B", "+");
            String url = Contants.getSSOHost() + user.getUrl() + param;
            intent.putExtra("url", url);
            intent.putExtra("param", param);
            context.startActivity(intent);
        }
    }


    public static void moveFiles(String oldPath, String newPath) {

    }
}
