/*
 * Banner implementation of VideoAdContainer. applyConfig looks up the ad-choices and card views in
 * the inflated root and fills the card from the init config. The getters hand out the base
 * banner's root, close button and logo, plus the video frame and card. Closing goes through the
 * base banner: the close button opens the close-reason view, and "not interested" closes the
 * banner. Volume, mute, orientation and reward text have no effect here.
 */
package com.vallania.sdk.flow.components.video;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallania.sdk.R;
import com.vallania.sdk.flow.components.BannerContainerInitConfig;
import com.vallania.sdk.flow.components.BaseBannerContainer;
import com.vallania.sdk.flow.context.ComponentContext;

/**
 * The views of a video banner: the video, its card (title, text, button), the ad label, the
 * ad-choices and logo icons, and the close flow (reasons, then the closed view).
 */
public class BannerVideoContainer extends BaseBannerContainer implements VideoAdContainer {

    public FrameLayout bannerVideoContainer;
    public View adLabelView;
    public View adChoicesView;
    public View cardView;

    public BannerVideoContainer(ComponentContext flowContext) {
        super(flowContext);
    }

    /** Fills the card and shows the ad-choices icon when the ad has one. */
    public void applyConfig(View root, BannerContainerInitConfig config) {
        // Both views are looked up before the config check, so getCtaView returns the card even
        // when config is null.
        adChoicesView = root.findViewById(R.id.banner_advertisers_choices);
        cardView = root.findViewById(R.id.banner_card_view);
        if (config == null) {
            return;
        }
        if (adChoicesView != null) {
            // With no icons the view is GONE rather than INVISIBLE, so it frees its space.
            adChoicesView.setVisibility(config.icons != null && config.icons.length > 0 ? View.VISIBLE : View.GONE);
        }
        BannerContainerInitConfig.CtaConfig cta = config.ctaConfig;
        // Without a CTA config the card keeps its layout visibility and text.
        if (cta != null && cardView != null) {
            cardView.setVisibility(View.VISIBLE);
            setText(root, R.id.title, cta.title);
            setText(root, R.id.description, cta.description);
            setText(root, R.id.cta_button, cta.ctaText);
        }
    }

    /**
     * Shared with BannerVideoContainer2. A missing view or empty text leaves the layout's text as
     * it is.
     */
    static void setText(View root, int id, String text) {
        TextView view = root.findViewById(id);
        if (view != null && !TextUtils.isEmpty(text)) {
            view.setText(text);
        }
    }

    @Override
    public View getAdView() {
        return rootView;
    }

    @Override
    public View getCloseView() {
        return closeButton;
    }

    @Override
    public View getCtaView() {
        return cardView;
    }

    @Override
    public View getVolumeView() {
        // This banner has no volume control, so callers get null.
        return null;
    }

    @Override
    public ViewGroup getVideoContainer() {
        return bannerVideoContainer;
    }

    @Override
    public View getLogoView() {
        return rightTopLogo;
    }

    @Override
    public void setMuted(boolean muted) {
    }

    @Override
    public void closeBanner() {
        showCloseReasonView();
    }

    @Override
    public void closeNotInterested() {
        onCloseBanner();
    }

    @Override
    public boolean supportsOrientation() {
        return false;
    }

    @Override
    public void setOrientation(int orientation) {
    }

    @Override
    public void setRewardText(String text) {
    }
}
