/*
 * Failure outcome of NativeAdService.load, holding an error message.
 */
package com.solrivia.mobile.nativeads

internal data class NativeAdServiceFailure(val error: String) : NativeAdServiceResult()
