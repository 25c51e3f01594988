/*
 * Twelve nullable, untyped view slots for the home binding, each null until it is set; flags is
 * stored but not read here.
 */
package common

/** The home screen's content views, held by its binding. */
class BannerViews(val flags: Int) {
    var firstOptionText: Any? = null
    var secondOptionText: Any? = null
    var thirdOptionText: Any? = null
    var fourthOptionText: Any? = null
    var firstIconButton: Any? = null
    var premiumLabel: Any? = null
    var fifthOptionText: Any? = null
    var sixthOptionText: Any? = null
    var premiumGif: Any? = null
    var secondIconButton: Any? = null
    var animatedIcon: Any? = null
    var seventhOptionText: Any? = null
}
