/*
 * Maps the detected device manufacturer to matching guidance text and settings screens for keeping
 * the app alive in the background. A single shared instance comes from init(). Each method tests
 * the manufacturer utilities in a fixed order and acts on the first match. If nothing matches, the
 * text methods fall back to a default string and the jump methods open the app's details settings
 * through CommonUtils.
 */
package cn.weldalia.www.runback;

import android.content.Context;

import cn.weldalia.www.runback.utils.CommonUtils;
import cn.weldalia.www.runback.utils.HuaWeiMiUtils;
import cn.weldalia.www.runback.utils.LeTvUtils;
import cn.weldalia.www.runback.utils.MeizuUtils;
import cn.weldalia.www.runback.utils.OppoUtils;
import cn.weldalia.www.runback.utils.SamsungUtils;
import cn.weldalia.www.runback.utils.SmartisanUtils;
import cn.weldalia.www.runback.utils.VivoUtils;
import cn.weldalia.www.runback.utils.XiaoMiUtils;

public class BackgroundRunManager {

    /**
     * volatile lets a thread that reads a non-null reference also see a fully built instance,
     * which the double-checked locking in init() depends on.
     */
    private static volatile BackgroundRunManager mBackgroundRunManager;

    /**
     * Creates the instance at most once: the outer null check skips locking after creation, and
     * the inner one stops two threads that both passed the outer check from each building one.
     */
    public static BackgroundRunManager init() {
        if (mBackgroundRunManager == null) {
            synchronized (BackgroundRunManager.class) {
                if (mBackgroundRunManager == null) {
                    mBackgroundRunManager = new BackgroundRunManager();
                }
            }
        }
        return mBackgroundRunManager;
    }

    /**
     * Picks the auto-start tip for the device. Because the checks run in order, a device matching
     * more than one utility gets the earlier branch's text; the context is used only to resolve
     * strings.
     */
    public String seatAutoStr(Context mContext){
        if (HuaWeiMiUtils.isHuawei()) {
            return mContext.getString(R.string.auto_start_tip_huawei);
        } else if (XiaoMiUtils.isXiaomi()) {
            return mContext.getString(R.string.auto_start_tip_xiaomi);
        } else if (OppoUtils.isOPPO()) {
            return mContext.getString(R.string.auto_start_tip_oppo);
        } else if (VivoUtils.isVIVO()) {
            return mContext.getString(R.string.auto_start_tip_vivo);
        } else if (MeizuUtils.isMeizu()) {
            return mContext.getString(R.string.auto_start_tip_meizu);
        } else if (SamsungUtils.isSamsung()) {
            return mContext.getString(R.string.auto_start_tip_samsung_cn);
        } else if (LeTvUtils.isLeTV()) {
            return mContext.getString(R.string.auto_start_tip_letv);
        } else if (SmartisanUtils.isSmartisan()) {
            return mContext.getString(R.string.auto_start_tip_smartisan);
        }else{
            return mContext.getString(R.string.auto_start_tip_default);
        }
    }

    /**
     * Uses the same order as seatAutoStr but has no SmartisanUtils branch. A device recognised
     * only by that check gets the default sleep tip here, but a specific text from seatAutoStr.
     */
    public String seatPowerStr(Context mContext){
        if (HuaWeiMiUtils.isHuawei()) {
            return mContext.getString(R.string.sleep_tip_huawei);
        } else if (XiaoMiUtils.isXiaomi()) {
            return mContext.getString(R.string.sleep_tip_xiaomi);
        } else if (OppoUtils.isOPPO()) {
            return mContext.getString(R.string.sleep_tip_oppo);
        } else if (VivoUtils.isVIVO()) {
            return mContext.getString(R.string.sleep_tip_vivo);
        } else if (MeizuUtils.isMeizu()) {
            return mContext.getString(R.string.sleep_tip_meizu);
        } else if (SamsungUtils.isSamsung()) {
            return mContext.getString(R.string.sleep_tip_samsung_cn);
        } else if (LeTvUtils.isLeTV()) {
            return mContext.getString(R.string.sleep_tip_letv);
        } else {
            return mContext.getString(R.string.sleep_tip_default);
        }
    }

