/*
 * Holds one native ad's text, image URLs, click URL and tracker lists, all nullable; the empty
 * companion hosts the build extension.
 */
package com.solrivia.mobile.nativeads

data class NativeAdData(
  val title: String? = null,
  val description: String? = null,
  val iconUrl: String? = null,
  val imageUrl: String? = null,
  val callToAction: String? = null,
  val sponsoredBy: String? = null,

  val clickUrl: String? = null,
  val clickTrackers: List<String>? = null,
  val impTrackers: List<String>? = null,
) {
  companion object
}
