/*
 * Robolectric tests that drive the event screens end to end: the event home with its new-event
 * count, the report form, the record list with its filters and paging, the details with claim and
 * feedback, the person chooser, the recorder, the picture viewer and the video player. Each test
 * signs in through the shared helpers, launches each screen from the intent the previous one
 * recorded, and uses waitFor wherever an answer from `server` arrives asynchronously. Results from
 * child screens never flow back on their own, so the tests hand them over with receiveResult. The
 * two nested shadow classes take effect only in the tests whose @Config names them.
 */
package com.evlalio.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.weldalia.exoplayer2lib.ExoPlayerActivity;

import com.evlalio.bean.EventRecordBean;
import com.evlalio.bean.ImageGridData;
import com.evlalio.bean.PersonBean;
import com.evlalio.component.web.JSCallAndroid;
import com.evlalio.component.web.WebActivity;
import com.evlalio.fragment.EventRecordList;
import com.evlalio.until.Contants;
import com.evlalio.until.SharedUtils;
import com.evlalio.until.view.voice.CaptureLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import quarelor.system.dlgk.com.arcgis_app.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The event jobs from the home entry 事件管理 and the map page's calls, against the stand-in,
 * then the rules they rest on (list filters and paging, refused reports, claims and answers,
 * the single handler).
 */
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest extends AppTestSupport {

    /**
     * The badge must show the count stored during the silent sign-in, before any list is opened;
     * the same home screen then serves both the record entry and the report form.
     */
    @Test
    public void eventHomeShowsTheStoredCountAndOpensListAndReport() {
        // The first sign-in stores the credentials that let the following splash start sign in
        // without a form.
        startAndSignIn("admin", "admin123");
        // The next start signs in silently and stores the count of new events.
        MainActivity home = launch(MainActivity.class, waitForNextStarted(launch(SplashActivity.class, null)));
        EventMainActivity events = launch(EventMainActivity.class, openEntry(home, R.string.main_event));
        TextView badge = events.findViewById(R.id.tv_event_new_num);
        assertTrue(badge.isShown());
        assertEquals("2", badge.getText().toString());
        click(events, R.id.ll_event_record);
        // getNextStartedActivity consumes the recorded intent, so the report check below starts
        // from a clean queue.
        assertEquals(EventListActivity.class.getName(), shadowOf(events).getNextStartedActivity().getComponent().getClassName());
        // The report form is a view inside the same EventMainActivity, so the action bar title
        // switching to 事件上报 is the proof that it opened.
        openReport(events);
        assertEquals("事件上报", events.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void mapPageOpensTheEventHomeAndReportsForADevice() {
        startAndSignIn("admin", "admin123");
        WebActivity page = Robolectric.buildActivity(WebActivity.class).get();
        JSCallAndroid android = new JSCallAndroid(page);
        // The web page's bridge starts EventMainActivity by intent; the test launches that intent
        // itself, because Robolectric only records the start.
        android.Event_Upload_Main();
        EventMainActivity home = launch(EventMainActivity.class, shadowOf(page).getNextStartedActivity());
        assertTrue(home.findViewById(R.id.ll_event_record).isShown());

        // The form joins longitude and latitude with a full-width comma: 120.5 and 30.25 become
        // "120.5，30.25".
        android.Event_Upload_Device("调压箱A", 12, 120.5, 30.25);
        EventMainActivity form = launch(EventMainActivity.class, shadowOf(page).getNextStartedActivity());
        assertEquals("调压箱A", text(form, R.id.tv_event_device));
        assertEquals("120.5，30.25", text(form, R.id.tv_point));
        fillForm(form, "阀门漏气", "调压箱阀门漏气");
        click(form, R.id.tvConfirm);
        // The upload is asynchronous, so the test waits for the success toast instead of asserting
        // it at once.
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView rows = openList().findViewById(R.id.my_recycler_view);
        // The new event must come first, so the list is ordered newest first.
        assertEquals("阀门漏气", visibleTexts(rows).get(0));
    }

    @Test
    public void recordListShowsTheProjectsEventsAndRenewsTheCount() {
        EventListActivity list = openList();
        RecyclerView rows = list.findViewById(R.id.my_recycler_view);
        // The first four texts in the window are the title, the two spinners showing 全部 and the
        // filter button.
        assertEquals(Arrays.asList("事件记录", "全部", "全部", "筛选"), visibleTexts(list.getWindow().getDecorView()).subList(0, 4));
        // Five rows make up the first page; paging adds more only when the list is scrolled to its
        // end.
        assertEquals(5, data(rows).size());
        // Each row shows, in order, type, reporter, time, level and status; the first row is the
        // newest event.
        assertEquals(Arrays.asList("标识缺失", "管理员", "2024-05-04 08:45:00", "轻微", "待领取"), visibleTexts(rows).subList(0, 5));
        // Reset on opening, then the count of the user's new events in his region.
        waitFor(() -> SharedUtils.getEventNewNum(list) == 1);
    }

    @Test
    public void detailsShowTheEventWithItsFiles() throws Exception {
        // Every media source reports 3000 ms, which the audio row shows as whole seconds, "3 \"".
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        EventListActivity list = openDetails(2);
        assertEquals(Arrays.asList("管道泄漏-管网", "待领取", "一般", "巡检员"), Arrays.asList(text(list, R.id.tv_event_type),
                text(list, R.id.tv_event_status), text(list, R.id.tv_event_level), text(list, R.id.tv_event_report_user)));

        ((GridView) list.findViewById(R.id.gv_event_pic)).performItemClick(null, 0, 0);
        // A picture tap opens the viewer in look mode with the event's picture names rather than
        // local files.
        Intent pictures = shadowOf(list).getNextStartedActivity();
        assertEquals("look", pictures.getStringExtra("type"));
        assertEquals(Arrays.asList("valve.png"), pictures.getStringArrayListExtra("picList"));

        RecyclerView audio = list.findViewById(R.id.gv_event_audio);
        assertEquals("3 \"", visibleTexts(audio).get(0));
        tapRow(audio, 0, 0);
        // Playing an audio row swaps its icon for an AnimationDrawable, which shows that playback
        // started.
        assertTrue(((ImageView) audio.findViewById(R.id.im_playVoice)).getDrawable() instanceof AnimationDrawable);

        // The video is fetched before the player starts, so the test waits with peek, which leaves
        // the intent queued, and then takes it.
        tapRow(list.findViewById(R.id.gv_event_video), 0, 0);
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        File video = new File(shadowOf(list).getNextStartedActivity().getStringExtra("MEDIA_URI"));
        // The player gets a local file whose bytes must match those the server stored.
        assertArrayEquals(server.storedFile("leak_site.mp4"), Files.readAllBytes(video.toPath()));
    }

    /**
     * Claiming makes the signed-in user the handler; the feedback then names a different handler,
     * and the list and details must both show that.
     */
    @Test
    public void claimThenFeedbackWithAPhotoAndAHandler() throws Exception {
        EventListActivity list = openDetails(2);
        // Claiming changes the status to 处理中 once the server answers, and the handler becomes the
        // signed-in admin.
        click(list, R.id.btn_event_receive);
        waitFor(() -> "处理中".equals(text(list, R.id.tv_event_status)));
        assertEquals("管理员", text(list, R.id.tv_event_handler));

        click(list, R.id.tv_event_handler_choose);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        // The extra tells the chooser which field it fills; here it is the handler choice.
        assertEquals("choose_receiver_handle", chooser.getStringExtra(PersonChooseActivity.TAG_PERSON_CHOOSE_RECEIVER));
        chosen(list, chooser, new PersonBean(4, "张工", true));
        assertEquals("张工", text(list, R.id.tv_event_handler_choose));
        ((EditText) list.findViewById(R.id.et_feedback_remark)).setText("已关阀，待抢修");
        pickPhoto(() -> ((GridView) list.findViewById(R.id.gv_feedback_pic)).performItemClick(null, 0, 0), "valve_closed.jpg");
        click(list, R.id.btn_event_feedback);

        // After the feedback the details are replaced by the list again, so the view is looked up
        // anew until it holds five rows.
        waitFor(() -> list.findViewById(R.id.my_recycler_view) != null && data(list.findViewById(R.id.my_recycler_view)).size() == 5);
        RecyclerView rows = list.findViewById(R.id.my_recycler_view);
        // Each row has five texts, so row 2, the event that was handled, spans entries 10 to 14;
        // the time at entry 12 is skipped.
        List<String> row = visibleTexts(rows).subList(10, 15);
        assertEquals(Arrays.asList("管道泄漏-管网", "巡检员", "一般", "已处理"), Arrays.asList(row.get(0), row.get(1), row.get(3), row.get(4)));
        assertTrue(server.storedFile("valve_closed.jpg") != null);
        tapRow(rows, 2, 0);
        waitFor(() -> "已处理".equals(text(list, R.id.tv_event_status)));
        assertEquals(Arrays.asList("张工", "已关阀，待抢修"), Arrays.asList(text(list, R.id.tv_event_handler), text(list, R.id.tv_event_handle_remark)));
        // Two pictures: the one the event was reported with and the feedback photo.
        assertEquals(2, ((GridView) list.findViewById(R.id.gv_event_pic)).getCount());
    }

    @Test
    public void reportSendsTheFormWithItsFilesAndTheEventIsListed() throws Exception {
        EventMainActivity events = openForm();
        // The location arrives as a GPS fix and is shown with every digit, along with its source
        // 定位 type.
        sendLocation(120.1234567, 30.7654321);
        assertEquals("120.1234567，30.7654321", text(events, R.id.tv_point));
        assertEquals("GPS定位", text(events, R.id.locationType));
        fillForm(events, "燃气泄漏", "调压箱有异味");
        ((Spinner) events.findViewById(R.id.spinner_event_level)).setSelection(2);
        click(events, R.id.tv_event_receiver_choose);
        chosen(events, shadowOf(events).getNextStartedActivity(), new PersonBean(1, "管理员", true), new PersonBean(4, "张工", true));
        // Chosen receivers are joined with an ASCII comma in the order they were returned.
        assertEquals("管理员,张工", text(events, R.id.tv_event_receiver_choose));
        pickPhoto(() -> ((GridView) events.findViewById(R.id.gv_pic)).performItemClick(null, 0, 0), "gas.jpg");
        handBackRecording(events, events.findViewById(R.id.gv_audio), "note.mp3");
        handBackRecording(events, events.findViewById(R.id.gv_video), "clip.mp4");

        click(events, R.id.tvConfirm);
        // After a successful upload the form gives way to the event home, whose record entry is
        // shown again.
        waitFor(() -> events.findViewById(R.id.ll_event_record) != null && events.findViewById(R.id.ll_event_record).isShown());
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        for (String name : new String[]{"gas.jpg", "note.mp3", "clip.mp4"}) assertTrue(server.storedFile(name) != null);

        EventListActivity list = launch(EventListActivity.class, new Intent(events, EventListActivity.class));
        RecyclerView rows = list.findViewById(R.id.my_recycler_view);
        waitFor(() -> rows.getAdapter() != null && data(rows).size() == 5);
        List<String> row = visibleTexts(rows).subList(0, 5);
        // Entries 0, 1, 3 and 4 of the newest row are type, reporter, level and status; the time
        // is skipped.
        assertEquals(Arrays.asList("燃气泄漏", "管理员", "紧急", "待领取"), Arrays.asList(row.get(0), row.get(1), row.get(3), row.get(4)));
        // The report raises the stored new-event count to 2, one more than the record-list test
        // sees.
        waitFor(() -> SharedUtils.getEventNewNum(list) == 2);
        tapRow(rows, 0, 0);
        // The details load asynchronously, so the test waits until the receivers appear before
        // checking the rest.
        waitFor(() -> "管理员,张工".equals(text(list, R.id.tv_event_receiver)));
        assertEquals("调压箱有异味", text(list, R.id.tv_event_desc));
        // Each kind of file handed to the form comes back as one entry in the details.
        assertEquals(1, ((GridView) list.findViewById(R.id.gv_event_pic)).getCount());
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.gv_event_audio)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.gv_event_video)).getAdapter().getItemCount());
    }

    /**
     * The recording tests need real output, so DeviceMediaRecorder writes bytes to the file when
     * the recorder stops.
     */
    @Test
    @Config(shadows = DeviceMediaRecorder.class)
    public void recordedVoiceAndVideoComeBackToTheForm() {
        // Without this grant the recorder screen cannot start recording audio.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every media source reports 2000 ms, which the voice screen and the form show as "2 \"".
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // A back camera and a high-quality profile for camera 0 are registered so that the video
        // recorder can open the camera and configure itself.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(60, 1, 2, 2, 3000000, 30, 640, 480, 3, 64000, 44100, 1));
        EventMainActivity events = openForm();
        RecyclerView voices = events.findViewById(R.id.gv_audio);
        RecyclerView videos = events.findViewById(R.id.gv_video);

        // The record helper holds the button for 2.6 s of looper time, so each recording is at
        // least 2000 ms long.
        MediaRecordActivity voice = record(events, voices, "语音录制");
        assertEquals("2 \"", text(voice, R.id.tv_voice_time));
        MediaRecordActivity video = record(events, videos, "视频录制");

        // Both recorders return the same three extras: a non-empty file, its name and its
        // duration.
        for (MediaRecordActivity recorder : new MediaRecordActivity[]{voice, video}) {
            Intent result = shadowOf(recorder).getResultIntent();
            File file = new File(result.getStringExtra(MediaRecordActivity.TAG_NOTIFY_PATH));
            assertTrue(file.length() > 0);
            assertEquals(file.getName(), result.getStringExtra(MediaRecordActivity.TAG_NOTIFY_NAME));
            assertTrue(result.getLongExtra(MediaRecordActivity.TAG_NOTIFY_TIME, 0) >= 2000);
        }
        // Voice recordings are saved as .mp3 and videos as .mp4.
        assertTrue(shadowOf(voice).getResultIntent().getStringExtra(MediaRecordActivity.TAG_NOTIFY_NAME).endsWith(".mp3"));
        assertTrue(shadowOf(video).getResultIntent().getStringExtra(MediaRecordActivity.TAG_NOTIFY_NAME).endsWith(".mp4"));
        // The results were delivered with receiveResult; idling lets the form's lists rebind
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 \"", visibleTexts(voices).get(0));
        // Video rows are labelled with the file name, where voice rows show the duration.
        assertEquals(shadowOf(video).getResultIntent().getStringExtra(MediaRecordActivity.TAG_NOTIFY_NAME), visibleTexts(videos).get(0));
    }

    /**
     * The DeviceGallery shadow records which paths are saved to the gallery, so the save in look
     * mode can be checked.
     */
    @Test
    @Config(shadows = DeviceGallery.class)
    public void pictureViewerSavesInLookModeAndReturnsDeletedIndexes() throws Exception {
        EventMainActivity events = openForm();
        GridView pics = events.findViewById(R.id.gv_pic);
        // The add cell is always last, so each pick taps position count - 1 and the pictures fill
        // positions 0, 1 and 2.
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) pickPhoto(() -> pics.performItemClick(null, pics.getCount() - 1, 0), name);
        // A tap on an existing picture, here b.jpg, opens the viewer in edit mode, where delete is
        // offered.
        pics.performItemClick(null, 1, 0);
        Intent edit = shadowOf(events).getNextStartedActivity();
        ShowBigImageActivity viewer = launch(ShowBigImageActivity.class, edit);
        shadowOf(viewer).clickMenuItem(R.id.delete);
        viewer.onBackPressed();
        // The viewer returns the indexes it deleted, measured in the list it was given: b.jpg at
        // index 1.
        assertEquals(Arrays.asList(1), shadowOf(viewer).getResultIntent().getIntegerArrayListExtra(ShowBigImageActivity.TAG_DELETE_PIC_ACTION));
        // Handing the result back makes the form drop index 1, leaving a.jpg and c.jpg.
        shadowOf(events).receiveResult(edit, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        pics.performItemClick(null, 0, 0);
        // fixPicList carries the form's current pictures into the viewer, so it shows what the
        // form kept.
        List<ImageGridData> left = shadowOf(events).getNextStartedActivity().getParcelableArrayListExtra("fixPicList");
        assertEquals(Arrays.asList("a.jpg", "c.jpg"), Arrays.asList(new File(left.get(0).getFilePath()).getName(), new File(left.get(1).getFilePath()).getName()));

        Intent look = new Intent(events, ShowBigImageActivity.class).putExtra("type", "look")
                .putStringArrayListExtra("picList", new ArrayList<>(Arrays.asList("valve.png")));
        ShowBigImageActivity looking = launch(ShowBigImageActivity.class, look);
        shadowOf(Looper.getMainLooper()).idle();
        // Look mode hides delete, because the pictures come from the event and are not the form's
        // files.
        assertFalse(menuItem(looking, R.id.delete).isVisible());
        ViewGroup pager = looking.findViewById(R.id.vp_showImage);
        // A long press opens the bottom sheet whose confirm button saves the picture.
        pager.getChildAt(0).performLongClick();
        ((BottomSheetDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_save_ok).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Saved pictures are written under Contants.getPath() with a "D_" prefix, and that same
        // path is what goes into the gallery.
        File[] saved = new File(Contants.getPath()).listFiles((dir, name) -> name.startsWith("D_"));
        assertEquals(Arrays.asList(saved[0].getPath()), DeviceGallery.added);
    }

    /**
     * The player is checked with a local file and with a server URL.
     */
    @Test
    public void videoPlayerPlaysAFileOrAUrl() throws Exception {
        String file = newFile("clip.mp4").getPath();
        String url = server.url() + "/image_view/leak_site.mp4";
        for (String media : new String[]{file, url}) {
            Intent play = new Intent(context(), ExoPlayerActivity.class).putExtra("MEDIA_URI", media);
            PlayerView view = launch(ExoPlayerActivity.class, play).findViewById(R.id.media_player_view);
            String uri = view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString();
            assertEquals(media == url ? url : "file://" + file, uri);
            assertTrue(view.getPlayer().getPlayWhenReady());
        }
    }

    /**
     * The chooser builds a tree of departments and people, counts the selection, lets it be
     * reviewed and trimmed, and returns it to the form.
     */
    @Test
    public void personChooserBuildsTheTreeAndReturnsTheSelection() {
        EventMainActivity events = openForm();
        PersonChooseActivity chooser = openChooser(events, R.id.tv_event_receiver_choose);
        RecyclerView tree = chooser.findViewById(R.id.person_list_recycleView);
        // Only top-level nodes show at first: departments with their headcount, and people as
        // "name:id".
        assertEquals(Arrays.asList("运维部(4人)", "抢修队(2人)", "施工员:10", "王主任:6"), visibleTexts(tree));
        // The iv icon expands a department and shows its people and sub-departments.
        row(tree, "运维部(4人)").findViewById(R.id.iv).performClick();
        check(tree, "李工:5");
        check(tree, "王主任:6");
        row(tree, "管网组(2人)").findViewById(R.id.iv).performClick();
        check(tree, "张工:4");
        assertEquals("已选择：3个", text(chooser, R.id.tv_selected_number));

        // Tapping the count opens the review list, titled with the number chosen.
        click(chooser, R.id.tv_selected_number);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已选择3人", chooser.getSupportActionBar().getTitle().toString());
        RecyclerView selected = chooser.findViewById(R.id.person_look_list_recycleView);
        List<String> names = visibleTexts(selected);
        // Each selected row holds two texts, so a name's text index divided by 2 gives its row;
        // show_delete removes that person.
        tapRow(selected, names.indexOf("王主任") / 2, R.id.show_delete);
        click(chooser, R.id.tv_look_confirm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已选择：2个", text(chooser, R.id.tv_selected_number));
        // Removing someone in the review list also unchecks them in the tree.
        assertFalse(((CheckBox) row(tree, "王主任:6").findViewById(R.id.cb_top_level_person_check)).isChecked());

        click(chooser, R.id.btn_confirm);
        assertTrue(chooser.isFinishing());
        shadowOf(events).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // The returned names are joined with an ASCII comma in tree order.
        assertEquals("李工,张工", text(events, R.id.tv_event_receiver_choose));

        // confirmed again before the tree is in: the selection it was given comes back
        CountDownLatch held = new CountDownLatch(1);
        // This answer blocks until the latch opens, so the tree is still empty when confirm is
        // clicked below.
        server.addHandler("event_fetch_receiver_persons", p -> {
            held.await();
            return JsonParser.parseString("{\"ret\":0,\"message\":\"ok\",\"data\":[]}");
        });
        click(events, R.id.tv_event_receiver_choose);
        Intent again = shadowOf(events).getNextStartedActivity();
        PersonChooseActivity early = launch(PersonChooseActivity.class, again);
        click(early, R.id.btn_confirm);
        // Opening the latch after the check lets the blocked server call finish.
        held.countDown();
        assertTrue(early.isFinishing());
        shadowOf(events).receiveResult(again, shadowOf(early).getResultCode(), shadowOf(early).getResultIntent());
        // With no tree loaded, confirm returns the selection the chooser was started with.
        assertEquals("李工,张工", text(events, R.id.tv_event_receiver_choose));
    }

    @Test
    public void listFiltersByStatusReporterAndDays() {
        EventListActivity list = openList();
        RecyclerView rows = list.findViewById(R.id.my_recycler_view);
        ((Spinner) list.findViewById(R.id.spinner)).setSelection(3);
        waitFor(() -> titles(rows).equals(Arrays.asList("管道泄漏-管网", "管道锈蚀")));
        ((Spinner) list.findViewById(R.id.spinner_person)).setSelection(1);
        // No event matches reporter index 1 as well as that status, so the list shows only the
        // empty-view text.
        waitFor(() -> visibleTexts(rows).equals(Arrays.asList(list.getString(R.string.empty_view_text))));
        ((Spinner) list.findViewById(R.id.spinner_person)).setSelection(0);
        waitFor(() -> titles(rows).equals(Arrays.asList("管道泄漏-管网", "管道锈蚀")));
        ((Spinner) list.findViewById(R.id.spinner)).setSelection(0);
        waitFor(() -> data(rows).size() == 5);

        // The date range 2024-05-01 to 2024-05-03 keeps exactly two events.
        filter(list, "2024-05-01", "2024-05-03", "");
        waitFor(() -> titles(rows).equals(Arrays.asList("路面塌陷", "管道泄漏-管网")));

        // with no reporters to filter by, the list still loads
        server.addHandler("event_fetch_receiver_persons", p -> JsonParser.parseString("{\"ret\":0,\"message\":\"ok\",\"data\":[]}"));
        openList();
    }

    @Test
    public void listPagesWithLoadMoreRefreshAndFilterFromPageOne() {
        EventListActivity list = openList();
        RecyclerView rows = list.findViewById(R.id.my_recycler_view);
        // Scrolling to the last of five rows loads the next page, which holds one more event.
        rows.scrollToPosition(4);
        waitFor(() -> data(rows).size() == 6);
        assertEquals("管道锈蚀", ((EventRecordBean) data(rows).get(5)).getType());
        rows.scrollToPosition(0);
        ((EventRecordList) list.getSupportFragmentManager().findFragmentById(R.id.fl_main)).onRefresh();
        waitFor(() -> data(rows).size() == 5);
        assertFalse(((SwipeRefreshLayout) list.findViewById(R.id.swipe_container)).isRefreshing());
        rows.scrollToPosition(4);
        waitFor(() -> data(rows).size() == 6);
        // A filter restarts from page one, so although six rows had been loaded only the one
        // matching event remains.
        filter(list, "开始日期", "结束日期", "锈蚀");
        waitFor(() -> titles(rows).equals(Arrays.asList("管道锈蚀")));
    }

    /**
     * Checking a department selects all of its people, including those in sub-departments.
     */
    @Test
    public void departmentChoiceKeepsItsPeople() {
        EventMainActivity events = openForm();
        PersonChooseActivity chooser = openChooser(events, R.id.tv_event_receiver_choose);
        RecyclerView tree = chooser.findViewById(R.id.person_list_recycleView);
        check(tree, "运维部(4人)");
        row(tree, "运维部(4人)").findViewById(R.id.iv).performClick();
        row(tree, "管网组(2人)").findViewById(R.id.iv).performClick();
        // Unchecking one of the four people leaves three selected.
        check(tree, "张工:4");
        assertEquals("已选择：3个", text(chooser, R.id.tv_selected_number));
        check(tree, "运维部(4人)");
        // After two more taps on the department, all four of its people are selected again.
        check(tree, "运维部(4人)");
        assertEquals("已选择：4个", text(chooser, R.id.tv_selected_number));
    }

    @Test
    public void reportIsRefusedWithoutPositionOrDescription() throws Exception {
        EventMainActivity events = openForm();
        fillForm(events, "燃气泄漏", "调压箱有异味");
        click(events, R.id.tvConfirm);
        // The position check comes before the description check; the expected toast text ends with
        // a space.
        assertEquals("事件坐标不能为空 ", ShadowToast.getTextOfLatestToast());
        sendLocation(120.5, 30.5);
        // A description of only spaces counts as empty.
        fillForm(events, "燃气泄漏", "  ");
        click(events, R.id.tvConfirm);
        assertEquals("事件描述不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(events.findViewById(R.id.tvConfirm).isShown());
        RecyclerView rows = openList().findViewById(R.id.my_recycler_view);
        // Neither refused report reached the server, so the newest event is unchanged.
        assertEquals("标识缺失", visibleTexts(rows).get(0));
    }

    @Test
    public void claimAndFeedbackAreRefusedWhereTheRulesSay() {
        // Row 1 is an event the admin has not claimed and is not a receiver of.
        EventListActivity list = openDetails(1);
        // An empty remark is refused locally, before any request is sent.
        click(list, R.id.btn_event_feedback);
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) list.findViewById(R.id.et_feedback_remark)).setText("已处理");
        click(list, R.id.btn_event_feedback);
        // With a remark, the feedback is refused because the event has not been claimed.
        waitFor(() -> "事件尚未领取".equals(ShadowToast.getTextOfLatestToast()));
        click(list, R.id.btn_event_receive);
        // The claim is refused because the admin is not a receiver, and the status stays 待领取.
        waitFor(() -> "您不是该事件的接收人".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("待领取", text(list, R.id.tv_event_status));
    }

    /**
     * The handler chooser counts everyone checked and refuses any answer other than exactly one
     * person.
     */
    @Test
    public void handlerChoiceTakesOnlyOnePerson() {
        EventListActivity list = openDetails(2);
        PersonChooseActivity chooser = openChooser(list, R.id.tv_event_handler_choose);
        RecyclerView tree = chooser.findViewById(R.id.person_list_recycleView);
        check(tree, "王主任:6");
        row(tree, "抢修队(2人)").findViewById(R.id.iv).performClick();
        check(tree, "赵师傅:7");
        click(chooser, R.id.btn_confirm);
        // Two people are checked, so confirm is refused and the chooser stays open.
        assertEquals("只能选择一个人员", ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.isFinishing());
        // Unchecking 王主任 leaves 赵师傅 as the only one, so confirm now returns him.
        check(tree, "王主任:6");
        click(chooser, R.id.btn_confirm);
        ArrayList<PersonBean> result = shadowOf(chooser).getResultIntent().getParcelableArrayListExtra(PersonChooseActivity.TAG_PERSON_CHOOSE);
        assertEquals(1, result.size());
        assertEquals("赵师傅", result.get(0).getName());
    }

    /** Signs in as admin and opens 事件管理 -> 事件记录 once its first page is in. */
    private static EventListActivity openList() {
        // Each call signs in again, so the list always reflects admin's view.
        MainActivity home = startAndSignIn("admin", "admin123");
        EventMainActivity events = launch(EventMainActivity.class, openEntry(home, R.string.main_event));
        click(events, R.id.ll_event_record);
        EventListActivity list = launch(EventListActivity.class, shadowOf(events).getNextStartedActivity());
        RecyclerView rows = list.findViewById(R.id.my_recycler_view);
        // The adapter is attached only once the first page arrives, so it is checked before its
        // data.
        waitFor(() -> rows.getAdapter() != null && data(rows).size() == 5);
        return list;
    }

    /** The list, then the details of one row. */
    private static EventListActivity openDetails(int position) {
        EventListActivity list = openList();
        tapRow(list.findViewById(R.id.my_recycler_view), position, 0);
        // The details load asynchronously; a non-empty status means they are shown.
        waitFor(() -> list.findViewById(R.id.tv_event_status) != null && text(list, R.id.tv_event_status).length() > 0);
        return list;
    }

    /** Signs in as admin and opens 事件管理 -> 事件上报. */
    private static EventMainActivity openForm() {
        // The report form opens from a fresh sign-in and event home.
        return openReport(launch(EventMainActivity.class, openEntry(startAndSignIn("admin", "admin123"), R.string.main_event)));
    }

    private static EventMainActivity openReport(EventMainActivity events) {
        click(events, R.id.ll_event_upload);
        // Idling runs the click's posted work before polling the level spinner.
        shadowOf(Looper.getMainLooper()).idle();
        // The level spinner is filled asynchronously, and the form is ready only once it holds
        // three entries.
        waitFor(() -> ((Spinner) events.findViewById(R.id.spinner_event_level)).getCount() == 3);
        return events;
    }

    private static void fillForm(Activity form, String type, String description) {
        ((EditText) form.findViewById(R.id.et_event_type)).setText(type);
        ((EditText) form.findViewById(R.id.et_descContent)).setText(description);
    }

    /** The person chooser's answer as PersonChooseActivity returns it. */
    private static void chosen(Activity caller, Intent chooser, PersonBean... persons) {
        // The chooser returns its people as a parcelable list under TAG_PERSON_CHOOSE with
        // RESULT_OK.
        shadowOf(caller).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(PersonChooseActivity.TAG_PERSON_CHOOSE, new ArrayList<>(Arrays.asList(persons))));
    }

    /**
     * From the form's add cell: the recording screen, press and hold the button for two seconds,
     * confirm, go back; the result goes to the form.
     */
    private static MediaRecordActivity record(EventMainActivity form, RecyclerView list, String title) {
        // Row 0 is the add cell that starts the recorder.
        tapRow(list, 0, 0);
        Intent start = shadowOf(form).getNextStartedActivity();
        MediaRecordActivity recorder = launch(MediaRecordActivity.class, start);
        assertEquals(title, recorder.getSupportActionBar().getTitle().toString());
        // In the CaptureLayout, child 0 is the record button and child 2 is the confirm button.
        ViewGroup bar = find(recorder.getWindow().getDecorView(), CaptureLayout.class);
        View button = bar.getChildAt(0);
        // Down and up events carry the current uptime so that the press lasts as long as the
        // looper is advanced.
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // 2600 ms of looper time keeps the press above the 2000 ms the tests expect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        bar.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Going back finishes the recorder with its result set.
        recorder.onBackPressed();
        assertTrue(recorder.isFinishing());
        // The result is handed to the form by hand, the same way a finished child screen would
        // deliver it.
        shadowOf(form).receiveResult(start, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        return recorder;
    }

    /** The first line of each shown row. */
    private static List<String> titles(RecyclerView rows) {
        // Rows without a tv_layer_name, such as the empty view, add no title.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.tv_layer_name);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    /** The device's gallery: takes the pictures that are saved to it. */
    @Implements(MediaStore.Images.Media.class)
    public static class DeviceGallery {
        /**
         * Paths in the order they were saved to the gallery.
         */
        static final List<String> added = new ArrayList<>();

        @Implementation
        protected static String insertImage(ContentResolver resolver, String path, String name, String description) {
            added.add(path);
            // The returned URI is numbered by how many pictures have been saved.
            return "content://media/external/images/media/" + added.size();
        }
    }

    /** The device's recorder: what it records is in the output file once it stops. */
    @Implements(MediaRecorder.class)
    public static class DeviceMediaRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            // The bytes are written after super.stop(), so the output file is non-empty once the
            // recorder has stopped.
            super.stop();
            try {
                Files.write(new File(getOutputPath()).toPath(), new byte[]{1, 2, 3, 4});
            } catch (IOException e) {
                // stop() cannot throw a checked exception, so a write failure is wrapped in an
                // unchecked one.
                throw new UncheckedIOException(e);
            }
        }
    }
}
