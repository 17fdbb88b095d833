/*
 * Provides a view that, once bound to an ad, shows a single 16dp info icon built from the ad
 * request's size info. createViewImpl supplies an AdViewImpl for this view. bindAd reaches that
 * object through getViewImpl, stores the ad on it and refills its container. The icon's clicks go
 * to an AdOptionsClickListener, which receives the impl together with the info text and link.
 */
package com.dalmeria.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalmeria.sdk.bid.AdRequest2;
import com.dalmeria.sdk.bid.SizeInfo;
import com.dalmeria.sdk.util.DisplayUtils;
import com.dalmeria.sdk.util.ViewUtils;
import com.dalmeria.sdk.auction.Ad;
import com.dalmeria.sdk.auction.AbstractAd;
import com.dalmeria.sdk.base.AdViewWrapper;
import com.dalmeria.sdk.feedback.AdOptionsClickListener;
import com.dalmeria.sdk.feedback.AdViewImpl;
import com.dalmeria.sdk.feedback.AdView;
import com.dalmeria.sdk.publish.R;
import com.dalmeria.sdk.widget.AdInfoIconView;

public class AdOptionsView extends AdViewWrapper {

    public AdOptionsView(Context context) {
        super(context);
    }

    public AdOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdOptionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final AdView createViewImpl() {
        return new AdViewImpl(this);
    }

    /**
     * A null ad returns early and leaves the current icon in place. Any other ad must be an
     * AbstractAd with non-null adData, or the cast and field reads throw. The container is emptied
     * before the new icon is added, so repeated binds leave exactly one icon.
     */
    public final void bindAd(Ad ad) {
        AdViewImpl impl = (AdViewImpl) getViewImpl();
        if (ad == null) {
            return;
        }
        impl.ad = ad;
        AdRequest2 request = ((AbstractAd) ad).adData;
        impl.container.removeAllViews();
        SizeInfo info = request.sizeInfo;
        // If a request has no size info, SizeInfo.DEFAULT_INSTANCE is used so the icon still gets text and
        // a link.
        if (info == null) {
            info = SizeInfo.DEFAULT_INSTANCE;
        }
        AdInfoIconView icon = new AdInfoIconView(impl.container.getContext());
        String text = info != null ? info.getInfoText() : "";
        String link = info != null ? info.getInfoLink() : "";
        icon.setOnClickListener(new AdOptionsClickListener(impl, link, text));
        icon.setImageResource(R.drawable.dalmeria_ad_ic_adinfo2);
        // Both sides are 16dp converted to pixels for the container's context. The third argument
        // is the icon's gravity inside these FrameLayout params.
        icon.setLayoutParams(new FrameLayout.LayoutParams(DisplayUtils.dpToPx(impl.container.getContext(), 16),
                DisplayUtils.dpToPx(impl.container.getContext(), 16), 17));
        // 以 tag 标记真实的选项视图
        icon.setTag("ad_options_real_view");
        ViewUtils.addView(icon, impl.container, null, -1);
    }
}
