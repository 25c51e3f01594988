package collections

object ArrayUtils {
    @JvmStatic
    fun <T> listOf(array: Array<T>): List<T> = array.asList()
}

object ListUtils {
    /**
     * Joins the items with their transform. Each bit set in [defaults] takes the default of one
     * value: 1 separator ", ", 2 prefix "", 4 postfix "" (8 and 16, limit and truncation, are unused).
     */
    @JvmStatic
    fun joinToString(
        list: Iterable<*>,
        separator: CharSequence?,
        prefix: CharSequence?,
        postfix: CharSequence?,
        transform: ((Any?) -> CharSequence)?,
        defaults: Int
    ) = list.joinToString(
        if (defaults and 1 != 0) ", " else separator!!,
        if (defaults and 2 != 0) "" else prefix!!,
        if (defaults and 4 != 0) "" else postfix!!,
        transform = transform
    )
}
