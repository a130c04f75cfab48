/*
 * Drives the map page's tools end to end under Robolectric. Each test opens WebActivity through
 * mapPage(), calls the page's JavaScript bridge as the web page would, and then plays the
 * navigation engine's side by calling the AMapNaviListener held in NaviEngine.listener. What the
 * app asked the engine is read back as strings from NaviEngine.calls through lastCalls, and what
 * it told the page is read from the WebView's last evaluated script or from PageScripts.run.
 * Colleague positions go through the stub HTTP server, detector readings through a shadowed
 * Bluetooth socket, and scan results through a synthetic camera frame. mapPage must run before any
 * bridge, js or pageAnswers call, because those act on the page it sets.
 */
package com.evlalio.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ListView;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviLink;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.evlalio.bluetooth.BluetoothActivity;
import com.evlalio.bluetooth.BluetoothService;
import com.evlalio.component.web.WebActivity;
import com.evlalio.gis.service.Coordinate;
import com.evlalio.gis.service.GPSService;
import com.evlalio.until.Contants;
import com.evlalio.until.SharedUtils;
import com.evlalio.until.http.HttpHelper;
import com.evlalio.until.http.ICallBack;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import quarelor.system.dlgk.com.arcgis_app.R;
import stubserver.NaviEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map page's tools: navigation to a point, following a colleague, the Bluetooth detector and
 * the code scanner. AMap's navigation engine is native and talks to Gaode's servers, neither of
 * which exists on the JVM: {@link NaviEngine} stands in for it, recording what the app asks, and
 * the tests report back through the app's listener as the engine does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NaviEngine.class, MapToolsJobsTest.PageScripts.class}, instrumentedPackages = "com.amap.api.navi")
public class MapToolsJobsTest extends AppTestSupport {
    // The id the colleague reports under and the page follows; colleagueReports sends it as the
    // "id" string and follow passes it to Navigation_start_dynamic.
    private static final int INSPECTOR = 2;
    // The home screen after sign-in. mapPage signs in only while this is null, so every map page
    // that one test opens shares one session and one GPS service.
    private MainActivity home;
    // The map page mapPage opened most recently. bridge, js and pageAnswers all act on it, so
    // reopening the page moves them to the new instance.
    private WebActivity page;

