/*
 * Checks that a reward passed to the rewarded-video interceptor reaches the
 * RewardedVideoSmashListener nested two fields inside a LevelPlay ad. The test builds the ad
 * around a counting Smash, wraps it in an AdInfo with index 1, calls onReward once and expects
 * exactly one reward counted.
 */
package p.haeg.adsdk

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An ironSource reward reaches the smash listener found in the ad. */
@RunWith(RobolectricTestRunner::class)
class RewardInterceptorTest {
    private class Smash : RewardedVideoSmashListener {
        var rewards = 0
        /**
         * Counts calls, so the assertion tells one delivery from none or from a duplicate.
         */
        override fun onRewardedVideoAdRewarded() { rewards++ }
    }

    private class Inner(val listener: RewardedVideoSmashListener)
    private class LevelPlayAd(val inner: Inner)

    @Test
    fun rewardIsPassedToTheSmashListener() {
        val smash = Smash()
        val ad = LevelPlayAd(Inner(smash))
        val info = AdInfo(AdSdk.LEVELPLAY, ad, AdFormat.REWARDED).apply { index = 1 }

        /**
         * The !! makes the test fail with a NullPointerException if create returns null for these
         * params.
         */
        RewardedVideoInterceptor.create(RewardInterceptorParams(info))!!.onReward(ad)

        assertEquals(1, smash.rewards)
    }
}
