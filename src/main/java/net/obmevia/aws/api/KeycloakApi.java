/*
 * Talks to one Keycloak realm, and to one relay path on the same host, using BaseApi's send,
 * checked and parse helpers. realm and openIdLogout read only the HTTP status code and turn it
 * into an ApiResponse status. openIdConnectToken posts a form and parses the JSON body of the
 * reply. getUserState goes through the shared JSON post helper. Every send passes true as its last
 * argument, the slot that ServicePortalApi.newRegister fills with its isSSL flag.
 */
package net.obmevia.aws.api;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetUserStateRequest;
import net.obmevia.aws.api.entity.KeycloakHostResponse;
import net.obmevia.aws.api.entity.OIDCLogoutRequest;
import net.obmevia.aws.api.entity.OpenIdConnectTokenRequest;
import net.obmevia.aws.api.sax.GetUserState;
import net.obmevia.aws.api.sax.OpenIdConnectToken;

/** The keycloak relay (host: ApiConfig.getKeycloakRelay()) of realm omnistor. */
public class KeycloakApi extends BaseApi {
    /**
     * Prefix for the realm calls only; getUserState does not use it, so its path starts at the
     * host root.
     */
    private static final String REALM = "/auth/realms/omnistor";

    public KeycloakApi(String host, String proxyBaseUrl, boolean isPrivate, String userid) {
        super(host, proxyBaseUrl, isPrivate, userid);
    }

    // GET /auth/realms/omnistor (status 0 when the host answers)
    public ApiResponse realm() throws IOException {
        KeycloakHostResponse response = new KeycloakHostResponse();
        int code = send("GET", REALM, null, null, true).code;
        // Any 2xx code becomes 0 and every other code is kept as the status, so 204 gives 0 and
        // 404 gives 404; the host this instance was built with is recorded on the response.
        response.setStatus(code / 100 == 2 ? 0 : code);
        response.host = host;
        return response;
    }

    // POST /auth/realms/omnistor/protocol/openid-connect/token (form; JSON reply)
    public ApiResponse openIdConnectToken(OpenIdConnectTokenRequest request) throws IOException {
        Reply reply = checked(send("POST", REALM + "/protocol/openid-connect/token",
                "application/x-www-form-urlencoded", request.toForm().getBytes(StandardCharsets.UTF_8), true));
        return parseJson(reply.body, new OpenIdConnectToken());
    }

    // POST /auth/realms/omnistor/protocol/openid-connect/logout (status 0 when accepted)
    public ApiResponse openIdLogout(OIDCLogoutRequest request) throws IOException {
        int code = send("POST", REALM + "/protocol/openid-connect/logout", "application/json; charset=UTF-8",
                request.toJson().getBytes(StandardCharsets.UTF_8), true).code;
        ApiResponse response = new ApiResponse();
        response.setStatus(code / 100 == 2 ? 0 : code);
        return response;
    }

    // POST /oidc/userstate/ (JSON)
    public ApiResponse getUserState(GetUserStateRequest request) throws IOException {
        return getPostJsonResponse("/oidc/userstate/", request.toJson(), new GetUserState(), true);
    }
}
