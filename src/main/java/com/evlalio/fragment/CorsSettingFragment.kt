/*
 * Manages the settings screen for an NTRIP caster connection: IP, port, user, password and mount
 * point are loaded from the "SP" preferences, checked, and passed to an NtripConnect that is
 * reused from DeviceManager when one is registered there. Connect and mount-point requests are
 * fire-and-forget; their results come back through ntripConnectListener, are wrapped into Message
 * objects and posted to weakHandler, and handleMessage dispatches them by type code. A successful
 * connect registers the connection with DeviceManager and saves the fields, while a successful
 * disconnect unregisters it. initButtonState keeps the fields' enabled state and the button label
 * in step with the connection state.
 */
package com.evlalio.fragment

import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import android.os.Message
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import quarelor.system.dlgk.com.arcgis_app.R
import com.evlalio.adapter.AccessPointAdapter
import com.evlalio.serial.cors.AccessPointDialog
import com.evlalio.serial.cors.DeviceManager
import com.evlalio.serial.cors.NtripConnect
import com.evlalio.serial.cors.NtripConnectListener
import com.evlalio.until.ToastUtils
import com.evlalio.until.application.timer.WeakHandler
import com.evlalio.until.log.YLog
import kotlinx.android.synthetic.main.fragment_cors_setting.*
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

/**
 * Acts as both callbacks of AccessPointDialog: transferAccessPoint receives the mount point the
 * user picked, and refresh asks the caster for a fresh mount-point list.
 */
class CorsSettingFragment : BaseFragment(), AccessPointDialog.AccessPointTransfer,AccessPointDialog.AccessRefreshListener {
    override fun getLayoutId(): Int =
        R.layout.fragment_cors_setting

    override fun findViews() {

    }

