// Stand-in for the cloud service (local replacement, not the real service), written from the
// client's calls: the service gateway (host values end in "/sg", so every path here starts with
// /sg). Sign-in: tokens, refresh tickets, device binding and one-time codes by mail, captchas,
// account info.
package localcloud;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import javax.imageio.ImageIO;

import localcloud.LocalCloudServer.Call;
import localcloud.Store.Account;
import localcloud.Store.Pending;

final class ServiceGateway {
    static final int OK = 0;
    static final int AUTH_FAILED = 2;
    static final int NO_ACCOUNT = 7;
    static final int EMAIL_NOT_CONFIRMED = 252;
    static final int CAPTCHA_NEEDED = 508;
    static final int DEVICE_BINDING_NEEDED = 516;
    static final int BINDING_LIMIT = 518;
    static final int BINDING_EXPIRED = 519;
    static final int BINDING_WRONG_CODE = 520;
    static final int BINDING_CODE_ALREADY_SENT = 522;
    static final int ONE_TIME_CODE_NEEDED = 524;
    static final int ONE_TIME_WRONG_CODE = 527;
    static final int ONE_TIME_INVALID = 532;
    static final int NO_EMAIL = 231;
    static final int PASSWORD_EXPIRED = 227;
    static final int PASSWORD_EMPTY = 228;
    /** The package's largest file (MB) that may be kept offline. */
    static final int OFFLINE_FILE_LIMIT_MB = 100;

