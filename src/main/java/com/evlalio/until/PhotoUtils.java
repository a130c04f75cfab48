/*
 * Starts the photo and recording flows and builds the file paths that those flows write to.
 * openCamera checks the camera permission and the storage state. It then saves the target path
 * through SharedUtils before it starts the camera, and it takes that path from createImageFile.
 * The caller reads the path back from SharedUtils when the activity result arrives.
 * cameraOrPickPhoto drives the PictureSelector gallery and passes on only newly chosen items.
 * openRecord and openSelectPhoto start plain activities, and their results come back through the
 * given request code.
 */
package com.evlalio.until;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.evlalio.activity.MediaRecordActivity;
import com.evlalio.glide.GlideEngine;
import com.evlalio.glide.ImageCompressEngine;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoUtils {

    private static final String TAG = "PhotoUtils";

    /**
     * 文件存在不存在
     */
    public static boolean hasFile(String path1) {
        // Any exception while building the File, such as one from a null path, is swallowed, so
        // the result stays false.
        boolean flag = false;
        try {
            File file = new File(path1);

            if (!file.exists()) {
                flag = false;
            } else {
                flag = true;
            }
        } catch (Exception e) {
        }
        return flag;
    }

    //打开视频 音频录制
    public static void openRecord(AppCompatActivity context, int tag, int code) {
        Intent intent = new Intent(context, MediaRecordActivity.class);
        // Tag 120 sends type 1 and tag 121 sends type 0. Any other tag adds no "type" extra, so
        // the started screen receives none.
        if (tag == 120) {
            intent.putExtra("type", 1);
        } else if (tag == 121) {
            intent.putExtra("type", 0);
        }
        context.startActivityForResult(intent, code);
    }

    //调用图库或相机
    public static void cameraOrPickPhoto(AppCompatActivity context, List<LocalMedia> selectedList, OnResultCallbackListener<LocalMedia> call) {
        // Allows multi-select of images only, from 1 to 9 items, with a camera entry and
        // compression. GIF, WebP and BMP are excluded, and selectedList is shown as already
        // chosen.
        PictureSelector.create(context)
                .openGallery(SelectMimeType.ofImage()) //全部-ofAll(); 图片-ofImage(); 视频-ofVideo(); 音频-ofAudio();
                .setSelectionMode(SelectModeConfig.MULTIPLE) //单选或多选-SelectModeConfig.SINGLE or SelectModeConfig.MULTIPLE
                .isDisplayCamera(true) //是否开启相机
                .isPageStrategy(true)//分页模式
                .setMaxSelectNum(9) //设置最大张数
                .setMinSelectNum(1) //设置至少需要选择张数
                .isPreviewImage(true) //是否可预览图片
                .isPreviewAudio(false)
                .isPreviewVideo(false) //是否可预览视频
                .isCameraRotateImage(true)//是否纠正图片旋转角度
                .isMaxSelectEnabledMask(true) //选择数到了最大阀值列表是否开启蒙层效果
                .isGif(false) //gif格式
                .isWebp(false)
                .isBmp(false)
                .setImageEngine(GlideEngine.createGlideEngine()) //图片加载引擎
        .setCompressEngine(ImageCompressEngine.createImageCompressEngine())

                .setSelectedData(selectedList)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // Items from selectedList are removed from the result, so call receives
                        // only the additions. With selectedList [A, B] and a result of [A, B, C],
                        // call gets [C].
                        if(selectedList != null && !selectedList.isEmpty()){
                            result.removeAll(selectedList);
                        }
                        call.onResult(result);
                    }

                    @Override
                    public void onCancel() {
                        // On cancel only a toast is shown, and call is never invoked.
                        ToastUtils.showShort(context,"已取消");
                    }
                });
    }
    /**
     * 打开相机
     */
    public static void openCamera(AppCompatActivity context, int request_code) {
        // Without camera permission, the method requests it with request code 110 and returns
        // without launching. The caller has to call again once permission is granted.
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA},
                    110);
        } else {
            String state = Environment.getExternalStorageState(); // 检查SDcard
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                // Clearing the stored path first means that a failed file creation leaves no stale
                // path from an earlier capture behind.
                SharedUtils.put_PHOTO_PATH_CARAMA(context, "");
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // 判断路径和文件夹是否存在
                File file = createImageFile(context);
                Uri fileUri = null;
                if (file != null) {
                    // The path is saved because, with EXTRA_OUTPUT set, the camera writes into the
                    // file and the result Intent need not carry the image. The caller locates the
                    // photo through this stored path.
                    SharedUtils.put_PHOTO_PATH_CARAMA(context,
                            file.getAbsolutePath());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        // Every activity that can handle the capture intent gets read and write
                        // access to the Uri, because the camera app the user will pick is not
                        // known in advance.
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            context.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    } else {
                        fileUri = Uri.fromFile(file);
                    }
                }

                // If no file could be created, nothing is launched and no message is shown.
                if (fileUri != null) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    context.startActivityForResult(intent, request_code);
                }
            } else {
                ToastUtils.showShort(context, "存储卡不可用");
            }
        }
    }

    /**
     * 从图库选择
     */
    public static void openSelectPhoto(AppCompatActivity context, int code) {
        Intent mIntent = new Intent();
        // ACTION_OPEN_DOCUMENT exists only from KitKat on, so older versions fall back to
        // ACTION_PICK. Both are limited to image MIME types.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            mIntent.setAction(Intent.ACTION_PICK);
        }
        mIntent.setType("image/*");
        // 开启Pictures画面Type设定为image
        context.startActivityForResult(mIntent, code);
    }

    /**
     * 创建文件路径
     */
    public static File createImageFile(Context context) {
        File mediaStorageDir;
        // The path has the form external files dir/smartpipe/pic/DateUtils.getCurrentTime()/U_
        // followed by System.currentTimeMillis(), with no extension. mkdir creates one level only,
        // so pic is made before the dated folder. The returned File is only a path, and nothing is
        // written to disk here.
        mediaStorageDir = new File(
                context.getExternalFilesDir("smartpipe"), "pic");

        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }
        String timeStamp = "U_" + System.currentTimeMillis();
        File folder_type = new File(mediaStorageDir.getAbsolutePath(), DateUtils.getCurrentTime());
        if (!folder_type.exists()) {
            folder_type.mkdir();// 以当前时间命名建立目录
        }
        return new File(folder_type, timeStamp);
    }

}
