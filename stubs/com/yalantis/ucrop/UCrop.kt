// Stand-in for the uCrop library, which no registry serves: the calls the converter makes, and a
// crop screen that crops the source to the asked aspect ratio (centred) into the destination.
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import java.io.FileOutputStream
import java.io.IOException

class UCrop private constructor(private val intent: Intent) {

    fun withAspectRatio(x: Float, y: Float) = apply {
        intent.putExtra(EXTRA_ASPECT_RATIO_X, x).putExtra(EXTRA_ASPECT_RATIO_Y, y)
    }

    fun start(activity: Activity) =
        activity.startActivityForResult(intent.setClass(activity, UCropActivity::class.java), REQUEST_CROP)

    companion object {
        const val REQUEST_CROP = 69
        const val RESULT_ERROR = 96
        const val EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri"
        const val EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri"
        const val EXTRA_ERROR = "com.yalantis.ucrop.Error"
        const val EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX"
        const val EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY"

        @JvmStatic
        fun of(source: Uri, destination: Uri) =
            UCrop(Intent().putExtra(EXTRA_INPUT_URI, source).putExtra(EXTRA_OUTPUT_URI, destination))

        @JvmStatic
        fun getOutput(intent: Intent): Uri? = intent.getParcelableExtra(EXTRA_OUTPUT_URI)

        @JvmStatic
        fun getError(intent: Intent): Throwable? = intent.getSerializableExtra(EXTRA_ERROR) as Throwable?
    }
}

/** Crops file uris at once and finishes with RESULT_OK and the output uri, or RESULT_ERROR and the error. */
class UCropActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val output: Uri? = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)
        try {
            val input: Uri? = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI)
            val source = BitmapFactory.decodeFile(input?.path) ?: throw IOException("Cannot decode $input")
            val x = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f)
            val y = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f)
            var width = source.width
            var height = source.height
            if (x > 0 && y > 0) {
                if (width * y > height * x) width = (height * x / y).toInt() else height = (width * y / x).toInt()
            }
            val cropped = Bitmap.createBitmap(source, (source.width - width) / 2, (source.height - height) / 2, width, height)
            FileOutputStream(output!!.path!!).use { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            setResult(RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output))
        } catch (e: Exception) {
            setResult(UCrop.RESULT_ERROR, Intent().putExtra(UCrop.EXTRA_ERROR, e))
        }
        finish()
    }
}
