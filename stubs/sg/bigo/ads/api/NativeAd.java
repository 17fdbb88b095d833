// Stand-in for Bigo Ads' NativeAd (the SDK is not served): the ad's texts and creative.
package sg.bigo.ads.api;

/**
 * Holds a native ad's texts, icon flag, creative type and video controller as values fixed at
 * construction, and each getter returns its constructor argument unchanged.
 */
public class NativeAd {
    public enum CreativeType { IMAGE, VIDEO }

    private final String title;
    private final String description;
    private final String callToAction;
    private final String advertiser;
    private final String warning;
    private final boolean hasIcon;
    private final CreativeType creativeType;
    private final VideoController videoController;

    public NativeAd(String title, String description, String callToAction, String advertiser, String warning,
                    boolean hasIcon, CreativeType creativeType, VideoController videoController) {
        this.title = title;
        this.description = description;
        this.callToAction = callToAction;
        this.advertiser = advertiser;
        this.warning = warning;
        this.hasIcon = hasIcon;
        this.creativeType = creativeType;
        this.videoController = videoController;
    }

    public String getTitle() { return title; }

    public String getDescription() { return description; }

    public String getCallToAction() { return callToAction; }

    public String getAdvertiser() { return advertiser; }

    public String getWarning() { return warning; }

    public boolean hasIcon() { return hasIcon; }

    public CreativeType getCreativeType() { return creativeType; }

    public VideoController getVideoController() { return videoController; }
}
