// Stand-in for the ad SDK's "interstitial on the next screen" call: no ad is shown.
package ads

import android.app.Activity

object InterstitialAds {
    @JvmStatic
    fun showOnNextScreen(activity: Activity) {
    }
}