    /**
     * Opens the auto-start settings through the matching utility. It keeps the same order as
     * seatAutoStr, so the tip the activity shows describes the screen this opens.
     */
    public void jumpAutoActivity(Context mContext) {
        if (HuaWeiMiUtils.isHuawei()) {
            HuaWeiMiUtils.goAutoSetting(mContext);
        } else if (XiaoMiUtils.isXiaomi()) {
            XiaoMiUtils.goAutoSetting(mContext);
        } else if (OppoUtils.isOPPO()) {
            OppoUtils.goAutoSetting(mContext);
        } else if (VivoUtils.isVIVO()) {
            VivoUtils.goAutoSetting(mContext);
        } else if (MeizuUtils.isMeizu()) {
            MeizuUtils.goAutoSetting(mContext);
        } else if (SamsungUtils.isSamsung()) {
            SamsungUtils.goAutoSetting(mContext);
        } else if (LeTvUtils.isLeTV()) {
            LeTvUtils.goAutoSetting(mContext);
        } else if (SmartisanUtils.isSmartisan()) {
            SmartisanUtils.goAutoSetting(mContext);
        }else {
            CommonUtils.startDetailsSetting(mContext);
        }
    }

    /**
     * Opens the power-management screen. Unlike seatPowerStr it has a SmartisanUtils branch, so on
     * such a device the screen opened is a specific one while the tip shown is the default.
     */
    public void jumpPowerActivity(Context mContext) {
        if (HuaWeiMiUtils.isHuawei()) {
            HuaWeiMiUtils.goPowerkeeper(mContext);
        } else if (XiaoMiUtils.isXiaomi()) {
            XiaoMiUtils.goPowerkeeper(mContext);
        } else if (OppoUtils.isOPPO()) {
            OppoUtils.goPowerkeeper(mContext);
        } else if (VivoUtils.isVIVO()) {
            VivoUtils.goPowerkeeper(mContext);
        } else if (MeizuUtils.isMeizu()) {
            MeizuUtils.goPowerkeeper(mContext);
        } else if (SamsungUtils.isSamsung()) {
            SamsungUtils.goPowerkeeper(mContext);
        } else if (LeTvUtils.isLeTV()) {
            LeTvUtils.goPowerkeeper(mContext);
        } else if (SmartisanUtils.isSmartisan()) {
            SmartisanUtils.goPowerkeeper(mContext);
        }else {
            CommonUtils.startDetailsSetting(mContext);
        }
    }

    /**
     * Opens the permission screen through the matching utility, with the same details-settings
     * fallback when no check matches.
     */
    public void jumpPermissionActivity(Context mContext) {
        if (HuaWeiMiUtils.isHuawei()) {
            HuaWeiMiUtils.goPermissions(mContext);
        } else if (XiaoMiUtils.isXiaomi()) {
            XiaoMiUtils.goPermissions(mContext);
        } else if (OppoUtils.isOPPO()) {
            OppoUtils.goPermissions(mContext);
        } else if (VivoUtils.isVIVO()) {
            VivoUtils.goPermissions(mContext);
        } else if (MeizuUtils.isMeizu()) {
            MeizuUtils.goPermissions(mContext);
        } else if (SamsungUtils.isSamsung()) {
            SamsungUtils.goPermissions(mContext);
        } else if (LeTvUtils.isLeTV()) {
            LeTvUtils.goPermissions(mContext);
        } else if (SmartisanUtils.isSmartisan()) {
            SmartisanUtils.goPermissions(mContext);
        }else {
            CommonUtils.startDetailsSetting(mContext);
        }
    }

}
