package cn.weldalia.www.runback.utils;

import android.content.Context;

import static cn.weldalia.www.runback.utils.CommonUtils.page;

/**
 * LeTV (LeEco) devices: the maker's auto-start, power and permission pages; the app's
 * details page when the device has none of them.
 */
public class LeTvUtils {

    public static boolean isLeTV() {
        return CommonUtils.isMaker("letv", "leeco");
    }

    public static void goAutoSetting(Context context) {
        CommonUtils.start(context,
                page("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
    }

    public static void goPowerkeeper(Context context) {
        CommonUtils.start(context,
                page("com.letv.android.letvsafe", "com.letv.android.letvsafe.BackgroundAppManageActivity"));
    }

    public static void goPermissions(Context context) {
        CommonUtils.start(context,
                page("com.letv.android.letvsafe", "com.letv.android.letvsafe.PermissionAndApps"));
    }
}
