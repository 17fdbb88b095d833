package io.appmetrica.analytics;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Stand-in for AppMetrica's ad revenue record (see AppMetrica): the fields the SDK sets.
 */
public final class AdRevenue {
    /**
     * Real AppMetrica's AdRevenue also carries an ad unit name, a placement name, a precision and
     * a payload, which this stub leaves out.
     */
    public final BigDecimal adRevenue;
    public final Currency currency;
    public final AdType adType;
    public final String adNetwork;
    public final String adPlacementId;
    public final String adUnitId;

    AdRevenue(Builder builder) {
        adRevenue = builder.adRevenue;
        currency = builder.currency;
        adType = builder.adType;
        adNetwork = builder.adNetwork;
        adPlacementId = builder.adPlacementId;
        adUnitId = builder.adUnitId;
    }

    public static Builder newBuilder(BigDecimal adRevenue, Currency currency) {
        return new Builder(adRevenue, currency);
    }

    public static final class Builder {
        final BigDecimal adRevenue;
        final Currency currency;
        AdType adType;
        String adNetwork;
        String adPlacementId;
        String adUnitId;

        Builder(BigDecimal adRevenue, Currency currency) {
            this.adRevenue = adRevenue;
            this.currency = currency;
        }

        public Builder withAdNetwork(String adNetwork) {
            this.adNetwork = adNetwork;
            return this;
        }

        public Builder withAdPlacementId(String adPlacementId) {
            this.adPlacementId = adPlacementId;
            return this;
        }

        public Builder withAdType(AdType adType) {
            this.adType = adType;
            return this;
        }

        public Builder withAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public AdRevenue build() {
            return new AdRevenue(this);
        }
    }
}
