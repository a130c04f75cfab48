/*
 * Drives the patrol module through Robolectric from sign-in to upload. Each simulated fix is
 * broadcast by GPSService, stored as a pending point and sent to the server. The map page, opened
 * from the home entry, starts, records and ends a patrol through its web bridge and chrome client.
 * Two @Before steps run first: one notes how much the server already holds, the other clears the
 * module's static singletons. sentPoints and sentRecords then read only what a test added after
 * that mark, and walk() moves the test's own latitude track north one step at a time.
 */
package com.evlalio.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evlalio.component.web.MyChromeWebClient;
import com.evlalio.component.web.WebActivity;
import com.evlalio.callback.IEndPatrol;
import com.evlalio.dao.PatrolPointDao;
import com.evlalio.dao.PatrolRecordDao;
import com.evlalio.gis.service.GPSService;
import com.evlalio.gis.service.location.LocationModel;
import com.evlalio.gis.service.location.PatrolUploadManager;
import com.evlalio.gis.service.location.UploadLocationManager;
import com.evlalio.gis.service.location.gd.NativeLocation;
import com.evlalio.gis.service.location.gd.RTKLocation;
import com.evlalio.gis.service.location.gd.XTLocation;
import com.evlalio.gis.service.location.gd.rtk.RTKCommon;
import com.evlalio.until.BroadcastConstant;
import com.evlalio.until.DateUtils;
import com.evlalio.until.SharedUtils;
import com.evlalio.until.Utils;
import com.evlalio.until.application.AppContext;
import com.evlalio.until.sqlite.DBOpenHelper;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import quarelor.system.dlgk.com.arcgis_app.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map page and the patrol: location service, page from home, start, record, end, resume, lock screen. */
@RunWith(RobolectricTestRunner.class)
public class PatrolJobsTest extends AppTestSupport {
    /**
     * JUnit builds a new instance for each test, so each track starts at 30.5. walk() adds 0.0001
     * degrees per step, about 11.1 m north.
     */
    private double lat = 30.5;
    private int pointsBefore;
    private int recordsBefore;

    /** The stand-in serves the whole class: each test looks at what it sent itself. */
    @Before
    public void markServerStore() {
        // Counts are taken for user "1", the only user these tests read. sentPoints and
        // sentRecords cut the server's lists at these marks.
        pointsBefore = server.patrol.points("1").size();
        recordsBefore = server.patrol.records("1").size();
    }

