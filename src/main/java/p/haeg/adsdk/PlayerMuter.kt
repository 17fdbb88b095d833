package p.haeg.adsdk

/** Mutes an ad's video player where the ad's config asks for it. */
interface PlayerMuter

/** For ads without a player: nothing to mute, and no player events to follow. */
class SilentPlayerMuter : PlayerMuter

/** The player of a rewarded ad, found as the request config says. */
class RewardedPlayerMuter(val config: AdRequestConfig) : PlayerMuter
