/*
 * Shows the startup screen, which clears pending notifications, asks for runtime permissions and
 * then sends the user to the login screen or the main screen. Control runs from onCreate through
 * initPermiss to startApp. For a stored login, it continues through sendHttpRequestPersonInfor,
 * handleMsg, parseData, queryNewData, handleMsg again and parseNewData. Both network replies come
 * back through handleMsg, routed by the request code in msg.what. Login state, credentials and the
 * parsed user fields are read from and written to SharedUtils and the "login" preferences. Each
 * navigation path starts the next activity and finishes this one, so the splash screen does not
 * stay on the back stack.
 */
package com.evlalio.activity

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import quarelor.system.dlgk.com.arcgis_app.R
import com.evlalio.bean.User
import com.evlalio.gis.service.location.PatrolUploadManager
import com.evlalio.until.Contants
import com.evlalio.until.SharedUtils
import com.evlalio.until.ToastUtils
import com.evlalio.until.UserConfig
import com.evlalio.until.Utils
import com.evlalio.until.log.YLog
import com.google.gson.Gson
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale

class SplashActivity : BaseActivity() {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // 在onCreate中或任何早期阶段取消所有通知
        try {
            // If fetching the service or cancelling fails, the error is only printed, and the
            // permission flow below still starts.
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancelAll() //清除所有通知
        } catch (e: Exception) {
            e.printStackTrace()
        }
        initPermiss()
    }

    // 清除图片日志
    fun clearLogFile() {
        try {
            // The yyyyMMdd pattern gives one string per calendar day, so comparing it with the
            // stored value tells whether today's cleanup has already been recorded.
            val sdf = SimpleDateFormat("yyyyMMdd", Locale.CHINESE)
            // 获取当前时间
            val now = Date()
            val date = sdf.format(now)
            if (date != SharedUtils.get_Date_CheckedUpdate(this,"")) { // 防止一天多次执行
                // The stored date and the file deletions run on a new thread, so the disk work
                // does not block the UI thread that goes on to startApp.
                Thread(Runnable {
                    SharedUtils.put_Date_ClearCache(this,date)
                    Utils.deleteLogFile(Contants.getRootDir(), 4)
                    Utils.deletePicFile(Contants.getRootImageDir(), 4)
                }).start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    private fun initPermiss() {
        val perList: MutableList<String> = ArrayList()
        // Below Android M there is nothing to request at runtime, so the else branch goes straight
        // to cleanup and startApp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            perList.add(Manifest.permission.ACCESS_COARSE_LOCATION)
            perList.add(Manifest.permission.ACCESS_FINE_LOCATION)
            // Background location is requested separately only from Android Q onward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                perList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            }
            perList.add(Manifest.permission.CAMERA)
            // From Android 13 (TIRAMISU), media-specific read permissions and notification
            // permission take the place of the legacy storage pair.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                perList.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                perList.add(Manifest.permission.READ_MEDIA_IMAGES)
                perList.add(Manifest.permission.READ_MEDIA_VIDEO)
                perList.add(Manifest.permission.POST_NOTIFICATIONS)
            } else {
                perList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                perList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            PermissionX.init(this@SplashActivity)
                .permissions(perList)
                .explainReasonBeforeRequest()
                .onExplainRequestReason { scope: ExplainScope, deniedList: List<String>, showDirectly: Boolean ->
                    if (showDirectly) {
                        scope.showRequestReasonDialog(
                            deniedList,
                            "该应用需要提供以下权限",
                            getString(com.weldalia.common.R.string.sure),
                            getString(com.weldalia.common.R.string.cancel)
                        )
                    } else {
                        // Otherwise only the three location permissions are explained again. For
                        // example, if CAMERA and ACCESS_FINE_LOCATION were both denied,
                        // forwardList is just ACCESS_FINE_LOCATION.
                        val forwardList =
                            deniedList.filter { per -> per == Manifest.permission.ACCESS_COARSE_LOCATION || per == Manifest.permission.ACCESS_FINE_LOCATION || per == Manifest.permission.ACCESS_BACKGROUND_LOCATION }

                        scope.showRequestReasonDialog(
                            forwardList,
                            "该应用需要提供定位权限，拒绝，则会导致应用无法正常使用。",
                            getString(com.weldalia.common.R.string.sure),
                            getString(com.weldalia.common.R.string.cancel)
                        )
                    }
                }
                .onForwardToSettings { scope: ForwardScope, deniedList: List<String> ->
                    scope.showForwardToSettingsDialog(
                        deniedList,
                        "您需要去设置中允许定位权限",
                        getString(com.weldalia.common.R.string.sure),
                        getString(com.weldalia.common.R.string.cancel)
                    )
                }
                .setDialogTintColor(
                    Color.parseColor("#008577"),
                    Color.parseColor("#83e8dd")
                )
                .request { allGranted: Boolean, grantedList: List<String?>?, deniedList: List<String> ->
                    if (allGranted) {
                        clearLogFile() //清除log
                        startApp()
                    } else {
                        ToastUtils.showShort(this@SplashActivity, "您拒绝了如下权限：$deniedList")
                        showConfirmPermissionGrantedDialog()
                    }
                }
        } else {
            clearLogFile() //清除log
            startApp()
        }
    }

    /**
     * 提示如果不授予权限，应用会关闭
     */
    private fun showConfirmPermissionGrantedDialog() {
        val builder = AlertDialog.Builder(this@SplashActivity)
        builder.setTitle(com.weldalia.common.R.string.tip)
        builder.setMessage("该应用需要授予权限")
        // Choosing confirm runs the whole permission request again, so the user can loop until
        // everything is granted or they cancel.
        builder.setPositiveButton(com.weldalia.common.R.string.sure) { dialogInterface, i -> initPermiss() }
        // Choosing cancel closes the splash without entering login or main.
        builder.setNegativeButton(com.weldalia.common.R.string.cancel) { dialogInterface, i ->
            YLog.writeLog("用戶取消授予..exit splash")
            this@SplashActivity.finish()
        }
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        // Because the dialog cannot be dismissed by touching outside or pressing back, one of its
        // two buttons must decide what happens next.
        dialog.setCancelable(false)
        dialog.show()
    }


    private fun startApp() {
        var isLogined = SharedUtils.getIsLogin(this)
        YLog.writeLog(
            "SplashActivity: isLogined  " + isLogined + " IsPatrolling " + SharedUtils.getIsPatrolling(
                this
            )
        )
        // For a logged-in user, the check for unfinished patrol uploads is started and the login
        // request is sent right after, without waiting for that check.
        if (isLogined) {
            checkUnfinishPoints()  //检查未完成点位上报
            sendHttpRequestPersonInfor()
        } else {
            enterLoginActivity()
        }
    }

    private fun checkUnfinishPoints() {
        // Passing null means no result callback is given to the upload check.
        PatrolUploadManager.getInstance(this).checkUnfinishUpload(null)
    }


    /**
     * 发送请求账号信息
     */
    private fun sendHttpRequestPersonInfor() {
        val pref: SharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE)
        var username_ = pref.getString("username", null)
        var password_ = pref.getString("password", null)
        // Both stored username and password must be non-empty; if either is missing or empty, the
        // user is sent to the login screen instead of being logged in again.
        if (!TextUtils.isEmpty(username_) && !TextUtils.isEmpty(password_)) {
            val loginMap = HashMap<String, Any?>()
            loginMap.put("type", "user_check")
            loginMap.put("id", username_)
            loginMap.put("password", password_)
            loginMap.put("timestamp", System.currentTimeMillis())
            YLog.writeLog("登录:开始(启动页)")
            // The reply arrives in handleMsg with msg.what equal to HTTP_LOGIN.
            requestData(HTTP_LOGIN, HTTP_EVENT_NEW, Contants.getHttpUrl(), loginMap)
        } else {
            enterLoginActivity()
        }
    }

    /**
     * These request codes come back as msg.what and choose the branch in handleMsg.
     */
    companion object {
        const val HTTP_LOGIN = 0
        const val HTTP_EVENT_NEW = 1 //新任务
    }

    //所有请求均在此回调
    override fun handleMsg(msg: Message) {
        // Each reply carries a "json" body and a "flag": "0" means a response to parse, "-1" means
        // failure. With any other flag, neither branch acts and the screen stays open.
        val result: String? = msg.getData().getString("json")
        val flag = msg.getData().getString("flag")
        when (msg.what) {
            HTTP_LOGIN -> {
                YLog.writeLog("登录:结束(启动页)" + result)
                if (flag == "0") {
                    parseData(result)
                } else if (flag == "-1") {
                    // On login failure, the text carried in "json" is shown as the toast message
                    // before going to login.
                    ToastUtils.showShort(this@SplashActivity, result)
                    enterLoginActivity()
                }
            }

            HTTP_EVENT_NEW -> {
                if (flag == "0") {
                    parseNewData(result)
                } else if (flag == "-1") {
                    // If the new-event request fails, the main screen is still entered, so a
                    // missing count never blocks startup.
                    enterMainAcitvity()
                }
            }

            else -> {}
        }
    }

    /**
     * 解析获取新事件数量
     */
    private fun parseNewData(json: String?) {
        try {
            val baseresult = JSONObject(json)
            val result_code = baseresult.getInt("ret")
            // Only ret 0 updates the stored count. For example, a data array of 3 items stores 3.
            // Any other ret, or a JSON parse error, still leads to the main screen.
            if (result_code == 0) {
                var data = baseresult.getJSONArray("data")
                YLog.writeLog("登录:获取新消息" + data.length())
                SharedUtils.setEventNewNum(this@SplashActivity, data.length()) //新事件个数
                enterMainAcitvity()
            } else {
                enterMainAcitvity()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            enterMainAcitvity()
        }
    }

    /**
     * 解析用户信息
     */
    private fun parseData(json: String?) {
        try {
            val `object` = JSONObject(json)
            // A reply with an "error" key counts as a rejected login, whatever the key's value.
            if (`object`.has("error")) {
                `object`.optString("error")
                enterLoginActivity()
            } else {
                // The whole reply is both mapped to User and stored raw through putUserDetails, so
                // later code can read fields that User does not map.
                val user = Gson().fromJson(json, User::class.java)
                SharedUtils.setUid(this, user.id.toString())
                SharedUtils.setProject(this, user.project)
                SharedUtils.putUserDetails(this, json)
                SharedUtils.setMediaSwitch(this, user.media_switch)
                // The new-event query is sent only from the UserConfig.fetch callback, so it
                // follows that fetch. Navigation then depends on the HTTP_EVENT_NEW reply.
                UserConfig.fetch(this, user) { queryNewData(user.id.toString(), user.project) }
            }
        } catch (e: Exception) {
            // Any exception while parsing or storing, not only a JSON error, sends the user back
            // to login.
            YLog.writeLog("解析用户数据异常:" + e)
            enterLoginActivity()
        }
    }


    /**
     * 拉取新消息
     */
    private fun queryNewData(id: String?, fjcc: String?) {
        val eventNumMap = HashMap<String, Any?>()
        eventNumMap.put("type", "event_new_nuber")
        eventNumMap.put("id", id)
        eventNumMap.put("projectName", fjcc)
        YLog.writeLog("登录:获取新消息")
        // Both the request code and the second argument are HTTP_EVENT_NEW, so the reply is
        // handled by the HTTP_EVENT_NEW branch of handleMsg.
        requestData(HTTP_EVENT_NEW, HTTP_EVENT_NEW, Contants.getHttpUrl(), eventNumMap)
    }

    /**
     * 跳转登录
     */
    private fun enterLoginActivity() {
        startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
        // Finishing here removes the splash, so pressing back from login does not return to it.
        finish()
    }

    /**
     * 跳转首页
     */
    private fun enterMainAcitvity() {
        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
        // As with login, finishing keeps the splash off the back stack after the main screen
        // opens.
        finish()
    }
}
