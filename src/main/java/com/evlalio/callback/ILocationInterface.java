/*
 * Location provider contract: init with a context and listener first, then start, stop, query
 * state or destroy.
 */
package com.evlalio.callback;

import android.content.Context;

/**
 * @Description 定位接口类
 */
public interface ILocationInterface {
    // 初始化
    void init(Context context,ILocationCallBackListener callBackListener);
    // 开始定位
    void startLocation();
    // 停止定位
    void stopLocation();
    //是否已经启动
    boolean isStarted();
    void destroyLocation();
}
