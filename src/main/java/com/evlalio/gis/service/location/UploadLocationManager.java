/*
 * Sends the current position to the server during a patrol, at most once per interval. Callers
 * pass each new LocationModel to updateLocation on the shared application-wide instance. The first
 * call posts at once, and later calls post only after the interval has passed since the last post.
 * When no user id is stored, the post is skipped and a log line is written; results are only
 * logged.
 */
package com.evlalio.gis.service.location;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.evlalio.until.Contants;
import com.evlalio.until.SharedUtils;
import com.evlalio.until.Utils;
import com.evlalio.until.http.HttpHelper;
import com.evlalio.until.http.ICallBack;
import com.evlalio.until.log.YLog;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description 巡检时实时上报位置管理类:3分钟上传一次位置信息
 */
public class UploadLocationManager {
    private static UploadLocationManager instance;

    /**
     * Counts the calls that passed the throttle; zero means the next call is treated as the first
     * and posts immediately.
     */
    private int xunjian_count = 0;//  巡检
    /**
     * Wall-clock millis of the last post attempt, used as the base for the interval check.
     */
    private long time_last = 0;
    private Context mContext = null;
    /**
     * In milliseconds; the default is 180000, which is three minutes.
     */
    private int TIME_INTERVEL = 1000 * 60 * 3;//3分钟上传一次
    private LocationModel oldLocation = null;

    private UploadLocationManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static UploadLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new UploadLocationManager(context.getApplicationContext());
        }
        return instance;
    }

    public void updateLocation(LocationModel location) {
        oldLocation = location;
        if (oldLocation == null) {
            YLog.writeLog("上传实时位置：为空");
            return;
        }
        // Parameters are built on every call, even when the throttle then skips the post.
        Map<String, Object> paras = buildHttpParas(location);
        if (xunjian_count > 0) {
            long current = System.currentTimeMillis();
            // Example with the default: the first post is at t=0, a call at t=100000 is skipped
            // because 100000 < 180000, and a call at t=180000 posts and resets time_last.
            if (current - time_last >= TIME_INTERVEL) {
                try {
                    if (!TextUtils.isEmpty(SharedUtils.getUid(mContext))) {
                        HttpHelper.getInstance().post(1, Contants.getHttpUrl(), paras, new ICallBack() {
                            @Override
                            public void onSuccess(int requestCode, String response) {
                                YLog.writeLog("第" + xunjian_count + "次位置上传：成功：" + response);
                            }

                            @Override
                            public void onFailure(int requestCode, String response) {
                                YLog.writeLog("第" + xunjian_count + "次位置上传：失败：" + response);
                            }
                        });
                    }else{
                        YLog.writeLog("第" + xunjian_count + "次位置上传：sp==null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                xunjian_count++;
                time_last = System.currentTimeMillis();
            }
        } else {
            time_last = System.currentTimeMillis();//第一次初始化
            try {
                    if (!TextUtils.isEmpty(SharedUtils.getUid(mContext))) {
                        HttpHelper.getInstance().post(1, Contants.getHttpUrl(), paras, new ICallBack() {
                            @Override
                            public void onSuccess(int requestCode, String response) {
                                YLog.writeLog("第一次位置上传：成功：" + response);
                            }

                            @Override
                            public void onFailure(int requestCode, String response) {
                                YLog.writeLog("第一次位置上传：失败：" + response);
                            }
                        });
                    }else{
                        YLog.writeLog("第一次位置上传：sp==null");
                    }
                // Incremented inside the try, so if the uid lookup or the post throws, the count
                // stays zero and the next call posts again as the first one.
                xunjian_count++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    private Map<String, Object> buildHttpParas(LocationModel location) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", "update_location");
        map.put("id", SharedUtils.getUid(mContext));
        map.put("option_source", "app");
        map.put("battery", Utils.getBatteryLevel(mContext));
        long timeStamp = System.currentTimeMillis();
        map.put("status", 1);
        // The payload is positional: longitude, latitude, the build time in millis, then accuracy.
        JSONArray array = new JSONArray();
        array.add(location.getLongitude());
        array.add(location.getLatitude());
        array.add(timeStamp);
        array.add(location.getAccuracy());
        map.put("data", array);
        return map;
    }

    /**
     * The value is compared against millisecond differences, so it is in milliseconds.
     */
    public void setTimeInterval(int mun_seconds) {
        TIME_INTERVEL = mun_seconds;
    }

}
