/*
 * Robolectric tests of choosing images: the add-images card reads device images through the
 * MediaRows provider and groups them into folderImages, the gallery lists those folders and opens
 * one, the picker toggles a selection and returns it through the gallery, and the converter pages
 * and limits what was picked. Tests that start from the gallery seed folderImages directly with
 * the folder helper.
 */
package com.daltero.image.converter.jpeg.convert.photo.png

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import appstate.AppHelper
import com.daltero.image.converter.jpeg.convert.photo.png.activity.GalleryActivity
import com.daltero.image.converter.jpeg.convert.photo.png.activity.ProcessingActivity
import com.daltero.image.converter.jpeg.convert.photo.png.activity.SelectImageActivity
import model.FolderImage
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
import premium.PremiumManager
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PickerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        resetApp()
        // Registers MediaRows at the MediaStore authority, so the app's image queries read its
        // rows.
        Robolectric.setupContentProvider(MediaRows::class.java, MediaStore.AUTHORITY)
    }

    private fun converter(paths: List<String> = emptyList()) = converterWith("PNG", paths)

    /**
     * Writes count JPEGs of 40 by 30 pixels, img1.jpg onward, in the cache folder.
     */
    private fun images(count: Int) = (1..count).map { writeImage(File(app.cacheDir, "img$it.jpg"), 40, 30).path }

    /**
     * Stores one folder's entries under its id; GalleryViewModel shows the first entry, with its
     * count set to the list size.
     */
    private fun folder(id: String, name: String, paths: List<String>) {
        AppHelper.getInstance().folderImages!![id] = ArrayList<Any>(paths.map { path ->
            FolderImage().also { it.path = path; it.folderName = name; it.folderId = id }
        })
    }

    /**
     * Clicks the row, runs main-thread work, then measures and lays out the list so that rows
     * exist for the next lookup after the adapter changes.
     */
    private fun RecyclerView.tapRow(position: Int) {
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idleMain()
        measure(0, 0); layout(0, 0, 320, 400)
    }

    @Test
    fun addImagesAsksForStorageThenGroupsDeviceImagesAndOpensGallery() {
        val activity = converter().get()
        assertEquals(activity.getString(0x7f130074) + " PNG", activity.binding.titleText.text.toString())
        assertEquals(View.VISIBLE, activity.binding.addImagesCard.visibility)
        // Only a.jpg is expected in folder 11 and c.png in 22: the GIF row and the row with a null
        // third value are left out.
        MediaRows.rows += arrayOf<Any?>("/sdcard/DCIM/a.jpg", 1, "Camera", "11", "image/jpeg")
        MediaRows.rows += arrayOf<Any?>("/sdcard/DCIM/b.gif", 2, "Camera", "11", "image/gif")
        MediaRows.rows += arrayOf<Any?>("/sdcard/Download/c.png", 3, "Download", "22", "image/png")
        MediaRows.rows += arrayOf<Any?>("/sdcard/d.jpg", 4, null, "33", "image/jpeg")

        activity.binding.addImagesCard.performClick()
        answerPermissionRequest(activity, granted = true)

        val folders = AppHelper.getInstance().folderImages!!
        assertEquals(setOf("11", "22"), folders.keys)
        assertEquals(listOf("/sdcard/DCIM/a.jpg"), folders["11"]!!.map { (it as FolderImage).path })
        assertEquals("png", (folders["22"]!![0] as FolderImage).extension)
        assertEquals("11", AppHelper.getInstance().defaultFolderId)
        // The gallery opens for a result.
        val opened = shadowOf(activity).nextStartedActivityForResult
        assertEquals(GalleryActivity::class.java.name, opened.intent.component!!.className)
    }

    @Test
    fun galleryListsFoldersFiltersByNameAndOpensTappedFolder() {
        folder("11", "Camera", images(2))
        folder("22", "Download", images(1))
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        val list = gallery.findViewById<RecyclerView>(0x7f0a016a)
        // Camera is the first row, with a count of 2 from its two entries.
        assertEquals(2, list.adapter!!.itemCount)
        val firstRow = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Camera", firstRow.findViewById<TextView>(R.id.item_name).text.toString())
        assertEquals("2", firstRow.findViewById<TextView>(R.id.item_detail).text.toString())

        // The query down matches Download, so the filter ignores case.
        gallery.findViewById<SearchView>(0x7f0a034f).setQuery("down", false)
        // The filtered list arrives through posted work, so the test idles until one row remains.
        idleUntil { list.adapter!!.itemCount == 1 }
        list.measure(0, 0); list.layout(0, 0, 320, 400)
        list.tapRow(0)
        // Tapping the folder sets currentFolder to its id.
        assertEquals("22", AppHelper.application().currentFolder)
        assertEquals(SelectImageActivity::class.java.name, shadowOf(gallery).nextStartedActivity.component!!.className)

        // The back view finishes the gallery.
        gallery.findViewById<View>(0x7f0a0090).performClick()
        assertTrue(gallery.isFinishing)
    }

    @Test
    fun pickerTogglesSelectionAndHandsItToConverter() {
        grant(STORAGE)
        val paths = images(3)
        folder("11", "Camera", paths)
        AppHelper.application().currentFolder = "11"
        // The gallery stays open under the picker, so its resume can react to the picker's result.
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java).setup()
        val picker = Robolectric.buildActivity(SelectImageActivity::class.java).setup().get()
        idleMain()
        val grid = picker.findViewById<RecyclerView>(0x7f0a01a9)
        val strip = picker.findViewById<RecyclerView>(0x7f0a030d)
        assertEquals(View.VISIBLE, grid.visibility)
        assertEquals(3, grid.adapter!!.itemCount)

        // Rows 0, 1, 0, 0 mean select, select, deselect, select again, so the reselected image
        // goes last: paths[1], then paths[0].
        grid.tapRow(0); grid.tapRow(1); grid.tapRow(0); grid.tapRow(0)
        val selected = AppHelper.application().selectedImages!!
        assertEquals(listOf(paths[1], paths[0]), selected)
        assertEquals(2, strip.adapter!!.itemCount)
        assertEquals("2 " + picker.getString(R.string.selected_files), picker.findViewById<TextView>(0x7f0a038f).text.toString())
        strip.measure(0, 0); strip.layout(0, 0, 320, 100)
        // Tapping the strip's first entry, paths[1], deselects it.
        strip.tapRow(0)
        assertEquals(listOf(paths[0]), selected)

        // Done copies the selection into selectedPaths and finishes with OK.
        picker.findViewById<View>(0x7f0a0309).performClick()
        assertEquals(listOf(paths[0]), AppHelper.getInstance().selectedPaths)
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // On resume the gallery also finishes with OK and clears the selectImage flag.
        gallery.pause().resume()
        assertTrue(gallery.get().isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(gallery.get()).resultCode)
        assertFalse(app.getSharedPreferences("MyPREF", 0).getBoolean("selectImage", true))
    }

    @Test
    fun pagerShowsPickedImagesAndCountsPages() {
        val activity = converter(images(3)).get()
        assertEquals(3, activity.binding.viewPager.adapter!!.count)
        // The counter shows the 1-based page over the count: 1/3 at first, 3/3 on the last page.
        assertEquals("1/3", activity.binding.counterText.text.toString())
        assertEquals(View.INVISIBLE, activity.binding.addImagesCard.visibility)
        assertEquals(View.VISIBLE, activity.binding.contentLayout.visibility)
        activity.binding.viewPager.currentItem = 2
        assertEquals("3/3", activity.binding.counterText.text.toString())
    }

    @Test
    fun unpaidKeepsFiveImagesAndPaidKeepsAll() {
        val unpaid = converter(images(7))
        // Without a purchase only five of seven images stay, both in the items and in
        // selectedPaths.
        assertEquals(5, unpaid.get().displayItems.size)
        assertEquals(5, AppHelper.getInstance().selectedPaths!!.size)
        assertEquals(View.VISIBLE, unpaid.get().binding.limitIcon.visibility)

        PremiumManager.getInstance().billing.purchased = true
        // With a purchase all seven stay and the limit views are hidden.
        val paid = converter(images(7))
        val binding = paid.get().binding
        assertEquals(7, paid.get().displayItems.size)
        assertEquals(View.INVISIBLE, binding.premiumButton.visibility)
        assertEquals(View.INVISIBLE, binding.limitIcon.visibility)
        assertEquals(View.INVISIBLE, binding.limitText.visibility)
    }

    @Test
    fun qualityFollowsSeekBarAndBackLeaves() {
        val activity = converter().get()
        activity.findViewById<SeekBar>(R.id.quality).progress = 35
        // Quality moves opposite to the bar: progress 35 gives 65.
        assertEquals(65, activity.quality)
        // The back button finishes the converter.
        activity.binding.backButton.performClick()
        assertTrue(activity.isFinishing)
    }
}