    /** Each test is a new process: the patrol module's singletons start empty. */
    @Before
    public void newProcess() {
        // Nulling the static instance fields makes the next getInstance build a fresh manager or
        // database helper on this test's context. nextStartSendsWhatWasLeft calls this method
        // again mid-test to act as an app restart.
        for (Class<?> c : new Class<?>[]{PatrolUploadManager.class, UploadLocationManager.class, DBOpenHelper.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.setStaticField(PatrolPointDao.class, "mInstance", null);
        ReflectionHelpers.setStaticField(PatrolRecordDao.class, "mInstance", null);
        // Dropping the last fix and the patrol flag keeps location or patrol state from one test
        // out of the next.
        GPSService.lastLocation = null;
        MyChromeWebClient.isXunjian = false;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void homeStartsTheLocationServiceWhichSpreadsEachFixUntilLogOut() throws Exception {
        // No patrol is running, yet one fix still yields a broadcast whose data has Lon and type
        // 1, one pending point and a location on the server. After stopLocationService a further
        // fix adds no broadcast, so the count stays at 1.
        MainActivity home = startAndSignIn("admin", "admin123");
        startLocationService(home);
        assertTrue(((AppContext) context()).locationService instanceof NativeLocation);

        fix(114.25, 30.5);
        List<Intent> sent = locationBroadcasts();
        JSONObject data = new JSONObject(sent.get(0).getStringExtra("data"));
        assertEquals(114.25, data.getDouble("Lon"), 1e-9);
        assertEquals(1, data.getInt("type"));
        assertEquals(1, pendingPoints().length());
        waitFor(() -> server.patrol.location("1") != null && server.patrol.location("1").get("x").getAsDouble() == 114.25);

        Utils.stopLocationService(home);
        // Robolectric records the stop request instead of running it, so the check is only that it
        // targets GPSService.
        assertEquals(GPSService.class.getName(), shadowOf(home).getNextStoppedService().getComponent().getClassName());
        fix(114.4, 30.6);
        assertEquals(1, locationBroadcasts().size());
    }

    @Test
    public void withLocationSwitchedOffTheServiceStartsAndSpreadsNoFix() {
        MainActivity home = startAndSignIn("admin", "admin123");
        LocationManager location = context().getSystemService(LocationManager.class);
        // All three providers are off before the service is built, so the fix pushed afterwards
        // yields no broadcast.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        startLocationService(home);
        fix(114.25, 30.5);
        assertTrue(locationBroadcasts().isEmpty());
    }

    @Test
    public void patrolEntryOpensTheMapPageAtTheFixAndFeedsItEachFix() throws Exception {
        MainActivity home = startAndSignIn("admin", "admin123");
        startLocationService(home);
        fix(114.3, 30.5);
        Intent open = openEntry(home, R.string.main_patrol);
        // The entry intent carries an encrypted param. Decrypted, it holds the page type and the
        // current fix's x, here the 114.3 just pushed.
        JSONObject param = new JSONObject(StubServer.decrypt(open.getStringExtra("param")));
        assertEquals("xunjian", param.getString("type"));
        assertEquals(114.3, param.getDouble("x"), 1e-9);

        WebActivity page = launch(WebActivity.class, open);
        assertEquals(open.getStringExtra("url"), shadowOf(web(page)).getLastLoadedUrl());
        String html;
        // A \A delimiter makes next() return the whole body, which must carry the signed-in user's
        // name and the fix's longitude.
        try (Scanner in = new Scanner(new URL(open.getStringExtra("url")).openStream(), "UTF-8")) {
            html = in.useDelimiter("\\A").next();
        }
        assertTrue(html.contains("管理员") && html.contains("114.3"));

        // A fix reaches the page as a RefreshUploadData call with the new longitude only after
        // pageLoadFinished has been called.
        bridge(page).pageLoadFinished();
        fix(114.31, 30.5);
        assertTrue(shadowOf(web(page)).getLastEvaluatedJavascript().startsWith("javascript:RefreshUploadData("));
        assertTrue(shadowOf(web(page)).getLastEvaluatedJavascript().contains("114.31"));

        String link = server.url() + "/app/index.html?param=";
        // A proxy whose every method returns the link's Uri acts as the clicked request, and the
        // client must load that link in the same web view.
        Object click = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> Uri.parse(link));
        page.webView.getWebViewClient().shouldOverrideUrlLoading(page.webView, (WebResourceRequest) click);
        assertEquals(link, shadowOf(web(page)).getLastLoadedUrl());
    }

    @Test
    public void pageStartsAPatrolAndClearsOldPoints() {
        // mapPage leaves one pending point from its fix. Starting a patrol stores today's date and
        // a begin time within the last minute, and empties the pending points.
        WebActivity page = mapPage();
        assertEquals(1, pendingPoints().length());
        startPatrol(page);
        assertTrue(SharedUtils.getIsPatrolling(page));
        assertEquals(DateUtils.getCurrentTime(), SharedUtils.get_Date_Patrol(page, ""));
        assertTrue(System.currentTimeMillis() - SharedUtils.getLastBeginTime(page) < 60000);
        assertNull(PatrolPointDao.getInstance(page).fetchLogs(page, true, -1));
    }

    @Test
    public void patrolRecordsPointsMileageNotificationAndSendsThemAt30() {
        startPatrol(mapPage());
        // The receiver is registered before walking because it only collects broadcasts sent after
        // registration.
        List<Intent> lockUpdates = localBroadcasts("quarelor.system.dlgk.com.arcgis_app.LOCK_SCREEN_UPDATE");
        // 28 walks stay below the 30-point send and remain pending.
        for (int i = 0; i < 28; i++) {
            walk();
        }
        assertEquals(28, pendingPoints().length());
        walk(); // the 30th point counted: the fix before the start is counted too
        // 29 hops of about 11.12 m make 322 m, so 0.32 km. The record row's mileage matches within
        // 5 m.
        assertEquals(0.32, SharedUtils.getPatrolDistance(context()) / 1000, 0.005);
        assertEquals(320, PatrolRecordDao.getInstance(context()).fetchAllLogs(context()).get(0).getMileage(), 5);
        assertNotNull(shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2));
        // The latest lock-screen update carries 0.31 km, about 28 hops, which is one hop behind
        // the stored distance.
        assertTrue(lockUpdates.get(lockUpdates.size() - 1).getStringExtra("distance").startsWith("0.31"));
        // Reaching 30 points sends them: the 29 walked points arrive on the server and nothing
        // stays pending.
        waitFor(() -> pendingPoints().length() == 0);
        assertEquals(29, sentPoints().size());
    }

    @Test
    public void pageEndsThePatrolSendingMileageAndPoints() {
        // Two walks make about 22 m. Ending sends one record and 3 points (the two walks and one
        // more), then clears the patrol flag and the pending points.
        WebActivity page = patrolOfTwoPoints();
        bridge(page).xunjian_end();
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, sentRecords().size());
        assertEquals(22, sentRecords().get(0).get("mileage").getAsDouble(), 3);
        assertEquals(3, sentPoints().size());
        assertFalse(SharedUtils.getIsPatrolling(page));
        assertNull(PatrolPointDao.getInstance(page).fetchLogs(page, true, -1));
    }

