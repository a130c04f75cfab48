// Stand-in for the host's NFC device-inspection service and for the device layers of its map
// server (ArcGIS REST ".../MapServer/<n>/query"), which are not available here. Seed data are in
// nfc.json: "layers" (map service path -> geometryType + features), "bindings" (tag / code to
// device), "tasks" (cycle tasks per task table), "users" (added to the sign-in users). Bindings
// and inspection records are kept in memory: what the app sends is found again.
//
// Inspection record store (records, one JsonObject per device and submission), shared with the
// cycle-inspection requests (NfcApi.of(server)): FID, tableName, taskTableName, layerName,
// objectID, userId, userName, projectName, createTime ("yyyy-MM-dd HH:mm:ss"), cycle, cycleId,
// deviceType, nfcNumber, x, y, pics, status ("" / "复检合格" / "复检上报"), unCheckedPassFid, and
// each submitted check item as field: fieldValue (isQualified: 1 pass, 0 fail).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import static stubserver.StubServer.str;

public final class NfcApi {
    static final int PAGE_SIZE = 10;

    private final StubServer server;
    private final JsonObject layers;
    public final List<JsonObject> bindings = new ArrayList<>();
    public final List<JsonObject> records = new ArrayList<>();
    /** Cycle tasks by task table name. */
    public final JsonObject tasks;
    private final AtomicInteger fids = new AtomicInteger(1000);

    NfcApi(StubServer server) throws IOException {
        this.server = server;
        JsonObject data = StubServer.loadJson("nfc.json");
        for (JsonElement u : data.getAsJsonArray("users")) server.users.add(u.getAsJsonObject());
        layers = data.getAsJsonObject("layers");
        tasks = data.getAsJsonObject("tasks");
        for (JsonElement b : data.getAsJsonArray("bindings")) {
            JsonObject binding = b.getAsJsonObject().deepCopy();
            binding.addProperty("FID", fids.incrementAndGet());
            bindings.add(binding);
        }
        server.addHandler("nfc_query", this::query);
        server.addHandler("nfc_bind_exist", this::bindExist);
        server.addHandler("nfc_bind_query", this::bindQuery);
        server.addHandler("nfc_bind", this::bind);
        server.addHandler("nfc_unbind", this::unbind);
        server.addHandler("nfc_fectch_list", this::bindList);
        server.addHandler("nfc_inspect_upload", this::upload);
        server.addHandler("nfc_inspect_record_exist", this::recordExist);
        server.addHandler("nfc_inspect_record_statistics", this::statistics);
        server.addHandler("nfc_inspect_record_list", this::recordList);
        server.addHandler("query_cycle_check_task_by_id", this::taskById);
        server.addHandler("query_records_by_cycle_task_by_id", this::taskRecords);
        server.addRoute("/arcgis/rest/services/", this::layerQuery);
    }

    // ------------------------------------------------------------------ bindings

    /** Tag read: nfcNumber (hex uid) -> the device it is bound to in the user's project. */
    private JsonElement query(JsonObject p) {
        String project = project(p);
        JsonObject b = first(bindings, x -> str(x, "projectName").equals(project)
                && str(x, "nfcNumber").equalsIgnoreCase(str(p, "nfcNumber")));
        if (b == null) return StubServer.fail("该标签未绑定设备");
        JsonObject data = new JsonObject();
        data.add("objectID", b.get("objectID"));
        data.add("layerName", b.get("layerName"));
        return StubServer.ret(0, "ok", data);
    }

    private JsonElement bindExist(JsonObject p) {
        String project = project(p);
        return StubServer.ret(0, "ok", copies(bindings, x -> str(x, "projectName").equals(project) && sameDevice(x, p)));
    }

    /** Bindings of this code (bindType 0: NFC uid, 1: QR code) on other devices, in any project. */
    private JsonElement bindQuery(JsonObject p) {
        String field = codeField(p);
        String code = str(p, "nfcNumber");
        return StubServer.ret(0, "ok", copies(bindings, x -> !sameDevice(x, p) && !code.isEmpty()
                && str(x, field).equalsIgnoreCase(code)));
    }

