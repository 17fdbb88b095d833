/*
 * Clears logging and ping state in a fixed order when the SDK is torn down.
 */
package com.solrivia.di

import com.solrivia.mobile.legacy.LogUtil
import com.solrivia.mobile.logservice.LogService
import com.solrivia.mobile.logservice.bidSuccessLogHolder.BidSuccessLogHolder
import com.solrivia.mobile.pingScheduler.PingScheduler

import javax.inject.Inject

class CleanupManager @Inject constructor(
    private val logService: LogService,
    private val bidSuccessLogHolder: BidSuccessLogHolder,
    private val pingScheduler: PingScheduler,
) {
    fun cleanup() {
        // All three calls share one try, so a failure in an earlier call skips the later ones; the
        // exception is logged and swallowed, never rethrown.
        try {
            logService.cleanup()
            bidSuccessLogHolder.clear()
            pingScheduler.clear()
        } catch (e: Exception) {
            LogUtil.error("CleanupManager error: ${e.message}")
            e.printStackTrace()
        }
    }
}
