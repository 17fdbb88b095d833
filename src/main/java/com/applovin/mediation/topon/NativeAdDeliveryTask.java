/*
 * Runs on the UI thread after NativeAdBuildTask, wrapping its finished builder in the adapter's
 * inner TopOnNativeAd and passing it, with no view, to the MAX listener when one was given.
 */
package com.applovin.mediation.topon;

class NativeAdDeliveryTask implements Runnable {

    final NativeAdBuildTask buildTask;

    NativeAdDeliveryTask(NativeAdBuildTask nativeAdBuildTask) {
        this.buildTask = nativeAdBuildTask;
    }

    @Override
    public void run() {

        TopOnMediationAdapter.TopOnNativeAd maxNativeAd = buildTask.adapter.new TopOnNativeAd(buildTask.builder);
        if (buildTask.listener != null) {
            buildTask.listener.onNativeAdLoaded(maxNativeAd, null);
        }
    }
}
