/*
 * Builds the JSON bodies for one entry's comment table. Each new comment repeats the entry's id,
 * kind and owner in its attributes, so every comment can be read on its own.
 */
package net.obmevia.aws.api.entity;

import com.google.gson.JsonObject;

/**
 * The comments of one file or folder (table "comment:&lt;entryId&gt;:&lt;isFolder&gt;"). A comment's key is
 * its time (yyyyMMddHHmmssSSS); its attributes are entryId, isFolder, owner (of the entry),
 * author, avatarid, msg, datetime and timestamp (epoch ms).
 */
public class EntryCommentSchema extends ChameleonSchema {
    private final String entryId, isFolder, owner;

    public EntryCommentSchema(String entryId, String isFolder, String owner) {
        // Example: entryId 42 with isFolder "1" gives the table comment:42:1, so a file and a
        // folder with the same id get separate tables.
        super("comment:" + entryId + ":" + isFolder);
        this.entryId = entryId;
        this.isFolder = isFolder;
        this.owner = owner;
    }

    /** {"table","key","attributes"}: a new comment. */
    public String getPutEntryStringAsJSon(String author, String avatarid, String msg, String datetime, long timestamp) {
        JsonObject a = new JsonObject();
        a.addProperty("entryId", entryId);
        a.addProperty("isFolder", isFolder);
        a.addProperty("owner", owner);
        a.addProperty("author", author);
        a.addProperty("avatarid", avatarid);
        a.addProperty("msg", msg);
        a.addProperty("datetime", datetime);
        a.addProperty("timestamp", timestamp);
        // The key is the datetime text, so two comments with the same datetime share a key.
        // timestamp is stored as a number.
        JsonObject o = body(datetime);
        o.add("attributes", a);
        return o.toString();
    }
}
