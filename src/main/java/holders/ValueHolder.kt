package holders

/** A value, with the type of role it plays. */
class ValueHolder(val value: Any?, val type: Int)
