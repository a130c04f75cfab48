/*
 * onCreate wires up the toolbar and starts a single decode whose callback writes the result and
 * closes the screen. onResume and onPause start and stop the camera preview along with the
 * activity's lifecycle.
 */
package com.evlalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import quarelor.system.dlgk.com.arcgis_app.R;

/**
 * 扫码页面: the camera preview of zxing-android-embedded's DecoratedBarcodeView decodes one code
 * (QR or bar code); its text goes back as RESULT_OK with the String extra "result", which is what
 * WebActivity reads for request code 1. Back returns RESULT_CANCELED.
 */
public class CameraScanner extends BaseActivity {

    private DecoratedBarcodeView barcodeView;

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
        barcodeView = findViewById(R.id.barcode_scanner);
        barcodeView.setStatusText(getString(R.string.scan_hint));
        // decodeSingle fires the callback for the first code found, so returnResult runs once per
        // decode.
        barcodeView.decodeSingle(this::returnResult);
    }

    private void returnResult(BarcodeResult result) {
        Intent data = new Intent();
        data.putExtra("result", result.getText());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview runs only between resume and pause; without this call no frames reach the
        // decoder.
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This releases the camera while the screen is hidden.
        barcodeView.pause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, arrives as android.R.id.home.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
