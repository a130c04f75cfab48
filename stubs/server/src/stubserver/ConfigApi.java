// Stand-in for the host's settings files under /html/gis/System_Set/ that hold the signed-in user's
// configuration (the real host serves them from its own set-up). The data are in config.json, one
// set of files per project; the user, and so the project, is found by the "uid" query parameter
// the app sends with each GET. "${host}" in a file stands for this server's address.
//
// Each file, what the app stores it as (com.evlalio.until.UserConfig) and who reads it:
//   Construct_Set.json       put_Construct_inpect_list ("construct"): the construction screens
//                            (EventConstructInfoList / InfoUpload / InfoDetails / CheckList /
//                            CheckUpload fragments) opened with goto=construction
//   ConstructExtend_Set.json put_Construct_inpect_list_extend ("constructExtend"): the same screens
//                            with goto=constructionInner
//   Anjian_Set.json          put_user_anjian: SecurityCheckUpload, SecurityCheckRecordDetails
//   Device_Set.json          put_Device_inpect_list: NfcDeviceInspectDetails (-> NfcDeviceRecordUpload),
//                            NfcDeviceBindList, NfcDevicesRecordMainFragment, NfcDeviceRecordList,
//                            DevicesCycleInspectMain (-> DevicesCycleList), CycleDevicePersonRecordsFragment
//   Value_Sets.json          put_Device_inpect_select_item: the option lists of Select / Radio_Group /
//                            CheckBox_Group in the construction forms, NfcDeviceRecordUpload and
//                            NfcDeviceRecordDetails
//   Location_Set.json        put_location_interval ("interval", ms): GPSService, GaoDeLocation
//   Authority_Set.json       put_userGroup_authority (the list under the user's usergroup):
//                            Utils.isGrantAuthority, which filters MainActivity's entries
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

import static stubserver.StubServer.str;

final class ConfigApi {
    static final String DIR = "/html/gis/System_Set/";

    ConfigApi(StubServer server) throws IOException {
        JsonObject projects = StubServer.loadJson("config.json");
        for (String file : new String[]{"Construct_Set.json", "ConstructExtend_Set.json", "Anjian_Set.json",
                "Device_Set.json", "Value_Sets.json", "Location_Set.json", "Authority_Set.json"}) {
            server.addRoute(DIR + file, (ex, path) -> {
                Map<String, String> query = StubServer.parseForm(ex.getRequestURI().getRawQuery());
                JsonObject user = server.findUser("id", query.getOrDefault("uid", ""));
                JsonElement set = user == null ? null : projects.get(str(user, "project"));
                JsonElement content = set == null ? null : set.getAsJsonObject().get(file);
                if (content == null) {
                    StubServer.send(ex, 404, "text/plain; charset=utf-8", "not found: " + path);
                } else {
                    StubServer.send(ex, 200, "application/json; charset=utf-8",
                            content.toString().replace("${host}", server.url()));
                }
            });
        }
    }
}