    @Before
    public void newProcess() {
        // Resets static state so that no earlier fix or Bluetooth connection carries into this
        // test: the last GPS position and the BluetoothService singleton.
        GPSService.lastLocation = null;
        ReflectionHelpers.setStaticField(BluetoothService.class, "instance", null);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void pageNavigatesToAPointThroughTheRoutePanelAndTheCruisePanel() {
        // Keeps the first page's controller so its lifecycle can be ended later, which tests that
        // a running navigation is restored.
        ActivityController<WebActivity> first = mapPage();
        // Reports the engine ready before the page asks for a route; the drive request asserted
        // below follows this.
        engine().onInitNaviSuccess();
        bridge(page).Navigation_start(114.3, 30.5, 114.32, 30.51);
        idle();
        // NaviEngine records each request as mode, start lon,lat, end lon,lat and a trailing
        // value, which is asserted exactly as recorded.
        assertEquals("drive 114.3,30.5 114.32,30.51 12", lastCalls(1).get(0));
        View panel = page.getSupportFragmentManager().findFragmentByTag("RouteResultFragment").getView();
        // A guide segment that the route panel lists between 我的位置/起点 and 目的地/终点; with icon type 2
        // the panel shows 左转 in the assertion below.
        AMapNaviGuide guide = new AMapNaviGuide();
        guide.setName("解放大道");
        guide.setIconType(2);
        guide.setLength(1234);
        guide.setSegCount(1);
        NaviEngine.guides.add(guide);
        // Route 7 is straight, 1234 m in 700 s, and shows as 1.23公里 and 12分钟, so 11.67 minutes
        // round up. Route 9 goes by a corner, 15678 m in 3599 s, and shows as 15.6公里, so
        // kilometres are cut rather than rounded; 59.98 minutes show as 1小时0分钟.
        routesFound(path(7, "推荐", 1234, 700, false), path(9, "距离最短", 15678, 3599, true));
        assertTrue(visibleTexts(panel).containsAll(Arrays.asList("推荐", "12分钟", "1.23公里", "距离最短", "1小时0分钟", "15.6公里",
                "我的位置", "起点", "解放大道", "左转", "目的地", "终点")));
        // The first route found, 7, is drawn before any choice is made, as a straight line of two
        // points.
        assertEquals("javascript:drawCalculateRoute('114.3,30.5;114.32,30.51')", js());

        // route_1 chooses the second route, 9, whose corner point 114.31,30.5 appears in the drawn
        // line.
        panel.findViewById(R.id.route_1).performClick();
        assertEquals("javascript:drawCalculateRoute('114.3,30.5;114.31,30.5;114.32,30.51')", js());
        // Switching to walking asks the engine again with the same two ends and no trailing value.
        panel.findViewById(R.id.tab_walk).performClick();
        assertEquals("walk 114.3,30.5 114.32,30.51", lastCalls(1).get(0));
        // Start first asks the page through a script. The engine is not touched until the page
        // answers.
        panel.findViewById(R.id.btn_start_navi).performClick();
        assertEquals("javascript:navigation_start_click('false')", js());
        // Only after the page answers "0" does the panel close and the engine select route 9 and
        // start; "start 1" matches the navigation type stored as 1.
        pageAnswers("0");
        assertNull(page.getSupportFragmentManager().findFragmentByTag("RouteResultFragment"));
        assertEquals(Arrays.asList("select 9", "start 1"), lastCalls(2));
        // Navigation state is persisted in SharedUtils, and the reopened page later restores it.
        assertTrue(SharedUtils.getIsNavi(page));
        assertEquals(1, SharedUtils.getIsNaviType(page));

        engine().onStartNavi(1);
        NaviInfo info = new NaviInfo();
        info.setNextRoadName("解放大道");
        info.setCurStepRetainDistance(350);
        info.setPathRetainDistance(1234);
        info.setPathRetainTime(300);
        info.setIconType(2);
        // The cruise panel shows 350 m to the next turn, and 1234 m in 300 s left as 1.23公里 and
        // 5分钟.
        engine().onNaviInfoUpdate(info);
        assertEquals(Arrays.asList("350米", "解放大道", "剩余1.23公里 5分钟", "退出导航"), visibleTexts(page.findViewById(R.id.layout_cruise_top)));
        AMapNaviLocation at = new AMapNaviLocation();
        // NaviLatLng takes latitude first, so this position is lon 114.31, lat 30.505. Its bearing
        // of 90 reaches the page as 270.0.
        at.setCoord(new NaviLatLng(30.505, 114.31));
        at.setBearing(90);
        engine().onLocationChange(at);
        assertEquals("javascript:drawNavArrow('114.31','30.505','270.0')", js());
        // A second navigation requested while one is running is refused with a toast.
        bridge(page).Navigation_start(114.3, 30.5, 114.4, 30.6);
        assertEquals("请结束当前导航,在进行..", ShadowToast.getTextOfLatestToast());

        // The page is left and opened again: the saved navigation comes back.
        first.pause().stop().destroy();
        // The page is reopened. home is kept, so there is no new sign-in, and the script log is
        // cleared so that only recovery scripts are checked.
        mapPage();
        PageScripts.run.clear();
        // Recovery starts from the page's location-loaded callback. It redraws the chosen route
        // and sends the last position, and the engine is stopped and then route 9 is selected and
        // started again.
        bridge(page).initLocationLoadFinished();
        idle();
        assertTrue(PageScripts.run.contains("javascript:drawCalculateRoute('114.3,30.5;114.31,30.5;114.32,30.51')"));
        // then the last known position as a one-point path
        assertTrue(js(), js().startsWith("javascript:app_nav_point_recovers('[[114.3,30.5,"));
        assertEquals(Arrays.asList("stop", "select 9", "start 1"), lastCalls(3));
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_cruise_top).getVisibility());

