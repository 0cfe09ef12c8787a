/*
 * Builds the move XML request; unlike the copy request, the ids go in as one string rather than a
 * list.
 */
package net.obmevia.aws.api.entity;

/** file/move: moves a file (id may hold several ids, comma-separated) into parent. */
public class FileMoveRequest extends XmlRequest {
    public FileMoveRequest(String userid, String token, String id, String parent, boolean isgroupaware) {
        super("move", "userid", userid, "token", token, "id", id, "parent", parent, "isgroupaware", isgroupaware);
    }
}
