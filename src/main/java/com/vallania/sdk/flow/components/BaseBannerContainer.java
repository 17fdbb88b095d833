/*
 * Builds and controls the view tree of a banner ad. initRootView inflates a layout with the
 * application context and looks up the logo, close button, not-interested text and close-flow
 * views from it, so it must run before the other methods; until then they find null fields and do
 * nothing. In the close flow, showCloseReasonView shows the reason picker, then onCloseBanner
 * swaps it for the closed view and dispatches "onAdClose" through the shared component context.
 * destroy only detaches the root view from its parent and leaves every field set.
 */
package com.vallania.sdk.flow.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallania.sdk.R;
import com.vallania.sdk.ads.banner.LogMessageBuilder;
import com.vallania.sdk.base.common.AppContextProvider;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.context.ComponentContext;

public abstract class BaseBannerContainer {

    /**
     * May be null; onCloseBanner checks it and its eventDispatcher before dispatching.
     */
    public final ComponentContext flowContext;
    public View rootView;
    public ImageView rightTopLogo;
    public ImageView closeButton;
    public TextView notInterestedText;
    public View closeReasonView;       // 关闭原因选择视图
    public View closeReasonBack;       // 关闭原因返回按钮
    public View bannerClosedView;      // banner关闭后显示的视图

    public BaseBannerContainer(ComponentContext flowContext) {
        this.flowContext = flowContext;
    }

    public final ImageView getCloseButton() {
        return closeButton;
    }

    public final void initRootView(int layoutId) throws Exception {
        try {
            Context context = AppContextProvider.getInstance().getContext();
            if (context == null) {
                throw new Exception("context is null");
            }

            // The view is inflated without a parent and not attached, so the caller has to add
            // rootView to a container itself.
            View obtainedView = LayoutInflater.from(context).inflate(layoutId, null, false);
            this.rootView = obtainedView;

            if (rootView == null) {
                throw new Exception("rootView is null");
            }

            // findViewById returns null for an id missing from the inflated layout, so any of
            // these fields may stay null, and later calls null-check them.
            rightTopLogo = rootView.findViewById(R.id.banner_right_top_logo);
            closeButton = rootView.findViewById(R.id.banner_close);
            notInterestedText = rootView.findViewById(R.id.tv_close_not_interested);
            // Runs here so the close-flow views come from the same freshly inflated tree.
            initCloseView();
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessageBuilder.build("    >> [BaseBannerContainer] initRootView Failed: ", e));
            // Rethrown after logging so the caller learns that the banner has no usable view.
            throw e;
        }
    }

    public final void destroy() {
        try {
            if(rootView == null){
                return;
            }
            ViewParent parent=rootView.getParent();
            if(parent == null){
                return;
            }
            // Only a ViewGroup parent can remove a child; any other parent type leaves the view in
            // place.
            if(parent instanceof ViewGroup){
                ((ViewGroup)parent).removeView(rootView);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessageBuilder.build("    >> [BaseBannerContainer] destroy Failed: ", e));
        }
    }

    public final void showCloseButton() {
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    public final void initCloseView() {
        try {
            if (rootView != null) {
                bannerClosedView = rootView.findViewById(R.id.bannerClosedView);
                closeReasonView = rootView.findViewById(R.id.closeReasonView);
                closeReasonBack = rootView.findViewById(R.id.iv_close_reason_back);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessageBuilder.build("    >> [BaseBannerContainer] initCloseView Failed: ", e));
        }
    }

    public final void showClosedView() {
        // 隐藏原因选择视图
        if (closeReasonView != null) {
            closeReasonView.setVisibility(View.GONE);
        }
        // 显示关闭提示视图
        if (bannerClosedView != null) {
            bannerClosedView.setVisibility(View.VISIBLE);
            // 拦截点击事件
            bannerClosedView.setOnClickListener(v -> {
                // 点击这个区域没有作用
            });
        }
    }
    public final void showCloseReasonView() {
        // 显示关闭原因选择视图
        if (closeReasonView != null) {
            // Only shows the picker; the closed view is left as it is.
            closeReasonView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 判断是否是全屏ad
     */
    public final boolean isFullscreen() {
        // Banner containers always report non-fullscreen, unlike BaseFullscreenContainer.
        return false;
    }

    public final void onCloseBanner() {
        try {
            // 显示关闭提示视图
            showClosedView();
            // 通知 onAdClose 事件
            if(flowContext != null && flowContext.eventDispatcher != null) {
                // The event carries no payload; exceptions from the view change or the dispatch
                // are logged, not thrown.
                flowContext.eventDispatcher.dispatch("onAdClose", null);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessageBuilder.build("    >> [BaseBannerContainer] onCloseBanner Failed: ", e));
        }
    }

}
