/*
 * Supplies the constraint-tracking log tag and a shared formatter that gives a controller's name.
 */
package worklog

import constraints.ConstraintController

object ConstraintsLog {
    const val TAG = "WM-WorkConstraintsTrack"
}

/** A controller's name, for log lines. */
class ControllerNameFormatter : (Any?) -> CharSequence {
    /**
     * A null or non-controller argument fails the cast.
     */
    override fun invoke(controller: Any?) = (controller as ConstraintController).name

    companion object {
        @JvmField
        val INSTANCE = ControllerNameFormatter()
    }
}
