/*
 * Robolectric tests that drive the daily clock-in flow end to end: sign in, open the clock-in
 * screen from the home entry, feed it a position through the same broadcast a location fix arrives
 * on, attach a recording through the recording screen, and submit. Each submission is then checked
 * through the records list, where a row tap starts an edit intent whose parcelable bean shows what
 * the stub `server` holds. The stub server is state shared by every test and helper. Rows have no
 * positions until `layOut` has measured the window, so every tap or row lookup runs it first.
 */
package com.evlalio.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlalio.bean.DailySignInBean;
import com.evlalio.component.web.WebActivity;
import com.evlalio.until.BroadcastConstant;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import quarelor.system.dlgk.com.arcgis_app.R;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Daily clock-in (home entry 每日签到): clock in, the list of the user's clock-ins, editing one. */
@RunWith(RobolectricTestRunner.class)
public class DailySignInJobsTest extends AppTestSupport {

    @Before
    public void grantRecording() {
        // Granted before every test so a recording permission check passes on the shadow
        // application instead of prompting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void clockInTakesThePositionAndARecordingAndIsListed() throws Exception {
        MainActivity home = startAndSignIn("admin", "admin123");
        EventMainActivity clockIn = launch(EventMainActivity.class, openEntry(home, R.string.main_daily_sign_in));
        // Fix type 1 should show as GPS, and the coordinates should show as longitude then
        // latitude joined by a full-width comma.
        sendPosition(116.4, 39.9, 1, "北门");
        assertEquals("116.4，39.9", text(clockIn, R.id.tv_point));
        assertEquals("GPS定位", text(clockIn, R.id.locationType));

        // The location link starts `WebActivity` with an encrypted JSON `param`.
        // `StubServer.decrypt` reads it back so the page type and the sent longitude can be
        // checked.
        clockIn.findViewById(R.id.tv_event_location_go).performClick();
        Intent map = shadowOf(clockIn).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), map.getComponent().getClassName());
        JSONObject page = new JSONObject(StubServer.decrypt(map.getStringExtra("param")));
        assertEquals("shijian", page.getString("type"));
        assertEquals(116.4, page.getDouble("x"), 0);

        // Only the name of the recording comes back, and that name is the key the stub server
        // stores the upload under.
        String recording = recordAudio(clockIn);
        ((EditText) clockIn.findViewById(R.id.et_descContent)).setText("到岗");
        clockIn.findViewById(R.id.tvConfirm).performClick();
        // The submit completes off the click, so the test polls until the screen finishes before
        // reading its result code.
        waitFor(clockIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(clockIn).getResultCode());
        // The helper wrote four bytes, so a non-empty stored file shows the recording really went
        // up.
        assertTrue(server.storedFile(recording).length > 0);

        // Row 0 is expected to be the newest clock-in. Its attachments are just the recording, and
        // its `getY` is the latitude sent.
        DailySignInBean newest = bean(openRow(openRecords(home), 0));
        assertEquals(recording, newest.getAttaches());
        assertEquals("到岗", newest.getRemark());
        assertEquals("北门", newest.getAddress());
        assertEquals(39.9, newest.getY(), 0);
    }

    @Test
    public void recordsListTheUsersClockInsAndARowOpensItsEdit() {
        DailySignInRecordActivity list = openRecords(startAndSignIn("admin", "admin123"));
        RecyclerView rows = list.findViewById(R.id.rvList);
        // The last row is the seeded clock-in.
        int last = rows.getAdapter().getItemCount() - 1;
        // Without a measure and layout pass, `findViewByPosition` has no laid-out child and
        // returns null.
        layOut(list);
        assertEquals("2024-05-06", text(rows.getLayoutManager().findViewByPosition(last), R.id.tv_id));
        Intent edit = openRow(list, last);
        assertEquals("dailySignInModify", edit.getStringExtra("goto"));
        // The seeded entry's bean carries FID 1, and the edit intent routes to the modify mode
        // through `goto`.
        assertEquals(1, bean(edit).getFID());
    }

    @Test
    public void editingAClockInUploadsOnlyTheNewFileAndTheListShowsTheChange() throws Exception {
        DailySignInRecordActivity list = openRecords(startAndSignIn("admin", "admin123"));
        // `seeded` is the position of the last row, which holds the seeded entry. Later tests
        // re-read that same position after the list reloads.
        int seeded = ((RecyclerView) list.findViewById(R.id.rvList)).getAdapter().getItemCount() - 1;
        Intent edit = openRow(list, seeded);
        EventMainActivity modify = launch(EventMainActivity.class, edit);
        assertEquals("早班到岗", text(modify, R.id.et_descContent));
        // The seeded entry brings two existing attachments into the picture grid. In edit mode the
        // location link reads 刷新 and asks for a fresh position.
        assertEquals(2, ((GridView) modify.findViewById(R.id.gv_pic)).getAdapter().getCount());
        assertEquals("刷新", text(modify, R.id.tv_event_location_go));

        modify.findViewById(R.id.tv_event_location_go).performClick();
        sendPosition(116.5, 39.8, 2, "西门");
        assertEquals("116.5，39.8", text(modify, R.id.tv_point));
        String recording = recordAudio(modify);
        ((EditText) modify.findViewById(R.id.et_descContent)).setText("改为晚班");
        modify.findViewById(R.id.tvConfirm).performClick();
        waitFor(modify::isFinishing);
        assertTrue(server.storedFile(recording).length > 0);

        // The list only learns of the edit through this forwarded result, which stands in for
        // `onActivityResult` so it can reload.
        shadowOf(list).receiveResult(edit, shadowOf(modify).getResultCode(), null);
        // Polls because the list reloads from the server after the result arrives.
        waitFor(() -> "改为晚班".equals(bean(openRow(list, seeded)).getRemark()));
        DailySignInBean changed = bean(openRow(list, seeded));
        // The expected order is the new recording first, then the seeded names kept as they were,
        // e.g. `recording,gate.jpg,walk.mp4`.
        assertArrayEquals(new String[]{recording, "gate.jpg", "walk.mp4"}, changed.getAttaches().split(","));
        assertEquals(116.5, changed.getX(), 0);
    }

    @Test
    public void clockInRefusesWithoutPositionAndATapWithinTenSeconds() {
        MainActivity home = startAndSignIn("inspector", "inspect123");
        EventMainActivity clockIn = launch(EventMainActivity.class, openEntry(home, R.string.main_daily_sign_in));
        // For this user the media controls are hidden.
        assertEquals(View.GONE, clockIn.findViewById(R.id.ll_media_control).getVisibility());
        clockIn.findViewById(R.id.tvConfirm).performClick();
        // A submit before any fix is refused with a toast. The expected text keeps its trailing
        // space.
        assertEquals("事件坐标不能为空 ", ShadowToast.getTextOfLatestToast());

        // Fix type 0 should show as network cell positioning.
        sendPosition(116.4, 39.9, 0, "");
        assertEquals("网络基站定位", text(clockIn, R.id.locationType));
        clockIn.findViewById(R.id.tvConfirm).performClick();
        // A second tap within ten seconds only toasts. The first tap still submits, which is why
        // the screen goes on to finish.
        clockIn.findViewById(R.id.tvConfirm).performClick();
        assertEquals("重复提交，请在10秒之后在点击", ShadowToast.getTextOfLatestToast());
        waitFor(clockIn::isFinishing);
    }

    /** The broadcast GPSService sends for a fix. */
    private static void sendPosition(double lon, double lat, int type, String address) {
        // Builds the fix payload with X/Y and Lon/Lat both filled. For example, `(116.4, 39.9, 1,
        // "北门")` gives `{"X":116.4,"Y":39.9,"Lat":39.9,"Lon":116.4,"type":1}`.
        String data = "{\"X\":" + lon + ",\"Y\":" + lat + ",\"Lat\":" + lat + ",\"Lon\":" + lon + ",\"type\":" + type + "}";
        context().sendBroadcast(new Intent(BroadcastConstant.BORADCAST_ACTION_WEBVIEW_LOCATION_MODEL)
                .setPackage(context().getPackageName()).putExtra("data", data).putExtra("address", address));
        // Idling the main looper runs the registered receivers before the caller asserts on the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the recording cell and records in MediaRecordActivity; returns the file's name. */
    private static String recordAudio(Activity host) throws Exception {
        // Cell 0 of the audio grid is the one that opens the recorder, and the intent it starts is
        // captured to launch that screen.
        tap(host, host.findViewById(R.id.gv_audio), 0);
        Intent recorder = shadowOf(host).getNextStartedActivity();
        MediaRecordActivity media = launch(MediaRecordActivity.class, recorder);
        // `System.nanoTime` keeps the names apart when one test records twice.
        File file = new File(context().getExternalFilesDir(null), "UV1_" + System.nanoTime() + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        // Calls the callback directly with the path, a 4000 ms duration and the file name, in
        // place of a real recording.
        media.onRecord(file.getPath(), 4000L, file.getName());   // as AudioRecordFragment reports it
        // Going back ends the recorder with its result. That result is then handed to the host by
        // hand, as the framework would on return.
        media.onBackPressed();
        shadowOf(host).receiveResult(recorder, shadowOf(media).getResultCode(), shadowOf(media).getResultIntent());
        return file.getName();
    }

    /** From the clock-in screen's menu item 打卡记录; waits for the rows. */
    private static DailySignInRecordActivity openRecords(MainActivity home) {
        // Lays the screen out before the toolbar's menu item is looked up and clicked.
        EventMainActivity clockIn = launch(EventMainActivity.class, openEntry(home, R.string.main_daily_sign_in));
        layOut(clockIn);
        clockIn.findViewById(R.id.toolbar).findViewById(R.id.daily_sign_in_record).performClick();
        DailySignInRecordActivity list = launch(DailySignInRecordActivity.class, shadowOf(clockIn).getNextStartedActivity());
        RecyclerView rows = list.findViewById(R.id.rvList);
        // The rows arrive from the server after the screen starts, so callers get the list only
        // once it is non-empty.
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        return list;
    }

    private static Intent openRow(DailySignInRecordActivity list, int position) {
        tap(list, list.findViewById(R.id.rvList), position);
        // Returns null when the tap started nothing.
        return shadowOf(list).getNextStartedActivity();
    }

    private static DailySignInBean bean(Intent edit) {
        // The edit intent nests the bean under `bean` inside a bundle extra named `extra`.
        return edit.getBundleExtra("extra").getParcelable("bean");
    }

    /** A finger tap on a list row. */
    private static void tap(Activity activity, RecyclerView list, int position) {
        // Advances the main looper a second so delayed posts settle before row positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layOut(activity);
        View row = list.getLayoutManager().findViewByPosition(position);
        // Taps the row's centre in the list's coordinates. For example, a row at left 0 with width
        // 480 gives x = 240.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point, both sent to the list, form a tap for
        // any item touch listener.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void layOut(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // An exact 480×3000 pixel window is tall enough that a short list lays out every row, so
        // the last position can also be found.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 3000);
    }
}
