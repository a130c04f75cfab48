// Stand-in for the backend's RTU (online monitoring) part: it holds the RTU devices of
// stubs/server/data/rtu.json (group, state, upload rate, position, last channel readings), answers
// the system time, and lists a user's devices, filtered as the app asks, for the app to count.
// It is not the real server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static stubserver.StubServer.str;

final class RtuApi {
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String UPDATE_TIME = "yyyyMMddHHmmss";

    private final StubServer server;
    private final List<JsonObject> devices = new ArrayList<>();

    RtuApi(StubServer server) throws IOException {
        this.server = server;
        // A device's last upload is given by its age ("ageMinutes") at the time the stand-in starts.
        long start = System.currentTimeMillis();
        for (JsonElement e : StubServer.loadJson("rtu.json").getAsJsonArray("devices")) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            long at = start - d.remove("ageMinutes").getAsLong() * 60000L;
            d.addProperty("updatetime", format(UPDATE_TIME, at));
            for (JsonElement c : d.getAsJsonArray("channels")) c.getAsJsonObject().addProperty("time", format(TIME, at));
            devices.add(d);
        }
        server.addRoute("/rtu_system_time", (ex, path) -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("serTime", format(TIME, System.currentTimeMillis()));
            StubServer.send(ex, 200, "application/json; charset=utf-8", reply.toString());
        });
        server.addHandler("mobile_get_rtudev_1", this::devices, true);
    }

    /** The user's devices: project, region, and the optional searchText, date or startTime..endTime. */
    private JsonElement devices(JsonObject p) {
        String project = str(p, "project");
        String region = str(p, "project_region");
        String search = str(p, "searchText");
        String date = str(p, "date");
        String from = str(p, "startTime");
        String to = str(p, "endTime");
        if (server.findUser("id", str(p, "id")) == null) return StubServer.ret(-1, "用户不存在", null);
        JsonArray data = new JsonArray();
        for (JsonObject d : devices) {
            if (!project.equals(str(d, "project"))) continue;
            if (!region.isEmpty() && !region.equals(str(d, "project_region"))) continue;
            if (!search.isEmpty() && !str(d, "id").contains(search) && !str(d, "noteName").contains(search)
                    && !str(d, "devGroup").contains(search)) continue;
            String day = str(d, "updatetime").substring(0, 8);
            if (!date.isEmpty() && !day.equals(date.replace("-", ""))) continue;
            if (!from.isEmpty() && (day.compareTo(from.replace("-", "")) < 0 || day.compareTo(to.replace("-", "")) > 0)) continue;
            JsonObject reply = d.deepCopy();
            reply.addProperty("arrdevDatas", reply.remove("channels").toString());
            data.add(reply);
        }
        return StubServer.ret(0, "ok", data);
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
