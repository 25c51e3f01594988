package pdf

import java.io.ByteArrayOutputStream

/** A value of a PDF object graph: a name, a dictionary or a stream. */
open class ResourceObject

/** A PDF name such as /Type; one object per name. */
class ResourceKeyTable private constructor(val name: String) : ResourceObject() {
    override fun toString() = "/$name"

    companion object {
        private val names = HashMap<String, ResourceKeyTable>()

        @JvmStatic
        fun forName(name: String) = synchronized(names) { names.getOrPut(name) { ResourceKeyTable(name) } }

        @JvmField val TYPE = forName("Type")
        @JvmField val SUBTYPE = forName("Subtype")
        @JvmField val XOBJECT = forName("XObject")
        @JvmField val IMAGE = forName("Image")
        @JvmField val FILTER = forName("Filter")
        @JvmField val BITS_PER_COMPONENT = forName("BitsPerComponent")
        @JvmField val WIDTH = forName("Width")
        @JvmField val HEIGHT = forName("Height")
        @JvmField val COLORSPACE = forName("ColorSpace")
    }
}

/** A PDF dictionary: names to values. Setting null removes the entry. */
open class ResourceDictionary : ResourceObject() {
    val items = LinkedHashMap<ResourceKeyTable, Any>()

    fun setItem(key: ResourceKeyTable, value: ResourceObject?) {
        if (value == null) items.remove(key) else items[key] = value
    }

    fun setInt(key: ResourceKeyTable, value: Int) {
        items[key] = value
    }
}

/** A PDF stream: its dictionary and its raw bytes. */
class ResourceStore : ResourceDictionary() {
    var bytes = ByteArray(0)

    fun openRawOutput() = ResourceWriter(this)
}

/** Writes a stream's raw bytes; they are stored in the stream when it closes. */
class ResourceWriter(private val store: ResourceStore) : ByteArrayOutputStream() {
    override fun close() {
        store.bytes = toByteArray()
    }
}
