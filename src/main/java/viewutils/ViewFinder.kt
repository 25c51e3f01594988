package viewutils

import android.view.View
import views.ViewLookup

/** The screens' view lookup under the name the home and saved-folder screens use. */
object ViewFinder {
    @JvmStatic
    fun find(id: Int, view: View) = ViewLookup.findChildViewById(id, view)
}
