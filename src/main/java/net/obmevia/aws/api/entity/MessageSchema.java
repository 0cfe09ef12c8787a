/*
 * Builds the JSON payloads for one ChameleonSchema table, whose name the constructor picks: either
 * a user's message table or an entry's comment table. Each payload starts from the inherited
 * body(key), which the methods extend with attributes, a version or deleteAttributes before
 * turning the object into a string.
 */
package net.obmevia.aws.api.entity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The notification messages of a user (table "message:&lt;user&gt;"); with (entryId, isFolder,
 * owner) the comments of that entry instead, as EntryCommentSchema has them. A message's key is
 * made from its time; its attributes are entryId, avatarid, rootFolder, isFolder, type, read,
 * joined, owner (who sent it), fname and timestamp (epoch ms).
 */
public class MessageSchema extends ChameleonSchema {
    public MessageSchema(String user) {
        super("message:" + user);
    }

    public MessageSchema(String entryId, String isFolder, String owner) {
        // The table name joins entryId and isFolder with colons; for example, entry 42 with
        // isFolder "true" gives comment:42:true.
        super("comment:" + entryId + ":" + isFolder);
    }

    /** {"table","key","attributes"}: a new message. */
    public String getAddMessagePayloadJSon(String entryId, String avatarid, String rootFolder, boolean isFolder,
            int type, boolean read, String owner, String fname) {
        // A single clock read serves both the timestamp attribute and the key, so the two always
        // match.
        long now = System.currentTimeMillis();
        JsonObject a = new JsonObject();
        a.addProperty("entryId", entryId);
        a.addProperty("avatarid", avatarid);
        a.addProperty("rootFolder", rootFolder);
        a.addProperty("isFolder", isFolder);
        a.addProperty("type", type);
        a.addProperty("read", read);
        // joined is not a parameter, so a new message always starts with joined set to false.
        a.addProperty("joined", false);
        a.addProperty("owner", owner);
        a.addProperty("fname", fname);
        a.addProperty("timestamp", now);
        // The key has the form time:owner:entryId; for example, now 5000, owner u1 and entry 42
        // give the key 5000:u1:42. Two messages from the same owner about the same entry in the
        // same millisecond get the same key.
        JsonObject o = body(now + ":" + owner + ":" + entryId);
        o.add("attributes", a);
        return o.toString();
    }

    /** {"table","key"}: removes one comment of the entry. */
    public String getDeleteEntryInfoStringAsJSon(String key) {
        // Delegates to the inherited delete-payload builder, so one comment is removed by its key
        // alone.
        return getDeleteEntryStringAsJSon(key);
    }

    /** Removes attributes of a message; joined and userCount go along for a joined (group) message. */
    public String getDeleteEntryAttributesStringAsJSon(String key, boolean joined, int version, List<?> attributes,
            Integer userCount) {
        JsonObject o = body(key);
        o.addProperty("version", version);
        o.addProperty("joined", joined);
        // userCount is left out when it is null, so the payload then has no userCount property at
        // all.
        if (userCount != null) o.addProperty("userCount", userCount);
        // Gson turns the list into a JSON array, and a null list becomes JSON null.
        o.add("deleteAttributes", new Gson().toJsonTree(attributes));
        return o.toString();
    }
}
