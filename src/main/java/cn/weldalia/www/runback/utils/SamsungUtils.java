package cn.weldalia.www.runback.utils;

import android.content.Context;

import static cn.weldalia.www.runback.utils.CommonUtils.page;

/**
 * Samsung devices: the maker's auto-start, power and permission pages; the app's
 * details page when the device has none of them.
 */
public class SamsungUtils {

    public static boolean isSamsung() {
        return CommonUtils.isMaker("samsung");
    }

    public static void goAutoSetting(Context context) {
        CommonUtils.start(context,
                page("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity"));
    }

    public static void goPowerkeeper(Context context) {
        CommonUtils.start(context,
                page("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.battery.BatteryActivity"),
                page("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"));
    }

    public static void goPermissions(Context context) {
        CommonUtils.startDetailsSetting(context);
    }
}
