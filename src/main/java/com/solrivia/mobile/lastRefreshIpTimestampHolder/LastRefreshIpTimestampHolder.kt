package com.solrivia.mobile.lastRefreshIpTimestampHolder

/** The time of the last IP refresh by the ping scheduler; it goes out in the bid request's device.ext. */
interface LastRefreshIpTimestampHolder {
    fun update()

    /** Null before the first refresh. */
    fun getCurrentTimeMillis(): Long?
}

class LastRefreshIpTimestampHolderImpl : LastRefreshIpTimestampHolder {
    @Volatile
    private var lastRefresh: Long? = null

    override fun update() {
        lastRefresh = System.currentTimeMillis()
    }

    override fun getCurrentTimeMillis(): Long? = lastRefresh
}
