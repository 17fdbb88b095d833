/*
 * Lets callers start IP reporting through a callback, stop it, and clear it.
 */
package com.solrivia.mobile.pingScheduler

interface PingScheduler {
    fun start(onIpUpdated: (String) -> Unit)
    fun stop()
    fun clear()
}
