package com.dalmeria.sdk;

/**
 * Given by a mediation layer that loads ads through the SDK; it is named in the reports.
 */
public interface MediationInfo {
    String getMediationName();

    String getMediationVersion();

    String getAdapterVersion();
}
