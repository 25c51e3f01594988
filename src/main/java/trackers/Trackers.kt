package trackers

/** Holds the latest state of something the device reports: battery, storage or network. */
open class StateTracker(@Volatile var state: Any?) {
    fun readState() = state
}

/** A tracker fed by a system broadcast (battery low or okay). */
class BroadcastTracker(state: Any?) : StateTracker(state)

/** The network as the trackers see it. */
class NetworkState(val isConnected: Boolean, val isMetered: Boolean, val isNotRoaming: Boolean)
