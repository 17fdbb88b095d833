package com.dalmeria.sdk.parse;

import java.util.ArrayList;

/**
 * An ad read from VAST: its texts, the media file chosen, end-card images and trackers. timeout is
 * the length of the video in ms.
 */
public final class AdData {
    public String title = "";
    public String description = "";
    public String tagId = "";
    public String clickThrough = "";
    public AdMediaInfo mediaInfo;
    public AdImageInfo image;
    public AdImageInfo fallbackImage;
    public long timestamp;
    public long timeout;
    public final ArrayList<TrackingUrl> showTrackers = new ArrayList<>();
    public final ArrayList<TrackingUrl> destroyTrackers = new ArrayList<>();
    public final ArrayList<TrackingUrl> progressTrackers = new ArrayList<>();
    public TrackingUrl clickTracker;
}
