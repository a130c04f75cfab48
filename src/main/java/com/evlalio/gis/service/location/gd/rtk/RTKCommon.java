/*
 * Holds fixed package, activity and state-key strings for outside GNSS receiver apps, plus two
 * stateless helpers. startGnssInfo opens a screen of one installed GNSS server app, picking the
 * activity by whether the device GPS provider is on. GetnSolutionState turns an integer solution
 * code into a display label.
 */
package com.evlalio.gis.service.location.gd.rtk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.evlalio.until.Utils;

public class RTKCommon {
    public static final String SINANPackageName = "com.sinognss.sm.free";
    public static final String SINANRTK = "HOPE570H";

    public static final String SINANGNSSSolutionState = "sino.gga";
    public static final String GARNOVEXSolutionState = "GARNOVEXSolutionState";
    public static final int GARNOVEX_EVENT_FIX = 0x6F;

    public static final String gpsPack = "com.garnovex.southgnssserver";
    public static final String gpsSettingAction = "com.garnovex.setting.SettingPageGnssInfoActivity";

    /**
     * Same string as LocationManager.GPS_PROVIDER, so anything keyed by this name is keyed by the
     * platform GPS provider.
     */
    public static final String MOCK_LOCATION_PROVIDER = LocationManager.GPS_PROVIDER;

    /**
     * Returns false for a null context or when Utils reports gpsPack as not installed. Otherwise
     * it returns true, even when startActivity throws, because the exception is caught and
     * dropped.
     */
    public boolean startGnssInfo(Context context) {
        if (context == null)
            return false;

        if (Utils.checkAppInstalled(context, gpsPack)) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // GPS on opens the settings page gpsSettingAction; GPS off opens the package's server
            // activity instead.
            boolean gpsProviderState = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            ComponentName componentName;
            if (gpsProviderState) {
                componentName = new ComponentName(gpsPack, gpsSettingAction);
            } else {
                componentName = new ComponentName(gpsPack, "com.garnovex.southgnssserver.GarnoVexServerActivity");
            }
            try {
                Intent intent = new Intent();
                intent.setComponent(componentName);
                // Passed to whichever of the two activities is chosen.
                intent.putExtra("SOUTHSERVER", false);
                context.startActivity(intent);
            } catch (Exception e) {

            }

            return true;
        }

        return false;
    }

    /*返回解类型*/
    public static String GetnSolutionState(int nSolutionAccuracy) {
        // Seeded with the decimal text of the code, so any code without a case comes back as its
        // digits, e.g. 3 gives "3" and 9 gives "9".
        String sLocSolutionAccuracy = "" + nSolutionAccuracy;
        switch (nSolutionAccuracy) {
            // -1 and 0 both fall through to the same label.
            case -1:    // 无效解
            case 0:
                sLocSolutionAccuracy = "无效解";
                break;
            case 1:     // 单点解
                sLocSolutionAccuracy = "单点解";
                break;
            case 2:     // 差分解
                sLocSolutionAccuracy = "差分解";
                break;
            case 7:     // 基站
                sLocSolutionAccuracy = "基站";
                break;
            case 5:     // 浮点解
                sLocSolutionAccuracy = "浮点解";
                break;
            case 4:     // 固定解
                sLocSolutionAccuracy = "固定解";
                break;
        }

        return sLocSolutionAccuracy;
    }
}
