// Stand-in for the Vungle interstitial mediation adapter: it only holds the mediation listener
// that ad events are forwarded to.
package com.vungle.mediation

import java.util.Optional

class VungleInterstitialAdapter {
    var listener: Listener? = null

    interface Listener {
        fun onAdClicked(adapter: VungleInterstitialAdapter)
        fun onAdClosed(adapter: VungleInterstitialAdapter)
        fun onAdFailedToLoad(adapter: VungleInterstitialAdapter, error: Any)
        fun onAdLeftApplication(adapter: VungleInterstitialAdapter)
        fun onAdLoaded(adapter: VungleInterstitialAdapter)
        fun onAdOpened(adapter: VungleInterstitialAdapter)
    }

    companion object {
        // The listener or null, as the SDK's Java accessor gives it (a platform type for callers)
        @JvmStatic
        fun listenerOf(adapter: VungleInterstitialAdapter) = Optional.ofNullable(adapter.listener).orElse(null)
    }
}
