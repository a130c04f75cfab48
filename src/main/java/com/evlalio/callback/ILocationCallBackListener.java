/*
 * Receives location results: a fix, a failure message, or missing location permission.
 */
package com.evlalio.callback;

import com.evlalio.gis.service.location.LocationModel;

/**
 * @Description 定位回调接口类
 */
public interface ILocationCallBackListener {
    // 定位成功
    void locationSuccessful(LocationModel locationModel);
    // 定位失败
    void locationFailure(String msg);

    void noPermissions();
}
