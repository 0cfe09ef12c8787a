/*
 * Builds the folder remove XML request; the permanent-removal flag is named cleanupnow here, not
 * cleanorigdeleted as for files.
 */
package net.obmevia.aws.api.entity;

/** folder/remove: moves folders (id: comma-separated ids) to the recycle bin; cleanupnow removes them for good. */
public class FolderRemoveRequest extends XmlRequest {
    public FolderRemoveRequest(String userid, String token, String id, boolean isgroupaware, boolean cleanupnow) {
        super("remove", "userid", userid, "token", token, "id", id, "isgroupaware", isgroupaware, "cleanupnow",
                cleanupnow);
    }
}
