// Stand-in for the backend's construction module (not the real server). It keeps the construction
// sites and their monitoring records of stubs/server/data/construct.json per table (the tableName
// the app sends from its construction settings), lists them by page with the status, date and
// search filters, stores what the app reports, and closes and reviews sites. The file also adds a
// sign-in user of group "user" (who closes a site by asking reviewers) and the seeded attachments.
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
import java.util.function.Predicate;

import static stubserver.StubServer.str;

final class ConstructApi {
    static final int STATUS_OPEN = 0;
    static final int STATUS_CLOSED = 1;
    static final int STATUS_IN_REVIEW = 2;

    private final JsonObject sites;
    private final JsonObject records;
    /** The site table of each record table. */
    private final JsonObject siteTableOf;
    private final int pageSize;

    ConstructApi(StubServer server) throws IOException {
        JsonObject data = StubServer.loadJson("construct.json");
        sites = data.getAsJsonObject("sites");
        records = data.getAsJsonObject("records");
        siteTableOf = data.getAsJsonObject("siteTableOf");
        pageSize = data.get("pageSize").getAsInt();
        for (JsonElement u : data.getAsJsonArray("users")) server.users.add(u.getAsJsonObject());
        for (Map.Entry<String, JsonElement> f : data.getAsJsonObject("files").entrySet()) {
            server.store(f.getKey(), Base64.getDecoder().decode(f.getValue().getAsString()));
        }
        server.addHandler("construct_info_list", this::siteList);
        server.addHandler("construct_info_upload", p -> add(table(sites, str(p, "tableName")), p.getAsJsonObject("data")));
        server.addHandler("construct_info_details_by_id", this::details);
        server.addHandler("construct_check_list", this::recordList);
        server.addHandler("construct_check_upload", this::addRecord);
        server.addHandler("construct_info_review", this::review);
    }

    /**
     * One page of a project's sites, newest first. Filters: status (-1 = all), st / et (days,
     * inclusive), search (in the fields of checkField, the settings' Can_Search).
     */
    private synchronized JsonElement siteList(JsonObject p) {
        String status = str(p, "status");
        String st = str(p, "st");
        String et = str(p, "et");
        String search = str(p, "search");
        List<String> fields = new ArrayList<>();
        for (JsonElement f : StubServer.ids(p.get("checkField"))) fields.add(f.getAsString());
        return page(table(sites, str(p, "tableName")), p, s -> {
            if (!status.isEmpty() && !status.equals("-1") && !status.equals(str(s, "status"))) return false;
            if (!StubServer.inDays(s, st, et)) return false;
            if (search.isEmpty()) return true;
            for (String f : fields) if (str(s, f).contains(search)) return true;
            return false;
        });
    }

    /** A site of the project by FID. */
    private synchronized JsonElement details(JsonObject p) {
        JsonObject site = find(table(sites, str(p, "tableName")), str(p, "FID"), str(p, "project"));
        return site == null ? StubServer.fail("施工信息不存在") : StubServer.ret(0, "ok", site.deepCopy());
    }

    /** The records of a site (PID) or, without PID, the records the user (id) made. */
    private synchronized JsonElement recordList(JsonObject p) {
        String pid = str(p, "PID");
        return page(table(records, str(p, "tableName")), p,
                r -> pid.isEmpty() ? str(r, "uid").equals(str(p, "id")) : str(r, "PID").equals(pid));
    }

    /** A monitoring record of an open site (data.PID) in the record table. */
    private synchronized JsonElement addRecord(JsonObject p) {
        JsonObject d = p.getAsJsonObject("data");
        JsonObject site = find(table(sites, str(siteTableOf, str(p, "tableName"))), str(d, "PID"), str(d, "project"));
        if (site == null) return StubServer.fail("施工信息不存在");
        if (site.get("status").getAsInt() != STATUS_OPEN) return StubServer.fail("施工已关闭");
        return add(table(records, str(p, "tableName")), d);
    }

