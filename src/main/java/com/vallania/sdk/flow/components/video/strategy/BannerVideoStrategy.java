/*
 * Prepares a BannerVideoContainer for playback. It first builds a BannerContainerInitConfig from
 * the component context and the ad response: the reward flag from the reward config, the CTA texts
 * from the JSON body, and the icons from the video response. It then inflates the banner video
 * layout into the container, binds the video frame and ad label, and applies the config.
 * supports() picks banner containers by type alone. initialize() also rejects a null ad response.
 * A config that fails to build becomes null and is still applied, while view setup failures are
 * logged and rethrown.
 */
package com.vallania.sdk.flow.components.video.strategy;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.vallania.sdk.R;
import com.vallania.sdk.ads.banner.LogMessageBuilder;
import com.vallania.sdk.base.common.AdTypeKey;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.RewardConfigHolder;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.Icon;
import com.vallania.sdk.base.network.bean.VideoResponse;
import com.vallania.sdk.flow.components.BannerContainerInitConfig;
import com.vallania.sdk.flow.components.video.BannerVideoContainer;
import com.vallania.sdk.flow.components.video.VideoAdContainer;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.mobileads.adflow.DefaultAdModel;

import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * BannerVideoContainer 初始化策略。
 */
public final class BannerVideoStrategy implements ContainerStrategy {

    public final AdResponse adResponse;
    public final ComponentContext componentContext;

    public BannerVideoStrategy(AdResponse adResponse, ComponentContext adContext) {
        this.adResponse = adResponse;
        this.componentContext = adContext;
    }

    @Override
    public boolean supports(VideoAdContainer container) {
        return container instanceof BannerVideoContainer;
    }

    @SneakyThrows
    @Override
    public void initialize(VideoAdContainer container) {
        if (!(container instanceof BannerVideoContainer)) {
            throw new IllegalArgumentException("Container must be BannerVideoContainer");
        }
        if (adResponse == null) {
            throw new Exception("adResponse is null, cannot initialize container");
        }
        BannerContainerInitConfig config;
        try {
            // 提取 BannerContainerInitConfig
            // 默认为 true，仅当配置值不为 1 时为 false
            boolean isRewardAdType = true;
            // Any failure here, such as a null context, a model of another type or a missing
            // config, is swallowed and leaves isRewardAdType true. A rewardFlag of 0 or 2, for
            // example, gives false.
            try {
                DefaultAdModel defaultAdModel = (DefaultAdModel) componentContext.get("default_ad_model");
                if (defaultAdModel != null) {
                    String placementId = defaultAdModel.getPlacementId();
                    AdTypeKey adTypeKey = AdTypeKey.fromValue(defaultAdModel.adType);
                    isRewardAdType = RewardConfigHolder.INSTANCE.getConfig(adTypeKey, placementId).rewardFlag == 1;
                }
            } catch (Exception ignore) {}

            BannerContainerInitConfig.CtaConfig ctaConfig = null;
            JSONObject jsonObjectBody = adResponse.getJsonBody();
            if (jsonObjectBody != null) {
                String title = jsonObjectBody.optString("title");
                String description = jsonObjectBody.optString("description");
                String ctaText = jsonObjectBody.optString("cta_text");
                // optString returns an empty string for missing keys, so a body with none of the
                // three fields leaves ctaConfig null. A body with only cta_text still builds a
                // CtaConfig.
                if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(description) || !TextUtils.isEmpty(ctaText)) {
                    ctaConfig = new BannerContainerInitConfig.CtaConfig(title, description, ctaText);
                }
            }

            Icon[] iconArray = null;
            VideoResponse videoResponse = adResponse.getVideoResponse();
            // icons stays null when there is no video response or it has no icons.
            if (videoResponse != null && videoResponse.getIcon() != null) {
                iconArray = videoResponse.getIcon();
            }

            BannerContainerInitConfig.Builder builder = new BannerContainerInitConfig.Builder();
            builder.rewardAdType = isRewardAdType;
            builder.ctaConfig = ctaConfig;
            builder.icons = iconArray;
            config = new BannerContainerInitConfig(builder);
        } catch (Exception ignore) {
            config = null;
        }
        BannerVideoContainer bannerContainer = (BannerVideoContainer) container;
        try {
            bannerContainer.initRootView(R.layout.zm_banner_video_layout);
            View rootView = bannerContainer.rootView;
            // If initRootView leaves rootView null, binding and applyConfig are skipped without an
            // error.
            if (rootView != null) {
                bannerContainer.bannerVideoContainer = (FrameLayout) rootView.findViewById(R.id.banner_video_container);
                bannerContainer.adLabelView = bannerContainer.rootView.findViewById(R.id.banner_ad_label);
                bannerContainer.applyConfig(bannerContainer.rootView, config);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessageBuilder.build("    >> [BannerVideoContainer] initViews Failed: ", e));
            // The exception is logged and then rethrown, so the caller still sees the view setup
            // failure.
            throw e;
        }
    }
}
