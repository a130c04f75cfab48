package cn.weldalia.www.runback.utils;

import android.content.Context;

import static cn.weldalia.www.runback.utils.CommonUtils.page;

/**
 * Smartisan devices: the maker's auto-start, power and permission pages; the app's
 * details page when the device has none of them.
 */
public class SmartisanUtils {

    public static boolean isSmartisan() {
        return CommonUtils.isMaker("smartisan");
    }

    public static void goAutoSetting(Context context) {
        CommonUtils.start(context,
                page("com.smartisanos.security", "com.smartisanos.security.invokeHistory.InvokeHistoryActivity"));
    }

    public static void goPowerkeeper(Context context) {
        CommonUtils.start(context,
                page("com.smartisanos.security", "com.smartisanos.security.PowerSaveActivity"));
    }

    public static void goPermissions(Context context) {
        CommonUtils.start(context,
                page("com.smartisanos.security", "com.smartisanos.security.PermissionsActivity"));
    }
}
