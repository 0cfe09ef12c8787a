/*
 * Uses root name aaa and adds a time key holding the current epoch milliseconds at construction.
 */
package net.obmevia.aws.api.entity;

/** member/getinfo: the account, quota and package of userid. */
public class GetAccountInfoRequest extends XmlRequest {
    public GetAccountInfoRequest(String userid, String token) {
        super("aaa", "userid", userid, "token", token, "time", System.currentTimeMillis());
    }
}
