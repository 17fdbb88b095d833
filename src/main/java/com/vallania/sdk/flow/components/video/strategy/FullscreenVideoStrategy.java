/*
 * Sets up a BannerVideoContainer2 as a full-screen video screen in its host activity. It derives a
 * FullscreenContainerInitConfig (layout, screen orientation, reward flag and an optional CTA) from
 * the ad response. It then clears the activity's container, sets the orientation, inflates and
 * attaches the layout, binds the container's view fields and sets the starting visibility.
 * supports() accepts BannerVideoContainer2 only for a non-null response that is not a banner video
 * type. initialize() checks only the container type and a non-null response. Unlike the banner
 * strategy, a config that fails to build aborts with an exception.
 */
package com.vallania.sdk.flow.components.video.strategy;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallania.sdk.R;
import com.vallania.sdk.ads.banner.LogMessageBuilder;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.view.DisclaimerView;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.components.FullscreenContainerInitConfig;
import com.vallania.sdk.flow.components.video.BannerVideoContainer2;
import com.vallania.sdk.flow.components.video.VideoAdContainer;

import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * 全屏视频容器 — BannerVideoContainer2 初始化策略。
 */
public final class FullscreenVideoStrategy implements ContainerStrategy {

    public final AdResponse adResponse;

    public FullscreenVideoStrategy(AdResponse adResponse) {
        this.adResponse = adResponse;
    }

    @Override
    public boolean supports(VideoAdContainer container) {
        return container instanceof BannerVideoContainer2
                && (adResponse != null && !adResponse.isBannerVideoAdType());
    }