    @Test
    public void nextStartSendsWhatWasLeftAndTheMapRedrawsTheRunningPatrol() throws Exception {
        WebActivity page = patrolOfTwoPoints();
        String yesterday = DateUtils.getFormatTime(System.currentTimeMillis() - 86400000L, "yyyyMMdd");
        // A record dated yesterday is written straight into the record table, so the next start
        // finds unsent work from an earlier day.
        PatrolRecordDao.getInstance(page).insertUploadStatus(1000L, 2000L, 1, 500f, yesterday, null, 0);

        // Clearing the singletons and launching the splash again acts as a restart. Once it leads
        // to home, the 2 pending points and yesterday's record reach the server.
        newProcess();
        SplashActivity splash = launch(SplashActivity.class, null);
        MainActivity home = launch(MainActivity.class, waitForNextStarted(splash));
        waitFor(() -> sentPoints().size() == 2 && sentRecords().size() == 1);
        assertEquals(yesterday, sentRecords().get(0).get("day").getAsString());

        startLocationService(home);
        fix(114.3, lat);
        page = launch(WebActivity.class, openEntry(home, R.string.main_patrol));
        bridge(page).pageLoadFinished();
        bridge(page).initLocationLoadFinished();
        ShadowLooper.idleMainLooper();
        // The recovery call wraps a JSON array in single quotes. Taking the text between the first
        // and last quote of app_point_recovers('[a,b,c]') gives [a,b,c], whose 3 entries are the
        // redrawn points.
        String js = shadowOf(web(page)).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:app_point_recovers("));
        assertEquals(3, new JSONArray(js.substring(js.indexOf('\'') + 1, js.lastIndexOf('\''))).length());
    }

    @Test
    public void screenOffDuringAPatrolShowsTheLockScreenCardUntilUnlock() {
        startPatrol(mapPage());
        // The screen-off broadcast is handled only once the main looper runs, and the handler
        // starts the lock-screen card.
        context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        Intent card = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), card.getComponent().getClassName());
        LockScreenActivity lock = launch(LockScreenActivity.class, card);
        walk();
        walk();
        // After two walks the card shows 0.011 km, one hop of about 11 m. This is the same one-hop
        // lag as the lock updates in the recording test.
        assertEquals("0.011", ((TextView) lock.findViewById(R.id.tv_patrol_distance)).getText().toString());
        assertFalse(((TextView) lock.findViewById(R.id.tv_patrol_time)).getText().toString().isEmpty());

