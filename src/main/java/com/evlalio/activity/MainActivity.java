/*
 * Builds the home screen's module entries when the screen is created, and builds them again on
 * resume once isStatusChanged has been set; it also starts GPSService. Each entry is a TextView
 * inflated into llEntries. An entry that has an authority is added only when
 * Utils.isGrantAuthority accepts that authority, and entries with a null authority are always
 * added. Several entries open EventMainActivity with a "goto" extra that names the module. The
 * patrol entry reads the location that GPSService last stored.
 */
package com.evlalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalio.bean.AuthorityType;
import com.evlalio.gis.service.GPSService;
import com.evlalio.gis.service.location.LocationModel;
import com.evlalio.south.location.GnssActivity;
import com.evlalio.until.Utils;

import quarelor.system.dlgk.com.arcgis_app.R;

/**
 * Home screen: one entry for each module that is reached only from here, shown when the signed-in
 * user's group holds its authority.
 */
public class MainActivity extends BaseActivity {
    /** Set when the patrol state changed elsewhere (the map page); the entries are rebuilt. */
    public static boolean isStatusChanged;

    private LinearLayout llEntries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        llEntries = findViewById(R.id.ll_main_entries);
        showEntries();
        startService(new Intent(this, GPSService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the rebuild, so each change leads to one rebuild only.
        if (isStatusChanged) {
            isStatusChanged = false;
            showEntries();
        }
    }

    private void showEntries() {
        // The list is emptied first so that a rebuild does not add the entries a second time.
        llEntries.removeAllViews();
        // The order of these calls is the order on screen, and every user sees the entries that
        // pass a null authority.
        addEntry(R.string.main_patrol, AuthorityType.pipePatrol, this::openPatrolMap);
        addEntry(R.string.main_event, AuthorityType.eventManager, new Intent(this, EventMainActivity.class));
        addEntry(R.string.main_construction, AuthorityType.construction,
                new Intent(this, EventMainActivity.class).putExtra("goto", "construction"));
        addEntry(R.string.main_daily_sign_in, null,
                new Intent(this, EventMainActivity.class).putExtra("goto", "dailySignInUpload"));
        addEntry(R.string.main_security_check, AuthorityType.ruhuanjian,
                new Intent(this, EventMainActivity.class).putExtra("goto", "securityCheck"));
        addEntry(R.string.main_device_check, AuthorityType.deviceCheck, new Intent(this, DevicesInspectMainActivity.class));
        addEntry(R.string.main_online_monitor, AuthorityType.zaixianjiance, new Intent(this, OnlineMonitorActivity.class));
        addEntry(R.string.main_gnss, null, new Intent(this, GnssActivity.class));
        addEntry(R.string.main_cors, null, new Intent(this, CorsSettingMainActivity.class));
        addEntry(R.string.main_settings, null, new Intent(this, SystemSetActivity.class));
    }

    /** 管网巡检: the map page at the latest fix; like Utils.enterLocation, nothing opens before a fix. */
    private void openPatrolMap() {
        // This is a static field that GPSService fills; it stays null until the first fix.
        LocationModel fix = GPSService.lastLocation;
        if (fix != null) {
            Utils.enterLocation(this, "xunjian", null, fix.getLongitude(), fix.getLatitude());
        }
    }

    /**
     * An Intent entry is wrapped in a Runnable that starts the activity, so both kinds of entry
     * share one builder.
     */
    private void addEntry(int title, AuthorityType authority, final Intent intent) {
        addEntry(title, authority, () -> startActivity(intent));
    }

    private void addEntry(int title, AuthorityType authority, final Runnable action) {
        // A skipped entry adds no view. The check runs again on each rebuild, so a changed grant
        // shows once isStatusChanged triggers a rebuild.
        if (authority != null && !Utils.isGrantAuthority(this, authority.getValue())) {
            return;
        }
        // The row is inflated with llEntries as parent but not attached, so it takes that list's
        // layout params; addView attaches it below.
        TextView entry = (TextView) getLayoutInflater().inflate(R.layout.item_main_entry, llEntries, false);
        entry.setText(title);
        entry.setOnClickListener(v -> action.run());
        llEntries.addView(entry);
    }
}
