/*
 * Base for fullscreen ad layouts hosted in an AdActivity. It keeps the activity and flow context,
 * sets the screen orientation, clears the activity container on destroy and always reports itself
 * as fullscreen. closeButton is only read in this class, so a subclass has to assign it before
 * showCloseButton has any effect.
 */
package com.vallania.sdk.flow.components;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vallania.sdk.ads.banner.LogMessageBuilder;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.context.ComponentContext;

public abstract class BaseFullscreenContainer {

    public final AdActivity activity;
    public final ComponentContext flowContext;
    public ImageView closeButton;

    public BaseFullscreenContainer(AdActivity activity, ComponentContext flowContext) {
        this.activity = activity;
        this.flowContext = flowContext;
    }

    public final ImageView getCloseButton() {
        return closeButton;
    }
    public final void setOrientation(int orientation) {
        if(activity != null){
            // Value 2 selects landscape; any other value, such as 1, selects portrait.
            activity.setRequestedOrientation(orientation == 2 ?ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    public void destroy() {
        try {
            if(activity != null){
                ViewGroup container = activity.container;
                // Removes every view in the activity container, not just this container's; a null
                // container throws and the exception is only logged.
                container.removeAllViews();
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessageBuilder.build("    >> [BaseFullscreenContainer] destroy Failed: ", e));
        }
    }

    public final void showCloseButton() {
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 判断是否是全屏ad，BaseFullscreenContainer 默认是全屏广告
     */
    public final boolean isFullscreen() {
        return true;
    }

}
