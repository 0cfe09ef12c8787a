/*
 * Sends each entry-store call as a POST of the caller's JSON through BaseApi.send, with the
 * config's userid and token in the query, and reduces the reply to a status and the raw text. No
 * method throws for an HTTP error code; it shows up as the status instead, so callers must check
 * "status" in the map. IOException still escapes from the connection itself.
 */
package net.obmevia.aws.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * The ChameleonDB entry store (host: ApiConfig.chameleonDB): JSON bodies from EntryCommentSchema
 * / MessageSchema; userid and token go in the query. Every call gives a map: "status" (Integer:
 * the reply's status, or else 0 for HTTP 2xx and the HTTP code otherwise) and "result" (the reply
 * text, e.g. {"status":0,"Entries":[...]}).
 */
public class ChameleonDbApi extends BaseApi {
    public ChameleonDbApi(String host, boolean isPrivate, String userid) {
        // No proxy base URL is given; this service is reached only at host.
        super(host, null, isPrivate, userid);
    }

    /**
     * json must not be null, since its bytes are taken directly; ids may be empty or null, and
     * then no id parameters are added.
     */
    private HashMap<String, Object> call(String path, ApiConfig config, String json, String... ids) throws IOException {
        StringBuilder query = new StringBuilder("?userid=").append(enc(config.userid)).append("&token=")
                .append(enc(config.getToken()));
        // Each id becomes its own pair, so the ids "a" and "b" give "&id=a&id=b".
        if (ids != null) for (String id : ids) query.append("&id=").append(enc(id));
        Reply reply = send("POST", path + query, "application/json; charset=UTF-8",
                json.getBytes(StandardCharsets.UTF_8), true);
        // Example: HTTP 200 starts as status 0, and HTTP 500 starts as 500.
        int status = reply.code / 100 == 2 ? 0 : reply.code;
        try {
            // A body that is not a JSON object, such as an array or an HTML page, or a status that
            // is not a number, throws a runtime exception that is caught below, so the HTTP-based
            // value is kept. A JSON status overrides the HTTP value, so HTTP 200 with {"status":2}
            // gives 2.
            JsonObject o = JsonParser.parseString(reply.body).getAsJsonObject();
            if (o.has("status")) status = o.get("status").getAsInt();
        } catch (RuntimeException notJson) {
            // the HTTP code stands
        }
        HashMap<String, Object> result = new HashMap<>();
        result.put("status", status);
        // The text is returned unparsed, so callers parse it themselves.
        result.put("result", reply.body);
        return result;
    }

    private static String enc(String s) throws IOException {
        // null becomes an empty parameter value instead of the text "null"; encoding keeps
        // characters such as & and = from breaking the query.
        return s == null ? "" : URLEncoder.encode(s, "UTF-8");
    }

    // POST /chameleondb/entry/add
    public HashMap entryAdd(ApiConfig config, String json) throws IOException {
        return call("/chameleondb/entry/add", config, json);
    }

    // POST /chameleondb/schema/create
    public HashMap entryCreateSchema(ApiConfig config, String json) throws IOException {
        return call("/chameleondb/schema/create", config, json);
    }

    // POST /chameleondb/entry/delete
    public HashMap entryDelete(ApiConfig config, String json) throws IOException {
        return call("/chameleondb/entry/delete", config, json);
    }

    // POST /chameleondb/entry/get
    public HashMap entryGetEntry(ApiConfig config, String json) throws IOException {
        return call("/chameleondb/entry/get", config, json);
    }

    // POST /chameleondb/entry/update
    public HashMap entryUpdate(ApiConfig config, String json) throws IOException {
        return call("/chameleondb/entry/update", config, json);
    }

    // POST /chameleondb/entry/query?...&id= (ids: only these keys, when given)
    public HashMap entryQuery(ApiConfig config, String json, String... ids) throws IOException {
        // ids go straight to call, so a call with no ids sends no id parameters.
        return call("/chameleondb/entry/query", config, json, ids);
    }
}