    private var sharedPreferences : SharedPreferences? = null
    /**
     * Set in initNtripConnect, either to the instance DeviceManager already holds or to a new one,
     * and shared with DeviceManager after a successful connect.
     */
    private var ntripConnect: NtripConnect? = null
    /**
     * This list object is handed to AccessPointDialog when the dialog is first built, so
     * handleMessage clears and refills it in place rather than replacing it.
     */
    private val moundPointList = ArrayList<String>()
    private var mAccessPointDialog: AccessPointDialog? = null
    /**
     * True while the password field is masked.
     */
    private var isPwdEyeNormal = true
    private var mAccessPointAdapter : AccessPointAdapter? =null
    override fun onResume() {
        super.onResume()
    }
    companion object {
        /**
         * 返回这个Fragment的实例
         * @return
         */
        fun newInstance(): CorsSettingFragment {
            return CorsSettingFragment()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops queued connection messages so none of them are handled after the fragment is
        // destroyed.
        weakHandler.removeCallbacksAndMessages(null)
    }

    override fun initViews() {
        sharedPreferences = mContext.getSharedPreferences("SP",MODE_PRIVATE)
        // Fields are filled before initNtripConnect runs, so initButtonState then locks fields
        // that already show the saved values.
        loadSharedPreferencesFiles2UI(sharedPreferences)
        mParentAty.set_Title_Text_Center("数据链设置")
        initNtripConnect()
        // Fetching the mount-point list needs the server and account but not a mount point, hence
        // dataValidate(true), which skips the mount-point check.
        setting_data_link_enter.setOnClickListener(View.OnClickListener {
            if (dataValidate(true)) {
                showAccessPointDialog()

            }
        })
        bt_connect.setOnClickListener(View.OnClickListener {
            // The mode is read from the button label that initButtonState sets, so connect and
            // disconnect depend on those two string resources staying distinct.
            if (bt_connect.text.toString() == resources.getString(R.string.cors_connect_server)) {
                if (dataValidate(false)) {////这里如果点链接按钮的时候添加设备串口状态验证。
                    // A caster connection is only attempted while DeviceManager reports its serial
                    // port as open.
                    if (!DeviceManager.getInstance().connectStatus) {////设备串口没有打开则不能继续操作
                        ToastUtils.showShort(mContext,"设备串口未打开" )
                    } else {
                        loginNtrip()
                    }
                }
            }else if (bt_connect.text.toString() == resources.getString(R.string.cors_disconnect_server)) {
                logoutNtrip()
            }
        })
        im_pwd_eye.setOnClickListener(View.OnClickListener {
            // Each press flips between plain and masked text, then moves the cursor to the end of
            // the password.
            if (isPwdEyeNormal) {
                et_pwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
                im_pwd_eye.setImageResource(R.mipmap.password_eye_pressed)
                val posPwd: Int = et_pwd.length()
                et_pwd?.setSelection(posPwd)
                isPwdEyeNormal = false
            } else {
                et_pwd.transformationMethod = PasswordTransformationMethod.getInstance()
                im_pwd_eye.setImageResource(R.mipmap.password_eye_normal)
                val posPwd: Int = et_pwd.length()
                et_pwd?.setSelection(posPwd)
                isPwdEyeNormal = true
            }
        })
    }
    /**
     * ntrip登录
     */
    private fun loginNtrip() {
        // Copies the current fields into the connection and re-registers the listener; the result
        // arrives later through handleMessage, which also dismisses the progress dialog shown
        // here.
        if (ntripConnect != null) {
            showDialog("正在连接中，请稍后...")
            ntripConnect?.ip = et_ip.text.toString()
            ntripConnect?.port = et_port.text.toString()
            ntripConnect?.user = et_user.text.toString()
            ntripConnect?.password = et_pwd.text.toString()
            ntripConnect?.mountPoint = setting_data_link_enter.text.toString()
            ntripConnect?.regNtripConnectListener(ntripConnectListener)
            ntripConnect?.loginNtrip()
        }
    }
    /**
     * ntrip退出登录
     */
    private fun logoutNtrip() {      //退出ntrip账号
        // The progress dialog stays open until a DISCONNECT_STATUS_SUCCESS message dismisses it.
        if (ntripConnect != null) {
            showDialog("正在断开连接，请稍后...")
            ntripConnect?.logoutNtrip()
        }
    }
    /**
     * 从偏好设置文件加载数据到UI上
     */
    private fun loadSharedPreferencesFiles2UI(sharedPreferences: SharedPreferences?) {
        try {
            if (sharedPreferences == null) {
                ToastUtils.showShort(mContext,"历史输入记录导入失败" )
                return
            }
            // Missing keys fall back to empty strings, so a first run shows empty fields.
            val ip = sharedPreferences.getString("ip", "")
            val port = sharedPreferences.getString("port", "")
            // The returned set is not used.
            sharedPreferences.getStringSet("MP_List_PrefsFiles", null)
            val mountpoint = sharedPreferences.getString("mountpoint", "")
            val username = sharedPreferences.getString("name", "")
            val password = sharedPreferences.getString("password", "")
            et_ip.setText(ip)
            et_port.setText(port.toString())
            et_user.setText(username)
            et_pwd.setText(password)
            setting_data_link_enter.setText(mountpoint)
        } catch (e: NullPointerException) {

        } catch (e: PatternSyntaxException) {

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 连接成功时，把用户名、密码、IP地址和挂载点等信息写到SharedPreferences.
     */
    private fun saveToSp() {
        try {
            var sPref: SharedPreferences.Editor? = null
            // Keys here are the same ones read by loadSharedPreferencesFiles2UI; apply() commits
            // the edit without blocking for the disk write.
            sPref = sharedPreferences?.edit()
            sPref?.putString("ip", et_ip.text.toString())
            sPref?.putString("port", et_port.text.toString())
            sPref?.putString("name", et_user.text.toString())
            sPref?.putString("password", et_pwd.text.toString())
            sPref?.putString("mountpoint", setting_data_link_enter.text.toString())
            /** 注意提交更改  */
            sPref?.apply()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
    }
    /**
     * 初始化Ntrip连接
     */
    private fun initNtripConnect() {
        // Reusing the registered instance lets a reopened screen show a connection that is still
        // live as connected.
        ntripConnect = DeviceManager.getInstance().getNtripConnectInfo()
        if (null == ntripConnect) {
            ntripConnect = NtripConnect()
        }
        ntripConnect!!.regNtripConnectListener(ntripConnectListener)
        if (ntripConnect != null)
            initButtonState(ntripConnect!!.isConnected)//按钮状态：true显示"disconnect"，false显示"connect"
    }
    /*
     * 显示挂载点列表dialog
     */
    private fun showAccessPointDialog() {
        // The dialog and its adapter are created once and reused on later opens.
        if (null == mAccessPointDialog) {
            mAccessPointDialog = AccessPointDialog(mContext, moundPointList,this as AccessPointDialog.AccessPointTransfer?,this as AccessPointDialog.AccessRefreshListener?)
        }
        if (null == mAccessPointAdapter) {
            mAccessPointAdapter = mAccessPointDialog?.dialogAdapter
        }
        mAccessPointDialog?.show()  //展示“挂载点列表对话框”。
    }
    /**
     * 用户名、密码、IP地址和挂载点等信息校验
     * @return
     */
    private fun dataValidate(isMountPoint: Boolean): Boolean {

        // Checks run in a fixed order and the first failure shows a toast and returns false; the
        // mount point is checked only when isMountPoint is false.
        if(TextUtils.isEmpty(et_ip?.text.toString())) {
            ToastUtils.showShort(mContext,"请输入IP" )
            return false
        }

        if(!varifyIP(et_ip?.text.toString())) {
            ToastUtils.showShort(mContext,"IP格式错误" )
            return false
        }

        if (TextUtils.isEmpty(et_port?.text.toString())) {
            ToastUtils.showShort(mContext,"请输入Port" )
            return false
        }

        if (!varifyPort(et_port?.text.toString())) {
            ToastUtils.showShort(mContext,"请输入正确的端口" )
            return false
        }

        if (TextUtils.isEmpty(et_user?.text.toString())) {
            ToastUtils.showShort(mContext,"请输入账户" )
            return false
        }

        if (TextUtils.isEmpty(et_pwd?.text.toString())) {
            ToastUtils.showShort(mContext,"请输入密码" )
            return false
        }

        if ((!isMountPoint) && TextUtils.isEmpty(setting_data_link_enter?.text.toString())) {
            ToastUtils.showShort(mContext,"请输入接入点" )
            return false
        }
        return true
    }
    /**
     * 验证IP是否符合标准格式
     * @param src
     * @return
     */
    private fun varifyIP(src: String): Boolean {

        val numRegex = "^(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}$";
        val p = Pattern.compile(numRegex)
        val m = p.matcher(src)
        return m.matches()
    }
    /**
     * 验证Port不大于65535
     * @param src
     * @return
     */
    private fun varifyPort(src: String): Boolean {
        // Non-numeric text gives null and returns false. For example, "80" returns true, while "0"
        // and "70000" return false.
        val port = src.toIntOrNull() ?: return false
        return (port in 1..65535)
    }

    override fun transferAccessPoint(accessPoint: String) {
        // Fills the mount-point field with the entry chosen in the dialog.
        setting_data_link_enter?.text = accessPoint
    }
    override fun refresh() {
        refreshMountPoint()
    }
    //数据交互监听者
    private val ntripConnectListener = object : NtripConnectListener {
        override fun connListener(type: Int, msg: String) {
            Log.i("corsdebug", "corsSettingFragment connListener")
            // The listener's type code becomes what and its text becomes obj, which is how
            // handleMessage picks a branch.
            val message = Message()
            message.what = type
            message.obj = msg
            weakHandler.sendMessage(message)
        }
    }
    internal var weakHandler = WeakHandler {
        handleMessage(it)
        false
    }
    /**
     * 通过消息分发的不同实现不同的操作
     * @param msg
     */
    fun handleMessage(msg: Message) {
        // Messages that arrive after the fragment is detached are ignored, since the views and
        // resources are no longer available.
        if (!isAdded) return
        // The new mount points are copied into the shared list, and the dialog's progress bar is
        // hidden before its adapter is refreshed.
        if (msg.what == NtripConnectListener.UPDATE_POINT_SUCCESS) {
            YLog.writeLog("更新源节点成功")
            if (ntripConnect == null) return
            if (moundPointList.size > 0) {
                moundPointList.clear()
            }
            moundPointList.addAll(ntripConnect!!.moundPointList)
            mAccessPointDialog?.hideProgressBar()
            mAccessPointAdapter?.notifyDataSetChanged()
            return
        }
        // Type codes that match none of these branches are dropped.
        if (msg.what == NtripConnectListener.CONNECT_STATUS_FAILURE) {
            dismissDialog()
            YLog.writeLog("连接失败" + msg.obj)
            connectedFailed(msg.obj.toString())
            return
        }
        if (msg.what == NtripConnectListener.CONNECT_STATUS_SUCCESS) {
            dismissDialog()
            YLog.writeLog("连接成功:" + msg.obj)
            connectedSucceed()
            return
        }
        if (msg.what ==NtripConnectListener.DISCONNECT_STATUS_SUCCESS) {
            dismissDialog()
            YLog.writeLog("断开成功:" + msg.obj)
            disconnectedSucceed()
            return
        }
    }
    /**
     * 实现连接操作失败后的操作
     * @param feedback
     */
    private fun connectedFailed(feedback: String) {
        ToastUtils.showShort(mContext,"连接失败" + feedback)
        initButtonState(false)
        // The failure is also recorded on the connection object so its flag matches the button
        // state.
        ntripConnect?.setIsConnect(false)
    }
    /**
     * 实现连接操作成功后的操作
     */
    private fun connectedSucceed() {
        // Registering here is what lets initNtripConnect pick this connection up again later.
        DeviceManager.getInstance().regNtripConnect(ntripConnect)
        initButtonState(true)
        ToastUtils.showShort(mContext,"连接成功")
        ntripConnect?.setIsConnect(true)
        // Values are saved only after a successful connect, so rejected settings never overwrite
        // the stored ones.
        saveToSp()  //连接操作执行成功后把用户名、密码、IP地址和挂载点等信息写到SharedPreferences
    }
    /**
     * 实现断开连接操作成功后的操作
     */
    private fun disconnectedSucceed() {
        // Unregistering means the next initNtripConnect creates a fresh NtripConnect.
        DeviceManager.getInstance().unregNtripConnect()
        ToastUtils.showShort(mContext,"断开成功")
        initButtonState(false)
        ntripConnect?.setIsConnect(false)
    }
    /**
     * 根据已连接的状态设置连接按钮状态
     * @param isConnected 已连接：true以连接状态显示，false以断开状态显示
     */
    private fun initButtonState(isConnected: Boolean) {
        // While connected, every input and the auto-link control are disabled so the settings
        // cannot change under a live connection, and the button turns red and shows the disconnect
        // label.
        if (isConnected) {
            et_ip?.isEnabled = false
            et_port?.isEnabled = false
            et_user?.isEnabled = false
            et_pwd?.isEnabled = false
            setting_data_link_enter?.isEnabled = false
            auto_link?.isEnabled = false
            bt_connect?.setBackgroundColor(ContextCompat.getColor(mContext, cn.weldalia.www.runback.R.color.red))
            bt_connect?.text =resources.getText(R.string.cors_disconnect_server)
        } else {
            et_ip?.isEnabled = true
            et_port?.isEnabled = true
            et_user?.isEnabled = true
            et_pwd?.isEnabled = true
            setting_data_link_enter?.isEnabled = true
            auto_link?.isEnabled = true
            bt_connect?.setBackgroundColor(ContextCompat.getColor(mContext, R.color.lightblue_default))
            bt_connect?.text = resources.getText(R.string.cors_connect_server)//"连接服务器"
        }
    }
    /**
     * 请求更新源节点
     */
    private fun refreshMountPoint() {
        // Sends the current field values with the update request; the list returns as an
        // UPDATE_POINT_SUCCESS message.
        ntripConnect?.let {
            it.ip = et_ip?.text.toString()
            it.port = et_port?.text.toString()
            it.user = et_user?.text.toString()
            it.password = et_pwd?.text.toString()
            it.mountPoint = setting_data_link_enter?.text.toString()
            it.updatePoints()
        }
    }

}
