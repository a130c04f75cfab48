/*
 * Receives the result of the exit report, logs it as success or failure, then runs the same
 * cleanup in both cases.
 */
package com.evlalio.until

import android.content.Context
import com.evlalio.until.http.ICallBack
import com.evlalio.until.log.YLog

class CleanCacheCallback(context: Context) : ICallBack {
    /**
     * Set in init from a non-null constructor argument, so the !! below holds.
     */
    private var context : Context? = null;
    init {
        this.context = context;
    }
    override fun onFailure(requstTag:Int,errorMsg: String?) {
        YLog.writeLog("退出客户端请求上传：失败：" + errorMsg)
        CacheUtil.exitClearOut(this.context!!)
    }
    override fun onSuccess(requstTag:Int,result: String?) {
        YLog.writeLog("退出客户端请求上传：成功：" + result)
        CacheUtil.exitClearOut(this.context!!)
    }
}
