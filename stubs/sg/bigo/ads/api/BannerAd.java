// Stand-in for Bigo Ads' BannerAd (looked up by type inside mediators' ads).
package sg.bigo.ads.api;

public class BannerAd {
}
