/*
 * A fragment screen that binds an NFC tag or a QR code to one map device, or removes that binding.
 * onCreate reads the device id, name and coordinates from the arguments, and initViews then asks
 * the server for the device's current binding. A bind button sets bindType and validates the
 * input. The code is then checked against existing bindings, the user may be asked to confirm, and
 * only after that is the bind sent. Each reply comes back through handleMsg under the request code
 * passed to requestData, and a successful bind queries the state again. The numbers sent are read
 * from the on-screen text fields, and unbinding uses the fid stored by the last state query.
 */
package com.evlalio.fragm

import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import quarelor.system.dlgk.com.arcgis_app.R
import com.evlalio.bean.NfcBindBean
import com.evlalio.bean.User
import com.evlalio.fragment.AbFragment
import com.evlalio.until.Contants
import com.evlalio.until.SharedUtils
import com.evlalio.until.ToastUtils
import com.evlalio.until.Utils
import com.evlalio.until.log.YLog
import com.google.gson.Gson
import org.json.JSONObject
import java.util.HashMap

class NfcDeviceInspectBind : AbFragment(), View.OnClickListener {
    private var mTv_remark: TextView? = null
    private var mTv_device_number: TextView? = null
    private var mTv_device_name: TextView? = null
    private var mTv_device_point: TextView? = null

    private var mTv_tips: TextView? = null
    private var mTv_nfc_number: TextView? = null
    private var mTv_device_id: TextView? = null
    private var mTv_nfc_bind: TextView? = null
    private var mTv_qr_bind: TextView? = null
    private var mTv_unbind: TextView? = null
    /**
     * Record id of the current binding. Only parseLayerState sets it, and only when exactly one
     * record comes back. While it is 0, the unbind click does nothing.
     */
    private var fid:Int = 0

    private var deviceId: Int = 0
    private var deviceName: String = ""
    /**
     * doBind treats a coordinate of exactly 0.0 as missing and refuses to bind.
     */
    private var longtitude: Double = 0.0
    private var latitude: Double = 0.0
    private var user: User? = null

