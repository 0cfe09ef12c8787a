// Stand-in for the cloud service (local replacement, not the real service), written from the
// client's calls: the file-application (DPM) service, a user's applications to download or share a
// file and their state. The service keeps each applicant's applications as records of the table
// dpm:<userid> (key: the application id; attributes: filename, srcFileId, type PUB_DL/PRI_DL/
// PVC_PASS, state, createdDttmMillis, note, shareUrl, users (the member ids), expiryDttmMillis,
// countToClose); nothing in the app makes one, so they are there before it asks.
package localcloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import localcloud.LocalCloudServer.Call;
import localcloud.Store.Account;
import localcloud.Store.Record;

final class Dpm {
    /** Applications in one page of the history. */
    static final int PAGE_SIZE = 20;

    private Dpm() {
    }

    static void register(LocalCloudServer s) {
        Store st = s.store();
        s.on("/dpm/applications/history", c -> history(c, st));
        s.on("/dpm/applications/details", c -> details(c, st));
    }

    static String table(String userid) {
        return "dpm:" + userid.toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * {token, type, state, startDttmMillis, endDttmMillis, page} (each optional): the caller's
     * applications of that type and state made in that span, newest first, a page (from 1) at a time.
     */
    private static void history(Call c, Store st) throws Exception {
        JsonObject q = JsonParser.parseString(new String(c.body(), StandardCharsets.UTF_8)).getAsJsonObject();
        Account a = st.tokenAccount(text(q, "token"));
        if (a == null) {
            c.reply(401, "application/json; charset=UTF-8", new byte[0]);
            return;
        }
        String type = text(q, "type"), state = text(q, "state");
        long start = number(text(q, "startDttmMillis")), end = number(text(q, "endDttmMillis"));
        int page = Math.max(1, (int) number(text(q, "page")));
        List<Record> found = new ArrayList<>();
        synchronized (st) {
            for (Record r : st.table(table(a.userid)).values()) {
                long created = number(String.valueOf(r.attributes.get("createdDttmMillis")));
                if (type != null && !type.equals(r.attributes.get("type"))) continue;
                if (state != null && !state.equals(r.attributes.get("state"))) continue;
                if (end > 0 && (created < start || created > end)) continue;
                found.add(r);
            }
        }
        found.sort(Comparator.comparingLong((Record r) -> number(String.valueOf(r.attributes.get("createdDttmMillis")))).reversed());
        int from = Math.min(found.size(), (page - 1) * PAGE_SIZE), to = Math.min(found.size(), from + PAGE_SIZE);
        JsonArray applications = new JsonArray();
        for (Record r : found.subList(from, to)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", r.key);
            o.addProperty("filename", base64(r.attributes.get("filename")));
            o.addProperty("srcFileId", String.valueOf(r.attributes.get("srcFileId")));
            o.addProperty("type", String.valueOf(r.attributes.get("type")));
            o.addProperty("state", String.valueOf(r.attributes.get("state")));
            o.addProperty("createdDttmMillis", number(String.valueOf(r.attributes.get("createdDttmMillis"))));
            applications.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("applications", applications);
        reply.addProperty("hasNext", to < found.size());
        c.reply(200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** ?token&id: one of the caller's applications in full; its acl's users start with the applicant. */
    private static void details(Call c, Store st) throws Exception {
        Account a = st.tokenAccount(c.p("token"));
        if (a == null) {
            c.reply(401, "application/json; charset=UTF-8", new byte[0]);
            return;
        }
        Record r = st.table(table(a.userid)).get(String.valueOf(c.p("id")));
        if (r == null) {
            c.reply(404, "application/json; charset=UTF-8", new byte[0]);
            return;
        }
        JsonObject o = new JsonObject();
        synchronized (st) {
            o.addProperty("filename", base64(r.attributes.get("filename")));
            o.addProperty("note", base64(r.attributes.getOrDefault("note", "")));
            if (r.attributes.get("shareUrl") != null) o.addProperty("shareUrl", String.valueOf(r.attributes.get("shareUrl")));
            o.addProperty("state", String.valueOf(r.attributes.get("state")));
            o.addProperty("type", String.valueOf(r.attributes.get("type")));
            o.addProperty("createdDttmMillis", number(String.valueOf(r.attributes.get("createdDttmMillis"))));
            JsonObject acl = new JsonObject();
            JsonArray users = new JsonArray();
            List<Object> ids = new ArrayList<>();
            ids.add(a.userid);
            if (r.attributes.get("users") instanceof List) ids.addAll((List<?>) r.attributes.get("users"));
            for (Object id : ids) {
                JsonObject u = new JsonObject();
                u.addProperty("userId", String.valueOf(id));
                users.add(u);
            }
            acl.add("users", users);
            acl.addProperty("expiryDttmMillis", number(String.valueOf(r.attributes.get("expiryDttmMillis"))));
            acl.addProperty("countToClose", number(String.valueOf(r.attributes.get("countToClose"))));
            o.add("acl", acl);
        }
        c.reply(200, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    /** A whole number, or 0 when there is none. */
    private static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String base64(Object text) {
        return Base64.getEncoder().encodeToString(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
    }
}
