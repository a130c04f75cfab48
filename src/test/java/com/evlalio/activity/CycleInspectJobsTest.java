/*
 * Robolectric tests for cycle inspection reached from DevicesInspectMainActivity: the overview of
 * each layer cycle with its window and counts, a layer's device list with the single form, batch
 * submission gated by today's patrol track, delegation and its revocation, the per-person
 * statistics, and the DateUtils window functions. Each test seeds server.nfc records or edits its
 * tasks before any screen loads them. home signs in a first or a following user, overview waits
 * for a given row count, and submit waits for the exact toast expected. NOW and TODAY are taken
 * once, when the class loads, and expected windows are built from them.
 */
package com.evlalio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.evlalio.bean.PersonBean;
import com.evlalio.gis.service.Coordinate;
import com.evlalio.gis.service.location.PatrolUploadManager;
import com.evlalio.until.DateUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quarelor.system.dlgk.com.arcgis_app.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cycle inspection: the layer overview, a layer's devices (form, batch, delegation), the per-person statistics. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class CycleInspectJobsTest extends AppTestSupport {
    /**
     * In the same format as createTime, so records stamped NOW fall in the current cycle.
     */
    private static final String NOW = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    private static final LocalDate TODAY = LocalDate.now();

    /** The inspection home (设备检查) of a user signed in from the start; later users sign in again (silently when remembered). */
    private static ActivityController<DevicesInspectMainActivity> home(String user, String password, boolean first) {
        MainActivity main;
        if (first) {
            main = startAndSignIn(user, password);
        } else {
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) idle();
            rememberCredentials(user, password);
            Intent next = waitForNextStarted(launch(SplashActivity.class, null));
            if (next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
                LoginActivity login = launch(LoginActivity.class, next);
                signIn(login, user, password);
                next = waitForNextStarted(login);
            }
            main = launch(MainActivity.class, next);
        }
        // setup() runs the activity through create, start and resume with the intent of the 设备检查
        // entry.
        ActivityController<DevicesInspectMainActivity> c = Robolectric.buildActivity(DevicesInspectMainActivity.class, openEntry(main, R.string.main_device_check)).setup();
        idle();
        return c;
    }

    /** 周期巡检 from the inspection home, once its rows are shown. */
    private static DevicesCycleInspectMainActivity overview(DevicesInspectMainActivity home, int rows) {
        home.findViewById(R.id.ll_cycle_inspect).performClick();
        DevicesCycleInspectMainActivity cycle = launch(DevicesCycleInspectMainActivity.class, shadowOf(home).getNextStartedActivity());
        waitFor(() -> rows > 0 ? rows(cycle).getChildCount() == rows : cycle.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
        return cycle;
    }

    /**
     * The overview and a layer's device list both use this RecyclerView.
     */
    private static RecyclerView rows(Activity a) {
        return a.findViewById(R.id.cycleCheck_recycle);
    }

    private static List<String> texts(Activity a) {
        return visibleTexts(a.findViewById(R.id.fl_main));
    }

    /** Opens the overview row's device list. */
    private static void open(DevicesCycleInspectMainActivity cycle, int row) {
        // The row's description text is what opens that layer's device list.
        rows(cycle).getChildAt(row).findViewById(R.id.tv_check_record_desc).performClick();
        idle();
    }

    /** Back to the overview, once it has asked again. */
    private static void back(Activity a) {
        // Going back makes the overview reload and show a dialog; this returns only once the
        // latest dialog is no longer showing.
        a.onBackPressed();
        idle();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void check(Activity a, int... rows) {
        for (int row : rows) rows(a).getChildAt(row).findViewById(R.id.rb_select).performClick();
    }

    /** Hands the device list the person PersonChooseActivity returns. */
    private static void choose(Activity a, int id, String name) {
        // The button must start PersonChooseActivity for a result; the reply is RESULT_OK with a
        // one-person list under TAG_PERSON_CHOOSE.
        a.findViewById(R.id.btn_choose_task_assign).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PersonChooseActivity.class.getName(), chooser.getComponent().getClassName());
        ArrayList<PersonBean> picked = new ArrayList<>(Arrays.asList(new PersonBean(id, name, true)));
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(PersonChooseActivity.TAG_PERSON_CHOOSE, picked));
        idle();
    }

    private static void submit(Activity a, String toast) {
        a.findViewById(R.id.btn_patch_submit).performClick();
        // The match is exact, so toasts that end in a space must be given with it.
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        idle();
    }

    /** An inspection record as the record form stores it. */
    private static void record(int device, int cycleId, String time, int qualified, String status) {
        JsonObject r = new JsonObject();
        // FID 900 plus the current count gives each seeded record its own id.
        r.addProperty("FID", 900 + server.nfc.records.size());
        r.addProperty("tableName", "valve_inspect");
        r.addProperty("layerName", "阀门");
        r.addProperty("projectName", "demo");
        r.addProperty("objectID", device);
        r.addProperty("cycleId", cycleId);
        // Device 105 is credited to user 9 and every other device to user 2; the statistics rows
        // 巡检员(2) and 超级管理员(9) follow from this.
        r.addProperty("userId", device == 105 ? "9" : "2");
        r.addProperty("createTime", time);
        r.addProperty("status", status);
        r.addProperty("isQualified", qualified);
        server.nfc.records.add(r);
    }

    /**
     * Returns the valve_task entry for the device, or null; tests change it in place and the
     * screens see the change when they next load.
     */
    private static JsonObject task(int device) {
        for (com.google.gson.JsonElement t : server.nfc.tasks.getAsJsonArray("valve_task")) {
            if (t.getAsJsonObject().get("devId").getAsInt() == device) return t.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject stored(int device) {
        for (JsonObject r : server.nfc.records) if (r.get("objectID").getAsInt() == device) return r;
        return null;
    }

    /** A point of the inspector's patrol track today, uploaded as the patrol does (update_record). */
    private static void trackPoint(double x, double y) {
        // The point is given in Mercator metres, converted to longitude and latitude, and uploaded
        // as [lon, lat, millis, 1, 0]; the wait is for user 2's track on the server to grow.
        double[] lonLat = Coordinate.Mercator2lonLat(x, y);
        int before = server.patrol.points("2").size();
        PatrolUploadManager.getInstance(context()).startHttpUpload(JSONArray.parseArray(
                "[[" + lonLat[0] + "," + lonLat[1] + "," + System.currentTimeMillis() + ",1,0]]"), null);
        waitFor(() -> server.patrol.points("2").size() > before);
    }

    private static String lastQuestion() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Reads the message of the most recently shown dialog.
        return ((TextView) shown.get(shown.size() - 1).findViewById(android.R.id.message)).getText().toString();
    }

    private static void confirm() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        ((AlertDialog) shown.get(shown.size() - 1)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void theOverviewShowsEachLayerCycleWithItsWindowAndCounts() {
        // Device 101 is done for the weekly cycle; in the monthly cycle 102 fails once, 103 fails
        // and then passes its recheck, and 102's January record lies outside the current month.
        record(101, 1, NOW, 1, "");
        record(102, 2, NOW, 0, "");
        record(103, 2, NOW, 0, "");
        record(103, 2, NOW, 1, "复检合格");
        record(102, 2, "2024-01-15 10:00:00", 1, "");
        ActivityController<DevicesInspectMainActivity> home = home("inspector", "inspect123", true);
        DevicesCycleInspectMainActivity cycle = overview(home.get(), 2);
        assertEquals("设备周期检查", cycle.getSupportActionBar().getTitle());
        String week = TODAY.with(DayOfWeek.MONDAY) + "至" + TODAY.with(DayOfWeek.SUNDAY);
        String month = TODAY.withDayOfMonth(1) + "至" + TODAY.with(TemporalAdjusters.lastDayOfMonth());
        // Weekly layer: 1 device × 1 = 1 due, 1 done, 0 left, so 已完成. Monthly layer: 3 devices × 2
        // = 6 due, the checked count shown as 2(1), and 6 − 2 = 4 left, so 去提交.
        assertEquals(Arrays.asList("阀门(周一)", "应检设备：1个/每周1次\n" + week, "1次", "应检", "1次", "已检", "0次", "未检", "已完成",
                "阀门", "应检设备：3个/每月2次\n" + month, "6次", "应检", "2(1)次", "已检", "4次", "未检", "去提交"), texts(cycle));

        // Pausing and resuming the home screen reloads the cycle badge, which shows 2.
        home.pause().resume();
        TextView badge = home.get().findViewById(R.id.tv_cycle_new_num);
        assertEquals("2", badge.getText().toString());
    }

    @Test
    public void aDeviceOpensItsFormAndTheResultIsCountedBack() {
        DevicesCycleInspectMainActivity cycle = overview(home("inspector", "inspect123", true).get(), 2);
        open(cycle, 1);
        assertEquals("周期检查列表", cycle.getSupportActionBar().getTitle());
        // Row 1 is the monthly layer; its first device, FM-102, has no submission yet in this
        // test.
        assertEquals(Arrays.asList("未完成", "3个", "阀门_FM-102_解放路", "周期：每月2次\n已提交：0次\n类型：闸阀", "检查上报"), texts(cycle).subList(0, 5));
        rows(cycle).getChildAt(0).performClick();
        idle();
        View form = cycle.findViewById(R.id.fl_main);
        assertEquals(Arrays.asList("闸阀月检", "闸板密封", "合格", "不合格", "阀杆润滑"), visibleTexts(form).subList(0, 5));
        find(form, "合格").performClick();
        ((View) find(form, "阀杆润滑").getParent()).findViewById(R.id.cb_text).performClick();
        form.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> texts(cycle).contains("周期：每月2次\n已提交：1次\n类型：闸阀"));

        // The stored record carries the cycle 月, cycleId 2, the device type, inspector 2, both
        // items as 1, and isQualified 1.
        JsonObject r = stored(102);
        assertEquals("月", r.get("cycle").getAsString());
        assertEquals(2, r.get("cycleId").getAsInt());
        assertEquals("闸阀", r.get("deviceType").getAsString());
        assertEquals("2", r.get("userId").getAsString());
        assertEquals(1, r.get("seal_ok").getAsInt());
        assertEquals(1, r.get("stem_ok").getAsInt());
        assertEquals(1, r.get("isQualified").getAsInt());
    }

    @Test
    public void theBatchSubmitsTheCheckedDevicesThatTodaysTrackPassed() {
        // In batch mode only the checked devices that today's track came near are submitted.
        DevicesCycleInspectMainActivity cycle = overview(home("inspector", "inspect123", true).get(), 2);
        open(cycle, 1);
        shadowOf(cycle).clickMenuItem(R.id.checked);
        idle();
        assertEquals("检查项批量提交", cycle.getSupportActionBar().getTitle());
        // A check made in 全部 is dropped when 未完成 shows its shorter list again.
        Spinner status = cycle.findViewById(R.id.spinner_device_status);
        status.setSelection(0);
        idle();
        // The last row of the 全部 list is checked; switching to 未完成 (position 2) rebuilds the list
        // without that check, so submitting finds nothing.
        check(cycle, rows(cycle).getChildCount() - 1);
        status.setSelection(2);
        idle();
        submit(cycle, "未选中或者已经提交完成");
        check(cycle, 1, 2);
        // With rows checked but no track points today, the batch is refused.
        submit(cycle, "无轨迹,请确认是否开启巡检");

        trackPoint(538150.0, 3384400.0);   // at FM-102
        trackPoint(537930.0, 3383870.0);   // at FM-104
        // The track passes FM-102 and FM-104, but of those only 104 was checked, so exactly one
        // record is stored, for 104.
        submit(cycle, "提交成功 ");
        assertEquals(1, server.nfc.records.size());
        JsonObject r = stored(104);
        assertEquals("蝶阀", r.get("deviceType").getAsString());
        assertEquals("月", r.get("cycle").getAsString());
        assertEquals(1, r.get("seal_ok").getAsInt());
        assertEquals(1, r.get("switch_ok").getAsInt());
        assertEquals(1, r.get("isQualified").getAsInt());
        waitFor(() -> texts(cycle).contains("1次") && texts(cycle).contains("5次"));
    }

    @Test
    public void aDeviceIsDelegatedToAPersonWhoSeesItUntilItIsRevoked() {
        // The inspector delegates device 103 to the admin; the admin sees it under an extra marked
        // layer, and after the revoke the admin has nothing left.
        DevicesCycleInspectMainActivity cycle = overview(home("inspector", "inspect123", true).get(), 2);
        open(cycle, 1);
        shadowOf(cycle).clickMenuItem(R.id.task_assign);
        idle();
        assertEquals("任务委派", cycle.getSupportActionBar().getTitle());
        check(cycle, 1);
        choose(cycle, 1, "管理员");
        assertEquals("管理员", ((TextView) cycle.findViewById(R.id.show_person_name)).getText().toString());
        submit(cycle, "提交成功 ");
        JsonObject delegated = task(103);
        assertEquals(1, delegated.get("assignId").getAsInt());
        assertEquals("管理员", delegated.get("assignName").getAsString());
        // The delegation lasts until the last day of the current month.
        assertEquals(TODAY.with(TemporalAdjusters.lastDayOfMonth()).toString(), delegated.get("assignExpireTime").getAsString());

        DevicesCycleInspectMainActivity admin = overview(home("admin", "admin123", false).get(), 1);
        // The admin's only layer is the delegated one, marked ● and labelled with the delegator's
        // id and name.
        assertEquals(Arrays.asList("阀门", "●", "(2巡检员)"), texts(admin).subList(0, 3));
        open(admin, 0);
        assertTrue(texts(admin).contains("周期：每月2次\n已提交：0次\n已委托：管理员\n类型：闸阀"));

        cycle = overview(home("inspector", "inspect123", false).get(), 2);
        open(cycle, 1);
        shadowOf(cycle).clickMenuItem(R.id.task_assign_cancel);
        idle();
        // Revoking first asks the R.string.task_assign_revoke_msg question; nothing is sent until
        // it is confirmed.
        assertEquals(context().getString(R.string.task_assign_revoke_msg), lastQuestion());
        confirm();
        waitFor(() -> "提交成功(委派撤销) ".equals(ShadowToast.getTextOfLatestToast()));
        // The revoke resets assignId to 0, so the admin's overview is empty (rows 0).
        assertEquals(0, task(103).get("assignId").getAsInt());
        overview(home("admin", "admin123", false).get(), 0);
    }

    @Test
    public void thePerPersonStatisticsCountEachLayerCycleOverTheChosenPeriod() {
        // Four records for user 2, one of them failed and two dated in 2024 on devices 101 and
        // 102, plus one for user 9 on device 105, and a March record outside the later filter.
        record(101, 1, NOW, 1, "");
        record(101, 1, "2024-01-03 09:00:00", 1, "");
        record(102, 2, "2024-01-15 10:00:00", 0, "");
        record(102, 2, "2024-02-10 10:00:00", 1, "");
        record(105, 2, "2024-02-05 10:00:00", 1, "");
        record(101, 1, "2024-03-05 09:00:00", 1, "");
        DevicesInspectMainActivity home = home("admin", "admin123", true).get();
        home.findViewById(R.id.ll_cycle_kaohe).performClick();
        idle();
        RecyclerView people = home.findViewById(R.id.recycleView);
        // By default, inspector: weekly 1 + monthly 3 × 2 = 7 due with 1 done; super: 1 device × 2
        // = 2 due.
        waitFor(() -> visibleTexts(people).equals(Arrays.asList("巡检员(2)", "1/7", "超级管理员(9)", "0/2")));
        assertEquals("设备检查统计", home.getSupportActionBar().getTitle());

        home.findViewById(R.id.tv_filter).performClick();
        // The filter is a popup window; its date fields are set directly and then confirmed.
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) filter.findViewById(R.id.tv_filter_start_time)).setText("2024-01-01");
        ((TextView) filter.findViewById(R.id.tv_filter_end_time)).setText("2024-02-29");
        filter.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> visibleTexts(people).equals(Arrays.asList("巡检员(2)", "3/21", "超级管理员(9)", "1/4")));
        assertEquals("20240101-20240229", ((TextView) home.findViewById(R.id.tv_filter_text)).getText().toString());
        people.getChildAt(0).performClick();
        idle();
        // Weekly: 9 weeks, the last of which runs past the period to 03-03, so 1/9 (the January 3
        // record). Monthly: 3 × 2 × 2 = 12, with 2 done (January 15 and February 10), so 2/12.
        // Together 3/21, with the failed January record counted as the one abnormal result. The
        // super user has 1 × 2 × 2 = 4 due and 1 done.
        assertEquals(Arrays.asList("巡检员(2)", "3/21", "阀门", "(1个)", "1/9", "1次/周(周一)", "2024-01-01至2024-03-03",
                "阀门", "(3个)", "2/12", "2次/月", "2024-01-01至2024-02-29", "异常次数：1次", "超级管理员(9)", "1/4"), visibleTexts(people));

        home.findViewById(R.id.tv_defult).performClick();   // back to today's cycles
        waitFor(() -> visibleTexts(people).containsAll(Arrays.asList("1/7", "0/2")));
    }

    /** get_test: the window of a day counted from the base date; getDayDiffer: the cycles in a period. */
    @Test
    public void cycleWindows() {
        // get_test returns the window, counted from the base date, that holds the end date: weeks
        // from 01-01 give the second week for 01-14; months from 01-15 give 02-15 to 03-14 for
        // 02-29.
        assertArrayEquals(new String[]{"2024-01-08", "2024-01-14"}, DateUtils.get_test("周", "20240101", "20240114"));
        assertArrayEquals(new String[]{"2024-02-15", "2024-03-14"}, DateUtils.get_test("月", "20240115", "20240229"));
        assertArrayEquals(new String[]{"2024-04-01", "2024-06-30"}, DateUtils.get_test("季度", "20240101", "20240520"));
        assertArrayEquals(new String[]{"2024-07-01", "2024-12-31"}, DateUtils.get_test("半年", "20240101", "20241231"));
        assertArrayEquals(new String[]{"2025-03-01", "2026-02-28"}, DateUtils.get_test("年", "20240301", "20250301"));
        // For 日 the end date comes back as a one-day window, even when given with dashes.
        assertArrayEquals(new String[]{"2024-05-20", "2024-05-20"}, DateUtils.get_test("日", "20240101", "2024-05-20"));
        // An end date before the base date gives two empty strings, and an unknown cycle such as 旬
        // gives null.
        assertArrayEquals(new String[]{"", ""}, DateUtils.get_test("周", "20240101", "20231231"));
        assertNull(DateUtils.get_test("旬", "20240101", "20240105"));
        // getDayDiffer counts the windows a period touches: 01-01 to 03-03 is 9 weeks and 01-01 to
        // 02-29 is 2 months; swapped dates still give 1.
        assertEquals(9, DateUtils.getDayDiffer("周", "2024-01-01", "2024-03-03"));
        assertEquals(2, DateUtils.getDayDiffer("月", "2024-01-01", "2024-02-29"));
        assertEquals(1, DateUtils.getDayDiffer("月", "2024-01-01", "2024-01-31"));
        assertEquals(2, DateUtils.getDayDiffer("月", "2024-01-31", "2024-03-30"));   // as get_test: 01-31, 02-29, 03-31
        assertEquals(1, DateUtils.getDayDiffer("周", "2024-03-03", "2024-01-01"));

        // A base date in 2099 means the cycle has not started: the overview and device rows say
        // 周期未开始, and tapping a device opens no upload form.
        task(105).addProperty("basedate", 20990101);   // a cycle that has not started
        DevicesCycleInspectMainActivity cycle = overview(home("super", "super123", true).get(), 1);
        assertEquals(Arrays.asList("阀门", "应检设备：1个 每月2次\n基准日期:20990101", "2次", "应检", "0次", "已检", "2次", "未检", "周期未开始"), texts(cycle));
        open(cycle, 0);
        assertEquals(Arrays.asList("阀门_FM-105_解放路", "周期：每月2次\n已提交：0次", "周期未开始"), texts(cycle).subList(2, 5));
        rows(cycle).getChildAt(0).performClick();
        idle();
        assertNull(cycle.getSupportFragmentManager().findFragmentByTag("NfcDeviceRecordUpload"));
        back(cycle);
        assertEquals(1, rows(cycle).getChildCount());
    }

    /** Who may delegate to whom, and until when a delegation shows. */
    @Test
    public void delegateAndRevokeRules() {
        // A delegation from the super user to the inspector that runs until today appears as the
        // inspector's third overview row.
        JsonObject fromSuper = task(105);
        fromSuper.addProperty("assignId", 2);
        fromSuper.addProperty("assignName", "巡检员");
        fromSuper.addProperty("assignExpireTime", TODAY.toString());
        DevicesCycleInspectMainActivity cycle = overview(home("inspector", "inspect123", true).get(), 3);
        assertEquals(Arrays.asList("阀门", "●", "(9超级管理员)"), texts(cycle).subList(18, 21));
        open(cycle, 2);
        assertTrue(menuItem(cycle, R.id.checked).isVisible());
        // Inside a delegated layer the inspector can batch check, but neither delegate nor revoke.
        assertFalse(menuItem(cycle, R.id.task_assign).isVisible());   // a delegated task is not passed on by a plain user
        assertFalse(menuItem(cycle, R.id.task_assign_cancel).isVisible());
        back(cycle);

        open(cycle, 1);
        assertTrue(menuItem(cycle, R.id.task_assign).isVisible());
        shadowOf(cycle).clickMenuItem(R.id.task_assign);
        idle();
        // In order: no person chosen, the inspector chose themselves, then a valid person with no
        // device checked; each is refused with its own toast.
        submit(cycle, "请选择委派人员");
        choose(cycle, 2, "巡检员");
        submit(cycle, "请选择其他人，不能选择自己");
        choose(cycle, 1, "管理员");
        submit(cycle, "没有需要提交项");
        // Revoking when nothing in this layer is delegated is refused after the confirm.
        shadowOf(cycle).clickMenuItem(R.id.task_assign_cancel);
        idle();
        confirm();
        waitFor(() -> "没有已委派的任务".equals(ShadowToast.getTextOfLatestToast()));

        // Once the expiry date is yesterday, the delegated layer disappears and two rows are left.
        fromSuper.addProperty("assignExpireTime", TODAY.minusDays(1).toString());
        back(cycle);
        waitFor(() -> rows(cycle).getChildCount() == 2);

        JsonObject toAdmin = task(103);
        toAdmin.addProperty("assignId", 1);
        toAdmin.addProperty("assignName", "管理员");
        toAdmin.addProperty("assignExpireTime", TODAY.toString());
        DevicesCycleInspectMainActivity admin = overview(home("admin", "admin123", false).get(), 1);
        open(admin, 0);
        // The admin may pass on device 103, which the inspector delegated, but choosing the
        // inspector who delegated it is refused.
        assertTrue(menuItem(admin, R.id.task_assign).isVisible());   // an admin passes a delegated task on, but not back
        shadowOf(admin).clickMenuItem(R.id.task_assign);
        idle();
        check(admin, 0);
        choose(admin, 2, "巡检员");
        submit(admin, "巡检员已委派提交的任务，不能选择本人，请选择其他人");
    }
}
