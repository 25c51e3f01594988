// Stand-ins for the Vungle ad SDK's ad, ad-listener and error types: no ads are loaded or shown.
package com.vungle.ads

open class A_2

class g1_2(val code: Int, message: String) : Exception(message)

interface P_2 {
    fun onAdClicked(baseAd: A_2)
    fun onAdEnd(baseAd: A_2)
    fun onAdFailedToLoad(baseAd: A_2, error: g1_2)
    fun onAdFailedToPlay(baseAd: A_2, error: g1_2)
    fun onAdImpression(baseAd: A_2)
    fun onAdLeftApplication(baseAd: A_2)
    fun onAdLoaded(baseAd: A_2)
    fun onAdStart(baseAd: A_2)
}
