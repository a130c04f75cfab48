package cn.weldalia.www.runback.utils;

import android.content.Context;
import android.content.Intent;

import static cn.weldalia.www.runback.utils.CommonUtils.page;

/**
 * Meizu devices: the maker's auto-start, power and permission pages; the app's
 * details page when the device has none of them.
 */
public class MeizuUtils {

    public static boolean isMeizu() {
        return CommonUtils.isMaker("meizu");
    }

    public static void goAutoSetting(Context context) {
        CommonUtils.start(context,
                new Intent("com.meizu.safe.security.SHOW_APPSEC").putExtra("packageName", context.getPackageName()));
    }

    public static void goPowerkeeper(Context context) {
        CommonUtils.start(context,
                page("com.meizu.safe", "com.meizu.safe.powerui.PowerAppPermissionActivity"));
    }

    public static void goPermissions(Context context) {
        goAutoSetting(context);
    }
}