        // With a secure keyguard set, the user-present broadcast makes the card finish.
        shadowOf((KeyguardManager) context().getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        context().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        assertTrue(lock.isFinishing());
    }

    /**
     * Native graphics mode gives real pixels and real JPEG encoding, so file sizes compare as they
     * would on a device.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pagePreviewsPicturesAndTakesAPhotoForItsForm() throws Exception {
        WebActivity page = mapPage();
        bridge(page).Image_Preview_download("a.jpg,b.jpg", 5);
        Intent preview = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(ShowBigImageActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("Id", -1));
        launch(ShowBigImageActivity.class, preview);

        Intent camera = chooseFile(page, AlertDialog.BUTTON_POSITIVE);
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // An 800x600 noisy photo is written where the page told the camera to save. The page must
        // hand back a smaller compressed file and delete the original.
        File photo = picture(SharedUtils.get_PHOTO_PATH_CARAMA(page), 800);
        long taken = photo.length();
        File compressed = answer(page, camera, null);
        assertTrue(compressed.length() > 0 && compressed.length() < taken && !photo.exists());

        Intent album = chooseFile(page, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, album.getAction());
        // The 100-pixel album picture is handed back as the same file and kept.
        File small = picture(page.getCacheDir() + "/small.jpg", 100);
        assertEquals(small, answer(page, album, new Intent().setData(Uri.fromFile(small))));
        assertTrue(small.exists());
    }

    /**
     * This is set by the file-chooser callback and cleared before each choice, so answer waits for
     * the new choice and not the last one.
     */
    private Uri chosen;

