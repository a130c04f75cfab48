package com.evlalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.evlalio.until.ToastUtils;

import quarelor.system.dlgk.com.arcgis_app.R;

/**
 * 扫码页面 (替代)。
 * Stand-in: no camera scanning library is available to this build, so this screen does not scan.
 * The user types (or pastes) the code into a text field; "确定" returns RESULT_OK with the text as
 * the String extra "result", which is what WebActivity reads for request code 1. Back returns
 * RESULT_CANCELED.
 */
public class CameraScanner extends BaseActivity {

    private EditText inputEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_scanner);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.scan_title);
        }
        inputEt = findViewById(R.id.et_scan_result);
        Button okBtn = findViewById(R.id.btn_scan_ok);
        okBtn.setOnClickListener(v -> returnResult());
        inputEt.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                returnResult();
                return true;
            }
            return false;
        });
    }

    private void returnResult() {
        String text = inputEt.getText() == null ? "" : inputEt.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showShort(this, getString(R.string.scan_empty));
            return;
        }
        Intent data = new Intent();
        data.putExtra("result", text);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
