/*
 * Builds the folder restore XML request; the three-argument constructor delegates with a null
 * parent, so every instance passes parent, set or not, before the id list.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

/** folder/restore: brings folders back from the recycle bin (into parent, or where they were). */
public class FolderRestoreRequest extends XmlRequest {
    public FolderRestoreRequest(String userid, String token, ArrayList<String> id) {
        this(userid, token, null, id);
    }

    public FolderRestoreRequest(String userid, String token, String parent, ArrayList<String> id) {
        super("restore", "userid", userid, "token", token, "parent", parent, "id", id);
    }
}
