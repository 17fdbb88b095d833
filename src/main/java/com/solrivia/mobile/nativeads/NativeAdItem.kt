/*
 * Ties native ad data to an Android View, so tapping the view opens the ad's click URL through
 * openNativeIntent.
 */
package com.solrivia.mobile.nativeads

import android.view.View
import com.solrivia.bidservice.ResponseCache
import com.solrivia.mobile.LoadParams
import com.solrivia.mobile.openNativeIntent

class NativeAdItem(
  loadParams: LoadParams,
  nativeAdData: NativeAdData,
  visibilityDetectorBuilder: AndroidVisibilityDetector.Builder,
  responseCache: ResponseCache
) : BaseNativeAdItem<View>(
  loadParams,
  nativeAdData,
  visibilityDetectorBuilder,
  responseCache
) {

  override fun setClickListener(view: View) {
    view.setOnClickListener { handleClick(it) }
  }

  /**
   * Click trackers fire only when the URL is non-empty and openNativeIntent returns true; a null
   * data or URL yields Unit.
   */
  override fun handleClick(view: View) = nativeAdData?.clickUrl?.let { url ->
    if (url.isNotEmpty() && url.openNativeIntent(view.context)) {
      fireClickTrackers()
    }
  } ?: Unit
}
