package constraints

import trackers.NetworkState
import trackers.StateTracker
import work.WorkItem

/** Says whether a work item may run as far as one constraint goes, from its tracker's state. */
abstract class ConstraintController(val tracker: StateTracker, val name: String) {
    abstract fun hasConstraint(work: WorkItem): Boolean

    abstract fun isConstrained(state: Any?): Boolean
}

/**
 * Battery, storage and network constraints. type: 0 charging, 1 battery not low, 2 network
 * connected, 3 network unmetered, 4 storage not low. The first, second and last read a flag that
 * is true when the condition holds; the network ones read a NetworkState.
 */
class TrackerConstraint(tracker: StateTracker, val type: Int) : ConstraintController(tracker, NAMES[type]) {
    constructor(tracker: trackers.BroadcastTracker) : this(tracker, 1)

    override fun hasConstraint(work: WorkItem) = when (type) {
        0 -> work.requiresCharging
        1 -> work.requiresBatteryNotLow
        2 -> work.networkType == WorkItem.CONNECTED
        3 -> work.networkType == WorkItem.UNMETERED
        else -> work.requiresStorageNotLow
    }

    override fun isConstrained(state: Any?) = when (type) {
        2 -> !(state as NetworkState).isConnected
        3 -> !(state as NetworkState).isConnected || state.isMetered
        else -> state != true
    }

    companion object {
        val NAMES = arrayOf(
            "BatteryChargingController", "BatteryNotLowController", "NetworkConnectedController",
            "NetworkUnmeteredController", "StorageNotLowController"
        )
    }
}

class RoamingConstraint(tracker: StateTracker) : ConstraintController(tracker, "NetworkNotRoamingController") {
    override fun hasConstraint(work: WorkItem) = work.networkType == WorkItem.NOT_ROAMING

    override fun isConstrained(state: Any?) = !(state as NetworkState).isConnected || !state.isNotRoaming
}

class MeteredConstraint(tracker: StateTracker) : ConstraintController(tracker, "NetworkMeteredController") {
    override fun hasConstraint(work: WorkItem) = work.networkType == WorkItem.METERED

    override fun isConstrained(state: Any?) = !(state as NetworkState).isConnected || !state.isMetered
}