    static final String DEVICE_BINDING = "device-binding";
    static final String MAIL_CODE = "mail-code";

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneOffset.UTC);

    private ServiceGateway() {
    }

    static void register(LocalCloudServer s) {
        Store st = s.store();
        s.on("/sg/version", c -> c.json(LocalCloudServer.version("servicegateway")));
        s.on("/sg/member/requesttoken", c -> requestToken(c, st));
        s.on("/sg/member/releasetoken", c -> c.xml(new Wire.Doc("releasetoken")
                .el("status", st.releaseToken(c.p("token")) ? OK : AUTH_FAILED)));
        s.on("/sg/member/getrefreshticket", c -> {
            Account a = tokenAccount(c, st);
            Wire.Doc x = new Wire.Doc("getrefreshticket").el("status", a == null ? AUTH_FAILED : OK);
            if (a != null) x.el("refreshticket", st.issueRefreshTicket(a)).el("timetoliveindays", Store.REFRESH_TTL_DAYS);
            c.xml(x);
        });
        s.on("/sg/member/getinfo", c -> accountInfo(c, st));
        s.on("/sg/captcha", c -> captchaImage(c, st));
        // one-time code by mail (status 524)
        s.on("/sg/rest/2fa/one-time-ticket/get", c -> sendCode(c, st, MAIL_CODE));
        s.on("/sg/rest/2fa/one-time-ticket/validate", c -> checkCode(c, st, MAIL_CODE));
        // device binding (status 516)
        s.on("/sg/rest/2fa/device-binding/init", c -> sendCode(c, st, DEVICE_BINDING));
        s.on("/sg/rest/2fa/device-binding/validate", c -> checkCode(c, st, DEVICE_BINDING));
    }

    /** The account of the request's token when it matches the request's userid (if one is given). */
    static Account tokenAccount(Call c, Store st) throws Exception {
        Account a = st.tokenAccount(c.p("token"));
        String userid = c.p("userid");
        return a == null || (userid != null && !userid.isEmpty() && !a.userid.equalsIgnoreCase(userid)) ? null : a;
    }

    /** The request names its device twice (field deviceid, header x-asc-device-id): either may be bound. */
    private static boolean boundDevice(Call c, Account a) throws Exception {
        return a.boundDevices.contains(String.valueOf(c.p("deviceid"))) || a.boundDevices.contains(String.valueOf(c.header("x-asc-device-id")));
    }

    private static void requestToken(Call c, Store st) throws Exception {
        String userid = c.p("userid");
        String hash = c.p("password");
        String ticket = c.p("refreshticket");
        Account a = st.account(userid);
        boolean byTicket = (hash == null || hash.isEmpty()) && ticket != null && !ticket.isEmpty();
        if (byTicket) {
            Account owner = st.refreshTicketAccount(ticket);
            if (owner == null || (a != null && owner != a)) {
                c.xml(status(AUTH_FAILED));
                return;
            }
            a = owner;
        }
        if (a == null) {
            c.xml(status(NO_ACCOUNT));
            return;
        }
        if (!byTicket) {
            synchronized (a) {
                if (a.pwdHash == null) {
                    // an account made without a password (one signed in elsewhere) must set one first
                    c.xml(status(PASSWORD_EMPTY));
                    return;
                }
                if (a.failures >= Store.FAILURES_BEFORE_CAPTCHA && !st.solveCaptcha(a, c.p("validateid"), c.p("auxpassword"))) {
                    String id = st.newCaptcha(a);
                    c.xml(status(CAPTCHA_NEEDED).el("captchauri", c.origin() + "/sg/captcha/?id=" + id + "&t=").el("validateid", id));
                    return;
                }
                if (!st.passwordMatches(a, hash)) {
                    a.failures++;
                    c.xml(status(AUTH_FAILED));
                    return;
                }
                a.failures = 0;
            }
        }
        if (!a.emailConfirmed) {
            c.xml(status(EMAIL_NOT_CONFIRMED));
        } else if (a.pwdExpires != 0 && a.pwdExpires <= System.currentTimeMillis()) {
            c.xml(status(PASSWORD_EXPIRED));
        } else if (a.deviceBinding && !boundDevice(c, a)) {
            c.xml(status(DEVICE_BINDING_NEEDED).el("userid", a.userid).el("midwaytoken", st.startPending(a, DEVICE_BINDING))
                    .el("ticketdeliverymethod", "email"));
        } else if (a.mailOneTimeCode && !byTicket) {
            c.xml(status(ONE_TIME_CODE_NEEDED).el("userid", a.userid).el("midwaytoken", st.startPending(a, MAIL_CODE))
                    .el("ticketdeliverymethod", "email"));
        } else {
            c.xml(token(c, st, a));
        }
    }

    private static Wire.Doc status(int status) {
        return new Wire.Doc("aaa").el("status", status);
    }

    /**
     * The token reply, root aaa: token, relay hosts, package and account summary. Every relay is
     * this server as the client reached it (its certificate names that address), so the URLs the
     * client builds and opens itself (images, players, downloads) come here too.
     */
    static Wire.Doc token(Call c, Store st, Account a) {
        String self = c.header("Host");
        Wire.Doc x = status(OK).el("userid", a.userid).el("token", st.issueToken(a))
                .el("timetolive", Store.TOKEN_TTL_SECONDS)
                .el("inforelay", self).el("webrelay", self).el("mailrelay", self).el("searchserver", self)
                .el("wopi", self).el("filerelay", self)
                .el("viewer", "").el("SPS", "").el("LQS", "").el("omnisearch", "").el("DPM", self).el("starton", "")
                .el("navigate", self).el("mediarelay", "").el("jobrelay", "").el("chameleondb", self)
                .el("time", System.currentTimeMillis()).el("iscontentprovider", 0);
        long used = usedMb(st, a);
        pkg(x, a).el("uploadbandwidth", 0).el("downloadbandwidth", 0).el("upload", 1).el("download", 1)
                .el("concurrentsession", 0).el("hasencryption", 0).el("maxbackuppc", 0).el("packageattrs", a.packageAttrs).close();
        x.open("accountinfo").el("account", a.accountId).el("email", a.email).el("regyear", year(a))
                .el("language", a.language).el("activateddate", DAY.format(Instant.ofEpochMilli(a.created)))
                .el("credentialstate", 0).el("usedbackuppc", 0).el("usedcapacity", used)
                .el("freecapacity", Math.max(0, a.capacityMb - used)).el("isemailconfirmed", a.emailConfirmed ? 1 : 0).close();
        return x.open("servicestate").el("serviceid", 1).el("userstate", 0).close()
                .open("fileversioning").el("minreservedays", 30).el("minreservevers", 10).close();
    }

    /** Opens <package> with the fields both replies share; the caller closes it. */
    private static Wire.Doc pkg(Wire.Doc x, Account a) {
        return x.open("package").el("id", 1).el("display", a.packageName).el("capacity", a.capacityMb)
                .el("maxfilesize", a.maxFileSizeMb).el("sharegroup", 10)
                .el("expire", a.packageExpire == 0 ? "" : DAY.format(Instant.ofEpochMilli(a.packageExpire)));
    }

    private static int year(Account a) {
        return Instant.ofEpochMilli(a.created).atZone(ZoneOffset.UTC).getYear();
    }

    /** Used space in MB, rounded up: any stored byte counts. */
    static long usedMb(Store st, Account a) {
        return (st.usedBytes(a.userid) + (1 << 20) - 1) >> 20;
    }

    /**
     * Account info (sizes in MB); <package> comes first and holds the feature list, whose only
     * properties are the Download_and_Open ones the reader takes before its SPS branches, and the
     * offline preview's file size limit.
     */
    private static void accountInfo(Call c, Store st) throws Exception {
        Account a = tokenAccount(c, st);
        Wire.Doc x = new Wire.Doc("getinfo").el("status", a == null ? AUTH_FAILED : OK);
        if (a != null) {
            long used = usedMb(st, a);
            pkg(x, a).open("featurelist")
                    .open("feature", "name", "Download_and_Open", "enable", 1)
                    .empty("property", "name", "Download_and_Open", "value", 1)
                    .empty("property", "name", "download_whiteList_enable", "value", 0).close()
                    .empty("feature", "name", "Create_Public_Share", "enable", 1)
                    .empty("feature", "name", "Search", "enable", 1)
                    .empty("feature", "name", "Office_Doc_Online_Edit", "enable", 1)
                    .open("feature", "name", "offlinepreview", "enable", 1)
                    .empty("property", "name", "filesizelimit", "value", OFFLINE_FILE_LIMIT_MB).close()
                    .close().close();
            x.el("account", a.accountId).el("email", a.email).el("regyear", year(a)).el("language", a.language)
                    .el("activateddate", DAY.format(Instant.ofEpochMilli(a.created))).el("credentialstate", 0);
            if (a.nickname != null) x.el("nickname", a.nickname);
            x.el("sourcetype", "DB").el("pwdexpiredtime", a.pwdExpires).el("usedcapacity", used).el("freecapacity", Math.max(0, a.capacityMb - used))
                    .el("packageattrs", a.packageAttrs).el("diskfreespace", Math.max(0, a.capacityMb - used));
        }
        c.xml(x);
    }

    /** Starts (or repeats) sending a code for a pending sign-in; JSON reply with ticketDelivery. */
    private static void sendCode(Call c, Store st, String kind) throws Exception {
        String midway = c.p("midwaytoken");
        Pending p = st.pending(midway, kind);
        Account a = p == null ? null : st.account(p.userid);
        String userid = c.p("userid");
        boolean binding = kind.equals(DEVICE_BINDING);
        if (a == null || (userid != null && !userid.isEmpty() && !a.userid.equalsIgnoreCase(userid))) {
            c.json(status(binding ? BINDING_EXPIRED : ONE_TIME_INVALID));
            return;
        }
        if (a.email == null || a.email.isEmpty()) {
            c.json(status(NO_EMAIL));
            return;
        }
        if (binding && a.boundDevices.size() >= Store.MAX_BOUND_DEVICES) {
            c.json(status(BINDING_LIMIT));
            return;
        }
        int status = OK;
        long now = System.currentTimeMillis();
        synchronized (p) {
            if (p.code != null && now < p.sentAt + Store.RESEND_HINT_SECONDS * 1000L) {
                // asked again before a new mail may go: the code already sent stands
                status = binding ? BINDING_CODE_ALREADY_SENT : OK;
            } else {
                p.code = st.newCode();
                p.sentAt = now;
                p.codeExpires = now + Store.CODE_TTL_MILLIS;
                if (binding) p.deviceId = c.p("deviceid");
                st.send(a, binding ? "Bind your device" : "Your sign-in code",
                        (binding ? "Enter this code to bind the device " + c.p("devicename") + " (" + c.p("devicemodel") + ")"
                                : "Enter this code to finish signing in")
                                + " to " + a.userid + ".\nCode: " + p.code + "\nIt is valid for "
                                + Store.CODE_TTL_MILLIS / 60_000 + " minutes.");
            }
        }
        c.json(status(status).open("ticketDelivery").el("target", a.email).el("expiryDttmMillis", p.codeExpires)
                .el("reInitHintSeconds", Store.RESEND_HINT_SECONDS).close());
    }

    /**
     * Checks a code; right: the sign-in ends with a token reply and a device is bound. Replies:
     * XML (root aaa) for the mail code, JSON for device binding, as the client reads them.
     */
    private static void checkCode(Call c, Store st, String kind) throws Exception {
        String midway = c.p("midwaytoken");
        Pending p = st.pending(midway, kind);
        Account a = p == null ? null : st.account(p.userid);
        String userid = c.p("userid");
        boolean binding = kind.equals(DEVICE_BINDING);
        String code = c.p("onetimeticket");
        if (a == null || (userid != null && !userid.isEmpty() && !a.userid.equalsIgnoreCase(userid))
                || p.code == null || p.codeExpires < System.currentTimeMillis()) {
            reply(c, binding, status(binding ? BINDING_EXPIRED : ONE_TIME_INVALID));
        } else if (code == null || !code.trim().equals(p.code)) {
            reply(c, binding, status(binding ? BINDING_WRONG_CODE : ONE_TIME_WRONG_CODE));
        } else {
            st.endPending(midway);
            if (binding) {
                String device = c.p("deviceid");
                a.boundDevices.add(device != null && !device.isEmpty() ? device : String.valueOf(p.deviceId));
            }
            reply(c, binding, token(c, st, a));
        }
    }

    private static void reply(Call c, boolean json, Wire.Doc d) throws Exception {
        if (json) c.json(d);
        else c.xml(d);
    }

    /** The captcha as a PNG: its digits drawn as seven-segment figures. */
    private static void captchaImage(Call c, Store st) throws Exception {
        String text = st.captchaText(c.p("id"));
        if (text == null) {
            c.reply(404, "text/plain", new byte[0]);
            return;
        }
        // segments a..g of each digit, as bits 0..6
        int[] digits = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
        int[][] seg = {{2, 0, 8, 2}, {10, 2, 2, 8}, {10, 12, 2, 8}, {2, 20, 8, 2}, {0, 12, 2, 8}, {0, 2, 2, 8}, {2, 10, 8, 2}};
        BufferedImage img = new BufferedImage(20 * text.length() + 10, 34, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(java.awt.Color.DARK_GRAY);
        for (int k = 0; k < text.length(); k++) {
            int bits = digits[text.charAt(k) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((bits >> s & 1) != 0) g.fillRect(8 + 20 * k + seg[s][0], 6 + seg[s][1], seg[s][2], seg[s][3]);
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        c.reply(200, "image/png", png.toByteArray());
    }
}
