// Stand-in for the backend's patrol and position module (not available here): the track points
// (update_record), the mileage records (patrol_record_batch), the live positions (update_location,
// get_location) and the map page the app loads in its web view (/app/index.html?param=...).
// It keeps what it is sent in memory; the page is a plain page of its own, not the real one.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static stubserver.StubServer.str;

public final class PatrolApi {
    private final StubServer server;
    /** Track points per uid, each [lon, lat, timeMs, type, speed], in the order received. */
    private final Map<String, List<JsonArray>> points = new ConcurrentHashMap<>();
    /** Mileage records, each {st, et, duration, mileage, day, uid, Project}. */
    private final List<JsonObject> records = new ArrayList<>();
    /** The latest position report per uid: {time, status, accuracy, x, y, battery}. */
    private final Map<String, JsonObject> locations = new ConcurrentHashMap<>();

    PatrolApi(StubServer server) {
        this.server = server;
        server.addHandler("update_record", this::updateRecord);
        server.addHandler("patrol_record_batch", this::recordBatch);
        server.addHandler("update_location", this::updateLocation);
        server.addHandler("get_location", this::getLocation);
        server.addRoute("/app/index.html", (ex, path) -> StubServer.send(ex, 200, "text/html; charset=utf-8",
                mapPage(ex.getRequestURI().getRawQuery())));
    }

    /** The points stored for a user (what update_record was sent). */
    public List<JsonArray> points(String uid) {
        return new ArrayList<>(points.getOrDefault(uid, new ArrayList<>()));
    }

