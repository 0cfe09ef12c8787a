/*
 * Uses root name aaa, passes deviceid and areaid instead of a token, and stamps the current epoch
 * milliseconds as time.
 */
package net.obmevia.aws.api.entity;

/** member/getsharedtoken: a token of another service area for the account signed in on this device. */
public class GetSharedTokenRequest extends XmlRequest {
    public GetSharedTokenRequest(String userid, String deviceid, String areaid) {
        super("aaa", "userid", userid, "deviceid", deviceid, "areaid", areaid, "time", System.currentTimeMillis());
    }
}
