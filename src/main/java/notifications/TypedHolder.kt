/*
 * Gives one class many roles, chosen by the integer type, with data holding the state for that
 * role; each method casts data to the object it expects, so calling a method on an instance built
 * for another role throws ClassCastException. Constructors set the type and fill data with a
 * container, latch, main-thread Handler, PDF dictionary or image stream, RenderScript context,
 * copied notification Bundle, constraint controller list or analytics holder. The notification
 * readers all go through getRawParam, then parse the text to a boolean, int, long, JSON array,
 * light settings, vibration pattern or localized string, logging and returning null on bad input.
 * Listener overrides forward task, ad and toggle events to whatever data holds.
 */
package notifications

import analytics.AnalyticsHandler
import analytics.AnalyticsHolder
import analytics.AnalyticsListener

import appupdate.UpdateRegistry

import binding.ToggleBinding

import compat.LegacyImpl

import compat31.Api31Impl

import constraints.ConstraintController
import constraints.MeteredConstraint
import constraints.RoamingConstraint
import constraints.TrackerConstraint

import divdata.DivData

import divitems.DivItemBuilder

import divview.DivViewContext

import encoders.EncoderEntry

import encoding.ResultEncoder

import events.EventPayload

import expressions.ExpressionResolver

import fragment.FragmentCallback
import fragment.HostFragment

import holders.ValueHolder

import inject.LazyProvider

import playcore.InstanceProvider

import pool.PoolItem

import prefs.PreferenceStore

import session.SessionCallback

import trackers.BroadcastTracker
import trackers.StateTracker

import transformers.PayloadTransformer

import transport.EventEncoding
import transport.EventPriority
import transport.EventTransportFactory
import transport.TransportEvent

import transportimpl.DefaultTransportFactory

import work.TrackerSet
import work.WorkItem

import worklog.ConstraintsLog
import worklog.ControllerNameFormatter

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.GestureDetector
import android.widget.CompoundButton

import androidx.work.Logger

import com.google.ads.mediation.vungle.VungleMediationAdapter
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.daltero.image.converter.jpeg.convert.photo.png.MyApplication
import com.tom_roush.pdfbox.cos.COSBase
import com.tom_roush.pdfbox.cos.COSDictionary
import com.tom_roush.pdfbox.cos.COSName
import com.tom_roush.pdfbox.cos.COSStream
import com.tom_roush.pdfbox.io.IOUtils
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.common.COSObjectable
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDColorSpace
import com.vungle.ads.BaseAd
import com.vungle.ads.BaseAdListener
import com.vungle.ads.VungleError
import com.vungle.mediation.VungleInterstitialAdapter

import java.io.ByteArrayInputStream
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStream
import java.nio.charset.Charset
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Arrays
import java.util.HashSet
import java.util.MissingFormatArgumentException
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CountDownLatch

import org.json.JSONArray
import org.json.JSONException

