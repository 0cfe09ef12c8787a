/*
 * Stand-in for Play Core's AppUpdateInfo (see AppUpdateManagerFactory): the store's answer.
 */
package com.google.android.play.core.appupdate;

/**
 * Carries only availability and version code, unlike Play Core's AppUpdateInfo, which also reports
 * install status and allowed update types.
 */
public class AppUpdateInfo {
    private final int updateAvailability;
    private final int availableVersionCode;

    AppUpdateInfo(int updateAvailability, int availableVersionCode) {
        this.updateAvailability = updateAvailability;
        this.availableVersionCode = availableVersionCode;
    }

    /** 1 not available, 2 available (UpdateAvailability). */
    public int updateAvailability() { return updateAvailability; }
    public int availableVersionCode() { return availableVersionCode; }
}
