/*
 * Builds the getsharecode XML request from token, userid, the isfolder flag and entryid as
 * key/value pairs.
 */
package net.obmevia.aws.api.entity;

/** fsentry/getsharecode: the share code of an entry. */
public class GetAdvancedSharecodeRequest extends XmlRequest {
    public GetAdvancedSharecodeRequest(String token, String userid, boolean isfolder, String entryid) {
        super("getsharecode", "token", token, "userid", userid, "isfolder", isfolder, "entryid", entryid);
    }
}
