package com.evlalio.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlalio.until.SharedUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import quarelor.system.dlgk.com.arcgis_app.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The event jobs from the home entry 事件管理 and the map page's calls, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest extends AppTestSupport {

    @Test
    public void eventHomeShowsTheStoredCountAndOpensListAndReport() {
        startAndSignIn("admin", "admin123");
        // The next start signs in silently and stores the count of new events.
        MainActivity home = launch(MainActivity.class, waitForNextStarted(launch(SplashActivity.class, null)));
        EventMainActivity events = launch(EventMainActivity.class, openEntry(home, R.string.main_event));
        TextView badge = events.findViewById(R.id.tv_event_new_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        events.findViewById(R.id.ll_event_record).performClick();
        assertEquals(EventListActivity.class.getName(), shadowOf(events).getNextStartedActivity().getComponent().getClassName());
        events.findViewById(R.id.ll_event_upload).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(events.findViewById(R.id.tvConfirm).isShown());
    }

    @Test
    public void recordListLoadsTheProjectsEvents() {
        EventListActivity list = openList();
        RecyclerView rows = list.findViewById(R.id.my_recycler_view);
        System.out.println("ROWS " + rows.getAdapter().getItemCount() + visibleTexts(rows));
        System.out.println("ALL " + visibleTexts(list.getWindow().getDecorView()));
        System.out.println("COUNT " + SharedUtils.getEventNewNum(list));
    }

    @Test
    public void detailsShowTheEventWithItsFiles() {
        EventListActivity list = openList();
        RecyclerView rows = list.findViewById(R.id.my_recycler_view);
        tapRow(rows, 2);
        waitFor(() -> list.findViewById(R.id.tv_event_status) != null && ((TextView) list.findViewById(R.id.tv_event_status)).length() > 0);
        System.out.println("DETAILS " + visibleTexts(list.findViewById(R.id.fl_main)));
        RecyclerView audio = list.findViewById(R.id.gv_event_audio);
        RecyclerView video = list.findViewById(R.id.gv_event_video);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("AUDIO " + audio.getAdapter().getItemCount() + " VIDEO " + video.getAdapter().getItemCount() + " h " + video.getHeight());
        tapRow(video, 0);
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent player = shadowOf(list).getNextStartedActivity();
        System.out.println("PLAYER " + player + " " + player.getExtras());
    }

    /** Taps the middle of a list row as a finger would. */
    private static void tapRow(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private EventListActivity openList() {
        MainActivity home = startAndSignIn("admin", "admin123");
        EventMainActivity events = launch(EventMainActivity.class, openEntry(home, R.string.main_event));
        events.findViewById(R.id.ll_event_record).performClick();
        EventListActivity list = launch(EventListActivity.class, shadowOf(events).getNextStartedActivity());
        RecyclerView rows = list.findViewById(R.id.my_recycler_view);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 1);
        return list;
    }
}
