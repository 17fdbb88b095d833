/*
 * Loads a native ad either by suspending or by passing the result to a callback.
 */
package com.solrivia.mobile.nativeads

import com.solrivia.mobile.LoadParams

interface NativeAdLoader<V> {
  suspend fun load(loadParams: LoadParams = LoadParams()): NativeAdResult<V>
  fun load(loadParams: LoadParams = LoadParams(), callback: (NativeAdResult<V>) -> Unit)
}
