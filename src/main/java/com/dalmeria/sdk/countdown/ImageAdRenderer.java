/*
 * Builds the end card like DefaultAdRenderer, but fills the image view from imageInfo.url. The
 * view is returned at once, and the bitmap is downloaded on ThreadPool's executor. On the main
 * thread, through MainHandler, the bitmap is then set on the view and passed to
 * adSession.applyTheme. A failed download leaves the view as the layout has it, and no theme is
 * applied.
 */
package com.dalmeria.sdk.countdown;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.dalmeria.sdk.NativeAdView;
import com.dalmeria.sdk.bid.AdConfig;
import com.dalmeria.sdk.common.view.AdCountDownButton;
import com.dalmeria.sdk.interstitial.VideoInterstitialAd;
import com.dalmeria.sdk.parse.AdImageInfo;
import com.dalmeria.sdk.publish.R;
import com.dalmeria.sdk.thread.MainHandler;
import com.dalmeria.sdk.thread.ThreadPool;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The end card with the ad's companion image, which is loaded and then also gives the ad its theme.
 */
public class ImageAdRenderer extends DefaultAdRenderer {
    public final AdImageInfo imageInfo;

    public ImageAdRenderer(VideoInterstitialAd adSession, NativeAdView adContainer, AdCountDownButton countDownButton,
                           AdConfig config, AdImageInfo imageInfo) {
        super(adSession, adContainer, countDownButton, config);
        this.imageInfo = imageInfo;
    }

    @Override
    public View createMediaView() {
        final ImageView image = container.findViewById(R.id.dalmeria_ad_image);
        final String url = imageInfo.url;
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap == null) {
                    return;
                }
                // Views may only be changed on the main thread, so the bitmap is posted back
                // before it is set.
                MainHandler.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        image.setImageBitmap(bitmap);
                        adSession.applyTheme(bitmap);
                    }
                });
            }
        });
        return image;
    }

    /**
     * Returns null on any exception, such as a bad URL or a timeout, and connect and read each
     * wait at most 10 s. decodeStream can also give null for data that is not an image, which
     * createMediaView treats the same way.
     */
    static Bitmap load(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
