// Stand-in for the analytics SDK's start-up hook: nothing is recorded or sent.
package analytics.startup

import android.app.Activity

object AnalyticsInit {
    @JvmStatic
    fun attach(activity: Activity) {
    }
}
