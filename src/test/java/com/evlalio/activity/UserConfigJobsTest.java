/*
 * Robolectric tests check that signing in stores the user's configuration through SharedUtils,
 * that the home entries and module forms are built from it, that Utils.backLogin clears it, and
 * that a silent sign-in from SplashActivity refreshes it. Each test signs in with helpers
 * inherited from AppTestSupport, then reads stored values back through SharedUtils getters or the
 * visible texts of views. Reads must follow sign-in, and a second user signs in only after
 * log-out, so leftovers from the first user would show.
 */
package com.evlalio.activity;

import android.content.Intent;
import android.widget.Spinner;

import com.evlalio.bean.DeviceInspectItem;
import com.evlalio.bean.SecurityCheckTaskItem;
import com.evlalio.fragment.SecurityCheckUpload;
import com.evlalio.until.SharedUtils;
import com.evlalio.until.Utils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import quarelor.system.dlgk.com.arcgis_app.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The signed-in user's configuration: fetched at sign-in, read by the module screens, cleared at log-out. */
@RunWith(RobolectricTestRunner.class)
public class UserConfigJobsTest extends AppTestSupport {

    /**
     * Visible texts come back in screen order, so comparing against a list checks both which
     * entries show and their order.
     */
    private static List<String> entries(MainActivity home) {
        return visibleTexts(home.findViewById(R.id.ll_main_entries));
    }

    @Test
    public void signInStoresTheConfigurationAndHomeShowsWhatItGrants() {
        MainActivity home = startAndSignIn("inspector", "inspect123");
        assertTrue(SharedUtils.get_Construct_inpect_list(home, "", "construction").contains("construct_info"));
        assertTrue(SharedUtils.get_Device_inpect_list(home, "").contains("阀门"));
        // Compare 10000 for guest in logOutClearsAndTheNextUserGetsTheirOwn: the interval is
        // stored per user, not a fixed default.
        assertEquals(5000, SharedUtils.get_location_interval(home));
        // Against the full list in homeEntriesFollowTheStoredAuthorityList, 施工管理 and 入户安检 are
        // missing, so the inspector's authority list omits those two modules.
        assertEquals(Arrays.asList("管网巡检", "事件管理", "每日签到", "设备检查", "在线监测", "GNSS设备", "CORS设备配置", "设置"), entries(home));
    }

    @Test
    public void moduleScreensBuildFromTheStoredConfiguration() {
        MainActivity home = startAndSignIn("admin", "admin123");
        EventMainActivity construction = launch(EventMainActivity.class, openEntry(home, R.string.main_construction));
        construction.findViewById(R.id.extended_fab).performClick();
        // waitFor polls until a field deep in the form shows, so the check below does not run
        // against a half-built form.
        waitFor(() -> visibleTexts(construction.findViewById(R.id.ly_root)).contains("是否涉及燃气管线"));
        assertTrue(visibleTexts(construction.findViewById(R.id.ly_root)).containsAll(Arrays.asList(
                "施工名称", "施工方式", "作业人数", "防护措施", "专人监护", "已签安全告知书", "现场照片", "现场录音")));

        EventMainActivity security = launch(EventMainActivity.class, openEntry(home, R.string.main_security_check));
        SecurityCheckTaskItem task = new Gson().fromJson("{\"FID\":7,\"project\":\"demo\",\"type\":\"居民\","
                + "\"address\":\"1-101\",\"name\":\"张三\",\"status\":0,\"hasRisk\":0}", SecurityCheckTaskItem.class);
        // The upload fragment is added directly with a task built from JSON, so only the fields
        // the stored configuration adds are under test.
        security.addFragment(SecurityCheckUpload.newInstance(task), R.id.fl_main, SecurityCheckUpload.TAG);
        assertTrue(visibleTexts(security.findViewById(R.id.fl_main)).containsAll(Arrays.asList(
                "入户情况", "到访不遇", "用户信息", "家庭人口", "人", "燃气表", "表具漏气", "超期(月)", "报警器", "用户签名")));

        DevicesInspectMainActivity devices = launch(DevicesInspectMainActivity.class, openEntry(home, R.string.main_device_check));
        devices.findViewById(R.id.ll_devices_nfc_unbind).performClick();
        // Robolectric records started intents without starting them, so the record list is
        // launched by hand from the shadow's next intent.
        DevicesInspectRecordsActivity bindList = launch(DevicesInspectRecordsActivity.class, shadowOf(devices).getNextStartedActivity());
        Spinner layers = bindList.findViewById(R.id.spinner);
        assertEquals(2, layers.getCount());
        // The cast fails unless the spinner holds DeviceInspectItem objects built from the stored
        // device list.
        assertEquals("消火栓", ((DeviceInspectItem) layers.getItemAtPosition(1)).getName());
    }

