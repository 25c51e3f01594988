// Stand-in for the ad SDK's "interstitial on the next screen" call: no ad is shown.
package com.bumptech.glide

import android.app.Activity

object d_2 {
    @JvmStatic
    fun G(activity: Activity) {
    }
}