    /** The page's file input: the chooser's dialog, then the button; returns the intent it starts. */
    private Intent chooseFile(WebActivity page, int button) {
        chosen = null;
        // The callback keeps only the first Uri. The null chooser params leave the choice to the
        // page's own dialog.
        shadowOf(web(page)).getWebChromeClient().onShowFileChooser(web(page), uris -> chosen = uris[0], null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(page).getNextStartedActivityForResult().intent;
    }

    /** The camera or album answers; returns the file the page gets. */
    private File answer(WebActivity page, Intent request, Intent data) {
        // Delivers RESULT_OK to the page as if the started activity had answered. data is null for
        // the camera, which writes to a known path instead.
        shadowOf(page).receiveResult(request, Activity.RESULT_OK, data);
        waitFor(() -> chosen != null);
        return new File(chosen.getPath());
    }

    /** A noisy JPEG picture of the given width (4:3). */
    private static File picture(String path, int width) throws Exception {
        // Height is width*3/4, so 800 gives 600 and 100 gives 75.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(width, width * 3 / 4, android.graphics.Bitmap.Config.ARGB_8888);
        java.util.Random random = new java.util.Random(1);
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < width; x++) {
                // Seeded random pixels, made opaque by the alpha bits, keep the JPEG large so that
                // a compressed copy is measurably smaller.
                b.setPixel(x, y, random.nextInt() | 0xff000000);
            }
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 95, out);
        }
        return new File(path);
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void theServiceTakesTheVendorsReceiverThenTheRtkAppBeforeThePlatform() {
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // The vendor provider wins while it is enabled. Once it is off, an installed package named
        // RTKCommon.gpsPack makes the next service instance choose RTK.
        shadowOf(manager).setProviderEnabled(XTLocation.XT_MOCK_LOCATION_PROVIDER, true);
        // Each build runs a new service's onCreate, which chooses the source and stores it on the
        // application.
        Robolectric.buildService(GPSService.class).create();
        assertTrue(((AppContext) context()).locationService instanceof XTLocation);

        shadowOf(manager).setProviderEnabled(XTLocation.XT_MOCK_LOCATION_PROVIDER, false);
        PackageInfo rtk = new PackageInfo();
        rtk.packageName = RTKCommon.gpsPack;
        shadowOf(context().getPackageManager()).installPackage(rtk);
        Robolectric.buildService(GPSService.class).create();
        assertTrue(((AppContext) context()).locationService instanceof RTKLocation);
    }

    @Test
    public void pointsKeepTheirThresholdsAndMileageSkipsLongHops() {
        startPatrol(mapPage());
        PatrolUploadManager manager = PatrolUploadManager.getInstance(context());
        // Times start a minute ahead, so every model is newer than the fixes already stored.
        long t = System.currentTimeMillis() + 60000;
        // stored is raised only where a point must be kept. An unchanged count after a run means
        // the point was refused.
        int stored = pendingPoints().length();
        manager.run(model(114.3, lat + 0.00004, 5, 1, t));          // 4 m: too near
        assertEquals(stored, pendingPoints().length());
        manager.run(model(114.3, lat + 0.00004, 5, 1, t + 6 * 60000));  // 5 min passed
        assertEquals(++stored, pendingPoints().length());
        float distance = SharedUtils.getPatrolDistance(context());
        manager.run(model(114.3, lat + 0.003, 5, 1, t + 7 * 60000));   // 330 m hop: stored, no mileage
        assertEquals(++stored, pendingPoints().length());
        // The distance stays within half a metre, so the 330 m hop added no mileage.
        assertEquals(distance, SharedUtils.getPatrolDistance(context()), 0.5);
        manager.run(model(114.3, lat + 0.004, 40, 1, t + 8 * 60000));  // poor accuracy
        manager.run(model(114.3, lat + 0.005, 30, 0, t + 9 * 60000));  // network fix within 15 min
        assertEquals(stored, pendingPoints().length());
        manager.run(model(114.3, lat + 0.005, 30, 0, t + 30 * 60000)); // network fix after 15 min
        assertEquals(++stored, pendingPoints().length());
    }

    @Test
    public void aPatrolOfAnEarlierDayRecordsNoMileageAndEndsWithItsPointsOnly() {
        startPatrol(mapPage());
        // Backdating the patrol date makes later fixes skip the record row and the distance, yet
        // ending still sends the 3 points.
        SharedUtils.put_Date_Patrol(context(), "20000101");
        walk();
        walk();
        assertTrue(PatrolRecordDao.getInstance(context()).fetchAllLogs(context()).isEmpty());
        assertEquals(0, SharedUtils.getPatrolDistance(context()), 0);
        // The flag array lets the callback report success. A failure throws with the server's
        // message and fails the test.
        boolean[] ended = endPatrol();
        waitFor(() -> ended[0]);
        assertTrue(sentRecords().isEmpty());
        assertEquals(3, sentPoints().size());
    }

    @Test
    public void aRefusedEndShowsTheServersErrorAndKeepsThePatrol() {
        WebActivity page = patrolOfTwoPoints();
        // A begin time an hour ahead makes the end time earlier than the start. The end is
        // refused, and the patrol and its 2 pending points stay.
        SharedUtils.putLastBeginTime(page, System.currentTimeMillis() + 3600000L);
        bridge(page).xunjian_end();
        waitFor(() -> "结束时间小于开始时间".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SharedUtils.getIsPatrolling(page));
        assertEquals(2, pendingPoints().length());
    }

    @Test
    public void anEndPast1000PointsSendsThemInPagesAndEnds() {
        startPatrol(mapPage());
        // One array is refilled for each of 1600 points, timed 1 ms apart from an hour ago, with
        // latitude rising 0.0001 per point.
        com.alibaba.fastjson.JSONArray point = new com.alibaba.fastjson.JSONArray();
        long t = System.currentTimeMillis() - 3600000L;
        for (int i = 0; i < 1600; i++) {
            point.clear();
            point.add(114.3);
            point.add(30.5 + i * 0.0001);
            point.add(t + i);
            point.add(1);
            point.add(0f);
            PatrolPointDao.getInstance(context()).insertData(context(), point, t + i, 0);
        }
        // 1600 points exceed one 1000-point page, so all of them must arrive over several requests
        // before success is reported, leaving none pending.
        boolean[] ended = endPatrol();
        waitFor(() -> ended[0]);
        assertEquals(1600, sentPoints().size());
        assertNull(PatrolPointDao.getInstance(context()).fetchLogs(context(), true, -1));
    }

    // ------------------------------------------------------------------ steps

    private void startLocationService(MainActivity home) {
        // Robolectric records the startService call from home without running it, so the service
        // is built from that intent and started by hand.
        Intent start = shadowOf(home).getNextStartedService();
        assertEquals(GPSService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(GPSService.class, start).create().startCommand(0, 1);
    }

    /** Signed in, location running, one fix, the map page open from the home entry. */
    private WebActivity mapPage() {
        MainActivity home = startAndSignIn("admin", "admin123");
        startLocationService(home);
        fix(114.3, lat);
        return launch(WebActivity.class, openEntry(home, R.string.main_patrol));
    }

    /** A patrol started on the map page, two points walked. */
    private WebActivity patrolOfTwoPoints() {
        WebActivity page = mapPage();
        startPatrol(page);
        walk();
        walk();
        return page;
    }

    /**
     * Starts a patrol the way the page does: a JS alert whose message is app_xunjian_start is
     * raised to the page's chrome client.
     */
    private void startPatrol(WebActivity page) {
        // Both answers do nothing because the alert message itself is the command.
        JsResult result = new JsResult() {
            public void cancel() {
            }

            public void confirm() {
            }
        };
        ((MyChromeWebClient) page.webView.getWebChromeClient()).onJsAlert(page.webView, "", "app_xunjian_start", result);
    }

    /** About 11 m north, 10 s later. */
    private void walk() {
        lat += 0.0001;
        fix(114.3, lat);
    }

    /**
     * Raw and shown coordinates are set alike. Accuracy, location type and time are what the point
     * thresholds judge.
     */
    private static LocationModel model(double lon, double lat, float accuracy, int type, long time) {
        LocationModel m = new LocationModel();
        m.setLongitude(lon);
        m.setLatitude(lat);
        m.setRawLongitude(lon);
        m.setRawLatitude(lat);
        m.setAccuracy(accuracy);
        m.setLocationType(type);
        m.setLocationTime(time);
        return m;
    }

    private static boolean[] endPatrol() {
        boolean[] ended = new boolean[1];
        // The current time is passed as the patrol's end time.
        PatrolUploadManager.getInstance(context()).endPatrolUpload(System.currentTimeMillis(), new IEndPatrol() {
            public void endPatrolSuccess() {
                ended[0] = true;
            }

            public void endPatrolFail(String errorMsg) {
                throw new AssertionError(errorMsg);
            }
        });
        return ended;
    }

    private List<com.google.gson.JsonArray> sentPoints() {
        List<com.google.gson.JsonArray> all = server.patrol.points("1");
        // The sublist holds only the entries added after the @Before mark.
        return all.subList(pointsBefore, all.size());
    }

    private List<com.google.gson.JsonObject> sentRecords() {
        List<com.google.gson.JsonObject> all = server.patrol.records("1");
        return all.subList(recordsBefore, all.size());
    }

    private static JSONArray pendingPoints() {
        // A null result means nothing is pending and becomes an empty array. The fastjson output
        // is re-parsed into org.json for the asserts.
        com.alibaba.fastjson.JSONArray points = PatrolPointDao.getInstance(context()).fetchLogs(context(), true, 0);
        try {
            return new JSONArray(points == null ? "[]" : points.toJSONString());
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static List<Intent> locationBroadcasts() {
        List<Intent> found = new ArrayList<>();
        // Reads every broadcast the application has sent since the test began, so counts
        // accumulate over a test.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (BroadcastConstant.BORADCAST_ACTION_WEBVIEW_LOCATION_MODEL.equals(i.getAction())) found.add(i);
        }
        return found;
    }

    private static List<Intent> localBroadcasts(String action) {
        List<Intent> got = new ArrayList<>();
        // The receiver is never unregistered, and the returned list keeps growing as later
        // broadcasts arrive.
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(action));
        return got;
    }
}
