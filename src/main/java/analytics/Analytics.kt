package analytics

import android.app.Application
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import events.EventPayload
import prefs.PreferenceStore

/** The app's analytics: saved user properties, the listeners told of them, and the event handler made on first use. */
class AnalyticsHolder(application: Application) {
    val preferenceStore: Any? = PreferenceStore(application)
    val listeners: Any? = ArrayList<AnalyticsListener>()
    var handler: Any? = null
}

/** Told of every user property that is set and every event that is delivered. */
interface AnalyticsListener {
    fun onUserProperty(key: String, value: String)

    fun onEvent(event: EventPayload)
}

/**
 * Delivers posted events (what = 1) to the listeners on its own thread. Until that thread's
 * messageHandler exists, posted messages wait in pendingMessages; they are sent when it is made.
 */
class AnalyticsHandler(private val holder: AnalyticsHolder) : HandlerThread("Analytics") {
    var messageHandler: Handler? = null
    val pendingMessages = ArrayList<Message>()

    init {
        start()
    }

    override fun onLooperPrepared() {
        val handler = Handler(looper) { message ->
            @Suppress("UNCHECKED_CAST")
            if (message.what == 1) for (listener in holder.listeners as List<AnalyticsListener>) listener.onEvent(message.obj as EventPayload)
            true
        }
        synchronized(this) {
            messageHandler = handler
            pendingMessages.forEach { handler.sendMessage(it) }
            pendingMessages.clear()
        }
    }
}
