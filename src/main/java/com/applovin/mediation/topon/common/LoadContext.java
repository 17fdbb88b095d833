package com.applovin.mediation.topon.common;

import com.anythink.core.basead.adx.api.ATAdxBidFloorInfo;
import com.applovin.mediation.topon.PriceInfo;

import java.util.Collections;
import java.util.Map;

/**
 * How one load runs, from the settings of its ad unit: ADX bidding against the eCPM floor, or the
 * waterfall with its optimisation group and the MAX-side price of the impression.
 */
public class LoadContext
{
    private final AdSettings adSettings;

    LoadContext(AdSettings adSettings)
    {
        this.adSettings = adSettings;
    }

    public PriceInfo getPriceInfo()
    {
        return adSettings.getPriceInfo();
    }

    public boolean isAdxBidding()
    {
        return adSettings.isAdxBidding();
    }

    /** The eCPM floor for the ADX bid, or null without a floor. */
    public ATAdxBidFloorInfo getBidFloorInfo()
    {
        FloorPrice floorPrice = adSettings.getFloorPrice();
        return floorPrice != null ? new ATAdxBidFloorInfo(floorPrice.getEcpm()) : null;
    }

    /** Tells TopOn's reports which MAX ad unit the ADX load was for. */
    public Map<String, Object> getTkExtra()
    {
        return Collections.singletonMap("max_ad_unit_id", adSettings.getAdUnitId());
    }

    public int getGroupType()
    {
        return adSettings.getGroupType();
    }

    public AdSettings getAdSettings()
    {
        return adSettings;
    }

    /** The price that beat an ad of this eCPM: the floor when the ad is below it, else 0. */
    public double getLossPrice(double ecpm)
    {
        FloorPrice floorPrice = adSettings.getFloorPrice();
        return floorPrice != null && ecpm < floorPrice.getEcpm() ? floorPrice.getEcpm() : 0;
    }
}
