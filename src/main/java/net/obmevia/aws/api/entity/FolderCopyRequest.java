/*
 * Builds the copy XML request for folders with the same keys, order and types as the file copy
 * request: userid, token, id list, parent, isgroupaware, provider and receiver ids.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

/** folder/copy: copies the folders into parent (provider/receiver: the owners when copying from a share). */
public class FolderCopyRequest extends XmlRequest {
    public FolderCopyRequest(String userid, String token, ArrayList<String> id, String parent, boolean isgroupaware,
            String provideruserid, String receiveruserid) {
        super("copy", "userid", userid, "token", token, "id", id, "parent", parent, "isgroupaware", isgroupaware,
                "provideruserid", provideruserid, "receiveruserid", receiveruserid);
    }
}
