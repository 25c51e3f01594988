package streams

import java.io.InputStream
import java.io.OutputStream

object AppHelper {
    @JvmStatic
    fun copyStream(input: InputStream, output: OutputStream) = input.copyTo(output)
}
