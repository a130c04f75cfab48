/*
 * Robolectric tests drive the app's GNSS receiver, satellite and NTRIP data-link screens end to
 * end, with a temporary file as the serial port and one local NTRIP caster shared by the whole
 * class. Each test appends NMEA or receiver log lines to the device file through feed, lets the
 * app parse them, and then reads screen texts, rendered pixels, saved preferences, the caster's
 * received GGA lines, or the bytes the app wrote back into the same file. Order matters: the
 * caster starts once before all tests, the device file and its system property exist before any
 * activity opens the port, and the device manager is destroyed after each test. The helpers at the
 * end build checksummed sentences, poll screens through waitFor and render views to bitmaps for
 * colour checks.
 */
package com.evlalio.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlalio.component.web.JSCallAndroid;
import com.evlalio.component.web.WebActivity;
import com.evlalio.gis.service.Coordinate;
import com.evlalio.serial.cors.CommonAnalysisImpl;
import com.evlalio.serial.cors.DeviceManager;
import com.evlalio.serial.cors.NtripConnect;
import com.evlalio.serial.satellite.data.GnssInfo;
import com.evlalio.serial.satellite.data.LocationInfo;
import com.evlalio.serial.satellite.data.SatelliteInfo;
import com.evlalio.serial.satellite.data.SatelliteStatus;
import com.evlalio.serial.satellite.data.SatelliteType;
import com.evlalio.serial.satellite.ConstellationSignalView;
import com.evlalio.serial.satellite.ConstellationView;
import com.evlalio.south.location.GnssActivity;
import com.evlalio.until.BroadcastConstant;
import com.evlalio.until.Utils;
import com.evlalio.until.view.CompassView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import quarelor.system.dlgk.com.arcgis_app.R;
import stubserver.GnssServerApp;
import stubserver.NtripCaster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The GNSS receiver and CORS jobs from the home screen and the map page: the receiver is a file
 * that the test feeds with NMEA as the serial port, the CORS is the NTRIP caster stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GnssJobsTest extends AppTestSupport {
    /** One epoch of the receiver at 43°49.2' N 87°36.6' E: GPS 05 13 24 and BDS 07 10 in the fix, SBAS 131 in view. */
    private static final String[] EPOCH = {
            "GPGSV,1,1,04,05,45,090,42,13,60,180,38,24,30,270,35,131,20,200,30",
            "BDGSV,1,1,02,07,50,120,40,10,25,300,33",
            "GPGSA,A,3,05,13,24,,,,,,,,,,1.8,0.9,1.5",
            "BDGSA,A,3,07,10,,,,,,,,,,,1.8,0.9,1.5",
            "GPRMC,123519.00,A,4349.2000,N,08736.6000,E,0.5,54.7,160324,,,A",
            "GPGST,123519.00,0.012,0.010,0.008,45.0,0.006,0.008,0.015",
            "GPGGA,123519.00,4349.2000,N,08736.6000,E,4,12,0.9,905.3,M,-12.1,M,1.0,1201"};
    /** The base station (43.80 N 87.60 E, 900 m) as the receiver reports it, in ECEF metres. */
    private static final String REFSTATION = "#REFSTATIONA,COM1,0,80.0,FINESTEERING;0,193111.0323,4607489.6483,4392702.4210,0,RTKSTN";
    /**
     * Opaque pure green in ARGB. countPixels compares each pixel for exact equality, so
     * antialiased edges in other shades are not counted.
     */
    private static final int GREEN = 0xFF00FF00;

    /**
     * Shared by every test, so its GGA list keeps growing across tests; that is why tests record
     * ggaLines().size() before acting and only look past that count.
     */
    private static NtripCaster caster;
    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so the device file never
     * carries bytes from an earlier test.
     */
    @Rule
    public TemporaryFolder dev = new TemporaryFolder();
    /**
     * The serial device file. feed appends to it and readReceiver reads it whole, including
     * whatever the app itself wrote to the port.
     */
    private File receiver;

    @BeforeClass
    public static void startCaster() throws IOException {
        // Port 0 is passed and the tests always ask caster.port() afterwards, so nothing depends
        // on a fixed port number.
        caster = NtripCaster.start(0);
    }

    @AfterClass
    public static void stopCaster() throws IOException {
        caster.stop();
    }

    @Before
    public void plugReceiver() throws IOException {
        // Created empty before any activity opens the port; the test that needs a closed port
        // deletes it first.
        receiver = dev.newFile("ttyS0");
        // Points the serial layer at the temporary folder. It must be set before openCors or
        // connect, and is cleared after the test so later tests do not see a deleted folder.
        System.setProperty("serialport.dev", dev.getRoot().getPath());
    }

    @After
    public void unplugReceiver() {
        // Tearing down the singleton first lets the next test's activity start from a disconnected
        // manager.
        DeviceManager.getInstance().destroy();
        System.clearProperty("serialport.dev");
    }

    @Test
    public void deviceStatusShowsTheSkyPlotSignalBarsAndPages() throws Exception {
        CorsSettingMainActivity cors = openCors();
        feed(EPOCH);
        feed(REFSTATION);
        feed(EPOCH);
        // The station fields fill only after the reference station log has been parsed, so seeing
        // its latitude means all three feeds were handled.
        waitFor(() -> "43.80000000".equals(text(cors, R.id.tv_station_lat)));

        assertEquals("固定解", text(cors, R.id.tv_satelliteState));
        // Three GPS and two BDS satellites are used per the GSA lines, out of six in view once the
        // SBAS one is counted.
        assertEquals("(G3+C2/6)", text(cors, R.id.tv_satelliteStateUsed));
        assertEquals(Arrays.asList("43.82000000", "87.61000000", "893.200", "0.010", "0.5", "54.7"),
                texts(cors, R.id.tv_point_lat, R.id.tv_point_lng, R.id.tv_point_high, R.id.tv_point_hrms,
                        R.id.tv_point_speed, R.id.tv_point_direct));
        // From rover 43.82/87.61 to station 43.80/87.60 is about 2224 m south and 802 m west,
        // giving roughly 2364 m, at a bearing of about 180° + atan(802/2224) ≈ 199.8°.
        assertEquals(Arrays.asList("87.60000000", "900.000", "2364.239", "199.844"),
                texts(cors, R.id.tv_station_lng, R.id.tv_station_high, R.id.tv_station_distance, R.id.tv_station_azimuth));
        // The GSA tail 1.8,0.9,1.5 is PDOP, HDOP, VDOP; VRMS is the GST height error.
        assertEquals(Arrays.asList("0.9", "1.8", "1.5", "0.015"),
                texts(cors, R.id.tv_other_hdop, R.id.tv_other_pdop, R.id.tv_other_vdop, R.id.tv_other_vrms));

        // the locked GPS and BDS satellites are green dots and bars until their boxes are unticked
        ConstellationView sky = cors.findViewById(R.id.constellationView);
        ConstellationSignalView bars = cors.findViewById(R.id.signalConstellationView);
        // Six satellites: five used in the solution plus SBAS 131, which is only in view.
        assertEquals(6, sky.getStatellites().size());
        assertTrue(countPixels(sky, GREEN) > 0);
        assertTrue(countPixels(bars, GREEN) > 0);
        // The clicks untick the GPS and BDS boxes. With both hidden no green pixel may remain in
        // either view, so the green must come only from those systems.
        cors.findViewById(R.id.satellite_state_gps).performClick();
        cors.findViewById(R.id.satellite_state_bd).performClick();
        assertEquals(0, countPixels(sky, GREEN));
        assertEquals(0, countPixels(bars, GREEN));
    }

    @Test
    public void dataLinkPicksAMountPointLogsInAndRelaysCorrectionsAndGga() throws Exception {
        CorsSettingMainActivity cors = openCors();
        feed(EPOCH);
        // Opens the data link page from the CORS screen's options menu.
        shadowOf(cors).clickMenuItem(R.id.data_link_setting);
        fillLink(cors, "127.0.0.1", "cors123");

        // Tapping the mount point field opens the dialog; refresh asks the caster for its source
        // table.
        cors.findViewById(R.id.setting_data_link_enter).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.task_refresh).performClick();
        ListView mounts = dialog.findViewById(R.id.task_list);
        // The caster offers two mount points. waitFor polls because the list is filled only after
        // the caster answers.
        waitFor(() -> mounts.getAdapter().getCount() == 2);
        // Picking row 0 writes its name back into the mount point field.
        mounts.performItemClick(mounts.getAdapter().getView(0, null, mounts), 0, 0);
        assertEquals("RTCM32_URUMQI", text(cors, R.id.setting_data_link_enter));

        // Only GGA lines after this count belong to the session opened below.
        int seen = caster.ggaLines().size();
        cors.findViewById(R.id.bt_connect).performClick();
        // The button label changes to its disconnect text only once the login has succeeded.
        waitFor(() -> "断开连接".equals(text(cors, R.id.bt_connect)));
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
        assertFalse(cors.findViewById(R.id.et_ip).isEnabled());
        // A successful login stores all five link values in the SP preferences, the port as text.
        SharedPreferences saved = cors.getSharedPreferences("SP", Context.MODE_PRIVATE);
        assertEquals(Arrays.asList("127.0.0.1", String.valueOf(caster.port()), "cors", "cors123", "RTCM32_URUMQI"),
                Arrays.asList(saved.getString("ip", ""), saved.getString("port", ""), saved.getString("name", ""),
                        saved.getString("password", ""), saved.getString("mountpoint", "")));

        // the caster's corrections reach the receiver, the receiver's GGA reaches the caster
        byte[] rtcm = caster.correction("RTCM32_URUMQI");
        // The correction bytes must appear somewhere in the device file, which shows the app wrote
        // them to the serial port.
        waitFor(() -> indexOf(readReceiver(), rtcm) >= 0);
        waitForGgaAfter(seen);

        // A second tap logs out and restores the connect label.
        cors.findViewById(R.id.bt_connect).performClick();
        waitFor(() -> "连接服务器".equals(text(cors, R.id.bt_connect)));
        assertEquals("断开成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void satelliteTableAndSerialDebugger() throws Exception {
        CorsSettingMainActivity cors = openCors();
        // Opened before feeding, so the table page sees both epochs.
        shadowOf(cors).clickMenuItem(R.id.data_histogram);
        feed(EPOCH);
        feed(EPOCH);
        ListView table = cors.findViewById(R.id.data_listView);
        List<List<String>> rows = new ArrayList<>();
        // Rows are rebuilt on each poll because the adapter keeps changing while sentences are
        // parsed.
        waitFor(() -> {
            rows.clear();
            for (int i = 0; i < table.getAdapter().getCount(); i++) rows.add(visibleTexts(table.getAdapter().getView(i, null, table)));
            // Row layout is name, SNR, elevation, azimuth, status label; G05 comes from the GSV
            // group 05,45,090,42.
            return rows.contains(Arrays.asList("G05", "42", "45", "090", "锁定"));
        });
        assertEquals(6, rows.size());
        // SBAS 131 gets the S prefix and the in-view label, from the group 131,20,200,30.
        assertTrue(rows.toString(), rows.contains(Arrays.asList("S131", "30", "20", "200", "可见")));

        // Going back and idling the looper lets the table page finish before the debugger page is
        // opened.
        cors.onBackPressed();
        ShadowLooper.idleMainLooper();
        shadowOf(cors).clickMenuItem(R.id.data_debug);
        // counted after the debugger page has had each epoch
        AtomicInteger epochs = new AtomicInteger();
        // The counter gives the test something to wait on even when the page shows nothing new, as
        // after pausing.
        DeviceManager.getInstance().regGnssInfoReceiver(info -> epochs.incrementAndGet());
        feed(EPOCH);
        RecyclerView stream = cors.findViewById(R.id.data_content);
        // In string mode the GGA shows as one row, without its CRLF.
        waitFor(() -> epochs.get() == 1 && debugRows(stream).contains(nmea(EPOCH[6]).trim()));

        // Switches the stream to hex.
        cors.findViewById(R.id.btn_data_string).performClick();
        feed(EPOCH[6]);
        waitFor(() -> epochs.get() == 2);
        ShadowLooper.idleMainLooper();
        // This snapshot is compared again after pausing.
        List<String> hex = debugRows(stream);
        // one row per sentence, as in string mode: "$GPGGA,..." without its line end
        assertTrue(hex.toString(), hex.contains(Utils.byteArrayToHexString(nmea(EPOCH[6]).trim().getBytes())));

        // After pausing, a third epoch is still parsed (the counter reaches 3), yet the rows must
        // stay equal to the snapshot.
        cors.findViewById(R.id.btn_data_pause).performClick();
        feed(EPOCH[6]);
        waitFor(() -> epochs.get() == 3);
        ShadowLooper.idleMainLooper();
        assertEquals(hex, debugRows(stream));
        // Clearing empties the adapter at once, with no wait.
        cors.findViewById(R.id.btn_data_clear).performClick();
        assertEquals(0, stream.getAdapter().getItemCount());

        ((EditText) cors.findViewById(R.id.et_command_content)).setText("B56206010300F00701021E");
        // The hex text is sent as bytes, one per pair of digits, as the expected array below
        // lists.
        cors.findViewById(R.id.btn_send_command).performClick();
        assertEquals("发送内容true", ShadowToast.getTextOfLatestToast());
        byte[] sent = {(byte) 0xB5, 0x62, 0x06, 0x01, 0x03, 0x00, (byte) 0xF0, 0x07, 0x01, 0x02, 0x1E};
        // The app's write lands after all fed sentences, so only the trailing eleven bytes of the
        // file are compared.
        byte[] device = readReceiver();
        assertArrayEquals(sent, Arrays.copyOfRange(device, device.length - sent.length, device.length));
    }

    @Test
    public void rtkParametersFromTheMapPage() throws Exception {
        // Installs the external GNSS app's service into the Robolectric application; its public
        // fields record what the GNSS page sends it.
        GnssServerApp gnssApp = GnssServerApp.install(RuntimeEnvironment.getApplication());
        WebActivity page = openMapPage();
        new JSCallAndroid(page).openGnssActivity();
        GnssActivity gnss = launch(GnssActivity.class, shadowOf(page).getNextStartedActivity());
        // Opening the page alone is expected to send these six projection values.
        assertArrayEquals(new double[]{0, 500000, 87, 0, 1, 0}, gnssApp.projPar, 0);

        // A position on longitude 87 comes out at E = 500000 exactly, which fits the second and
        // third projPar values.
        fix(gnss, 43.82, 87.0, 893.2);
        assertEquals(Arrays.asList("43.82000000", "87.00000000", "893.20000000"), texts(gnss, R.id.B, R.id.L, R.id.H));
        double[] x = new double[1], y = new double[1], h = new double[1];
        // The expected northing is computed by the same BLHtoxyh call rather than written as a
        // fixed number.
        gnssApp.BLHtoxyh(43.82, 87.0, 893.2, x, y, h);
        assertEquals(Arrays.asList(String.format("%.6f", x[0]), "500000.000000", "893.200000"), texts(gnss, R.id.N, R.id.E, R.id.Z));

        // With correction on, the next position gets dN and dE added: N grows by 1.5 and E becomes
        // 500000 − 2 = 499998.
        gnss.findViewById(R.id.correct).performClick();
        ((EditText) gnss.findViewById(R.id.dN)).setText("1.5");
        ((EditText) gnss.findViewById(R.id.dE)).setText("-2");
        fix(gnss, 43.82, 87.0, 893.2);
        assertEquals(Arrays.asList(String.format("%.6f", x[0] + 1.5), "499998.000000"), texts(gnss, R.id.N, R.id.E));

        ((Spinner) gnss.findViewById(R.id.spinner)).setSelection(1);
        // The spinner listener runs only when the looper idles; selecting the second entry sets
        // type 1.
        ShadowLooper.idleMainLooper();
        assertEquals(1, gnssApp.type);
        String[] four = {"10", "20", "0.5", "1.00001"};
        int[] fields = {R.id.dX, R.id.dY, R.id.da, R.id.ds};
        for (int i = 0; i < 4; i++) ((EditText) gnss.findViewById(fields[i])).setText(four[i]);
        // The four-parameter button reads dX, dY, da and ds in that order and switches useFour on.
        gnss.findViewById(R.id.four).performClick();
        assertTrue(gnssApp.useFour);
        assertArrayEquals(new double[]{10, 20, 0.5, 1.00001}, gnssApp.four, 0);
        ((EditText) gnss.findViewById(R.id.X)).setText("-15.4");
        // Only X is filled, so the other six seven-parameter values are expected to be 0.
        gnss.findViewById(R.id.buttonSeven).performClick();
        assertArrayEquals(new double[]{-15.4, 0, 0, 0, 0, 0, 0}, gnssApp.seven, 0);

        assertEquals(View.VISIBLE, gnss.findViewById(R.id.instruction_layout).getVisibility());
        // The menu opens the GNSS info settings page, checked by its class name.
        shadowOf(gnss).clickMenuItem(R.id.menu_gps_info);
        assertEquals("com.garnovex.setting.SettingPageGnssInfoActivity",
                shadowOf(gnss).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stakeOutFromTheMapPageShowsDistanceAndBearing() throws Exception {
        SensorManager sensors = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors are registered before the page opens, so the page can listen to them.
        shadowOf(sensors).addSensor(gravity);
        shadowOf(sensors).addSensor(magnetic);
        WebActivity page = openMapPage();
        // Longitude comes first, latitude second, as the target fields show.
        new JSCallAndroid(page).GPS_Fangyang(87.62, 43.82);
        FangYangActivity fangyang = launch(FangYangActivity.class, shadowOf(page).getNextStartedActivity());
        assertEquals(Arrays.asList("87.62", "43.82"), texts(fangyang, R.id.tv_des_longitude, R.id.tv_des_latitude));

        // the phone lies flat, its top to magnetic north; the app's location broadcast puts it 0.01° west
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[]{0, 0, 9.81f}).build());
        // Gravity lies along z and the magnetic field along +y with a downward part, so the
        // heading is 0.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[]{0, 20, -40}).build());
        Intent location = new Intent(BroadcastConstant.BORADCAST_ACTION_WEBVIEW_LOCATION_MODEL)
                .setPackage(fangyang.getPackageName()).putExtra("isRtk", true)
                .putExtra("data", "{\"X\":87.61,\"Y\":43.82,\"Lat\":43.82,\"Lon\":87.61,\"accuracy\":0.02,\"type\":2,\"speed\":0}");
        fangyang.sendBroadcast(location);
        // Idling 400 ms of looper time lets the broadcast and any delayed screen update run.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);

        // The type field joins type and accuracy. 802.29 is 0.01° of longitude at 43.82° latitude,
        // about 1111.95 m × cos 43.82° ≈ 802.3 m.
        assertEquals(Arrays.asList("87.61", "43.82", "2,0.02", "802.29"),
                texts(fangyang, R.id.tv_longitude, R.id.tv_latitude, R.id.tv_location_type, R.id.tv_des_distance));
        CompassView compass = fangyang.findViewById(R.id.ccv);
        assertEquals(0f, compass.getVal(), 0.5f);
        // the target arrow points east (right of the centre), where the heading is north
        float cx = compass.getWidth() / 2f, r = Math.min(cx, compass.getHeight() / 2f) * 0.8f;
        // r is 80% of the smaller half-size and the sample lies 0.4 r right of centre; the exact
        // colour must be drawn at that pixel.
        assertEquals(0xFF2E7D32, pixel(compass, cx + r * 0.4f, compass.getHeight() / 2f));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void savedDataLinkLogsInAgainWhenTheReceiverConnects() throws Exception {
        // commit writes synchronously, so the saved link exists before the activity reads it.
        context().getSharedPreferences("SP", Context.MODE_PRIVATE).edit().putString("ip", "127.0.0.1")
                .putString("port", String.valueOf(caster.port())).putString("name", "cors")
                .putString("password", "cors123").putString("mountpoint", "RTCM32_KASHI").commit();
        int seen = caster.ggaLines().size();
        CorsSettingMainActivity cors = openCors();
        // Once an epoch arrives over the opened port, the app logs in with the saved values; the
        // receiver's GGA reaching the caster shows the login happened.
        feed(EPOCH);
        waitForGgaAfter(seen);
        shadowOf(cors).clickMenuItem(R.id.data_link_setting);
        // The page fills from the saved values and shows the connected label; port and password
        // are not compared.
        assertEquals(Arrays.asList("127.0.0.1", "cors", "RTCM32_KASHI", "断开连接"),
                texts(cors, R.id.et_ip, R.id.et_user, R.id.setting_data_link_enter, R.id.bt_connect));
    }

    @Test
    public void dataLinkRefusesInvalidInputAndAClosedSerialPort() throws Exception {
        // Without the device file the port cannot open.
        assertTrue(receiver.delete());
        CorsSettingMainActivity cors = openCors();
        assertFalse(DeviceManager.getInstance().getConnectStatus());
        shadowOf(cors).clickMenuItem(R.id.data_link_setting);
        // Each case leaves one field wrong, and the toasts show the check order: IP format, then
        // password, then mount point.
        String[][] cases = {{"300.1.1.1", "cors123", "IP格式错误"}, {"127.0.0.1", "", "请输入密码"},
                {"127.0.0.1", "cors123", "请输入接入点"}};
        for (String[] c : cases) {
            fillLink(cors, c[0], c[1]);
            cors.findViewById(R.id.bt_connect).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        ((EditText) cors.findViewById(R.id.et_port)).setText("70000");
        // 70000 is above 65535, the highest TCP port. The mount point field checks the port before
        // opening its dialog.
        cors.findViewById(R.id.setting_data_link_enter).performClick();
        assertEquals("请输入正确的端口", ShadowToast.getTextOfLatestToast());
        fillLink(cors, "127.0.0.1", "cors123");
        cors.findViewById(R.id.setting_data_link_enter).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Manual entry of a mount point; confirming with empty text is refused.
        dialog.findViewById(R.id.access_input).performClick();
        dialog.findViewById(R.id.task_input_confirm).performClick();
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.task_input_content)).setText("RTCM32_URUMQI");
        dialog.findViewById(R.id.task_input_confirm).performClick();
        // With valid inputs, the closed port is the only reason left to refuse. The chosen mount
        // point stays and the button keeps its connect label.
        cors.findViewById(R.id.bt_connect).performClick();
        assertEquals("设备串口未打开", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("RTCM32_URUMQI", "连接服务器"), texts(cors, R.id.setting_data_link_enter, R.id.bt_connect));
    }

    @Test
    public void nmeaDecodingChecksumsAndFields() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // UTC is the default only while the decoder is built, and the expected times match the UTC
        // in the sentences; so the decoder is expected to take its zone at construction.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        CommonAnalysisImpl analysis = new CommonAnalysisImpl();
        TimeZone.setDefault(zone);
        List<GnssInfo> epochs = new ArrayList<>();
        analysis.regGnssChangeisten(epochs::add);
        // Each seven-sentence block is expected to produce one GnssInfo.
        for (String s : EPOCH) analysis.decode(nmea(s));
        // With a bad checksum, satellite 21 must not reach the key set.
        analysis.decode("$GPGSV,1,1,01,21,10,010,20*00\r\n");                       // wrong checksum
        // 193 is classed as QZSS. 02 has no elevation, azimuth or SNR and is expected to be
        // missing from the map.
        analysis.decode(nmea("GPGSV,1,1,02,193,70,100,44,02,,,"));                    // 02: no SNR
        for (String s : EPOCH) analysis.decode(nmea(s));
        // Exactly two epochs, so neither odd line started an epoch of its own.
        assertEquals(2, epochs.size());

        Map<String, SatelliteInfo> sats = epochs.get(1).getSatelliteInformation();
        assertEquals(new TreeSet<>(Arrays.asList("05", "13", "24", "131", "07", "10", "193")), new TreeSet<>(sats.keySet()));
        SatelliteInfo gps05 = sats.get("05");
        assertEquals(Arrays.asList("45", "090", "42", "SATSYS_GPS", "锁定"), Arrays.asList(gps05.getElevation(),
                gps05.getAzimuth(), gps05.getSignal(), gps05.getStateType().getCode(), gps05.getStateStatus().getLabel()));
        assertEquals(SatelliteType.SATSYS_SBAS, sats.get("131").getStateType());
        assertEquals(SatelliteStatus.SATSTA_VISIBLE, sats.get("131").getStateStatus());
        assertEquals(SatelliteType.SATSYS_QZSS, sats.get("193").getStateType());
        assertEquals(SatelliteType.SATSYS_BD, sats.get("07").getStateType());

        LocationInfo fix = epochs.get(1).getLocationInfo();
        // Seven are in view now that 193 is counted; 12 is the GGA satellite-count field.
        assertEquals(Arrays.asList("43.82000000", "87.61000000", "893.200", "-12.1", "固定解", "12", "(G3+C2/7)"),
                Arrays.asList(fix.getLat(), fix.getLng(), fix.getHigh(), fix.getBallHigh(), fix.getState(), fix.getUse(),
                        fix.getSatelliteState()));
        // Only the clock part is checked: 123519.00 becomes 12:35:19.
        assertTrue(fix.getTime(), fix.getTime().endsWith(" 12:35:19"));
        assertEquals(Arrays.asList("0.5", "54.7", "0.010", "0.015", "0.012", "0.9", "1.8", "1.5"), Arrays.asList(fix.getSpeed(),
                fix.getDirection(), fix.getHRms(), fix.getVRms(), fix.getRms(), fix.getHDop(), fix.getPDop(), fix.getVDop()));
        // The GGA source is the sentence without its CRLF; the data source ends with the raw GST
        // and GGA text.
        assertEquals(nmea(EPOCH[6]).trim(), epochs.get(1).getGgaSource());
        assertTrue(epochs.get(1).getDataSource().endsWith(nmea(EPOCH[5]) + nmea(EPOCH[6])));

        // The test kept the LocationInfo from the second epoch, so these sentences are expected to
        // update that same object in place and reset speed, course and coordinates.
        analysis.decode(nmea("GPRMC,000001.00,V,,,,,,,160324,,,N"));
        analysis.decode(nmea("GPGGA,000001.00,,,,,0,00,,,M,,M"));
        assertEquals(Arrays.asList("0", "0", "0.0", "0.0", "无效解"), Arrays.asList(fix.getSpeed(), fix.getDirection(),
                fix.getLat(), fix.getLng(), fix.getState()));
        // S and W negate the coordinates, and quality 5 maps to the float label.
        analysis.decode(nmea("GPGGA,235959.00,4349.2000,S,08736.6000,W,5,08,1.2,905.3,M,-12.1,M,,"));
        assertEquals(Arrays.asList("-43.82000000", "-87.61000000", "浮点解"), Arrays.asList(fix.getLat(), fix.getLng(), fix.getState()));
        assertTrue(fix.getTime().endsWith(" 23:59:59"));

        // $devicename asks the receiver for its base station, as a text command on the serial port
        DeviceManager.getInstance().connect();
        feed("devicename,RTK-1");
        // The reply is plain text appended to the file, so the decode as ISO-8859-1 is one byte
        // per character.
        waitFor(() -> new String(readReceiver(), StandardCharsets.ISO_8859_1).contains("LOG REFSTATIONA ONTIME 1\r\n"));
    }

    @Test
    public void ntripExchangeWithTheCaster() throws Exception {
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        NtripConnect ntrip = new NtripConnect();
        // Events are recorded as type:message; below, 3 follows an update, 0 an error, 1 a login
        // with its parameters and 2 a logout.
        ntrip.regNtripConnectListener((type, msg) -> events.add(type + ":" + msg));
        ntrip.setIp("127.0.0.1");
        ntrip.setPort(String.valueOf(caster.port()));
        ntrip.setUser("cors");
        ntrip.setPassword("wrong");
        // The source table is fetched even though the password is wrong.
        ntrip.updatePoints();
        assertEquals("3:更新成功", events.poll(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("RTCM32_URUMQI", "RTCM32_KASHI"), ntrip.getMoundPointList());

        ntrip.setMountPoint("RTCM32_URUMQI");
        ntrip.loginNtrip();
        assertEquals("0:Bad Password", events.poll(10, TimeUnit.SECONDS));
        // Waits for the refused session to close before the next login.
        waitFor(() -> !ntrip.isConnected());
        ntrip.setPassword("cors123");
        ntrip.setMountPoint("NOWHERE");
        ntrip.loginNtrip();
        assertEquals("0:Mount Point Invalid", events.poll(10, TimeUnit.SECONDS));

        BlockingQueue<byte[]> corrections = new LinkedBlockingQueue<>();
        // Only the start..start+size range of the array is taken as the chunk.
        ntrip.regDataReceived((data, start, size) -> corrections.add(Arrays.copyOfRange(data, start, start + size)));
        waitFor(() -> !ntrip.isConnected());
        ntrip.setMountPoint("RTCM32_KASHI");
        ntrip.loginNtrip();
        assertEquals("1:127.0.0.1," + caster.port() + ",cors,cors123,RTCM32_KASHI", events.poll(10, TimeUnit.SECONDS));
        assertArrayEquals(caster.correction("RTCM32_KASHI"), corrections.poll(10, TimeUnit.SECONDS));
        int seen = caster.ggaLines().size();
        // writeData returns true while logged in and false after logout.
        assertTrue(ntrip.writeData(nmea(EPOCH[6]).trim()));
        waitForGgaAfter(seen);
        ntrip.logoutNtrip();
        assertEquals("2:断开连接", events.poll(10, TimeUnit.SECONDS));
        assertFalse(ntrip.writeData(nmea(EPOCH[6]).trim()));
    }

    @Test
    public void coordinateConversions() {
        // Results come back as longitude, latitude, height.
        double[] base = Coordinate.ECEFtoLLA(193111.0323, 4607489.6483, 4392702.4210);
        assertArrayEquals(new double[]{87.60, 43.80, 900.0}, base, 1e-3);
        // Latitude alone is held to 1e-8; the whole array only to 1e-3.
        assertEquals(43.80, base[1], 1e-8);
        // Arguments are longitude before latitude; one degree of latitude is about 111195.08 m.
        assertEquals(111195.08, Coordinate.GetDistanceTwo(87.6, 43.0, 87.6, 44.0), 0.01);
        assertEquals(0, Coordinate.GetDistanceTwo(87.6, 43.8, 87.6, 43.8), 0);
        double[] azimuths = {Coordinate.GetAzimuth(87.6, 43.8, 87.6, 43.9), Coordinate.GetAzimuth(87.6, 43.8, 87.7, 43.8),
                Coordinate.GetAzimuth(87.6, 43.8, 87.6, 43.7), Coordinate.GetAzimuth(87.6, 43.8, 87.5, 43.8)};
        // Azimuths run clockwise from north: north 0, east 90, south 180, west 270.
        assertArrayEquals(new double[]{0, 90, 180, 270}, azimuths, 0.05);
    }

    // ---------------------------------------------------------------- steps

    private CorsSettingMainActivity openCors() {
        // Signs in and opens the CORS entry on the home screen.
        MainActivity home = startAndSignIn("admin", "admin123");
        return launch(CorsSettingMainActivity.class, openEntry(home, R.string.main_cors));
    }

    private WebActivity openMapPage() {
        MainActivity home = startAndSignIn("admin", "admin123");
        // The map page is opened with an explicit intent rather than through a home entry.
        return launch(WebActivity.class, new Intent(home, WebActivity.class));
    }

    private static void fillLink(CorsSettingMainActivity cors, String ip, String password) {
        ((EditText) cors.findViewById(R.id.et_ip)).setText(ip);
        ((EditText) cors.findViewById(R.id.et_port)).setText(String.valueOf(caster.port()));
        ((EditText) cors.findViewById(R.id.et_user)).setText("cors");
        ((EditText) cors.findViewById(R.id.et_pwd)).setText(password);
    }

    /** A GPS fix as the external GNSS app injects it into the gps provider. */
    private static void fix(GnssActivity gnss, double lat, double lon, double height) {
        // simulateLocation delivers to gps-provider listeners, and idling runs the screen update
        // that follows.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(height);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) gnss.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The receiver writes sentences to its serial port. The port is a plain file here, so what the
     * app writes to the receiver is read back too: a leading CRLF keeps it off the first sentence.
     */
    private void feed(String... sentences) throws IOException {
        // Append mode keeps earlier sentences, so the app's reads keep moving forward.
        try (FileOutputStream out = new FileOutputStream(receiver, true)) {
            out.write(new byte[]{'\r', '\n'});
            // Lines starting with # are receiver logs sent as they are plus CRLF; the rest get $,
            // a checksum and CRLF.
            for (String s : sentences) out.write((s.startsWith("#") ? s + "\r\n" : nmea(s)).getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    /** The caster's next GGA after the first seen ones is the receiver's. */
    private static void waitForGgaAfter(int seen) {
        // The GGA at index seen must be the fed one, not just any later line.
        waitFor(() -> caster.ggaLines().size() > seen && caster.ggaLines().get(seen).equals(nmea(EPOCH[6]).trim()));
    }

    private byte[] readReceiver() {
        try {
            // A checked IOException is wrapped so lambdas inside waitFor can call this.
            return Files.readAllBytes(receiver.toPath());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String nmea(String body) {
        // XOR of every character of the body, printed as two uppercase hex digits: body "A" gives
        // 0x41 and "$A*41\r\n". The body must not include the $ or *.
        int sum = 0;
        for (char c : body.toCharArray()) sum ^= c;
        return String.format("$%s*%02X\r\n", body, sum);
    }

    private static List<String> texts(android.app.Activity activity, int... ids) {
        List<String> texts = new ArrayList<>();
        // Texts come back in the order of the ids given.
        for (int id : ids) texts.add(text(activity, id));
        return texts;
    }

    private static List<String> debugRows(RecyclerView stream) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = stream.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets its own holder of view type 0, bound off-screen; the item view
            // must be a TextView.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(stream, 0);
            adapter.bindViewHolder(holder, i);
            rows.add(((TextView) holder.itemView).getText().toString());
        }
        return rows;
    }

    private static Bitmap draw(View view) {
        // The view must already have a nonzero size, since createBitmap throws on zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int pixel(View view, float x, float y) {
        // Float coordinates are truncated toward zero.
        return draw(view).getPixel((int) x, (int) y);
    }

    private static int countPixels(View view, int colour) {
        Bitmap bitmap = draw(view);
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Exact ARGB equality, scanned over every pixel of the view.
                if (bitmap.getPixel(x, y) == colour) count++;
            }
        }
        return count;
    }

    private static int indexOf(byte[] data, byte[] part) {
        // Plain search giving the first offset or -1; an empty part matches at 0.
        for (int i = 0; i + part.length <= data.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) return i;
        }
        return -1;
    }
}
