package session

import org.json.JSONObject

/** A session event for the app-quality backend; its text is its JSON form. */
class SessionCallback(val sessionId: String, val eventIndex: Int) {
    override fun toString() = JSONObject().put("session_id", sessionId).put("event_index", eventIndex).toString()
}
