/*
 * Holds the account details as private fields behind getters and setters, so values come in only
 * through the setters; packageinfo starts with an empty PackageInfo and teamInfo starts null.
 */
package net.obmevia.aws.api.entity;

/** Account, quota and package of the signed-in user (member/getinfo). */
public class GetAccountInfoResponse extends ApiResponse {
    /**
     * Strings are stored exactly as set; dates such as activateddate are not parsed here.
     */
    private String account, email, regyear, language, activateddate, credential, credentialstate, nickName, avatarid,
            sourcetype, packageattrs;
    /**
     * Primitive longs, so any value never set reads 0, and a 0 cannot be told apart from a missing
     * one.
     */
    private long pwdexpiredtime, usedcapacity, freecapacity, diskFreeSpace, homecloudusedspacemb;
    /**
     * Created up front so getPackageinfo returns an object even if setPackageinfo never runs;
     * passing null to the setter undoes that.
     */
    private PackageInfo packageinfo = new PackageInfo();
    /**
     * No default, so getTeamInfo returns null until setTeamInfo is called.
     */
    private TeamInfo teamInfo;

    /**
     * email, regyear, language, credential, credentialstate and freecapacity have setters but no
     * getters in this class.
     */
    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
    public void setEmail(String email) { this.email = email; }
    public void setRegyear(String regyear) { this.regyear = regyear; }
    public void setLanguage(String language) { this.language = language; }
    public String getActivateddate() { return activateddate; }
    public void setActivateddate(String activateddate) { this.activateddate = activateddate; }
    public void setCredential(String credential) { this.credential = credential; }
    public void setCredentialstate(String credentialstate) { this.credentialstate = credentialstate; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getAvatarid() { return avatarid; }
    public void setAvatarid(String avatarid) { this.avatarid = avatarid; }
    public String getSourcetype() { return sourcetype; }
    public void setSourcetype(String sourcetype) { this.sourcetype = sourcetype; }
    public String getPackageattrs() { return packageattrs; }
    public void setPackageattrs(String packageattrs) { this.packageattrs = packageattrs; }
    public long getPwdexpiredtime() { return pwdexpiredtime; }
    public void setPwdexpiredtime(long pwdexpiredtime) { this.pwdexpiredtime = pwdexpiredtime; }
    public long getUsedcapacity() { return usedcapacity; }
    public void setUsedcapacity(long usedcapacity) { this.usedcapacity = usedcapacity; }
    public void setFreecapacity(long freecapacity) { this.freecapacity = freecapacity; }
    public long getDiskFreeSpace() { return diskFreeSpace; }
    public void setDiskFreeSpace(long diskFreeSpace) { this.diskFreeSpace = diskFreeSpace; }
    public long getHomecloudusedspacemb() { return homecloudusedspacemb; }
    public void setHomecloudusedspacemb(long homecloudusedspacemb) { this.homecloudusedspacemb = homecloudusedspacemb; }
    public PackageInfo getPackageinfo() { return packageinfo; }
    public void setPackageinfo(PackageInfo packageinfo) { this.packageinfo = packageinfo; }
    public TeamInfo getTeamInfo() { return teamInfo; }
    public void setTeamInfo(TeamInfo teamInfo) { this.teamInfo = teamInfo; }
}
