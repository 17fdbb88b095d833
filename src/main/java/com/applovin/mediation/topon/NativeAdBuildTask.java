/*
 * Finishes a MAX native ad builder on a background executor, then posts a NativeAdDeliveryTask to
 * the UI thread to deliver it. It waits up to five seconds for the icon. When the network material
 * has no media view, it supplies an image view as media. It picks the ad choices view from the
 * first available of a logo view, a logo bitmap or an icon URL, and sets the media aspect ratio.
 */
package com.applovin.mediation.topon;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.anythink.nativead.api.ATNativeImageView;
import com.anythink.nativead.api.ATNativeMaterial;
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.concurrent.TimeUnit;

class NativeAdBuildTask implements Runnable {

    final TopOnMediationAdapter adapter;
    final String iconUrl;
    final MaxNativeAd.Builder builder;
    final View mediaView;
    final String mainImageUrl;
    final ATNativeMaterial material;
    final MaxNativeAdAdapterListener listener;

    NativeAdBuildTask(TopOnMediationAdapter adapter, String iconUrl, MaxNativeAd.Builder builder, View mediaView, String mainImageUrl, ATNativeMaterial material, MaxNativeAdAdapterListener listener) {

        this.adapter = adapter;
        this.iconUrl = iconUrl;
        this.builder = builder;
        this.mediaView = mediaView;
        this.mainImageUrl = mainImageUrl;
        this.material = material;
        this.listener = listener;
    }

    @Override
    public void run() {

        try
        {
            MaxNativeAd.MaxNativeAdImage iconDrawable = null;
            if (!TextUtils.isEmpty(iconUrl)) {
                // get blocks this worker thread for at most 5 seconds; a timeout or fetch error
                // lands in the catch below, and the ad is delivered without an icon.
                Drawable drawable = adapter.createDrawableFuture( iconUrl, adapter.getApplicationContext().getResources() ).get( 5, TimeUnit.SECONDS);
                if (drawable != null) {
                    iconDrawable = new MaxNativeAd.MaxNativeAdImage( drawable );
                }
            }
            // An empty icon URL or a null drawable sets a null icon.
            builder.setIcon( iconDrawable );
        }
        catch ( Throwable th )
        {
            adapter.log( "Failed to fetch icon image from URL: " + iconUrl, th );
        }

        // Replaces the null media view put on the builder in notifyNativeAdLoaded; with neither a
        // media view nor an image URL the ad has no media.
        if ((mediaView == null) && !TextUtils.isEmpty(mainImageUrl)) {
            ATNativeImageView imageView = new ATNativeImageView(adapter.getApplicationContext());
            imageView.setImage(mainImageUrl);
            builder.setMediaView(imageView);
        }

        View adLogo = material.getAdLogoView();
        if (adLogo != null) {
            builder.setOptionsView( adLogo );
        } else {
            Bitmap bitmap = material.getAdLogo();
            if (bitmap != null) {
                ImageView imageView = new ImageView(adapter.getApplicationContext());
                imageView.setImageBitmap(bitmap);
                builder.setOptionsView(imageView);
            } else {
                String iconUrl = material.getAdChoiceIconUrl();
                if (!TextUtils.isEmpty(iconUrl)) {
                    ATNativeImageView imageView = new ATNativeImageView(adapter.getApplicationContext());
                    imageView.setImage(iconUrl);
                    builder.setOptionsView(imageView);
                }
            }
        }

        int mainImageWidth = material.getMainImageWidth();
        int mainImageHeight = material.getMainImageHeight();
        // Both sides must be positive, which also keeps the division away from zero; 1280 by 720
        // gives about 1.78, and otherwise no ratio is set.
        if (mainImageWidth > 0 && mainImageHeight > 0) {
            float aspectRatio = (mainImageWidth / (float) mainImageHeight);
            builder.setMediaContentAspectRatio( aspectRatio );
        }

        AppLovinSdkUtils.runOnUiThread(new NativeAdDeliveryTask( this ));
    }
}
