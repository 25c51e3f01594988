// Stand-in for an ad SDK's schedule callback: it ignores the outcome.
package com.applovin.impl.sdk.ad

class g_2(val type: Int) : (Exception?) -> Unit {
    override fun invoke(error: Exception?) {
    }
}
