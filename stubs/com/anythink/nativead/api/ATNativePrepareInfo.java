// Stand-in for the TopOn SDK (com.anythink), which is not served: a plain ad SDK with only the members
// that the TopOn MAX adapter calls. Its ads load from what they are given (see StandInSdk).
package com.anythink.nativead.api;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Which views show which part of the ad. The stand-in uses only the click views. */
public class ATNativePrepareInfo {

    List<View> clickViews = new ArrayList<>();

    public void setTitleView(View view) {
    }

    public void setDescView(View view) {
    }

    public void setCtaView(View view) {
    }

    public void setAdLogoView(View view) {
    }

    public void setParentView(View view) {
    }

    public void setMainImageView(View view) {
    }

    public void setIconView(View view) {
    }

    public void setClickViewList(List<View> clickViews) {
        this.clickViews = clickViews;
    }
}
