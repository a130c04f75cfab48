/*
 * Merges a fixed patch, "1.patch" in the app's external "apk" directory, with the installed APK of
 * applicationId to produce "new.apk" in the same directory. It runs BSPatchUtil on its own, with
 * no download and no MD5 checks.
 */
package cn.weldalia.www.diffupdate

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import cn.weldalia.www.diffupdate.utils.BSPatchUtil
import java.io.File
import kotlin.concurrent.thread

object LocalTest {
    @Throws(PackageManager.NameNotFoundException::class)
    fun pathApk(context: Context, applicationId: String) {
        // Resolved on the calling thread, so an unknown applicationId throws NameNotFoundException
        // to the caller before any thread starts.
        val oldApkPath = context.packageManager.getApplicationInfo(applicationId, 0).sourceDir
        // getExternalFilesDir returns null when external storage is unavailable, and the !! turns
        // that into an exception.
        val patch = context.getExternalFilesDir("apk")?.absolutePath!!
        // The merge does file work, so it runs on a background thread.
        thread {
            try {
                val newApkPath = "$patch/new.apk"
                //清理本地要合成的新Apk路径
                val file = File(newApkPath)
                if (file.exists()) {
                    file.delete()
                }
                //执行合成的算法，相当于差异包和原始包合并为新的apk文件
                val start = System.currentTimeMillis()
                // Argument order is old APK, output path, patch file.
                BSPatchUtil.bspatch(oldApkPath, newApkPath, "$patch/1.patch")
                val end = System.currentTimeMillis()

                //判断生成的新apk文件是否存在
                val newApkFile = File(newApkPath)
                if (newApkFile.exists()) {
                    mHandle.post {

                    }
                } else {
                    mHandle.post { }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                mHandle.post { }
            }
        }
    }
    /**
     * Main-looper handler for posting results back to the UI thread.
     */
    internal val mHandle = Handler(Looper.getMainLooper())
}
