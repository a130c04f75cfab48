// Stand-in for the backend's event module (not the real server). It keeps the events of
// stubs/server/data/events.json in its list and changes them as the app reports, claims
// and answers them; persons and departments and the event settings file come from the same file.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.str;

final class EventApi {
    /** Status of an event nobody has claimed yet, the one event_new_nuber counts. */
    static final int STATUS_NEW = 0;
    static final int STATUS_CLAIMED = 1;
    static final int STATUS_HANDLED = 2;

    private final StubServer server;
    private final List<JsonObject> events = new ArrayList<>();
    private final JsonObject data;
    private final int pageSize;

    EventApi(StubServer server) throws IOException {
        this.server = server;
        data = StubServer.loadJson("events.json");
        pageSize = data.get("pageSize").getAsInt();
        for (JsonElement e : data.getAsJsonArray("events")) events.add(e.getAsJsonObject());
        for (Map.Entry<String, JsonElement> f : data.getAsJsonObject("files").entrySet()) {
            server.store(f.getKey(), Base64.getDecoder().decode(f.getValue().getAsString()));
        }
        server.addRoute("/html/gis/System_Set/Shijian_Set.json", (ex, path) ->
                StubServer.send(ex, 200, "application/json; charset=utf-8", data.get("settings").toString()));
        server.addHandler("event_new_nuber", this::newEvents);
        server.addHandler("event_fetch_receiver_persons", this::persons);
        server.addHandler("event_fetch_list", this::list);
        server.addHandler("event_upload", this::upload);
        server.addHandler("event_fetch_details", p -> withEvent(p, e -> StubServer.ret(0, "ok", e.deepCopy())));
        server.addHandler("event_check_receive", p -> withEvent(p, e -> claimRefusal(e, str(p, "id"))));
        server.addHandler("event_receive", p -> withEvent(p, e -> claim(e, p)));
        server.addHandler("event_feedback", p -> withEvent(p, e -> feedback(e, p)));
    }

    /** New events of a project the user may receive: fields id (uid), projectName, optional project_region. */
    private JsonElement newEvents(JsonObject p) {
        String uid = str(p, "id");
        String project = str(p, "projectName");
        if (project.isEmpty()) {
            JsonObject user = server.findUser("id", uid);
            if (user != null) project = str(user, "project");
        }
        String region = str(p, "project_region");
        JsonArray found = new JsonArray();
        for (JsonObject e : snapshot()) {
            if (!project.equals(str(e, "project")) || Integer.parseInt(str(e, "status")) != STATUS_NEW) continue;
            if (!region.isEmpty() && !region.equals(str(e, "project_region"))) continue;
            if (receives(e, uid)) found.add(e.deepCopy());
        }
        return StubServer.ret(0, "ok", found);
    }

    /**
     * The project's staff (its signed-in users and the persons of events.json) as the app's
     * PersonBean; an empty department means none. optType 0 (receivers) and 1 (handlers) get the
     * same list here.
     */
    private JsonElement persons(JsonObject p) {
        String project = str(p, "projectName");
        JsonArray found = new JsonArray();
        synchronized (server.users) {
            for (JsonObject u : server.users) {
                if (!project.equals(str(u, "project"))) continue;
                JsonObject person = new JsonObject();
                for (String key : new String[]{"id", "FID", "username", "name", "department", "department_1",
                        "usergroup", "title", "phone", "memo"}) {
                    person.add(key, u.get(key));
                }
                person.addProperty("Project", project);
                found.add(person);
            }
        }
        for (JsonElement e : data.getAsJsonArray("persons")) {
            if (project.equals(str(e.getAsJsonObject(), "Project"))) found.add(e.deepCopy());
        }
        for (JsonElement e : found) e.getAsJsonObject().addProperty("isChecked", false);
        return StubServer.ret(0, "ok", found);
    }

