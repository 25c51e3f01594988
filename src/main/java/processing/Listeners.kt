package processing

import android.net.Uri
import android.view.View
import android.widget.SeekBar
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.daltero.image.converter.jpeg.convert.photo.png.activity.ProcessingActivity
import com.yalantis.ucrop.UCrop
import listeners.NavigationTarget
import model.ImageItem
import permissions.PermissionRequester
import premium.PremiumManager
import java.io.File

/**
 * The converter's callbacks: the camera permission's grant starts the camera. The picker's result
 * needs nothing here, as the selection is reloaded on resume.
 */
class ProcessingCallbacks(val activity: ProcessingActivity) : NavigationTarget, ActivityResultCallback<ActivityResult> {
    override fun onPermissionGranted() = activity.launchCamera()

    override fun onActivityResult(result: ActivityResult) {
    }
}

/** Taps on the converter: 0 back, 1 add images, 2 premium offer, 3 camera (asks for its permission first), 4 crop the current image, 5 convert. */
class ProcessingClickListener(val activity: ProcessingActivity, val index: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (index) {
            0 -> activity.onBackPressedDispatcher.onBackPressed()
            1 -> {
                val requester = activity.storagePermission.requester as PermissionRequester
                if (requester.isGranted()) activity.loadGalleryImages(false) else requester.request()
            }
            2 -> PremiumManager.getInstance().showPremiumOffering(activity)
            3 -> {
                val requester = activity.cameraPermission.requester as PermissionRequester
                if (requester.isGranted()) activity.launchCamera() else requester.request()
            }
            4 -> {
                val item = activity.displayItems.getOrNull(activity.binding.viewPager.currentItem) as ImageItem? ?: return
                val destination = Uri.fromFile(File(activity.cacheDir, "crop_" + System.currentTimeMillis() + ".jpg"))
                UCrop.of(item.uri, destination).withAspectRatio(1f, 1f).start(activity)
            }
            5 -> activity.saveConvertedImages(activity.sourceFrom)
        }
    }
}

/** The quality runs opposite to the seek bar: progress 20 gives quality 80. */
class QualitySeekBarListener(val activity: ProcessingActivity, val type: Int) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        activity.quality = 100 - progress
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }
}
