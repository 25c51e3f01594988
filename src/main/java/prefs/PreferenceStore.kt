/*
 * Opens the private "blytics" preferences once, when the store is constructed.
 */
package prefs

import android.content.Context

/** The analytics preferences. */
class PreferenceStore(context: Context) {
    val preferences = context.getSharedPreferences("blytics", Context.MODE_PRIVATE)!!
}
