package listeners

import android.content.Intent
import android.view.View
import com.daltero.image.converter.jpeg.convert.photo.png.activity.SavedFolderActivity
import com.daltero.image.converter.jpeg.convert.photo.png.activity.ShowFilesActivity
import premium.PremiumManager

/**
 * Taps on the saved-folder screen: 0..6 list the files of JPG, PNG, PDF, GIF, BMP, JPEG, WEBP; 7
 * goes back; 8 shows the premium offer.
 */
class FolderClickListener(val activity: SavedFolderActivity, val index: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (index) {
            in 0..6 -> {
                activity.source = FORMATS[index]
                activity.openSavedFolder()
            }
            7 -> activity.onBackPressedDispatcher.onBackPressed()
            8 -> PremiumManager.getInstance().showPremiumOffering(activity)
        }
    }

    companion object {
        val FORMATS = arrayOf("JPG", "PNG", "PDF", "GIF", "BMP", "JPEG", "WEBP")
    }
}

/** Runs on the saved-folder screen's executor, then opens the file list of its source on the main thread. */
class FolderLoadTask(val activity: SavedFolderActivity, val type: Int) : Runnable {
    override fun run() {
        activity.isLoading = true
        activity.mainHandler.post {
            activity.isLoading = false
            activity.startActivity(Intent(activity, ShowFilesActivity::class.java).putExtra("name", activity.source))
        }
    }
}
