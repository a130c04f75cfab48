package cn.weldalia.www.runback.utils;

import android.content.Context;
import android.content.Intent;

import static cn.weldalia.www.runback.utils.CommonUtils.page;

/**
 * Xiaomi and Redmi devices: the maker's auto-start, power and permission pages; the app's
 * details page when the device has none of them.
 */
public class XiaoMiUtils {

    public static boolean isXiaomi() {
        return CommonUtils.isMaker("xiaomi", "redmi");
    }

    public static void goAutoSetting(Context context) {
        CommonUtils.start(context,
                page("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
    }

    public static void goPowerkeeper(Context context) {
        CommonUtils.start(context,
                page("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity")
                .putExtra("package_name", context.getPackageName()));
    }

    public static void goPermissions(Context context) {
        CommonUtils.start(context,
                new Intent("miui.intent.action.APP_PERM_EDITOR").putExtra("extra_pkgname", context.getPackageName()));
    }
}
