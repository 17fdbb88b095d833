package com.appharbr.sdk.engine

/**
 * The ad networks and mediators the SDK knows, with the ids the remote config uses for them.
 */
enum class AdSdk(val id: Int, private val displayName: String) {
    NONE(0, "None"),
    ADMOB(1, "AdMob"),
    GAM(2, "GAM"),
    MAX(3, "MAX"),
    ADMOST(4, "AdMost"),
    GRAVITE(5, "Gravite"),
    LEVELPLAY(6, "LevelPlay"),
    APPLOVIN(7, "AppLovin"),
    NIMBUS(8, "Nimbus"),
    BID_MACHINE(9, "BidMachine"),
    BIGO_ADS(10, "BigoAds"),
    PANGLE(11, "Pangle"),
    MYTARGET(12, "myTarget"),
    PREBID(13, "Prebid"),
    UNITY(14, "Unity"),
    ADCOLONY(15, "AdColony"),
    OPEN_WRAP_DFP(16, "OpenWrapDfp");

    fun getName(): String = displayName

    companion object {
        /** The network with the given config id, or NONE for an unknown id. */
        @JvmStatic
        fun valueFrom(id: Int): AdSdk = entries.firstOrNull { it.id == id } ?: NONE
    }
}
