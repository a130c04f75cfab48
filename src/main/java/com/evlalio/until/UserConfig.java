package com.evlalio.until;

import android.content.Context;

import com.evlalio.bean.User;
import com.evlalio.until.http.HttpHelper;
import com.evlalio.until.http.ICallBack;
import com.evlalio.until.log.YLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user's configuration: after a sign-in, each settings file under
 * /html/gis/System_Set/ is fetched (a GET with the uid, as the event settings are) and stored with
 * its SharedUtils setter for the module screens. A file that cannot be fetched or read leaves
 * what was stored.
 */
public class UserConfig {
    private static final String[] FILES = {"Construct_Set.json", "ConstructExtend_Set.json", "Anjian_Set.json",
            "Device_Set.json", "Value_Sets.json", "Location_Set.json", "Authority_Set.json"};

    /** Fetches every file, then runs next on the main thread once all have answered. */
    public static void fetch(final Context context, final User user, final Runnable next) {
        final int[] left = {FILES.length};
        for (int i = 0; i < FILES.length; i++) {
            final String file = FILES[i];
            Map<String, Object> map = new HashMap<>();
            map.put("uid", String.valueOf(user.getId()));
            HttpHelper.getInstance().get(i, Contants.getSSOHost() + "/html/gis/System_Set/" + file, map, new ICallBack() {
                @Override
                public void onSuccess(int requstTag, String result) {
                    try {
                        store(context, file, result == null ? "" : result.trim(), user.getUsergroup());
                    } catch (JSONException e) {
                        YLog.writeLog("配置:" + file + " 解析失败 " + e);
                    }
                    done();
                }

                @Override
                public void onFailure(int requstTag, String errorMsg) {
                    YLog.writeLog("配置:" + file + " 获取失败 " + errorMsg);
                    done();
                }

                private void done() {
                    if (--left[0] == 0) {
                        next.run();
                    }
                }
            });
        }
    }

    private static void store(Context context, String file, String text, String usergroup) throws JSONException {
        switch (file) {
            case "Construct_Set.json":
                SharedUtils.put_Construct_inpect_list(context, new JSONObject(text).toString());
                break;
            case "ConstructExtend_Set.json":
                SharedUtils.put_Construct_inpect_list_extend(context, new JSONObject(text).toString());
                break;
            case "Anjian_Set.json":
                SharedUtils.put_user_anjian(context, new JSONObject(text).toString());
                break;
            case "Device_Set.json":
                SharedUtils.put_Device_inpect_list(context, new JSONArray(text).toString());
                break;
            case "Value_Sets.json":
                SharedUtils.put_Device_inpect_select_item(context, new JSONObject(text).toString());
                break;
            case "Location_Set.json":
                SharedUtils.put_location_interval(context, new JSONObject(text).getLong("interval"));
                break;
            case "Authority_Set.json":
                // The list of the user's group; a group the file does not list gets none (all granted).
                JSONArray list = new JSONObject(text).optJSONArray(usergroup);
                SharedUtils.put_userGroup_authority(context, list == null ? "" : list.toString());
                break;
        }
    }
}