        // Exit clears the route on the page, stops the engine, hides the cruise panel and clears
        // the persisted flag.
        page.findViewById(R.id.nav_exit_button).performClick();
        assertEquals("javascript:endNavigation()", js());
        assertEquals("stop", lastCalls(1).get(0));
        assertEquals(View.GONE, page.findViewById(R.id.layout_cruise_top).getVisibility());
        assertFalse(SharedUtils.getIsNavi(page));
    }

    @Test
    public void pageFollowsAColleagueAndReroutesWhenTheColleagueMoves() {
        // Puts the colleague's position on the stub server before the page starts following.
        colleagueReports(114.33, 30.52, 5, 1);
        follow(114.33, 30.52);
        // Our own start is the last GPS fix converted from WGS-84 to GCJ-02. The function takes
        // latitude first and returns the pair in that order, so here[1] is the longitude.
        double[] here = Coordinate.wgs84_to_gcj02(30.5, 114.3);
        // Following plans a drive and then, once the route panel's start is answered, selects
        // route 3, turns broadcast on and starts, in that order.
        assertEquals(Arrays.asList("drive " + here[1] + "," + here[0] + " 114.33,30.52 12", "select 3", "broadcast 1", "start 1"), lastCalls(4));

        colleagueReports(114.34, 30.52, 5, 1);
        // A minute later the app polls the colleague's position. The move of 0.01° in longitude
        // replans from the same start, this time with trailing value 10.
        poll(1);
        assertEquals("drive " + here[1] + "," + here[0] + " 114.34,30.52 10", lastCalls(1).get(0));
        NaviEngine.paths.put(4, path(4, "推荐", 2000, 600, false));
        // Route 4 answers the replan. The app draws it, selects it and speaks the switch.
        engine().onCalculateRouteSuccess(result(4));
        assertEquals("javascript:drawCalculateRoute('114.3,30.5;114.32,30.51')", js());
        assertEquals(Arrays.asList("select 4", "say 算路成功，切换路径成功"), lastCalls(2));
    }

    @Test
    public void detectorConnectsFromThePageAndItsReadingsReachThePage() throws Exception {
        OutputStream detector = connectDetector();
        // A detector line is an id and a depth. The page callback carries the id, the depth, then
        // the position, and ends in '0'.
        send(detector, "A1001,1.25\n");
        waitFor(() -> js().startsWith("javascript:Android_Callback('A1001','1.25','"));
        assertTrue(js().contains("114.3") && js().endsWith("','0')"));

        // tanceyi while connected disconnects the detector and says so in a toast.
        bridge(page).tanceyi();
        assertEquals("蓝牙连接已断开", ShadowToast.getTextOfLatestToast());
        assertFalse(BluetoothService.getInstance().isConnected());
    }

    @Test
    public void pageScansACodeWithTheCamera() throws Exception {
        // Registers a back camera at 90° so that the scanner has a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        mapPage();
        bridge(page).scancode();
        Intent scan = shadowOf(page).getNextStartedActivityForResult().intent;
        CameraScanner scanner = launch(CameraScanner.class, scan);
        Camera camera = cameraPreviewing(scanner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = frameShowing("GX-0042", size.width, size.height);
        // Decoding may need more than one frame, so the same frame is fed until the scanner
        // finishes with a result.
        waitFor(() -> {
            shadowOf(camera).invokePreviewCallback(frame);
            return scanner.isFinishing();
        });
        // The scanner's result is handed to the page by hand, because Robolectric does not pass
        // results between activities by itself.
        shadowOf(page).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // A scanned code arrives as the id with depth 0.0 and ends in '1', while detector readings
        // end in '0'.
        assertTrue(js(), js().startsWith("javascript:Android_Callback('GX-0042','0.0','") && js().endsWith("','1')"));

        bridge(page).scancode();
        scan = shadowOf(page).getNextStartedActivityForResult().intent;
        CameraScanner left = launch(CameraScanner.class, scan);
        // A cancelled scan sends no new callback, so the last script still holds the earlier code.
        left.onBackPressed();
        shadowOf(page).receiveResult(scan, shadowOf(left).getResultCode(), shadowOf(left).getResultIntent());
        assertTrue(js().contains("GX-0042"));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void followingRefusesOneselfAndReroutesOnlyForAnAccurateMoveOfMoreThan8m() {
        colleagueReports(114.33, 30.52, 5, 1);
        follow(114.33, 30.52);
        // Following oneself, id 1 here, is refused with a toast.
        bridge(page).Navigation_start_dynamic(1, 114.33, 30.52, "管理员");
        assertEquals("请选择其他人员（非本人)", ShadowToast.getTextOfLatestToast());
        // Counts the engine requests made so far, so that only those caused by the polls below are
        // compared.
        int calls = NaviEngine.calls.size();

        colleagueReports(114.33, 30.52006, 5, 1);   // 7 m
        poll(1);
        colleagueReports(114.33, 30.5203, 30, 1);   // 33 m, poor accuracy
        poll(2);
        colleagueReports(114.33, 30.5203, 5, 0);    // logged out
        poll(3);
        // Neither the 7 m move nor the move reported at accuracy 30 replans. Only the accuracy
        // warning and the offline warning are spoken.
        assertEquals(Arrays.asList("say 当前用户位置精度太差", "say 当前用户已经离线，是否还需要跟随，如果不需要则推出导航"),
                NaviEngine.calls.subList(calls, NaviEngine.calls.size()));
    }

    @Test
    public void detectorLinesGiveTheIdAndADepthOrZero() throws Exception {
        OutputStream detector = connectDetector();
        // Each case gives the raw text, the expected id and the expected depth. Blank lines are
        // skipped, ';' and spaces also separate, and a missing or non-numeric depth gives 0.0.
        String[][] cases = {{"\nA2\n", "A2", "0.0"}, {"A3;0.8\n", "A3", "0.8"}, {"A4 x\n", "A4", "0.0"}, {"  A5  2 \n", "A5", "2.0"}};
        for (String[] c : cases) {
            send(detector, c[0]);
            // Waiting for each case's callback before the next send keeps the readings in order.
            waitFor(() -> js().startsWith("javascript:Android_Callback('" + c[1] + "','" + c[2] + "','"));
        }
    }

    // ------------------------------------------------------------------ steps

    /**
     * Signed in as admin (once), a fix at 114.3, 30.5, the map page open from the home entry 管网巡检,
     * loaded, with the next fix.
     */
    private ActivityController<WebActivity> mapPage() {
        if (home == null) {
            home = startAndSignIn("admin", "admin123");
            // Starts the GPS service the home screen asked for, then feeds the first fix.
            Robolectric.buildService(GPSService.class, shadowOf(home).getNextStartedService()).create().startCommand(0, 1);
            fix(114.3, 30.5);
        }
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, openEntry(home, R.string.main_patrol)).setup();
        page = controller.get();
        // Fires the page's own load callback, then feeds a second fix so the page gets a position
        // after it is ready.
        bridge(page).pageLoadFinished();
        fix(114.3, 30.5);
        return controller;
    }

    /** The map page follows the inspector; the engine finds route 3 and guidance starts. */
    private void follow(double lon, double lat) {
        mapPage();
        engine().onInitNaviSuccess();
        bridge(page).Navigation_start_dynamic(INSPECTOR, lon, lat, "巡检员");
        idle();
        routesFound(path(3, "推荐", 3000, 900, false));
        page.getSupportFragmentManager().findFragmentByTag("RouteResultFragment").getView()
                .findViewById(R.id.btn_start_navi).performClick();
        // Answers the page's start question so that the engine starts on route 3.
        pageAnswers("0");
    }

    /** The inspector's phone reports its position as UploadLocationManager sends it. */
    private static void colleagueReports(double lon, double lat, double accuracy, int status) {
        // Posts what the colleague's phone sends to the stub server and blocks until it answers; a
        // failure fails the test.
        useStubServer();
        Map<String, Object> params = new HashMap<>();
        params.put("type", "update_location");
        params.put("id", String.valueOf(INSPECTOR));
        params.put("option_source", "app");
        params.put("battery", 80);
        params.put("status", status);
        com.alibaba.fastjson.JSONArray data = new com.alibaba.fastjson.JSONArray();
        // data holds lon, lat, time and accuracy, in that order.
        data.addAll(Arrays.asList(lon, lat, System.currentTimeMillis(), accuracy));
        params.put("data", data);
        // A one-element array, so the anonymous callback can set the flag.
        boolean[] done = new boolean[1];
        HttpHelper.getInstance().post(0, Contants.getHttpUrl(), params, new ICallBack() {
            public void onSuccess(int what, String result) {
                done[0] = true;
            }

            public void onFailure(int what, String error) {
                throw new AssertionError(error);
            }
        });
        waitFor(() -> done[0]);
    }

    /** A minute passes; waits for the n-th answer to get_location to be handled. */
    private static void poll(int n) {
        // Advances the main looper by 60 s so the app's timed poll runs. Counting the "end" log
        // lines tells when the n-th poll is done, so n counts polls since the test began.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor(() -> ShadowLog.getLogsForTag("YLog").stream().filter(l -> l.msg.contains("获取用户位置信息：结束")).count() == n);
    }

    /** A paired detector; the page asks for the Bluetooth permissions, then opens the picker and connects. */
    private OutputStream connectDetector() throws Exception {
        BluetoothAdapter adapter = ((BluetoothManager) context().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("探测仪");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        mapPage();
        // The first tanceyi only requests the permissions. The second, after they are granted,
        // opens the device picker.
        bridge(page).tanceyi();
        assertTrue(Arrays.asList(shadowOf(page).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.BLUETOOTH_CONNECT));
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        bridge(page).tanceyi();
        BluetoothActivity picker = launch(BluetoothActivity.class, shadowOf(page).getNextStartedActivity());
        ListView list = picker.findViewById(R.id.lv_bt_devices);
        assertEquals(Arrays.asList("探测仪", "00:11:22:33:44:55"), visibleTexts(list.getAdapter().getView(0, null, list)));
        // Choosing the row closes the picker and starts the connection, which completes
        // asynchronously.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(picker.isFinishing());
        waitFor(() -> BluetoothService.getInstance().isConnected());
        // The app reads whatever is written to this feeder as the detector's output.
        return shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).getInputStreamFeeder();
    }

    private static void send(OutputStream detector, String text) throws Exception {
        detector.write(text.getBytes(StandardCharsets.UTF_8));
        detector.flush();
    }

    /** The system hands the scanner's preview its surface; returns the camera once it previews. */
    private static Camera cameraPreviewing(CameraScanner scanner) {
        DecoratedBarcodeView view = scanner.findViewById(R.id.barcode_scanner);
        // The preview size is known once the camera opens. The texture view is then given a
        // surface, as the system would do.
        waitFor(() -> view.getBarcodeView().getPreviewSize() != null);
        TextureView surface = (TextureView) view.getBarcodeView().getChildAt(0);
        SurfaceTexture texture = new SurfaceTexture(0);
        surface.setSurfaceTexture(texture);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, surface.getWidth(), surface.getHeight());
        waitFor(() -> view.getBarcodeView().isPreviewActive());
        // The camera sits behind private accessors, so it is reached by reflection.
        Object manager = ReflectionHelpers.callInstanceMethod(view.getBarcodeView().getCameraInstance(), "getCameraManager");
        Camera camera = ReflectionHelpers.callInstanceMethod(manager, "getCamera");
        waitFor(() -> shadowOf(camera).isPreviewing());
        return camera;
    }

    /** An NV21 preview frame with a QR code of the text in its middle. */
    private static byte[] frameShowing(String text, int width, int height) throws Exception {
        // NV21 holds width×height luma bytes followed by half as many chroma bytes; 640×480, for
        // example, gives 460800 bytes. White luma (255) and neutral chroma (128) make a blank
        // white image.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        // The code is half the shorter side, centred in the frame, and its dark modules set luma
        // to 0.
        int side = Math.min(width, height) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) frame[(y + (height - side) / 2) * width + x + (width - side) / 2] = 0;
            }
        }
        return frame;
    }

    /** The engine found these routes for the open route panel. */
    private static void routesFound(AMapNaviPath... found) {
        // Clears earlier routes so that the panel sees only these. Each id is taken from the
        // path's own id.
        NaviEngine.paths.clear();
        int[] ids = new int[found.length];
        for (int i = 0; i < found.length; i++) {
            ids[i] = (int) found[i].getPathid();
            NaviEngine.paths.put(ids[i], found[i]);
        }
        engine().onCalculateRouteSuccess(result(ids));
        idle();
    }

    private static AMapCalcRouteResult result(int... ids) {
        AMapCalcRouteResult result = new AMapCalcRouteResult();
        result.setRouteid(ids);
        return result;
    }

    /** A route of one step from 114.3, 30.5 to 114.32, 30.51, straight or by a corner. */
    private static AMapNaviPath path(int id, String label, int metres, int seconds, boolean byCorner) {
        AMapNaviPath path = new AMapNaviPath();
        // Latitude comes first; the corner point is inserted between start and end.
        List<NaviLatLng> points = new ArrayList<>(Arrays.asList(new NaviLatLng(30.5, 114.3), new NaviLatLng(30.51, 114.32)));
        if (byCorner) points.add(1, new NaviLatLng(30.5, 114.31));
        AMapNaviStep step = new AMapNaviStep();
        step.setLength(metres);
        step.setLinks(Collections.singletonList(new AMapNaviLink()));
        // These fields are set by reflection. metres serves both as the step length and as the
        // route total.
        ReflectionHelpers.setField(path, "mSteps", Collections.singletonList(step));
        ReflectionHelpers.setField(path, "pathId", (long) id);
        ReflectionHelpers.setField(path, "list", points);
        ReflectionHelpers.setField(path, "labels", label);
        ReflectionHelpers.setField(path, "allLength", metres);
        ReflectionHelpers.setField(path, "allTime", seconds);
        return path;
    }

    /** The page's function returns this value. */
    private void pageAnswers(String value) {
        // Answers the last script that asked the page for a value, then idles so the app acts on
        // the answer.
        shadowOf(web(page)).getLastEvaluatedJavascriptCallback().onReceiveValue(value);
        idle();
    }

    private static AMapNaviListener engine() {
        return NaviEngine.listener;
    }

    /** The engine's last n requests. */
    private static List<String> lastCalls(int n) {
        // Throws if fewer than n requests were recorded.
        return NaviEngine.calls.subList(NaviEngine.calls.size() - n, NaviEngine.calls.size());
    }

    private String js() {
        return shadowOf(web(page)).getLastEvaluatedJavascript();
    }

    /** The page's WebView, keeping every script the app runs in it. */
    @Implements(WebView.class)
    public static class PageScripts extends ShadowWebView {
        /**
         * Static and shared by every page. It is never cleared here on its own, so tests clear it
         * before checking a sequence.
         */
        static final List<String> run = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            run.add(script);
            super.evaluateJavascript(script, callback);
        }
    }
}
