package com.privonor.android.payments;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the vendor's payments SDK: the payment UI hosts for each of its versions.
 */
public final class CustomDomainConfig {
    public final Map<XPayments.PayStationVersion, PayStationDomainConfig> domains;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final Map<XPayments.PayStationVersion, PayStationDomainConfig> domains = new EnumMap<>(XPayments.PayStationVersion.class);

        public Builder setDomainConfig(XPayments.PayStationVersion version, PayStationDomainConfig config) {
            domains.put(version, config);
            return this;
        }

        public CustomDomainConfig build() {
            return new CustomDomainConfig(new EnumMap<>(domains));
        }
    }

    private CustomDomainConfig(Map<XPayments.PayStationVersion, PayStationDomainConfig> domains) {
        this.domains = domains;
    }
}
