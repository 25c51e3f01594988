package work

/** A unit of work and the constraints it asks for. */
class WorkItem(
    val id: String,
    val requiresCharging: Boolean = false,
    val requiresBatteryNotLow: Boolean = false,
    val requiresStorageNotLow: Boolean = false,
    val networkType: Int = NOT_REQUIRED
) {
    companion object {
        const val NOT_REQUIRED = 0
        const val CONNECTED = 1
        const val UNMETERED = 2
        const val NOT_ROAMING = 3
        const val METERED = 4
    }
}

/** The trackers that the constraint controllers read. */
class TrackerSet(val batteryCharging: Any?, val batteryNotLow: Any?, val storage: Any?, val network: Any?)
