/*
 * Contract for a suspending device-data lookup and a synchronous screen-size pair.
 */
package com.solrivia.bidservice

interface DeviceDataService {
    suspend fun getDeviceData(): DeviceData // async
    fun getScreenVirtualWidthAndHeight(): Pair<Int, Int>
}
