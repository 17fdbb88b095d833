/*
 * Sealed outcome of NativeAdService.load, subtyped by NativeAdServiceSuccess and
 * NativeAdServiceFailure.
 */
package com.solrivia.mobile.nativeads

internal sealed class NativeAdServiceResult
