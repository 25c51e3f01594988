/*
 * Tests TypedHolder as it is constructed in many ways: over a Bundle, a RenderScript, a
 * TrackerSet, a plain Int, the application, an ad adapter, a CheckBox, a PDF document and other
 * holders. Each test then calls the methods that suit that construction. Several tests cast `data`
 * to set up or read the state the holder keeps, so its type depends on the constructor used.
 * Results are also checked through ShadowLog, shared preferences and the listeners the holder
 * calls.
 */
package com.daltero.image.converter.jpeg.convert.photo.png

import analytics.AnalyticsHolder
import analytics.AnalyticsListener
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.renderscript.RenderScript
import android.widget.CheckBox
import com.tom_roush.pdfbox.cos.COSDictionary
import com.tom_roush.pdfbox.cos.COSName
import com.tom_roush.pdfbox.cos.COSStream
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDDeviceRGB
import com.vungle.ads.BaseAd
import com.vungle.ads.VungleError
import com.vungle.mediation.VungleInterstitialAdapter
import divdata.DivData
import encoders.EncoderEntry
import encoding.ResultEncoder
import events.EventPayload
import expressions.ExpressionResolver
import fragment.HostFragment
import holders.ValueHolder
import inject.LazyProvider
import notifications.TypedHolder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import pool.PoolItem
import session.SessionCallback
import trackers.BroadcastTracker
import trackers.NetworkState
import trackers.StateTracker
import transport.EventPriority
import transportimpl.DefaultTransportFactory
import work.TrackerSet
import work.WorkItem
import worklog.ConstraintsLog
import java.io.ByteArrayInputStream
import java.util.ArrayDeque
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TypedHolderTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds a holder over a Bundle with every pair put as a string value.
     */
    private fun params(vararg pairs: Pair<String, String>) = TypedHolder(Bundle().apply { pairs.forEach { putString(it.first, it.second) } })

    @Test
    fun notificationParamsParseTheirTypesAndGiveNullForInvalidValues() {
        // The title is stored under "gcm.notification.title" but read below as "gcm.n.title", so
        // lookup accepts either prefix; "[1" is malformed JSON and "x" is not a number.
        val holder = params("gcm.notification.title" to "Hi", "gcm.n.sticky" to "true", "gcm.n.count" to "7",
            "gcm.n.bad" to "x", "gcm.n.event_time" to "123", "gcm.n.light_settings" to "[\"#FF0000\", 100, 200]",
            "gcm.n.vibrate_timings" to "[1, 2, 3]", "gcm.n.list" to "[1", "gcm.n.e" to "1")
        assertEquals("Hi", holder.getRawParam("gcm.n.title"))
        assertTrue(holder.getBooleanParam("gcm.n.sticky"))
        // A missing key gives false rather than null.
        assertFalse(holder.getBooleanParam("gcm.n.missing"))
        assertEquals(7, holder.getIntParam("gcm.n.count"))
        // A non-numeric value gives null, and the log check below shows it is logged with key and
        // value as "bad(x)".
        assertNull(holder.getIntParam("gcm.n.bad"))
        assertNull(holder.getJsonArrayParam("gcm.n.list"))
        assertEquals(123L, holder.getEventTime())
        // The "#FF0000" string is parsed into the same int as Color.RED and followed by the two
        // numbers.
        assertArrayEquals(intArrayOf(Color.RED, 100, 200), holder.getLightSettings())
        assertArrayEquals(longArrayOf(1, 2, 3), holder.getVibratePattern())
        assertTrue(ShadowLog.getLogsForTag("NotificationParams").any { it.msg.contains("bad(x)") })
        // A two-element light array and, next, a one-element vibrate array both give null.
        assertNull(params("gcm.n.light_settings" to "[\"#FF0000\", 1]").getLightSettings())
        assertNull(params("gcm.n.vibrate_timings" to "[1]").getVibratePattern())
        assertTrue(TypedHolder.hasNotificationFlag(holder.data as Bundle))
        // Removes the "gcm.n." prefix.
        assertEquals("title", TypedHolder.stripPrefix("gcm.n.title"))
    }

    @Test
    fun localizedStringsComeFromTheAppResourcesAndStripKeepsGoogleKeys() {
        // "share" is an existing string resource of the app and "nothing" is not; the args array
        // mixes a string and a number.
        val holder = params("gcm.n.body_loc_key" to "share", "gcm.n.body_loc_args" to "[\"a\", 2]", "gcm.n.text_loc_key" to "nothing",
            "google.c.a.e" to "1", "from" to "sender", "other" to "x")
        assertEquals(app.getString(R.string.share), holder.getLocalizedString(app.packageName, app.resources, "gcm.n.body"))
        // Arguments come back as strings, with the number 2 as "2".
        assertArrayEquals(arrayOf("a", "2"), holder.getLocArgs("gcm.n.body"))
        // An unknown resource key gives null rather than throwing.
        assertNull(holder.getLocalizedString(app.packageName, app.resources, "gcm.n.text"))
        // The returned Bundle keeps only "google.c.a.e" and "from"; the next check shows the
        // holder's own data still has "other".
        assertEquals(setOf("google.c.a.e", "from"), holder.stripNonGoogleKeys().keySet())
        assertTrue((holder.data as Bundle).containsKey("other"))
    }

    @Test
    fun flipMirrorsAndBlurKeepsOrShrinksTheBitmap() {
        // A 2x1 bitmap, red then blue, so a horizontal flip must swap the two pixels.
        val bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888).apply { setPixel(0, 0, Color.RED); setPixel(1, 0, Color.BLUE) }
        val flipped = TypedHolder.flipHorizontal(bitmap)
        assertEquals(listOf(Color.BLUE, Color.RED), listOf(flipped.getPixel(0, 0), flipped.getPixel(1, 0)))

        val blur = TypedHolder(RenderScript.create(app))
        val photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        // Radius 0 returns the same bitmap object, not a copy.
        assertSame(photo, blur.blurBitmap(0, photo))
        val blurred = blur.blurBitmap(10, photo)
        // Radius 10 gives a new bitmap of the same width.
        assertTrue(blurred !== photo && blurred.width == 40)
        // Radius 50 gives 20x15, half of 40x30 on each side, so a large radius also shrinks the
        // result.
        assertEquals(20 to 15, blur.blurBitmap(50, photo).let { it.width to it.height })
    }

    @Test
    fun constraintsAreMetUnlessAnApplyingTrackerIsConstrained() {
        // Connected, metered and not roaming; the state is replaced further down to test a lost
        // connection.
        val network = StateTracker(NetworkState(isConnected = true, isMetered = true, isNotRoaming = true))
        val holder = TypedHolder(TrackerSet(StateTracker(false), BroadcastTracker(true), StateTracker(true), network))
        // w1 needs charging and is constrained, and the log line names the work id and
        // BatteryChargingController.
        assertFalse(holder.areConstraintsMet(WorkItem("w1", requiresCharging = true)))
        assertTrue(ShadowLog.getLogsForTag(ConstraintsLog.TAG).any { it.msg == "Work w1 constrained by BatteryChargingController" })
        // Unmetered is required but the network is metered, so w2 is constrained.
        assertFalse(holder.areConstraintsMet(WorkItem("w2", networkType = WorkItem.UNMETERED)))
        // Battery, storage and a metered network all hold here, so w3 may run.
        assertTrue(holder.areConstraintsMet(WorkItem("w3", requiresBatteryNotLow = true, requiresStorageNotLow = true, networkType = WorkItem.METERED)))
        assertTrue(holder.areConstraintsMet(WorkItem("w4", networkType = WorkItem.NOT_ROAMING)))
        // With the network disconnected, w5's connected requirement fails.
        network.state = NetworkState(isConnected = false, isMetered = false, isNotRoaming = true)
        assertFalse(holder.areConstraintsMet(WorkItem("w5", networkType = WorkItem.CONNECTED)))
    }

    @Test
    fun findComponentGivesTheFirstEncoderForTheClassOrASupertype() {
        // Built with this Int, the holder's data is a list that the next lines fill with encoder
        // entries by hand.
        val holder = TypedHolder(6)
        val text = object : ResultEncoder {}
        val string = object : ResultEncoder {}
        @Suppress("UNCHECKED_CAST")
        (holder.data as ArrayList<Any>).addAll(listOf(EncoderEntry(CharSequence::class.java, text), EncoderEntry(String::class.java, string)))
        assertSame(text, holder.findComponent(String::class.java))
        // No entry's class is assignable from Integer, so the lookup gives null.
        assertNull(holder.findComponent(Integer::class.java))
    }

    @Test
    fun releaseToPoolClearsTheItemAndQueuesIt() {
        val holder = TypedHolder(1)
        val item = PoolItem().apply { buffer = ByteArray(4); header = "h" }
        // Release clears buffer and header and puts the item at the head of the ArrayDeque held as
        // data.
        holder.releaseToPool(item)
        assertTrue(item.buffer == null && item.header == null)
        assertSame(item, (holder.data as ArrayDeque<*>).peek())
    }

    @Test
    fun analyticsSavesUserPropertiesAndDeliversEvents() {
        val holder = TypedHolder(app as MyApplication)
        val heard = ArrayList<String>()
        val listener = object : AnalyticsListener {
            // The list is locked because delivery may happen off the test thread while idleUntil
            // polls it.
            override fun onUserProperty(key: String, value: String) { synchronized(heard) { heard += "$key=$value" } }
            override fun onEvent(event: EventPayload) { synchronized(heard) { heard += event.name } }
        }
        @Suppress("UNCHECKED_CAST")
        ((holder.data as AnalyticsHolder).listeners as ArrayList<AnalyticsListener>).add(listener)
        // The first argument is the value and the second the name: the preference key is
        // "blytics_user.plan" with value "pro", and the listener hears "plan=pro".
        holder.setUserProperty("pro", "plan")
        assertEquals("pro", app.getSharedPreferences("blytics", 0).getString("blytics_user.plan", null))
        holder.postEvent(EventPayload("opened", Bundle()))
        // Polls until both calls have reached the listener, failing after idleUntil's ten seconds.
        idleUntil { synchronized(heard) { heard.size == 2 } }
        assertEquals(listOf("plan=pro", "opened"), heard)
    }

    @Test
    fun sessionEventIsScheduledOnTheSessionTransport() {
        val factory = DefaultTransportFactory()
        // The factory is handed over through LazyProvider; the event ends up as one entry in its
        // outbox.
        TypedHolder(LazyProvider { factory }, 0).sendSessionEvent(SessionCallback("s1", 0))
        val sent = factory.outbox.single()
        assertEquals(listOf("FIREBASE_APPQUALITY_SESSION", "json"), listOf(sent.transportName, sent.encoding))
        assertEquals(EventPriority.DEFAULT, sent.priority)
        // The sent bytes are JSON text carrying the session id.
        assertTrue(String(sent.bytes).contains("\"session_id\":\"s1\""))
    }

    @Test
    fun adEventsReachTheListenerWhenThereIsOne() {
        val adapter = VungleInterstitialAdapter()
        val holder = TypedHolder(adapter, 0)
        val ad = BaseAd()
        val error = VungleError(1, "no fill")
        fun all() {
            holder.onAdClicked(ad); holder.onAdEnd(ad); holder.onAdFailedToLoad(ad, error); holder.onAdFailedToPlay(ad, error)
            holder.onAdImpression(ad); holder.onAdLeftApplication(ad); holder.onAdLoaded(ad); holder.onAdStart(ad)
        }
        // First pass with no listener set on the adapter: none of the eight calls may throw.
        all()
        val heard = ArrayList<String>()
        adapter.listener = object : VungleInterstitialAdapter.Listener {
            override fun onAdClicked(adapter: VungleInterstitialAdapter) { heard += "clicked" }
            override fun onAdClosed(adapter: VungleInterstitialAdapter) { heard += "closed" }
            override fun onAdFailedToLoad(adapter: VungleInterstitialAdapter, error: Any) { heard += "failed" }
            override fun onAdLeftApplication(adapter: VungleInterstitialAdapter) { heard += "left" }
            override fun onAdLoaded(adapter: VungleInterstitialAdapter) { heard += "loaded" }
            override fun onAdOpened(adapter: VungleInterstitialAdapter) { heard += "opened" }
        }
        all()
        // Eight calls produce six notices in this order, so two of the calls reach no listener
        // method.
        assertEquals(listOf("clicked", "closed", "failed", "left", "loaded", "opened"), heard)
    }

    @Test
    fun successFailureAndCancelEachReleaseTheLatch() {
        val outcomes = listOf<(TypedHolder) -> Unit>({ it.onSuccess(null) }, { it.onFailure(Exception()) }, { it.onCanceled() })
        for (outcome in outcomes) {
            // A new holder for each outcome, whose data is a CountDownLatch that each outcome must
            // bring to zero.
            val holder = TypedHolder(23)
            outcome(holder)
            assertEquals(0L, (holder.data as CountDownLatch).count)
        }
    }

    @Test
    fun toggleStateAndListenerGoToTheCompoundButton() {
        val box = CheckBox(app)
        val holder = TypedHolder(box, 0)
        holder.setToggleState(true)
        // The box is still checked after this, so null leaves the state unchanged.
        holder.setToggleState(null)
        assertTrue(box.isChecked)
        var told: Boolean? = null
        // The listener is set on the CheckBox itself, so a change made in code also reaches it.
        holder.setCheckListener { _, checked -> told = checked }
        box.isChecked = false
        assertEquals(false, told)
    }

    @Test
    fun imageStreamHoldsTheBytesAndTheImageDictionary() {
        val bytes = byteArrayOf(1, 2, 3, 4)
        // A document, the raw image bytes, a filter, width 4, height 3 and a colour space.
        val holder = TypedHolder(PDDocument(), ByteArrayInputStream(bytes), COSName.FLATE_DECODE, 4, 3, PDDeviceRGB.INSTANCE)
        val stream = holder.cosObject as COSStream
        // The raw stream gives back the bytes as given, without applying the Flate filter.
        assertArrayEquals(bytes, stream.createRawInputStream().use { it.readBytes() })
        assertEquals(listOf(COSName.XOBJECT, COSName.IMAGE, COSName.FLATE_DECODE, COSName.DEVICERGB),
            listOf(COSName.TYPE, COSName.SUBTYPE, COSName.FILTER, COSName.COLORSPACE).map { stream.getCOSName(it) })
        // Bits per component is 8 though it was not passed in.
        assertEquals(listOf(8, 4, 3), listOf(COSName.BITS_PER_COMPONENT, COSName.WIDTH, COSName.HEIGHT).map { stream.getInt(it) })
        // Built with the Int 12, the cosObject is a plain dictionary, not a stream.
        assertTrue(TypedHolder(12).cosObject is COSDictionary)
    }

    @Test
    fun provideGivesTheUpdateRegistryForType21ElseTheContext() {
        val context = ValueHolder(app, 0)
        // A holder with 21 wrapping another holder gives an UpdateRegistry.
        assertTrue(TypedHolder(TypedHolder(context, 0), 21).provide() is appupdate.UpdateRegistry)
        // With 3 it returns the application context held by the ValueHolder.
        assertSame(app, TypedHolder(context, 3).provide())
    }

    @Test
    fun divItemsAreCollectedAndFragmentHolderNamesItsFragment() {
        val div = DivData(listOf("a", DivData(listOf("b", "c")), "d"))
        // Nested div items are flattened depth-first, keeping their order.
        assertEquals(listOf("a", "b", "c", "d"), TypedHolder(0).bindDivItems(div, ExpressionResolver(), null))
        // toString names the held fragment's class.
        assertTrue(TypedHolder(HostFragment(), 5).toString().contains("{fragment=HostFragment"))
    }
}
