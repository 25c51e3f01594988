package com.daltero.image.converter.jpeg.convert.photo.png

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Looper
import appstate.AppHelper
import com.daltero.image.converter.jpeg.convert.photo.png.activity.ProcessingActivity
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import premium.PremiumManager
import java.io.File

const val STORAGE = "android.permission.READ_MEDIA_IMAGES"

/** Starts each test from a new app state: nothing selected, unpaid, no permission held. */
fun resetApp() {
    AppHelper.getInstance().apply {
        selectedPaths!!.clear(); convertedPaths!!.clear(); selectedImages!!.clear(); folderImages!!.clear()
        defaultFolderId = ""; currentFolder = null
    }
    PremiumManager.getInstance().billing.purchased = false
    MediaRows.rows.clear()
    // FileProvider keeps its roots across tests, but each test gets new storage folders
    androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
}

/** Opens the converter for the format with these paths picked, as the picker leaves them before the converter resumes. */
fun converterWith(format: String, paths: List<String>): ActivityController<ProcessingActivity> {
    val app = RuntimeEnvironment.getApplication()
    val controller = Robolectric.buildActivity(ProcessingActivity::class.java,
        Intent(app, ProcessingActivity::class.java).putExtra("from", format)).setup()
    AppHelper.getInstance().selectedPaths!!.addAll(paths)
    return controller.pause().resume()
}

fun grant(vararg permissions: String) = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

/** Answers the activity's last permission request as the user would: granted (the grant is held from then on) or refused. */
fun answerPermissionRequest(activity: Activity, granted: Boolean) {
    // the system's permission screen, which Robolectric records as a started activity
    val screen = shadowOf(activity).nextStartedActivity
    check(screen.action == "android.content.pm.action.REQUEST_PERMISSIONS")
    val names = screen.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
    if (granted) grant(*names)
    val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, Intent()
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { result }))
    idleMain()
}

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Lets a second pass, drawing the screen on each frame as the device would, so that animations such as the drawer's finish. */
fun settle(activity: Activity) {
    val screen = activity.window.decorView
    val canvas = android.graphics.Canvas(Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888))
    repeat(60) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(17))
        screen.draw(canvas)
    }
}

/** Runs the main looper until the condition holds, for work that other threads post back. */
fun idleUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
        idleMain()
    }
}

/** Writes a JPEG of the given size, in one colour. */
fun writeImage(file: File, width: Int, height: Int, color: Int = Color.RED): File {
    file.parentFile!!.mkdirs()
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    return file
}

fun pictures(name: String) = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name)

/** The device's MediaStore as the tests fill it: rows of _data, _id, bucket_display_name, bucket_id, mime_type. */
class MediaRows : ContentProvider() {
    companion object {
        val rows = ArrayList<Array<Any?>>()
    }

    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        MatrixCursor(projection).apply { rows.forEach { addRow(it) } }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
