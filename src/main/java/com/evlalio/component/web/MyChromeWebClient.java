/*
 * Connects the X5 web page to native Android features for the hosting WebActivity. A file-input
 * request from the page is held in one of two callback fields, and a dialog lets the user pick the
 * camera or the gallery. The activity's result comes back through activityForResult, the image is
 * compressed, and the file is handed to the pending callback. Every path ends in setResult or
 * setNull, so the page's request is answered and the field is cleared. A JavaScript alert with one
 * specific message puts the app into patrol mode and resets the stored patrol points and times;
 * other alerts and confirms are suppressed, geolocation is granted, and load progress drives a
 * progress bar.
 */
package com.evlalio.component.web;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.evlalio.callback.OnImageCompressListener;
import com.evlalio.dao.PatrolPointDao;
import com.evlalio.until.BitmapUtils;
import com.evlalio.until.DateUtils;
import com.evlalio.until.PhotoUtils;
import com.evlalio.until.SharedUtils;
import com.evlalio.until.UriUtils;
import com.evlalio.until.log.YLog;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyChromeWebClient extends WebChromeClient {
    private static final String TAG = "MyChromeWebClient";
    private Context context;
    private JSCallAndroid jsCallAndroid;
    /*网页交互 传值*/
    private ValueCallback<Uri[]> mUploadCallbackAbovel;
    /**
     * Pending single-Uri callback from openFileChooser; the Uri[] field above holds the one from
     * onShowFileChooser, and each is set to null right after it receives a value.
     */
    public ValueCallback<Uri> mUploadMessage;
    private boolean videoFlag= false;
    /**
     * Static, so the patrol flag is shared by every instance and can be read without one;
     * onJsAlert sets it and also stores it in SharedUtils.
     */
    public static boolean isXunjian = false;//巡检状态方式,false:关闭,true:开启
    private ProgressBar mProgressBar;

    /**
     * The context must be a WebActivity, because it is cast here and in the chooser, progress and
     * result code; any other Context throws ClassCastException.
     */
    public MyChromeWebClient(Context context, ProgressBar mProgressBar) {
        this.context = context;
        jsCallAndroid = new JSCallAndroid((WebActivity) context);
        this.mProgressBar = mProgressBar;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture){
        // The callback is only stored here; setResult or setNull answers it after the user's
        // choice returns through activityForResult.
        mUploadMessage = uploadFile;
        checkExternalPermiss();
    }
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        mUploadCallbackAbovel = filePathCallback;
        // When videoFlag is true the video recorder opens directly and the picture dialog is
        // skipped.
        if (videoFlag){
            recordVideo();
        }else {
            checkExternalPermiss();
        }
        // Returning true tells the WebView the chooser is handled, so the stored callback must
        // still be answered later.
        return true;
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult r) {
        // Only this exact message starts a patrol: it sets the flag, clears old points, and
        // records the start time and date.
        if (message.equals("app_xunjian_start")){
            YLog.writeLog("巡检>>:用户点击开始"+context);
            isXunjian = true;
            SharedUtils.setIsPatrolling(context,true);//更改巡检状态为正在巡检

            // Points left from a previous patrol are removed so the new patrol starts with an
            // empty table.
            if (PatrolPointDao.getInstance(context).dataIsExist()){
                PatrolPointDao.getInstance(context).delete();//删除巡检点数据库
            }

            //上一次定位的时间
            SharedUtils.putLastBeginTime(context,System.currentTimeMillis());

            //巡检日期
            String currentTime = DateUtils.getCurrentTime();
            SharedUtils.put_Date_Patrol(context,currentTime);
        }
        // Cancelling the result and returning true ends the page's alert() without showing any
        // dialog, whatever the message.
        r.cancel();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView webView, String message, String s1, JsResult r) {
        // Cancelling makes the page's confirm() return false, and no dialog is shown.
        r.cancel();
        return true;
    }


    @Override
    public void onGeolocationPermissionsShowPrompt(String s, GeolocationPermissionsCallback callback) {
        // Grants location to the requesting origin without retaining the decision, so the origin
        // is asked again the next time.
        callback.invoke(s, true, false);
        super.onGeolocationPermissionsShowPrompt(s, callback);
    }



    /**
     * The window progress scale runs from 0 to 10000, so the 0–100 value is multiplied by 100; for
     * example, 45 becomes 4500.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        ((WebActivity)context).getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
        Log.i(TAG, "onProgressChanged: " + newProgress);
        if (mProgressBar != null){
            mProgressBar.setProgress(newProgress);
            // The bar is hidden at 100, and nothing in this class makes it visible again.
            if (newProgress == 100){
                mProgressBar.setVisibility(View.GONE);
            }
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

    /**
     * 上传图片检查权限
     */


    private void checkExternalPermiss() {
        // Runtime permissions exist only from API 23; on older devices the dialog opens at once.
        if (Build.VERSION.SDK_INT >= 23) {//6.0才用动态权限
            List<String> permissions = new ArrayList<>();

            // Permissions go to the activity with REQUEST_TAKE_PIC only when the list is not
            // empty; otherwise the dialog opens now.
            if (permissions.size() > 0) {//请求获取大于sdk23的权限;
                ((WebActivity)context).requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_TAKE_PIC);
            }else {//已获取权限
                uploadPicture();
            }
        }else {//小于sdk23的
            uploadPicture();
        }
    }

    /**
     * 上传照片
     */
    public void uploadPicture() {
        // The dialog can't be dismissed by back or by an outside touch, so the user must press a
        // button. Each button either starts an activity whose result reaches activityForResult or
        // answers the page with null.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("请选择图片上传方式");
        alertDialog.setOnCancelListener(dialog -> setNull());
        alertDialog.setPositiveButton("相机", (dialog, which) -> takePhoto()).setNegativeButton("相册", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                chooseAlbumPic();
            }
        });
        alertDialog.setNeutralButton("取消", (dialog, which) -> {
            dialog.dismiss();
            setNull();
        });
        AlertDialog customDialog = alertDialog.create();
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setCancelable(false);
        customDialog.show();
    }

    /**
     * 相册选择图片
     */
    private void chooseAlbumPic() {
        // Code 101 matches the gallery branch of activityForResult.
        PhotoUtils.openSelectPhoto((WebActivity)context,101);
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // Code 100 matches the camera branch of activityForResult.
        PhotoUtils.openCamera((WebActivity) context, 100);
    }

    /**
     * Answers each pending callback with null, meaning no file, and clears it; when nothing is
     * pending it does nothing.
     */
    public void setNull() {
        if(mUploadCallbackAbovel != null){
            mUploadCallbackAbovel.onReceiveValue(null);
            mUploadCallbackAbovel = null;
        }
        if(mUploadMessage != null){
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
    }

    /**
     * Delivers one Uri to whichever callback is pending. For example, with only the array callback
     * set and a non-null path, the first branch delivers the path and clears it; then the second
     * branch falls to setNull, which finds both fields null.
     */
    public void setResult(Uri imagePath) {
        if (mUploadCallbackAbovel!= null&&imagePath!= null){
            mUploadCallbackAbovel.onReceiveValue(new Uri[]{imagePath});
            mUploadCallbackAbovel=null;
        }else if (imagePath == null) {
            setNull();
        }
        if (mUploadMessage!= null&&imagePath!= null){
            mUploadMessage.onReceiveValue(imagePath);
            mUploadMessage=null;
        }else {
            setNull();
        }
    }
    /**
     * Kept distinct from the activity result codes 100, 101 and 120.
     */
    public static final int REQUEST_TAKE_PIC= 201;
    private void recordVideo() {
        Intent recordIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Quality 1 asks for high-quality video, the limit is 10 seconds, and code 120 routes the
        // result to the video branch.
        recordIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        recordIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        ((WebActivity)context).startActivityForResult(recordIntent, 120);
    }


    /**
     * Takes the activity's result arguments; codes 100, 101 and 120 come from takePhoto,
     * chooseAlbumPic and recordVideo.
     */
    public void activityForResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result answers the page with null, so the branches below only see
        // RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            setNull();
            return;
        }
        if (requestCode == 100) {//拍照
            // Reads the camera photo path from SharedUtils and compresses it asynchronously; a
            // null file or an error ends in setNull.
            String photoPath = SharedUtils.get_PHOTO_PATH_CARAMA(context);
            BitmapUtils.compressPicture_Path(context, photoPath, new OnImageCompressListener() {
                @Override public void onStart() {
                }

                @Override public void onSuccess(File file) {
                    if (file!= null){
                        setResult(Uri.fromFile(file));
                    }else {
                        setNull();
                    }
                }

                @Override public void onError(Throwable e) {
                    setNull();
                }
            });
        } else if (requestCode == 101) {//相册
            if (data != null) {
                // The gallery returns a content Uri, which is resolved to a file path so that the
                // same compressor can read it.
                String realPathFromUri = UriUtils.getRealPathFromUri(context, data.getData());
                BitmapUtils.compressPicture_Path(context, realPathFromUri, new OnImageCompressListener() {
                    @Override public void onStart() {
                    }

                    @Override public void onSuccess(File file) {
                        if (file!= null){
                            setResult(Uri.fromFile(file));
                        }else {
                            setNull();
                        }
                    }

                    @Override public void onError(Throwable e) {
                        setNull();
                    }
                });
            }else {
                setNull();
            }
        }else if (requestCode == 120) {//录像
            // Returns early when neither callback is pending, since there is nothing to answer.
            if(this.mUploadMessage == null && this.mUploadCallbackAbovel == null) {
                return;
            }
            Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
            // The array callback takes priority, so only one of the two callbacks is answered.
            if(this.mUploadCallbackAbovel != null) {
                if(resultCode == Activity.RESULT_OK){
                    this.mUploadCallbackAbovel.onReceiveValue(new Uri[]{result});
                    mUploadCallbackAbovel = null;
                }else {
                    this.mUploadCallbackAbovel.onReceiveValue(new Uri[]{});
                    this.mUploadCallbackAbovel = null;
                }
            } else if(this.mUploadMessage != null) {
                if(resultCode == Activity.RESULT_OK){
                    this.mUploadMessage.onReceiveValue(result);
                    this.mUploadMessage = null;
                }else {
                    this.mUploadMessage.onReceiveValue(Uri.EMPTY);
                    this.mUploadMessage = null;
                }
            }
        }
    }



}
