/*
 * Reads the banner's ad id, unit id and tag from an ad object through lookups whose keys and
 * patterns come from the UNITY banner config. Each value is kept in a field once found: adId and
 * extractedId until clearState, and tag for the adapter's life. onResume refreshes the config so
 * that later lookups use the current settings.
 */
package p.haeg.adsdk;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdDataType;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extracts the Unity banner ids and the ad tag through the configured lookups.
 */
public class UnityBannerAdapter extends BaseBannerAdapter<Object> {
    public AdConfig config;
    public final AdSdk sdk;
    public String adId = null;
    public String extractedId = null;
    public String tag = null;

    public UnityBannerAdapter(AdConfig adConfig, AdSdk adSdk) {
        config = adConfig;
        this.sdk = adSdk;
    }

    @Override
    public void onResume() {
        refreshConfig();
    }

    @Override
    public AdDataType getAdDataType() {
        return AdDataType.MRAID;
    }

    @Override
    public void clearState() {
        adId = null;
        extractedId = null;
    }

    public final void refreshConfig() {
        config = (AdConfig) AdSdkManager.getInstance().getAdNetworkConfig(AdSdk.UNITY, AdFormat.BANNER);
    }

    @Override
    public void loadAdId(WeakReference<Object> adRef) {
        // A null lookup result leaves adId null, so the lookup repeats on the next call.
        if (adId == null) {
            AdapterHolder<String> result = AdCacheLookup.lookup(
                    AdCacheType.UNITY_BANNER_CID,
                    ViewResolver.resolve(adRef.get(), config.getNetworkDetails().getActualMd(sdk, AdFormat.BANNER)),
                    config.getIdConfig().getKey(),
                    false, config.getIdConfig().getMl(),
                    config.getIdConfig().getActualMd(sdk, AdFormat.BANNER)
            );
            adId = result != null ? result.getValue() : null;
        }
        if (extractedId == null) {
            // While adId is null this stays null as well and is retried on the next call.
            extractedId = extractRegexMatch(adId);
        }
    }

    public final String extractRegexMatch(String sourceString) {
        if (sourceString == null) {
            return null;
        }
        // The pattern is compiled from the id config's reg on every call. Example: a whole match
        // of "id=42" splits on "=" and yields "42".
        Pattern pattern = Pattern.compile(config.getIdConfig().getReg());
        Matcher matcher = pattern.matcher(sourceString);
        if (matcher.find() && matcher.group(0) != null) {
            return matcher.group(0).split("=")[1];
        }
        return null;
    }

    @Override
    public String getUnitId() {
        return extractedId;
    }

    @Override
    public String loadTag(Object adRef) {
        // A cached non-empty tag skips the lookup; clearState does not clear it.
        if (!TextUtils.isEmpty(this.tag)) {
            return this.tag;
        }

        AdapterHolder<String> result = AdCacheLookup.lookup(
                AdCacheType.UNITY_BANNER_TAG,
                adRef,
                config.getTagConfig().getKey(),
                false,
                config.getTagConfig().getMl(),
                config.getTagConfig().getActualMd(this.sdk, AdFormat.BANNER)
        );

        if (result == null) {
            return null;
        }

        // Only the first match of the tag config's pattern is removed from the value that was
        // found.
        this.tag = result.getValue().replaceFirst(config.getTagConfig().getReg(), "");
        return this.tag;
    }

    @Override
    public AdInstance getAdInstance() {
        return null;
    }

    @Override
    public Object getData() {
        return null;
    }
}
