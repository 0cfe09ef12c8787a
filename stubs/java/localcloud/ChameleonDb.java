// Stand-in for the cloud service (local replacement, not the real service), written from the
// client's calls: ChameleonDB, tables of keyed records with attributes (JSON bodies, userid and
// token in the query; the client keeps comments in comment:<entryId>:<1|0> and notices in
// message:<userid>, where the service itself leaves a notice of a new share), and
// the nicknames the comment list and share members show (user/getnicknames).
package localcloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

import localcloud.LocalCloudServer.Call;
import localcloud.Store.Account;
import localcloud.Store.Record;

final class ChameleonDb {
    /** The body names no table, or a record it names is not there. */
    static final int NO_RECORD = 404;
    /** Another user's message table, or another author's record. */
    static final int NOT_ALLOWED = 403;
    /** The key is taken (add), or the record is at another version (update). */
    static final int CONFLICT = 409;

    private ChameleonDb() {
    }

    static void register(LocalCloudServer s) {
        Store st = s.store();
        s.on("/chameleondb/entry/add", c -> add(c, st));
        s.on("/chameleondb/entry/query", c -> query(c, st));
        s.on("/chameleondb/entry/update", c -> update(c, st));
        s.on("/chameleondb/entry/delete", c -> delete(c, st));
        s.on("/user/getnicknames", c -> nicknames(c, st));
    }

    /** The body as a JSON object, the caller (null when the token is not live) and the table it names. */
    private static final class Ask {
        final JsonObject body;
        final Account caller;
        final String table;

        Ask(Call c, Store st) throws Exception {
            body = JsonParser.parseString(new String(c.body(), StandardCharsets.UTF_8)).getAsJsonObject();
            caller = ServiceGateway.tokenAccount(c, st);
            table = body.has("table") ? body.get("table").getAsString() : null;
        }

        String key() {
            return body.has("key") ? body.get("key").getAsString() : null;
        }

        /** OK, or why the caller may not use the table: a message table is its user's alone. */
        int check() {
            if (caller == null) return ServiceGateway.AUTH_FAILED;
            if (table == null) return NO_RECORD;
            return table.startsWith("message:") && !table.substring(8).equalsIgnoreCase(caller.userid) ? NOT_ALLOWED : ServiceGateway.OK;
        }
    }

