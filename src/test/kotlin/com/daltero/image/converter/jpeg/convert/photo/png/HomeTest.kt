/*
 * Robolectric tests of the home screen: launch and layout, format options behind the storage
 * permission, the drawer and its items, the rate dialog across recreation, back handling and how
 * premium state shows after a resume. Each tap is followed by idling the main looper, and
 * nextStartedActivity takes each started intent off the queue, so a later check sees only the next
 * tap's launch.
 */
package com.daltero.image.converter.jpeg.convert.photo.png

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.core.view.GravityCompat
import androidx.fragment.app.DialogFragment
import com.daltero.image.converter.jpeg.convert.photo.png.activity.MainActivity
import com.daltero.image.converter.jpeg.convert.photo.png.activity.ProcessingActivity
import com.daltero.image.converter.jpeg.convert.photo.png.activity.RateUsDialog
import com.daltero.image.converter.jpeg.convert.photo.png.activity.SavedFolderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import premium.PremiumManager

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeTest {
    @Before
    fun setUp() = resetApp()

    /**
     * Builds and fully sets up a fresh home activity.
     */
    private fun home() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun tap(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idleMain()
    }

    @Test
    fun launcherOpensHomeLayoutWithUnpaidTitle() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // The launcher intent resolves to MainActivity.
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        // The layout id's resource name is checked to be activity_main, and the binding's root is
        // the parent of the given view.
        assertEquals("layout/activity_main", app.resources.getResourceName(0x7f0d001e).substringAfter(':'))
        assertEquals(activity.binding!!.root, activity.findViewById<View>(0x7f0a0202).parent)
        // Without a purchase the title shows the unpaid string.
        assertEquals(activity.getString(0x7f130169), activity.binding!!.titleText.text.toString())
    }

    @Test
    fun formatOptionAsksForStorageAndOpensConverterOnGrantOnly() {
        val activity = home()
        tap(activity, 0x7f0a029f) // PDF
        // Denying storage leaves nothing started.
        answerPermissionRequest(activity, granted = false)
        assertNull(shadowOf(activity).nextStartedActivity)
        tap(activity, 0x7f0a029f)
        // Granting on a second tap opens the converter with the option's format in the from extra.
        answerPermissionRequest(activity, granted = true)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(ProcessingActivity::class.java.name, opened.component!!.className)
        assertEquals("PDF", opened.getStringExtra("from"))
    }

    @Test
    fun eachFormatOptionOpensConverterWithItsFormat() {
        // Storage is granted in advance, so each tap opens the converter without a request.
        grant(STORAGE)
        val activity = home()
        val formats = mapOf(0x7f0a00a6 to "BMP", 0x7f0a0174 to "GIF", 0x7f0a01d3 to "JPEG", 0x7f0a01d4 to "JPG",
            0x7f0a029f to "PDF", 0x7f0a02aa to "PNG", 0x7f0a03cf to "WEBP")
        for ((id, format) in formats) {
            tap(activity, id)
            // Each tap's intent is consumed here, so the next iteration checks only its own.
            assertEquals(format, shadowOf(activity).nextStartedActivity.getStringExtra("from"))
        }
    }

    @Test
    fun drawerSavedFilesRateShareAndPremiumTaps() {
        grant(STORAGE)
        val activity = home()
        val drawer = activity.binding!!.drawerLayout
        tap(activity, 0x7f0a0224) // menu icon
        // The drawer animates, so its state is checked only after it settles.
        settle(activity)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        tap(activity, 0x7f0a018b) // drawer home item
        settle(activity)
        // The drawer's home item closes the drawer.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))

        tap(activity, 0x7f0a024d)
        val saved = shadowOf(activity).nextStartedActivity
        assertEquals(SavedFolderActivity::class.java.name, saved.component!!.className)
        // The saved-files screen opens with no from extra.
        assertFalse(saved.hasExtra("from"))

        tap(activity, 0x7f0a0311)
        assertTrue(activity.supportFragmentManager.fragments.single() is RateUsDialog)

        tap(activity, 0x7f0a02ef)
        val chooser = shadowOf(activity).nextStartedActivity
        // Share starts a chooser whose wrapped intent carries the app link as text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(activity.getString(R.string.app_link), share.getStringExtra(Intent.EXTRA_TEXT))

        tap(activity, 0x7f0a02b3) // premium GIF: the billing stand-in sells nothing
        // No purchase becomes active and no screen starts.
        assertFalse(PremiumManager.getInstance().billing.hasActivePurchase())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun rateDialogOutlivesRecreationAndItsChoicesWork() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        tap(controller.get(), 0x7f0a0311)
        // Recreation restores the dialog fragment on the new activity, still showing.
        controller.recreate()
        idleMain()
        val activity = controller.get()
        val dialog = activity.supportFragmentManager.fragments.single() as RateUsDialog
        assertTrue(dialog.requireDialog().isShowing)
        dialog.requireView().findViewById<View>(R.id.rate_now).performClick()
        // Rate now opens the app link and dismisses the dialog.
        assertEquals(activity.getString(R.string.app_link), shadowOf(activity).nextStartedActivity.dataString)
        idleMain()
        assertTrue(activity.supportFragmentManager.fragments.isEmpty())

        tap(activity, 0x7f0a0311)
        (activity.supportFragmentManager.fragments.single() as RateUsDialog).requireView().findViewById<View>(R.id.rate_later).performClick()
        // Rate later dismisses the dialog without starting anything.
        idleMain()
        assertTrue(activity.supportFragmentManager.fragments.isEmpty())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun backClosesOpenDrawerThenLeaves() {
        val activity = home()
        activity.binding!!.drawerLayout.openDrawer(GravityCompat.START)
        settle(activity)
        // The first back only closes the open drawer; the second finishes the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        settle(activity)
        assertFalse(activity.binding!!.drawerLayout.isDrawerOpen(GravityCompat.START))
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun resumeShowsPremiumState() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val views = activity.binding!!.bannerViews
        // Without a purchase, the banner's premium views and the menu item are visible.
        assertEquals(View.VISIBLE, (views.premiumGif as View).visibility)
        assertEquals(View.VISIBLE, (views.premiumLabel as View).visibility)
        assertEquals(View.VISIBLE, activity.binding!!.premiumMenuItem.visibility)

        PremiumManager.getInstance().billing.purchased = true
        // After a purchase, a pause and resume reads the state again: the banner views turn
        // invisible, the menu item leaves the layout and the title changes.
        controller.pause().resume()
        assertEquals(View.INVISIBLE, (views.premiumGif as View).visibility)
        assertEquals(View.INVISIBLE, (views.premiumLabel as View).visibility)
        assertEquals(View.GONE, activity.binding!!.premiumMenuItem.visibility)
        assertEquals(activity.getString(0x7f130198), activity.binding!!.titleText.text.toString())
    }

    @Test
    fun animatedIconRunsHomeAnimation() {
        val activity = home()
        // Setup starts an animation on this view.
        assertNotNull(activity.findViewById<View>(0x7f0a02f0).animation)
    }
}
