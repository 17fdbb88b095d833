/*
 * Sealed result type of a native ad load, subtyped by NativeAdFailure.
 */
package com.solrivia.mobile.nativeads

sealed class NativeAdResult<V>
