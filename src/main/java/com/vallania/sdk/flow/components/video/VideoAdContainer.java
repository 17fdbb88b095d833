package com.vallania.sdk.flow.components.video;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The views of a video ad, in a banner or full screen.
 */
public interface VideoAdContainer {
    View getAdView();

    View getCloseView();

    View getCtaView();

    View getVolumeView();

    ViewGroup getVideoContainer();

    View getLogoView();

    ImageView getCloseButton();

    void setMuted(boolean muted);

    /** The banner's close button was tapped. */
    void closeBanner();

    /** The user chose "not interested". */
    void closeNotInterested();

    void showCloseButton();

    boolean supportsOrientation();

    void setOrientation(int orientation);

    void setRewardText(String text);
}
