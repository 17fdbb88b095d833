package com.applovin.mediation.topon.common;

/**
 * An eCPM floor: an ADX ad below it is not passed on to MAX.
 */
public class FloorPrice
{
    private final double ecpm;

    public FloorPrice(double ecpm)
    {
        this.ecpm = ecpm;
    }

    public double getEcpm()
    {
        return ecpm;
    }
}
