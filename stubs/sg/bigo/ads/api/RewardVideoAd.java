// Stand-in for Bigo Ads' RewardVideoAd (looked up by type inside mediators' ads).
package sg.bigo.ads.api;

public class RewardVideoAd {
}
