/*
 * Uses root name getfilehistory, passing userid, token and fileid as key/value pairs.
 */
package net.obmevia.aws.api.entity;

/** file/history: the versions of a file. */
public class GetFileHistoryRequest extends XmlRequest {
    public GetFileHistoryRequest(String userid, String token, String fileid) {
        super("getfilehistory", "userid", userid, "token", token, "fileid", fileid);
    }
}
