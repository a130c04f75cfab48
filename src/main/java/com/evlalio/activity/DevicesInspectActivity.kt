/*
 * Runs an NFC inspection screen that hosts one of two fragments, chosen from intent extras, and
 * forwards each detected tag's UID to the fragment in the main container. onCreate builds an
 * NfcManager over the device's default NFC adapter; when there is no adapter, it shows a dialog
 * and turns off the resume-time check. onResume starts the manager's listener and, unless the user
 * asked not to be reminded again, calls checkNfc to show or hide the enable-NFC dialog; onPause
 * stops the listener. Tags arrive through onNewIntent, where a result of 0 from the manager passes
 * the hex UID to a fragment implementing OnNfcDetectCallback.
 */
package com.evlalio.activity

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import quarelor.system.dlgk.com.arcgis_app.R
import com.evlalio.callback.OnNfcDetectCallback
import com.evlalio.fragm.NfcDeviceInspectBind
import com.evlalio.fragment.NfcDeviceInspectDetails
import com.evlalio.nfc.NfcManager
import com.evlalio.until.log.YLog

class DevicesInspectActivity : BaseActivity() {


    /**
     * Stays true unless the device has no NFC adapter; when it is false, onResume skips checkNfc.
     */
    private var mResume: Boolean = true
    private var nfcManager: NfcManager? = null
    /**
     * Created by createNfcEnableDialog, shared by onCreate and checkNfc, and released in
     * onDestroy.
     */
    private var mEnableNfc: AlertDialog? = null
    /**
     * Set by the dialog's neutral button; once it is true, onResume stops calling checkNfc for the
     * rest of this activity's life.
     */
    private var isClickNotAgainAlert = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fangyang)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        nfcManager = NfcManager(this)
        val adapter = NfcAdapter.getDefaultAdapter(this)
        //通过该方法测试当前设备是否支持NFC功能
        nfcManager!!.setNfcAdapter(adapter)
        // A null adapter means NFC is unavailable on this device, so the dialog is shown at once.
        if (nfcManager!!.nfcAdapter == null) {

            //构建系统NFC界面
            createNfcEnableDialog()

            mEnableNfc?.show();

            //恢复状态为false
            mResume = false;

        }

        val extras = intent?.extras
        // Without a "deviceId" extra, the details fragment opens with id 0, an empty name and
        // coordinates 0.0.
        if (extras != null && extras.containsKey("deviceId")) {
            val deviceName = extras.getString("deviceName")
            val deviceId = extras.getInt("deviceId")
            val lon = extras.getDouble("lon")//经度
            val lat = extras.getDouble("lat")//纬度
            // A "goto" value of "Device_Inspect" picks the details fragment. Anything else,
            // including no "goto" at all, picks the bind fragment, which requires the deviceName
            // extra to be present.
            if (extras.containsKey("goto") &&
                    extras.getString("goto")=="Device_Inspect") {
                addFragment(
                        NfcDeviceInspectDetails.newInstance(deviceId, deviceName, lon, lat),
                        R.id.fl_main, "NfcDeviceInspectDetails")
            } else {
                addFragment(
                        NfcDeviceInspectBind.newInstance(deviceId, deviceName!!, lon, lat),
                        R.id.fl_main, "NfcDeviceInspectKinds")
            }
        } else {
            addFragment(
                    NfcDeviceInspectDetails.newInstance(0, "", 0.toDouble(), 0.toDouble()),
                    R.id.fl_main, "NfcDeviceInspectDetails")
        }
    }

    override fun onBackPressed() {
        back()
    }


    override fun set_Title_Text_Center(titleTextCenter: String) {
        super.set_Title_Text_Center(titleTextCenter)
        supportActionBar?.apply {
            //设置标题
            this.title = titleTextCenter
        }
    }

    override fun onResume() {
        super.onResume()
        if (nfcManager != null) {
            // The listener starts only when the manager reports NFC support.
            if (nfcManager!!.isSupported()) {
                nfcManager!!.startListener()

            }

        }

        if (mResume && !isClickNotAgainAlert) {
            checkNfc()
        }
    }

    private fun checkNfc() {
        // Starts as true, so a null adapter counts as enabled, and in that case the method only
        // hides the dialog.
        var flag = true
        nfcManager!!.nfcAdapter?.let {
            flag = it.isEnabled
        }
        // When NFC is off, the dialog is built if needed and shown. When it is on, the listener is
        // started and the dialog is built if needed, then hidden.
        if (!flag) {
            //无法开启
            if (mEnableNfc == null) {
                createNfcEnableDialog()
            }
            mEnableNfc?.show()

        } else {
            //正常开启
            nfcManager!!.startListener()
            if (mEnableNfc == null) {
                createNfcEnableDialog()
            }
            mEnableNfc?.hide()
        }
    }

    override fun onPause() {
        super.onPause()
        if (nfcManager?.isSupported() == true) {
            nfcManager?.stopListener()
        }
    }

    override fun onDestroy() {
        mEnableNfc?.dismiss()
        mEnableNfc = null
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        //Get the type of Tag that is detected, by checking the treatAsNewTag function
        val typeCheck = nfcManager!!.treatAsNewTag(intent, this)

        YLog.writeLog("onNewIntent: typeCheck " + typeCheck)
        if (typeCheck == 0) {
            val uid = nfcManager!!.bytesToHexString(nfcManager!!.uid, false)
            val info = getResources().getString(R.string.info_new_tag_found) + " (UID: " + uid + ")"
            val fragment = supportFragmentManager.findFragmentById(R.id.fl_main)
            // An empty UID is not forwarded, and a fragment that does not implement
            // OnNfcDetectCallback gets nothing.
            if (!TextUtils.isEmpty(uid)) {
                if (fragment is OnNfcDetectCallback) {
                    fragment.onNfcDetect(uid)
                }
            }
        }

    }

    /**
     * Builds one of two dialogs, chosen by FEATURE_NFC. With the feature, a positive button opens
     * the NFC settings screen, or the wireless settings before Jelly Bean. Without it, only the
     * no-again and cancel buttons are offered. In both dialogs, the neutral button sets
     * isClickNotAgainAlert.
     */
    private fun createNfcEnableDialog() {

        val hasSysFeature = packageManager.hasSystemFeature(PackageManager.FEATURE_NFC)
        mEnableNfc = if (hasSysFeature) AlertDialog.Builder(this)
                .setTitle(R.string.dialog_nfc_not_enabled_title)
                .setMessage(R.string.dialog_nfc_not_enabled)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setNeutralButton(R.string.no_again_alert,

                        DialogInterface.OnClickListener { dialogInterface, i ->
                            isClickNotAgainAlert = true
                        })
                .setPositiveButton(R.string.action_nfc,
                        DialogInterface.OnClickListener { dialog, which ->

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                startActivity(Intent(Settings.ACTION_NFC_SETTINGS))
                            } else {
                                startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
                            }
                        })
                .setNegativeButton(com.weldalia.common.R.string.cancel, {
                    dialog, which ->
                })
                .create() else AlertDialog.Builder(this)
                .setTitle(R.string.dialog_nfc_not_enabled_title)
                .setMessage(R.string.dialog_nfc_not_fuc)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setNeutralButton(R.string.no_again_alert, {
                    dialogInterface, i ->
                    isClickNotAgainAlert = true
                })
                .setNegativeButton(com.weldalia.common.R.string.cancel, {
                    dialog, which ->
                })
                .create()
        // A non-cancelable dialog closes only through its buttons, not through back or an outside
        // tap.
        mEnableNfc?.setCancelable(false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            back()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)

    }

    /**
     * Both the back press and the up arrow route here, so they remove the fragment in fl_main
     * rather than finishing the activity directly.
     */
    private fun back() {
        removeFragment(this, R.id.fl_main)
    }

}
