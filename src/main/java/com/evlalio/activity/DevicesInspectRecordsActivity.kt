/*
 * Hosts one of two NFC device screens in fl_main and forwards NFC tags read while it is in the
 * foreground to whichever fragment is shown. The "toBindListRecord" extra picks the fragment in
 * onCreate. NfcManager is created there, its listener runs between onResume and onPause, and
 * onNewIntent hands it each incoming intent. One dialog instance, mEnableNfc, is shared by
 * onCreate and checkNfc. It is built on first need and then shown or dismissed on each resume.
 * When the device reports no NFC adapter at all, mResume turns off those later checks.
 */
package com.evlalio.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import quarelor.system.dlgk.com.arcgis_app.R
import com.evlalio.callback.OnNfcDetectCallback
import com.evlalio.fragment.NfcDeviceBindList
import com.evlalio.fragment.NfcDevicesRecordMainFragment
import com.evlalio.nfc.NfcManager
import com.evlalio.until.log.YLog

/**
 * 设备检查记录
 */
class DevicesInspectRecordsActivity : BaseActivity() {
    /**
     * Stays null until onCreate, so every later use goes through ?. or ?: return.
     */
    private var manager: NfcManager? = null
    private var mEnableNfc: AlertDialog? = null // 未启用NFC 对话框
    /**
     * Cleared only when onCreate finds no adapter and is never set back. From then on onResume
     * skips checkNfc, and the dialog already shown in onCreate is the only prompt.
     */
    private var mResume = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fangyang)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        manager = NfcManager(this)
        manager?.nfcAdapter = NfcAdapter.getDefaultAdapter(this)
        // getDefaultAdapter returns null on devices without NFC hardware. That leads here, not to
        // the isSupported branch of checkNfc.
        if (manager?.nfcAdapter == null) {
            createNfcEnableDialog()
            if (mEnableNfc != null) {
                mEnableNfc!!.show()
            }
            mResume = false
        }

        // 判断入口页面
        val bundle = intent.extras
        // Only the exact value "yes" opens the bind list. Any other value, a missing key or no
        // extras at all opens the record list. For example, "no" gives the record list.
        if (bundle != null && bundle.containsKey("toBindListRecord")) {
            val target = bundle.getString("toBindListRecord")
            if (target == "yes") {
                // 绑定列表入口
                addFragment(NfcDeviceBindList.newInstance(), R.id.fl_main, NfcDeviceBindList.TAG)
            } else {
                // 查看记录列表入口
                addFragment1(NfcDevicesRecordMainFragment.newInstance(), R.id.fl_main, NfcDevicesRecordMainFragment.TAG)
            }
        } else {
            // 查看记录列表入口
            addFragment1(NfcDevicesRecordMainFragment.newInstance(), R.id.fl_main, NfcDevicesRecordMainFragment.TAG)
        }
    }


    private fun createNfcEnableDialog() {
        // Two dialogs share the title. With the NFC feature present, a positive button leads to
        // settings so the user can turn NFC on. Without it, the dialog only informs and offers
        // cancel.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_NFC)) {
            mEnableNfc = AlertDialog.Builder(this).apply {
                setTitle(R.string.dialog_nfc_not_enabled_title)
                setMessage(R.string.dialog_nfc_not_enabled)
                setIcon(android.R.drawable.ic_dialog_info)
                setPositiveButton(R.string.action_nfc) { _, _ ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        startActivity(Intent(Settings.ACTION_NFC_SETTINGS))
                    } else {
                        startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
                    }
                }
                setNegativeButton(com.weldalia.common.R.string.cancel) { dialog, _ -> }
            }.create()
        } else {
            mEnableNfc = AlertDialog.Builder(this).apply {
                setTitle(R.string.dialog_nfc_not_enabled_title)
                setMessage(R.string.dialog_nfc_not_fuc)
                setIcon(android.R.drawable.ic_dialog_info)
                setNegativeButton(com.weldalia.common.R.string.cancel) { dialog, _ -> }
            }.create()
        }
        // Not cancelable, so neither the back key nor an outside touch closes it; only its buttons
        // do.
        mEnableNfc!!.setCancelable(false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The super call still runs after back() and its result is returned.
                back()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        manager?.let {
            // Listening is guarded by isSupported and mirrored by stopListener in onPause, so tags
            // are taken only while this screen is in front.
            if (it.isSupported) it.startListener()
        }
        if (mResume) {
            checkNfc()
        }
    }

    override fun onPause() {
        super.onPause()
        manager?.let {
            if (it.isSupported) it.stopListener()
        }
    }

    // ============================NFC===========================
    private fun checkNfc() {
        // Shows the dialog when NFC is not supported. Otherwise it starts listening and hides a
        // dialog that an earlier resume may have shown.
        val nfcManager = manager ?: return
        if (!nfcManager.isSupported) {
            if (mEnableNfc == null) {
                createNfcEnableDialog()
            }
            mEnableNfc?.show()
        } else {
            nfcManager.startListener()
            if (mEnableNfc == null) {
                createNfcEnableDialog()
            }
            // dismiss keeps the dialog instance, so a later checkNfc can show it again without
            // rebuilding it.
            mEnableNfc?.dismiss()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val nfcManager = manager ?: return
        // Only a result of 0 goes on to read the UID; any other value is just logged.
        val typeCheck = nfcManager.treatAsNewTag(intent, this)
        YLog.writeLog("onNewIntent: typeCheck $typeCheck")
        // When the tag works or a new id is read
        if (typeCheck == 0) {
            // The tag UID is turned into a hex string, with the false flag passed through as
            // given.
            val uid = nfcManager.bytesToHexString(nfcManager.uid, false)
            val newTagString = getString(R.string.info_new_tag_found) + " (UID: " + uid + ")"
            val currentFragment = supportFragmentManager.findFragmentById(R.id.fl_main)
            // The UID reaches the fragment only when it is non-empty and the fragment now in
            // fl_main implements OnNfcDetectCallback. Otherwise the tag is ignored.
            if (!TextUtils.isEmpty(uid) && currentFragment is OnNfcDetectCallback) {
                (currentFragment as OnNfcDetectCallback).onNfcDetect(uid!!)
            }
        }
    }


    /**
     * Mirrors the title set through the base class into the action bar, which may be null.
     */
    override fun set_Title_Text_Center(titleTextCenter: String) {
        super.set_Title_Text_Center(titleTextCenter)
        if (supportActionBar != null) {
            supportActionBar!!.title = titleTextCenter
        }
    }

    /**
     * The system back key takes the same path as the toolbar home button instead of the default
     * behaviour.
     */
    override fun onBackPressed() {
        back()
    }

    private fun back() {
        removeFragment1(this, R.id.fl_main)
    }


}
