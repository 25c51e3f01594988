package transport

/** How events are encoded on the wire, such as "json". */
class EventEncoding(val name: String)

enum class EventPriority { DEFAULT, VERY_LOW, HIGHEST }

/** An event to send: its payload, priority and optional product data. */
class TransportEvent(val payload: Any?, val priority: EventPriority, val productData: Any?)

/** Makes the transports that events are sent on. */
interface EventTransportFactory