    @Test
    public void logOutClearsAndTheNextUserGetsTheirOwn() {
        MainActivity home = startAndSignIn("admin", "admin123");
        Utils.backLogin(home);
        assertEquals("", SharedUtils.get_Device_inpect_list(home, ""));
        assertEquals("", SharedUtils.get_Device_inpect_select_item(home, ""));
        assertEquals("", SharedUtils.get_userGroup_authority(home, ""));
        // backLogin starts the login screen; its intent is read from the application's shadow.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LoginActivity login = launch(LoginActivity.class, next);
        signIn(login, "guest", "guest123");
        home = launch(MainActivity.class, waitForNextStarted(login));
        assertTrue(SharedUtils.get_Device_inpect_list(home, "").contains("调压箱"));
        // This value was present for the inspector, so its absence shows the previous user's data
        // did not linger.
        assertFalse(SharedUtils.get_user_anjian(home, "").contains("燃气设施"));
        assertEquals(10000, SharedUtils.get_location_interval(home));
        // Same entries as the "[]" authority case: guest is granted no modules.
        assertEquals(Arrays.asList("每日签到", "GNSS设备", "CORS设备配置", "设置"), entries(home));
    }

    @Test
    public void aFileTheServerLacksLeavesWhatWasStored() {
        // Seeded before sign-in; guest's server reply lacks this file, so the stored value must
        // survive unchanged.
        SharedUtils.put_Construct_inpect_list_extend(context(), "{\"Table_Name\":\"kept\"}");
        MainActivity home = startAndSignIn("guest", "guest123");
        assertEquals("{\"Table_Name\":\"kept\"}", SharedUtils.get_Construct_inpect_list_extend(home, ""));
        assertTrue(SharedUtils.get_Construct_inpect_list(home, "", null).contains("联系电话"));
    }

    @Test
    public void silentSignInRefreshesTheConfiguration() {
        // With no startAndSignIn, uid, login flag and saved credentials stand in for an earlier
        // session so the splash signs in silently.
        useStubServer();
        SharedUtils.setUid(context(), "2");
        SharedUtils.putIsLogin(context(), true);
        rememberCredentials("inspector", "inspect123");
        SplashActivity splash = launch(SplashActivity.class, null);
        MainActivity home = launch(MainActivity.class, waitForNextStarted(splash));
        assertTrue(SharedUtils.get_user_anjian(home, "").contains("燃气设施"));
        assertFalse(entries(home).contains("施工管理"));
    }

    /** The authority rule: no list grants all, an empty list none, a list only what it names. */
    @Test
    public void homeEntriesFollowTheStoredAuthorityList() {
        // Each pair is a stored authority string and the expected comma-joined home entries.
        String[][] cases = {
                {"", "管网巡检,事件管理,施工管理,每日签到,入户安检,设备检查,在线监测,GNSS设备,CORS设备配置,设置"},
                {"[]", "每日签到,GNSS设备,CORS设备配置,设置"},
                {"[\"event_manager\",\"nfc_bind\"]", "事件管理,每日签到,GNSS设备,CORS设备配置,设置"}};
        for (String[] c : cases) {
            SharedUtils.put_userGroup_authority(context(), c[0]);
            // A new MainActivity per case, so each case's entries come from that case's stored
            // list.
            MainActivity home = launch(MainActivity.class, null);
            // The stored list is the failure message, so a failing case names itself.
            assertEquals(c[0], String.join(",", entries(home)), c[1]);
        }
    }
}
