// Stand-in for the cloud service (local replacement, not the real service), written from the
// client's calls: the service portal, reached before a gateway is known (fixed host names, bare
// paths): gateway lookup, registration mail and its confirmation link, consent to the terms.
package localcloud;

import java.nio.charset.StandardCharsets;

import localcloud.LocalCloudServer.Call;
import localcloud.Store.Account;

final class Portal {
    static final int TERMS_NOT_ACCEPTED = 284;
    static final int PRIVACY_NOT_ACCEPTED = 285;
    static final String SERVICE_AGREEMENT = "serviceagreement";
    static final String PRIVACY_POLICY = "privacypolicy";

    private Portal() {
    }

    static void register(LocalCloudServer s) {
        Store st = s.store();
        s.on("/member/requestservicegateway", c -> {
            Account a = st.account(c.p("userid"));
            int status = a != null && !a.termsAccepted ? TERMS_NOT_ACCEPTED
                    : a != null && !a.privacyAccepted ? PRIVACY_NOT_ACCEPTED : ServiceGateway.OK;
            Wire.Doc x = new Wire.Doc("requestservicegateway").el("status", status);
            if (status == ServiceGateway.OK) x.el("servicegateway", LocalCloudServer.SERVICE_GATEWAY);
            c.xml(x);
        });
        s.on("/member/resendregistrationemail", c -> resendRegistrationMail(c, st));
        s.on("/member/confirmemail", c -> {
            Account a = st.account(c.p("userid"));
            String code = c.p("code");
            boolean ok;
            synchronized (st) {
                ok = a != null && a.confirmCode != null && a.confirmCode.equals(code);
                if (ok) {
                    a.emailConfirmed = true;
                    a.confirmCode = null;
                }
            }
            c.reply(ok ? 200 : 404, "text/plain; charset=UTF-8",
                    (ok ? "E-mail address confirmed." : "This link is not valid.").getBytes(StandardCharsets.UTF_8));
        });
        s.on("/member/updateconsentterms", c -> {
            Account a = st.account(c.p("userid"));
            String terms = c.p("terms");
            if (!SERVICE_AGREEMENT.equals(terms) && !PRIVACY_POLICY.equals(terms)) {
                c.reply(400, "text/plain", ("unknown terms: " + terms).getBytes(StandardCharsets.UTF_8));
                return;
            }
            // a password, or for an OIDC sign-in (authType 2) the keycloak access token bound to the account
            boolean ok = a != null && (st.passwordMatches(a, c.p("passwd")) || Oidc.signedIn(st, c) == a);
            if (ok && terms.equals(SERVICE_AGREEMENT)) a.termsAccepted = true;
            if (ok && terms.equals(PRIVACY_POLICY)) a.privacyAccepted = true;
            c.json(new Wire.Doc("updateconsentterms").el("status", ok ? ServiceGateway.OK : ServiceGateway.AUTH_FAILED));
        });
    }

    /** Mails a new confirmation link to an account that has not confirmed its address yet. */
    private static void resendRegistrationMail(Call c, Store st) throws Exception {
        Account a = st.account(c.p("userid"));
        if (a == null) {
            c.xml(new Wire.Doc("resendregistrationemail").el("status", ServiceGateway.NO_ACCOUNT));
            return;
        }
        if (a.email == null || a.email.isEmpty()) {
            c.xml(new Wire.Doc("resendregistrationemail").el("status", ServiceGateway.NO_EMAIL));
            return;
        }
        if (!a.emailConfirmed) {
            String code = st.newCode();
            synchronized (st) {
                a.confirmCode = code;
            }
            st.send(a, "Confirm your e-mail address", "Open this link to confirm the address of " + a.userid + ":\n"
                    + c.origin() + "/member/confirmemail/?userid=" + java.net.URLEncoder.encode(a.userid, StandardCharsets.UTF_8)
                    + "&code=" + code + "\nCode: " + code);
        }
        c.xml(new Wire.Doc("resendregistrationemail").el("status", ServiceGateway.OK));
    }
}
