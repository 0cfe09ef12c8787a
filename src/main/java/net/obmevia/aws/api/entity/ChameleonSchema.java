/*
 * Builds JSON request bodies with Gson for one key-value table whose name a subclass fixes. Every
 * body starts from body(), so the table field is always present and first. Key-addressed bodies
 * come from body(key); the query, update and attribute-removal bodies add their own fields. Each
 * method returns a fresh string and keeps no state beyond the table name, so one instance can
 * serve any number of requests.
 */
package net.obmevia.aws.api.entity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * JSON bodies for one ChameleonDB table: every body names the table; entries are addressed by
 * key, carry attributes and a version (an update or attribute removal with a version only
 * applies to that version).
 */
public abstract class ChameleonSchema {
    /**
     * Set once by the subclass constructor and written into every body.
     */
    protected final String table;

    protected ChameleonSchema(String table) {
        this.table = table;
    }

    protected JsonObject body() {
        JsonObject o = new JsonObject();
        o.addProperty("table", table);
        return o;
    }

    /**
     * Adds key after table, so get and delete produce the same text, e.g. {"table":"t","key":"k"}.
     * Only the endpoint each is sent to tells them apart.
     */
    protected JsonObject body(String key) {
        JsonObject o = body();
        o.addProperty("key", key);
        return o;
    }

    /** {"table"}: makes the table. */
    public String getCreateEntrySchemaStringAsJSon() {
        return body().toString();
    }

    /** {"table","key"}: one entry. */
    public String getGetEntryStringAsJSon(String key) {
        return body(key).toString();
    }

    /** {"table","key"}: removes one entry. */
    public String getDeleteEntryStringAsJSon(String key) {
        return body(key).toString();
    }

    /** {"table","limit","sortKey","descending","offset"}: entries sorted by the attribute sortKey. */
    public String getQueryStringAsJSon(int limit, String sortKey, boolean descending, int offset) {
        // limit, descending and offset go out as JSON numbers and a boolean, not strings; sortKey
        // names the attribute to sort by.
        JsonObject o = body();
        o.addProperty("limit", limit);
        o.addProperty("sortKey", sortKey);
        o.addProperty("descending", descending);
        o.addProperty("offset", offset);
        return o.toString();
    }

    /** {"table","key","version","attributes"}: sets the attributes of one entry. */
    public String getUpdateEntryStringAsJSon(String key, Map<?, ?> attributes, Integer version) {
        JsonObject o = body(key);
        // A null version leaves the field out entirely.
        if (version != null) o.addProperty("version", version);
        // A new Gson per call turns the map into a JSON object; a null map becomes JSON null.
        o.add("attributes", new Gson().toJsonTree(attributes));
        return o.toString();
    }

    /** {"table","key","version","deleteAttributes"}: removes attributes (or values) of one entry. */
    public String getDeleteEntryAttributesStringAsJSon(String key, List<?> attributes, Integer version) {
        JsonObject o = body(key);
        if (version != null) o.addProperty("version", version);
        // The list becomes a JSON array of its elements.
        o.add("deleteAttributes", new Gson().toJsonTree(attributes));
        return o.toString();
    }
}
