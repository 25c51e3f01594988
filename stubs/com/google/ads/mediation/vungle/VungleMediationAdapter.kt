// Stand-in for the Vungle mediation adapter's error mapping.
package com.google.ads.mediation.vungle

import com.vungle.ads.g1_2

object VungleMediationAdapter {
    const val TAG = "VungleMediationAdapter"

    @JvmStatic
    fun getAdError(error: g1_2): Any = "AdError(code=${error.code}, message=${error.message})"
}
