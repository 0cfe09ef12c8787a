/*
 * Builds the deletesharecode XML request for one entry's share code.
 */
package net.obmevia.aws.api.entity;

/** fsentry/delsharecode: removes the share code of an entry (entrytype: "file" or "folder"). */
public class DeleteShareCodeRequest extends XmlRequest {
    public DeleteShareCodeRequest(String token, String userid, String entrytype, String entryid, String sharecode) {
        // Here token comes before userid, unlike the other requests in this package.
        super("deletesharecode", "token", token, "userid", userid, "entrytype", entrytype, "entryid", entryid,
                "sharecode", sharecode);
    }
}
