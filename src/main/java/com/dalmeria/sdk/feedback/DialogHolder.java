package com.dalmeria.sdk.feedback;

/**
 * What the feedback screen shows, handed over by the ad options icon.
 */
public final class DialogHolder {
    /**
     * The ad's marking id and its ad-info text.
     */
    public static final class Info {
        public final String adId;
        public final String adInfo;

        public Info(String adId, String adInfo) {
            this.adId = adId;
            this.adInfo = adInfo;
        }
    }

    public static DialogHolder instance;

    public final Info info;

    public DialogHolder(Info info) {
        this.info = info;
    }
}
