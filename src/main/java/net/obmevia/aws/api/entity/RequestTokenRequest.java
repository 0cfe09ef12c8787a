/*
 * Builds the aaa command from the sign-in pairs. Each request records the current epoch
 * milliseconds as time when the object is constructed, so a request built early and sent later
 * carries its build time, not its send time.
 */
package net.obmevia.aws.api.entity;

/**
 * member/requesttoken: signs in with the hashed password (or, without one, the refresh ticket).
 * auxpassword is a one-time password, validateid answers a captcha.
 */
public class RequestTokenRequest extends XmlRequest {
    public RequestTokenRequest(String userid, String password, String refreshticket, String authdomain,
            String auxpassword, String validateid, String isswitchassigned, String deviceid) {
        super("aaa", "userid", userid, "password", password, "refreshticket", refreshticket, "authdomain", authdomain,
                "auxpassword", auxpassword, "validateid", validateid, "isswitchassigned", isswitchassigned,
                "deviceid", deviceid, "time", System.currentTimeMillis());
    }
}
