package com.solrivia.mobile.rewardedads

import android.app.Activity
import com.solrivia.credentials.AdFormatConfig
import com.solrivia.credentials.AdNetworkConfig
import com.solrivia.mobile.credentialsHolder.CredentialsHolder
import com.solrivia.mobile.interstitialads.BaseInterstitialAd
import com.solrivia.mobile.legacy.configuration.AdUnitConfiguration

public class RewardedAd : BaseInterstitialAd {
    /**
     * Initialization is required to make Ad available.
     */
    public constructor(activity: Activity) : super(activity)

    /**
     * Callback that gets invoked when the user is viewed the ad.
     * Set it to execute actions in response to the user viewing the ad.
     */
    override var onClosed: (() -> Unit)?
        get() = super.onClosed
        set(value) {
            // The caller's callback is kept aside, and the base class gets the wrapper that also
            // fires onRewarded.
            _onClosed = value
            super.onClosed = _onClosedRewarded
        }

    /**
     * Callback that gets invoked when the user is rewarded.
     * Set it to execute actions in response to the user being rewarded for viewing the ad.
     */
    public var onRewarded: (() -> Unit)? = null
        set(value) {
            field = value
            // Installing the wrapper here as well makes onRewarded fire on close even when
            // onClosed is never set.
            super.onClosed = _onClosedRewarded
        }

    override fun createAdUnitConfiguration(): AdUnitConfiguration =
        AdUnitConfiguration.createRewardedAdUnitConfiguration()

    override fun isRewarded(): Boolean = true

    override fun getAdFormatConfig(): AdFormatConfig? =
        CredentialsHolder.credentialsResponse?.rewardAdFormatConfig

    override fun getAdNetworkConfig(): AdNetworkConfig? =
        CredentialsHolder.credentialsResponse?.rewardedConfig

    override fun getAdFormat(): String = "reward"

    private var _onClosed: (() -> Unit)? = null

    /**
     * Runs the close callback first, then the reward, so onRewarded is tied to the ad closing.
     */
    private val _onClosedRewarded = {
        _onClosed?.invoke()
        onRewarded?.invoke()
        Unit
    }
}
