/*
 * Shows a non-cancelable update prompt for an UpdateInfo. It then either installs an APK that was
 * already downloaded and matches the expected MD5, or starts a download through
 * DownLoadAppManager. It points saveApkPath at the external "apk" directory, where
 * DownLoadAppManager saves files. noticeDialog keeps at most one prompt on screen.
 */
package cn.weldalia.www.diffupdate

import android.app.Dialog
import android.content.Context
import androidx.appcompat.app.AlertDialog
import cn.weldalia.www.diffupdate.bean.UpdateInfo
import cn.weldalia.www.diffupdate.utils.MD5Util
import java.io.File

object UpdateDialogUtil {
    /**
     * Holds the prompt while it is on screen; the dismiss listener clears it.
     */
    private var noticeDialog: Dialog? = null
    fun showConfigDialog(mContext: Context, mUpdateInfo: UpdateInfo) {
        // A second call while the prompt is showing does nothing.
        if (noticeDialog != null && noticeDialog!!.isShowing) {
            return
        }
        // The !! throws when external storage is unavailable.
        mUpdateInfo.saveApkPath = mContext.getExternalFilesDir("apk")!!.absolutePath + "/"

        val titleStr = "软件更新V" + mUpdateInfo.versionName + "   " + mUpdateInfo.apkSize
        val builder: AlertDialog.Builder = AlertDialog.Builder(mContext).setTitle(titleStr)
        builder.setMessage(mUpdateInfo.updateMessage)
        builder.setPositiveButton(if (mUpdateInfo.isForceUpgrade()) "强制更新" else "更新") { di, i ->
            di.dismiss()

            val apkFile = File("${mUpdateInfo.saveApkPath}/${mUpdateInfo.versionName}.apk")
            // Skips the download when a verified full APK from an earlier download is already on
            // disk.
            if (apkFile.exists() && MD5Util.getMd5ByFile(apkFile) == mUpdateInfo.md5) {
                DownLoadAppManager.init.installation(apkFile.absolutePath, mContext)
            } else {
                DownLoadAppManager.init.downLoad(mContext, mUpdateInfo, titleStr)
            }

        }
        // Forced upgrades get no "later" button, and because the dialog cannot be cancelled, the
        // only way out is to update.
        if (!mUpdateInfo.isForceUpgrade()) {
            builder.setNegativeButton("稍后更新") { di, i ->
                di.dismiss()
            }
        }
        builder.setOnDismissListener {
            noticeDialog = null
        }
        noticeDialog = builder.create()
        noticeDialog!!.setCancelable(false)
        noticeDialog!!.setCanceledOnTouchOutside(false)
        noticeDialog!!.show()
    }
}
