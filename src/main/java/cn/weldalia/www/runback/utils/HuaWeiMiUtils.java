package cn.weldalia.www.runback.utils;

import android.content.Context;

import static cn.weldalia.www.runback.utils.CommonUtils.page;

/**
 * Huawei and Honor devices: the maker's auto-start, power and permission pages; the app's
 * details page when the device has none of them.
 */
public class HuaWeiMiUtils {

    public static boolean isHuawei() {
        return CommonUtils.isMaker("huawei", "honor");
    }

    public static void goAutoSetting(Context context) {
        CommonUtils.start(context,
                page("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
                page("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity"));
    }

    public static void goPowerkeeper(Context context) {
        CommonUtils.start(context,
                page("com.huawei.systemmanager", "com.huawei.systemmanager.power.ui.HwPowerManagerActivity"));
    }

    public static void goPermissions(Context context) {
        CommonUtils.start(context,
                page("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
    }
}
