// Stand-in for the ad SDK's preload hook: no ads are fetched.
package preload.startup

import android.app.Activity

object AppPreloader {
    @JvmStatic
    fun process(activity: Activity) {
    }
}
