/*
 * Builds a clearrecyclebin XML request: the root element name, then key/value pairs for token,
 * userid and the id list.
 */
package net.obmevia.aws.api.entity;

import java.util.List;

/** file/clearrecyclebin: removes the listed files from the recycle bin for good. */
public class FileClearRecycleBinRequest extends XmlRequest {
    public FileClearRecycleBinRequest(String token, String userid, List<String> id) {
        super("clearrecyclebin", "token", token, "userid", userid, "id", id);
    }
}
