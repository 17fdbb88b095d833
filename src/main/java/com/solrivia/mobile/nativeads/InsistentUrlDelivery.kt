/*
 * Sends queued URLs as GET requests from a single background coroutine and moves failed items to
 * the back of the queue until their tries run out. deliver appends under the list's lock and
 * starts the coroutine only when none is running. The coroutine works through the queue from the
 * front and clears its job under that same lock once the queue is empty.
 */
package com.solrivia.mobile.nativeads

import io.ktor.client.HttpClient
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class InsistentUrlDelivery(
    private val httpClient: HttpClient = HttpClient(),
    private val retryWaitMills: Long = TOTAL_RETRY_WAIT_INTERVAL_MILLISECONDS
) {
    private val urls: MutableList<UrlItem> = mutableListOf()
    private var job: Job? = null

    /**
     * Both the append and the job check run under the lock. An item added while the loop is
     * finishing is therefore either seen by that loop or starts a new one.
     */
    fun deliver(urlItem: UrlItem) {
        synchronized(urls) {
            urls.add(urlItem)
            startDelivery()
        }
    }

    private fun startDelivery() {
        if (job != null) return
        job = CoroutineScope(Dispatchers.IO).launch {
            while (synchronized(urls) { urls.isNotEmpty() } && isActive) {
                val urlItem = synchronized(urls) { urls.removeAt(0) }
                // An item with three recorded failures is dropped without a callback. With
                // retryTimes 0, 1 and 2 it gets one request each; after the third failure the
                // count is 3, so the next time it is taken from the queue it is skipped.
                if (urlItem.retryTimes < TOTAL_RETRY_TIMES) {
                    var httpResponse: HttpResponse? = null
                    runCatching {
                        httpResponse = httpClient.request {
                            url(urlItem.url)
                            method = HttpMethod.Get
                        }
                    }
                    // A thrown request leaves httpResponse null, which counts as a failure just
                    // like a non-2xx status.
                    val success = httpResponse?.status?.isSuccess() == true
                    if (success) {
                        urlItem.onDelivered?.invoke()
                    } else {
                        // Failed deliveries go back to the end of the queue
                        urlItem.retryTimes++
                        synchronized(urls) { urls.add(urlItem) }
                    }
                }

                // Clearing job under the lock ends this loop and lets the next deliver call start a
                // new one. The wait follows every item, success or not, while the queue is non-empty.
                val drained = synchronized(urls) {
                    if (urls.isEmpty()) job = null
                    urls.isEmpty()
                }
                if (drained) {
                    break
                } else {
                    delay(retryWaitMills)
                }
            }
        }
    }

    companion object {
        const val TOTAL_RETRY_WAIT_INTERVAL_MILLISECONDS: Long = 10000
        const val TOTAL_RETRY_TIMES: Int = 3
    }
}
