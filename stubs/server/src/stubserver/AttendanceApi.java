// Stand-in for the backend's daily clock-in (attendance) requests; not the real server. Keeps the
// clock-ins in memory (seeded from attendance.json): add_attendance_info stores one,
// get_attendance_info lists a user's clock-ins (newest first), update_attendance_info_byFID edits
// one by FID. The attached files come through StubServer's /file_upload/ store.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.str;

final class AttendanceApi {
    private static final String[] FIELDS = {"X", "Y", "address", "attaches", "remark"};
    private final StubServer server;
    private final List<JsonObject> records = new ArrayList<>();

    AttendanceApi(StubServer server) throws IOException {
        this.server = server;
        for (JsonElement e : StubServer.loadJson("attendance.json").getAsJsonArray("records")) {
            records.add(e.getAsJsonObject());
        }
        server.addHandler("add_attendance_info", this::add);
        server.addHandler("get_attendance_info", this::list);
        server.addHandler("update_attendance_info_byFID", this::update);
    }

    /** data: project, createUid, createUname, X, Y, address, attaches, remark. */
    private synchronized JsonElement add(JsonObject p) {
        JsonObject d = data(p);
        String refusal = refusal(d);
        if (refusal != null) return StubServer.fail(refusal);
        JsonObject r = new JsonObject();
        r.addProperty("FID", StubServer.nextFid(records));
        for (String f : new String[]{"project", "createUid", "createUname"}) r.addProperty(f, str(d, f));
        copy(d, r);
        r.addProperty("createTime", StubServer.now());
        records.add(r);
        return StubServer.ret(0, "打卡成功", null);
    }

    /** data: project, createUid. Reply data: that user's clock-ins, newest first. */
    private synchronized JsonElement list(JsonObject p) {
        JsonObject d = data(p);
        JsonArray out = new JsonArray();
        for (int i = records.size() - 1; i >= 0; i--) {
            JsonObject r = records.get(i);
            if (str(r, "createUid").equals(str(d, "createUid"))
                    && str(r, "project").equals(str(d, "project"))) out.add(r.deepCopy());
        }
        return StubServer.ret(0, "ok", out);
    }

    /** data: FID plus the fields of add; only the clock-in's own user may change it. */
    private synchronized JsonElement update(JsonObject p) {
        JsonObject d = data(p);
        String refusal = refusal(d);
        if (refusal != null) return StubServer.fail(refusal);
        for (JsonObject r : records) {
            if (!str(r, "FID").equals(str(d, "FID"))) continue;
            if (!str(r, "createUid").equals(str(d, "createUid"))) return StubServer.fail("无权修改该打卡记录");
            copy(d, r);
            return StubServer.ret(0, "修改成功", null);
        }
        return StubServer.fail("打卡记录不存在");
    }

    private String refusal(JsonObject d) {
        if (server.findUser("id", str(d, "createUid")) == null) return "用户不存在";
        if (str(d, "X").isEmpty() || str(d, "Y").isEmpty()) return "坐标不能为空";
        return null;
    }

    private static void copy(JsonObject from, JsonObject to) {
        for (String f : FIELDS) if (from.has(f)) to.add(f, from.get(f));
    }

    private static JsonObject data(JsonObject p) {
        return p.has("data") && p.get("data").isJsonObject() ? p.getAsJsonObject("data") : new JsonObject();
    }
}
