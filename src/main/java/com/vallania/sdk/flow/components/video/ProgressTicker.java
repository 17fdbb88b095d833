package com.vallania.sdk.flow.components.video;

/**
 * Ticks once a second while a full-screen video plays: shows the time left and the progress,
 * counts the close countdown down, and shows the close button (closing is then allowed) when
 * it runs out.
 */
public final class ProgressTicker implements Runnable {

    public final VideoPlayPresenter presenter;

    public ProgressTicker(VideoPlayPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        VideoPlayPresenter p = presenter;
        if (p.released) {
            return;
        }
        if (p.container instanceof BannerVideoContainer2) {
            long duration = p.videoDuration > 0 ? p.videoDuration : p.durationSeconds * 1000L;
            int secondsLeft = (int) Math.max(0, Math.ceil((duration - p.videoPosition) / 1000.0));
            int percent = duration > 0 ? (int) Math.min(100, p.videoPosition * 100L / duration) : 0;
            ((BannerVideoContainer2) p.container).showProgress(secondsLeft, percent);
        }
        if (!p.closeEnabled) {
            if (p.countdown <= 0) {
                p.closeEnabled = true;
                if (p.container != null) {
                    p.container.showCloseButton();
                }
            } else {
                p.countdown--;
            }
        }
        p.mainHandler.postDelayed(this, 1000L);
    }
}
