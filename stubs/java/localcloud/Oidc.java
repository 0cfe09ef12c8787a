// Stand-in for the cloud service and the identity providers (local replacement, not the real
// service, not Keycloak, Google, Facebook, a SAML provider or an OpenID page), written from the
// client's calls: the sign-in relay list, the keycloak realm (authorize, token, logout), the
// portal's OIDC calls (user state, login, bind, register), the gateway's one-time secret, the SAML
// calls of the gateway and the OpenID page. A provider's sign-in page is a browser host: here the
// account the user picks there arrives as login_hint (OIDC, SAML) or as userid and password
// (OpenID page), and the reply is the redirect the browser would follow.
package localcloud;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import localcloud.LocalCloudServer.Call;
import localcloud.Store.Account;

final class Oidc {
    static final String KEYCLOAK = "keycloak.local";
    static final String CLIENT_ID = "drive-app";
    static final String CLIENT_SECRET = "drive-app-secret";
    static final int NOT_BOUND = 3;

    /** An identity at a provider: the provider ("google", "facebook") and the e-mail it signs in as. */
    static final class Identity {
        final String idp, email;

        Identity(String idp, String email) {
            this.idp = idp;
            this.email = email.trim().toLowerCase(Locale.ROOT);
        }
    }

    /** The provider's state: codes (with the redirect they were issued for), access tokens, one-time secrets. */
    static final class Provider {
        private final SecureRandom random = new SecureRandom();
        private final Map<String, Object[]> codes = new HashMap<>(); // code -> {Identity, redirect_uri}
        private final Map<String, Identity> tokens = new HashMap<>();
        private final Map<String, Object[]> secrets = new HashMap<>(); // secret -> {userid, idp}

        synchronized String newCode(Identity id, String redirect) {
            String code = hex();
            codes.put(code, new Object[]{id, redirect});
            return code;
        }

        /** Exchanges a code once; null when unknown or issued for another redirect URI. */
        synchronized String exchange(String code, String redirect) {
            Object[] c = code == null ? null : codes.remove(code);
            if (c == null || !c[1].equals(redirect)) return null;
            String token = hex();
            tokens.put(token, (Identity) c[0]);
            return token;
        }

        synchronized Identity identity(String accessToken) {
            return accessToken == null ? null : tokens.get(accessToken);
        }

        synchronized boolean logout(String refreshToken) {
            return refreshToken != null && tokens.remove(refreshToken.substring(1)) != null;
        }

        synchronized String newSecret(Account a, String idp) {
            String s = hex();
            secrets.put(s, new Object[]{a.userid, idp});
            return s;
        }

        /** Spends a one-time secret issued to userid. */
        synchronized boolean spend(String secret, String userid) {
            Object[] s = secret == null ? null : secrets.remove(secret);
            return s != null && ((String) s[0]).equalsIgnoreCase(String.valueOf(userid));
        }

        private String hex() {
            byte[] b = new byte[16];
            random.nextBytes(b);
            StringBuilder sb = new StringBuilder();
            for (byte x : b) sb.append(String.format("%02x", x));
            return sb.toString();
        }
    }

    private Oidc() {
    }

