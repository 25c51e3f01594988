/*
 * Starts whatever activity the package's launch intent names, passing that intent, and reports its
 * first screen. For each visible view that has an id, it prints the id name, the class and any
 * TextView text. It then draws the window's decor view into a bitmap and saves it as a PNG. NATIVE
 * graphics mode makes that draw render the views into the bitmap.
 */
package com.daltero.image.converter.jpeg.convert.photo.png

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (not part of the test suite): starts the activity that the manifest
 * names as launcher, prints each visible view of its first screen and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The !! ends the run if the package declares no launch intent.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(cls, launch).setup().get()
        val root = activity.window.decorView
        println("Started ${cls.name}; visible views:")
        fun walk(view: View) {
            // isShown is false when this view or any ancestor is not visible, so a hidden subtree
            // is skipped whole.
            if (!view.isShown) return
            if (view.id != View.NO_ID) {
                // Falls back to the numeric id when the id has no resource entry name, as with ids
                // made at runtime.
                val name = runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault(view.id.toString())
                println("  $name  ${view.javaClass.simpleName}" + ((view as? TextView)?.let { "  \"${it.text}\"" } ?: ""))
            }
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
        // The picture takes the decor view's size from the layout done in setup; createBitmap
        // throws if either side is zero.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // A relative path, resolved against the working directory; outputStream throws if the
        // target folder does not exist.
        val png = File("target/start-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture of the screen: ${png.absolutePath} (${root.width}x${root.height})")
    }
}
