/*
 * Builds the folder move XML request; token comes before userid in both the parameters and the
 * key/value pairs.
 */
package net.obmevia.aws.api.entity;

/** folder/move: moves folders (id: comma-separated ids) into parent. */
public class FolderMoveRequest extends XmlRequest {
    public FolderMoveRequest(String token, String userid, String id, String parent, boolean isgroupaware) {
        super("move", "token", token, "userid", userid, "id", id, "parent", parent, "isgroupaware", isgroupaware);
    }
}
