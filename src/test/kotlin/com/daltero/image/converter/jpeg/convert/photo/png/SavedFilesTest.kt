/*
 * Robolectric tests of SavedFolderActivity, whose cards start ShowFilesActivity with a "name"
 * extra for one format, and of ShowFilesActivity, which lists the files of that format from a
 * folder under public Pictures. Each test first calls resetApp so that no permission, purchase or
 * cached root carries over. Both activities load on their `executor`, so the tests queue an empty
 * task, wait on it, then idle the main looper. This lets the background work end and whatever it
 * posted back to the main thread run before anything is asserted.
 */
package com.daltero.image.converter.jpeg.convert.photo.png

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daltero.image.converter.jpeg.convert.photo.png.activity.SavedFolderActivity
import com.daltero.image.converter.jpeg.convert.photo.png.activity.ShowFilesActivity
import org.junit.Assert.assertEquals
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
import premium.PremiumManager
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SavedFilesTest {
    /**
     * The application Robolectric builds for the current test, used for intents and shared
     * preferences.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so the path is worked out on each use from the current
     * test's external storage directory.
     */
    private val folder get() = pictures("JPG Image Converter")

    @Before
    fun setUp() = resetApp()

    /**
     * Clicks the view with this id, waits for the executor and the main looper, and returns the
     * next intent the activity started, or null if it started none. No permission answer is given
     * here, so it relies on a grant made earlier in the same test.
     */
    private fun SavedFolderActivity.openCard(id: Int): Intent? {
        findViewById<View>(id).performClick()
        // get() blocks until this empty task has run, so work the click queued on the executor
        // before it has been taken up by then.
        executor.submit {}.get()
        idleMain()
        return shadowOf(this).nextStartedActivity
    }

    /**
     * Builds and sets up ShowFilesActivity for the given format name, then waits in the same way
     * as openCard until its load has run and been handed to the main thread.
     */
    private fun files(type: String): ShowFilesActivity {
        val activity = Robolectric.buildActivity(ShowFilesActivity::class.java,
            Intent(app, ShowFilesActivity::class.java).putExtra("name", type)).setup().get()
        activity.executor.submit {}.get()
        idleMain()
        return activity
    }

    @Test
    fun formatCardAsksForStorageThenOpensItsFileList() {
        val activity = Robolectric.buildActivity(SavedFolderActivity::class.java).setup().get()
        // The first click leads to a permission request; answerPermissionRequest grants it and
        // feeds back the result before the load is awaited.
        activity.findViewById<View>(0x7f0a02aa).performClick()
        answerPermissionRequest(activity, granted = true)
        activity.executor.submit {}.get()
        idleMain()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(ShowFilesActivity::class.java.name, opened.component!!.className)
        assertEquals("PNG", opened.getStringExtra("name"))

        // Pairs each card's view id with the format name its intent should carry; the assert
        // clicks every card in the map's order and compares the names it gets back.
        val cards = mapOf(0x7f0a00a6 to "BMP", 0x7f0a0174 to "GIF", 0x7f0a01d3 to "JPEG", 0x7f0a01d4 to "JPG",
            0x7f0a029f to "PDF", 0x7f0a02aa to "PNG", 0x7f0a03cf to "WEBP")
        // The !! makes the test throw if any card starts no activity.
        assertEquals(cards.values.toList(), cards.keys.map { activity.openCard(it)!!.getStringExtra("name") })
    }

    @Test
    fun savedFolderBackPremiumAndPaidState() {
        val activity = Robolectric.buildActivity(SavedFolderActivity::class.java).setup().get()
        // Clicked while billing is unpaid: the check needs both that no purchase is active and
        // that no activity was started.
        activity.findViewById<View>(0x7f0a02b3).performClick()
        assertTrue(!PremiumManager.getInstance().billing.hasActivePurchase() && shadowOf(activity).nextStartedActivity == null)
        activity.findViewById<View>(0x7f0a0090).performClick()
        assertTrue(activity.isFinishing)

        // Marked purchased before a second activity is built, so the visibility checks show the
        // state read at creation.
        PremiumManager.getInstance().billing.purchased = true
        val paid = Robolectric.buildActivity(SavedFolderActivity::class.java).setup().get()
        assertEquals(View.INVISIBLE, paid.findViewById<View>(0x7f0a02b3).visibility)
        assertEquals(View.INVISIBLE, paid.findViewById<View>(0x7f0a024f).visibility)
    }

    @Test
    fun fileListShowsFilesOfItsTypeInSubfoldersToo() {
        // The names differ in extension and case, and one is in a subfolder; writeImage always
        // writes JPEG data, so only the file name can decide which files are listed.
        for (name in listOf("a.jpg", "sub/b.JPG", "c.jpeg", "d.png")) writeImage(File(folder, name), 10, 10)
        val activity = files("JPG")
        val list = activity.findViewById<RecyclerView>(0x7f0a01a9)
        // The expected set shows "JPG" matching both cases and the subfolder file, while .jpeg and
        // .png files are left out.
        assertEquals(setOf("a.jpg", "b.JPG"), activity.fileItems.map { it.uri.lastPathSegment }.toSet())
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, list.visibility)
        // The title is the type name followed directly by the fileFolder string.
        assertEquals("JPG" + activity.getString(R.string.fileFolder), activity.findViewById<TextView>(0x7f0a037a).text.toString())
        activity.findViewById<View>(0x7f0a0090).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fileListWithoutFilesShowsTheEmptyImage() {
        // No WEBP file was written, so the load finds nothing.
        val activity = files("WEBP")
        assertEquals(View.VISIBLE, activity.findViewById<View>(0x7f0a0142).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(0x7f0a01a9).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(0x7f0a037a).visibility)
    }

    @Test
    fun fileListClosedBeforeItsLoadEndsIsLeftAlone() {
        val controller = Robolectric.buildActivity(ShowFilesActivity::class.java,
            Intent(app, ShowFilesActivity::class.java).putExtra("name", "JPG"))
        // A task that blocks the executor until the latch is released, queued before setup so that
        // the activity is created and destroyed while it still waits.
        val gate = CountDownLatch(1)
        controller.get().executor.execute { gate.await() }
        // destroy runs while the executor is still held by the latch.
        controller.setup().destroy()
        gate.countDown()
        // awaitTermination returns before the five seconds only once the executor has been shut
        // down and its tasks have ended.
        controller.get().executor.awaitTermination(5, TimeUnit.SECONDS)
        // Runs anything the finished work posted to the main thread after the activity was
        // destroyed; the test passes if this throws nothing.
        idleMain()
    }

    @Test
    fun fileListFollowsDeletions() {
        val first = writeImage(File(folder, "a.png"), 10, 10)
        val second = writeImage(File(folder, "b.png"), 10, 10)
        val controller = Robolectric.buildActivity(ShowFilesActivity::class.java,
            Intent(app, ShowFilesActivity::class.java).putExtra("name", "PNG")).setup()
        val activity = controller.get()
        activity.executor.submit {}.get()
        idleMain()
        val list = activity.findViewById<RecyclerView>(0x7f0a01a9)

        // The deleted file's index in the list as loaded, found by matching the end of each item's
        // URI path.
        val position = activity.fileItems.indexOfFirst { it.uri.path!!.endsWith(first.path) }
        first.delete()
        // The flag and position go into the preferences the resume reads; commit rather than
        // apply, so they are stored before resume runs.
        app.getSharedPreferences("MyPREF", 0).edit().putBoolean("fileDelete", true).putInt("posFile", position).commit()
        // The asserts after pause and resume show that the item is removed from the adapter and
        // that posFile is reset to -1.
        controller.pause().resume()
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(-1, app.getSharedPreferences("MyPREF", 0).getInt("posFile", 0))

        val viewer = Intent(Intent.ACTION_VIEW)
        // Request code 102 with a view intent; the result handed back below reaches the activity
        // under that code.
        activity.startActivityForResult(viewer, 102)
        second.delete()
        // The second file is deleted before the result arrives, so the reload it starts finds no
        // files.
        shadowOf(activity).receiveResult(viewer, Activity.RESULT_OK, null)
        assertEquals(activity.getString(R.string.delete), ShadowToast.getTextOfLatestToast())
        // Waits for the reload on the executor but does not yet idle the main looper.
        activity.executor.submit {}.get()
        // the shown list stays as it is until the reload hands over its result on the main thread
        assertEquals(1, list.adapter!!.itemCount)
        // The posted result is applied now; afterwards the list is empty and the empty image is
        // visible.
        idleMain()
        assertEquals(0, activity.findViewById<RecyclerView>(0x7f0a01a9).adapter!!.itemCount)
        assertEquals(View.VISIBLE, activity.findViewById<View>(0x7f0a0142).visibility)
    }
}
