/*
 * Downloads an app update through the system DownloadManager and installs it, either as a full APK
 * or by merging a downloaded patch into the installed APK. downLoad enqueues the request and
 * registers downReceiver. Each completion broadcast makes checkStatus look up the row for
 * downLoadId; on success it verifies and installs the full APK, or hands the patch to pathApk.
 * pathApk checks the patch, merges it on a background thread with BSPatchUtil, verifies the result
 * and posts installation to the main-thread handler. These steps share downLoadStatus, downLoadId,
 * mUpdateInfo and the weak context, so downLoad must run before any of them.
 */
package cn.weldalia.www.diffupdate

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import cn.weldalia.www.diffupdate.bean.UpdateInfo
import cn.weldalia.www.diffupdate.utils.BSPatchUtil
import cn.weldalia.www.diffupdate.utils.MD5Util
import java.io.File
import java.lang.ref.WeakReference
import kotlin.concurrent.thread

/**
 * The private constructor leaves init as the only way to get an instance.
 */
class DownLoadAppManager private constructor() {

    private var mDownloadManager: DownloadManager? = null

    /**
     * Stays -1 until the first enqueue; checkStatus filters the DownloadManager query by this id.
     */
    private var downLoadId: Long = -1
    /**
     * Starts at 0, which matches no DownloadManager status, so only STATUS_RUNNING blocks a new
     * download.
     */
    private var downLoadStatus: Int = 0

    private var mWeakReference: WeakReference<Context>? = null
    /**
     * Lateinit: checkStatus and pathApk would throw if they ran before downLoad had set it.
     */
    internal lateinit var mUpdateInfo: UpdateInfo

