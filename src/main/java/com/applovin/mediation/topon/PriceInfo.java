package com.applovin.mediation.topon;

/**
 * The MAX-side price of the impression being filled: its eCPM, the revenue of one impression at
 * that eCPM (the waterfall's revenue floor), and the key of the impression, which lets a repeated
 * load of the same impression reuse the ad already loaded for it.
 */
public class PriceInfo
{
    public final double revenue;
    private final double price;
    private final String impressionKey;

    public PriceInfo(double price, String impressionKey)
    {
        this.price = price;
        this.revenue = price / 1000;
        this.impressionKey = impressionKey;
    }

    public double getPrice()
    {
        return price;
    }

    public String getImpressionKey()
    {
        return impressionKey;
    }
}
