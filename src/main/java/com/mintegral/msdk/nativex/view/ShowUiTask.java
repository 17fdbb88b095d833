/*
 * Runs as a widget action on a media view: outside full screen it first calls access$13300, then
 * shows the player's sound indicator and progress view, and picks a full-screen path, a store
 * jump, access$13400, or a log line from the view's flags.
 */
package com.mintegral.msdk.nativex.view;

import com.mintegral.msdk.base.utils.SdkLog;
import com.mintegral.msdk.widget.WidgetAction;

final class ShowUiTask extends WidgetAction {
  final MTGMediaView mediaView;

  ShowUiTask(MTGMediaView view) {
    super();
    mediaView = view;
  }

  @Override
  protected final void onAction() {
    try {
      if (!mediaView.isFullScreen) {
        MTGMediaView.access$13300(mediaView);
      }

      mediaView.playerView.showSoundIndicator(true);
      mediaView.playerView.showProgressView(true);
      // The outer branch is taken when the view is not in video mode, is full screen, or has an
      // overlay attached to a parent. For example, video mode, not full screen and no overlay
      // falls through to the loading/playing check.
      if (!mediaView.isVideoMode || mediaView.isFullScreen || mediaView.overlayView != null && mediaView.overlayView.getParent() != null) {
        if (mediaView.isFullScreen) {
          SdkLog.logDetail("MTGMediaView", "fullScreenShowUI");
          MTGMediaView.access$13700(mediaView);
        } else {
          // Full screen is not allowed here, so fall back to the store jump
          mediaView.jumpToGooglePlay();
          SdkLog.logMessage("MTGMediaView", "不允许全屏 跳gp");
        }

      } else if (!mediaView.playerView.halfLoadingViewisVisible() && mediaView.playerView.isPlaying()) {
        MTGMediaView.access$13400(mediaView);
      } else {
        SdkLog.logDetail("MTGMediaView", "is loading or no playing return;");
      }
    } catch (Throwable e) {
      SdkLog.logError("MTGMediaView", e.getMessage(), e);
    }

  }
}
