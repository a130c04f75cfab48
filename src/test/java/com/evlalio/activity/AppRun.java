/*
 * Drives the app under Robolectric as one user session: splash, sign-in, server settings, home,
 * then every home entry. Each step takes the intent the previous screen started and builds the
 * next activity from it. Every screen is printed with its visible texts and saved as a PNG. The
 * server and waitForNextStarted come from AppTestSupport, which starts a fresh StubServer before
 * the run.
 */
package com.evlalio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evlalio.gis.service.GPSService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import quarelor.system.dlgk.com.arcgis_app.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user would, against the stand-in server, from its launcher SplashActivity:
 * prints every screen it reaches with its visible texts and writes a PNG of it to target/screens.
 * Started by the README's run command (mvn test -Dtest=AppRun); not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun extends AppTestSupport {
    /**
     * Advanced by each print, so screens are numbered in visiting order: splash 1, login 2,
     * declaration 3, settings 4, settings after saving 5, home 6, entries from 7.
     */
    private int screen;

    @Test
    public void run() throws Exception {
        System.out.println("stand-in server: " + server.url());
        Activity splash = show(SplashActivity.class, null);
        Activity login = show(LoginActivity.class, waitForNextStarted(splash));

        login.findViewById(R.id.tv_serviceTerms).performClick();
        // Taking the declaration's intent from the login's queue keeps it from being picked up by
        // a later waitForNextStarted.
        show(DeclarationActivity.class, waitForNextStarted(login)).finish();

        type(login, R.id.et_username, "smartpipe");
        type(login, R.id.et_password, "888888");
        login.findViewById(R.id.iv_selected).performClick();
        login.findViewById(R.id.btn_login).performClick();
        // The cast holds because show builds the class it is given, not the intent's target.
        SysParaActivity settings = (SysParaActivity) show(SysParaActivity.class, waitForNextStarted(login));
        // Saves the StubServer address, so the second sign-in goes to it.
        addAndSaveStubServer(settings);
        print(settings);
        settings.finish();

        type(login, R.id.et_username, "admin");
        type(login, R.id.et_password, "admin123");
        login.findViewById(R.id.btn_login).performClick();
        MainActivity home = (MainActivity) show(MainActivity.class, waitForNextStarted(login));

        // The location service the home screen starts, and a fix from the platform's GPS.
        Robolectric.buildService(GPSService.class, shadowOf(home).getNextStartedService()).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(114.3);
        fix.setLatitude(30.6);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // The fix carries both wall-clock and elapsed-realtime stamps, and the idle below delivers
        // the location callbacks queued on the main looper.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        // Each home entry in turn: the screen it opens, once the stand-in's replies are in.
        ViewGroup entries = home.findViewById(R.id.ll_main_entries);
        // Every entry must start an activity, since next is dereferenced without a check.
        for (int i = 0; i < entries.getChildCount(); i++) {
            entries.getChildAt(i).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            // The class comes from the intent's component, so whichever screen the entry opens is
            // built.
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().visible().get();
            // This is a fixed two-second window rather than a condition: replies posted from
            // network threads are handled by idling every 50 ms, and the loop runs the full time
            // even if they arrive early.
            long end = System.currentTimeMillis() + 2000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            print(screen);
            screen.finish();
        }
    }

    /**
     * visible() attaches the window so views are laid out with real sizes for the PNG.
     */
    private Activity show(Class<? extends Activity> type, Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        // Runs work posted during creation before the screen is printed.
        shadowOf(Looper.getMainLooper()).idle();
        print(activity);
        return activity;
    }

    private void print(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen " + (++screen) + ": " + activity.getClass().getSimpleName());
        for (String text : visibleTexts(root)) {
            System.out.println("   " + text);
        }
        // The folder comes from the screens.dir property and defaults to target/screens; mkdirs
        // also succeeds when the folder already exists.
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        // createBitmap rejects a zero size, so a root not yet laid out (0×0) gives a 1×1 image
        // instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, "6-MainActivity.png".
        File png = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   -> " + png.getPath());
    }

    /**
     * The view with this id must be an EditText, or the cast fails.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
