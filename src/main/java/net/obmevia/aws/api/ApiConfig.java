/*
 * Holds one account's settings as public fields, and its relay hosts as split arrays with a
 * selected index for each. A relay setter splits the joined "@@" text and resets the index to 0,
 * so a stored index must be restored after its hosts are set. The getter returns the host at the
 * index, falling back to the first host when the index is out of range, and getAll* rejoins the
 * list for storage. Web relays can also be set as an array and stepped through with nextWebRelay.
 */
package net.obmevia.aws.api;

/**
 * The signed-in account's settings and service hosts. Relay setters take one string holding
 * several hosts joined by "@@"; the matching index selects the host that the getter returns,
 * and getAll*Relay gives the joined list back (that list and the index are what the account
 * store keeps).
 */
public class ApiConfig {
    /**
     * Also used as the regex for String.split; "@@" has no special regex characters, so it splits
     * on the literal text.
     */
    public static final String RELAY_SEPARATOR = "@@";

    public String userid, hashedPwd, orgPwd, ServiceGateway, accountid, nickname, avatarid, accessCode,
            MySyncFolderId, MyRecycleBinId, packageDisplay, areaName, mediaRelay, searchServer, jobRelay,
            capacity, expireDate, startOnUrl, spsUrl, navigat, chameleonDB, omniSearch, usedquota, commercialid,
            enableSps, activatedDate, packageAttrs, accountType, refreshticket, dpmServer, wopiServer, brand,
            domain, downloadWhiteList;
    /** The service area; "0" is the main one, under which the account's config is stored. */
    public String areaid = "0";
    /** The home of the upload and download queue rows; a stored account keeps "" (AuthInfo.deviceId). */
    public String deviceId = "";
    public int offlinePreview, collaborationOffline, filesizeLimit, enableCreatePublicShare, enableDownloadAndOpen,
            enableOmniApp, shareGroup, isAdministrator, isFullTxtSearch, enablePrivacyRiskAlarm,
            blockPrivacyRiskDownload, privacyThreshold, enableOfficeDocOnlineEdit, enableDownloadWhiteList;
    public long maxFileSize, diskFreeSpace, homecloudusedspacemb, pwdExpiredTime;
    /** Set from ConfigResources.isBypassSsl: the Api classes then skip the TLS checks. */
    public boolean isPrivate;

    /**
     * Kept private behind getToken and setToken; ChameleonDbApi puts it into every query.
     */
    private String token;
    private String minReserveDays, minReserveVers;
    private String[] infoRelays, webRelays, mailRelays, keycloakRelays;
    /**
     * getKeycloakRelay has no index of its own and always takes the first host.
     */
    private int infoIndex, webIndex, mailIndex;

    public String getToken() { return token; }

    public void setToken(String token) { this.token = token; }

    public void setActivatedDate(String activatedDate) { this.activatedDate = activatedDate; }

    public void setPackageAttrs(String packageAttrs) { this.packageAttrs = packageAttrs; }

    public void setMinReserveDays(String minReserveDays) { this.minReserveDays = minReserveDays; }

    public void setMinReserveVers(String minReserveVers) { this.minReserveVers = minReserveVers; }

    private static String[] split(String hosts) {
        // split drops trailing empty parts, so "a@@b@@" gives two hosts; null stays null, and the
        // getters then return null.
        return hosts == null ? null : hosts.split(RELAY_SEPARATOR);
    }

    private static String join(String[] hosts) {
        // Example: the hosts {"a","b","c"} join to "a@@b@@c", which split turns back into the same
        // three hosts.
        return hosts == null ? null : String.join(RELAY_SEPARATOR, hosts);
    }

    /** The host at index; an index outside the list selects the first host. */
    private static String pick(String[] hosts, int index) {
        if (hosts == null || hosts.length == 0) return null;
        // Example: with three hosts, index 5 or -1 returns the first host and index 2 returns the
        // third.
        return hosts[index >= 0 && index < hosts.length ? index : 0];
    }

    public String getInfoRelay() { return pick(infoRelays, infoIndex); }

    /**
     * Resets the index, so calling setInfoIndex before this loses the stored index; the same holds
     * for the web and mail setters.
     */
    public void setInfoRelay(String hosts) { infoRelays = split(hosts); infoIndex = 0; }

    public String getAllInfoRelay() { return join(infoRelays); }

    public int getInfoIndex() { return infoIndex; }

    /**
     * Accepts any int; the range is checked only when pick reads it.
     */
    public void setInfoIndex(int index) { infoIndex = index; }

    public String getWebRelay() { return pick(webRelays, webIndex); }

    public void setWebRelay(String hosts) { webRelays = split(hosts); webIndex = 0; }

    public String getAllWebRelay() { return join(webRelays); }

    public int getWebIndex() { return webIndex; }

    public void setWebIndex(int index) { webIndex = index; }

    public String[] getWebRelays() { return webRelays; }

    /**
     * Keeps the caller's array itself, not a copy, so later edits to it change the hosts here;
     * getWebRelays likewise hands out this same array.
     */
    public void setWebRelays(String[] hosts) { webRelays = hosts; webIndex = 0; }

    public int getWebRelaysSize() { return webRelays == null ? 0 : webRelays.length; }

    /** Moves to the next web relay, wrapping to the first after the last. */
    public void nextWebRelay() {
        // Example with three hosts: index 2 moves to 0. With no hosts nothing changes, which also
        // avoids a modulo by zero.
        if (getWebRelaysSize() > 0) webIndex = (webIndex + 1) % webRelays.length;
    }

    public String getMailRelay() { return pick(mailRelays, mailIndex); }

    public void setMailRelay(String hosts) { mailRelays = split(hosts); mailIndex = 0; }

    public String getAllMailRelay() { return join(mailRelays); }

    public int getMailIndex() { return mailIndex; }

    public void setMailIndex(int index) { mailIndex = index; }

    public String getKeycloakRelay() { return pick(keycloakRelays, 0); }

    public void setKeycloakRelay(String hosts) { keycloakRelays = split(hosts); }
}
