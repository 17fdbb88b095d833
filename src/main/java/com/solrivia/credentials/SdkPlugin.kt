/*
 * Pairs each SDK plugin constant with a fixed pluginName string. Most names are lowercase words,
 * while UNREAL carries "UE4" as written.
 */
package com.solrivia.credentials

enum class SdkPlugin(val pluginName: String) {
    SDK("sdk"),
    ANDROID("android"),
    ANDROID_TV("androidtv"),
    FIRE_TV("firetv"),
    ADOBE_AIR("air"),
    COCOS2DX("cocos2dx"),
    B4A("b4a"),
    KORONA("korona"),
    MARMALADE("marmalade"),
    PHONEGAP("phonegap"),
    XAMARIN("xamarin"),
    UNITY("unity"),
    CONSTRUCT2("construct2"),
    GAMEMAKER("gamemaker"),
    UNREAL("UE4"),
    MOPUB("mopub"),
    APPLOVIN("applovin"),
    IRONSOURCE("ironsource"),
    ADMOB("admob")
}
