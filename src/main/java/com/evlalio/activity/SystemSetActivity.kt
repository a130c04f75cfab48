/*
 * A settings screen that routes clicks on its rows to actions: an update check, cache cleanup, a
 * profile screen, a TBS test page, a browser version check, background-run settings and log
 * upload. The log upload path runs batchLocalLogFile, then zipLogFiles on an IO thread, then a
 * memory-based size check, then uploadZipFile, which posts the zip to the SSO host. Both upload
 * methods set YLog.isDebug to false and set it back to true in each callback, in the catch block,
 * and in batchLocalLogFile2's empty-map branch. batchLocalLogFile2 uploads the raw .txt logs one
 * by one in a single request, without zipping.
 */
package com.evlalio.activity

import android.app.ActivityManager
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import cn.weldalia.www.runback.SettingBgRunActivity
import quarelor.system.dlgk.com.arcgis_app.R
import com.evlalio.until.CacheUtil
import com.evlalio.until.ChromeUtils
import com.evlalio.until.Contants
import com.evlalio.until.DateUtils
import com.evlalio.until.SharedUtils
import com.evlalio.until.ToastUtils
import com.evlalio.until.Utils
import com.evlalio.until.http.HttpHelper
import com.evlalio.until.http.ICallBack
import com.evlalio.until.log.YLog
import com.evlalio.until.update.UpdateManager
import com.evlalio.until.update.listener.UpdateListener
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The activity is the listener for every row, so onClick dispatches all taps by view id.
 */
