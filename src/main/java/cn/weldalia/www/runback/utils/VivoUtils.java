package cn.weldalia.www.runback.utils;

import android.content.Context;

import static cn.weldalia.www.runback.utils.CommonUtils.page;

/**
 * vivo and iQOO devices: the maker's auto-start, power and permission pages; the app's
 * details page when the device has none of them.
 */
public class VivoUtils {

    public static boolean isVIVO() {
        return CommonUtils.isMaker("vivo", "iqoo");
    }

    public static void goAutoSetting(Context context) {
        CommonUtils.start(context,
                page("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
                page("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"));
    }

    public static void goPowerkeeper(Context context) {
        CommonUtils.start(context,
                page("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgPowerManagerActivity"));
    }

    public static void goPermissions(Context context) {
        CommonUtils.start(context,
                page("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity")
                .putExtra("packagename", context.getPackageName()));
    }
}
