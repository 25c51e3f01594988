package inject

/** Makes its value on the first get and keeps it. */
class LazyProvider(create: () -> Any?) {
    private val value by lazy(create)

    fun get() = value
}
