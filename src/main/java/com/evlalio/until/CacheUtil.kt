/*
 * Logs the user out and wipes local data: cleanCache posts an exit report, and CleanCacheCallback
 * calls exitClearOut whether the request succeeds or fails. That call clears shared preferences,
 * the database and the file cache, then returns to login.
 */
package com.evlalio.until

import android.content.Context
import android.text.TextUtils
import com.evlalio.until.http.HttpHelper
import com.evlalio.until.http.ICallBack
import com.evlalio.until.sqlite.DBOpenHelper

/**
 * 功能：清除缓存
 */
object CacheUtil {

    /**
     * 清除缓存
     */
    fun cleanCache(context: Context) {
        //发送一条登录退出的数据
        sendLoginExitHttp(context, CleanCacheCallback(context))
    }

    /**
     * The size is read before clearing so the toast can report it; if reading throws, cache stays
     * empty and clearing is skipped, but the toast and the return to login still run.
     */
    internal fun exitClearOut(context: Context) {
        Utils.clearSP(context)
        context.deleteDatabase(DBOpenHelper.DB_NAME)
        var cache = ""
        try {
            cache = DataCleanManager.getTotalCacheSize(context)
            try {
                DataCleanManager.clearAllCache(context)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        ToastUtils.showShort(context, "清除缓存" + cache + "成功")
        Utils.backLogin(context)
    }

    private fun sendLoginExitHttp(context: Context,listener : ICallBack?) {
        val uid = SharedUtils.getUid(context)
        // With no stored uid nothing is posted, and onFailure is called directly so cleanup still
        // happens.
        if (!TextUtils.isEmpty(uid)) {
            val params = HashMap<String,Any>()
            params["type"] = "update_location"
            params["id"] = uid
            params["option_source"] = "app"
            params["battery"] = Utils.getBatteryLevel(context)
            params["status"] = 0
            params["exitTime"] = System.currentTimeMillis()
            //请求
            HttpHelper.getInstance().post(1,Contants.getHttpUrl(),params,listener)
        } else {
            listener?.onFailure(1,"isNetworkAvailable false")
        }
    }
}
