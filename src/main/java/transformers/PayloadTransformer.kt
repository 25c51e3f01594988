package transformers

/** Turns an event's payload into the bytes that are sent: its text, in UTF-8. */
class PayloadTransformer(val owner: Any?, val type: Int) {
    fun transform(payload: Any?) = payload.toString().toByteArray(Charsets.UTF_8)
}
