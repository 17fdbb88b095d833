/*
 * Pairs a URL with an optional delivery callback and a mutable retry counter, which is outside
 * equality.
 */
package com.solrivia.mobile.nativeads

data class UrlItem(val url: String, val onDelivered: (() -> Unit)? = null) {

    var retryTimes = 0
}
