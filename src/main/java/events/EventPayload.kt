package events

import android.os.Bundle

/** An analytics event: its name and parameters. A copy gets its own parameters. */
class EventPayload(val name: String, val params: Bundle) {
    constructor(other: EventPayload) : this(other.name, Bundle(other.params))
}
