/*
 * Starts the system installer for a downloaded APK after clearing the app cache and the WebView
 * cache. buildInstallApkIntent makes an ACTION_VIEW intent with the package-archive MIME type. On
 * Android N and later it uses a FileProvider content URI and grants read access to each activity
 * that can handle it; on older versions it uses a plain file URI. showNoInstallDialog offers a
 * route to the unknown-sources settings screen for this app.
 */
package com.evlalio.until.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.evlalio.until.DataCleanManager;
import com.evlalio.until.ToastUtils;
import com.evlalio.until.log.YLog;
import com.example.cachewebviewlibrary.WebViewCacheInterceptorInst;

import java.io.File;
import java.util.List;

public class InstallApkHelper {

    public static void installApk(Context context, String apkPath) {
        //清除缓存及WebView缓存
        try{
            DataCleanManager.clearAllCache(context);
            WebViewCacheInterceptorInst.getInstance().clearCache();
            YLog.writeLog("----clear webView 缓存-----成功");

        }catch (Exception e){
            e.printStackTrace();

            YLog.writeLog("----clear webView 缓存-----失败"+e.toString());
        }
        File file = new File(apkPath);
        // A missing file ends the call silently without starting an installer.
        if (!file.exists()) {
            return;
        }
        Intent intent = buildInstallApkIntent(context, file);

        // Starting from a non-activity context works because buildInstallApkIntent sets
        // FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(intent);
    }

    private static void showNoInstallDialog(Context mContext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("安装权限");
        builder.setMessage("Android8.0安装应用需要打开未知来源权限，请去开启权限");
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                // A "package:" URI for this app opens its own unknown-sources settings page.
                Uri packageUri = Uri.parse("package:" + mContext.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                YLog.writeLog("无安装未知应用来源的权限");
                ToastUtils.showShort(mContext, "无安装未知应用来源的权限");
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        //点击声明之外的点,不让dialog消失

        alertDialog.setCanceledOnTouchOutside(false);
        //--点击后退键 dialog不消失

        alertDialog.setCancelable(false);
        // The dialog closes only through its two buttons, because back presses and outside touches
        // are disabled.
        alertDialog.show();
    }


    public static Intent buildInstallApkIntent(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared by the app. getUriForFile throws
            // IllegalArgumentException for a file outside that provider's configured paths.
            String authority = context.getPackageName() + ".fileprovider";
            Uri uri = FileProvider.getUriForFile(context, authority, apkFile);

            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            List<ResolveInfo> resInfoList = context.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // Grants read access to each package that can handle the intent, in addition to the
            // flag on the intent.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } else {

            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        // This second query, with flags 0, is used only to log how many activities match.
        YLog.writeLog("queryIntentActivities " + context.getPackageManager().queryIntentActivities(intent, 0).size());
        return intent;
    }
}
