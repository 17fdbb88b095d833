/*
 * Turns a tracking result into a click record and, for banner video ads, a leave-app signal. All
 * the state it needs (component context, ad response) is read from the presenter given at
 * construction. When the data is a ClickEvent it tracks a "click" event carrying the click URL. If
 * that click leaves the app and the ad response is a banner video type, it also dispatches
 * "onLeaveApp" through the context's event dispatcher. Exceptions from tracking or dispatch are
 * logged rather than thrown.
 */
package com.vallania.sdk.flow.components.video;

import com.vallania.sdk.ads.banner.LogMessageBuilder;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.model.api.ClickEvent;
import com.vallania.sdk.flow.ComponentEventDispatcher;
import com.vallania.sdk.flow.model.EventListener;
import com.vallania.sdk.track.TrackEvent;
import com.vallania.sdk.track.TrackManager;

/**
 * 点击追踪监听器
 */
public final class ClickTrackingListener implements EventListener {

    public final VideoPlayPresenter presenter;

    public ClickTrackingListener(VideoPlayPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onTrackingResult(String key, Object data) {
        VideoPlayPresenter p = presenter;
        // Null data returns before any tracking. Data that is not a ClickEvent passes through the
        // try block with no effect.
        if (data == null) return;
        try {
            if (data instanceof ClickEvent) {
                ClickEvent clickEvent = (ClickEvent) data;
                TrackManager.getInstance().track(
                        new TrackEvent(p.componentContext, "click")
                                .putParam("click_url", clickEvent.clickUrl));
                // The click has already been tracked at this point, so leaving the app only adds
                // the dispatch; non-banner ads and a null ad response stop here.
                if (clickEvent.leavesApp) {
                    // 通过 EventBus 发出离开应用事件
                    if (p.adResponse != null && p.adResponse.isBannerVideoAdType()) {
                        // This inner catch keeps a dispatch failure away from the outer handler,
                        // so it is logged under its own message.
                        try {
                            if (p.componentContext != null) {
                                ComponentEventDispatcher dispatcher = p.componentContext.eventDispatcher;
                                if (dispatcher != null) {
                                    // The event carries no payload; handlers get only the name.
                                    dispatcher.dispatch("onLeaveApp", null);
                                }
                            }
                        } catch (Exception e) {
                            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                    "    >> [VideoPlayPresenter] Failed send ad click: " + e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessageBuilder.build("    >> [VideoPlayPresenter] trackingClickFinal Failed: ", e));
        }
    }
}
