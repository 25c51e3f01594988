package transportimpl

import transformers.PayloadTransformer
import transport.EventEncoding
import transport.EventPriority
import transport.EventTransportFactory
import transport.TransportEvent

/**
 * Makes named transports. A scheduled event is encoded and put in the outbox for upload, in order;
 * no backend is reachable from here, so the outbox is where events stay.
 */
class DefaultTransportFactory : EventTransportFactory {
    val outbox = ArrayList<Scheduled>()

    class Scheduled(val transportName: String, val encoding: String, val priority: EventPriority, val bytes: ByteArray)

    fun getTransport(name: String, encoding: EventEncoding, transformer: PayloadTransformer) = Transport(name, encoding, transformer)

    inner class Transport(val name: String, val encoding: EventEncoding, val transformer: PayloadTransformer) {
        fun schedule(event: TransportEvent, callback: (Exception?) -> Unit) {
            val bytes = transformer.transform(event.payload)
            synchronized(outbox) { outbox.add(Scheduled(name, encoding.name, event.priority, bytes)) }
            callback(null)
        }
    }
}
