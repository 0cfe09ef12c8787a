// Stand-in for the cloud service (local replacement, not the real service), written from the
// client's calls: the service portal, reached before a gateway is known (fixed host names, bare
// paths): gateway lookup, countries and new accounts, registration mail and its confirmation link,
// consent to the terms, password change.
package localcloud;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import localcloud.LocalCloudServer.Call;
import localcloud.Store.Account;

final class Portal {
    static final int TERMS_NOT_ACCEPTED = 284;
    static final int PRIVACY_NOT_ACCEPTED = 285;
    static final String SERVICE_AGREEMENT = "serviceagreement";
    static final String PRIVACY_POLICY = "privacypolicy";
    static final int ID_TAKEN = 211;
    static final int INVALID_REQUEST = 212;
    /** The countries an account may be registered in, each with the age a user must have reached (0: none). */
    static final Map<String, Integer> COUNTRY_AGE_LIMITS = new LinkedHashMap<>();

    static {
        COUNTRY_AGE_LIMITS.put("US", 13);
        COUNTRY_AGE_LIMITS.put("GB", 13);
        COUNTRY_AGE_LIMITS.put("DE", 16);
        COUNTRY_AGE_LIMITS.put("FR", 15);
        COUNTRY_AGE_LIMITS.put("JP", 0);
        COUNTRY_AGE_LIMITS.put("TW", 0);
    }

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
        s.on("/member/getcountryinfolist", c -> {
            Wire.Doc x = new Wire.Doc("getcountryinfolist").el("status", ServiceGateway.OK);
            COUNTRY_AGE_LIMITS.forEach((code, age) -> x.open("countryinfo").el("countrycode2", code).el("countryagelimit", age).close());
            c.xml(x);
        });
        s.on("/member/newregister", c -> newAccount(c, st));
        s.on("/member/changepassword", c -> {
            // the current password comes as typed, the new one hashed as sign-in sends it
            Account a = st.account(c.p("userid"));
            String current = c.p("password"), hash = c.p("newpassword");
            boolean ok = a != null && current != null && hash != null && !hash.trim().isEmpty()
                    && st.passwordMatches(a, Store.md5Hex(current.trim().toLowerCase(Locale.ROOT)));
            if (ok) {
                synchronized (st) {
                    a.pwdHash = hash.trim().toLowerCase(Locale.ROOT);
                    a.pwdExpires = 0;
                }
            }
            c.xml(new Wire.Doc("changepassword").el("status", ok ? ServiceGateway.OK : ServiceGateway.AUTH_FAILED));
        });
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

    /**
     * A new account: its id an e-mail address not taken yet, its password (as typed) 8 to 25
     * characters as the client asks, its country one of the list. The address is confirmed by the
     * link mailed to it; the terms are agreed at the first sign-in.
     */
    private static void newAccount(Call c, Store st) throws Exception {
        String userid = c.p("userid"), password = c.p("password");
        int status;
        synchronized (st) {
            if (userid == null || !userid.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password == null
                    || password.trim().length() < 8 || password.trim().length() > 25 || !COUNTRY_AGE_LIMITS.containsKey(c.p("country"))) {
                status = INVALID_REQUEST;
            } else if (st.account(userid) != null) {
                status = ID_TAKEN;
            } else {
                Account a = st.addAccount(userid, password);
                if (c.p("language") != null && !c.p("language").isEmpty()) a.language = c.p("language");
                a.emailConfirmed = false;
                a.termsAccepted = false;
                a.privacyAccepted = false;
                mailConfirmation(c, st, a);
                status = ServiceGateway.OK;
            }
        }
        c.xml(new Wire.Doc("newregister").el("status", status));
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
        if (!a.emailConfirmed) mailConfirmation(c, st, a);
        c.xml(new Wire.Doc("resendregistrationemail").el("status", ServiceGateway.OK));
    }

    private static void mailConfirmation(Call c, Store st, Account a) {
        String code = st.newCode();
        synchronized (st) {
            a.confirmCode = code;
        }
        st.send(a, "Confirm your e-mail address", "Open this link to confirm the address of " + a.userid + ":\n"
                + c.origin() + "/member/confirmemail/?userid=" + java.net.URLEncoder.encode(a.userid, StandardCharsets.UTF_8)
                + "&code=" + code + "\nCode: " + code);
    }
}
