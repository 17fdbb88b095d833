/*
 * A successful NativeAdResult that pairs response data with a native ad item typed by V.
 */
package com.solrivia.mobile.nativeads

import com.solrivia.mobile.ResponseData

data class NativeAdSuccess<V : Any>(
    val responseData: ResponseData,
    val nativeAdItem: BaseNativeAdItem<V>
) : NativeAdResult<V>()
