package prefs

import android.content.Context
import android.content.SharedPreferences

/** The "MyPREF" preferences that the screens share. */
object MyPref {
    /** An editor of the "MyPREF" preferences. */
    @JvmStatic
    fun edit(context: Context): SharedPreferences.Editor = context.getSharedPreferences("MyPREF", Context.MODE_PRIVATE).edit()
}
