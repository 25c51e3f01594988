package files

import android.content.Context
import android.net.Uri
import java.io.File

/** Sizes of the files behind uris. */
object FileSizes {
    /** The byte length of the file behind a file uri, a bare path or a content uri. */
    @JvmStatic
    fun byteLength(context: Context, uri: Uri?): Long =
        if (uri!!.scheme == null || uri.scheme == "file") File(uri.path!!).length()
        else context.contentResolver.openFileDescriptor(uri, "r")!!.use { it.statSize }
}
