/*
 * Failure case of NativeAdResult, carrying only an error message.
 */
package com.solrivia.mobile.nativeads

data class NativeAdFailure<V>(val error: String) : NativeAdResult<V>()
