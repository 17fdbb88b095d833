/*
 * Full-screen implementation of VideoAdContainer. The getters return the public view fields as
 * they stand, so each is null until assigned, and each setter skips a field that is still null.
 * applyCtaConfig shows and fills the app card and starts an icon download through the API
 * registry. While the video plays, showProgress and setRewardText update the countdown, progress
 * and reward labels, and setMuted swaps the sound icon. Both close calls do nothing here, and
 * orientation is reported as supported.
 */
package com.vallania.sdk.flow.components.video;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.view.DisclaimerView;
import com.vallania.sdk.flow.api.ApiCallConfig;
import com.vallania.sdk.flow.api.ApiRegistry;
import com.vallania.sdk.flow.callback.ImageLoadCallback;
import com.vallania.sdk.flow.components.AdActivity;
import com.vallania.sdk.flow.components.BaseFullscreenContainer;
import com.vallania.sdk.flow.components.FullscreenContainerInitConfig;
import com.vallania.sdk.flow.context.ComponentContext;

import java.util.HashMap;

/**
 * The views of a full-screen video in the ad activity: the video, countdown, reward text,
 * progress, sound button, logo, disclaimer and the app card.
 */
public class BannerVideoContainer2 extends BaseFullscreenContainer implements VideoAdContainer {

    public View contentView;
    public FrameLayout videoFrame;
    public TextView countText;
    public TextView rewardTimeText;
    public ImageView volumeIcon;
    public View volumeFrame;
    public ProgressBar progressBar;
    public ImageView logoIcon;
    public View disclaimerMenu;
    public DisclaimerView disclaimerLayout;
    public View ctaView;

    public BannerVideoContainer2(AdActivity activity, ComponentContext flowContext) {
        super(activity, flowContext);
    }

    /** Shows the app card with its icon, title, text and button. */
    public void applyCtaConfig(View root, FullscreenContainerInitConfig.CtaConfig cta) {
        // The card is looked up only here, so getCtaView stays null until this runs, or when the
        // layout has no card_view.
        ctaView = root.findViewById(R.id.card_view);
        if (ctaView == null) {
            return;
        }
        ctaView.setVisibility(View.VISIBLE);
        BannerVideoContainer.setText(root, R.id.title, cta.title);
        BannerVideoContainer.setText(root, R.id.description, cta.description);
        BannerVideoContainer.setText(root, R.id.cta_button, cta.ctaText);
        ImageView icon = root.findViewById(R.id.ed_bottom_icon_image);
        // The icon is fetched through the registry's "@{Storage.downloadFile()}" call, with the
        // URL under "file_url". An empty URL or a missing image view skips the download and leaves
        // the layout's image.
        if (icon != null && !TextUtils.isEmpty(cta.iconUrl)) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("file_url", cta.iconUrl);
            ApiCallConfig call = new ApiCallConfig("@{Storage.downloadFile()}", true);
            call.params = params;
            ApiRegistry.INSTANCE.execute(call, flowContext, new ImageLoadCallback(activity, icon, null, R.mipmap.vallania_end_card_app_icon));
        }
    }

    /** Updates the countdown text and the progress bar. */
    public void showProgress(int secondsLeft, int percent) {
        if (countText != null) {
            // Zero or negative seconds clear the label instead of showing 0. For example, at 12400
            // ms of a 15000 ms video the ticker passes 3 seconds (ceil of 2.6) and 82 percent.
            countText.setText(secondsLeft > 0 ? String.valueOf(secondsLeft) : "");
        }
        if (progressBar != null) {
            progressBar.setProgress(percent);
        }
    }

    @Override
    public View getAdView() {
        return contentView;
    }

    @Override
    public View getCloseView() {
        return closeButton;
    }

    @Override
    public View getCtaView() {
        return ctaView;
    }

    @Override
    public View getVolumeView() {
        return volumeFrame;
    }

    @Override
    public ViewGroup getVideoContainer() {
        return videoFrame;
    }

    @Override
    public View getLogoView() {
        return logoIcon;
    }

    @Override
    public void setMuted(boolean muted) {
        if (volumeIcon != null) {
            volumeIcon.setImageResource(muted ? R.drawable.vallania_volume_off : R.drawable.vallania_volume_on);
        }
    }

    @Override
    public void closeBanner() {
    }

    @Override
    public void closeNotInterested() {
    }

    @Override
    public boolean supportsOrientation() {
        return true;
    }

    @Override
    public void setRewardText(String text) {
        if (rewardTimeText != null) {
            rewardTimeText.setText(text);
        }
    }
}