class SystemSetActivity: BaseActivity() ,View.OnClickListener{
    private var toolbar: Toolbar? = null
    private var versionname: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.system_set)
        initView()
    }

    private fun initView() {
        versionname = findViewById<TextView>(R.id.version_name)
        // The version string from Utils.getVersionName gets a "V" prefix, so 1.2.3 shows as
        // "V1.2.3".
        versionname!!.text = "V" + Utils.getVersionName(this)
        toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        toolbar?.let {
            // This must run before initTitleBar, which reads supportActionBar; before this call it
            // would be null and no title would be set.
            setSupportActionBar(it)
            it.setNavigationOnClickListener {
                //点击返回按钮销毁页面
                finish()
            }
        }
        initTitleBar()
        // Only rows registered here reach onClick; a new row needs both a listener and a branch in
        // the when below.
        findViewById<RelativeLayout>(R.id.rr_version_update).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rr_clear_log).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rr_modify_pwd).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rr_white_setting).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rr_tbs_test).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rr_tbs_version).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rr_bg_run).setOnClickListener(this)
    }

    private fun initTitleBar() {
        val actionBar: ActionBar? = supportActionBar
        actionBar?.apply {
            setTitle(R.string.setting_head_title)
            // 设置导航按钮
            setDisplayHomeAsUpEnabled(true)
        }
    }


    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so nothing happens.
        when (v?.id) {
            R.id.rr_version_update -> {
                checkUpdate()
            }
            R.id.rr_clear_log -> {
                CacheUtil.cleanCache(this)
            }
            R.id.rr_modify_pwd -> {
                enterActivity()
            }
            R.id.rr_white_setting ->{
                //批量上传日志
                batchLocalLogFile()
            }
            R.id.rr_tbs_test ->{
                //启动一个测试TBS页面
                val intent = Intent()
                // The test page receives its address under the key "url" and an empty "titleName".
                intent.putExtra("url", "http://debugtbs.qq.com")
                intent.putExtra("titleName", "")
                intent.setClass(this, TBSTestActivity::class.java)
                startActivity(intent)
            }
            R.id.rr_tbs_version ->{
                ChromeUtils.init.chromeVersion(this,true)
            }
            R.id.rr_bg_run -> startActivity(Intent(this, SettingBgRunActivity::class.java))
        }
    }



    private fun checkUpdate() {
        val updateManager = UpdateManager()
        // Only onCheckUpdateFinished does anything; it shows msg as a toast whether success is
        // true or false.
        updateManager.checkUpdate(this, object: UpdateListener {
            override fun onCheckUpdateBegin() {
            }

            override fun onCheckUpdateFinished(success: Boolean, msg: String) {
                ToastUtils.showShort(this@SystemSetActivity, msg)
            }

            override fun onConfigUpdate() {
            }

            override fun onDownFailure(errorInfo: String) {
            }

            override fun onDownLoading(current: Long, total: Long, isUploading: Boolean) {
            }

            override fun onDownSuccess(filePath: String) {
            }

            override fun onUpdateBackGround() {
            }

            override fun onCancleInstall() {
            }

            override fun onCancleUpdate() {
            }

        })
    }


    private fun enterActivity() {
        val intent = Intent(this, PersonAlterActivity::class.java)
        startActivity(intent)
    }

    fun batchLocalLogFile2(){
        // Each path below must set the flag back to true: the empty-map else branch, both
        // callbacks, and the catch.
        YLog.isDebug = false
        val uid = SharedUtils.getUid(this)
        val projectId = SharedUtils.getProject(this)
        // With projectId 7 and uid 42, the URL becomes host + "/file_upload/log/7/42".
        val url = Contants.getSSOHost() + "/file_upload/log/"+ projectId + "/" + uid
        val map = mutableMapOf<String, File>()
        // If external storage is not mounted, the map stays empty and the else branch only
        // restores the flag.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val directory_logs = File(Contants.getRootDir())
            if (directory_logs.exists()) {
                // File.listFiles returns null when the path is not a readable directory, and the
                // let block then skips the scan.
                val files = directory_logs.listFiles()
                files?.let {
                    for (file in it) {
                        val fileName = file.name
                        if (!file.isDirectory) {
                            if (fileName.endsWith(".txt")) {// 文件过滤 xxx.txt
                                // Entries are keyed by file name; only plain files ending in .txt
                                // are added, and names are unique within one directory.
                                map[fileName] = file
                            }
                        }
                    }
                }
            }
        }
        if (map.size > 0) {
            showLoadingDialog("请稍后，正在上传...")
            YLog.isDebug = false
            // This catch handles only exceptions thrown synchronously by uploadFile; request
            // errors arrive through onFailure.
            try{
                HttpHelper.getInstance().uploadFile(100,url,map,object : ICallBack {
                    override fun onSuccess(requstTag: Int, result: String?) {
                        dismissLoadingDialog()
                        YLog.isDebug = true
                        ToastUtils.showShort(baseContext, "上传成功")
                    }

                    override fun onFailure(requstTag: Int, errorMsg: String?) {
                        dismissLoadingDialog()
                        YLog.isDebug = true
                        ToastUtils.showShort(baseContext, "上传失败")
                    }

                })
            }catch (ex: Exception){
                YLog.isDebug = true
                dismissLoadingDialog()
                ToastUtils.showShort(baseContext,"上传失败")
            }

        }else{
            YLog.isDebug = true
        }
    }

    //批量上传日志
    fun batchLocalLogFile(){
        // Main dispatcher keeps dialog and toast calls on the UI thread; lifecycleScope cancels
        // the job when the activity is destroyed.
        lifecycleScope.launch(Dispatchers.Main)  {
            showLoadingDialog("正在压缩文件中....")
            // The zip is built on the IO dispatcher; withContext suspends here and resumes on Main
            // with the file, or null.
            val logZipFile = withContext(Dispatchers.IO) {
                Log.i("logtest", "test: "+Thread.currentThread().name)
                zipLogFiles()
            }
            // The dialog is dismissed before the result is checked, so it closes on both success
            // and failure.
            dismissLoadingDialog()
            if(logZipFile == null){
                //压缩失败
                ToastUtils.showShort(baseContext, "压缩失败")
            }else{
                //判断是否可以上传文件
                val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
                val mi = ActivityManager.MemoryInfo()
                am.getMemoryInfo(mi)
                YLog.writeLog("可用内存：" + mi.availMem)
                // The limit is 60% of available memory: with availMem at 1,000,000,000 bytes the
                // limit is 600,000,000, so a 700,000,000-byte zip is refused.
                val maxUploadSize = mi.availMem * 60 / 100
                if (logZipFile.length() > maxUploadSize) {
                    ToastUtils.showShort(baseContext,"可用内存不足，无法上传文件大小")
                }else{
                    ToastUtils.showShort(baseContext, "压缩成功，文件大小" + logZipFile.length())
                    uploadZipFile(logZipFile)
                }
            }
        }
    }

    //压缩日志文件
    suspend fun zipLogFiles() :File?{
        // The method returns null when the directory is missing, when listFiles returns null, or
        // when the export reports failure.
        val rootDir = Contants.getRootDir()
        val directory_logs = File(rootDir)
        if (directory_logs.exists()) {
            val files = directory_logs.listFiles()
            files?.let {
                val listFiles = mutableListOf<File>()
                for (file in it) {
                    val fileName = file.name
                    if (!file.isDirectory) {
                        if (fileName.endsWith(".txt")) {// 文件过滤 xxx.txt
                            listFiles.add(file)
                        }
                    }
                }
               // The zip goes into the same directory, named by a 14-digit timestamp; its .zip
               // suffix keeps later .txt scans from picking it up.
               val outFile = File(rootDir,DateUtils.getCurrentTime("yyyyMMddHHmmss")+".zip")
               // The returned Boolean alone decides whether the new file is handed back.
               val result = YLog.exportZipFromFiles(listFiles,outFile);
                if(result){
                    YLog.writeLog("日志文件压缩成功，大小 "+Utils.getDataSize(outFile.length()))
                    return outFile
                }
            }
        }
        return null
    }

    fun uploadZipFile(file: File?){
        try {
            // A null or zero-length file gets a "file size empty" toast with no loading dialog
            // shown.
            if(file != null && file.length() > 0){
                showLoadingDialog("正在上传中，请稍后...")
                val uid = SharedUtils.getUid(this)
                val projectId = SharedUtils.getProject(this)
                val url = Contants.getSSOHost() + "/file_upload/log/"+ projectId + "/" + uid
                //设置不保存日志
                YLog.isDebug = false
                val map = mutableMapOf<String, File>()
                val fileName = file.name
                map[fileName] = file
                // Request tag 100 is the same one batchLocalLogFile2 uses; this map holds a single
                // entry keyed by the zip's name.
                HttpHelper.getInstance().uploadFile(100,url,map,object : ICallBack {
                    override fun onSuccess(requstTag: Int, result: String?) {
                        YLog.isDebug = true
                        dismissLoadingDialog()
                        ToastUtils.showShort(baseContext, "上传成功")
                    }

                    override fun onFailure(requstTag: Int, errorMsg: String?) {
                        YLog.isDebug = true
                        dismissLoadingDialog()
                        ToastUtils.showShort(baseContext, "上传失败")
                    }

                })
            }else{
                ToastUtils.showShort(baseContext,"文件大小为空")
            }
        }catch (ex: Exception){
            // The catch restores logging and dismisses the dialog, even when the exception was
            // thrown before the dialog was shown.
            YLog.isDebug = true
            dismissLoadingDialog()
            ToastUtils.showShort(baseContext,"上传失败")
        }
    }
}
