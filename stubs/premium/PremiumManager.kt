// Stand-in for the billing service: no store is contacted and it answers unpaid. Only a test's own
// call (billing.purchased = true) makes it answer paid.
package premium

import android.app.Activity

class PremiumManager private constructor() {

    /** The purchase state, as both the stored preferences and the live billing client report it. */
    class Billing {
        var purchased = false

        fun hasActivePurchase() = purchased

        fun isPremium() = purchased
    }

    val billing = Billing()
    val preferences get() = billing

    fun canOfferPremium() = true

    fun onExternalActivityStarted() {
    }

    /** Would show the store's purchase screen; here nothing is bought, so the state stays unpaid. */
    fun showPremiumOffering(activity: Activity) {
    }

    companion object {
        private val instance = PremiumManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
