package com.evlalio.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.evlalio.until.Contants;
import com.evlalio.until.PropertiesUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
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
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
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

    /** Waits for the activity to start another one and returns that intent. */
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
}
