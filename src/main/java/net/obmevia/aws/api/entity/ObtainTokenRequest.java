/*
 * Uses the command name aaa, the same one requesttoken and releasetoken use, with userid and
 * accesscode as its pairs.
 */
package net.obmevia.aws.api.entity;

/** member/obtaintoken: a token for an access code. */
public class ObtainTokenRequest extends XmlRequest {
    public ObtainTokenRequest(String userid, String accesscode) {
        super("aaa", "userid", userid, "accesscode", accesscode);
    }
}
