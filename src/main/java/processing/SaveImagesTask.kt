package processing

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import appstate.AppHelper
import com.daltero.image.converter.jpeg.convert.photo.png.activity.FinalviewActivity
import com.daltero.image.converter.jpeg.convert.photo.png.activity.ProcessingActivity
import model.ImageItem
import java.io.File
import java.io.FileOutputStream

/**
 * Converts the selected images on the converter's executor: each image into destinationDir with
 * fileExtension, named by its position in the batch, or, for ".pdf", all of them into one PDF. An image that cannot be decoded is
 * skipped. The written paths go to convertedPaths; then the dialog closes and the result opens.
 */
class SaveImagesTask(
    val fileExtension: String,
    val items: ArrayList<Any>,
    val selectedFormat: String,
    val destinationDir: String,
    val activity: ProcessingActivity,
    val destImages: ArrayList<Any>,
    val outputFormat: Bitmap.CompressFormat,
    val dialog: AlertDialog
) : Runnable {
    override fun run() {
        val converted = AppHelper.getInstance().convertedPaths!!
        val bitmaps = ArrayList<Any>()
        val stamp = System.currentTimeMillis()
        for ((index, item) in items.withIndex()) {
            val image = item as ImageItem
            val bitmap = BitmapFactory.decodeFile(image.uri.path) ?: continue
            if (fileExtension == ".pdf") {
                bitmaps.add(bitmap)
                continue
            }
            val file = File(destinationDir, image.name.substringBeforeLast('.') + "_" + stamp + "_" + index + fileExtension)
            FileOutputStream(file).use { bitmap.compress(outputFormat, activity.quality, it) }
            converted.add(file.path)
        }
        if (bitmaps.isNotEmpty()) {
            val pdf = File(destinationDir, "PDF_" + stamp + ".pdf")
            activity.writeImagesToFile(pdf, bitmaps, "", destImages)
            if (pdf.exists()) converted.add(pdf.path)
        }
        activity.mainHandler.post {
            dialog.dismiss()
            activity.startActivity(Intent(activity, FinalviewActivity::class.java))
        }
    }
}