// Holder whose role depends on [type]; [data] keeps the state for that role.
class TypedHolder(
    @JvmField var data: Any?,
    @JvmField val type: Int
) : FragmentCallback, ToggleBinding, COSObjectable, InstanceProvider, OnSuccessListener<Any?>,
    OnFailureListener, OnCanceledListener, BaseAdListener {

    /**
     * Leaves data null, so the caller has to assign data before calling any method that casts it.
     */
    constructor(type: Int, flag: Boolean) : this(null, type)

    /**
     * Picks the empty container for the type: type 1 gets the ArrayDeque that releaseToPool casts
     * to, 6 the ArrayList that findComponent scans, 23 the one-count latch released by the task
     * callbacks, and any type not listed gets a HashSet.
     */
    constructor(type: Int) : this(null, type) {
        when (type) {
            1 -> this.data = ArrayDeque<Any>(0)
            3 -> this.data = ConcurrentLinkedQueue<Any>()
            6 -> this.data = ArrayList<Any>()
            8 -> this.data = WeakHashMap<Any, Any>()
            12 -> {
                this.data = COSDictionary()
            }
            23 -> this.data = CountDownLatch(1)
            // Messages posted through this Handler run on the main thread, whichever thread posts
            // them.
            26 -> this.data = Handler(Looper.getMainLooper())
            else -> this.data = HashSet<Any>()
        }
    }

    // COSDictionary
    constructor(resourceDictionary: COSDictionary?) : this(null, 12) {
        // requireNotNull throws IllegalArgumentException on null, so type 12 never holds a null
        // that getCOSObject would later cast.
        val res: COSDictionary = requireNotNull(resourceDictionary) { "resourceDictionary is null" }
        this.data = res
    }

    // RenderScript
    constructor(renderScript: RenderScript) : this(renderScript, 9)

    // Analytics
    constructor(application: MyApplication) : this(AnalyticsHolder(application), 24)

    // Activity; picks the API 31+ implementation when available
    constructor(activity: Activity) : this(null, 16) {
        // Chooses the implementation once, from the running API level; the object is fixed for the
        // life of the holder.
        this.data = if (Build.VERSION.SDK_INT >= 31) {
            Api31Impl(activity)
        } else {
            LegacyImpl(activity)
        }
    }

    // PDF image stream
    @Throws(IOException::class)
    constructor(
        document: PDDocument,
        stream: ByteArrayInputStream,
        filter: COSName?,
        width: Int,
        height: Int,
        colorSpace: PDColorSpace?
    ) : this(null, 17) {
        // The stream is created by the document, so it belongs to that document.
        val store: COSStream = document.document.createCOSStream()
        var writer: OutputStream? = null
        try {
            // The raw output stream stores the bytes as given, without applying a filter, so the
            // input must already be encoded to match the filter argument.
            writer = store.createRawOutputStream()
            IOUtils.copy(stream, writer)
        } catch (e: Throwable) {
            // Closes the writer on failure before rethrowing; on success it is closed after the
            // try block, below.
            writer?.close()
            throw e
        }
        writer!!.close()

        val image = COSName.IMAGE
        // getCOSObject unwraps this ValueHolder to return the stream for type 17.
        this.data = ValueHolder(store, 12)

        val typeKey = COSName.TYPE
        val xobjectName = COSName.XOBJECT.name
        // Sets /Type to /XObject, guarding against a null name before building the PDF name.
        store.setItem(typeKey, if (xobjectName != null) COSName.getPDFName(xobjectName) else null)

        val subtypeKey = COSName.SUBTYPE
        val imageName = image.name
        // Sets /Subtype to /Image in the same way.
        store.setItem(subtypeKey, if (imageName != null) COSName.getPDFName(imageName) else null)

        store.setItem(COSName.FILTER, filter)
        // Bits per component is fixed at 8, so callers must supply 8-bit samples.
        store.setInt(COSName.BITS_PER_COMPONENT, 8)
        store.setInt(COSName.WIDTH, width)
        store.setInt(COSName.HEIGHT, height)
        store.setItem(COSName.COLORSPACE, colorSpace?.cosObject)
    }

    // Bundle
    constructor(bundle: Bundle?) : this(null, 14) {
        // A null bundle fails at once with the message "data" instead of failing later in
        // getRawParam.
        if (bundle == null) {
            throw NullPointerException("data")
        }
        // Stores a copy, so later changes to the caller's Bundle do not reach these parameters.
        this.data = Bundle(bundle)
    }

    // GestureDetector
    constructor(context: Context, gesture: GestureDetector.OnGestureListener, handler: Handler) : this(null, 19) {
        this.data = GestureDetector(context, gesture, handler)
    }

    // Constraint controllers
    constructor(trackers: TrackerSet) : this(null, 28) {
        // The network tracker is shared by five controllers; areConstraintsMet checks every entry
        // in this order.
        val list = listOf<ConstraintController>(
            TrackerConstraint(trackers.batteryCharging as StateTracker, 0),
            TrackerConstraint(trackers.batteryNotLow as BroadcastTracker),
            TrackerConstraint(trackers.storage as StateTracker, 4),
            TrackerConstraint(trackers.network as StateTracker, 2),
            TrackerConstraint(trackers.network as StateTracker, 3),
            RoamingConstraint(trackers.network as StateTracker),
            MeteredConstraint(trackers.network as StateTracker)
        )
        this.data = list
    }

    // FileInputStream
    constructor(stream: FileInputStream?) : this(null, 11) {
        // Decodes with the platform default charset; a null stream makes the InputStreamReader
        // constructor throw NullPointerException.
        this.data = InputStreamReader(stream, Charset.defaultCharset())
    }

    /**
     * Collects each controller that both applies to the work and reports constrained for its
     * tracker's current state. Work passes only when none is collected, so an empty controller
     * list gives true. If one network controller is constrained, the list has one entry, its name
     * is logged, and the result is false.
     */
    fun areConstraintsMet(work: WorkItem): Boolean {
        val controllers = this.data as List<*>
        val arrayList = ArrayList<ConstraintController?>()
        val it = controllers.iterator()
        while (it.hasNext()) {
            val controller = it.next() as ConstraintController
            // hasConstraint is checked first, so the tracker state is read only for controllers
            // that apply to this work.
            if (controller.hasConstraint(work) && controller.isConstrained(controller.tracker.readState())) {
                arrayList.add(controller)
            }
        }
        if (arrayList.isNotEmpty()) {
            Logger.get().debug(
                ConstraintsLog.TAG,
                "Work " + work.id + " constrained by " +
                        arrayList.joinToString(transform = ControllerNameFormatter.INSTANCE)
            )
        }
        return arrayList.isEmpty()
    }

    /**
     * A null value leaves the button unchanged; a non-Boolean value throws ClassCastException.
     */
    override fun setToggleState(o: Any?) {
        val bool = o as Boolean?
        if (bool != null) {
            (data as CompoundButton).setChecked(bool)
        }
    }

    // Radii above 25 are emulated by downscaling the bitmap first
    fun blurBitmap(i: Int, bitmap: Bitmap): Bitmap {
        // Radius 0 returns the same instance, while every other radius returns a new bitmap.
        if (i == 0) {
            return bitmap
        }

        var radius = i
        var scale = 1f

        // The blur intrinsic accepts radii up to 25. Example: i = 50 gives scale 2 and radius 25,
        // so a 400x200 bitmap is blurred at 200x100 and returned at that reduced size.
        if (radius > 25) {
            scale = radius * 1.0f / 25
            radius = 25
        }

        val inputBitmap: Bitmap = if (scale == 1f) {
            // Works on a copy so the caller's bitmap is never overwritten.
            bitmap.copy(bitmap.config, false)
        } else {
            val w = (bitmap.width / scale).toInt()
            val h = (bitmap.height / scale).toInt()
            Bitmap.createScaledBitmap(bitmap, w, h, false)
        }

        // Requires the RenderScript stored by the type 9 constructor.
        val rs = data as RenderScript
        val input = Allocation.createFromBitmap(rs, inputBitmap)
        val output = Allocation.createTyped(rs, input.type)
        val blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
        blur.setRadius(radius.toFloat())
        blur.setInput(input)
        blur.forEach(output)
        // Writes the blurred pixels back into inputBitmap, which becomes the result.
        output.copyTo(inputBitmap)
        // Native allocations and the script are created and destroyed on each call; nothing is
        // cached between calls.
        input.destroy()
        output.destroy()
        blur.destroy()
        return inputBitmap
    }

    override fun setCheckListener(l: CompoundButton.OnCheckedChangeListener) {
        (data as CompoundButton).setOnCheckedChangeListener(l)
    }

    /**
     * Returns the encoder of the first entry whose resourceClass equals clazz or is a supertype of
     * it, so list order decides between several matches; returns null when none matches.
     * Synchronized so the scan sees a consistent list.
     */
    @Synchronized
    fun findComponent(clazz: Class<*>): ResultEncoder? {
        for (i in (data as ArrayList<*>).indices) {
            val entry = (data as ArrayList<*>)[i] as EncoderEntry
            if (entry.resourceClass.isAssignableFrom(clazz)) {
                return entry.encoder
            }
        }
        return null
    }

    /**
     * True for "1" or any case of "true"; a missing key gives a null value, which parseBoolean
     * treats as false.
     */
    fun getBooleanParam(key: String): Boolean {
        val value = this.getRawParam(key)
        return "1" == value || java.lang.Boolean.parseBoolean(value)
    }

    /**
     * A missing or empty value returns null without logging; text such as "1.5" fails to parse, is
     * logged and returns null.
     */
    fun getIntParam(key: String): Int? {
        val value = this.getRawParam(key)
        if (!TextUtils.isEmpty(value)) {
            return try {
                java.lang.Integer.parseInt(value)
            } catch (nfe: NumberFormatException) {
                Log.w(
                    "NotificationParams",
                    "Couldn't parse value of " + stripPrefix(key) + "(" + value + ") into an int"
                )
                null
            }
        }
        return null
    }

    override fun getCOSObject(): COSBase {
        // Only type 12 stores the dictionary directly. Every other type must hold a ValueHolder
        // wrapping a COSStream.
        return if (type == 12) data as COSDictionary else (data as ValueHolder).value as COSStream
    }

    /**
     * Returns null both for a missing or empty value and for malformed JSON; only malformed JSON
     * is logged.
     */
    fun getJsonArrayParam(key: String): JSONArray? {
        val value = this.getRawParam(key)
        if (!TextUtils.isEmpty(value)) {
            return try {
                JSONArray(value)
            } catch (e: JSONException) {
                Log.w(
                    "NotificationParams",
                    "Malformed JSON for key " + stripPrefix(key) + ": " + value + ", falling back to default"
                )
                null
            }
        }
        return null
    }

    /**
     * Expects exactly three elements: a color string, then two ints. For example ["#FF0000", 100,
     * 200] gives the parsed red color, 100 and 200. An unknown color string makes parseColor throw
     * IllegalArgumentException, which the second catch logs. Non-numeric ints become 0 through
     * optInt.
     */
    fun getLightSettings(): IntArray? {
        val lightSettings = this.getJsonArrayParam("gcm.n.light_settings")
        if (lightSettings == null) return null
        val result = IntArray(3)
        return try {
            // A wrong length is thrown as JSONException so that it shares the first catch and its
            // log message.
            if (lightSettings.length() != 3) throw JSONException("lightSettings don't have all three fields")
            val color = Color.parseColor(lightSettings.optString(0))
            // Black is rejected and reported through the IllegalArgumentException catch.
            if (color == Color.BLACK) {
                throw IllegalArgumentException("Transparent color is invalid")
            }
            result[0] = color
            result[1] = lightSettings.optInt(1)
            result[2] = lightSettings.optInt(2)
            result
        } catch (e: JSONException) {
            Log.w(
                "NotificationParams",
                "LightSettings is invalid: $lightSettings. Skipping setting LightSettings"
            )
            null
        } catch (e2: IllegalArgumentException) {
            Log.w(
                "NotificationParams",
                "LightSettings is invalid: $lightSettings. ${e2.message}. Skipping setting LightSettings"
            )
            null
        }
    }

    /**
     * Reads key + "_loc_args" as a JSON array and converts each element with optString, so numbers
     * come back as their text.
     */
    fun getLocArgs(key: String): Array<String?>? {
        val arrayJson = this.getJsonArrayParam(key + "_loc_args")
        if (arrayJson == null) return null
        val arr = arrayOfNulls<String>(arrayJson.length())
        for (i in arr.indices) {
            arr[i] = arrayJson.optString(i)
        }
        return arr
    }

    fun getLocKey(key: String): String? {
        return this.getRawParam(key + "_loc_key")
    }

    fun getEventTime(): Long? {
        val value = this.getRawParam("gcm.n.event_time")
        if (!TextUtils.isEmpty(value)) {
            return try {
                java.lang.Long.parseLong(value)
            } catch (nfe: NumberFormatException) {
                Log.w(
                    "NotificationParams",
                    "Couldn't parse value of " + stripPrefix("gcm.n.event_time") + "(" + value + ") into a long"
                )
                null
            }
        }
        return null
    }

    /**
     * A literal value wins. Otherwise the key's "_loc_key" names a string resource in packageName,
     * formatted with the "_loc_args" array when one exists. Example: a resource with one %s
     * placeholder and args ["3"] gives text with "3" substituted. An unknown resource name (id 0)
     * or too few arguments is logged and gives null.
     */
    fun getLocalizedString(packageName: String, resources: Resources, key: String): String? {
        val value = this.getRawParam(key)
        if (!TextUtils.isEmpty(value)) {
            return value
        }
        val locKey = this.getLocKey(key)
        if (TextUtils.isEmpty(locKey)) return null
        val resId = resources.getIdentifier(locKey, "string", packageName)
        if (resId == 0) {
            Log.w(
                "NotificationParams",
                stripPrefix(key + "_loc_key") + " resource not found: " + key + " Default value will be used."
            )
            return null
        }
        val args = this.getLocArgs(key)
        if (args == null) {
            return resources.getString(resId)
        } else {
            return try {
                resources.getString(resId, *args)
            } catch (e: MissingFormatArgumentException) {
                Log.w(
                    "NotificationParams",
                    "Missing format argument for " + stripPrefix(key) + ": " +
                            Arrays.toString(args) + " Default value will be used.", e
                )
                null
            }
        }
    }

    /**
     * Reads the Bundle from the type 14 constructor. A "gcm.n." key that is absent falls back to
     * the same key with "gcm.notification."; for example "gcm.n.title" reads
     * "gcm.notification.title" when only that key exists. Keys without the prefix are read as
     * given, and a missing key returns null.
     */
    fun getRawParam(requestedKey: String): String? {
        var key = requestedKey
        val bundle = data as Bundle
        if (!bundle.containsKey(key) && key.startsWith("gcm.n.")) {
            val altKey = if (!key.startsWith("gcm.n.")) key else key.replace("gcm.n.", "gcm.notification.")
            if (bundle.containsKey(altKey)) {
                key = altKey
            }
        }
        return bundle.getString(key)
    }

    /**
     * Each ad callback forwards to the mediation listener of the adapter held in data, only when
     * that listener is non-null.
     */
    override fun onAdClicked(baseAd: BaseAd) {
        val ad = data as VungleInterstitialAdapter
        if (VungleInterstitialAdapter.listenerOf(ad) != null) {
            VungleInterstitialAdapter.listenerOf(ad).onAdClicked(ad)
        }
    }

    /**
     * An ad end is reported to the listener as a close.
     */
    override fun onAdEnd(baseAd: BaseAd) {
        val ad = data as VungleInterstitialAdapter
        if (VungleInterstitialAdapter.listenerOf(ad) != null) {
            VungleInterstitialAdapter.listenerOf(ad).onAdClosed(ad)
        }
    }

    /**
     * Converts the ad error, logs it, then forwards it as a load failure.
     */
    override fun onAdFailedToLoad(baseAd: BaseAd, error: VungleError) {
        val adError = VungleMediationAdapter.getAdError(error)
        Log.w(VungleMediationAdapter.TAG, adError.toString())
        val ad = data as VungleInterstitialAdapter
        if (VungleInterstitialAdapter.listenerOf(ad) != null) {
            VungleInterstitialAdapter.listenerOf(ad).onAdFailedToLoad(ad, adError)
        }
    }

    /**
     * Play failures are only logged; no listener is called.
     */
    override fun onAdFailedToPlay(baseAd: BaseAd, error: VungleError) {
        val adError = VungleMediationAdapter.getAdError(error)
        Log.w(VungleMediationAdapter.TAG, adError.toString())
    }

    override fun onAdImpression(baseAd: BaseAd) {
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {
        val ad = data as VungleInterstitialAdapter
        if (VungleInterstitialAdapter.listenerOf(ad) != null) {
            VungleInterstitialAdapter.listenerOf(ad).onAdLeftApplication(ad)
        }
    }

    override fun onAdLoaded(baseAd: BaseAd) {
        val ad = data as VungleInterstitialAdapter
        if (VungleInterstitialAdapter.listenerOf(ad) != null) {
            VungleInterstitialAdapter.listenerOf(ad).onAdLoaded(ad)
        }
    }

    /**
     * An ad start is reported to the listener as opened.
     */
    override fun onAdStart(baseAd: BaseAd) {
        val ad = data as VungleInterstitialAdapter
        if (VungleInterstitialAdapter.listenerOf(ad) != null) {
            VungleInterstitialAdapter.listenerOf(ad).onAdOpened(ad)
        }
    }

    /**
     * Cancel, failure and success all count down the same latch; with the count of 1 from type 23,
     * the first outcome releases waiters and later calls have no effect.
     */
    override fun onCanceled() {
        (data as CountDownLatch).countDown()
    }

    override fun onFailure(e: Exception) {
        (data as CountDownLatch).countDown()
    }

    override fun onSuccess(o: Any?) {
        (data as CountDownLatch).countDown()
    }

    /**
     * Needs at least two timings; an empty or one-element array is thrown as JSONException and
     * gives null. Example: [0, 500, 200, 500] gives the same four longs, and non-numeric entries
     * become 0 through optLong.
     */
    fun getVibratePattern(): LongArray? {
        val array = this.getJsonArrayParam("gcm.n.vibrate_timings")
        if (array == null) return null
        return try {
            if (array.length() > 1) {
                val vibrateTimings = LongArray(array.length())
                for (i in vibrateTimings.indices) {
                    vibrateTimings[i] = array.optLong(i)
                }
                vibrateTimings
            } else {
                throw JSONException("vibrateTimings have invalid length")
            }
        } catch (e: JSONException) {
            Log.w(
                "NotificationParams",
                "User defined vibrateTimings is invalid: $array. Skipping setting vibrateTimings."
            )
            null
        } catch (e2: NumberFormatException) {
            Log.w(
                "NotificationParams",
                "User defined vibrateTimings is invalid: $array. Skipping setting vibrateTimings."
            )
            null
        }
    }

    /**
     * data must be a LazyProvider that yields the default transport factory. The event is encoded
     * as JSON through a PayloadTransformer built on this holder with code 13, and the completion
     * callback is empty, so send results are not reported here.
     */
    fun sendSessionEvent(event: SessionCallback) {
        val factory = (data as LazyProvider).get() as EventTransportFactory
        val encoding = EventEncoding("json")
        val transformer = PayloadTransformer(this, 13)
        (factory as DefaultTransportFactory).getTransport("FIREBASE_APPQUALITY_SESSION", encoding, transformer)
            .schedule(TransportEvent(event, EventPriority.DEFAULT, null)) { }
    }

    /**
     * Keeps only "from" and keys starting with "google.c.a.". Removal happens on the copy while
     * iterating the original's key set, so the loop never modifies the set it iterates.
     */
    fun stripNonGoogleKeys(): Bundle {
        val bundle = data as Bundle
        val copy = Bundle(bundle)
        for (key in bundle.keySet()) {
            if (!key.startsWith("google.c.a.") && key != "from") {
                copy.remove(key)
            }
        }
        return copy
    }

    override fun toString(): String {
        return when (type) {
            // Type 5 appends the held fragment; every other type uses the default text.
            5 -> {
                super.toString() + "{fragment=" + data as HostFragment + "}"
            }
            else -> super.toString()
        }
    }

    /**
     * The builder walks div with the resolver and returns the items it collected.
     */
    fun bindDivItems(div: DivData, resolver: ExpressionResolver, context: DivViewContext?): ArrayList<*> {
        val builder = DivItemBuilder(this, context, resolver)
        builder.collect(div, resolver)
        return builder.items
    }

    /**
     * Clears buffer and header before queueing, so pooled items hold no references. Synchronized
     * because ArrayDeque is not thread-safe.
     */
    @Synchronized
    fun releaseToPool(item: PoolItem) {
        item.buffer = null
        item.header = null
        (data as ArrayDeque<Any>).offer(item)
    }

    /**
     * Stores the value as text under "blytics_user." plus key, then notifies each listener with
     * the same text; a null value becomes the string "null". apply() writes to disk
     * asynchronously.
     */
    fun setUserProperty(value: Any?, key: String) {
        val analyticsHolder = data as AnalyticsHolder
        val store = analyticsHolder.preferenceStore as PreferenceStore
        val prefKey = "blytics_user.".plus(key)
        store.preferences.edit().putString(prefKey, value.toString()).apply()
        for (listener in analyticsHolder.listeners as List<AnalyticsListener>) {
            listener.onUserProperty(key, value.toString())
        }
    }

    /**
     * Creates the analytics handler on first use and posts a copy of the payload as a message with
     * what = 1. Until messageHandler exists, messages wait in pendingMessages; the check and the
     * send or add run under the handler's lock.
     */
    fun postEvent(payload: EventPayload) {
        val analyticsHolder = data as AnalyticsHolder
        if (analyticsHolder.handler == null) {
            analyticsHolder.handler = AnalyticsHandler(analyticsHolder)
        }
        val analyticsHandler = analyticsHolder.handler as AnalyticsHandler
        val eventPayload = EventPayload(payload)
        synchronized(analyticsHandler) {
            val message = Message()
            message.what = 1
            message.obj = eventPayload
            val handler = analyticsHandler.messageHandler
            if (handler != null) {
                handler.sendMessage(message)
            } else {
                analyticsHandler.pendingMessages.add(message)
            }
        }
    }

    /**
     * Type 21 reads the Context through a nested holder and returns a new UpdateRegistry on each
     * call; every other type returns the Context wrapped in its ValueHolder.
     */
    override fun provide(): Any? {
        val context: Context
        when (type) {
            21 -> {
                val holder = data as TypedHolder
                context = (holder.data as ValueHolder).value as Context
                val registry = UpdateRegistry()
                return registry
            }
            else -> {
                context = (data as ValueHolder).value as Context
                return context
            }
        }
    }

    companion object {
        /**
         * Volatile so a write from one thread is visible to others; sSecondary has no such
         * guarantee.
         */
        @Volatile
        @JvmField
        var sInstance: TypedHolder? = null

        @JvmField
        var sSecondary: TypedHolder? = null

        /**
         * Scaling x by -1 mirrors the image left to right into a new bitmap, whose density is set
         * to the default 160 dpi.
         */
        @JvmStatic
        fun flipHorizontal(bitmap: Bitmap): Bitmap {
            val matrix = Matrix()
            matrix.preScale(-1f, 1f)
            val newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
            newBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT)
            return newBitmap
        }

        /**
         * True only when either key form holds exactly "1".
         */
        @JvmStatic
        fun hasNotificationFlag(bundle: Bundle): Boolean {
            return "1" == bundle.getString("gcm.n.e") ||
                    "1" == bundle.getString("gcm.n.e".replace("gcm.n.", "gcm.notification."))
        }

        @JvmStatic
        fun stripPrefix(key: String): String {
            // Six is the length of "gcm.n.", so "gcm.n.title" becomes "title"; "gcm.notification."
            // keys are returned unchanged.
            return if (key.startsWith("gcm.n.")) key.substring(6) else key
        }
    }
}
