/*
 * Dagger module that builds the bid, event and ping services as singletons, taking Context,
 * HttpClient, LogService, BidSuccessLogHolder and EventServiceParamsProvider from elsewhere in the
 * graph. Dependencies chain through parameters: PingEventWebService feeds PingService, which
 * together with LastRefreshIpTimestampHolder feeds PingScheduler. SendEventService feeds
 * EventService. The web, app, device and cache services feed BidService.
 */
package com.solrivia.bidservice.di

import android.content.Context
import com.solrivia.bidservice.AndroidAppDataService
import com.solrivia.bidservice.AndroidDeviceDataService
import com.solrivia.bidservice.AppDataService
import com.solrivia.bidservice.BidService
import com.solrivia.bidservice.BidServiceImpl
import com.solrivia.bidservice.DefaultResponseCache
import com.solrivia.bidservice.DeviceDataService
import com.solrivia.bidservice.ResponseCache
import com.solrivia.bidservice.openrtb.BidWebService
import com.solrivia.bidservice.openrtb.BidWebServiceImpl
import com.solrivia.mobile.eventService.EventServiceParamsProvider
import com.solrivia.mobile.eventService.eventService.DefaultEventService
import com.solrivia.mobile.eventService.eventService.EventService
import com.solrivia.mobile.eventService.sendEventService.SendEventService
import com.solrivia.mobile.eventService.sendEventService.SendEventServiceImpl
import com.solrivia.mobile.lastRefreshIpTimestampHolder.LastRefreshIpTimestampHolder
import com.solrivia.mobile.lastRefreshIpTimestampHolder.LastRefreshIpTimestampHolderImpl
import com.solrivia.mobile.logservice.LogService
import com.solrivia.mobile.logservice.bidSuccessLogHolder.BidSuccessLogHolder
import com.solrivia.mobile.pingScheduler.PingScheduler
import com.solrivia.mobile.pingScheduler.PingSchedulerImpl
import com.solrivia.mobile.pingWebService.PingEventWebService
import com.solrivia.mobile.pingWebService.PingEventWebServiceImpl
import com.solrivia.mobile.pingWebService.pingService.DefaultPingService
import com.solrivia.mobile.pingWebService.pingService.PingService
import dagger.Module
import dagger.Provides
import io.ktor.client.HttpClient
import javax.inject.Singleton

@Module
class BidServiceModule {

    /**
     * One DefaultResponseCache per component, so BidServiceImpl and any other injector of
     * ResponseCache see the same cached responses and bid floors.
     */
    @Singleton
    @Provides
    fun providesResponseCache(): ResponseCache {
        return DefaultResponseCache()
    }

    /**
     * Receives the singleton LastRefreshIpTimestampHolder, the same instance PingScheduler gets,
     * so both services share one holder.
     */
    @Singleton
    @Provides
    fun providesDeviceDataService(
        context: Context,
        lastRefreshIpTimestampHolder: LastRefreshIpTimestampHolder,
    ): DeviceDataService {
        return AndroidDeviceDataService(context, lastRefreshIpTimestampHolder)
    }

    @Singleton
    @Provides
    fun providesAppDataService(context: Context): AppDataService {
        return AndroidAppDataService(context)
    }

    @Singleton
    @Provides
    fun providesBidWebService(
        httpClient: HttpClient,
        logService: LogService,
    ): BidWebService {
        // This URL equals BidWebServiceImpl.DEFAULT_BID_URL but is a separate literal, so changing
        // one does not change the other.
        return BidWebServiceImpl(
            url = "https://ortb.adexchange.example/bid",
            httpClient = httpClient,
            logService = logService,
        )
    }

    /**
     * A single SendEventService reuses the injected HttpClient, and DefaultEventService below is
     * its consumer in this module.
     */
    @Singleton
    @Provides
    fun providesSendEventService(httpClient: HttpClient): SendEventService {
        return SendEventServiceImpl(httpClient)
    }

    @Singleton
    @Provides
    fun providesPingEventWebService(httpClient: HttpClient): PingEventWebService {
        return PingEventWebServiceImpl(httpClient)
    }

    @Singleton
    @Provides
    fun providesEventService(
        context: Context,
        sendEventService: SendEventService,
        paramsProvider: EventServiceParamsProvider,
    ): EventService {
        return DefaultEventService(context, sendEventService, paramsProvider)
    }

    /**
     * Gets the same ResponseCache and DeviceDataService singletons as every other consumer in this
     * component.
     */
    @Singleton
    @Provides
    fun providesBidService(
        bidWebService: BidWebService,
        appDataService: AppDataService,
        deviceDataService: DeviceDataService,
        responseCache: ResponseCache,
        bidSuccessLogHolder: BidSuccessLogHolder,
    ): BidService =
        BidServiceImpl(
            bidWebService,
            appDataService,
            deviceDataService,
            responseCache,
            bidSuccessLogHolder,
        )

    /**
     * PingService wraps the PingEventWebService singleton and is itself the one PingScheduler
     * receives.
     */
    @Singleton
    @Provides
    fun providesPingService(
        pingEventWebService: PingEventWebService,
    ): PingService =
        DefaultPingService(
            pingEventWebService,
        )

    @Singleton
    @Provides
    fun providesLastRefreshIpTimestampHolder(): LastRefreshIpTimestampHolder =
        LastRefreshIpTimestampHolderImpl()

    @Singleton
    @Provides
    fun providesPingScheduler(
        pingService: PingService,
        lastRefreshIpTimestampHolder: LastRefreshIpTimestampHolder,
    ): PingScheduler =
        PingSchedulerImpl(
            pingService,
            lastRefreshIpTimestampHolder
        )
}
