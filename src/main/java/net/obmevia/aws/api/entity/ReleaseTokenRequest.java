/*
 * Uses the command name aaa, shared with the other token calls, and sends only userid and token.
 */
package net.obmevia.aws.api.entity;

/** member/releasetoken: ends the session of token. */
public class ReleaseTokenRequest extends XmlRequest {
    public ReleaseTokenRequest(String userid, String token) {
        super("aaa", "userid", userid, "token", token);
    }
}
