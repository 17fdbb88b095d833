package p.haeg.adsdk;

import android.webkit.WebView;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * AdMob rewarded ads: their creative config, the lookup of their WebView, and the WebView of the ad
 * shown last.
 */
public class AdMobRewardedAd extends AdNetworkConfig {
    private final RefGenericConfigAdNetworksDetails adConfig;
    private WeakReference<WebView> webView = new WeakReference<>(null);

    public AdMobRewardedAd(JSONObject json, String key) {
        super(json, key);
        adConfig = details("wv");
    }

    public RefGenericConfigAdNetworksDetails getAdConfig() { return adConfig; }

    public String getAdKey() { return adConfig.getKey(); }

    public WebView getWebView() { return webView.get(); }

    public void setWebView(WebView webView) { this.webView = new WeakReference<>(webView); }
}
