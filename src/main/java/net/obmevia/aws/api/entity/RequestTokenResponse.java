/*
 * A bean for a sign-in reply, with a private field and a getter/setter pair for each value;
 * whatever parses the reply fills it, and the client reads it afterwards. The service hosts are
 * plain strings, while the package, team info, file versioning and relay list are nested objects
 * that stay null until their setters run. getShareGroup is the only derived value.
 */
package net.obmevia.aws.api.entity;

import net.obmevia.aws.api.RelayList;

/**
 * A sign-in token and the hosts that serve the account (member/requesttoken and the other calls
 * that answer with a token). With status 516 or 524 only userid, midwaytoken and
 * ticketdeliverymethod are set.
 */
public class RequestTokenResponse extends ApiResponse {
    /** How long old file versions are kept. */
    public static class FileVersioning {
        /**
         * Both limits are kept as the strings received, so callers must convert them to numbers
         * and allow for null.
         */
        public String minReserveDays, minReserveVers;

        public String getMinReserveDays() { return minReserveDays; }
        public String getMinReserveVers() { return minReserveVers; }
    }

    /**
     * All of these start null, and with a 516 or 524 answer most of them stay null, so a reader
     * checks the status before using the token or the hosts.
     */
    private String userId, token, timeToLive, time, refreshticket, midwayToken, ticketDeliveryMethod,
            inforelay, webrelay, filerelay, mailrelay, searchserver, mediarelay, jobRelay, navigate, omniSearch,
            dpm, wopi, chameleonDB, startOnUrl, spsUrl, packageattrs;
    /**
     * packageinfo is null until setPackageinfo runs; getShareGroup guards that case, but
     * getPackageinfo returns null as it is.
     */
    private PackageInfo packageinfo;
    private TeamInfo teamInfo;
    private FileVersioning fileVersioning;
    /**
     * setRelayList stores the reference without copying, so changes made through getRelayList show
     * up in this response.
     */
    private RelayList relayList;

    /** With status 508: the captcha image to show, and the id its answer goes back with. */
    private String captchaUri, validateId;

    public String getCaptchaUri() { return captchaUri; }
    public void setCaptchaUri(String captchaUri) { this.captchaUri = captchaUri; }
    public String getValidateId() { return validateId; }
    public void setValidateId(String validateId) { this.validateId = validateId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    /**
     * timeToLive and time are kept as strings; this class does no arithmetic on them, so the
     * caller must work out any expiry after parsing them.
     */
    public String getTimeToLive() { return timeToLive; }
    public void setTimeToLive(String timeToLive) { this.timeToLive = timeToLive; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getRefreshticket() { return refreshticket; }
    public void setRefreshticket(String refreshticket) { this.refreshticket = refreshticket; }
    /**
     * midwayToken is separate from token; setting one never touches the other.
     */
    public String getMidwayToken() { return midwayToken; }
    public void setMidwayToken(String midwayToken) { this.midwayToken = midwayToken; }
    public String getTicketDeliveryMethod() { return ticketDeliveryMethod; }
    public void setTicketDeliveryMethod(String method) { this.ticketDeliveryMethod = method; }
    public String getInforelay() { return inforelay; }
    public void setInforelay(String inforelay) { this.inforelay = inforelay; }
    public String getWebrelay() { return webrelay; }
    public void setWebrelay(String webrelay) { this.webrelay = webrelay; }
    public String getFilerelay() { return filerelay; }
    public void setFilerelay(String filerelay) { this.filerelay = filerelay; }
    public String getMailrelay() { return mailrelay; }
    public void setMailrelay(String mailrelay) { this.mailrelay = mailrelay; }
    public String getSearchserver() { return searchserver; }
    public void setSearchserver(String searchserver) { this.searchserver = searchserver; }
    public String getMediarelay() { return mediarelay; }
    public void setMediarelay(String mediarelay) { this.mediarelay = mediarelay; }
    public String getJobRelay() { return jobRelay; }
    public void setJobRelay(String jobRelay) { this.jobRelay = jobRelay; }
    public String getNavigate() { return navigate; }
    public void setNavigate(String navigate) { this.navigate = navigate; }
    public String getOmniSearch() { return omniSearch; }
    public void setOmniSearch(String omniSearch) { this.omniSearch = omniSearch; }
    /**
     * The accessors use the upper-case name DPM while the field is dpm, so bean tools that go by
     * method names see a property named DPM.
     */
    public String getDPM() { return dpm; }
    public void setDPM(String dpm) { this.dpm = dpm; }
    public String getWopi() { return wopi; }
    public void setWopi(String wopi) { this.wopi = wopi; }
    public String getChameleonDB() { return chameleonDB; }
    public void setChameleonDB(String chameleonDB) { this.chameleonDB = chameleonDB; }
    public String getStartOnUrl() { return startOnUrl; }
    public void setStartOnUrl(String startOnUrl) { this.startOnUrl = startOnUrl; }
    public String getSpsUrl() { return spsUrl; }
    public void setSpsUrl(String spsUrl) { this.spsUrl = spsUrl; }
    public String getPackageattrs() { return packageattrs; }
    public void setPackageattrs(String packageattrs) { this.packageattrs = packageattrs; }
    public PackageInfo getPackageinfo() { return packageinfo; }
    public void setPackageinfo(PackageInfo packageinfo) { this.packageinfo = packageinfo; }
    /**
     * Derived, not stored: it returns packageinfo's sharegroup, or 0 when packageinfo is null, so
     * no package gives 0 and a package with sharegroup 3 gives 3. There is no matching setter;
     * change the value through PackageInfo.
     */
    public int getShareGroup() { return packageinfo == null ? 0 : packageinfo.getSharegroup(); }
    public TeamInfo getTeamInfo() { return teamInfo; }
    public void setTeamInfo(TeamInfo teamInfo) { this.teamInfo = teamInfo; }
    public FileVersioning getFileVersioning() { return fileVersioning; }
    public void setFileVersioning(FileVersioning fileVersioning) { this.fileVersioning = fileVersioning; }
    public RelayList getRelayList() { return relayList; }
    public void setRelayList(RelayList relayList) { this.relayList = relayList; }
}
