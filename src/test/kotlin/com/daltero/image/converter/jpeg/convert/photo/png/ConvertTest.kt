/*
 * Robolectric tests of converting images and of the result screen. The convert helper drives a
 * converter through its convert card, waits for the queued save task and then the main looper, and
 * checks that the dialog closed and the result screen started; tests then read the written files
 * from convertedPaths. Result-screen tests instead seed convertedPaths with two real images,
 * because that screen pages whatever paths the shared state holds.
 */
package com.daltero.image.converter.jpeg.convert.photo.png

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Environment
import android.view.View
import androidx.viewpager.widget.ViewPager
import appstate.AppHelper
import com.daltero.image.converter.jpeg.convert.photo.png.activity.FinalviewActivity
import com.daltero.image.converter.jpeg.convert.photo.png.activity.GalleryActivity
import com.daltero.image.converter.jpeg.convert.photo.png.activity.MainActivity
import com.daltero.image.converter.jpeg.convert.photo.png.activity.ProcessingActivity
import com.daltero.image.converter.jpeg.convert.photo.png.activity.RateUsDialog
import com.tom_roush.pdfbox.pdmodel.PDDocument
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import premium.PremiumManager
import java.io.File

/**
 * Native graphics mode gives real bitmap decoding and encoding, which the width, WebP header and
 * PDF page checks depend on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ConvertTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        resetApp()
        // folders that a device has
        pictures("").mkdirs()
        // PDF output goes under the public Documents folder, so that folder must exist before any
        // conversion.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).mkdirs()
    }

    /** Converts the images to the format through the convert card and waits for the task. */
    private fun convert(format: String, paths: List<String>, progress: Int = 0): ProcessingActivity {
        val activity = converterWith(format, paths).get()
        // Progress runs opposite to quality: the picker test shows 35 giving quality 65.
        activity.binding.qualitySeekBar.progress = progress
        activity.binding.convertCard.performClick()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        // Waiting on an empty task submitted after the click returns once the save task queued
        // ahead of it has run.
        activity.executor.submit {}.get()
        // SaveImagesTask posts the dialog dismissal and the result launch to the main handler, so
        // they land only when the main looper runs.
        idleMain()
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        assertEquals(FinalviewActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        return activity
    }

    private fun image(name: String, width: Int, height: Int) = writeImage(File(app.cacheDir, name), width, height).path

    @Test
    fun convertsEachDecodableImageIntoTheFormatsExtension() {
        // Plain text cannot be decoded, so the save loop skips this file and two of the three
        // inputs are written.
        val broken = File(app.cacheDir, "broken.jpg").apply { writeText("not an image") }.path
        convert("WEBP", listOf(image("one.jpg", 60, 40), broken, image("two.png", 20, 10)), progress = 10)
        val written = AppHelper.getInstance().convertedPaths!!.map(::File)
        assertEquals(2, written.size)
        assertTrue(written.all { it.exists() && it.name.endsWith(".webp") && it.parentFile == pictures("JPG Image Converter") })
        assertEquals(60, BitmapFactory.decodeFile(written[0].path).width)
        // A WebP file is a RIFF container whose bytes 8 to 11 read WEBP, so this checks the
        // encoding, not only the extension.
        assertEquals("WEBP", String(written[0].readBytes(), 8, 4))
    }

    @Test
    fun pdfGetsOnePagePerImageAtEachImagesSize() {
        convert("PDF", listOf(image("one.jpg", 60, 40), image("two.jpg", 30, 50)))
        // Both images land in one PDF, so convertedPaths holds a single path, under Documents
        // rather than Pictures.
        val pdf = File(AppHelper.getInstance().convertedPaths!!.single())
        assertEquals(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "JPG Image Converter"), pdf.parentFile)
        // Pages follow batch order, and each media box matches its image's pixel size: 60 by 40,
        // then 30 by 50.
        PDDocument.load(pdf).use { document ->
            assertEquals(listOf(60f to 40f, 30f to 50f), document.pages.map { it.mediaBox.width to it.mediaBox.height })
        }
    }

    @Test
    fun imagesWithTheSameBaseNameGetFilesOfTheirOwn() {
        // Both inputs have the base name photo; the index suffix makes them photo_<stamp>_0.jpg
        // and photo_<stamp>_1.jpg, so neither overwrites the other.
        convert("JPG", listOf(image("camera/photo.jpg", 20, 10), image("download/photo.png", 30, 10)))
        val written = AppHelper.getInstance().convertedPaths!!
        assertEquals(2, written.toSet().size)
        // Widths 20 then 30 show that each file holds its own image, in input order.
        assertEquals(listOf(20, 30), written.map { BitmapFactory.decodeFile(it).width })
        val result = Robolectric.buildActivity(FinalviewActivity::class.java).setup().get()
        assertEquals(2, result.findViewById<ViewPager>(0x7f0a03c4).adapter!!.count)
    }

    /**
     * Builds the result screen over two seeded images without running a conversion.
     */
    private fun result(): FinalviewActivity {
        AppHelper.getInstance().convertedPaths!!.addAll(listOf(image("a.jpg", 20, 20), image("b.jpg", 20, 20)))
        return Robolectric.buildActivity(FinalviewActivity::class.java).setup().get()
    }

    /**
     * Clicks the view, runs posted main-thread work and returns the next started activity, or null
     * when nothing started.
     */
    private fun FinalviewActivity.tap(id: Int): Intent? {
        findViewById<View>(id).performClick()
        idleMain()
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun resultShowsConvertedFiles() {
        val activity = result()
        assertEquals(2, activity.findViewById<ViewPager>(0x7f0a03c4).adapter!!.count)
    }

    @Test
    fun resultButtonsDoWhatTheySay() {
        val activity = result()
        activity.tap(0x7f0a0311)
        val dialog = activity.supportFragmentManager.fragments.single() as RateUsDialog
        dialog.requireView().findViewById<View>(R.id.rate_now).performClick()
        val store = shadowOf(activity).nextStartedActivity
        // Rate now opens the app link in a view intent; afterwards the dialog is dismissed and no
        // fragment remains.
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(activity.getString(R.string.app_link), store.dataString)
        idleMain()
        assertTrue(activity.supportFragmentManager.fragments.isEmpty())

        // Each share tap starts a chooser; the text of its wrapped intent is the Play link first,
        // then the app link.
        val shared = listOf(0x7f0a02ef, 0x7f0a02f0).map { activity.tap(it)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT) }
        assertEquals(listOf(activity.getString(R.string.google_play_app_link), activity.getString(R.string.app_link)), shared)
        assertEquals(GalleryActivity::class.java.name, activity.tap(0x7f0a027d)!!.component!!.className)

        // The home and premium taps finish their screen, so each gets a freshly built one.
        val home = result()
        assertEquals(MainActivity::class.java.name, home.tap(0x7f0a0090)!!.component!!.className)
        assertTrue(home.isFinishing)
        val premium = result()
        premium.tap(0x7f0a02b3)
        assertTrue(premium.isFinishing)
    }

    @Test
    fun resultConvertOpensAConverterWithoutFormat() {
        val activity = result()
        // The tapped view's started intent is fed to a new converter, which shows the add-images
        // card and a title ending in null.
        val converter = Robolectric.buildActivity(ProcessingActivity::class.java, activity.tap(0x7f0a0103)).setup().get()
        assertTrue(activity.isFinishing)
        assertEquals(View.VISIBLE, converter.binding.addImagesCard.visibility)
        assertTrue(converter.binding.titleText.text.endsWith(" null"))
    }

    @Test
    fun resultHidesPremiumViewsWhenPaid() {
        // Purchase is set before the screen is built, so its setup already hides the two premium
        // views.
        PremiumManager.getInstance().billing.purchased = true
        val activity = result()
        assertEquals(View.INVISIBLE, activity.findViewById<View>(0x7f0a02b3).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(0x7f0a024f).visibility)
    }

    @Test
    fun resultDropsDeletedFilesOnResumeAndLeavesWhenAllAreGone() {
        val paths = listOf(image("a.jpg", 20, 20), image("b.jpg", 20, 20))
        AppHelper.getInstance().convertedPaths!!.addAll(paths)
        val controller = Robolectric.buildActivity(FinalviewActivity::class.java).setup()
        val prefs = app.getSharedPreferences("MyPREF", 0)
        File(paths[0]).delete()
        // Setting fileDelete before a resume makes the screen drop missing files; the flag reads
        // false afterwards, and one deleted file of two leaves one page.
        prefs.edit().putBoolean("fileDelete", true).commit()
        controller.pause().resume()
        assertEquals(1, controller.get().findViewById<ViewPager>(0x7f0a03c4).adapter!!.count)
        assertFalse(prefs.getBoolean("fileDelete", true))
        assertFalse(controller.get().isFinishing)

        File(paths[1]).delete()
        prefs.edit().putBoolean("fileDelete", true).commit()
        controller.pause().resume()
        // With every file deleted, the resume finishes the screen.
        assertTrue(controller.get().isFinishing)
    }
}
