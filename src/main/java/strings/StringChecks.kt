package strings

import java.util.Locale

object StringChecks {
    /** Whether the file name has the type's extension: "a.JPG" matches "jpg", "a.jpeg" does not. */
    @JvmStatic
    fun matchesType(name: String, type: String) = name.lowercase(Locale.ROOT).endsWith(".$type")
}
