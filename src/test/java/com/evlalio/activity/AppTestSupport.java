package com.evlalio.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evlalio.component.web.JSCallAndroid;
import com.evlalio.component.web.WebActivity;
import com.evlalio.until.BroadcastConstant;
import com.evlalio.until.Contants;
import com.evlalio.until.PropertiesUtils;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import quarelor.system.dlgk.com.arcgis_app.R;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the job tests: the stand-in server on a free port, the permissions the splash
 * screen asks for, and waiting for replies that arrive on the main looper.
 */
public abstract class AppTestSupport {
    static {
        // A spinner selection reaches its listener once, on layout, as on a device. Robolectric's
        // default also calls the listener at once, so each list filter was asked for twice and a
        // late duplicate reply could overwrite the next filter's list.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    protected static StubServer server;

    /** Each job starts from the stand-in's own data. */
    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Before
    public void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Each test has a new application with new folders; the app caches both per process.
        // The device: storage mounted, "all files access" allowed to the app.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        Contants.PrivateAlbumStorageDir = null;
        Contants.resetSSOHost();
    }

    /** Points the app at the stand-in server the way the server settings screen does. */
    protected static void useStubServer() {
        PropertiesUtils.INSTANCE.setIP_SSO(server.url());
        Contants.resetSSOHost();
    }

