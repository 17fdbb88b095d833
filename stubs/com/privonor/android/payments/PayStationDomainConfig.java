package com.privonor.android.payments;

/**
 * Stand-in for the vendor's payments SDK: the hosts of the payment UI.
 */
public final class PayStationDomainConfig {
    public final String productionDomain;
    public final String sandboxDomain;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String productionDomain;
        private String sandboxDomain;

        public Builder setProductionDomain(String domain) {
            productionDomain = domain;
            return this;
        }

        public Builder setSandboxDomain(String domain) {
            sandboxDomain = domain;
            return this;
        }

        public PayStationDomainConfig build() {
            return new PayStationDomainConfig(productionDomain, sandboxDomain);
        }
    }

    private PayStationDomainConfig(String productionDomain, String sandboxDomain) {
        this.productionDomain = productionDomain;
        this.sandboxDomain = sandboxDomain;
    }
}
