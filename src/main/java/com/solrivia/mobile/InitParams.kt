/*
 * Holds the options passed to SDK initialization; sdkPlugin defaults to ANDROID.
 */
package com.solrivia.mobile

import com.solrivia.credentials.SdkPlugin

data class InitParams(
    val sdkPlugin: SdkPlugin = SdkPlugin.ANDROID
)