    /**
     * One page of a project's events, newest first. Filters: status (-1 = all), project_region,
     * reportUserName, st / et (days, inclusive), search (in type, category, description, layer).
     */
    private JsonElement list(JsonObject p) {
        String project = str(p, "project");
        String region = str(p, "project_region");
        String status = str(p, "status");
        String reporter = str(p, "reportUserName");
        String st = str(p, "st");
        String et = str(p, "et");
        String search = str(p, "search");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject e : snapshot()) {
            if (!project.equals(str(e, "project"))) continue;
            if (!region.isEmpty() && !region.equals(str(e, "project_region"))) continue;
            if (!status.isEmpty() && !status.equals("-1") && !status.equals(str(e, "status"))) continue;
            if (!reporter.isEmpty() && !reporter.equals(str(e, "reportUserName"))) continue;
            if (!StubServer.inDays(e, st, et)) continue;
            String text = str(e, "type") + " " + str(e, "category") + " " + str(e, "des") + " " + str(e, "layerName");
            if (!search.isEmpty() && !text.contains(search)) continue;
            found.add(e);
        }
        found.sort((a, b) -> str(b, "createTime").compareTo(str(a, "createTime")));
        return StubServer.page(found, p, pageSize);
    }

    /** A reported event (JSON "data" of the form): stored as new, with the next FID. */
    private JsonElement upload(JsonObject p) {
        JsonObject form = p.has("data") && p.get("data").isJsonObject() ? p.getAsJsonObject("data") : null;
        if (form == null || str(form, "project").isEmpty() || str(form, "des").isEmpty()) {
            return StubServer.fail("事件信息不完整");
        }
        JsonObject event = form.deepCopy();
        synchronized (events) {
            event.addProperty("FID", StubServer.nextFid(events));
            event.addProperty("CFID", 0);
            event.addProperty("status", STATUS_NEW);
            event.addProperty("createTime", StubServer.now());
            event.addProperty("operateTime", StubServer.now());
            events.add(event);
        }
        JsonObject reply = StubServer.ret(0, "ok", null);
        reply.addProperty("FID", str(event, "FID"));
        return reply;
    }

    /** Why this user may not claim the event, or ret 0 when he may. */
    private JsonElement claimRefusal(JsonObject e, String uid) {
        if (Integer.parseInt(str(e, "status")) != STATUS_NEW) return StubServer.fail("事件已被领取");
        if (!receives(e, uid)) return StubServer.fail("您不是该事件的接收人");
        return StubServer.ret(0, "ok", null);
    }

    private JsonElement claim(JsonObject e, JsonObject p) {
        JsonElement refusal = claimRefusal(e, str(p, "id"));
        if (refusal.getAsJsonObject().get("ret").getAsInt() != 0) return refusal;
        e.addProperty("status", STATUS_CLAIMED);
        e.addProperty("handleUid", Integer.parseInt(str(p, "id")));
        e.addProperty("handleUser", str(p, "name"));
        e.addProperty("handleReceiveTime", StubServer.now());
        e.addProperty("operateTime", StubServer.now());
        return StubServer.ret(0, "ok", null);
    }

    /** The handler's answer: remark, photos, and optionally the person who handles it next. */
    private JsonElement feedback(JsonObject e, JsonObject p) {
        if (Integer.parseInt(str(e, "status")) == STATUS_NEW) return StubServer.fail("事件尚未领取");
        e.addProperty("status", STATUS_HANDLED);
        e.addProperty("handleRemark", str(p, "remark"));
        e.addProperty("handlePhoto", str(p, "handlePhoto"));
        e.addProperty("handleTime", StubServer.now());
        e.addProperty("operateTime", StubServer.now());
        if (!str(p, "handleUid").isEmpty()) {
            e.addProperty("handleUid", Integer.parseInt(str(p, "handleUid")));
            e.addProperty("handleUser", str(p, "handleUser"));
        }
        return StubServer.ret(0, "ok", null);
    }

    private interface EventReply {
        JsonElement reply(JsonObject event);
    }

    /** Runs the reply on the stored event named by field FID of the user's project. */
    private JsonElement withEvent(JsonObject p, EventReply reply) {
        String fid = str(p, "FID");
        synchronized (events) {
            for (JsonObject e : events) {
                if (str(e, "FID").equals(fid) && str(e, "project").equals(str(p, "projectName"))) return reply.reply(e);
            }
        }
        return StubServer.fail("事件不存在");
    }

    /** Receivers empty = everyone of the project; else a comma list of uids. */
    private static boolean receives(JsonObject e, String uid) {
        String receivers = str(e, "receiveUid");
        return receivers.isEmpty() || Arrays.asList(receivers.split(",")).contains(uid);
    }

    private List<JsonObject> snapshot() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
