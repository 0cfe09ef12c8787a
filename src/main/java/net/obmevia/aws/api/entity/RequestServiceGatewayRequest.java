/*
 * Carries no token, only userid, domain and deviceid, under the command requestservicegateway, in
 * that order.
 */
package net.obmevia.aws.api.entity;

/** member/requestservicegateway: which service gateway serves userid (domain: the device model). */
public class RequestServiceGatewayRequest extends XmlRequest {
    public RequestServiceGatewayRequest(String userid, String domain, String deviceid) {
        super("requestservicegateway", "userid", userid, "domain", domain, "deviceid", deviceid);
    }
}