    /** The mileage records stored for a user (what patrol_record_batch was sent). */
    public List<JsonObject> records(String uid) {
        synchronized (records) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject r : records) if (str(r, "uid").equals(uid)) list.add(r);
            return list;
        }
    }

    /** The latest position report of a user, or null. */
    public JsonObject location(String uid) {
        return locations.get(uid);
    }

    /** update_record: id, data = [[lon, lat, timeMs, type, speed], ...]. */
    private JsonElement updateRecord(JsonObject p) {
        String uid = str(p, "id");
        if (server.findUser("id", uid) == null) return StubServer.reply(-1, "用户不存在");
        JsonElement data = p.get("data");
        if (data == null || !data.isJsonArray()) return StubServer.reply(-1, "data 不是坐标数组");
        List<JsonArray> list = points.computeIfAbsent(uid, k -> new ArrayList<>());
        synchronized (list) {
            for (JsonElement e : data.getAsJsonArray()) {
                if (!e.isJsonArray() || e.getAsJsonArray().size() < 3) return StubServer.reply(-1, "坐标格式错误: " + e);
                list.add(e.getAsJsonArray());
            }
        }
        return StubServer.reply(0, "ok");
    }

    /** patrol_record_batch: data = [{st, et, duration, mileage, day, uid, Project}], unTimeCheck. */
    private JsonElement recordBatch(JsonObject p) {
        JsonElement data = p.get("data");
        if (data == null || !data.isJsonArray()) return StubServer.reply(-1, "data 不是里程数组");
        List<JsonObject> batch = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray()) {
            JsonObject r = e.getAsJsonObject();
            if (server.findUser("id", str(r, "uid")) == null) return StubServer.reply(-1, "用户不存在");
            if (r.get("et").getAsLong() < r.get("st").getAsLong()) return StubServer.reply(-1, "结束时间小于开始时间");
            batch.add(r);
        }
        synchronized (records) {
            records.addAll(batch);
        }
        return StubServer.reply(0, "ok");
    }

    /** update_location: id, status (1 online, 0 logged out), battery, data = [lon, lat, timeMs, accuracy]. */
    private JsonElement updateLocation(JsonObject p) {
        String uid = str(p, "id");
        if (server.findUser("id", uid) == null) return StubServer.reply(-1, "用户不存在");
        JsonObject loc = locations.containsKey(uid) ? locations.get(uid).deepCopy() : new JsonObject();
        loc.addProperty("status", p.get("status").getAsInt());
        loc.add("battery", p.get("battery"));
        JsonElement data = p.get("data");
        if (data != null && data.isJsonArray()) {
            JsonArray d = data.getAsJsonArray();
            loc.add("x", d.get(0));
            loc.add("y", d.get(1));
            loc.add("time", d.get(2));
            loc.add("accuracy", d.get(3));
        }
        locations.put(uid, loc);
        return StubServer.reply(0, "ok");
    }

    /** get_location: id of the user to follow. data[0]: time (0 = never reported), status, accuracy, x, y, name. */
    private JsonElement getLocation(JsonObject p) {
        JsonObject user = server.findUser("id", str(p, "id"));
        if (user == null) return StubServer.reply(-1, "用户不存在");
        JsonObject loc = locations.get(str(user, "id"));
        JsonObject row = loc == null ? new JsonObject() : loc.deepCopy();
        if (loc == null) row.addProperty("time", 0);
        row.add("name", user.get("name"));
        JsonArray data = new JsonArray();
        data.add(row);
        JsonObject o = StubServer.reply(0, "ok");
        o.add("data", data);
        return o;
    }

    /** The map page: shows what param carries and offers the page's calls into the app. */
    private static String mapPage(String query) {
        String raw = query == null ? "" : query.replaceFirst("^param=", "");
        String plain = StubServer.decrypt(raw.replace("%2F", "/").replace("%3D", "="));
        JsonObject param = plain == null ? new JsonObject() : JsonParser.parseString(plain).getAsJsonObject();
        StringBuilder rows = new StringBuilder();
        for (Map.Entry<String, JsonElement> e : param.entrySet()) {
            rows.append("<tr><td>").append(html(e.getKey())).append("</td><td>")
                    .append(html(str(param, e.getKey()))).append("</td></tr>\n");
        }
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>"
                + html(str(param, "user_name")) + " " + html(str(param, "type")) + "</title></head>\n<body>\n"
                + (plain == null ? "<p>param 无法解密</p>\n" : "<table>\n" + rows + "</table>\n")
                + "<p>位置: <span id=\"pos\">" + html(str(param, "x")) + ", " + html(str(param, "y")) + "</span></p>\n"
                + "<button onclick=\"alert('app_xunjian_start')\">开始巡检</button>\n"
                + "<button onclick=\"Android.xunjian_end()\">结束巡检</button>\n"
                + "<button onclick=\"var p=here();Android.Navigation_start(p[0],p[1],p[0]+0.01,p[1]+0.01)\">导航</button>\n"
                + "<input id=\"emp\" value=\"2\" size=\"3\"><button onclick=\"var p=here();Android.Navigation_start_dynamic(+emp.value,p[0],p[1],'')\">跟随</button>\n"
                + "<button onclick=\"Android.tanceyi()\">探测仪</button>\n<button onclick=\"Android.scancode()\">扫码</button>\n"
                + "<input type=\"file\" accept=\"image/*\">\n<ol id=\"log\"></ol>\n<script>\n"
                + "function here(){return document.getElementById('pos').textContent.split(', ').map(Number);}\n"
                + "function log(t){var li=document.createElement('li');li.textContent=t;document.getElementById('log').appendChild(li);}\n"
                + "function RefreshUploadData(d){var o=JSON.parse(d);document.getElementById('pos').textContent=o.X+', '+o.Y;}\n"
                + "function app_point_recovers(a){log('track: '+JSON.parse(a).length+' points');}\n"
                + "function app_nav_point_recovers(a){log('nav track: '+a);}\n"
                + "function drawCalculateRoute(p){log('route: '+p);}\n"
                + "function drawNavArrow(lon,lat,a){log('arrow: '+lon+','+lat+' '+a);}\n"
                + "function drawNavArrowEnd(lon,lat,u){log('arrow end: '+lon+','+lat);}\n"
                + "function endNavigation(){log('navigation ended');}\n"
                + "function navigation_start_click(b){log('navigation start');return 0;}\n"
                + "function Android_Callback(id,depth,data,type){log('reading: '+id+' '+depth);}\n"
                + "window.onload=function(){Android.pageLoadFinished();Android.initLocationLoadFinished();};\n"
                + "</script>\n</body></html>\n";
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
