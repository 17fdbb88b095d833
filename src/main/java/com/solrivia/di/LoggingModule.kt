/*
 * Provides the logging objects as singletons, so LoggingUtils and other consumers such as
 * CleanupManager see the same LogService and BidSuccessLogHolder instance within one component.
 */
package com.solrivia.di

import com.solrivia.mobile.logservice.DefaultLogService
import com.solrivia.mobile.logservice.LogService
import com.solrivia.mobile.logservice.LoggingUtils
import com.solrivia.mobile.logservice.LoggingUtilsImpl
import com.solrivia.mobile.logservice.bidSuccessLogHolder.BidSuccessLogHolder
import com.solrivia.mobile.logservice.bidSuccessLogHolder.BidSuccessLogHolderImpl

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class LoggingModule {
    @Provides
    @Singleton
    fun provideLoggingUtils(
        logService: LogService,
        bidSuccessLogHolder: BidSuccessLogHolder
    ): LoggingUtils {
        return LoggingUtilsImpl(
            logService = logService,
            bidSuccessLogHolder = bidSuccessLogHolder
        )
    }

    @Provides
    @Singleton
    fun providesLogService(
        defaultLogService: DefaultLogService
    ): LogService {
        // Binds the interface to DefaultLogService, which Dagger obtains from elsewhere in the
        // graph; the singleton scope here keeps one LogService per component.
        return defaultLogService
    }
    @Provides
    @Singleton
    fun providesBidSuccessLogHolder(): BidSuccessLogHolder {
        return BidSuccessLogHolderImpl()
    }

}