    /** Binds the code to the device; within the project the code leaves any other device (the latest wins). */
    private JsonElement bind(JsonObject p) {
        String project = project(p);
        String field = codeField(p);
        String code = str(p, "nfcNumber");
        if (code.isEmpty()) return StubServer.fail("编码不能为空");
        JsonObject user = server.findUser("id", str(p, "id"));
        synchronized (bindings) {
            for (JsonObject x : bindings) {
                if (str(x, "projectName").equals(project) && !sameDevice(x, p)
                        && str(x, field).equalsIgnoreCase(code)) x.addProperty(field, "");
            }
            bindings.removeIf(x -> str(x, "nfcNumber").isEmpty() && str(x, "deviceID").isEmpty());
            JsonObject b = first(bindings, x -> str(x, "projectName").equals(project) && sameDevice(x, p));
            if (b == null) {
                b = new JsonObject();
                b.addProperty("FID", fids.incrementAndGet());
                b.addProperty("projectName", project);
                b.addProperty("layerName", str(p, "layerName"));
                b.addProperty("objectID", p.get("objectID").getAsInt());
                b.addProperty("nfcNumber", "");
                b.addProperty("deviceID", "");
                bindings.add(b);
            }
            b.addProperty(field, code);
            b.addProperty("remark", str(p, "remark"));
            b.addProperty("userName", user == null ? "" : str(user, "name"));
            b.addProperty("createTime", StubServer.now());
            b.add("x", p.get("x"));
            b.add("y", p.get("y"));
        }
        return StubServer.ret(0, "绑定成功", null);
    }

    private JsonElement unbind(JsonObject p) {
        String fid = str(p, "FID");
        synchronized (bindings) {
            if (!bindings.removeIf(x -> str(x, "FID").equals(fid))) return StubServer.fail("绑定记录不存在");
        }
        return StubServer.ret(0, "解绑成功", null);
    }

    /** Bind list of the project (and layer), filtered by day / range / code, paged. */
    private JsonElement bindList(JsonObject p) {
        String project = project(p);
        String layer = str(p, "layerName");
        return StubServer.page(copies(bindings, x -> str(x, "projectName").equals(project)
                && (layer.isEmpty() || str(x, "layerName").equals(layer)) && filtered(x, p)), p, PAGE_SIZE);
    }

    // ------------------------------------------------------------------ inspection records

    /**
     * One record per device in objectID; "data" holds the check items, or "dataType" groups them
     * per "<cycle>_<device type>" with their own objectID list (batch submission).
     */
    private JsonElement upload(JsonObject p) {
        JsonObject user = server.findUser("id", str(p, "id"));
        List<JsonObject> added = new ArrayList<>();
        if (p.has("dataType")) {
            for (JsonElement g : p.getAsJsonArray("dataType")) {
                JsonObject group = g.getAsJsonObject();
                String type = str(group, "type");
                added.addAll(newRecords(p, user, group.getAsJsonArray("objectID"), group.getAsJsonArray("data"),
                        type.substring(type.indexOf('_') + 1)));
            }
        } else {
            JsonElement ids = p.get("objectID");
            JsonArray list = ids != null && ids.isJsonArray() ? ids.getAsJsonArray() : new JsonArray();
            if (ids != null && ids.isJsonPrimitive()) list.add(ids);
            added.addAll(newRecords(p, user, list, p.getAsJsonArray("data"), str(p, "deviceType")));
        }
        if (added.isEmpty()) return StubServer.fail("没有要上报的设备");
        synchronized (records) { records.addAll(added); }
        JsonObject data = new JsonObject();
        data.add("FID", added.get(0).get("FID"));
        return StubServer.ret(0, "提交成功", data);
    }

