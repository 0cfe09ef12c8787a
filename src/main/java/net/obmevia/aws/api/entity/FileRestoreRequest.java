/*
 * Builds the restore XML request; the shorter constructor delegates with a null parent, so both
 * forms pass the same keys in the same order.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

/** file/restore: brings files back from the recycle bin (into parent, or where they were). */
public class FileRestoreRequest extends XmlRequest {
    public FileRestoreRequest(String userid, String token, ArrayList<String> id) {
        this(userid, token, null, id);
    }

    public FileRestoreRequest(String userid, String token, String parent, ArrayList<String> id) {
        super("restore", "userid", userid, "token", token, "parent", parent, "id", id);
    }
}
