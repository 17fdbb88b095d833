/*
 * Models a native ad markup payload decoded with kotlinx.serialization, whose assets, link and
 * event trackers may sit at the root or inside a nested native object of the same type. Lazy
 * accessors prefer the root value and fall back to the nested one, then scan the chosen assets for
 * the first match to expose the title, text fields and image URLs.
 */
package com.solrivia.mobile.nativeads

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NativeAdm(
    val native: NativeAdm? = null,
    val assets: List<Asset>? = null,
    val link: Link? = null,
    @SerialName("eventtrackers")
    val eventTrackers: List<EventTrackers>? = null
) {
    /**
     * Values are taken from the root object or, when missing there, from the nested native object
     */
    val actualAssets: List<Asset>? by lazy { assets ?: this.native?.assets }
    /**
     * The first asset with any title object wins, even if its text is null, so a later asset with
     * text is never reached.
     */
    val title: String? by lazy { actualAssets?.firstOrNull { it.title != null }?.title?.text }
    /**
     * Data assets match by numeric type: an asset with data type 2 supplies the description.
     */
    val description: String? by lazy { actualAssets?.firstOrNull { it.data?.type == Data.DATA_TYPE_DESCRIPTION }?.data?.value }
    val callToAction: String? by lazy { actualAssets?.firstOrNull { it.data?.type == Data.DATA_TYPE_CALL_TO_ACTION }?.data?.value }
    val sponsoredBy: String? by lazy { actualAssets?.firstOrNull { it.data?.type == Data.DATA_TYPE_SPONSORED_BY }?.data?.value }
    /**
     * Image types use their own numbering, so 1 means icon here but sponsored-by for data assets.
     */
    val iconUrl: String? by lazy { actualAssets?.firstOrNull { it.image?.type == Data.IMAGE_TYPE_ICON }?.image?.url }
    val imageUrl: String? by lazy { actualAssets?.firstOrNull { it.image?.type == Data.IMAGE_TYPE_MAIN_IMAGE }?.image?.url }


    /**
     * A root link that is present but has null fields still wins over the nested link.
     */
    val actualLink: Link? by lazy { link ?: native?.link }

    val actualEventTrackers: List<EventTrackers>? by lazy { eventTrackers ?: this.native?.eventTrackers }

    @Serializable
    data class Asset(
        val title: Title? = null,
        val data: Data? = null,
        @SerialName("img")
        val image: Image? = null
    )

    @Serializable
    data class Data(
        val value: String? = null,
        val type: Int? = null
    ) {
        companion object {
            const val DATA_TYPE_DESCRIPTION = 2
            const val DATA_TYPE_RATING = 3
            const val DATA_TYPE_CALL_TO_ACTION = 12
            const val DATA_TYPE_SPONSORED_BY = 1

            const val IMAGE_TYPE_ICON = 1
            const val IMAGE_TYPE_MAIN_IMAGE = 3
        }
    }

    @Serializable
    data class Title(val text: String? = null)

    @Serializable
    data class Image(val url: String? = null, val type: Int? = null)

    @Serializable

    data class Link(
        val url: String? = null,
        @SerialName("clicktrackers")
        val clickTrackers: List<String>? = null
    )

    @Serializable
    data class EventTrackers(val url: String? = null)
}