    private static void reply(Call c, int status) throws Exception {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        c.reply(200, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** {table, key, attributes}: a new record; anyone signed in may add to any table (a notice goes to another user's). */
    private static void add(Call c, Store st) throws Exception {
        Ask a = new Ask(c, st);
        if (a.caller == null || a.table == null || a.key() == null) {
            reply(c, a.caller == null ? ServiceGateway.AUTH_FAILED : NO_RECORD);
            return;
        }
        Map<String, Object> attributes = new LinkedHashMap<>();
        if (a.body.has("attributes")) {
            for (Map.Entry<String, JsonElement> e : a.body.getAsJsonObject("attributes").entrySet()) {
                if (!e.getValue().isJsonNull()) attributes.put(e.getKey(), plain(e.getValue()));
            }
        }
        boolean added = st.addRecord(a.table, a.key(), attributes);
        reply(c, added ? ServiceGateway.OK : CONFLICT);
    }

    /** Notice type of an entry shared to the user (opens it); the client itself posts those of comments. */
    static final int SHARED = 2;

    /**
     * A notice in message:<to>, as the client's message centre reads it: key (time:sender:entry), entryId,
     * parentId, isFolder, type, read, owner (who it is from), fname (URL-encoded), rootFolder, timestamp,
     * and LastModified (the order the client asks for).
     */
    static void notice(Store st, String to, int type, String from, Store.Entry e) {
        long now = System.currentTimeMillis();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("entryId", String.valueOf(e.id));
        m.put("parentId", String.valueOf(e.parent));
        m.put("isFolder", e.folder);
        m.put("type", (long) type);
        m.put("read", false);
        m.put("owner", from);
        m.put("fname", URLEncoder.encode(e.name, StandardCharsets.UTF_8));
        m.put("rootFolder", String.valueOf(e.id));
        m.put("timestamp", now);
        m.put("LastModified", now);
        String key = now + ":" + from + ":" + e.id;
        for (int i = 1; !st.addRecord("message:" + to, key, m); i++) key = now + ":" + from + ":" + e.id + ":" + i;
    }

    /**
     * {table, limit, sortKey, descending, offset}, and ?id= keys to keep only those: the records
     * sorted by the attribute sortKey (those without it last), as {status, Entries: [{key, version, attributes...}]}.
     */
    private static void query(Call c, Store st) throws Exception {
        Ask a = new Ask(c, st);
        int status = a.check();
        if (status != ServiceGateway.OK) {
            reply(c, status);
            return;
        }
        List<String> ids = ids(c);
        List<Record> found = new ArrayList<>();
        synchronized (st) {
            for (Record r : st.table(a.table).values()) {
                if (ids.isEmpty() || ids.contains(r.key)) found.add(r);
            }
            String sortKey = a.body.has("sortKey") ? a.body.get("sortKey").getAsString() : null;
            if (sortKey != null) {
                Comparator<Record> order = Comparator.comparing((Record r) -> r.attributes.get(sortKey), ChameleonDb::compare);
                found.sort(a.body.has("descending") && a.body.get("descending").getAsBoolean() ? order.reversed() : order);
            }
            int offset = a.body.has("offset") ? Math.max(0, a.body.get("offset").getAsInt()) : 0;
            int limit = a.body.has("limit") ? a.body.get("limit").getAsInt() : found.size();
            found = found.subList(Math.min(offset, found.size()), limit > 0 ? Math.min(found.size(), offset + limit) : found.size());
            JsonArray entries = new JsonArray();
            for (Record r : found) {
                JsonObject e = new JsonObject();
                e.addProperty("key", r.key);
                e.addProperty("version", r.version);
                for (Map.Entry<String, Object> at : r.attributes.entrySet()) e.add(at.getKey(), json(at.getValue()));
                entries.add(e);
            }
            JsonObject o = new JsonObject();
            o.addProperty("status", ServiceGateway.OK);
            o.add("Entries", entries);
            c.reply(200, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** {table, key, version, attributes, deleteAttributes}: sets the attributes and removes the named ones; with a version, only at it. */
    private static void update(Call c, Store st) throws Exception {
        Ask a = new Ask(c, st);
        int status = a.check();
        synchronized (st) {
            Record r = status == ServiceGateway.OK ? st.table(a.table).get(String.valueOf(a.key())) : null;
            if (status == ServiceGateway.OK && r == null) status = NO_RECORD;
            if (r != null && a.body.has("version") && a.body.get("version").getAsInt() != r.version) status = CONFLICT;
            if (status == ServiceGateway.OK) {
                if (a.body.has("attributes")) {
                    for (Map.Entry<String, JsonElement> e : a.body.getAsJsonObject("attributes").entrySet()) {
                        if (e.getValue().isJsonNull()) r.attributes.remove(e.getKey());
                        else r.attributes.put(e.getKey(), plain(e.getValue()));
                    }
                }
                if (a.body.has("deleteAttributes")) {
                    for (JsonElement name : a.body.getAsJsonArray("deleteAttributes")) r.attributes.remove(name.getAsString());
                }
                r.version++;
            }
        }
        reply(c, status);
    }

    /** {table, key}: removes the record; outside the caller's message table, one with an author only by that author. */
    private static void delete(Call c, Store st) throws Exception {
        Ask a = new Ask(c, st);
        int status = a.check();
        synchronized (st) {
            Record r = status == ServiceGateway.OK ? st.table(a.table).get(String.valueOf(a.key())) : null;
            if (status == ServiceGateway.OK && r == null) status = NO_RECORD;
            Object author = r == null ? null : r.attributes.get("author");
            if (author != null && !a.table.startsWith("message:") && !String.valueOf(author).equalsIgnoreCase(a.caller.userid)) status = NOT_ALLOWED;
            if (status == ServiceGateway.OK) st.table(a.table).remove(r.key);
        }
        reply(c, status);
    }

    /** getnicknames{userid, token, id*}: user{userid, nickname} for each id that names an account with a nickname. */
    private static void nicknames(Call c, Store st) throws Exception {
        Account caller = ServiceGateway.tokenAccount(c, st);
        Wire.Doc x = new Wire.Doc("getnicknames").el("status", caller == null ? ServiceGateway.AUTH_FAILED : ServiceGateway.OK);
        if (caller != null) {
            NodeList ids = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(c.body())).getElementsByTagName("id");
            for (int i = 0; i < ids.getLength(); i++) {
                Account u = st.account(ids.item(i).getTextContent().trim());
                if (u != null && u.nickname != null) x.open("user").el("userid", u.userid).el("nickname", u.nickname).close();
            }
        }
        c.xml(x);
    }

    /** Every id in the query string, in order. */
    private static List<String> ids(Call c) {
        List<String> out = new ArrayList<>();
        String q = c.ex.getRequestURI().getRawQuery();
        for (String pair : q == null ? new String[0] : q.split("&")) {
            if (pair.startsWith("id=")) out.add(URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8));
        }
        return out;
    }

    /** A JSON value as a string, whole number (long), other number (double) or boolean; an object or array as it is. */
    private static Object plain(JsonElement v) {
        if (!v.isJsonPrimitive()) return v;
        JsonPrimitive p = v.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (!p.isNumber()) return p.getAsString();
        BigDecimal n = p.getAsBigDecimal();
        return n.stripTrailingZeros().scale() <= 0 ? (Object) n.longValue() : (Object) n.doubleValue();
    }

    private static JsonElement json(Object v) {
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(String.valueOf(v));
    }

    /** Absent values last; numbers by value, anything else by its text. */
    private static int compare(Object x, Object y) {
        if (x == null || y == null) return x == null ? (y == null ? 0 : 1) : -1;
        if (x instanceof Number && y instanceof Number) return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
        return String.valueOf(x).compareTo(String.valueOf(y));
    }
}
