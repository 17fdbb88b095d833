/*
 * Ties the GAM base config to the rewarded-interstitial cache type.
 */
package p.haeg.adsdk

import org.json.JSONObject

class GamRewardedInterstitialConfig(
    adMobObj: JSONObject?,
) : BaseGamAdConfig(adMobObj, AdCacheType.GAM_REWARDED_INTERSTITIAL_CID)
