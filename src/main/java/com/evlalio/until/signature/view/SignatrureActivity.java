/*
 * Shows a LinePathView with clear and save buttons. save writes the drawing as a PNG and returns
 * its absolute path under TAG_NOTIFIY_SIGNATURE with RESULT_OK, then finishes. When nothing was
 * drawn or writing fails, it shows a toast and the page stays open.
 */
package com.evlalio.until.signature.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evlalio.until.log.YLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import quarelor.system.dlgk.com.arcgis_app.R;

/**
 * 手写签名页面：签名保存为 PNG 文件，文件路径经 TAG_NOTIFIY_SIGNATURE 返回给调用者。
 */
public class SignatrureActivity extends AppCompatActivity {

    /** 返回结果中签名图片路径的 key */
    public static final String TAG_NOTIFIY_SIGNATURE = "SignatrureActivity.SIGNATURE_PATH";

    private LinePathView mPathView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        mPathView = findViewById(R.id.signature_pad);
        findViewById(R.id.btn_signature_clear).setOnClickListener(v -> mPathView.clear());
        findViewById(R.id.btn_signature_save).setOnClickListener(v -> save());
    }

    private void save() {
        // A blank pad is rejected, so no empty image is ever returned.
        if (!mPathView.getTouched()) {
            Toast.makeText(this, R.string.signature_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // getExternalFilesDir returns null when shared storage is unavailable, so the app cache
        // directory is used instead.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The millisecond timestamp gives each save its own file name.
        File file = new File(dir, "signature_" + System.currentTimeMillis() + ".png");
        Bitmap bitmap = mPathView.getBitmap();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            YLog.writeLog("签名保存失败：" + e);
            Toast.makeText(this, R.string.signature_save_fail, Toast.LENGTH_SHORT).show();
            return;
        } finally {
            // Runs on both success and failure, freeing the bitmap once compress is done with it.
            bitmap.recycle();
        }
        Intent data = new Intent();
        data.putExtra(TAG_NOTIFIY_SIGNATURE, file.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }
}