    /**
     * data.type 0: the user closes the site himself; 1: he asks the reviewers checkUid / checkName
     * to close it; 2: a listed reviewer passes (checkStatus 1, closed) or fails (0, open again
     * with his remark).
     */
    private synchronized JsonElement review(JsonObject p) {
        JsonObject d = p.getAsJsonObject("data");
        JsonObject site = null;
        for (JsonElement s : table(sites, str(d, "tableName"))) {
            if (str(s.getAsJsonObject(), "FID").equals(str(d, "FID"))) site = s.getAsJsonObject();
        }
        if (site == null) return StubServer.fail("施工信息不存在");
        int status = site.get("status").getAsInt();
        String type = str(d, "type");
        if (type.equals("2")) {
            if (status != STATUS_IN_REVIEW) return StubServer.fail("施工信息不在审核中");
            if (!Arrays.asList(str(site, "checkUid").split(";")).contains(str(d, "id"))) return StubServer.fail("您不是该施工的审核人");
            site.addProperty("status", str(d, "checkStatus").equals("1") ? STATUS_CLOSED : STATUS_OPEN);
            site.addProperty("checkUid", str(d, "id"));
            site.addProperty("checkName", str(d, "name"));
            site.addProperty("checkRemark", str(d, "remark"));
            site.addProperty("checkTime", StubServer.now());
            return StubServer.ret(0, "ok", null);
        }
        if (status != STATUS_OPEN) return StubServer.fail("施工信息已关闭或在审核中");
        site.addProperty("applyUid", Integer.parseInt(str(d, "id")));
        site.addProperty("applyName", str(d, "name"));
        site.addProperty("applyRemark", str(d, "remark"));
        site.addProperty("applyTime", StubServer.now());
        boolean asks = type.equals("1");
        site.addProperty("status", asks ? STATUS_IN_REVIEW : STATUS_CLOSED);
        site.addProperty("checkUid", asks ? str(d, "checkUid") : str(d, "id"));
        site.addProperty("checkName", asks ? str(d, "checkName") : str(d, "name"));
        site.addProperty("checkRemark", asks ? "" : str(d, "remark"));
        site.addProperty("checkTime", asks ? "" : StubServer.now());
        return StubServer.ret(0, "ok", null);
    }

    /** Stores the form with the next FID; its "extra" list of {field, fieldValue} become fields. */
    private JsonElement add(JsonArray table, JsonObject form) {
        if (form == null || str(form, "project").isEmpty()) return StubServer.fail("信息不完整");
        JsonObject item = form.deepCopy();
        item.remove("extra");
        if (form.has("extra")) {
            for (JsonElement e : form.getAsJsonArray("extra")) {
                JsonObject f = e.getAsJsonObject();
                if (f.has("fieldValue")) item.add(str(f, "field"), f.get("fieldValue"));
            }
        }
        item.addProperty("FID", StubServer.nextFid(table));
        item.addProperty("createTime", StubServer.now());
        if (!item.has("PID")) item.addProperty("status", STATUS_OPEN);
        table.add(item);
        return StubServer.ret(0, "ok", null);
    }

    /** The project's rows that pass, newest first, page pageIndex (1-based). */
    private JsonElement page(JsonArray table, JsonObject p, Predicate<JsonObject> keep) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : table) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "project").equals(str(p, "project")) && keep.test(o)) found.add(o);
        }
        found.sort((a, b) -> str(b, "createTime").compareTo(str(a, "createTime")));
        return StubServer.page(found, p, pageSize);
    }

    private static JsonObject find(JsonArray table, String fid, String project) {
        for (JsonElement e : table) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "FID").equals(fid) && str(o, "project").equals(project)) return o;
        }
        return null;
    }

    /** The rows of a table, made empty on first use of a new name. */
    private static JsonArray table(JsonObject tables, String name) {
        if (!tables.has(name)) tables.add(name, new JsonArray());
        return tables.getAsJsonArray(name);
    }
}
