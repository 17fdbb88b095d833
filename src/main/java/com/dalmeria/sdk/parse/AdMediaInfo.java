package com.dalmeria.sdk.parse;

/**
 * The media file of a VAST ad that is played.
 */
public final class AdMediaInfo {
    public int width;
    public int height;
    public long duration;
    public String format = "";
    public String mediaUrl = "";
    public String name = "";
}
