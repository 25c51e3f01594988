package charsets

import java.nio.charset.Charset

object TextCharsets {
    @JvmField
    val defaultCharset: Charset = Charset.defaultCharset()
}
