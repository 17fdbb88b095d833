/*
 * Wraps an AdColony interstitial listener so that each library callback reaches the app's own
 * listener, while click, close and open events also drive the adapter's internal tracking. The
 * constructor takes the app's listener from the mediation params and then calls initializeAdapter.
 * getListener exposes the wrapping listener. adLoadListener stays null until the first onOpened,
 * which marks the ad shown and builds an AdOpenedAction. Later clicks and closes report to that
 * action, so a click or close before any open reaches only the app's listener.
 */
package p.haeg.adsdk;

import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.adcolony.interstitial.AdColonyInterstitialWrapper;

public class AdColonyInterstitialAdapter extends AdapterBase<AdColonyInterstitialWrapper> {

    /**
     * Listener supplied by the app through the mediation params; it may be null, and every
     * forwarding call checks for that.
     */
    public final AdColonyInterstitialListener externalListener;
    /**
     * Most overrides call the library's base method first and then forward the same arguments to
     * externalListener; onRequestFilled only forwards.
     */
    public final AdColonyInterstitialListener adColonyListener = new AdColonyInterstitialListener() {
        @Override
        public void onAudioStarted(AdColonyInterstitial adColonyInterstitial) {
            super.onAudioStarted(adColonyInterstitial);
            if (externalListener != null) {
                externalListener.onAudioStarted(adColonyInterstitial);
            }
        }

        @Override
        public void onAudioStopped(AdColonyInterstitial adColonyInterstitial) {
            super.onAudioStopped(adColonyInterstitial);
            if (externalListener != null) {
                externalListener.onAudioStopped(adColonyInterstitial);
            }
        }

        @Override
        public void onClicked(AdColonyInterstitial adColonyInterstitial) {
            super.onClicked(adColonyInterstitial);
            if (adLoadListener != null) {
                adLoadListener.onAdClicked();
            }
            if (externalListener != null) {
                externalListener.onClicked(adColonyInterstitial);
            }
        }

        @Override
        public void onClosed(AdColonyInterstitial adColonyInterstitial) {
            super.onClosed(adColonyInterstitial);
            // Closing reports both the close and a stop to the current AdOpenedAction, in that
            // order.
            if (adLoadListener != null) {
                adLoadListener.onAdClosed();
                adLoadListener.onStop();
            }
            if (externalListener != null) {
                externalListener.onClosed(adColonyInterstitial);
            }
        }

        @Override
        public void onExpiring(AdColonyInterstitial adColonyInterstitial) {
            super.onExpiring(adColonyInterstitial);
            if (externalListener != null) {
                externalListener.onExpiring(adColonyInterstitial);
            }
        }

        @Override
        public void onIAPEvent(AdColonyInterstitial adColonyInterstitial, String s, int i) {
            super.onIAPEvent(adColonyInterstitial, s, i);
            if (externalListener != null) {
                externalListener.onIAPEvent(adColonyInterstitial, s, i);
            }
        }

        @Override
        public void onLeftApplication(AdColonyInterstitial adColonyInterstitial) {
            super.onLeftApplication(adColonyInterstitial);
            if (externalListener != null) {
                externalListener.onLeftApplication(adColonyInterstitial);
            }
        }

        @Override
        public void onOpened(AdColonyInterstitial adColonyInterstitial) {
            super.onOpened(adColonyInterstitial);
            // onShown runs before the listener is rebuilt, and each open replaces adLoadListener
            // with a new AdOpenedAction.
            adEventHandler.onShown();
            // The params bundle the adapter's dispatcher, event bus, AH listener and bidding flag,
            // so the action reports through the same channels as the adapter.
            adLoadListener = new AdOpenedAction(new AdNetworkParams(eventDispatcher, createAdInfo(adReference.get(), null, null), adColonyInterstitial, eventBus, ahListener, inAppBidding));
            adLoadListener.onAdOpened(adColonyInterstitial);
            if (externalListener != null) {
                externalListener.onOpened(adColonyInterstitial);
            }
        }

        @Override
        public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
            if (externalListener != null) {
                externalListener.onRequestFilled(adColonyInterstitial);
            }
        }

        @Override
        public void onRequestNotFilled(AdColonyZone adColonyZone) {
            super.onRequestNotFilled(adColonyZone);
            if (externalListener != null) {
                externalListener.onRequestNotFilled(adColonyZone);
            }
        }
    };

    public AdColonyInterstitialAdapter(MediationParams params) {
        super(params);

        // The cast fails with ClassCastException if the params carry a listener of another type; a
        // null listener passes the cast and turns forwarding off.
        externalListener = (AdColonyInterstitialListener) params.getListener();
        initializeAdapter();
    }

    public AdInfo createAdInfo(AdColonyInterstitialWrapper adColonyInterstitialWrapper, String unitId, Object cid) {
        // Reports ADCOLONY as the network and INTERSTITIAL as the format around the given wrapper.
        return new AdInfo(AdSdk.ADCOLONY, adColonyInterstitialWrapper, AdFormat.INTERSTITIAL);
    }

    /**
     * Pause, resume and stop need no work here; state changes arrive through adColonyListener
     * instead.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    /**
     * Hands out the wrapping listener rather than externalListener, so callbacks pass through the
     * adapter before they reach the app.
     */
    @Override
    public Object getListener() {
        return adColonyListener;
    }
}