    /** On the server settings screen: adds the stand-in's address, picks it and saves it. */
    protected static void addAndSaveStubServer(SysParaActivity settings) {
        settings.findViewById(R.id.tv_add).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.et_engin_input)).setText(server.url());
        ViewGroup buttons = dialog.findViewById(R.id.ll_engin_buttons);
        buttons.getChildAt(1).performClick();

        settings.findViewById(R.id.rl_server_type).performClick();
        pick(0);
        settings.findViewById(R.id.rl_server_address).performClick();
        pick(-1);
        settings.findViewById(R.id.tv_alert).performClick();
    }

    /** Taps an entry of the open drop-down list; a negative index counts from the end. */
    private static void pick(int index) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.lv_server);
        int position = index < 0 ? list.getCount() + index : index;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores the credentials a sign-in remembers, as LoginActivity does. */
    protected static void rememberCredentials(String user, String password) {
        context().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("username", user).putString("password", password)
                .putBoolean("serviceTerms", true).commit();
    }

    /** Types the credentials on the sign-in screen, accepts the terms if asked, taps sign-in. */
    protected static void signIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        if (login.findViewById(R.id.ll_term_content).getVisibility() == View.VISIBLE) {
            login.findViewById(R.id.iv_selected).performClick();
        }
        login.findViewById(R.id.btn_login).performClick();
    }

    /** From the launcher as a user does: splash, sign-in screen, sign in; returns the home screen. */
    protected static MainActivity startAndSignIn(String user, String password) {
        useStubServer();
        SplashActivity splash = launch(SplashActivity.class, null);
        LoginActivity login = launch(LoginActivity.class, waitForNextStarted(splash));
        signIn(login, user, password);
        return launch(MainActivity.class, waitForNextStarted(login));
    }

    /** Taps the home entry with this title; returns the intent it starts. */
    protected static Intent openEntry(MainActivity home, int title) {
        ViewGroup entries = home.findViewById(R.id.ll_main_entries);
        String text = home.getString(title);
        for (int i = 0; i < entries.getChildCount(); i++) {
            TextView entry = (TextView) entries.getChildAt(i);
            if (text.contentEquals(entry.getText())) {
                entry.performClick();
                return shadowOf(home).getNextStartedActivity();
            }
        }
        throw new AssertionError("no home entry " + text);
    }

    /** Runs the main looper until the condition holds (replies come from OkHttp's threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the activity (or the app: Robolectric keeps one queue) to start a screen; returns that intent. */
    protected static Intent waitForNextStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The visible texts of a screen, in layout order. */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return (T) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first view under root that shows this text. */
    protected static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** An item of the screen's toolbar menu. */
    protected static MenuItem menuItem(Activity screen, int item) {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(item);
    }

    /** The rows' data; none before the list has its adapter. */
    protected static List<?> data(RecyclerView rows) {
        return rows.getAdapter() == null ? Collections.emptyList() : ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData();
    }

    /** Taps a list row as a finger would: on a view in it, or (0) in its middle. */
    protected static void tapRow(RecyclerView list, int position, int target) {
        View row = list.getLayoutManager().findViewByPosition(position);
        View on = target == 0 ? row : row.findViewById(target);
        float x = row.getLeft() + (on == row ? 0 : on.getLeft()) + on.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The tree row showing this title, at the top of the tree or, scrolled, at its end. */
    protected static View row(RecyclerView tree, String title) {
        for (int end : new int[]{0, tree.getAdapter().getItemCount() - 1}) {
            tree.scrollToPosition(end);
            idle();
            for (int i = 0; i < tree.getChildCount(); i++) {
                View row = tree.getChildAt(i);
                if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) return row;
            }
        }
        throw new AssertionError("no row " + title + " in " + visibleTexts(tree));
    }

    /** Ticks the box of a tree row. */
    protected static void check(RecyclerView tree, String title) {
        find(row(tree, title), CheckBox.class).performClick();
        idle();
    }

    /** The person chooser a button opens, once its tree is in. */
    protected static PersonChooseActivity openChooser(Activity caller, int button) {
        click(caller, button);
        PersonChooseActivity chooser = launch(PersonChooseActivity.class, shadowOf(caller).getNextStartedActivity());
        waitFor(() -> ((RecyclerView) chooser.findViewById(R.id.person_list_recycleView)).getAdapter() != null);
        return chooser;
    }

    /** A file the camera or recorder has written. */
    protected static File newFile(String name) throws IOException {
        File file = new File(context().getFilesDir(), name);
        Files.write(file.toPath(), ("content of " + name).getBytes());
        return file;
    }

    /** The recorder's result as MediaRecordActivity hands it back for the form's add cell. */
    protected static void handBackRecording(EventMainActivity form, RecyclerView list, String name) throws Exception {
        tapRow(list, 0, 0);
        Intent start = shadowOf(form).getNextStartedActivity();
        shadowOf(form).receiveResult(start, Activity.RESULT_OK, new Intent()
                .putExtra(MediaRecordActivity.TAG_NOTIFY_PATH, newFile(name).getPath())
                .putExtra(MediaRecordActivity.TAG_NOTIFY_TIME, 2000L).putExtra(MediaRecordActivity.TAG_NOTIFY_NAME, name));
    }

    /**
     * Opens the photo picker and picks one photo in it. The picker ignores a tap within 600 ms of
     * its last one, so the clock first passes that.
     */
    protected static void pickPhoto(Runnable openPicker, String name) throws Exception {
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, last.getLong(null) - SystemClock.elapsedRealtime()) + 1000));
        openPicker.run();
        LocalMedia photo = new LocalMedia();
        String path = newFile(name).getPath();
        photo.setId(path.hashCode());
        photo.setPath(path);
        photo.setRealPath(path);
        photo.setCompressPath(path);
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(new ArrayList<>(Arrays.asList(photo)));
    }

    /** A fix as GPSService broadcasts it. */
    protected static void sendLocation(double lon, double lat) throws Exception {
        JSONObject data = new JSONObject().put("X", lon).put("Y", lat).put("Lat", lat).put("Lon", lon)
                .put("accuracy", 5.0).put("type", 1).put("speed", 0.0);
        context().sendBroadcast(new Intent(BroadcastConstant.BORADCAST_ACTION_WEBVIEW_LOCATION_MODEL).setPackage(context().getPackageName())
                .putExtra("data", data.toString()).putExtra("address", "文一路").putExtra("isRtk", false));
        idle();
    }

    /** The platform's GPS provider reports a fix 10 s after the last one. */
    protected static void fix(double lon, double lat) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(lon);
        l.setLatitude(lat);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        ShadowLooper.idleMainLooper();
    }

    /** The list's filter pop-up: days as its date picker writes them, then the search text. */
    protected static void filter(Activity list, String start, String end, String search) {
        click(list, R.id.tv_filter);
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) content.findViewById(R.id.tv_filter_start_time)).setText(start);
        ((TextView) content.findViewById(R.id.tv_filter_end_time)).setText(end);
        ((TextView) content.findViewById(R.id.tv_search_text)).setText(search);
        content.findViewById(R.id.tv_confirm).performClick();
    }

    /** The map page's web view. */
    protected static WebView web(WebActivity page) {
        return (WebView) page.webView.getView();
    }

    /** The map page's "Android" object. */
    protected static JSCallAndroid bridge(WebActivity page) {
        return (JSCallAndroid) shadowOf(web(page)).getJavascriptInterface("Android");
    }
}
