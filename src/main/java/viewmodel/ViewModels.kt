package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import appstate.AppHelper
import initializers.ViewModelInitializer
import model.FolderImage

/** The gallery's folders: one row per folder of the app state, its first image with the folder's count. */
class GalleryViewModel : ViewModel() {
    val images = MutableLiveData<List<FolderImage>>()

    fun loadImages() {
        images.value = AppHelper.getInstance().folderImages!!.values
            .map { list -> (list[0] as FolderImage).also { it.count = list.size } }
            .sortedBy { it.folderName }
    }
}

class GalleryViewModelFactory(val creator: () -> GalleryViewModel) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>) = creator() as T
}

/** The picker's images: those of the current folder. */
class SelectImageViewModel : ViewModel() {
    val imageList = MutableLiveData<ArrayList<Any>>()
}

class ViewModelFactory(val initializer: ViewModelInitializer) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>) = initializer.create() as T
}
