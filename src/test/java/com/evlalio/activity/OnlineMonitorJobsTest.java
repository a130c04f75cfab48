/*
 * Exercises the online monitor screen against the stub server. openSummary signs in, opens the
 * entry from the home screen and waits for the grouped summary. Each test then taps a count in a
 * group row to open a device list, filters through the popup, or taps a status to reach the map
 * page. Lists are read as visible texts, and row idles the main looper first so the RecyclerView
 * has laid out its children. The summary and the lists live in one activity, so back returns from
 * a list to the summary.
 */
package com.evlalio.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evlalio.component.web.WebActivity;
import com.evlalio.until.SharedUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import quarelor.system.dlgk.com.arcgis_app.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 在线监测: the RTU summary by group, the device lists by status, and the map page at a device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class OnlineMonitorJobsTest extends AppTestSupport {

    @Test
    public void summaryCountsEachGroupsDevicesByStatus() throws Exception {
        OnlineMonitorActivity monitor = openSummary("admin", "admin123");
        assertEquals("在线监测", monitor.getSupportActionBar().getTitle());
        // Each group shows its name, a total, then the normal, alarm and warning counts. For
        // pressure, 1 normal, 0 alarm, 1 warning and 1 offline make its total of 3.
        assertEquals(Arrays.asList("压力监测", "共计：3/离线：1", "1台", "正常", "0台", "报警", "1台", "预警", "全部设备 >",
                "流量监测", "共计：2个", "1台", "正常", "1台", "报警", "0台", "预警", "全部设备 >"), summary(monitor));
        // The stored count follows the summary: 2 here, 1 once only flow is shown, and 0 when
        // nothing is shown.
        assertEquals(2, SharedUtils.getRTUNewNum(monitor));

        shadowOf(monitor).clickMenuItem(R.id.ab_search);
        confirmFilter("流量", null);
        waitFor(() -> !summary(monitor).contains("压力监测"));
        assertEquals("流量监测", summary(monitor).get(0));
        assertEquals(1, SharedUtils.getRTUNewNum(monitor));

        SwipeRefreshLayout swipe = monitor.findViewById(R.id.swipeLayout);
        // The refresh listener is private, so it is read by reflection and called as a swipe would
        // call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        // The filter still applies after a refresh.
        assertEquals("流量监测", summary(monitor).get(0));
    }

    @Test
    public void countOpensTheGroupsDevicesAndTheirFilterAppliesToThem() {
        OnlineMonitorActivity monitor = openSummary("admin", "admin123");
        row(monitor, R.id.monitor_online_recycle, 0).findViewById(R.id.tv_check_record_desc).performClick();
        assertEquals("全部列表", monitor.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("东区1号压力计", "东区2号压力计", "东区3号压力计"), deviceNames(monitor));

        monitor.findViewById(R.id.iv_filter).performClick();
        confirmFilter("3号", null);
        assertEquals(Arrays.asList("东区3号压力计"), deviceNames(monitor));
        // Device 3 is the one that is offline.
        assertEquals("离线", ((TextView) row(monitor, R.id.recycleView, 0).findViewById(R.id.tv_dev_status)).getText().toString());
    }

    @Test
    public void statusOpensTheMapPageAtTheDevice() throws Exception {
        OnlineMonitorActivity monitor = openSummary("admin", "admin123");
        row(monitor, R.id.monitor_online_recycle, 1).findViewById(R.id.ll_alarm_count).performClick();
        assertEquals("报警列表-流量监测", monitor.getSupportActionBar().getTitle());
        View status = row(monitor, R.id.recycleView, 0).findViewById(R.id.tv_dev_status);
        assertEquals("报警", ((TextView) status).getText().toString());

        // The status is tapped through the list's own touch handling.
        tap(monitor.findViewById(R.id.recycleView), status);
        Intent map = shadowOf(monitor).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), map.getComponent().getClassName());
        String param = map.getStringExtra("param");
        // param is encrypted; the stub server decrypts it into the JSON the map page reads.
        assertEquals(server.url() + "/app/index.html?param=" + param, map.getStringExtra("url"));
        JSONObject page = new JSONObject(StubServer.decrypt(param));
        assertEquals("onlineMonitor", page.getString("type"));
        assertEquals("RTU-F01", page.getString("devId"));
        assertEquals(13524100.5, page.getDouble("x"), 0);
        assertEquals(3662500.2, page.getDouble("y"), 0);
        assertEquals(3857, page.getInt("spatialReference"));
    }

    @Test
    public void offlineDevicesCountInTheGroupButStayOutOfItsStatusLists() {
        OnlineMonitorActivity monitor = openSummary("admin", "admin123");
        // ll_total_count opens the normal list, which leaves out offline device 3.
        row(monitor, R.id.monitor_online_recycle, 0).findViewById(R.id.ll_total_count).performClick();
        assertEquals("正常列表-压力监测", monitor.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("东区1号压力计"), deviceNames(monitor));

        monitor.onBackPressed();
        waitFor(() -> summary(monitor).contains("压力监测"));
        row(monitor, R.id.monitor_online_recycle, 0).findViewById(R.id.tv_layer_task_desc).performClick();
        assertEquals("离线列表", monitor.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("东区3号压力计"), deviceNames(monitor));

        monitor.onBackPressed();
        waitFor(() -> summary(monitor).contains("流量监测"));
        // On the flow group, which reports no offline count, the tap opens no list and the title
        // stays.
        row(monitor, R.id.monitor_online_recycle, 1).findViewById(R.id.tv_layer_task_desc).performClick();
        assertEquals("在线监测", monitor.getSupportActionBar().getTitle());
    }

    @Test
    public void eachUserSeesItsOwnProjectAndRegionAndAnEmptyAnswerShowsNoData() {
        OnlineMonitorActivity monitor = openSummary("inspector", "inspect123");
        // The inspector's answer holds a single pressure device, in alarm.
        assertEquals(Arrays.asList("压力监测", "共计：1个", "0台", "正常", "1台", "报警", "0台", "预警", "全部设备 >"), summary(monitor));

        shadowOf(monitor).clickMenuItem(R.id.ab_search);
        confirmFilter("东区", null);
        // An empty answer shows the no-data view and leaves the list with no texts.
        waitFor(() -> monitor.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
        assertTrue(summary(monitor).isEmpty());
        assertEquals(0, SharedUtils.getRTUNewNum(monitor));
    }

    @Test
    public void listDayFilterKeepsThatDaysDevicesAndResetShowsAllAgain() {
        OnlineMonitorActivity monitor = openSummary("admin", "admin123");
        row(monitor, R.id.monitor_online_recycle, 0).findViewById(R.id.tv_check_record_desc).performClick();
        // The day is the first ten characters of the third device's date.
        String day = ((TextView) row(monitor, R.id.recycleView, 2).findViewById(R.id.tv_date)).getText().toString().substring(0, 10);

        monitor.findViewById(R.id.iv_filter).performClick();
        confirmFilter("", day);
        assertEquals(Arrays.asList("东区3号压力计"), deviceNames(monitor));

        monitor.findViewById(R.id.iv_reset).performClick();
        assertEquals(Arrays.asList("东区1号压力计", "东区2号压力计", "东区3号压力计"), deviceNames(monitor));
    }

    /** Signs in, taps 在线监测 on the home screen and waits for the summary's answer. */
    private static OnlineMonitorActivity openSummary(String user, String password) {
        Intent intent = openEntry(startAndSignIn(user, password), R.string.main_online_monitor);
        OnlineMonitorActivity monitor = launch(OnlineMonitorActivity.class, intent);
        waitFor(() -> !summary(monitor).isEmpty());
        return monitor;
    }

    private static List<String> summary(OnlineMonitorActivity monitor) {
        View list = monitor.findViewById(R.id.monitor_online_recycle);
        // A list missing from the current layout reads as empty, and the waits rely on that.
        return list == null ? Arrays.asList() : visibleTexts(list);
    }

    private static View row(OnlineMonitorActivity monitor, int list, int index) {
        // Idles first so that pending adapter updates are laid out. The index is a child position,
        // so only rows on screen can be reached.
        ShadowLooper.idleMainLooper();
        return ((RecyclerView) monitor.findViewById(list)).getChildAt(index);
    }

    private static List<String> deviceNames(OnlineMonitorActivity monitor) {
        RecyclerView rv = monitor.findViewById(R.id.recycleView);
        row(monitor, R.id.recycleView, 0);
        String[] names = new String[rv.getChildCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) rv.getChildAt(i).findViewById(R.id.tv_layer_name)).getText().toString();
        }
        return Arrays.asList(names);
    }

    /** In the open filter popup: a search text and, if given, one day; then 确定. */
    private static void confirmFilter(String search, String day) {
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // A day is applied by unchecking filter_type_choose and writing the date into
        // tv_selected_date. Without a day, both keep what the popup had.
        if (day != null) {
            ((CheckBox) popup.findViewById(R.id.filter_type_choose)).setChecked(false);
            ((TextView) popup.findViewById(R.id.tv_selected_date)).setText(day);
        }
        ((TextView) popup.findViewById(R.id.tv_search_text)).setText(search);
        popup.findViewById(R.id.tv_confirm).performClick();
    }

    /** A finger tap on the centre of target, a view inside the list. */
    private static void tap(RecyclerView list, View target) {
        int[] at = new int[2];
        int[] origin = new int[2];
        target.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // The position is relative to the list: the target's window position minus the list's,
        // plus half the target's size.
        float x = at[0] - origin[0] + target.getWidth() / 2f;
        float y = at[1] - origin[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, so it counts as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
