package model

import android.net.Uri

/** An image found on the device, with its folder (bucket) and, for a folder's row, its image count. */
class FolderImage {
    var path: String? = null
    var folderName: String? = null
    var extension: String? = null
    var folderId: String? = null
    var count = 0
}

/** An image of the converter's pager: its uri, file name, size label and folder. */
class ImageItem(val uri: Uri, val name: String, val size: String, val folderName: String)
