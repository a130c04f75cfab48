/*
 * Lists the system's paired Bluetooth devices, and on a tap asks BluetoothService to connect to
 * the chosen one, then closes. loadBondedDevices fills the shared devices list and returns the
 * display names in the same loop, so row i of the list is devices[i]. The adapter's second line
 * and the click handler both index devices by position. When there is no adapter, Bluetooth is off
 * or the permission is missing, no rows are built and the empty view shows; the last two cases
 * also show a toast.
 */
package com.evlalio.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evlalio.activity.BaseActivity;
import com.evlalio.until.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import quarelor.system.dlgk.com.arcgis_app.R;

/**
 * 蓝牙设备选择: 列出系统中已配对的设备, 点击后由 BluetoothService 连接并返回。
 */
public class BluetoothActivity extends BaseActivity {

    /**
     * These are the device objects behind the rows. getView and the click handler read them by
     * list position.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.bt_title);
        }
        ListView listView = findViewById(R.id.lv_bt_devices);
        TextView emptyView = findViewById(R.id.tv_bt_empty);
        listView.setEmptyView(emptyView);

        List<String> rows = loadBondedDevices();
        // simple_list_item_2 has two lines: text1 gets the name from rows, and text2 gets that
        // device's address.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_2, android.R.id.text1, rows) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView line2 = view.findViewById(android.R.id.text2);
                line2.setText(devices.get(position).getAddress());
                return view;
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // connect only starts a background thread, so the screen finishes at once. Success or
            // failure arrives later as messages to whichever handler BluetoothService holds.
            BluetoothService.getInstance().connect(devices.get(position));
            ToastUtils.showShort(this, getString(R.string.bt_connecting));
            finish();
        });
    }

    /**
     * 已配对设备; 没有蓝牙或没有权限时为空
     */
    @SuppressLint("MissingPermission")
    private List<String> loadBondedDevices() {
        List<String> names = new ArrayList<>();
        // The list is cleared first so that calling this again does not add duplicates.
        devices.clear();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return names;
        }
        try {
            if (!adapter.isEnabled()) {
                ToastUtils.showShort(this, getString(R.string.bt_disabled));
                return names;
            }
            Set<BluetoothDevice> bonded = adapter.getBondedDevices();
            if (bonded != null) {
                for (BluetoothDevice device : bonded) {
                    devices.add(device);
                    String name = device.getName();
                    // A device with no name is shown under a placeholder string.
                    names.add(TextUtils.isEmpty(name) ? getString(R.string.bt_unknown_device) : name);
                }
            }
        } catch (SecurityException e) {
            ToastUtils.showShort(this, getString(R.string.bt_no_permission));
        }
        return names;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen, just as back does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