    companion object {
        /**
         * Builds one shared instance on first access, under a lock.
         */
        val init by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DownLoadAppManager()
        }
    }

    /**
     * Synchronized so that two concurrent calls cannot both pass the running check and enqueue
     * twice.
     */
    @Synchronized
    fun downLoad(context: Context, mUpdateInfo: UpdateInfo, titleStr: String = "", description: String = "") {
        // A call made while a download is running is ignored, even when it carries a different
        // UpdateInfo.
        if (this.downLoadStatus == DownloadManager.STATUS_RUNNING) {
            return
        }
        this.mWeakReference = WeakReference(context.applicationContext)
        this.mUpdateInfo = mUpdateInfo
        if (this.mDownloadManager == null) {
            this.mDownloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        }

        //创建下载任务
        val uri = Uri.parse(mUpdateInfo.downUrl)
        val request = DownloadManager.Request(uri)
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
        request.setAllowedOverRoaming(false)
        //设置文件类型
        val mimeString = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(mUpdateInfo.downUrl))
        request.setMimeType(mimeString)
        //在通知栏中显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        request.setVisibleInDownloadsUi(true)
        //保存到应用外部文件目录下的apk文件夹
        request.setDestinationInExternalFilesDir(context, "apk",  if(mUpdateInfo.isFullUpdate()) mUpdateInfo.versionName+".apk" else mUpdateInfo.fileName)
        request.setTitle(titleStr)
        if (description.isNotEmpty()) {
            request.setDescription(description)
        }
        if (this.mDownloadManager != null) {
            // Status becomes RUNNING only after a successful enqueue, and a receiver is registered
            // for each download.
            this.downLoadId   = this.mDownloadManager!!.enqueue(request)
            downLoadStatus = DownloadManager.STATUS_RUNNING
            context.applicationContext.registerReceiver(downReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        }
    }

    /**
     * ACTION_DOWNLOAD_COMPLETE fires for any download. checkStatus only reads the row for
     * downLoadId, so while that row is still in progress the status stays RUNNING and the receiver
     * stays registered.
     */
    private val downReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            checkStatus()
            if (downLoadStatus != DownloadManager.STATUS_RUNNING) {
                context.applicationContext.unregisterReceiver(this)
            }
        }
    }

    private fun checkStatus() {
        if (this.mDownloadManager != null) {
            val query = DownloadManager.Query()
            query.setFilterById(downLoadId)
            val c: Cursor = this.mDownloadManager!!.query(query)
            // No row for the id, for example a download removed from the system list, counts as a
            // failure.
            if (c.moveToFirst()) {
                val status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
                when (status) {
                    DownloadManager.STATUS_SUCCESSFUL -> {
                        downLoadStatus = DownloadManager.STATUS_SUCCESSFUL
                        if (mUpdateInfo.isFullUpdate())
                        {
                            val apkPath = "${mUpdateInfo.saveApkPath}/${mUpdateInfo.versionName}.apk"
                            val apkFile = File(apkPath)
                            // Installs only when the file exists and its MD5 equals
                            // mUpdateInfo.md5; otherwise nothing is installed and the status stays
                            // SUCCESSFUL.
                            if (apkFile.exists() && MD5Util.getMd5ByFile(apkFile) == mUpdateInfo.md5) {
                                installation(apkPath)
                            }
                        }else
                        {
                            pathApk("${mUpdateInfo.saveApkPath}/${mUpdateInfo.fileName}")
                        }
                    }
                    DownloadManager.STATUS_FAILED -> {
                        downLoadStatus = DownloadManager.STATUS_FAILED
                    }
                }
            } else {
                downLoadStatus = DownloadManager.STATUS_FAILED
            }
            // Closed on every path that reaches here, so the cursor is released after each
            // broadcast.
            c.close()
        }
    }

    private fun pathApk(patch: String) {
        // Returns without merging if the application context has been collected.
        val context = mWeakReference?.get()
        if (context == null) {
            return
        }
        // MD5 hashing and patching are file work, so they run off the main thread; results are
        // posted through mHandle.
        thread {
            try {
                //1、比对差异包原始apk的MD5值与开发人员的差异包标记的MD5值是否一致
                val patchFile = File(patch)
                if(!patchFile.exists()){
                    return@thread
                }
                val patchFileMd5 = MD5Util.getMd5ByFile(patchFile)
                if(patchFileMd5 != mUpdateInfo.patchMd5){
                    return@thread
                }

                //2、获取原始apk和差异包的本地路径
                val packageManager = context.packageManager
                // sourceDir is the installed APK used as the merge base; an unknown applicationId
                // throws NameNotFoundException, which the catch below handles.
                val oldApkPath = packageManager.getApplicationInfo(mUpdateInfo.applicationId,0).sourceDir
                val newApkPath = "${mUpdateInfo.saveApkPath}/${mUpdateInfo.versionName}.apk"

                //3、清理本地要合成的新Apk路径
                val file = File(newApkPath)
                // Removes any stale output so the existence check after merging reflects only this
                // run.
                if(file.exists()){
                    file.delete()
                }

                //4、执行合成的算法，相当于差异包和原始包合并为新的apk文件
                val start = System.currentTimeMillis()
                // Argument order is old APK, output path, patch file.
                BSPatchUtil.bspatch(oldApkPath,newApkPath,patch)
                val end = System.currentTimeMillis()

                //5、删除本地差异包
                patchFile.delete()

                //6、判断生成的新apk文件是否正确
                val newApkFile = File(newApkPath)
                if(newApkFile.exists()){
                    val newMd5 = MD5Util.getMd5ByFile(newApkFile)
                    // The merged APK must match the same md5 used for a full download before it is
                    // installed.
                    if(newMd5 == mUpdateInfo.md5){
                        mHandle.post{ installation(newApkPath) }
                    }else {
                        mHandle.post {}
                    }
                }else{
                    mHandle.post{ }
                }
            } catch (e: Throwable) {
                // Also the merge's native library failing to load (no bspatch for this device).
                mHandle.post{ downLoadStatus = DownloadManager.STATUS_FAILED }
            }
        }
    }

    /** A package found already downloaded is installed with the caller's context. */
    fun installation(apkPath: String, context: Context? = mWeakReference?.get()) {
        if (context == null) {
            return
        }
        // From Android O, installing an APK needs permission to request package installs. Without
        // it, a local broadcast carries the APK path so that a receiver in this process can ask
        // for the permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //先获取是否有安装未知来源应用的权限
            val haveInstallPermission = context.packageManager.canRequestPackageInstalls()
            if (haveInstallPermission) {
                //有权限，开始安装应用程序
                buildInstallApkIntent(context, apkPath)
            } else {
                //没有权限，发送本地广播通知外部处理安装权限
                val apkFile = File(apkPath)

                val downloadSucessIntent = Intent("quarelor.system.dlgk.com.arcgis_app.down_completed")
                downloadSucessIntent.putExtra("apkPath", apkFile.absolutePath)
                LocalBroadcastManager.getInstance(context).sendBroadcast(downloadSucessIntent)
            }
        } else {
            //8.0以下直接安装应用
            buildInstallApkIntent(context, apkPath)
        }
    }

    /**
     * Builds an ACTION_VIEW intent for the APK and starts the system installer.
     */
    private fun buildInstallApkIntent(context: Context, apkPath: String) {
        val apkFile = File(apkPath)
        //安装应用
        val intent = Intent(Intent.ACTION_VIEW)
        // NEW_TASK is needed because the context may be the application context rather than an
        // Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        //判断版本大于等于7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //包名+".fileprovider"即是在清单文件中配置的authorities
            //通过FileProvider创建一个content类型的Uri,进行封装
            val apkUri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", apkFile)

            //申请临时访问权限授权
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            // Grants read access to the content URI to every activity that can handle this intent.
            val resInfoList = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            for (resolveInfo in resInfoList) {
                val packageName = resolveInfo.activityInfo.packageName
                context.grantUriPermission(packageName, apkUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

        } else {
            // Before Android N, a plain file URI is passed to the installer.
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
        }
        context.startActivity(intent)
    }
    /**
     * Bound to the main looper, so posted installs and status changes run on the UI thread.
     */
    internal val mHandle = Handler(Looper.getMainLooper())
}