    private List<JsonObject> newRecords(JsonObject p, JsonObject user, JsonArray ids, JsonArray items, String deviceType) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement id : ids) {
            JsonObject r = new JsonObject();
            r.addProperty("FID", fids.incrementAndGet());
            for (String key : new String[]{"tableName", "taskTableName", "layerName", "cycle", "cycleId", "nfcNumber",
                    "x", "y", "pics", "status", "unCheckedPassFid"}) {
                if (p.has(key) && !p.get(key).isJsonNull()) r.add(key, p.get(key));
            }
            r.addProperty("objectID", id.getAsInt());
            r.addProperty("userId", str(p, "id"));
            r.addProperty("userName", user == null ? "" : str(user, "name"));
            r.addProperty("projectName", project(p));
            r.addProperty("deviceType", deviceType);
            r.addProperty("createTime", StubServer.now());
            if (items != null) {
                for (JsonElement e : items) {
                    JsonObject item = e.getAsJsonObject();
                    r.add(str(item, "field"), item.get("fieldValue"));
                }
            }
            out.add(r);
        }
        return out;
    }

    /** Records of this device in the table made today. */
    private JsonElement recordExist(JsonObject p) {
        String project = project(p);
        String today = StubServer.now().substring(0, 10);
        return StubServer.ret(0, "ok", copies(records, r -> str(r, "projectName").equals(project)
                && str(r, "tableName").equals(str(p, "tableName"))
                && str(r, "objectID").equals(str(p, "objectID"))
                && str(r, "createTime").startsWith(today)));
    }

    /** Per layer of "data" the user's records in its table that pass the filters. */
    private JsonElement statistics(JsonObject p) {
        JsonArray out = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("data")) {
            JsonObject layer = e.getAsJsonObject().deepCopy();
            layer.add("total", userRecords(p, str(layer, "tableName")));
            out.add(layer);
        }
        return StubServer.ret(0, "ok", out);
    }

    private JsonElement recordList(JsonObject p) {
        return StubServer.page(userRecords(p, str(p, "tableName")), p, PAGE_SIZE);
    }

    private JsonArray userRecords(JsonObject p, String table) {
        String project = project(p);
        String uid = str(p, "id");
        return copies(records, r -> str(r, "projectName").equals(project)
                && str(r, "userId").equals(uid) && str(r, "tableName").equals(table) && filtered(r, p));
    }

    /** The cycle task of one device in a task table (devId, layerName). */
    private JsonElement taskById(JsonObject p) {
        String project = project(p);
        JsonArray table = tasks.has(str(p, "tableName")) ? tasks.getAsJsonArray(str(p, "tableName")) : new JsonArray();
        JsonArray out = new JsonArray();
        for (JsonElement t : table) {
            JsonObject task = t.getAsJsonObject();
            if (str(task, "projectName").equals(project) && str(task, "devId").equals(str(p, "devId"))
                    && str(task, "layername").equals(str(p, "layerName"))) out.add(task.deepCopy());
        }
        return StubServer.ret(0, "ok", out);
    }

    /** Records of one device and cycle task between st and et (days, inclusive). */
    private JsonElement taskRecords(JsonObject p) {
        String project = project(p);
        String st = str(p, "st"), et = str(p, "et");
        return StubServer.ret(0, "ok", copies(records, r -> str(r, "projectName").equals(project)
                && str(r, "tableName").equals(str(p, "tableName"))
                && str(r, "objectID").equals(str(p, "devId"))
                && str(r, "cycleId").equals(str(p, "cycleId")) && StubServer.inDays(r, st, et)));
    }

    // ------------------------------------------------------------------ map server

    /** GET/POST <service>/MapServer/<n>/query: where "FIELD=value", objectIds, outFields, returnGeometry. */
    private void layerQuery(HttpExchange ex, String path) throws IOException {
        Map<String, String> q = StubServer.parseForm(ex.getRequestURI().getRawQuery());
        q.putAll(StubServer.parseForm(new String(StubServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        String service = path.substring("/arcgis/rest/services/".length()).replaceFirst("/query$", "");
        JsonObject layer = layers.has(service) ? layers.getAsJsonObject(service) : null;
        if (layer == null || !path.endsWith("/query")) {
            StubServer.send(ex, 200, "application/json; charset=utf-8", "{\"error\":{\"code\":400,\"message\":\"Invalid URL\"}}");
            return;
        }
        String where = q.getOrDefault("where", "");
        List<String> ids = q.containsKey("objectIds") ? Arrays.asList(q.get("objectIds").split(",")) : null;
        String outFields = q.getOrDefault("outFields", "*");
        JsonArray features = new JsonArray();
        for (JsonElement f : layer.getAsJsonArray("features")) {
            JsonObject attributes = f.getAsJsonObject().getAsJsonObject("attributes");
            int eq = where.indexOf('=');
            // Unlike the ArcGIS REST query, which evaluates "where" as a SQL expression, this stub
            // treats it as a single equality: it splits at the first '=', trims both sides, strips
            // single quotes from the value and compares the value as a string with that attribute.
            // For example, "LAYER_ID = '12'" keeps only features whose LAYER_ID reads "12". "1=1",
            // and any clause with no '=' or with '=' first, such as "OBJECTID > 5" or a LIKE, keep
            // every feature. Spatial parameters such as geometry and spatialRel are never read.
            if (eq > 0 && !where.equals("1=1")
                    && !str(attributes, where.substring(0, eq).trim()).equals(where.substring(eq + 1).trim().replace("'", ""))) continue;
            if (ids != null && !ids.contains(str(attributes, "OBJECTID"))) continue;
            JsonObject feature = new JsonObject();
            JsonObject out = attributes.deepCopy();
            if (!outFields.equals("*")) {
                List<String> wanted = Arrays.asList(outFields.split(","));
                out.keySet().removeIf(k -> !wanted.contains(k));
            }
            feature.add("attributes", out);
            if (!"false".equals(q.get("returnGeometry"))) feature.add("geometry", f.getAsJsonObject().get("geometry"));
            features.add(feature);
        }
        // The reply carries only geometryType and features. A real ArcGIS query response also
        // gives fields, spatialReference and objectIdFieldName, so a client reading those finds
        // them missing here.
        JsonObject reply = new JsonObject();
        reply.add("geometryType", layer.get("geometryType"));
        reply.add("features", features);
        StubServer.send(ex, 200, "application/json; charset=utf-8", reply.toString());
    }

    // ------------------------------------------------------------------ helpers

    /** The request's project: projectName, else the project of the user "id", else of the user fid "projectId". */
    private String project(JsonObject p) {
        if (!str(p, "projectName").isEmpty()) return str(p, "projectName");
        JsonObject user = server.findUser("id", str(p, "id"));
        if (user == null) user = server.findUser("fid", str(p, "projectId"));
        return user == null ? "" : str(user, "project");
    }

    private static String codeField(JsonObject p) {
        return "1".equals(str(p, "bindType")) ? "deviceID" : "nfcNumber";
    }

    private static boolean sameDevice(JsonObject x, JsonObject p) {
        return str(x, "objectID").equals(str(p, "objectID"))
                && str(x, "layerName").equals(str(p, "layerName"));
    }

    /** The list filters: date (one day), startTime + endTime (days), searchText (code, user or device id). */
    private static boolean filtered(JsonObject x, JsonObject p) {
        String date = str(p, "date");
        if (!date.isEmpty() && !str(x, "createTime").startsWith(date)) return false;
        if (!StubServer.inDays(x, str(p, "startTime"), str(p, "endTime"))) return false;
        String search = str(p, "searchText").toLowerCase(Locale.ROOT);
        if (search.isEmpty()) return true;
        for (String key : new String[]{"nfcNumber", "deviceID", "userName", "objectID"}) {
            if (str(x, key).toLowerCase(Locale.ROOT).contains(search)) return true;
        }
        return false;
    }

    private static JsonObject first(List<JsonObject> list, Predicate<JsonObject> test) {
        synchronized (list) {
            for (JsonObject x : list) if (test.test(x)) return x;
        }
        return null;
    }

    private static JsonArray copies(List<JsonObject> list, Predicate<JsonObject> test) {
        JsonArray out = new JsonArray();
        synchronized (list) {
            for (JsonObject x : list) if (test.test(x)) out.add(x.deepCopy());
        }
        return out;
    }
}
