package appstate

/**
 * The state the screens share: the device's image folders, the picker's selection, the paths the
 * converter works on and the files it wrote. One instance, under getInstance and application.
 */
class AppHelper private constructor() {
    var selectedPaths: ArrayList<String>? = ArrayList()
    var convertedPaths: ArrayList<String>? = ArrayList()
    var folderImages: HashMap<String, ArrayList<Any>>? = HashMap()
    var defaultFolderId = ""
    var selectedImages: ArrayList<String>? = ArrayList()
    var currentFolder: String? = null

    /** The picker starts from the converter's current selection. */
    val savedPaths get() = selectedPaths

    companion object {
        private val instance = AppHelper()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun application() = instance
    }
}
