/*
 * Stores app and user settings in two MMKV instances opened in multi-process mode: one for general
 * data and one for navigation state. Booleans, ints, longs and floats are keyed with the current
 * uid plus "_", so each user keeps separate values. Strings use the bare key, so they are shared
 * by all users. The uid itself is a plain string, which lets the prefix be read without recursion.
 * importFromSharedPreferences copies older SharedPreferences data into MMKV, and values stored
 * only there are invisible until it has run.
 */
package com.evlalio.until;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

/**
 * SharedPrenference工具类
 */

public class SharedUtils {
    private static final String SP_FILE_NAME = "sp_file_name";
    private static final String SP_FILE_NAME_NAV = "sp_file_name_nav";
    private static final String UID = "uid";

    /**
     * Both instances are created when the class loads, so MMKV has to be initialised before
     * SharedUtils is first touched. MULTI_PROCESS_MODE lets every process of the app read the same
     * values.
     */
    public static final MMKV mMMKV = MMKV.mmkvWithID(SP_FILE_NAME, MMKV.MULTI_PROCESS_MODE);
    public static final MMKV mNAV_MMKV = MMKV.mmkvWithID(SP_FILE_NAME_NAV, MMKV.MULTI_PROCESS_MODE);

    public static synchronized void importFromSharedPreferences(Context context) {
        SharedPreferences sp_Default;
        SharedPreferences Nav_Default;

        // The private and multi-process handles of each file are all imported before any of them
        // is cleared. Clearing first would drop the data before it reached MMKV.
        sp_Default = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        mMMKV.importFromSharedPreferences(sp_Default);

        Nav_Default = context.getSharedPreferences(SP_FILE_NAME_NAV, Context.MODE_PRIVATE);
        mNAV_MMKV.importFromSharedPreferences(Nav_Default);

        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_MULTI_PROCESS);
        mMMKV.importFromSharedPreferences(sp);

        SharedPreferences Nav_sp = context.getSharedPreferences(SP_FILE_NAME_NAV, Context.MODE_MULTI_PROCESS);
        mNAV_MMKV.importFromSharedPreferences(Nav_sp);

