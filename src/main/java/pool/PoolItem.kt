package pool

/** A pooled item and the buffers it holds while in use. */
class PoolItem {
    var buffer: Any? = null
    var header: Any? = null
}
