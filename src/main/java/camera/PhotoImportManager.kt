package camera

import android.net.Uri
import android.os.Environment
import appstate.AppHelper
import com.daltero.image.converter.jpeg.convert.photo.png.activity.ProcessingActivity
import java.io.File

/** Brings a photo taken by the camera app into the converter's selection. */
class PhotoImportManager {
    var activity: Any? = null
    var handler: Any? = null
    var photoUri: Any? = null

    /** Runs on the "Photo Processor" thread; the capture file lies in the app's Pictures folder. */
    fun handleCapturedPhoto(activity: ProcessingActivity) {
        val photo = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), (photoUri as Uri).lastPathSegment!!)
        AppHelper.getInstance().selectedPaths!!.add(photo.path)
        activity.mainHandler.post { activity.updatePremiumUi() }
    }
}
