package com.dalmeria.sdk.parse;

/**
 * An end-card image of a VAST ad.
 */
public final class AdImageInfo {
    public String url = "";
    public String mimeType = "";
    public int width;
    public int height;
}
