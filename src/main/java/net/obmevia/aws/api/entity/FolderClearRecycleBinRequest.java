/*
 * Builds the clearrecyclebin XML request for folders; its keys match the file variant: token,
 * userid, then the id list.
 */
package net.obmevia.aws.api.entity;

import java.util.List;

/** folder/clearrecyclebin with id elements: removes the listed folders from the recycle bin for good. */
public class FolderClearRecycleBinRequest extends XmlRequest {
    public FolderClearRecycleBinRequest(String token, String userid, List<String> id) {
        super("clearrecyclebin", "token", token, "userid", userid, "id", id);
    }
}
