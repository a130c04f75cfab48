/*
 * Checks a server for a newer app version and drives the upgrade flow from the response.
 * checkUpdate posts the installed version and user data, and update compares dotted versions with
 * isNeedUpdate. When the server version is not newer it clears cached packages; otherwise it
 * stores version, URL, MD5 and file name in fields and hands a matching diff patch or the full
 * package to a dialog utility. The parseData path shows its own dialogs instead: a normal upgrade
 * starts a background download service, and a forced one downloads in place under a progress
 * dialog. Download, MD5 checks and install read those stored fields rather than arguments, so
 * parsing must run first.
 */
package com.evlalio.until.update;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import quarelor.system.dlgk.com.arcgis_app.R;

import cn.weldalia.www.diffupdate.UpdateDialogUtil;
import cn.weldalia.www.diffupdate.bean.UpdateInfo;

import com.evlalio.bean.User;
import com.evlalio.until.Contants;
import com.evlalio.until.MD5Utils;
import com.evlalio.until.SharedUtils;
import com.evlalio.until.ToastUtils;
import com.evlalio.until.Utils;
import com.evlalio.until.http.HttpHelper;
import com.evlalio.until.http.ICallBack;
import com.evlalio.until.log.YLog;
import com.evlalio.until.update.bean.UpdateInfoBean;
import com.evlalio.until.update.listener.DownloadProgressListener;
import com.evlalio.until.update.listener.UpdateListener;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateManager {


    /**
     * Tag passed to HttpHelper.post; the callbacks receive it back as their tag argument.
     */
    private static final int HTTP_TAG_CHECK_UPGRADE = 0;
    /**
     * Filled from the server response by update or parseData and read later by dialog callbacks,
     * download, MD5 checks and install, so they always reflect the latest parsed check.
     */
    private String m_version, m_url, m_content, m_md5, m_fileName, m_totalSize;
    /**
     * Suffix of each cached package name, which is the version followed by this suffix;
     * deleteOldApkFile matches the same literal, so the two must change together.
     */
    public static String APP_FILE_NAME = "_tianyantong.apk";
    private UpdateListener mListener;
    private Context mContext;

    // 兼容传统，是否强制升级，默认为否
    private boolean m_foreceUpgrade = false;

    /**
     * Listener and context are stored before the request because the asynchronous response
     * handling reads them from the fields. The request carries type, system, English app name,
     * version name and version code.
     */
    public void checkUpdate(Context context, UpdateListener listener) {
        mListener = listener;
        mContext = context;
        if (listener != null)
            listener.onCheckUpdateBegin();
        String versionName = Utils.getVersionName(context);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", "android_check");
        params.put("sysType", "A");
        params.put("appName", mContext.getString(R.string.app_name_english));
        params.put("version", versionName);
        params.put("versionCode", Utils.getVersionCode(context));
        String url = Contants.getHttpUrl();
        User user = Utils.analyseUserMsg(SharedUtils.getUserDetails(mContext));

        // The user id is sent only for a stored user with a positive id; a missing user or an id
        // of zero or less leaves it out.
        if (user != null && user.getId() > 0) {
            params.put("uid", user.getId());
        }
        // On success the raw response goes to update; on failure the listener gets false with the
        // error text appended.
        HttpHelper.getInstance().post(HTTP_TAG_CHECK_UPGRADE, url, params, new ICallBack() {
            @Override
            public void onSuccess(int tag, String result) {
                YLog.writeLog("检查更新：结束" + result);
                update(result);
            }

            @Override
            public void onFailure(int tag, String result) {
                if (listener != null)
                    listener.onCheckUpdateFinished(false, "检查更新出错:" + result);
            }
        });
    }

    /**
     * Any exception while parsing or building the update info is caught and reported to the
     * listener as a failed check instead of propagating.
     */
    private void update(String result) {
        try {
            Gson gson = new Gson();
            UpdateInfoBean updateInfoBean = gson.fromJson(result, UpdateInfoBean.class);
            String localVersion = Utils.getVersionName(mContext);
            String remoteVersion = updateInfoBean.getVesionName();
            boolean isNeedFlag = isNeedUpdate(localVersion, remoteVersion);
            YLog.writeLog("当前版本为" + localVersion + ",服务器版本为" + remoteVersion);
            // When the server version is not newer, every cached package is removed so old
            // downloads do not pile up, and the listener is told the check succeeded with no
            // update.
            if (!isNeedFlag) {
                deleteOldApkFile();
                if (mListener != null)
                    mListener.onCheckUpdateFinished(true, mContext.getString(R.string.soft_update_no));
                return;
            }
            m_version = remoteVersion;
            m_url = updateInfoBean.getDownUrl();
            m_content = updateInfoBean.getUpdateMessage();
            m_md5 = updateInfoBean.getMd5();
            // For a remote version 2.2.0 the name is "2.2.0" plus the suffix; download and install
            // build the same path from this field.
            m_fileName = m_version + APP_FILE_NAME;

            m_totalSize = updateInfoBean.getApkSize();

            // Only "Y", in any case, turns on forced upgrade; any other value, including null,
            // leaves it off.
            m_foreceUpgrade = "Y".equalsIgnoreCase(updateInfoBean.getForeceUpgrade()) ? true : false;

            // 对比补丁包 是否一致
            UpdateInfoBean.DiffPatchsDTO patchsDTO = null;
            // A diff update is considered only when the update type is "D" and a patch list is
            // present.
            if ("D".equals(updateInfoBean.getUpdateType()) && updateInfoBean.getDiffPatchs() != null) {

                // The patch name joins both versions, so local 2.1.0 and remote 2.2.0 give
                // "V2.1.0_V2.2.0.patch"; only an exact name match qualifies, and the first match
                // wins.
                String patchName = "V" + localVersion + "_V" + remoteVersion + ".patch";
                for (int i = 0; i < updateInfoBean.getDiffPatchs().size(); i++) {
                    if (updateInfoBean.getDiffPatchs().get(i).getPatchName() != null) {

                        if (patchName.equals(updateInfoBean.getDiffPatchs().get(i).getPatchName())) {
                            // 本地版本 可以差分更新，
                            patchsDTO = updateInfoBean.getDiffPatchs().get(i);
                            break;
                        }
                    }
                }
            }
            UpdateInfo info = null;
            // A matched patch yields type "D" info with the patch URL, size and patch MD5,
            // alongside the full package MD5.
            if (patchsDTO != null) {
                info = new UpdateInfo(patchsDTO.getPatchName(), m_version, patchsDTO.getDownUrl(),
                        m_content, m_md5, patchsDTO.getPatchSize(),
                        updateInfoBean.getForeceUpgrade(), "D",
                        "quarelor.system.dlgk.com.arcgis_app", "", patchsDTO.getMd5());
            } else {
                // Without a patch, the full package is used with type "F"; its name is the
                // lower-cased text after the last slash, so ".../App.apk" gives "app.apk".
                info = new UpdateInfo(m_url.toLowerCase().substring(m_url.lastIndexOf("/") + 1), m_version, m_url,
                        m_content, m_md5, m_totalSize,
                        updateInfoBean.getForeceUpgrade(), "F",
                        "quarelor.system.dlgk.com.arcgis_app", "", "");
            }

            // From here the dialog utility handles confirmation and download; this path does not
            // report a finished check to the listener.
            UpdateDialogUtil.INSTANCE.showConfigDialog(mContext, info);

        } catch (Exception e) {
            if (mListener != null)
                mListener.onCheckUpdateFinished(false, "升级出错" + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Reads fields by JSON key; getString throws when vesionName, down_url or md5 is absent, which
     * lands in the catch, while update_message may be missing. apkSize and foreceUpgrade overwrite
     * earlier values only when present.
     */
    private void parseData(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            m_version = obj.getString("vesionName");
            m_url = obj.getString("down_url");
            m_content = obj.optString("update_message");
            m_md5 = obj.getString("md5");
            m_fileName = m_version + APP_FILE_NAME;
            if (obj.has("apkSize")) {
                m_totalSize = obj.getString("apkSize");
            }
            if (obj.has("foreceUpgrade"))
                m_foreceUpgrade = "Y".equalsIgnoreCase(obj.getString("foreceUpgrade")) ? true : false;
            boolean isNeedFlag = isNeedUpdate(Utils.getVersionName(mContext), m_version);
            YLog.writeLog("当前版本为" + Utils.getVersionName(mContext) + ",服务器版本为" + m_version);
            if (!isNeedFlag) {
                deleteOldApkFile();
                if (mListener != null)
                    mListener.onCheckUpdateFinished(true, mContext.getString(R.string.soft_update_no));
                return;
            }
            // A newer version goes to this class's own confirm dialogs, forced or normal.
            upgradeUtil(m_content);
        } catch (Exception e) {
            if (mListener != null)
                mListener.onCheckUpdateFinished(false, "升级出错" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Deletes every regular file in the root directory whose name ends with the package suffix,
     * whatever version it holds; subdirectories are left alone and a missing or empty directory
     * returns at once.
     */
    private void deleteOldApkFile() {
        File dir = new File(Contants.getRootDir());
        if (!dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }
        String fn = null;
        String filePath = null;
        for (int i = 0; i < files.length; i++) {
            fn = files[i].getName();
            filePath = files[i].getAbsolutePath();
            if (files[i].isDirectory() == false) {
                if (fn.endsWith("_tianyantong.apk")) {
                    File f = new File(filePath);
                    // Logs each file name with the result of its delete.
                    YLog.writeLog("缓存清理：过期日志->" + fn + "," + f.delete());
                }
            }
        }
    }

    private void upgradeUtil(String updateMsg) {
        // Title is the update title string followed by "V" and the remote version, e.g.
        // "...V2.2.0".
        String title = mContext.getString(R.string.soft_update_title) + "V" + m_version;
        if (m_foreceUpgrade == false) {
            // 无强制升级
            YLog.writeLog("普通升级,当前没有正在进行的升级，打开升级确认界面");
            showConfigDialog(title, updateMsg);
        } else {
            // 强制升级
            YLog.writeLog("强制升级,当前没有正在进行的升级，打开升级确认界面");
            forceUpgradeDialog(title, updateMsg);
        }
    }

    /**
     * 提示框
     */
    private void showConfigDialog(String title, String updateMsg) {
        // A cancelable confirm dialog: accepting notifies onUpdateBackGround and then downloads,
        // declining notifies onCancleUpdate.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(updateMsg);

        // 当点确定按钮时从服务器上下载 apk文件，然后安装
        builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                if (mListener != null) {
                    mListener.onUpdateBackGround();
                }
                downloadApk();
            }
        });
        builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                if (mListener != null) {
                    mListener.onCancleUpdate();
                }
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Reuses a cached package whose MD5 matches and installs it; otherwise starts the background
     * download. fileExistTure removes a mismatched file first, and FileNotFoundException is only
     * printed.
     */
    private void downloadApk() {
        File f = new File(Contants.getRootDir(), m_fileName);
        try {
            if (fileExistTure(mContext, f, m_md5)) {
                ToastUtils.showShort(mContext, "本地已有最新包");
                installApk();
            } else {
                downloadApkFromServer();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The service gets URL, expected MD5 and file name through intent extras and carries out the
     * download itself.
     */
    private void downloadApkFromServer() {
        // 启动下载service
        Intent i = new Intent(mContext, DownLoadService.class);
        i.putExtra("url", m_url);
        i.putExtra("md5", m_md5);
        i.putExtra("fileName", m_fileName);
        mContext.startService(i);
    }

    /**
     * Forced-upgrade dialog with a single button and no cancel, so it can only be closed by that
     * button; it installs a verified cached package or downloads in the foreground.
     */
    private void forceUpgradeDialog(String title, String updateMsg) {
        // 构造对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(updateMsg);

        // 当点确定按钮时从服务器上下载 apk文件，然后安装
        builder.setPositiveButton(R.string.soft_update_forceUpgrade, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    File apkfile = new File(Contants.getRootDir(), m_fileName);
                    if (fileExistTure(mContext, apkfile, m_md5)) {
                        ToastUtils.showShort(mContext, "本地已有最新包");
                        installApk();
                    } else {
                        showProgressDialog();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        AlertDialog noticeDialog = builder.create();
        noticeDialog.setCancelable(false);
        noticeDialog.show();
    }

    /**
     * 下载的 进度提示窗 (直接下载，不使用后台服务下载)
     */
    private void showProgressDialog() {
        // Built before the download starts and shown after the download call is issued; every
        // callback checks the dialog before dismissing it.
        final ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setTitle("温馨提示");
        dialog.setMessage("正在下载...");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCanceledOnTouchOutside(false);
        final String dir = Contants.getRootDir();
        final File outFile = new File(dir, m_fileName);
        HttpHelper.getInstance().download(m_url, outFile, new DownloadProgressListener() {
            @Override
            public void start() {
            }

            @Override
            public void cancel() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void downloading(long progress, long total, boolean done) {
                if (total == -1 && !done) {
                    // content-length: unknown, no percentage until the download is done
                    return;
                }
                // With a known length the percentage is progress * 100 / total, so 512 of 2048
                // bytes gives 25.
                if (total != -1 && !done) {
                    int p = (int) (progress * 100 / total);
                    YLog.writeLog("升级：下载：" + p + "%");
                    if (dialog != null) {
                        dialog.setProgress(p);
                    }
                    if (mListener != null) {
                        mListener.onDownLoading(progress, total, done);
                    }
                } else {
                    // Reached when done is true, with or without a known length: the dialog closes
                    // and the written file is verified.
                    if (dialog != null) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                    }
                    downComplete(outFile);
                }
            }

            @Override
            public void done(File file) {
                // Also verifies the file handed over by the download helper.
                downComplete(file);
            }

            @Override
            public void error(String err) {
                // Failure closes the dialog, shows the error text and passes it to the listener.
                Log.i("xxxxx", "error: " + err);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                ToastUtils.showShort(mContext, err);
                if (mListener != null) {
                    mListener.onDownFailure(err);
                }
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * A null or missing file returns without any message. A matching MD5 installs and then reports
     * the file path to the listener; a mismatch deletes the file and asks for a new download. The
     * comparison with m_md5 is case-sensitive.
     */
    private void downComplete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        try {
            if (MD5Utils.getMd5ByFile(file).equals(m_md5)) {
                YLog.writeLog("升级：MD5 计算一致，直接安装");
                installApk();
                if (mListener != null) {
                    mListener.onDownSuccess(file.getAbsolutePath());
                }
            } else {
                file.delete();
                ToastUtils.showShort(mContext, "下载包异常，请重新下载");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not install directly: it records the package path in shared preferences and sends a
     * local broadcast carrying apkPath, leaving installation to a receiver of that action. The
     * path comes from m_fileName, not from the downloaded file.
     */
    private void installApk() {
        try {
            File apkFile = new File(Contants.getRootDir(), m_fileName);

            if (!apkFile.exists()) {
                return;
            }

            SharedUtils.put_APK_PATH_INSTALL(mContext, apkFile.getAbsolutePath());
            if (mContext != null) {
                // 通知安装已下载的包
                Intent intent = new Intent("quarelor.system.dlgk.com.arcgis_app.down_completed");
                intent.putExtra("apkPath", apkFile.getAbsolutePath());
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 兼容 本地版本号格式2.1.0;
     *
     * @param lversion 本地版本号
     * @param sversion 服务器版本号
     * @return 服务器版本较新时为 true
     */
    private boolean isNeedUpdate(String lversion, String sversion) {
        // Empty or null versions count as no update.
        if (TextUtils.isEmpty(lversion) || TextUtils.isEmpty(sversion)) {
            return false;
        }
        String[] v1 = lversion.split("\\.");
        String[] v2 = sversion.split("\\.");
        if (v1 == null || v1.length <= 0 || v2 == null || v2.length <= 0)
            return false;
        int len = v1.length;
        // Versions with different segment counts never trigger an update, so "2.1" against "2.1.1"
        // gives false.
        if (v1.length != v2.length) {
            return false;
        }

        // Segments are compared as integers from left to right and the first difference decides,
        // so 2.1.0 against 2.10.0 gives true because 1 < 10; a non-numeric segment gives false.
        for (int i = 0; i < len; i++) {
            try {
                int num1 = Integer.parseInt(v1[i]);
                int num2 = Integer.parseInt(v2[i]);
                if (num1 < num2) { // 本地版本小，需要更新
                    return true;
                } else if (num1 > num2) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }
        // All segments equal means the versions match, so no update.
        return false;
    }


    /**
     * 判断本地缓存的最新版本 和服务器下载的包是否一致
     *
     * @param context
     * @param apkfile
     * @param remote
     * @return
     * @throws FileNotFoundException
     */
    private boolean fileExistTure(Context context, File apkfile, String remote)
            throws FileNotFoundException {
        // An absent file gives false; a file whose MD5 differs from the expected value is deleted
        // so the next download starts from a clean path.
        boolean bl = false;
        if (apkfile.exists()) {
            if (MD5Utils.getMd5ByFile(apkfile).equals(remote)) {
                bl = true;
            } else {
                apkfile.delete();
            }
        }
        return bl;
    }
}
