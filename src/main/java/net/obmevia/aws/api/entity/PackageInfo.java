/*
 * A plain holder for the account package read from a sign-in reply. Descriptive values stay
 * strings as received, while each feature switch and limit is an int field. Values come in only
 * through the setters, and RequestTokenResponse.getShareGroup reads sharegroup, returning 0 when
 * no package is set. Fields that no setter has touched keep Java's defaults: null for strings and
 * 0 for ints, except sps.
 */
package net.obmevia.aws.api.entity;

/**
 * The account's package: its plain values (id, display, capacity, maxfilesize, expire,
 * sharegroup) and the switches of its feature list. sps starts at "0" (off).
 */
public class PackageInfo {
    /**
     * capacity, maxfilesize and expire are kept as the text received; nothing here parses or
     * checks them, so a caller must convert them and handle null itself.
     */
    private String id, display, capacity, maxfilesize, expire, sps = "0", downloadWhiteList;
    /**
     * Every switch defaults to 0 until its setter runs, so a switch that was never set reads as 0
     * through its getter.
     */
    private int sharegroup, downloadAndOpen, downloadWhiteListEnable, officeDocOnlineEdit, omniapp,
            enableCreatePublicShare, searchEnable, searchFileName, searchFullText, searchOmniStore, isFullTxtSearch,
            personalPrivacyFilter, enablePrivacyRiskAlarm, blockPrivacyRiskDownload, privacyThreshold, offlinePreview,
            collaborationOffline, filesizeLimit, mearBlockFreeAccFirstGate, mearBlockFreeAccAfterFGate;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getDisplay() { return display; }
    public void setDisplay(String display) { this.display = display; }
    public String getCapacity() { return capacity; }
    public void setCapacity(String capacity) { this.capacity = capacity; }
    public String getMaxfilesize() { return maxfilesize; }
    public void setMaxfilesize(String maxfilesize) { this.maxfilesize = maxfilesize; }
    public String getExpire() { return expire; }
    public void setExpire(String expire) { this.expire = expire; }
    public String getSps() { return sps; }
    public void setSps(String sps) { this.sps = sps; }
    public String getDownloadWhiteList() { return downloadWhiteList; }
    public void setDownloadWhiteList(String downloadWhiteList) { this.downloadWhiteList = downloadWhiteList; }
    /**
     * RequestTokenResponse.getShareGroup also reads sharegroup, and it returns 0 when packageinfo
     * itself is null.
     */
    public int getSharegroup() { return sharegroup; }
    public void setSharegroup(int sharegroup) { this.sharegroup = sharegroup; }
    public int getDownloadAndOpen() { return downloadAndOpen; }
    /**
     * Setters that take an Integer unbox it on assignment, so passing null throws a
     * NullPointerException instead of keeping the old value: setDownloadAndOpen(1) stores 1, while
     * setDownloadAndOpen(null) throws.
     */
    public void setDownloadAndOpen(Integer v) { downloadAndOpen = v; }
    public int getDownloadWhiteListEnable() { return downloadWhiteListEnable; }
    public void setDownloadWhiteListEnable(Integer v) { downloadWhiteListEnable = v; }
    public int getOfficeDocOnlineEdit() { return officeDocOnlineEdit; }
    public void setOfficeDocOnlineEdit(Integer v) { officeDocOnlineEdit = v; }
    public int getOmniapp() { return omniapp; }
    public void setOmniapp(Integer v) { omniapp = v; }
    public int getEnableCreatePublicShare() { return enableCreatePublicShare; }
    public void setEnableCreatePublicShare(Integer v) { enableCreatePublicShare = v; }
    public int getSearchEnable() { return searchEnable; }
    public void setSearchEnable(Integer v) { searchEnable = v; }
    public void setSearchFileName(Integer v) { searchFileName = v; }
    public int getSearchFullText() { return searchFullText; }
    public void setSearchFullText(Integer v) { searchFullText = v; }
    public int getSearchOmniStore() { return searchOmniStore; }
    public void setSearchOmniStore(Integer v) { searchOmniStore = v; }
    public int getIsFullTxtSearch() { return isFullTxtSearch; }
    /**
     * This setter takes a primitive int, so a caller holding an Integer unboxes it before the
     * call, and a null fails there instead.
     */
    public void setIsFullTxtSearch(int v) { isFullTxtSearch = v; }
    public int getPersonalPrivacyFilter() { return personalPrivacyFilter; }
    public void setPersonalPrivacyFilter(Integer v) { personalPrivacyFilter = v; }
    public int getEnablePrivacyRiskAlarm() { return enablePrivacyRiskAlarm; }
    public void setEnablePrivacyRiskAlarm(Integer v) { enablePrivacyRiskAlarm = v; }
    public int getBlockPrivacyRiskDownload() { return blockPrivacyRiskDownload; }
    public void setBlockPrivacyRiskDownload(Integer v) { blockPrivacyRiskDownload = v; }
    /**
     * privacyThreshold is stored as given; no range is checked here.
     */
    public int getPrivacyThreshold() { return privacyThreshold; }
    public void setPrivacyThreshold(Integer v) { privacyThreshold = v; }
    public int getOfflinePreview() { return offlinePreview; }
    public void setOfflinePreview(int v) { offlinePreview = v; }
    public int getCollaborationOffline() { return collaborationOffline; }
    public void setCollaborationOffline(int v) { collaborationOffline = v; }
    /**
     * filesizeLimit is an int, separate from the string maxfilesize; nothing here compares the two
     * or keeps them in step.
     */
    public int getFilesizeLimit() { return filesizeLimit; }
    public void setFilesizeLimit(int v) { filesizeLimit = v; }
    public void setMearBlockFreeAccFirstGate(Integer v) { mearBlockFreeAccFirstGate = v; }
    public void setMearBlockFreeAccAfterFGate(Integer v) { mearBlockFreeAccAfterFGate = v; }
}
