/*
 * Describes one version as public fields with getters; version and origintime are strings and size
 * a primitive long.
 */
package net.obmevia.aws.api.entity;

/** One version of a file. */
public class HistoryFileInfo {
    public String version, contributor, contributorNickname, origintime;
    public long size;
    /**
     * The infected getter is named isIsinfected, while the privacy getters drop that doubled
     * prefix.
     */
    public boolean isinfected, isprivacyrisk, isprivacysuspect;

    public String getVersion() { return version; }
    public String getContributor() { return contributor; }
    public String getContributorNickname() { return contributorNickname; }
    public String getOrigintime() { return origintime; }
    public long getSize() { return size; }
    public boolean isIsinfected() { return isinfected; }
    public boolean isPrivacyRisk() { return isprivacyrisk; }
    public boolean isPrivacySuspect() { return isprivacysuspect; }
}
