// Stand-in for the settings requests of the app's backend host (not available here): the app
// version check (android_check) from the version entry of settings.json, the download of the
// update package and patches it names (files of stubs/server/data/update, with their real MD5),
// publishing a version (POST /app_update/ with the entry's fields as JSON), and password changes
// (user_password_change), applied to the stand-in's users.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import static stubserver.StubServer.str;

final class SettingsApi {

    private final StubServer server;
    /** The newest version: vesionName, updateMessage, foreceUpgrade, updateType, apk, patches. */
    private final JsonObject version;

    SettingsApi(StubServer server) throws IOException {
        this.server = server;
        version = StubServer.loadJson("settings.json").getAsJsonObject("version");
        server.addHandler("android_check", p -> androidCheck());
        server.addHandler("user_password_change", this::passwordChange);
        server.addRoute("/app_update/", (ex, path) -> {
            if (ex.getRequestMethod().equals("POST")) {  // publish: the JSON body's fields replace the entry's
                JsonObject fields = JsonParser.parseString(new String(StubServer.readAll(ex.getRequestBody()),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                synchronized (version) {
                    for (String key : fields.keySet()) version.add(key, fields.get(key));
                }
                StubServer.send(ex, 200, "application/json; charset=utf-8", version.toString());
                return;
            }
            byte[] file = updateFile(path.substring("/app_update/".length()));
            if (file == null) StubServer.send(ex, 404, "text/plain; charset=utf-8", "not found");
            else StubServer.send(ex, 200, "application/vnd.android.package-archive", file);
        });
    }

    /** The newest version with the download address, size and MD5 of its package and patches. */
    private JsonElement androidCheck() throws Exception {
        JsonObject version;
        synchronized (this.version) {
            version = this.version.deepCopy();
        }
        String apk = str(version, "apk");
        JsonObject reply = new JsonObject();
        for (String key : new String[]{"vesionName", "updateMessage", "foreceUpgrade", "updateType"}) {
            reply.addProperty(key, str(version, key));
        }
        byte[] apkFile = updateFile(apk);
        reply.addProperty("downUrl", server.url() + "/app_update/" + apk);
        reply.addProperty("md5", md5(apkFile));
        reply.addProperty("apkSize", size(apkFile));
        JsonArray patches = new JsonArray();
        for (JsonElement name : version.getAsJsonArray("patches")) {
            byte[] patchFile = updateFile(name.getAsString());
            JsonObject patch = new JsonObject();
            patch.addProperty("patchName", name.getAsString());
            patch.addProperty("downUrl", server.url() + "/app_update/" + name.getAsString());
            patch.addProperty("patchSize", size(patchFile));
            patch.addProperty("md5", md5(patchFile));
            patches.add(patch);
        }
        reply.add("diffPatchs", patches);
        return reply;
    }

    /** FID, old_password, password: the user's password becomes the new one if the old one matches. */
    private JsonElement passwordChange(JsonObject p) {
        JsonObject user = server.findUser("FID", str(p, "FID"));
        if (user == null) return StubServer.reply(1, "\u7528\u6237\u4e0d\u5b58\u5728");                          // no such user
        synchronized (server.users) {
            if (!str(user, "password").equals(str(p, "old_password"))) {
                return StubServer.reply(1, "\u539f\u5bc6\u7801\u9519\u8bef");                                      // wrong old password
            }
            user.addProperty("password", str(p, "password"));
        }
        return StubServer.reply(0, "\u4fee\u6539\u6210\u529f");                                                    // changed
    }

    /** A file of stubs/server/data/update; null if missing. */
    private static byte[] updateFile(String name) throws IOException {
        if (name.isEmpty() || name.contains("/") || name.contains("..")) return null;
        InputStream in = StubServer.dataFile("update/" + name);
        if (in == null) return null;
        try (InputStream s = in) {
            return StubServer.readAll(s);
        }
    }

    private static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private static String size(byte[] data) {
        return String.format("%.1fKB", data.length / 1024.0);
    }
}
