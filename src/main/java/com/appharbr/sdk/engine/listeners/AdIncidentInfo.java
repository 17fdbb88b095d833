/*
 * Carries one incident to the publisher's listeners: the reasons the ad was blocked, the reasons
 * it was only reported, two strings set at construction, and the ad details inherited from
 * AdInfoBase.
 */
package com.appharbr.sdk.engine.listeners;

import com.appharbr.sdk.engine.AdBlockReason;

/** An incident on one ad: why it was blocked or reported, and whether to load a new ad. */
public class AdIncidentInfo extends AdInfoBase {
    private final AdBlockReason[] blockReasons;
    private final AdBlockReason[] reportReasons;
    /**
     * Not final, unlike the other fields: the setter lets this flag change after the incident is
     * built.
     */
    private boolean shouldLoadNewAd;
    private final String userDefineApp;
    private final String userDefineDomain;

    public AdIncidentInfo(AdBlockReason[] blockReasons, AdBlockReason[] reportReasons, boolean shouldLoadNewAd,
                          String userDefineApp, String userDefineDomain) {
        this.blockReasons = blockReasons;
        this.reportReasons = reportReasons;
        this.shouldLoadNewAd = shouldLoadNewAd;
        this.userDefineApp = userDefineApp;
        this.userDefineDomain = userDefineDomain;
    }

    /**
     * Returns the array itself, not a copy, so writes to it show in this object.
     */
    public AdBlockReason[] getBlockReasons() { return blockReasons; }

    public AdBlockReason[] getReportReasons() { return reportReasons; }

    public boolean getShouldLoadNewAd() { return shouldLoadNewAd; }

    public void setShouldLoadNewAd(boolean shouldLoadNewAd) { this.shouldLoadNewAd = shouldLoadNewAd; }

    public String getUserDefineApp() { return userDefineApp; }

    public String getUserDefineDomain() { return userDefineDomain; }
}
