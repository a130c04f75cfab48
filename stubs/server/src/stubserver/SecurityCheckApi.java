// Stand-in for the host's household safety inspection service (入户安检), which is not available
// here. Plans, tasks (the households of a plan), checks and hazards start from security.json; the
// checks and hazards the app submits are kept: a check sets its task's status (and so the plan's
// counts) and shows in the records and by ID, a hazard shows in its type's list with its handling.
//
// Request types and who sends them (com.evlalio.fragment):
//   get_anjian_plan        SecurityCheckPlanList       plans by status, dates and search, with counts
//   get_anjian_task        SecurityCheckTaskList       tasks of a plan by status and search
//   add_anjian_check       SecurityCheckUpload         the check of a task not yet visited
//   update_anjian_check    SecurityCheckUpload         a check again (再次安检)
//   get_anjian_check       SecurityCheckRecordList     the user's checks by dates and search
//   get_anjian_check_byID  SecurityCheckRecordDetails  one check, by FID or task_ID
//   get_anjian_risk        SecurityCheckRiskList, SecurityCheckUpload, SecurityCheckRecordDetails
//   add_anjian_risk / update_anjian_risk_1  SecurityCheckUpload (a new hazard / one sent again)
//   update_anjian_risk     SecurityCheckRiskAmend      the handling of a hazard
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import static stubserver.StubServer.str;

final class SecurityCheckApi {
    private final List<JsonObject> plans = new ArrayList<>();
    private final List<JsonObject> tasks = new ArrayList<>();
    private final List<JsonObject> checks = new ArrayList<>();
    private final List<JsonObject> risks = new ArrayList<>();

    SecurityCheckApi(StubServer server) throws IOException {
        JsonObject data = StubServer.loadJson("security.json");
        for (String key : new String[]{"plans", "tasks", "checks", "risks"}) {
            for (JsonElement e : data.getAsJsonArray(key)) list(key).add(e.getAsJsonObject());
        }
        // The app decrypts the replies of the postJsonStr requests, not those of responseDataNotEncrypt.
        server.addHandler("get_anjian_plan", this::getPlans);
        server.addHandler("get_anjian_task", this::getTasks, true);
        server.addHandler("add_anjian_check", p -> saveCheck(p, true));
        server.addHandler("update_anjian_check", p -> saveCheck(p, false));
        server.addHandler("get_anjian_check", p -> reply(checks, c -> str(c, "userId").equals(str(p, "userId"))
                && inDays(p, c) && found(p, c, "address")), true);
        server.addHandler("get_anjian_check_byID", p -> reply(checks, c -> p.has("FID")
                ? same(c, p, "FID") : same(c, p, "task_ID")));
        server.addHandler("get_anjian_risk", p -> reply(risks, r -> project(p, r) && (!p.has("task_ID") || same(r, p, "task_ID"))
                && (!p.has("searchType") || str(r, "type").equals(str(p, "searchType")))
                && inDays(p, r) && found(p, r, "address", "descr")), true);
        server.addHandler("add_anjian_risk", this::addRisk);
        server.addHandler("update_anjian_risk_1", p -> updateRisk(p, "pics", "descr"));
        server.addHandler("update_anjian_risk", p -> updateRisk(p, "userNameAmend", "picsAmend", "descrAmend"));
    }

    private List<JsonObject> list(String key) {
        return key.equals("plans") ? plans : key.equals("tasks") ? tasks : key.equals("checks") ? checks : risks;
    }

    /** Plans with their counts from the tasks: all, checked (1), nobody home (2). */
    private synchronized JsonElement getPlans(JsonObject p) {
        JsonArray data = new JsonArray();
        for (JsonObject plan : plans) {
            if (!project(p, plan) || (p.has("status") && !same(plan, p, "status"))) continue;
            // Filter dates come as yyyy-MM-dd, the plan's as the number yyyyMMdd.
            int start = plan.get("startDate").getAsInt(), end = plan.get("endDate").getAsInt();
            if (p.has("date") && (day(p, "date") < start || day(p, "date") > end)) continue;
            if (p.has("startDate") && (day(p, "endDate") < start || day(p, "startDate") > end)) continue;
            if (!found(p, plan, "name", "type", "userNames")) continue;
            JsonObject row = plan.deepCopy();
            int all = 0, checked = 0, nobody = 0;
            for (JsonObject t : tasks) {
                if (!str(t, "plan_FID").equals(str(plan, "FID"))) continue;
                all++;
                if (t.get("status").getAsInt() == 1) checked++;
                if (t.get("status").getAsInt() == 2) nobody++;
            }
            row.addProperty("yonghuCount", all);
            row.addProperty("checkCount", checked);
            row.addProperty("unCheckCount", nobody);
            data.add(row);
        }
        return StubServer.ret(0, "ok", data);
    }

