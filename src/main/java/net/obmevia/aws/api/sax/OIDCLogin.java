/*
 * Stores idP, oneTimeSecret and serviceGatewayHost into the response's data object. It takes each
 * value only from a key directly under data, compared in lowercase.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.OIDCLoginResponse;

/** Reads the JSON reply of oidc/login: status and data{idP, oneTimeSecret, serviceGatewayHost}. */
public class OIDCLogin extends ResponseHandler<OIDCLoginResponse> {
    public OIDCLogin() {
        super(new OIDCLoginResponse());
    }

    @Override
    protected void end(String name, String text) {
        // Same-named keys elsewhere in the reply are ignored.
        if (!parent().equals("data")) return;
        if (name.equals("idp")) response.data.idP = text;
        else if (name.equals("onetimesecret")) response.data.oneTimeSecret = text;
        else if (name.equals("servicegatewayhost")) response.data.serviceGatewayHost = text;
    }
}
