package callbacks

/** A screen that finishes a pending launch once the permission it asked for is granted. */
interface NavigationTarget {
    fun openFromPermission()
}
