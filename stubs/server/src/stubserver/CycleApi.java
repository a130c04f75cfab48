// Stand-in for the host's cycle-inspection service (周期巡检), which is not available here. It works
// on NfcApi's cycle tasks (nfc.json "tasks", per task table) and inspection records (what the
// record form and the batch submit send), so every count follows what was submitted; delegations
// are written onto the tasks (assignId, assignName, assignExpireTime). The patrol track that the
// batch submit's distance check reads (search_record_APP, search_type gps_point) is what the patrol
// uploaded (PatrolApi's update_record points), answered as {userId, x, y, createTime (ms)} with
// x / y in Web Mercator metres, the projection of the tasks' coordinates.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static stubserver.StubServer.str;

final class CycleApi {
    private final NfcApi nfc;
    private final PatrolApi patrol;

    CycleApi(StubServer server) {
        nfc = server.nfc;
        patrol = server.patrol;
        server.addHandler("query_cycle_check_task", this::tasks);
        server.addHandler("query_records_by_cycle_task", this::records);
        server.addHandler("assign_cycle_check_task", this::assign);
        server.addHandler("assign_cycle_check_task_revoke", this::revoke);
        server.addHandler("search_record_APP", this::searchTrack, true);
    }

    /** Per layer of "data": its tasks in the project; with "id" only the user's own and those delegated to the user. */
    private JsonElement tasks(JsonObject p) {
        String id = str(p, "id");
        JsonArray out = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("data")) {
            JsonObject layer = e.getAsJsonObject().deepCopy();
            JsonArray total = new JsonArray();
            for (JsonObject task : tasksOf(p, str(layer, "tableName"), str(layer, "layerName"))) {
                if (id.isEmpty() || str(task, "userId").equals(id) || str(task, "assignId").equals(id)) total.add(task.deepCopy());
            }
            layer.add("total", total);
            out.add(layer);
        }
        return StubServer.ret(0, "ok", out);
    }

    /** Per item of "data": the records of its devices (devIds) and cycle in the record table between st and et (days). */
    private JsonElement records(JsonObject p) {
        String project = str(p, "projectName");
        JsonArray out = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("data")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            List<String> devIds = Arrays.asList(str(item, "devIds").split(","));
            String st = str(item, "st"), et = str(item, "et");
            JsonArray total = new JsonArray();
            synchronized (nfc.records) {
                for (JsonObject r : nfc.records) {
                    if (str(r, "projectName").equals(project) && str(r, "tableName").equals(str(item, "tableName"))
                            && str(r, "layerName").equals(str(item, "layerName"))
                            && str(r, "cycleId").equals(str(item, "cycleId")) && devIds.contains(str(r, "objectID"))
                            && StubServer.inDays(r, st, et)) {
                        JsonObject record = r.deepCopy();
                        if (!record.has("status")) record.addProperty("status", "");
                        total.add(record);
                    }
                }
            }
            item.add("total", total);
            out.add(item);
        }
        return StubServer.ret(0, "ok", out);
    }

    /** Delegates the owner's ("id") tasks of the cycle on the devices in objectID to assignId until assignExpireTime. */
    private JsonElement assign(JsonObject p) {
        List<String> devices = new ArrayList<>();
        for (JsonElement id : StubServer.ids(p.get("objectID"))) devices.add(id.getAsString());
        int n = 0;
        synchronized (nfc.tasks) {
            for (JsonObject task : ownerTasks(p)) {
                if (!devices.contains(str(task, "devId"))) continue;
                task.add("assignId", p.get("assignId"));
                task.add("assignName", p.get("assignName"));
                task.add("assignExpireTime", p.get("assignExpireTime"));
                n++;
            }
        }
        return n == 0 ? StubServer.fail("没有可委派的任务") : StubServer.ret(0, "委派成功", null);
    }

    /** Takes back every delegation of the owner's ("id") tasks of the cycle. */
    private JsonElement revoke(JsonObject p) {
        int n = 0;
        synchronized (nfc.tasks) {
            for (JsonObject task : ownerTasks(p)) {
                if (str(task, "assignId").isEmpty() || str(task, "assignId").equals("0")) continue;
                task.addProperty("assignId", 0);
                task.remove("assignName");
                task.remove("assignExpireTime");
                n++;
            }
        }
        return n == 0 ? StubServer.fail("没有已委派的任务") : StubServer.ret(0, "撤销成功", null);
    }

    /** The user's track points between time_min and time_max (ms); no points: an empty reply. */
    private JsonElement searchTrack(JsonObject p) {
        if (!"gps_point".equals(str(p, "search_type"))) return null;
        long min = Long.parseLong(str(p, "time_min")), max = Long.parseLong(str(p, "time_max"));
        JsonArray out = new JsonArray();
        for (JsonArray point : patrol.points(str(p, "id"))) {
            long t = point.get(2).getAsLong();
            if (t < min || t > max) continue;
            double lon = point.get(0).getAsDouble(), lat = point.get(1).getAsDouble();
            JsonObject o = new JsonObject();
            o.addProperty("userId", str(p, "id"));
            o.addProperty("x", lon * 20037508.34 / 180);
            o.addProperty("y", Math.log(Math.tan((90 + lat) * Math.PI / 360)) / (Math.PI / 180) * 20037508.34 / 180);
            o.addProperty("createTime", t);
            out.add(o);
        }
        return out.size() == 0 ? null : out;
    }

    private List<JsonObject> ownerTasks(JsonObject p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject task : tasksOf(p, str(p, "taskTableName"), str(p, "layerName"))) {
            if (str(task, "userId").equals(str(p, "id"))
                    && str(task, "cycleId").equals(str(p, "cycleId"))) out.add(task);
        }
        return out;
    }

    private List<JsonObject> tasksOf(JsonObject p, String table, String layer) {
        List<JsonObject> out = new ArrayList<>();
        if (!nfc.tasks.has(table)) return out;
        for (JsonElement t : nfc.tasks.getAsJsonArray(table)) {
            JsonObject task = t.getAsJsonObject();
            if (str(task, "projectName").equals(str(p, "projectName"))
                    && str(task, "layername").equals(layer)) out.add(task);
        }
        return out;
    }
}
