package cn.weldalia.www.runback.utils;

import android.content.Context;

import static cn.weldalia.www.runback.utils.CommonUtils.page;

/**
 * OPPO, realme and OnePlus devices: the maker's auto-start, power and permission pages; the app's
 * details page when the device has none of them.
 */
public class OppoUtils {

    public static boolean isOPPO() {
        return CommonUtils.isMaker("oppo", "realme", "oneplus");
    }

    public static void goAutoSetting(Context context) {
        CommonUtils.start(context,
                page("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
                page("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"));
    }

    public static void goPowerkeeper(Context context) {
        CommonUtils.start(context,
                page("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity"));
    }

    public static void goPermissions(Context context) {
        CommonUtils.start(context,
                page("com.coloros.safecenter", "com.coloros.safecenter.permission.PermissionManagerActivity"));
    }
}
