/*
 * Declares the root Dagger component, which joins the bid service, network, credentials and
 * logging modules under one singleton scope. It is created through the Factory, which binds the
 * Context and SdkPlugin that the modules' providers need. The inject methods fill fields in SDK
 * objects created outside Dagger, while the accessor methods hand out graph objects directly.
 */
package com.solrivia.di

import android.content.Context

import com.solrivia.bidservice.di.BidServiceModule
import com.solrivia.credentials.SdkPlugin
import com.solrivia.credentials.di.RotatorModule
import com.solrivia.mobile.Initialization
import com.solrivia.mobile.bannerads.BannerView
import com.solrivia.mobile.eventService.eventService.EventService
import com.solrivia.mobile.interstitialads.BaseInterstitialAd
import com.solrivia.mobile.logservice.LogService
import com.solrivia.mobile.logservice.LoggingUtils
import com.solrivia.mobile.logservice.bidSuccessLogHolder.BidSuccessLogHolder
import com.solrivia.mobile.nativeads.NativeAd
import com.solrivia.mobile.pingScheduler.PingScheduler

import dagger.BindsInstance
import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(
    modules = [
        BidServiceModule::class,
        NetworkModule::class,
        RotatorModule::class,
        LoggingModule::class
    ]
)
interface SolriviaMobileComponent {
    fun inject(initialization: Initialization)
    fun inject(bannerView: BannerView)
    fun inject(nativeAd: NativeAd)
    fun inject(interstitialAd: BaseInterstitialAd)
    fun inject(loggingUtils: LoggingUtils)
    fun eventService(): EventService
    fun logService(): LogService
    fun loggingUtils(): LoggingUtils
    fun bidSuccessLogHolder(): BidSuccessLogHolder
    fun pingScheduler(): PingScheduler
    fun cleanupManager(): CleanupManager
    @Component.Factory
    interface Factory {
        /**
         * plugin defaults to SdkPlugin.ANDROID for Kotlin callers that pass only a Context.
         */
        fun create(@BindsInstance context: Context, @BindsInstance plugin: SdkPlugin = SdkPlugin.ANDROID): SolriviaMobileComponent
    }
}
/**
 * Function type through which code obtains the component on demand.
 */
typealias SolriviaMobileComponentProvider = () -> SolriviaMobileComponent