    // 绑定类型：0,nfc,1:二维码
    private var bindType: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the stored user details give a null user, the state query and both bind requests
        // return without sending anything.
        user = Utils.analyseUserMsg(SharedUtils.getUserDetails(mContext))
        // The keys param1 to param4 match newInstance. Without arguments the defaults are 0, "",
        // 0.0 and 0.0, and doBind rejects those.
        arguments?.let {
            deviceId = it.getInt("param1")
            deviceName = it.getString("param2", "")
            longtitude = it.getDouble("param3")
            latitude = it.getDouble("param4")
        }
    }

    /**
     * qrcode 返回值
     */
    override fun reciveActivityResult(data: String) {
        // The scanned QR text goes into the device number field. The bind methods read it from
        // there as the code when bindType is 1.
        mTv_device_number?.text = data
    }


    override fun findViews() {
        mTv_tips = findViewById(R.id.tv_tips) as TextView
        mTv_nfc_number =findViewById(R.id.tv_nfc_number) as TextView
        mTv_remark = findViewById(R.id.tv_remark) as TextView

        mTv_device_id = findViewById(R.id.tv_device_id) as TextView
        mTv_device_number = findViewById(R.id.tv_device_number) as TextView
        mTv_device_name = findViewById(R.id.tv_device_name) as TextView
        mTv_device_point= findViewById(R.id.tv_device_point) as TextView

        mTv_nfc_bind = findViewById(R.id.tv_nfc_bind) as TextView
        mTv_qr_bind = findViewById(R.id.tv_qr_bind) as TextView
        mTv_unbind = findViewById(R.id.tv_unbind) as TextView

       // All three buttons route to onClick, so findViews must run before any click can act.
       mTv_nfc_bind?.setOnClickListener(this)
        mTv_qr_bind?.setOnClickListener(this)
        mTv_unbind?.setOnClickListener(this)
    }


    override fun initViews() {
        super.initViews()
        mParentAty.set_Title_Text_Center("NFC绑定")
        mTv_device_id?.text=deviceId.toString()
        mTv_device_name?.text=deviceName
        // The point is shown with a full-width comma between the two values, for example
        // "116.4，39.9".
        mTv_device_point?.text="${longtitude.toString()}，${latitude.toString()}"

        queryLayerBindState()

    }

    /**
     * Asks whether the device, identified by objectID, layer name and project, already has a
     * binding. The reply arrives in handleMsg as code 2 and goes to parseLayerState.
     */
    fun queryLayerBindState() {
        if (user != null) {
            var map = HashMap<String, Any>()
            map["type"] = "nfc_bind_exist"
            map["objectID"] = deviceId
            map["layerName"] = deviceName
            map["projectId"] = user!!.fid
            showLoadingDialog("数据加载中...")
            requestData(2, 1, Contants.getHttpUrl(), map)
        }


    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_nfc_bind -> {
                bindType = 0
                doBind()
            }
            R.id.tv_qr_bind -> {
                bindType = 1
                doBind()
            }
            R.id.tv_unbind -> {
                // fid is only above 0 after a state query found exactly one record, so with no
                // binding a tap is silently ignored.
                if(fid > 0){
                    AlertDialog.Builder(mContext).setMessage(R.string.confirm_unbind)
                        .setTitle(com.weldalia.common.R.string.tip).setPositiveButton(com.weldalia.common.R.string.sure) { dialog, which -> doUnBind(fid) }.setNeutralButton(com.weldalia.common.R.string.cancel, null)
                        .create().show()
                }
            }
        }
    }

    /**
     * The parameter shadows the field. The reply comes back as code 3 and is handled by
     * parseUnbindInfor.
     */
    private fun doUnBind(fid: Int) {
        var map = HashMap<String, Any>()
        map["type"] = "nfc_unbind"
        map["FID"] = fid
        requestData(3, 1, Contants.getHttpUrl(), map)

    }

    private fun doBind() {
        // The guard rejects a zero id or a coordinate of exactly zero. For example, a device at
        // latitude 0.0 shows the error toast and nothing is sent.
        if (deviceId == 0 || latitude == 0.0 || longtitude == 0.0) {
            ToastUtils.showShort(mContext, "设备参数有误")
            return;
        }
        // Both values are read from the screen, so they hold whatever onNfcDetect or
        // reciveActivityResult last wrote there.
        val nfcNumber = mTv_nfc_number?.text.toString()
        val qrcode = mTv_device_number?.text.toString()
        // 0,nfc,1:二维码
        when (bindType) {
            0 -> {
                if (TextUtils.isEmpty(nfcNumber)) {
                    ToastUtils.showShort(mContext, "NFC编码不能为空")
                    return
                }
            }
            1 -> {
                if (TextUtils.isEmpty(qrcode)) {
                    ToastUtils.showShort(mContext, "二维码不能为空")
                    return
                }
            }
        }
        // No bind is sent yet. The duplicate query runs first, and its reply decides whether to
        // bind.
        queryBindHttp()
    }

    /**
     * 查询物资时候已经被绑定
     */
    fun queryBindHttp() {
        if (user == null) return
        val nfcNumber = mTv_nfc_number?.text.toString()
        val qrNumber = mTv_device_number?.text.toString()
        val map = HashMap<String, Any>()
        map["type"] = "nfc_bind_query"
        map["id"] = user!!.id
        map["bindType"] = bindType
        when (bindType) {
            0 -> {
                map["nfcNumber"] = nfcNumber
            }
            1 -> {
                // Both kinds of code go under the key nfcNumber, and bindType tells the server
                // which kind it is.
                map["nfcNumber"] = qrNumber
            }
        }

        map["objectID"] = deviceId
        map["layerName"] = deviceName
        map["projectId"] = user!!.fid
        showLoadingDialog("提交数据中。。。")
        // The reply arrives as code 4 and goes to parseBindNfcQueryInfo.
        requestData(4, 1, Contants.getHttpUrl(),map)
    }


    /**
     * The final bind request, reached only from parseBindNfcQueryInfo. It adds the coordinates (x
     * is longitude, y is latitude), the project name and the remark to the query fields.
     */
    fun doBindHttp() {
        val nfcNumber = mTv_nfc_number?.text.toString()
        val qrNumber = mTv_device_number?.text.toString()
        val remark = mTv_remark?.text.toString()
        if (user == null) return
        val map = HashMap<String, Any>()
        map["type"] = "nfc_bind"
        map["id"] = user!!.id
        map["bindType"] = bindType
        when (bindType) {
            0 -> {
                map["nfcNumber"] = nfcNumber
            }
            1 -> {
                map["nfcNumber"] = qrNumber
            }
        }

        map["objectID"] = deviceId
        map["layerName"] = deviceName
        map["x"] = longtitude
        map["y"] = latitude
        map["projectId"] = user!!.fid
        map["projectName"] = user!!.project
        map["remark"] = remark
        showLoadingDialog("提交数据中。。。")
        // The reply arrives as code 1. parseBindNfcInfo re-queries the state when the bind
        // succeeds.
        requestData(1, 1, Contants.getHttpUrl(), map)
    }

    /**
     * 返回数据
     * @param msg
     */
    override fun handleMsg(msg: Message?) {
        val json = msg?.data?.getString("json")
        val flag = msg?.data?.getString("flag")
        // The loading dialog is dismissed for every message, before the request code is checked. A
        // flag of "0" means the json should be parsed, and "-1" shows the json text as a toast.
        // Any other flag is ignored.
        dismissLoadingDialog()
        when (msg?.what) {
            1 -> {
                if (flag == "0") {
                    parseBindNfcInfo(json)
                } else if (flag == "-1") {
                    ToastUtils.showShort(mContext, json)
                }

            }

            2 -> {
                if (flag == "0") {
                    parseLayerState(json)
                } else if (flag == "-1") {
                    ToastUtils.showShort(mContext, json)
                }
            }

            3 -> {
                if (flag == "0") {
                    parseUnbindInfor(json)
                } else if (flag == "-1") {
                    ToastUtils.showShort(mContext, json)
                }
            }
            4  -> {
                if (flag == "0") {
                    parseBindNfcQueryInfo(json)
                } else if (flag == "-1") {
                    ToastUtils.showShort(mContext, json)
                }
            }
        }
    }


    /**
     * On success, the fields, labels and buttons are reset to the unbound state and unbind is
     * disabled.
     */
    private fun parseUnbindInfor(json: String?) {
        try {
            val obj = JSONObject(json)

            if (obj.getInt("ret") == 0) {
                ToastUtils.showShort(mContext, "解绑成功")
                mTv_nfc_number?.text=""
                mTv_device_number?.text=""
                mTv_remark?.text=""
                mTv_qr_bind?.text ="二维码绑定"
                mTv_nfc_bind?.text="NFC绑定"
                mTv_qr_bind?.isEnabled = true
                mTv_nfc_bind?.isEnabled = true
                mTv_unbind?.isEnabled=false
            } else {
                ToastUtils.showShort(mContext, obj.getString("message"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Runs before any bind is sent. An empty list, or no entry for the current project, leads
     * straight to doBindHttp. A match in this project asks for confirmation first.
     */
    private fun parseBindNfcQueryInfo(json: String?) {
        try {
            YLog.writeLog("信息:$json")
            val obj = JSONObject(json)
            if (obj.getInt("ret") == 0) {
               val dataJson = obj.getJSONArray("data").toString()
               val list: MutableList<NfcBindBean> = Gson().fromJson(dataJson, Array<NfcBindBean>::class.java).toMutableList()
                if (list.isNotEmpty()){
                    // Only bindings in the stored project count. For example, if the list holds
                    // entries for projects A and B and the current project is B, B's entry is used
                    // and the prompt appears.
                    val bean = list.firstOrNull {
                        it.projectName == SharedUtils.getProject(mContext)
                    }
                    if (bean == null) {
                        doBindHttp()
                    } else{

                        // The prompt names the layer and object that already hold this code,
                        // worded for an NFC tag or a QR code according to bindType.
                        val mess = if(bindType == 0)"该NFC编码已被绑定到【${bean.layerName},${bean.objectID}】，是否确定要进行绑定?\n(一旦确定，扫描按照最新的为准）" else "该二维码已被绑定到【${bean.layerName}】${bean.objectID}】,是否确定要进行绑定?\n(一旦确定，扫描按照最新的为准）"
                        confirmDialog(mess){
                            doBindHttp()
                        }
                    }
                }else{
                    doBindHttp()
                }
            } else {
                ToastUtils.showShort(mContext, obj.getString("message"))
                // The server message is also kept in the tips field.
                mTv_tips?.text = obj.getString("message").toString() + ""
            }
        } catch (e: Exception) {
            // Any parse failure, such as a missing ret or data key, shows this toast, and no bind
            // is sent.
            ToastUtils.showShort(mContext, "异常：查询")
            e.printStackTrace()
        }

    }

    /**
     * The text passed as rid becomes the dialog message. functionBody runs only on the positive
     * button, and cancel just dismisses.
     */
    private fun confirmDialog(rid: String, functionBody: () -> Unit) {
        var dialog: AlertDialog = AlertDialog.Builder(mContext)
                .setTitle(com.weldalia.common.R.string.tip)
                .setMessage(rid)
                .setPositiveButton(com.weldalia.common.R.string.sure) { dialog, which ->
                    dialog.dismiss()
                    functionBody()
                }.setNegativeButton(com.weldalia.common.R.string.cancel) { dialog, which ->
                    dialog.dismiss()
                }.create()
        dialog.show()
    }


    private fun parseBindNfcInfo(json: String?) {
        try {
            YLog.writeLog("信息:$json")
            val obj = JSONObject(json)
            if (obj.getInt("ret") == 0) {
                ToastUtils.showShort(mContext, "绑定成功")
                mTv_tips?.text = "绑定成功"

                // The state is re-queried so the labels, the buttons and fid match the new
                // binding.
                queryLayerBindState()
            } else {
                ToastUtils.showShort(mContext, obj.getString("message"))
                mTv_tips?.text = obj.getString("message").toString() + ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * There are three outcomes. With exactly one record, the fields and fid are filled, the labels
     * switch to their change wording and all buttons are enabled. With more than one, all actions
     * are disabled. With none, a tip is shown, binding stays enabled and unbind is disabled.
     */
    fun parseLayerState(json: String?) {
        try {
            YLog.writeLog("信息:$json")
            val obj = JSONObject(json)
            if (obj.getInt("ret") == 0) {
                val dataJson = obj.getJSONArray("data").toString()
                val list: MutableList<NfcBindBean> = Gson().fromJson(dataJson, Array<NfcBindBean>::class.java).toMutableList()
                if (list.size == 1) {
                    val bean: NfcBindBean=list[0]
                    fid=bean.fid
                    mTv_remark?.text = bean.remark
                    // A literal "null" string in any letter case counts as empty. For example,
                    // "NULL" clears the field and keeps the bind label.
                    if (!TextUtils.isEmpty(bean.deviceID)&& bean.deviceID.lowercase() != "null"){
                        mTv_device_number?.text = bean.deviceID
                        mTv_qr_bind?.text ="二维码更改"
                    }else{
                        mTv_device_number?.text = ""
                        mTv_qr_bind?.text ="二维码绑定"
                    }

                    if (!TextUtils.isEmpty(bean.nfcNumber)&& bean.nfcNumber.lowercase() != "null"){
                        mTv_nfc_number?.text = bean.nfcNumber
                        mTv_nfc_bind?.text = "NFC更改"
                    }else{
                        mTv_nfc_number?.text =""
                        mTv_nfc_bind?.text = "NFC绑定"
                    }
                    mTv_qr_bind?.isEnabled = true
                    mTv_nfc_bind?.isEnabled = true
                    mTv_unbind?.isEnabled=true
                } else if (list.size > 1) {
                    ToastUtils.showShort(mContext, "查询数据有误，请联系管理员")
                    mTv_remark?.text = "查询数据有误，请联系管理员"
                    mTv_qr_bind?.isEnabled = false
                    mTv_nfc_bind?.isEnabled = false
                    mTv_unbind?.isEnabled=false
                }else{
                    // When no record exists, the tip text is set without clearing the fields.
                    mTv_tips?.text =  mContext.getString(R.string.tip_close_to_nfc)
                    mTv_qr_bind?.isEnabled = true
                    mTv_nfc_bind?.isEnabled = true
                    mTv_unbind?.isEnabled=false
                }
            } else {

                ToastUtils.showShort(mContext, obj.getString("message"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The tag UID only fills the NFC field. The bind still needs a button press.
     */
    override fun onNfcDetect(uid: String) {
        YLog.writeLog("onNfcDetect: uid $uid")

        val msg: String

        msg = resources.getString(R.string.info_new_tag_found) + " (UID: " + uid + ")"
        ToastUtils.showShort(mContext, msg)
        mTv_nfc_number?.text=uid
    }

    override fun getLayoutId(): Int {
        return R.layout.device_nfc_bind
    }

    companion object {
        @JvmStatic
        fun newInstance(deviceId: Int, deviceName: String, longtitude: Double, latitude: Double) =
                NfcDeviceInspectBind().apply {
                    arguments = Bundle().apply {
                        putInt("param1", deviceId)
                        putString("param2", deviceName)
                        putDouble("param3", longtitude)
                        putDouble("param4", latitude)
                    }
                }
        const val TAG="NfcDeviceInspectKinds"

    }
}