    private synchronized JsonElement getTasks(JsonObject p) {
        return reply(tasks, t -> project(p, t) && same(t, p, "plan_FID") && (!p.has("status") || same(t, p, "status"))
                && found(p, t, "xiaoqu", "address", "name", "phone"));
    }

    /**
     * A check of a task: the first one (add) or a new visit (update), which keeps a visit without
     * entry as the "not entered" part (userName_1, createTime_1, pics_1).
     */
    private synchronized JsonElement saveCheck(JsonObject p, boolean add) {
        JsonObject task = first(tasks, t -> same(t, p, "FID", "task_ID"));
        if (task == null) return StubServer.fail("安检任务不存在");
        JsonObject check = first(checks, c -> same(c, p, "task_ID"));
        if (add && check != null) return StubServer.fail("该户已安检，请刷新任务");
        if (check == null) {
            check = new JsonObject();
            check.addProperty("FID", StubServer.nextFid(checks));
            check.addProperty("address", p.has("address") ? str(p, "address") : "(" + str(task, "xiaoqu")
                    + ") " + str(task, "address") + " [" + str(task, "name") + "]");
            checks.add(check);
        } else if (check.get("status").getAsInt() != 1) {
            check.addProperty("userName_1", str(check, "userName"));
            check.addProperty("createTime_1", str(check, "createTime"));
            check.addProperty("pics_1", str(check, "pics"));
        }
        for (String f : new String[]{"project", "task_ID", "plan_FID", "userId", "userName", "pics", "content", "status", "hasRisk"}) {
            check.add(f, p.get(f));
        }
        check.add("type", p.get("task_type"));
        check.addProperty("createTime", StubServer.now());
        task.add("status", p.get("status"));
        task.add("hasRisk", p.get("hasRisk"));
        return StubServer.ret(0, "ok", null);
    }

    private synchronized JsonElement addRisk(JsonObject p) {
        JsonObject risk = new JsonObject();
        risk.addProperty("FID", StubServer.nextFid(risks));
        for (String f : new String[]{"project", "task_ID", "address", "userName", "pics", "descr"}) risk.add(f, p.get(f));
        risk.add("type", p.get("task_type"));
        risk.addProperty("createTime", StubServer.now());
        risk.addProperty("status", 0);
        risks.add(risk);
        return StubServer.ret(0, "ok", null);
    }

    /** A hazard sent again (its pictures and description), or its handling, which marks it handled. */
    private synchronized JsonElement updateRisk(JsonObject p, String... fields) {
        JsonObject risk = first(risks, r -> same(r, p, "FID"));
        if (risk == null) return StubServer.fail("隐患不存在");
        for (String f : fields) risk.add(f, p.get(f));
        if (p.has("descrAmend")) {
            risk.addProperty("AmendTime", StubServer.now());
            risk.addProperty("status", 1);
        }
        return StubServer.ret(0, "ok", null);
    }

    // ------------------------------------------------------------------ helpers

    /** The rows kept, in their order (tasks) or newest first (checks and hazards). */
    private synchronized JsonElement reply(List<JsonObject> rows, Predicate<JsonObject> keep) {
        List<JsonObject> kept = new ArrayList<>();
        for (JsonObject row : rows) if (keep.test(row)) kept.add(row.deepCopy());
        if (rows != tasks) Collections.reverse(kept);
        JsonArray data = new JsonArray();
        kept.forEach(data::add);
        return StubServer.ret(0, "ok", data);
    }

    private static JsonObject first(List<JsonObject> rows, Predicate<JsonObject> match) {
        for (JsonObject row : rows) if (match.test(row)) return row;
        return null;
    }

    /** The row's field (rowKey) equals the request's field (requestKey, by default the same name). */
    private static boolean same(JsonObject row, JsonObject p, String rowKey, String... requestKey) {
        return str(row, rowKey).equals(str(p, requestKey.length > 0 ? requestKey[0] : rowKey));
    }

    private static boolean project(JsonObject p, JsonObject row) {
        return !p.has("project") || same(row, p, "project");
    }

    /** No search text, or one of the fields holds it. */
    private static boolean found(JsonObject p, JsonObject row, String... fields) {
        String text = str(p, "searchText");
        if (text.isEmpty()) return true;
        for (String f : fields) if (str(row, f).contains(text)) return true;
        return false;
    }

    /** The row's createTime falls on "date" or within "startDate".."endDate" (yyyy-MM-dd), if given. */
    private static boolean inDays(JsonObject p, JsonObject row) {
        if (p.has("date") && !StubServer.inDays(row, str(p, "date"), str(p, "date"))) return false;
        return StubServer.inDays(row, str(p, "startDate"), str(p, "endDate"));
    }

    private static int day(JsonObject p, String key) {
        return Integer.parseInt(str(p, key).replace("-", ""));
    }
}
