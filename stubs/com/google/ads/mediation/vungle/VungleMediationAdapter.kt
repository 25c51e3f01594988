// Stand-in for the Vungle mediation adapter's error mapping.
package com.google.ads.mediation.vungle

import com.vungle.ads.VungleError

object VungleMediationAdapter {
    const val TAG = "VungleMediationAdapter"

    @JvmStatic
    fun getAdError(error: VungleError): Any = "AdError(code=${error.code}, message=${error.message})"
}
