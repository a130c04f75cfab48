/*
 * Covers the start path under Robolectric. Each test launches SplashActivity or LoginActivity,
 * drives it by clicks or signIn, and checks one of three things: the next started intent, the
 * latest toast or dialog, or values kept by SharedUtils and the login preferences. Tests that need
 * server replies call useStubServer first. The engineering login instead points the app at the
 * server by saving it through SysParaActivity.
 */
package com.evlalio.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PermissionGroupInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.evlalio.until.Contants;
import com.evlalio.until.SharedUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quarelor.system.dlgk.com.arcgis_app.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start path: splash, sign-in, server settings, silent sign-in and the service terms. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends AppTestSupport {

    @Test
    public void firstStartShowsLogin() {
        SplashActivity splash = launch(SplashActivity.class, null);
        // With no stored session, the splash goes straight to login.
        assertEquals(LoginActivity.class.getName(), waitForNextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void splashWaitsUntilThePermissionsAreGranted() {
        // Fine location is denied and its permission group is registered in the shadow package
        // manager before launch; the splash must then show a dialog and start nothing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PermissionGroupInfo location = new PermissionGroupInfo();
        location.name = Manifest.permission_group.LOCATION;
        location.labelRes = android.R.string.untitled;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionGroupInfo(location);
        SplashActivity splash = launch(SplashActivity.class, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void engineeringLoginPointsTheAppAtAServer() {
        LoginActivity login = launch(LoginActivity.class, null);
        // These engineering credentials open SysParaActivity instead of home.
        signIn(login, "smartpipe", "888888");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SysParaActivity.class.getName(), next.getComponent().getClassName());

        SysParaActivity settings = launch(SysParaActivity.class, next);
        addAndSaveStubServer(settings);

        assertEquals(server.url(), ((TextView) settings.findViewById(R.id.tv_currentChargerHost)).getText().toString());
        // resetSSOHost is called before getHttpUrl so the URL is built from the newly saved host,
        // with /html/post appended.
        Contants.resetSSOHost();
        assertEquals(server.url() + "/html/post", Contants.getHttpUrl());
    }

    @Test
    public void signInStoresTheSessionAndOpensHome() {
        useStubServer();
        LoginActivity login = launch(LoginActivity.class, null);
        signIn(login, "admin", "admin123");
        assertEquals(MainActivity.class.getName(), waitForNextStarted(login).getComponent().getClassName());
        // A successful admin sign-in stores uid "1", the login flag and the user name.
        assertEquals("1", SharedUtils.getUid(login));
        assertTrue(SharedUtils.getIsLogin(login));
        assertEquals("admin", login.getSharedPreferences("login", 0).getString("username", null));
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStays() {
        useStubServer();
        LoginActivity login = launch(LoginActivity.class, null);
        signIn(login, "admin", "wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text comes from the server's reply.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyRequest() {
        LoginActivity login = launch(LoginActivity.class, null);
        signIn(login, "admin", "");
        // The empty password is refused locally, so the toast is already there without waiting.
        assertEquals("账号或者密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void nextStartSignsInSilentlyAndCountsNewEvents() {
        useStubServer();
        // A stored uid, login flag and remembered credentials make the splash sign in on its own
        // and go to home.
        SharedUtils.setUid(context(), "1");
        SharedUtils.putIsLogin(context(), true);
        rememberCredentials("admin", "admin123");
        SplashActivity splash = launch(SplashActivity.class, null);
        assertEquals(MainActivity.class.getName(), waitForNextStarted(splash).getComponent().getClassName());
        // The count of new events, 2, is expected to be stored during that start.
        assertEquals(2, SharedUtils.getEventNewNum(splash));
    }

    @Test
    public void termsLinkOpensTheServersTermsPage() {
        useStubServer();
        LoginActivity login = launch(LoginActivity.class, null);
        login.findViewById(R.id.tv_serviceTerms).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        DeclarationActivity terms = launch(DeclarationActivity.class, next);
        WebView page = terms.findViewById(R.id.webView);
        // The terms page is loaded from the current server under /app/server_terms.html.
        assertEquals(server.url() + "/app/server_terms.html", shadowOf(page).getLastLoadedUrl());
    }
}