    @SneakyThrows
    @Override
    public void initialize(VideoAdContainer container) {
        if (!(container instanceof BannerVideoContainer2)) {
            throw new IllegalArgumentException("Container must be FullScreenVideoContainer");
        }
        if (adResponse == null) {
            throw new Exception("adResponse is null, cannot initialize container");
        }
        FullscreenContainerInitConfig config;
        try {
            // 提取 FullscreenContainerInitConfig
            int layoutId = R.layout.activity_zm_video_vertical;
            int requestedOrientation = 1;
            // An ort of 2 selects the landscape layout with orientation 0. An ort of 1 or any
            // other value gives the vertical layout with orientation 1. These numbers go to
            // Activity.setRequestedOrientation, where 1 means portrait and 0 means landscape.
            switch (adResponse.getOrt()) {
                case 1:
                    layoutId = R.layout.activity_zm_video_vertical;
                    requestedOrientation = 1;
                    break;
                case 2:
                    layoutId = R.layout.activity_zm_video_land_scape;
                    requestedOrientation = 0;
                    break;
                default:
                    layoutId = R.layout.activity_zm_video_vertical;
                    requestedOrientation = 1;
                    break;
            }

            // Here the reward flag comes straight from the ad response, not from the reward config
            // used by the banner strategy.
            boolean isRewardAdType = adResponse.isRewardAdType();
            FullscreenContainerInitConfig.CtaConfig ctaConfig = null;
            JSONObject jsonObjectBody = adResponse.getJsonBody();
            if (jsonObjectBody != null) {
                String iconUrl = jsonObjectBody.optString("icon_url");
                // A non-empty icon_url is the only gate for the CTA. Title, description, cta_text
                // and image_url may each be empty strings in the resulting CtaConfig.
                if (!TextUtils.isEmpty(iconUrl)) {
                    String title = jsonObjectBody.optString("title");
                    String description = jsonObjectBody.optString("description");
                    String ctaText = jsonObjectBody.optString("cta_text");
                    String imageUrl = jsonObjectBody.optString("image_url");
                    ctaConfig = new FullscreenContainerInitConfig.CtaConfig(title, description, ctaText, iconUrl, imageUrl);
                }
            }

            FullscreenContainerInitConfig.Builder builder = new FullscreenContainerInitConfig.Builder();
            builder.layoutId = layoutId;
            builder.orientation = requestedOrientation;
            builder.rewardAdType = isRewardAdType;
            builder.ctaConfig = ctaConfig;
            config = new FullscreenContainerInitConfig(builder);
        } catch (Exception ignore) {
            config = null;
        }
        BannerVideoContainer2 fullscreenContainer = (BannerVideoContainer2) container;
        if (config == null) {
            throw new Exception("FullscreenContainerInitConfig is null");
        }
        try {
            ViewGroup rootLayout = fullscreenContainer.activity.container;
            // The container is cleared first, so the inflated layout is its only child after this
            // method.
            rootLayout.removeAllViews();
            Activity activity = fullscreenContainer.activity;
            if (activity != null) {
                // The orientation request is made before the layout is inflated.
                activity.setRequestedOrientation(config.orientation);
            }
            // The layout is inflated without a parent and attached with addView below; contentView
            // is assigned before the null check.
            View view = fullscreenContainer.activity.getLayoutInflater().inflate(config.layoutId, null);
            fullscreenContainer.contentView = view;
            if (view == null) {
                throw new Exception("temp view is null");
            }
            rootLayout.addView(view);
            // findViewById returns null for an id the chosen layout lacks. Of these fields, only
            // closeButton, countText and rewardTimeText are null-checked in this method.
            fullscreenContainer.videoFrame = (FrameLayout) fullscreenContainer.contentView.findViewById(R.id.container_video_view);
            fullscreenContainer.closeButton = (ImageView) fullscreenContainer.contentView.findViewById(R.id.ad_close);
            fullscreenContainer.countText = (TextView) fullscreenContainer.contentView.findViewById(R.id.tv_count);
            fullscreenContainer.rewardTimeText = (TextView) fullscreenContainer.contentView.findViewById(R.id.tvRewardTime);
            fullscreenContainer.volumeIcon = (ImageView) fullscreenContainer.contentView.findViewById(R.id.ic_volume);
            fullscreenContainer.volumeFrame = fullscreenContainer.contentView.findViewById(R.id.volume_fra);
            fullscreenContainer.progressBar = (ProgressBar) fullscreenContainer.contentView.findViewById(R.id.video_progress);
            fullscreenContainer.logoIcon = (ImageView) fullscreenContainer.contentView.findViewById(R.id.vallania_icon);
            fullscreenContainer.disclaimerMenu = fullscreenContainer.contentView.findViewById(R.id.disclaimerMenu);
            fullscreenContainer.disclaimerLayout = (DisclaimerView) fullscreenContainer.contentView.findViewById(R.id.disclaimerLayout);
            ImageView closeButton = fullscreenContainer.closeButton;
            // The close button always starts hidden, whatever its state in the layout.
            if (closeButton != null) {
                closeButton.setVisibility(View.GONE);
            }
            // 激励视频隐藏普通倒计时，显示激励倒计时
            if (config.rewardAdType) {
                // Only reward ads change the two count views, hiding the normal count and showing
                // an empty reward text. For other ads both keep their visibility from the layout.
                TextView countText = fullscreenContainer.countText;
                if (countText != null) {
                    countText.setVisibility(View.GONE);
                }
                TextView rewardTimeText = fullscreenContainer.rewardTimeText;
                if (rewardTimeText != null) {
                    rewardTimeText.setVisibility(View.VISIBLE);
                    fullscreenContainer.rewardTimeText.setText("");
                }
            }
            FullscreenContainerInitConfig.CtaConfig ctaConfig = config.ctaConfig;
            // The CTA is applied only when the response had an icon_url.
            if (ctaConfig != null) {
                fullscreenContainer.applyCtaConfig(fullscreenContainer.contentView, ctaConfig);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessageBuilder.build("    >> [FullScreenVideoContainer] initViews Failed: ", e));
            // As in the banner strategy, the view failure is logged and then rethrown to the
            // caller.
            throw e;
        }
    }
}
