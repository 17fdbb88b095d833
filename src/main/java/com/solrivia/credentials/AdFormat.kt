/*
 * Ad formats with their wire names; REWARDED is sent as "reward".
 */
package com.solrivia.credentials

enum class AdFormat(val formatName: String) {
    INTERSTITIAL("interstitial"),
    IMAGE("image"),
    VIDEO("video"),
    REWARDED("reward"),
    NATIVE("native"),
    BANNER("banner"),
    AUDIO("audio");
}