        // After these clears the SharedPreferences files are empty, so calling the method again
        // imports nothing further.
        sp_Default.edit().clear().apply();
        Nav_Default.edit().clear().apply();
        sp.edit().clear().apply();
        Nav_sp.edit().clear().apply();
    }

    public static int getEventNewNum(Context context) {
        // The counters are per user through getInt, and each defaults to 0 when never set.
        return getInt(context, "event_num", 0);
    }

    public static void setEventNewNum(Context context, int num) {
        setInt(context, "event_num", num);
    }
    public static int getCycleTaskNewNum(Context context) {
        return getInt(context, "cycleTask_num", 0);
    }

    public static void setCycleTaskNewNum(Context context, int num) {
        setInt(context, "cycleTask_num", num);
    }
    public static int getRTUNewNum(Context context) {
        return getInt(context, "rtu_num", 0);
    }

    public static void setRTUNewNum(Context context, int num) {
        setInt(context, "rtu_num", num);
    }
    public static int getConstrucExtendtNum(Context context) {
        return getInt(context, "const_Extend_num", 0);
    }

    public static void setConstructExtendNum(Context context, int num) {
        setInt(context, "const_Extend_num", num);
    }
    public static int getConstructNum(Context context) {
        return getInt(context, "const_num", 0);
    }

    public static void setConstructNum(Context context, int num) {
        setInt(context, "const_num", num);
    }

    /**
     * This is a per-user flag that reads false until it is set for the current uid.
     */
    public static boolean getPartolReportSuccess(Context context) {
        return getBool(context, "isPatrolReportSuc", false);
    }

    public static void setPartolReportSuccess(Context context, boolean isSuc) {
        setBool(context, "isPatrolReportSuc", isSuc);
    }

    /**
     * Strings such as regID carry no uid prefix, so the value stays the same when the user
     * changes.
     */
    public static void setRegID(Context context, String use) {
        setString(context, "regID", use);
    }

    public static String getRegID(Context context) {
        return getString(context, "regID", "");
    }
    /**
     * 图片关联-记住用户
     */
    public static void setMediaSwitch(Context context, int mediaSwitch) {
        // This is a per-user int with a default of 0.
        setInt(context, "mediaSwitch", mediaSwitch);
    }
    public static int getMediaSwitch(Context context) {
        return getInt(context, "mediaSwitch", 0);
    }

    /**
     * 登录时的工程-记住用户
     */
    public static void setProject(Context context, String value) {
        // The project name is stored as a global string, while the region switch below is stored
        // per user.
        setString(context, "project_name", value);
    }
    public static boolean getProjectRegion(Context context) {
        return getBool(context, "project_region_switch", false);
    }

    public static void setProjectRegion(Context context, boolean value) {
        setBool(context, "project_region_switch", value);
    }
    public static String getProject(Context context){
        return getString(context, "project_name", "");
    }
    /**
     * 记住用户
     */
    public static void setUid(Context context, String use) {
        // Stored under the bare key "uid" because every prefixed key is built from it. Changing it
        // switches which per-user values are visible.
        setString(context, UID, use);
    }

    public static String getUid(Context context) {
        return getString(context, UID, "");
    }

    public static void putUserDetails(Context context, String key) {
        // User details are a global string with no prefix, so they survive a change of uid.
        setString(context, "userInfor", key);
    }

    public static void putIsLogin(Context context, boolean isLogin) {
        // isLogin is prefixed with the uid, so after the uid changes getIsLogin reads a different
        // key and returns false until that key is set.
        setBool(context, "isLogin", isLogin);
    }

    /**
     * 总巡查时长
     */
    public static void putLastBeginTime(Context context, long time) {
        // The long is stored per user and reads 0 when no patrol start has been recorded.
        setLong(context, "patrol_beginTime", time);
    }

    public static long getLastBeginTime(Context context) {
        return getLong(context, "patrol_beginTime", 0);
    }

    /**
     * 巡查里程
     */
    public static void putPatrolDistance(Context context, float distance) {
        // The float is stored per user and reads 0.0f when never set.
        setFlaot(context, "patrol_distance", distance);
    }

    public static float getPatrolDistance(Context context) {
        return getFloat(context, "patrol_distance", 0.0f);
    }

    /**
     * 检查日期
     */
    public static void put_Date_Patrol(Context context, String str) {
        setString(context, "Today_CheckedPatrol", str);
    }

    public static String get_Date_Patrol(Context context, String str) {
        // The caller supplies the value returned when no date has been stored.
        return getString(context, "Today_CheckedPatrol", str);
    }

    /**
     * 今日巡查里程
     */
    public static synchronized void putTodayDistance(Context context, float distance) {
        // synchronized static takes the class lock, which is shared with getTodayDistance and
        // importFromSharedPreferences. Other setters do not take that lock.
        setFlaot(context, "patrol_todayDistance", distance);
    }

    public static synchronized float getTodayDistance(Context context) {
        return getFloat(context, "patrol_todayDistance", 0.0f);
    }

    public static void putLastTotalTime(Context context, int time) {
        setInt(context, "patrol_totalTime", time);
    }

    public static int getLastTotalTime(Context context) {
        return getInt(context, "patrol_totalTime", 0);
    }

    /**
     * APP更新检查
     */
    public static String get_Date_CheckedUpdate(Context context, String check) {
        // This reads the same "Today_CheckedUpdate" key that put_Date_ClearCache writes, with the
        // caller's value as the default.
        return getString(context, "Today_CheckedUpdate", check);
    }

    public static void put_Date_ClearCache(Context context, String data) {
        setString(context, "Today_CheckedUpdate", data);
    }

    public static boolean getIsLogin(Context context) {
        return getBool(context, "isLogin", false);
    }

    public static String getUserDetails(Context context) {
        return getString(context, "userInfor", "");
    }

    //判断是否巡检
    public static void setIsPatrolling(Context context, boolean type) {
        setBool(context, "isPatrolling", type);
    }

    public static boolean getIsPatrolling(Context context) {
        return getBool(context, "isPatrolling", false);
    }

    //事件-定位按钮
    public static void put_user_anjian(Context context, String value) {
        setString(context, "user_anjian", value);
    }

    public static String get_user_anjian(Context context, String str) {
        return getString(context, "user_anjian", str);
    }

    //当前用户所在所有社群权限
    public static void put_userGroup_authority(Context context, String value) {
        setString(context, "userGroup_authority", value);
    }

    public static String get_userGroup_authority(Context context, String str) {
        return getString(context, "userGroup_authority", str);
    }

    //建筑解析
    public static void put_Construct_inpect_list(Context context, String str) {
        setString(context, "construct", str);
    }

    private static String get_Construct_inpect_list(Context context, String str) {
        // This private two-argument form always reads "construct". The public three-argument form
        // decides which key to use.
        return getString(context, "construct", str);
    }

    public static String get_Construct_inpect_list(Context context, String str, String layer) {
        // Only a layer equal to "constructionInner" selects "constructExtend". A null, empty or
        // any other layer reads "construct".
        if (!TextUtils.isEmpty(layer) && TextUtils.equals(layer, "constructionInner")) {
            return get_Construct_inpect_list_extend(context, str);
        } else {
            return get_Construct_inpect_list(context, str);
        }
    }

    public static void put_location_interval(Context context, long num) {
        setLong(context, "gps_location_intervel", num);
    }

    public static long get_location_interval(Context context) {
        // The value is per user and defaults to 3000 when never set.
        return getLong(context, "gps_location_intervel", 3000L);
    }

    //建筑内部扩展
    public static void put_Construct_inpect_list_extend(Context context, String str) {
        setString(context, "constructExtend", str);
    }

    public static String get_Construct_inpect_list_extend(Context context, String str) {
        return getString(context, "constructExtend", str);
    }

    //设备报修
    public static void put_Device_inpect_list(Context context, String str) {
        setString(context, "device_inspect_list", str);
    }

    public static String get_Device_inpect_list(Context context, String str) {
        return getString(context, "device_inspect_list", str);
    }

    //设备选择
    public static void put_Device_inpect_select_item(Context context, String str) {
        setString(context, "device_inspect_select_item", str);
    }

    public static String get_Device_inpect_select_item(Context context, String str) {
        return getString(context, "device_inspect_select_item", str);
    }

    //最新APK路径
    public static void put_APK_PATH_INSTALL(Context context, String str) {
        setString(context, "APK_PATH_INSTALL", str);
    }

    public static String get_APK_PATH_INSTALL(Context context) {
        return getString(context, "APK_PATH_INSTALL", "");
    }

    //调用相机路径
    public static void put_PHOTO_PATH_CARAMA(Context context, String str) {
        // PhotoUtils.openCamera writes "" here before each capture and then writes the new file's
        // path, so this read returns "" if no file could be created.
        setString(context, "PHOTO_PATH_CARAMA", str);
    }

    public static String get_PHOTO_PATH_CARAMA(Context context) {
        return getString(context, "PHOTO_PATH_CARAMA", "");
    }

    //判断后台持续运行是否设置
    public static boolean getIsBgRunSeted(Context context) {
        // Returns true once setIsBgRunSet has stored its marker. An empty stored string counts as
        // not set.
        return !getString(context, "running_set", "").isEmpty();
    }

    public static void setIsBgRunSet(Context context) {
        setString(context, "running_set", "running_set");
    }

    public static boolean requestingLocationUpdates(Context context) {
        // The constant is used through getBool, so the stored key is the uid plus "_" plus this
        // name.
        return  SharedUtils.getBool(context, KEY_REQUESTING_LOCATION_UPDATES, false);
    }

    public static void setRequestingLocationUpdates(Context context, boolean type) {
        setBool(context, KEY_REQUESTING_LOCATION_UPDATES, type);
    }
    public static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting_locaction_updates";


    /**
     * 调用MMKV的方法
     *
     * @param key
     * @param value
     */
    public static void setBool(Context context, String key, boolean value) {
        // The key is the uid plus "_" plus key. With uid "u1" and key "isLogin", the entry is
        // "u1_isLogin". Before login the uid is "", so the key is "_isLogin".
        mMMKV.putBoolean(getUid(context) + "_" + key, value);
    }

    public static boolean getBool(Context context, String key, boolean value) {
        // If the prefixed key is missing, the caller's value is returned.
        return mMMKV.getBoolean(getUid(context) + "_" + key, value);
    }


    /**
     * 调用MMKV的方法
     *
     * @param key
     * @param value
     */
    public static void setString(Context context, String key, String value) {
        // This has no uid prefix and does not use the context, so string values are global within
        // the MMKV file.
        mMMKV.putString(key, value);
    }

    public static String getString(Context context, String key, String value) {
        return mMMKV.getString(key, value);
    }

    /**
     * 调用MMKV的方法
     *
     * @param key
     * @param value
     */
    public static void setInt(Context context, String key, int value) {
        // Uses the same uid prefix scheme as setBool. For example, "event_num" under uid "u1"
        // becomes "u1_event_num".
        mMMKV.putInt(getUid(context) + "_" + key, value);
    }

    public static int getInt(Context context, String key, int value) {
        return mMMKV.getInt(getUid(context) + "_" + key, value);
    }

    /**
     * 调用MMKV的方法
     *
     * @param key
     * @param value
     */
    public static void setLong(Context context, String key, long value) {
        // Uses the same uid prefix, so a value written before login under "_key" is not seen after
        // login.
        mMMKV.putLong(getUid(context) + "_" + key, value);
    }

    public static long getLong(Context context, String key, long value) {
        return mMMKV.getLong(getUid(context) + "_" + key, value);
    }

    /**
     * 调用MMKV的方法
     *
     * @param key
     * @param value
     */
    public static void setFlaot(Context context, String key, float value) {
        // Uses the same uid prefix as the other numeric setters.
        mMMKV.putFloat(getUid(context) + "_" + key, value);
    }

    public static float getFloat(Context context, String key, float value) {
        return mMMKV.getFloat(getUid(context) + "_" + key, value);
    }


    //    SP_FILE_NAME_NAV 保存整个导航状态.在整个导航流程中 NavPathStr 记录导航站点,NavRouteId 记录导航路线
    public static void setIsNaviType(Context context, int value) {
        // Navigation keys live in the separate mNAV_MMKV file without a uid prefix. Navigation
        // state is therefore shared across users and kept apart from the general store.
        mNAV_MMKV.putInt("isNaviType", value);
    }

    public static int getIsNaviType(Context context) {
        return mNAV_MMKV.getInt("isNaviType", 0);
    }

    public static void setIsNavi(Context context, boolean value) {
        mNAV_MMKV.putBoolean("isNavi", value);
    }

    public static boolean getIsNavi(Context context) {
        return mNAV_MMKV.getBoolean("isNavi", false);
    }

    public static void setNavPathStr(Context context, String value) {
        mNAV_MMKV.putString("NavPath", value);
    }

    public static String getNavPathStr(Context context, String str) {
        // NavPath and RouteId return the caller's default when nothing has been stored.
        return mNAV_MMKV.getString("NavPath", str);
    }

    public static void setNavRouteId(Context context, String value) {
        mNAV_MMKV.putString("RouteId", value);
    }

    public static String getNavRouteId(Context context, String str) {
        return mNAV_MMKV.getString("RouteId", str);
    }
}
