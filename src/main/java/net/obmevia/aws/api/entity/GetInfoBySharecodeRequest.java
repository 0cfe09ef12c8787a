/*
 * Builds the getinfobysharecode XML request from token, userid and the share code as key/value
 * pairs.
 */
package net.obmevia.aws.api.entity;

/** fsentry/getinfobysharecode: the entry a share code stands for. */
public class GetInfoBySharecodeRequest extends XmlRequest {
    public GetInfoBySharecodeRequest(String token, String userid, String sharecode) {
        super("getinfobysharecode", "token", token, "userid", userid, "sharecode", sharecode);
    }
}
