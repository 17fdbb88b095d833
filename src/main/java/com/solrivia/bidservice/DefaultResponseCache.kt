/*
 * Caches one bid response and one last bid floor per ad format, keyed by the format's toString, so
 * a null format uses the key "null". Each put schedules its own expiry on the default dispatcher:
 * after adExpireTimeout ms it removes and invokes the key's expiration subscriber, then drops the
 * entry. put, remove and subscribeOnExpiration return before their coroutine runs, so an immediate
 * get may not see their effect.
 */
package com.solrivia.bidservice

import com.solrivia.bidservice.openrtb.response.BidResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

/**
 * Default implementation of ResponseCache.
 * Constructor of this class takes an amount of time after which a cached ad response will expire.
 */
class DefaultResponseCache(private val adExpireTimeout: Long = 60 * 1000) : ResponseCache {

    private val cache: MutableMap<String, BidResponse> = ConcurrentHashMap()

    private val expirationSubscribers: MutableMap<String, (AdFormat?) -> Unit> = ConcurrentHashMap()

    private val cacheScope = CoroutineScope(Dispatchers.Default)

    private var lastBidFloors: MutableMap<String, Double> = ConcurrentHashMap()

    override fun put(adFormat: AdFormat?, bidResponse: BidResponse) {
        cacheScope.launch {
            val key = adFormat.toString()

            cache[key] = bidResponse

            delay(adExpireTimeout)

            // A newer put for this key owns the entry and its expiry; a removed entry still expires.
            val current = cache[key]
            if (current != null && current !== bidResponse) return@launch

            // Removing before invoking makes each subscription fire at most once, so callers must
            // resubscribe for later expiries.
            val subscriber = expirationSubscribers.remove(key)

            subscriber?.invoke(adFormat)

            // Dropped only after the callback, so the subscriber can still read the expiring
            // entry.
            cache.remove(key)
        }
    }

    /**
     * Checks formats in list order; with [A, B] and only B cached it returns B's response, and
     * null if none match.
     */
    override suspend fun get(adFormats: List<AdFormat>): BidResponse? {
        return withContext(cacheScope.coroutineContext) {
            adFormats.forEach { adFormat ->
                val key = adFormat.toString()
                if (cache.containsKey(key)) {
                    return@withContext cache[key]
                }
            }
            return@withContext null
        }
    }

    override fun remove(adFormats: List<AdFormat>) {
        cacheScope.launch {
            adFormats.forEach { adFormat ->
                cache.remove(adFormat.toString())
            }
        }
    }

    override fun subscribeOnExpiration(adFormats: List<AdFormat>, subscriber: (AdFormat?) -> Unit) {
        cacheScope.launch {
            adFormats.forEach { adFormat ->
                expirationSubscribers[adFormat.toString()] = subscriber
            }
        }
    }

    /**
     * Written synchronously and overwritten on each call; floors never expire.
     */
    override fun setLastBidFloor(adFormat: AdFormat?, bidFloor: Double) {
        lastBidFloors[adFormat.toString()] = bidFloor
    }

    override fun getLastBidFloor(adFormats: List<AdFormat>): Double? {
        adFormats.forEach { adFormat ->
            val key = adFormat.toString()
            if (lastBidFloors.containsKey(key)) {
                return lastBidFloors[key]
            }
        }
        return null
    }
}
