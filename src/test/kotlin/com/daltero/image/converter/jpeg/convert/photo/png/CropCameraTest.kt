/*
 * Robolectric tests of cropping a picked image with uCrop and of adding a photo from the camera.
 * Crop tests run the real UCropActivity on an intent and feed its result back to the converter;
 * camera tests answer the permission request, then act as the camera app by writing or leaving the
 * file behind the output uri before returning a result.
 */
package com.daltero.image.converter.jpeg.convert.photo.png

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.widget.TextView
import appstate.AppHelper
import com.daltero.image.converter.jpeg.convert.photo.png.activity.ProcessingActivity
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import model.ImageItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropCameraTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetApp()

    /**
     * Opens a JPG converter over the given files.
     */
    private fun converter(vararg paths: String) = converterWith("JPG", paths.toList()).get()

    @Test
    fun editCropsCurrentImageToSquareAndPagerShowsIt() {
        val activity = converter(writeImage(File(app.cacheDir, "wide.jpg"), 200, 100).path)
        activity.binding.editButton.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        // 69 is uCrop's own crop request code.
        assertEquals(69, started.requestCode)
        val crop = Robolectric.buildActivity(UCropActivity::class.java, started.intent).setup().get()
        // Under Robolectric the crop activity has already finished with RESULT_OK once it is set
        // up.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(crop).resultIntent)
        idleMain()

        val output = UCrop.getOutput(shadowOf(crop).resultIntent)!!
        val item = activity.displayItems[0] as ImageItem
        // The crop result replaces the current item's uri and its entry in selectedPaths.
        assertEquals(output, item.uri)
        assertEquals(output.path, AppHelper.getInstance().selectedPaths!![0])
        // A 200 by 100 image cropped to a square comes out 100 wide, its shorter side.
        assertEquals(100, BitmapFactory.decodeFile(output.path).width)
        val page = activity.binding.viewPager.getChildAt(0)
        // After the crop, the pager page shows the item's size text.
        assertEquals(item.size, page.findViewById<TextView>(R.id.item_detail).text.toString())
    }

    @Test
    fun cropOfAnUndecodableImageReturnsTheError() {
        // Text bytes cannot be decoded, so uCrop finishes with RESULT_ERROR and puts an exception
        // in its result.
        val source = File(app.cacheDir, "broken.jpg").apply { writeText("no image") }
        val intent = Intent().putExtra(UCrop.EXTRA_INPUT_URI, Uri.fromFile(source))
            .putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(File(app.cacheDir, "out.jpg")))
        val crop = Robolectric.buildActivity(UCropActivity::class.java, intent).setup().get()
        assertEquals(UCrop.RESULT_ERROR, shadowOf(crop).resultCode)
        assertTrue(UCrop.getError(shadowOf(crop).resultIntent) is Exception)
    }

    @Test
    fun cameraAsksForPermissionThenAddsTheCapturedPhoto() {
        val activity = converter()
        activity.binding.actionCard.performClick()
        // A denied request starts nothing.
        answerPermissionRequest(activity, false)
        assertNull(shadowOf(activity).nextStartedActivity)

        activity.binding.actionCard.performClick()
        val screen = shadowOf(activity).peekNextStartedActivity()
        // The second click asks again, naming only the camera permission.
        assertEquals(listOf(android.Manifest.permission.CAMERA), screen.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!.toList())
        answerPermissionRequest(activity, true)
        val started = shadowOf(activity).nextStartedActivityForResult
        // Once the permission is granted, the capture intent goes out with request code 1001 and
        // an output uri under the app's own authority.
        assertEquals(1001, started.requestCode)
        assertEquals("android.media.action.IMAGE_CAPTURE", started.intent.action)
        val uri = started.intent.getParcelableExtra<Uri>("output")!!
        assertEquals(app.packageName, uri.authority)
        // the camera app writes its picture to the uri
        val photo = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.lastPathSegment!!)
        writeImage(photo, 30, 20)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        // An OK result first shows the captured toast.
        assertEquals(activity.getString(R.string.ms_photo_captured), ShadowToast.getTextOfLatestToast())
        // The photo is imported on the import manager's handler, so that looper runs before the
        // main looper takes the added path.
        shadowOf((activity.photoImportManager.handler as Handler).looper).idle()
        idleMain()
        // The captured file becomes the only selected path and the pager's only page.
        assertEquals(listOf(photo.path), AppHelper.getInstance().selectedPaths)
        assertEquals(1, activity.binding.viewPager.adapter!!.count)
    }

    @Test
    fun cancelledCaptureDeletesTheUnusedFile() {
        // Granting ahead of time lets the click start the capture at once.
        grant(android.Manifest.permission.CAMERA)
        val activity = converter()
        activity.binding.actionCard.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        val uri = started.intent.getParcelableExtra<Uri>("output")!!
        // The output file already exists before the camera returns.
        assertTrue(File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.lastPathSegment!!).exists())
        // Robolectric's app files folder lacks the "files" level that a device has, so the capture
        // file is also put where a device keeps it, the place the cancel branch looks
        val capture = File(Environment.getExternalStorageDirectory(), "Android/data/${app.packageName}/files/Pictures/${uri.lastPathSegment}")
        capture.parentFile!!.mkdirs()
        capture.createNewFile()
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        // A cancelled capture deletes the file it had reserved.
        assertFalse(capture.exists())
    }
}
