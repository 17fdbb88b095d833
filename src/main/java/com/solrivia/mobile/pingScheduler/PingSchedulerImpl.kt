/*
 * Runs a coroutine loop on the IO dispatcher that pings for the device IP every twenty minutes,
 * records the refresh time and passes the IP to the caller's callback. start launches at most one
 * job at a time. stop cancels that job so start can launch again. clear also cancels the scope
 * itself.
 */
package com.solrivia.mobile.pingScheduler

import com.solrivia.mobile.lastRefreshIpTimestampHolder.LastRefreshIpTimestampHolder
import com.solrivia.mobile.legacy.LogUtil
import com.solrivia.mobile.pingWebService.pingService.PingService
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class PingSchedulerImpl @Inject constructor(
    private val pingService: PingService,
    private val lastRefreshIpTimestampHolder: LastRefreshIpTimestampHolder
) : PingScheduler {

    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var job: Job? = null

    override fun start(onIpUpdated: (String) -> Unit) {
        // A second start while a job exists is ignored, and its callback is never used.
        if (job != null) return
        job = scope.launch {
            while (isActive) {
                try {
                    // Fall back to the IPv4 ping when the first ping returns no IP
                    val ip = pingService.pingEvent(false).ip.let { if (it.isNullOrEmpty()) pingService.pingEvent(true).ip ?: "" else it }
                    lastRefreshIpTimestampHolder.update()
                    onIpUpdated(ip)
                } catch (e: CancellationException) {
                    LogUtil.error("PingScheduler", "Ping scheduler cancelled: ${e.message ?: ""}")
                } catch (e: Exception) {
                    LogUtil.error("PingScheduler", "Ping failed: ${e.message ?: ""}")
                }
                // After a cancellation has been caught above, this delay throws because the job is
                // cancelled, which ends the loop.
                delay(PERIOD_MS)
            }
        }
    }

    override fun stop() {
        job?.cancel()
        // Clearing the reference lets a later start launch a fresh job.
        job = null
    }

    override fun clear() {
        stop()
        scope.cancel()
    }

    private companion object {
        /**
         * 20 × 60 × 1000 = 1,200,000 ms, which is twenty minutes between the end of one attempt
         * and the next.
         */
        const val PERIOD_MS = 20 * 60 * 1000L
    }
}
