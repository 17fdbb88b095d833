package com.appharbr.sdk.engine

import android.content.Context
import p.haeg.adsdk.AdSdkRegistry
import p.haeg.adsdk.SdkConfiguration

/**
 * The SDK's entry point: the app initializes it once with its SDK key; the remote config then loads
 * and ads are analysed from then on.
 */
object AppHarbr {
    @Volatile
    private var context: Context? = null

    @JvmStatic
    fun getContext(): Context? = context

    @JvmStatic
    @JvmOverloads
    fun initialize(context: Context, sdkKey: String, configuration: SdkConfiguration = SdkConfiguration()) {
        this.context = context.applicationContext
        AdSdkRegistry.start(sdkKey, configuration)
    }
}
