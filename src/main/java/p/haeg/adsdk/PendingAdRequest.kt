package p.haeg.adsdk

import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Puts itself between a loaded ad and the paid-event listener the publisher set on it: paid events
 * still reach that listener, after the ad's pending events are handled. cancel() puts the
 * publisher's listener back.
 */
class PendingAdRequest(
    private val controllerStart: () -> OnPaidEventListener?,
    private val controllerStop: (OnPaidEventListener?) -> Unit,
    private val scope: CoroutineScope,
    private val eventBridge: EventBus
) {
    private val original: OnPaidEventListener? = controllerStart()

    init {
        controllerStop(OnPaidEventListener { value -> onPaid(value) })
    }

    private fun onPaid(value: AdValue) {
        scope.launch {
            eventBridge.awaitEventJobs(EventType.values()) {
                MainThreadRunner.runOnMainThread { original?.onPaidEvent(value) }
            }
        }
    }

    fun cancel() {
        controllerStop(original)
    }
}

/** Reads the paid-event listener of a rewarded interstitial. */
class ControllerStartAction(private val ad: RewardedInterstitialAd) : () -> OnPaidEventListener? {
    override fun invoke(): OnPaidEventListener? = ad.onPaidEventListener
}

/** Sets the paid-event listener of a rewarded interstitial. */
class ControllerStopAction(private val ad: RewardedInterstitialAd) : (OnPaidEventListener?) -> Unit {
    override fun invoke(listener: OnPaidEventListener?) {
        ad.onPaidEventListener = listener
    }
}
