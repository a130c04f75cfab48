/*
 * Drives the settings screen end to end under Robolectric: each test signs in, opens settings from
 * the home entry and taps a row, then checks the started intent, toast, dialog or stored
 * preference. Update tests first publish a version entry to the test server. They then use
 * checkForUpdate to tap the row and wait for the AlertDialog, and completeDownload to copy the
 * requested file and broadcast completion, since the shadow download manager only records
 * requests. Push tests call PushService.deliver and follow notifications or started intents into
 * MyPushHandleActivity through pushScreen. Toasts and dialogs are read from Robolectric's
 * latest-shown records, so each check must come right after the action that produced it.
 */
package com.evlalio.activity;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.evlalio.fragment.DevicesCycleInspectMain;
import com.evlalio.fragment.EventConstructInfoListFragment;
import com.evlalio.fragment.EventDetailsFragement;
import com.evlalio.until.Contants;
import com.evlalio.until.SharedUtils;
import com.evlalio.until.view.MyWebView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import cn.weldalia.www.runback.CourseWebActivity;
import cn.weldalia.www.runback.SettingBgRunActivity;
import quarelor.system.dlgk.com.arcgis_app.R;
import stubserver.PushService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (home entry 设置): version, update, log-out, password, logs, web kernel, background guide; push. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends AppTestSupport {

    /**
     * Chains three steps: sign-in, opening the settings entry from the returned home screen by its
     * string resource, and launching SystemSetActivity with the intent that entry produced.
     */
    private static SystemSetActivity openSettings(String user, String password) {
        return launch(SystemSetActivity.class, openEntry(startAndSignIn(user, password), R.string.main_settings));
    }

    @Test
    public void settingsShowsTheVersion() {
        // The label shows the installed version 1.0.77 with a V prefix; the update tests compare
        // published versions against this number.
        assertEquals("V1.0.77", ((TextView) openSettings("admin", "admin123").findViewById(R.id.version_name)).getText().toString());
    }

    @Test
    public void newerVersionIsDownloadedCheckedAndInstalled() throws Exception {
        // 1.0.78 is one step above the installed 1.0.77, so an update is offered; with updateType
        // "F" the request path later ends in .apk, while "D" in the next test fetches a patch.
        publish("{\"vesionName\":\"1.0.78\",\"foreceUpgrade\":\"N\",\"updateType\":\"F\"}");
        SystemSetActivity settings = openSettings("admin", "admin123");
        // a whole package already downloaded (before the app restarted) is installed at once
        File apk = new File(settings.getExternalFilesDir("apk"), "1.0.78.apk");
        // Fetches the package before any update check, so the file already sits in the app's
        // external apk directory under the version name.
        try (InputStream in = new URL(server.url() + "/app_update/arcgis_app_1.0.78.apk").openStream()) {
            Files.copy(in, apk.toPath());
        }
        // With a matching file present, the positive button installs at once; idling the main
        // looper lets the posted work start the install activity.
        checkForUpdate(settings).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent installed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The install intent carries a content URI through the app's file provider, with the file
        // name as its last segment.
        assertEquals("content://quarelor.system.dlgk.com.arcgis_app.fileprovider/apk/1.0.78.apk", installed.getData().toString());
        // Removing the file makes the second offer below download again instead of installing the
        // leftover copy.
        Files.delete(apk.toPath());

        AlertDialog offer = checkForUpdate(settings);
        // A non-forced offer ("N") keeps its negative button, so the user can postpone.
        assertEquals("稍后更新", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The stand-in's package has an MD5 that starts with 0; no install permission yet: the
        // down_completed broadcast reaches the installer.
        assertEquals("/app_update/arcgis_app_1.0.78.apk", completeDownload(false).getPath());
        // getNextStartedActivity consumes the queue, so this is the install started by the
        // download-complete broadcast, not the earlier one.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://quarelor.system.dlgk.com.arcgis_app.fileprovider/apk/1.0.78.apk", install.getData().toString());
    }

    @Test
    public void updateOffersOnlyNewerVersionsForcedOnesCannotWaitAPatchIsFetched() throws Exception {
        SystemSetActivity settings = openSettings("admin", "admin123");
        // Each of these entries is expected to count as not newer than the installed 1.0.77, so
        // the no-update toast appears instead of a dialog.
        for (String notNewer : new String[]{"1.0.77", "1.0.8", "1.1"}) {
            publish("{\"vesionName\":\"" + notNewer + "\",\"foreceUpgrade\":\"N\",\"updateType\":\"F\"}");
            // Resetting before each tap makes the wait below see only this round's toast, not one
            // left from the previous iteration.
            ShadowToast.reset();
            settings.findViewById(R.id.rr_version_update).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // The version string is the assertion message, so a failure names which entry was
            // wrongly offered.
            assertEquals(notNewer, settings.getString(R.string.soft_update_no), ShadowToast.getTextOfLatestToast());
        }
        // "Y" forces the upgrade, and "D" asks for a patch between the installed and the published
        // version.
        publish("{\"vesionName\":\"1.0.78\",\"foreceUpgrade\":\"Y\",\"updateType\":\"D\"}");
        AlertDialog offer = checkForUpdate(settings);
        assertEquals("强制更新", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // A forced offer hides its negative button, so it cannot be deferred.
        assertEquals(View.GONE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The patch file name joins both versions, installed first: V1.0.77_V1.0.78.
        assertEquals("/app_update/V1.0.77_V1.0.78.patch", completeDownload(false).getPath());
    }

    @Test
    public void downloadWithAnotherMd5IsNotInstalled() throws Exception {
        publish("{\"vesionName\":\"1.0.78\",\"foreceUpgrade\":\"N\",\"updateType\":\"F\"}");
        checkForUpdate(openSettings("admin", "admin123")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Appending one byte changes the file's MD5, so the completion broadcast must lead to no
        // install activity at all.
        completeDownload(true);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void clearDataLogsOutAndTheNextSignInWorks() {
        List<JsonObject> exits = new ArrayList<>();
        // Records every update_location request so the log-out report can be inspected; an empty
        // JSON object is the reply.
        server.addHandler("update_location", p -> {
            exits.add(p);
            return new JsonObject();
        });
        SystemSetActivity settings = openSettings("admin", "admin123");
        settings.findViewById(R.id.rr_clear_log).performClick();
        // Clearing data ends on the login screen.
        Intent next = waitForNextStarted(settings);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The log-out report sends status 0 with id 1, the uid that the admin sign-in stores.
        assertEquals("0", exits.get(0).get("status").getAsString());
        assertEquals("1", exits.get(0).get("id").getAsString());
        assertEquals("", SharedUtils.getUid(context()));
        assertFalse(SharedUtils.getIsLogin(context()));
        // The password entry is kept but emptied; if the key were removed, getString would return
        // the null default instead.
        assertEquals("", context().getSharedPreferences("login", Context.MODE_PRIVATE).getString("password", null));

        // Reusing the intent that opened login shows that sign-in still works after the reset.
        LoginActivity login = launch(LoginActivity.class, next);
        signIn(login, "admin", "admin123");
        assertEquals(MainActivity.class.getName(), waitForNextStarted(login).getComponent().getClassName());
    }

    @Test
    public void changedPasswordSignsInAndTheOldOneIsRefused() {
        PersonAlterActivity alter = openPasswordChange("guest", "guest123");
        // The old password is correct and both new entries match, so the request reaches the
        // server.
        submitPasswords(alter, "guest123", "guest456", "guest456");
        // Success finishes the alter screen; waiting on isFinishing covers the asynchronous reply.
        waitFor(alter::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The new password replaces the remembered one in the login preferences.
        assertEquals("guest456", context().getSharedPreferences("login", Context.MODE_PRIVATE).getString("password", null));

        // A fresh login screen launched without an intent shows that the server now refuses the
        // old password and accepts the new one.
        LoginActivity login = launch(LoginActivity.class, null);
        signIn(login, "guest", "guest123");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        signIn(login, "guest", "guest456");
        assertEquals(MainActivity.class.getName(), waitForNextStarted(login).getComponent().getClassName());
    }

    @Test
    public void passwordChangeRefusesEmptyUnequalAndWrongOldPasswords() {
        PersonAlterActivity alter = openPasswordChange("inspector", "inspect123");
        // An empty old password is refused locally with a resource message, so no wait is needed
        // before reading the toast.
        submitPasswords(alter, "", "new1", "new1");
        assertEquals(alter.getString(R.string.pwd_not_empty), ShadowToast.getTextOfLatestToast());
        // Mismatched new entries are also caught before any request is made.
        submitPasswords(alter, "inspect123", "new1", "new2");
        assertEquals(alter.getString(R.string.pwd_not_same), ShadowToast.getTextOfLatestToast());
        // A wrong old password passes the local checks and is refused by the server, so its toast
        // arrives asynchronously and the screen stays open.
        submitPasswords(alter, "wrong", "new1", "new1");
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(alter.isFinishing());
    }

    @Test
    public void todaysLogsAreZippedAndUploaded() throws Exception {
        // Gives the shadow ActivityManager 256 MiB of available memory (256 << 20 = 268,435,456
        // bytes) before the upload row is tapped.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 256L << 20;
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The rr_white_setting row starts the log zip and upload.
        openSettings("admin", "admin123").findViewById(R.id.rr_white_setting).performClick();
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

        // The zip is found in the app's root directory by its extension, and the first match's
        // name is the key under which the server stored the upload.
        File[] zips = new File(Contants.getRootDir()).listFiles((dir, name) -> name.endsWith(".zip"));
        List<String> entries = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(server.storedFile(zips[0].getName())))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) entries.add(e.getName());
        }
        // Today's log entry is log_ plus the date as yyyyMMdd; the name is formatted the same way
        // here, so the check follows the current day.
        assertTrue(entries.toString(), entries.contains("log_" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + ".txt"));
    }

    @Test
    public void webKernelTestPageAndVersionCheck() {
        SystemSetActivity settings = openSettings("admin", "admin123");
        settings.findViewById(R.id.rr_tbs_test).performClick();
        // The test row passes the page to load as the url extra, not as the intent's data.
        Intent test = shadowOf(settings).getNextStartedActivity();
        assertEquals("http://debugtbs.qq.com", test.getStringExtra("url"));
        // MyWebView wraps a platform WebView, reached through getView, whose shadow records the
        // last loaded URL.
        MyWebView page = launch(TBSTestActivity.class, test).findViewById(R.id.webView);
        assertEquals("http://debugtbs.qq.com", shadowOf((WebView) page.getView()).getLastLoadedUrl());

        settings.findViewById(R.id.rr_tbs_version).performClick();
        // The dialog is read through its decor view because its message and button ids come from
        // the common module's resources.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String message = ((TextView) dialog.findViewById(com.weldalia.common.R.id.tv_dialog_msg)).getText().toString();
        // The message has to state the minimum supported kernel version.
        assertTrue(message, message.contains("最低支持版本：67.0.0.0"));
        // Confirming the dialog opens the same test page screen as the test row.
        dialog.findViewById(com.weldalia.common.R.id.tv_dialog_sure).performClick();
        assertEquals(TBSTestActivity.class.getName(), waitForNextStarted(settings).getComponent().getClassName());
    }

    @Test
    public void backgroundGuideShowsTheMakersStepsAndOpensItsPages() {
        // The manufacturer decides which tips and which auto-start page the guide uses, so it is
        // set before settings opens.
        ShadowBuild.setManufacturer("Xiaomi");
        SystemSetActivity settings = openSettings("admin", "admin123");
        settings.findViewById(R.id.rr_bg_run).performClick();
        SettingBgRunActivity guide = launch(SettingBgRunActivity.class, shadowOf(settings).getNextStartedActivity());
        // The guide has to show both maker-specific tip strings among its visible texts.
        String texts = visibleTexts(guide.getWindow().getDecorView()).toString();
        assertTrue(texts, texts.contains(guide.getString(R.string.auto_start_tip_xiaomi)));
        assertTrue(texts, texts.contains(guide.getString(R.string.sleep_tip_xiaomi)));

        guide.findViewById(R.id.tv_dc).performClick();
        // The first button asks the system to ignore battery optimizations for the app.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, waitForNextStarted(guide).getAction());
        ComponentName autoStart = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        // The auto-start activity is registered in the shadow package manager first, so that
        // explicit component can be resolved and started.
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(autoStart);
        guide.findViewById(R.id.tv_bg).performClick();
        assertEquals(autoStart, waitForNextStarted(guide).getComponent());
        guide.findViewById(R.id.tv_qx).performClick();
        // The permission button opens the app's own details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, waitForNextStarted(guide).getAction());
        guide.findViewById(R.id.tv_course).performClick();
        CourseWebActivity course = launch(CourseWebActivity.class, waitForNextStarted(guide));
        // The course page is a raw resource loaded by file URL, not fetched from the server.
        assertEquals("file:///android_res/raw/running_course.html",
                shadowOf((WebView) course.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void pushMessagesNotifyAndOpenTheirScreens() {
        MainActivity home = startAndSignIn("admin", "admin123");
        // Type 0 with code 1001 and id 7 must produce a notification whose content intent opens
        // the event details for id 7.
        PushService.deliver(context(), 0, "1001", 7, "新事件", "道路巡查发现井盖破损");
        // Delivery is posted to the main looper, so the looper is idled before the notification is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2001);
        assertEquals("新事件", notification.extras.getString(Notification.EXTRA_TITLE));
        // The intent saved in the PendingIntent is launched directly, in place of a tap on the
        // notification.
        Fragment event = pushScreen(shadowOf(notification.contentIntent).getSavedIntent()).getSupportFragmentManager().findFragmentById(R.id.fl_main);
        assertTrue(event instanceof EventDetailsFragement);
        // The event id from the push arrives as the fragment's param1 argument.
        assertEquals(7, event.getArguments().getInt("param1"));

        PushService.deliver(context(), 1, "1001", 8, "新事件", "后台收到");
        shadowOf(Looper.getMainLooper()).idle();
        // Type 1 delivery starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        PushService.deliver(context(), 2, "2001", 3, "施工", "施工信息已更新");
        // Type 2 starts the push screen straight away, without a notification tap.
        MyPushHandleActivity construction = pushScreen(waitForNextStarted(home));
        Fragment list = construction.getSupportFragmentManager().findFragmentById(R.id.fl_main);
        assertTrue(list instanceof EventConstructInfoListFragment);
        // Code 2001 selects the construction list, with "construction" passed as param1.
        assertEquals("construction", list.getArguments().getString("param1"));
        // Over the user's screens back only closes it; opened alone it goes home.
        shadowOf(construction).setIsTaskRoot(false);
        // When not the task root, back only finishes and starts nothing.
        construction.onBackPressed();
        assertTrue(construction.isFinishing());
        assertNull(shadowOf(construction).getNextStartedActivity());

        PushService.deliver(context(), 2, "3001", 0, "周期巡检", "有新的巡检任务");
        MyPushHandleActivity check = pushScreen(waitForNextStarted(home));
        assertTrue(check.getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof DevicesCycleInspectMain);
        // Without the task-root override, back starts MainActivity.
        check.onBackPressed();
        assertEquals(MainActivity.class.getName(), waitForNextStarted(check).getComponent().getClassName());
    }

    private static MyPushHandleActivity pushScreen(Intent intent) {
        // Fails early if the intent targets another screen, before anything is launched.
        assertEquals(MyPushHandleActivity.class.getName(), intent.getComponent().getClassName());
        return launch(MyPushHandleActivity.class, intent);
    }

    private static PersonAlterActivity openPasswordChange(String user, String password) {
        SystemSetActivity settings = openSettings(user, password);
        settings.findViewById(R.id.rr_modify_pwd).performClick();
        // The intent started by the password row is launched as the alter screen.
        return launch(PersonAlterActivity.class, shadowOf(settings).getNextStartedActivity());
    }

    /**
     * Fills the old, new and confirm fields, then submits; callers read the validation result from
     * the latest toast.
     */
    private static void submitPasswords(PersonAlterActivity alter, String old, String fresh, String again) {
        ((EditText) alter.findViewById(R.id.et_customOldPwd)).setText(old);
        ((EditText) alter.findViewById(R.id.et_customNewPwd)).setText(fresh);
        ((EditText) alter.findViewById(R.id.et_customNewPwdConfirm)).setText(again);
        alter.findViewById(R.id.bt_submit).performClick();
    }

    /** Taps 版本更新 and returns the update offer. */
    private static AlertDialog checkForUpdate(SystemSetActivity settings) {
        settings.findViewById(R.id.rr_version_update).performClick();
        // Waits for a showing AlertDialog because the check answers asynchronously; the instanceof
        // test skips dialogs of other types.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Publishes the stand-in server's newest version (fields of its version entry). */
    private static void publish(String fields) throws Exception {
        // Sends the fields as a UTF-8 POST body; any reply other than 200 fails the test at once.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/app_update/").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(fields.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /**
     * Does the device's download service's work (Robolectric's only records the request): fetches
     * the last request from the stand-in into its destination, damaged if asked, and reports it
     * done. Returns the downloaded address.
     */
    private static URL completeDownload(boolean damaged) throws Exception {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE));
        // Idles first so the request enqueued by the button tap is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the newest request, on the basis that ids run from 0 in order; with three recorded
        // requests the id is 2.
        long id = downloads.getRequestCount() - 1;
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        URL url = new URL(request.getUri().toString());
        File out = new File(request.getDestination().getPath());
        try (InputStream in = url.openStream()) {
            // REPLACE_EXISTING lets a repeated download overwrite an earlier file of the same
            // name.
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Appending after the copy changes the checksum but keeps the file name.
        if (damaged) Files.write(out.toPath(), new byte[]{1}, StandardOpenOption.APPEND);
        // The status is set before the broadcast, so a query for this id reports success when the
        // broadcast is handled.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        context().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Idling again delivers the broadcast to the app's receiver before the address is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return url;
    }
}
