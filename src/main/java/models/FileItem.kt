package models

import android.graphics.Bitmap
import android.net.Uri

/** A saved file of the file list: its uri and, for a PDF, the rendered first page. */
class FileItem(val uri: Uri, val bitmap: Bitmap?, val label: String, val detail: String)
