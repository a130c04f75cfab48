/*
 * Robolectric tests for device inspection with NFC, run against the stub `server`, whose
 * `nfc.records` and `nfc.bindings` lists the tests both seed and check. NFC is switched on through
 * the shadow package manager and adapter. Tags arrive as `ACTION_TECH_DISCOVERED` intents passed
 * to `ActivityController.newIntent`, and map-page actions are played by calling the JavaScript
 * bridge directly, with the started screen read off the application. Screens and forms load
 * asynchronously, so assertions wait on visible text, button state or dialogs. Questions are
 * answered through the newest showing `AlertDialog`.
 */
package com.evlalio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evlalio.bean.DeviceInspectItem;
import com.evlalio.bean.Total;
import com.evlalio.component.web.JSCallAndroid;
import com.evlalio.component.web.WebActivity;
import com.evlalio.fragment.EventUploadFragement;
import com.evlalio.fragment.MediaResultListener;
import com.evlalio.fragment.NfcDeviceRecordUpload;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.luck.picture.lib.entity.LocalMedia;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import quarelor.system.dlgk.com.arcgis_app.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device inspection with NFC: home, inspecting, the record form, binding, the bind list, the records. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInspectJobsTest extends AppTestSupport {

    /**
     * Both the feature flag and an enabled adapter are needed. With the feature alone, the screens
     * raise the "NFC not enabled" dialog, as `nfcOffOffersTheSettingsOrSilenceAndNoNfcSaysSo`
     * shows.
     */
    private static void nfcOn() {
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(context())).setEnabled(true);
    }

    /** The intent a tag with this id brings under foreground dispatch. */
    private static Intent tag(String hex) {
        // Reads each pair of hex digits as one byte. For example, "04A1B2C3" gives four bytes:
        // 0x04, 0xA1, 0xB2, 0xC3. An odd trailing digit is dropped.
        byte[] id = new byte[hex.length() / 2];
        for (int i = 0; i < id.length; i++) id[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        Tag tag = Tag.createMockTag(id, new int[]{1}, new Bundle[]{new Bundle()}, SystemClock.elapsedRealtime());
        // Tests deliver this intent through `newIntent`, which is how a foreground-dispatch screen
        // receives a read.
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    /** The map page's "Android" object. */
    private static JSCallAndroid page() {
        // The bridge sits on a `WebActivity` that is built but not set up. Screens it starts are
        // read with `started()`.
        return new JSCallAndroid(Robolectric.buildActivity(WebActivity.class).get());
    }

    private static Intent started() {
        // Reads the application-wide queue, which catches starts from contexts other than a
        // shadowed screen under test.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // `setup` creates, starts, resumes and shows the screen, and idling then runs its posted
        // work. The controller is returned so tests can send tags or pause and resume.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static DevicesInspectMainActivity home(String user, String password) {
        return launch(DevicesInspectMainActivity.class, openEntry(startAndSignIn(user, password), R.string.main_device_check));
    }

    /** The input of the form row titled title. */
    private static View row(View root, String title, int id) {
        // `find` gives the view showing the title, and its parent is the form row. Looking the id
        // up inside that row tells apart inputs that share one id across rows.
        return ((View) find(root, title).getParent()).findViewById(id);
    }

    /** The last question shown and still open. */
    private static AlertDialog dialog() {
        // Walks the shown dialogs newest first and skips dismissed ones. It returns null when no
        // `AlertDialog` is showing.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) return (AlertDialog) shown.get(i);
        }
        return null;
    }

    private static String message() {
        // Throws if no dialog is showing, so callers wait for one first.
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles after the click so the button's follow-up work runs before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        waitFor(() -> dialog() != null);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
    }

    private static JsonObject record(Predicate<JsonObject> test) {
        // Holds the list's lock while scanning, the same lock the stub server's list is guarded
        // with. It returns the first match, or null.
        synchronized (server.nfc.records) {
            for (JsonObject r : server.nfc.records) if (test.test(r)) return r;
        }
        return null;
    }

    private static JsonObject binding(String layer, int objectID) {
        // A binding is keyed by layer name plus object id. It returns null once that device has no
        // binding.
        synchronized (server.nfc.bindings) {
            for (JsonObject b : server.nfc.bindings) {
                if (b.get("layerName").getAsString().equals(layer) && b.get("objectID").getAsInt() == objectID) return b;
            }
        }
        return null;
    }

    @Test
    public void inspectionHomeOpensItsScreens() {
        DevicesInspectMainActivity home = home("admin", "admin123");
        assertEquals("设备检查", home.getSupportActionBar().getTitle());
        // Tiles and expected screens are paired by index. The bind-list tile (index 2) opens the
        // records screen with `toBindListRecord` set to "yes", and the others carry no such extra.
        int[] tiles = {R.id.ll_event_upload, R.id.ll_event_record, R.id.ll_devices_nfc_unbind, R.id.ll_cycle_inspect};
        Class<?>[] screens = {DevicesInspectActivity.class, DevicesInspectRecordsActivity.class,
                DevicesInspectRecordsActivity.class, DevicesCycleInspectMainActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(i == 2 ? "yes" : null, next.getStringExtra("toBindListRecord"));
        }
        // The map page's entry point should also start the inspection home.
        page().Device_Inspect_Main();
        assertEquals(DevicesInspectMainActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aTagReadShowsItsDeviceItsCycleTaskAndReportsAnEvent() {
        nfcOn();
        DevicesInspectMainActivity home = home("inspector", "inspect123");
        home.findViewById(R.id.ll_event_upload).performClick();
        ActivityController<DevicesInspectActivity> c = open(DevicesInspectActivity.class, shadowOf(home).getNextStartedActivity());
        DevicesInspectActivity screen = c.get();
        // The inspect screen must own foreground dispatch for tag intents to reach it.
        assertEquals(screen, shadowOf(NfcAdapter.getDefaultAdapter(screen)).getEnabledActivity());
        c.newIntent(tag("04A1B2C3"));
        View root = screen.findViewById(R.id.fl_main);
        // "(0/1)" is the count shown for the device's cycle task, which must appear before the
        // device fields are checked.
        waitFor(() -> visibleTexts(root).contains("检查上报(0/1)"));
        assertTrue(visibleTexts(root).containsAll(Arrays.asList("阀门：101", "设备编号", "FM-101", "所在道路", "人民路")));

        screen.findViewById(R.id.tv_eventUpload).performClick();
        Fragment event = screen.getSupportFragmentManager().findFragmentById(R.id.fl_main);
        assertTrue(event instanceof EventUploadFragement);
        // The event form receives the read device's id, layer name and coordinates as fragment
        // arguments.
        assertEquals(101, event.requireArguments().getInt("deviceId"));
        assertEquals("阀门", event.requireArguments().getString("deviceName"));
        assertEquals(114.3051, event.requireArguments().getDouble("lon"), 1e-9);
        assertEquals(30.5928, event.requireArguments().getDouble("lat"), 1e-9);
    }

    /** Two tags in a row on one screen: a device that has done its cycle, then one still to inspect. */
    @Test
    public void aTagAfterAFinishedDeviceStartsFromItsOwnState() {
        nfcOn();
        // Seeds a record for valve 101, cycle 1, dated now, so the first tag finds its cycle
        // already met.
        JsonObject done = new Gson().fromJson("{\"projectName\":\"demo\",\"tableName\":\"valve_inspect\",\"objectID\":101,\"cycleId\":1}", JsonObject.class);
        done.addProperty("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        server.nfc.records.add(done);   // valve 101's cycle asks for one record a week
        DevicesInspectMainActivity home = home("admin", "admin123");
        home.findViewById(R.id.ll_event_upload).performClick();
        ActivityController<DevicesInspectActivity> c = open(DevicesInspectActivity.class, shadowOf(home).getNextStartedActivity());
        View root = c.get().findViewById(R.id.fl_main);
        TextView submit = root.findViewById(R.id.btn_submit);
        c.newIntent(tag("04A1B2C3"));
        waitFor(() -> "已完成".equals(submit.getText().toString()));
        // A finished device shows 已完成 and a disabled submit.
        assertFalse(submit.isEnabled());

        c.newIntent(tag("04D4E5F6"));
        // The second tag must replace that finished state, so the test waits for device 201's
        // number and a label other than 已完成.
        waitFor(() -> visibleTexts(root).contains("XH-201") && !"已完成".equals(submit.getText().toString()));
        assertTrue(submit.isEnabled());
        submit.performClick();
        Fragment form = c.get().getSupportFragmentManager().findFragmentByTag("NfcDeviceRecordUpload");
        form.requireView().findViewById(R.id.btn_submit).performClick();
        // Submitting the form for 201 adds its record to the stub server.
        waitFor(() -> record(r -> r.get("objectID").getAsInt() == 201) != null);
    }

    @Test
    public void theRecordFormSubmitsPassFailItemsAndPhotos() throws Exception {
        nfcOn();
        startAndSignIn("admin", "admin123");
        // Starts inspecting hydrant 202 straight from the map bridge, without a tag.
        page().Device_Inspect("消火栓", 202, 114.3118, 30.5962);
        DevicesInspectActivity screen = open(DevicesInspectActivity.class, started()).get();
        View root = screen.findViewById(R.id.fl_main);
        waitFor(() -> visibleTexts(root).contains("检查上报"));
        screen.findViewById(R.id.btn_submit).performClick();
        NfcDeviceRecordUpload form = (NfcDeviceRecordUpload) screen.getSupportFragmentManager().findFragmentByTag("NfcDeviceRecordUpload");
        View fields = form.requireView();
        // Marks appearance as failed, ticks water flow as passing, enters a pressure and picks one
        // problem.
        find(fields, "不合格").performClick();
        row(fields, "出水正常", R.id.cb_text).performClick();
        ((EditText) row(fields, "静水压力(MPa)", R.id.et_value)).setText("0.35");
        find(fields, "锈蚀").performClick();
        File photo = new File(context().getCacheDir(), "hydrant202.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        LocalMedia media = new LocalMedia();
        media.setCompressPath(photo.getPath());
        // The listener is fed one picked photo by its compressed path, in place of the picture
        // picker.
        new MediaResultListener(form).onResult(new ArrayList<>(Arrays.asList(media)));
        fields.findViewById(R.id.btn_submit).performClick();

        waitFor(() -> visibleTexts(root).contains("已提交"));
        JsonObject r = record(x -> x.get("objectID").getAsInt() == 202);
        assertEquals("hydrant_inspect", r.get("tableName").getAsString());
        assertEquals(0, r.get("look_ok").getAsInt());
        assertEquals(1, r.get("water_ok").getAsInt());
        assertEquals(0.35, r.get("pressure").getAsDouble(), 1e-9);
        // The record is expected to derive level "low" from 0.35 MPa and to be marked unqualified
        // because an item failed.
        assertEquals("low", r.get("pressure_level").getAsString());
        assertEquals("锈蚀", r.get("problems").getAsString());
        assertEquals(0, r.get("isQualified").getAsInt());
        // `pics` names the uploaded photo, which the stub server must hold.
        assertNotNull(server.storedFile(r.get("pics").getAsString()));
    }

    @Test
    public void aTagBindsToTheMapDeviceAndLeavesItsFormerDevice() {
        nfcOn();
        startAndSignIn("admin", "admin123");
        page().NFC_Bangding("消火栓", 202, 114.3118, 30.5962);
        ActivityController<DevicesInspectActivity> c = open(DevicesInspectActivity.class, started());
        DevicesInspectActivity screen = c.get();
        // A disabled unbind button shows that device 202 has no binding yet.
        waitFor(() -> !screen.findViewById(R.id.tv_unbind).isEnabled());
        c.newIntent(tag("04F1F2F3"));
        assertEquals("04F1F2F3", text(screen, R.id.tv_nfc_number));
        screen.findViewById(R.id.tv_nfc_bind).performClick();
        waitFor(() -> dialog() != null);
        // The tag is already bound to hydrant 203, so binding asks first and names that former
        // device.
        assertTrue(message().contains("【消火栓,203】"));
        confirm();
        // After confirming, the bind button reads NFC更改 and unbind becomes enabled.
        waitFor(() -> "NFC更改".equals(text(screen, R.id.tv_nfc_bind)) && screen.findViewById(R.id.tv_unbind).isEnabled());
        assertEquals("04F1F2F3", binding("消火栓", 202).get("nfcNumber").getAsString());
        // The tag moves to 202, and 203's binding is gone.
        assertEquals(null, binding("消火栓", 203));
    }

    @Test
    public void theBindListShowsTheLayersTagsSearchesByTagAndTheSuperadminUnbinds() {
        nfcOn();
        DevicesInspectMainActivity home = home("super", "super123");
        home.findViewById(R.id.ll_devices_nfc_unbind).performClick();
        ActivityController<DevicesInspectRecordsActivity> c = open(DevicesInspectRecordsActivity.class, shadowOf(home).getNextStartedActivity());
        RecyclerView list = c.get().findViewById(cn.weldalia.www.runback.R.id.list_rv);
        // The superadmin's bind list first shows both bound valves.
        waitFor(() -> visibleTexts(list).containsAll(Arrays.asList("FM-101", "FM-103")));

        // A tag read on this list raises a question. Confirming it removes FM-101's row while
        // FM-103 stays.
        c.newIntent(tag("04C7D8E9"));
        confirm();
        waitFor(() -> !visibleTexts(list).contains("FM-101"));
        assertTrue(visibleTexts(list).contains("FM-103"));
        // Child 0 is FM-103's row, because only that row is left.
        list.getChildAt(0).findViewById(R.id.iv_unbind).performClick();
        confirm();
        waitFor(() -> !visibleTexts(list).contains("FM-103"));
        assertEquals(null, binding("阀门", 103));
    }

    @Test
    public void aSubmittedRecordShowsInTheStatisticsTheListAndItsDetails() {
        nfcOn();
        startAndSignIn("inspector", "inspect123");
        page().Device_Inspect("消火栓", 201, 114.3063, 30.5935);
        DevicesInspectActivity inspect = open(DevicesInspectActivity.class, started()).get();
        waitFor(() -> visibleTexts(inspect.findViewById(R.id.fl_main)).contains("检查上报"));
        inspect.findViewById(R.id.btn_submit).performClick();
        // The first click opens the record form. The second, on the form's own submit inside
        // `fl_main`, submits it with its defaults.
        inspect.findViewById(R.id.fl_main).findViewById(R.id.btn_submit).performClick();
        waitFor(() -> visibleTexts(inspect.findViewById(R.id.fl_main)).contains("已提交"));

        page().Device_Inspect_Main();
        DevicesInspectMainActivity home = launch(DevicesInspectMainActivity.class, started());
        home.findViewById(R.id.ll_event_record).performClick();
        DevicesInspectRecordsActivity records = open(DevicesInspectRecordsActivity.class, shadowOf(home).getNextStartedActivity()).get();
        RecyclerView layers = records.findViewById(R.id.my_recycler_view);
        // The statistics list shows four texts, and the last two name the hydrant layer and its
        // count of one record.
        waitFor(() -> visibleTexts(layers).size() == 4 && visibleTexts(layers).subList(2, 4).equals(Arrays.asList("消火栓", "1个")));
        tapRow(layers, 1, 0);
        RecyclerView rows = records.findViewById(R.id.list);
        // The record row joins device number and address, and shows the inspector's role.
        waitFor(() -> visibleTexts(rows).containsAll(Arrays.asList("XH-201_人民路12号", "巡检员")));
        tapRow(rows, 0, 0);
        View details = records.getSupportFragmentManager().findFragmentByTag("NfcDeviceRecordDetails").requireView();
        assertTrue(visibleTexts(details).containsAll(Arrays.asList("检查是否合格(自动生成，非检查项）", "外观完好", "合格", "出水正常")));
        // The details fragment shows the auto-derived qualified item as checked.
        assertTrue(((RadioButton) find(details, "合格")).isChecked());
    }

    @Test
    public void nfcOffOffersTheSettingsOrSilenceAndNoNfcSaysSo() {
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // NFC hardware is present but the adapter is not enabled, so opening the screen shows the
        // not-enabled dialog.
        ActivityController<DevicesInspectActivity> c = open(DevicesInspectActivity.class, null);
        AlertDialog off = dialog();
        assertEquals(context().getString(R.string.dialog_nfc_not_enabled), message());
        press(off, AlertDialog.BUTTON_POSITIVE);
        // The positive button opens the system NFC settings.
        assertEquals(Settings.ACTION_NFC_SETTINGS, started().getAction());
        c.pause().resume();
        // Returning with NFC still off keeps the dialog up.
        assertTrue(off.isShowing());
        press(off, AlertDialog.BUTTON_NEUTRAL);
        c.pause().resume();
        // Neutral silences the dialog, and it stays dismissed through the next resume.
        assertFalse(off.isShowing());

        ShadowNfcAdapter.setNfcHardwareExists(false);
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, false);
        open(DevicesInspectRecordsActivity.class, null);
        // Without NFC hardware the records screen says NFC is unsupported instead.
        assertEquals(context().getString(R.string.dialog_nfc_not_fuc), message());
    }

    /** A recheck: the failed record's items decide; still failing goes to the event report with its FID. */
    @Test
    public void aRecheckPassesOrLeadsToTheEventReport() throws Exception {
        DevicesInspectMainActivity home = home("inspector", "inspect123");
        // Uses the first inspection item saved for this user and takes the attributes of its first
        // variant.
        DeviceInspectItem valve = new Gson().fromJson(new JSONArray(com.evlalio.until.SharedUtils.get_Device_inpect_list(home, "")).getString(0), DeviceInspectItem.class);
        valve.setEdit_Attributes(valve.getEdit_Attributes_arr().get(0).getEdit_Attributes());
        String[][] cases = {{"不合格", "复检上报"}, {"合格", "复检合格"}};
        for (String[] c : cases) {
            // Both cases recheck valve 103 against a failed record FID 77, in which `cover_ok` was
            // 0 and `sign_ok` 1. Records from the earlier pass stay on the server, so each case
            // finds its own record by status.
            Total task = new Gson().fromJson("{\"FID\":1,\"devId\":103,\"cycleId\":1,\"cycleunit\":\"周\",\"layername\":\"阀门\",\"userId\":2}", Total.class);
            task.setUnCheckedPassTotal(new JSONArray("[{\"FID\":77,\"cover_ok\":0,\"sign_ok\":1}]"));
            task.setValueJson(new JSONObject("{\"x\":114.3157,\"y\":30.5881}"));
            task.setUnCheckedPassFid(77);
            // -1 means the form never reported closing. The listener is a Kotlin function type,
            // hence the `Unit` return.
            int[] closed = {-1};
            NfcDeviceRecordUpload form = NfcDeviceRecordUpload.newInstance(valve, 103, 2, "demo", "", task, 77, null, null, null);
            form.setFragmentListener(result -> { closed[0] = result; return kotlin.Unit.INSTANCE; });
            home.addFragment(form, R.id.fl_main, "NfcDeviceRecordUpload");
            find(form.requireView(), c[0]).performClick();
            form.requireView().findViewById(R.id.btn_submit).performClick();
            waitFor(() -> record(r -> c[1].equals(r.get("status").getAsString())) != null);
            JsonObject r = record(x -> c[1].equals(x.get("status").getAsString()));
            assertEquals(77, r.get("unCheckedPassFid").getAsInt());
            // A still-failing recheck is stored unqualified and opens the event report with FID 77
            // and device 103, without calling the close listener.
            if (c[1].equals("复检上报")) {
                assertEquals(0, r.get("isQualified").getAsInt());
                waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof EventUploadFragement);
                Bundle event = home.getSupportFragmentManager().findFragmentById(R.id.fl_main).requireArguments();
                assertEquals(77, event.getInt("uncheckedPassFid"));
                assertEquals(103, event.getInt("deviceId"));
                assertEquals(-1, closed[0]);
            } else {
                // A passing recheck is stored qualified with `sign_ok` 1, and closes with result
                // 0.
                assertEquals(1, r.get("isQualified").getAsInt());
                assertEquals(1, r.get("sign_ok").getAsInt());
                waitFor(() -> closed[0] == 0);
            }
        }
    }

    /** Bind checks: the device, the code, the project of a former binding; unbinding is the superadmin's. */
    @Test
    public void bindChecksAndWhoMayUnbind() {
        nfcOn();
        startAndSignIn("admin", "admin123");
        // Zero coordinates make the bind refuse with "device parameters wrong".
        page().NFC_Bangding("阀门", 102, 0, 0);
        DevicesInspectActivity noPoint = open(DevicesInspectActivity.class, started()).get();
        noPoint.findViewById(R.id.tv_nfc_bind).performClick();
        assertEquals("设备参数有误", ShadowToast.getTextOfLatestToast());

        page().NFC_Bangding("阀门", 102, 114.3102, 30.5954);
        ActivityController<DevicesInspectActivity> c = open(DevicesInspectActivity.class, started());
        DevicesInspectActivity screen = c.get();
        waitFor(() -> !screen.findViewById(R.id.tv_unbind).isEnabled());
        screen.findViewById(R.id.tv_nfc_bind).performClick();
        // With no tag read and no code entered, each bind button toasts its own empty-value
        // message.
        assertEquals("NFC编码不能为空", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.tv_qr_bind).performClick();
        assertEquals("二维码不能为空", ShadowToast.getTextOfLatestToast());
        // The tag's only binding is to 调压箱 301 in another project, so binding goes ahead without a
        // question.
        c.newIntent(tag("04EEEE01"));   // bound in project "other" only: no question
        screen.findViewById(R.id.tv_nfc_bind).performClick();
        waitFor(() -> "NFC更改".equals(text(screen, R.id.tv_nfc_bind)));
        assertEquals("04EEEE01", binding("阀门", 102).get("nfcNumber").getAsString());
        // 301 keeps the tag after 102 takes it.
        assertEquals("04EEEE01", binding("调压箱", 301).get("nfcNumber").getAsString());
        ((EditText) screen.findViewById(R.id.tv_device_number)).setText("QR-102");   // a scanned code
        // A code in the number field binds as the device's `deviceID`, and the button then reads
        // 二维码更改.
        screen.findViewById(R.id.tv_qr_bind).performClick();
        waitFor(() -> "二维码更改".equals(text(screen, R.id.tv_qr_bind)));
        assertEquals("QR-102", binding("阀门", 102).get("deviceID").getAsString());

        screen.startActivity(new Intent(screen, DevicesInspectRecordsActivity.class).putExtra("toBindListRecord", "yes"));
        RecyclerView list = open(DevicesInspectRecordsActivity.class, started()).get().findViewById(cn.weldalia.www.runback.R.id.list_rv);
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.iv_unbind).performClick();
        // Unbinding is refused for admin with a no-permission toast.
        assertEquals("您没有权限解绑", ShadowToast.getTextOfLatestToast());
    }
}
