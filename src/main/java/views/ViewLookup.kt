package views

import android.view.View

/** Finds a view by id in an inflated layout, or null when the layout lacks it. */
object ViewLookup {
    @JvmStatic
    fun findChildViewById(id: Int, view: View): View? = view.findViewById(id)
}