    static void register(LocalCloudServer s) {
        Store st = s.store();
        Provider p = st.oidc;
        registerPages(s);
        s.on("/oidc/relay", c -> c.json(new Wire.Doc("relay").el("status", ServiceGateway.OK).open("data").open("relays")
                .el("name", "keycloak").open("hosts").el("host", KEYCLOAK).el("clientId", CLIENT_ID)
                .el("clientSecret", CLIENT_SECRET).close().close().close()));
        // Replies with the realm name only, where Keycloak's realm endpoint also gives the realm's
        // public_key and its token-service and account-service URLs.
        s.on("/auth/realms/omnistor", c -> c.json(new Wire.Doc("realm").el("realm", "omnistor")));
        // the provider's sign-in page: the account picked there comes as login_hint
        s.on("/auth/realms/omnistor/protocol/openid-connect/auth", c -> {
            String redirect = c.p("redirect_uri"), who = c.p("login_hint"), idp = c.p("kc_idp_hint");
            if (!CLIENT_ID.equals(c.p("client_id")) || redirect == null || who == null || idp == null || idp.isEmpty()) {
                c.reply(400, "text/plain", "client_id, redirect_uri, kc_idp_hint and login_hint are needed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // Issues a code for any login_hint, even one that names no account, with no password
            // asked. Keycloak signs the user in, or sends them on to the kc_idp_hint provider,
            // before it redirects back with a code.
            String code = p.newCode(new Identity(idp, who), redirect);
            redirect(c, redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code + "&state=" + enc(c.p("state")));
        });
        s.on("/auth/realms/omnistor/protocol/openid-connect/token", c -> {
            // Only the authorization_code grant is taken, so a refresh_token grant gets
            // invalid_grant here. The access token is random hex and the refresh token is that hex
            // behind an R, where Keycloak issues signed JWTs for both.
            String token = CLIENT_ID.equals(c.p("client_id")) && CLIENT_SECRET.equals(c.p("client_secret"))
                    && "authorization_code".equals(c.p("grant_type")) ? p.exchange(c.p("code"), c.p("redirect_uri")) : null;
            if (token == null) {
                c.reply(400, "application/json", "{\"error\":\"invalid_grant\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            c.json(new Wire.Doc("token").el("access_token", token).el("refresh_token", "R" + token)
                    .el("token_type", "Bearer").el("expires_in", 300));
        });
        s.on("/auth/realms/omnistor/protocol/openid-connect/logout", c ->
                c.reply(p.logout(c.p("refresh_token")) ? 204 : 400, "text/plain", new byte[0]));
        s.on("/oidc/userstate", c -> {
            Identity id = p.identity(c.p("accesstoken"));
            if (id == null) {
                c.json(new Wire.Doc("userstate").el("status", ServiceGateway.AUTH_FAILED));
                return;
            }
            Account a = boundAccount(st, id);
            Account same = a != null ? a : st.account(id.email);
            c.json(new Wire.Doc("userstate").el("status", ServiceGateway.OK).open("data")
                    .el("existence", same == null ? 0 : 1).el("userId", same == null ? id.email : same.userid).el("idP", id.idp)
                    .el("googlessoState", same != null && same.identities.containsKey("google") ? 1 : 0)
                    .el("facebookssoState", same != null && same.identities.containsKey("facebook") ? 1 : 0).close());
        });
        s.on("/oidc/bind", c -> {
            Identity id = p.identity(c.p("accesstoken"));
            Account a = st.account(c.p("userid"));
            boolean ok = id != null && id.idp.equals(c.p("idp")) && a != null && boundAccount(st, id) == null;
            if (ok) a.identities.put(id.idp, id.email);
            c.json(new Wire.Doc("bind").el("status", ok ? ServiceGateway.OK : ServiceGateway.AUTH_FAILED));
        });
        s.on("/oidc/register", c -> {
            Identity id = p.identity(c.p("accesstoken"));
            String userid = c.p("userid");
            if (id == null || !id.idp.equals(c.p("idp")) || userid == null || st.account(userid) != null || boundAccount(st, id) != null) {
                c.json(new Wire.Doc("register").el("status", ServiceGateway.AUTH_FAILED));
                return;
            }
            // an account with no password of its own: it signs in through its provider only
            Account a = st.addAccount(userid, p.hex());
            a.email = c.p("email");
            a.language = c.p("language") != null ? c.p("language") : a.language;
            a.termsAccepted = false; // the terms are agreed to at the first sign-in
            a.privacyAccepted = false;
            a.identities.put(id.idp, id.email);
            c.json(new Wire.Doc("register").el("status", ServiceGateway.OK));
        });
        s.on("/oidc/login", c -> {
            Account a = signedIn(st, c);
            int status = a == null ? NOT_BOUND : !a.termsAccepted ? Portal.TERMS_NOT_ACCEPTED
                    : !a.privacyAccepted ? Portal.PRIVACY_NOT_ACCEPTED : ServiceGateway.OK;
            Wire.Doc x = new Wire.Doc("login").el("status", status);
            if (status == ServiceGateway.OK) {
                String idp = p.identity(c.p("accesstoken")).idp;
                x.open("data").el("idP", idp).el("oneTimeSecret", p.newSecret(a, idp))
                        .el("serviceGatewayHost", LocalCloudServer.SERVICE_GATEWAY).close();
            }
            c.json(x);
        });
        s.on("/sg/member/onetimesecret/validate", c -> {
            Account a = st.account(c.p("userid"));
            if (a == null || !p.spend(c.p("onetimesecret"), c.p("userid"))) {
                c.json(new Wire.Doc("validate").el("status", ServiceGateway.AUTH_FAILED));
                return;
            }
            String self = c.header("Host");
            Wire.Doc x = new Wire.Doc("validate").el("status", ServiceGateway.OK).el("userid", a.userid)
                    .el("token", st.issueToken(a)).el("refreshticket", st.issueRefreshTicket(a));
            for (String relay : new String[]{"inforelay", "webrelay", "mailrelay", "searchserver", "wopi", "navigate", "chameleondb"}) {
                x.open("relays").el("name", relay).el("hosts", self).close();
            }
            c.json(x.open("packageinfo").el("display", a.packageName).el("capacity", a.capacityMb)
                    .el("maxfilesize", a.maxFileSizeMb).el("sharegroup", 1).el("expire", "")
                    .el("packageattrs", a.packageAttrs).close());
        });
    }

    /** The OpenID page and the SAML calls of the gateway with their identity provider. */
    private static void registerPages(LocalCloudServer s) {
        Store st = s.store();
        Provider p = st.oidc;
        // the OpenID sign-in page: the user signs in there, and it hands the token back in proxyreturn ("#s")
        s.on("/openid/signin", c -> {
            Account a = st.account(c.p("userid"));
            String back = c.p("proxyreturn");
            if (back == null || a == null || c.p("password") == null
                    || !st.passwordMatches(a, Store.md5Hex(c.p("password").trim().toLowerCase(Locale.ROOT)))) {
                page(c, "<form>Sign in: userid, password</form>");
                return;
            }
            redirect(c, back.replace("#s", enc(bare(ServiceGateway.token(c, st, a)))));
        });
        s.on("/sg/saml/enabled", c -> page(c, "true"));
        s.on("/sg/saml/login", c -> redirect(c, c.origin() + "/idp/saml/signin?RelayState=" + enc(c.p("RelayState"))));
        // the identity provider's sign-in page: the account picked there comes as login_hint
        s.on("/idp/saml/signin", c -> {
            if (c.p("login_hint") == null || st.account(c.p("login_hint")) == null) {
                page(c, "<form>Sign in: login_hint</form>");
                return;
            }
            // The SAMLResponse here is a random one-time code that travels in a GET redirect. A
            // SAML identity provider sends a base64-encoded, signed XML response, usually by an
            // HTTP POST.
            String assertion = p.newCode(new Identity("saml", c.p("login_hint")), "/sg/saml/acs");
            redirect(c, c.origin() + "/sg/saml/acs?SAMLResponse=" + assertion + "&RelayState=" + enc(c.p("RelayState")));
        });
        // the assertion consumer: the page's first div holds the token reply
        s.on("/sg/saml/acs", c -> {
            String t = p.exchange(c.p("SAMLResponse"), "/sg/saml/acs");
            Account a = t == null ? null : st.account(p.identity(t).email);
            page(c, "<div>" + bare(a == null ? new Wire.Doc("aaa").el("status", ServiceGateway.AUTH_FAILED)
                    : ServiceGateway.token(c, st, a)) + "</div>");
        });
    }

    /** The XML of d without its declaration, as a page or a URL carries it. */
    private static String bare(Wire.Doc d) {
        String x = d.xml();
        return x.substring(x.indexOf("?>") + 2);
    }

    private static void page(Call c, String body) throws Exception {
        c.reply(200, "text/html; charset=UTF-8", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The account of an OIDC sign-in (authType 2): the keycloak access token's identity is bound
     * to the account userid. Null otherwise.
     */
    static Account signedIn(Store st, Call c) throws Exception {
        Identity id = "2".equals(c.p("authtype")) ? st.oidc.identity(c.p("accesstoken")) : null;
        Account a = id == null ? null : boundAccount(st, id);
        return a != null && a.userid.equalsIgnoreCase(String.valueOf(c.p("userid"))) ? a : null;
    }

    /** The account the identity is bound to, or null. */
    static Account boundAccount(Store st, Identity id) {
        for (Account a : st.accounts()) {
            if (id.email.equalsIgnoreCase(a.identities.get(id.idp))) return a;
        }
        return null;
    }

    static void redirect(Call c, String location) throws Exception {
        c.ex.getResponseHeaders().set("Location", location);
        c.reply(302, "text/plain", new byte[0]);
    }

    static String enc(String s) {
        return URLEncoder.encode(String.valueOf(s), StandardCharsets.UTF_8);
    }
}
