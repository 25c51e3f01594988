// Stand-ins for the Vungle ad SDK's ad, ad-listener and error types: no ads are loaded or shown.
package com.vungle.ads

open class BaseAd

class VungleError(val code: Int, message: String) : Exception(message)

interface BaseAdListener {
    fun onAdClicked(baseAd: BaseAd)
    fun onAdEnd(baseAd: BaseAd)
    fun onAdFailedToLoad(baseAd: BaseAd, error: VungleError)
    fun onAdFailedToPlay(baseAd: BaseAd, error: VungleError)
    fun onAdImpression(baseAd: BaseAd)
    fun onAdLeftApplication(baseAd: BaseAd)
    fun onAdLoaded(baseAd: BaseAd)
    fun onAdStart(baseAd: BaseAd)
}
