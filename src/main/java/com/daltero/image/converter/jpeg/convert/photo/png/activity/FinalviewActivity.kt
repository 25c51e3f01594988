/*
 * Shows the converted files in a swipeable pager and wires the buttons that rate, share, convert
 * again, go home, open the gallery or close the app. onCreate builds the views by id into an
 * OptionsScreenBinding, fills the image list from the converter's saved paths, hands it to
 * ImagePagerAdapter, and shows a one-second loading dialog. onResume hides two views for premium
 * users, and when the "fileDelete" flag in "MyPREF" is set it drops entries whose files are gone.
 * If none remain, it leaves the screen.
 */
package com.daltero.image.converter.jpeg.convert.photo.png.activity

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager

import appstate.AppHelper

import ads.InterstitialAds
import binding.OptionsScreenBinding
import com.daltero.image.converter.jpeg.convert.photo.png.R

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import model.ImageItem

import pl.droidsonroids.gif.GifImageView

import premium.PremiumManager

import processing.ImagePagerAdapter

import views.ViewLookup

class FinalviewActivity : AppCompatActivity() {

    /**
     * Set once in onCreate. The listeners and onResume read it with !!, so they depend on onCreate
     * having run first.
     */
    var binding: OptionsScreenBinding? = null
    var adapter: ImagePagerAdapter? = null
    /**
     * Built in onCreate from the converter's paths and pruned in onResume when files are deleted.
     * Each entry's uri is a file Uri, so its path is the absolute file path.
     */
    var images: ArrayList<ImageItem>? = null
    var pendingDelete: Boolean = false
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    val mainHandler = Handler(Looper.getMainLooper())
    var savedPath = ""

    companion object {
        const val DEFAULT_FLAG = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent and not attached; the root becomes the content view below.
        val view = layoutInflater.inflate(2131558471, null, false)

        // Finds a required child of the inflated layout, failing like a generated view binding
        fun requireView(id: Int): View = ViewLookup.findChildViewById(id, view)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val homeButton = requireView(2131361936) as ImageView
        // The result is discarded. The call only requires the view to exist, so a layout without
        // it throws here.
        requireView(2131361940)
        val convertText = requireView(2131362051) as TextView
        requireView(2131362176)
        requireView(2131362382)
        val premiumText = requireView(2131362383) as TextView
        val infoText = requireView(2131362413) as TextView
        val galleryText = requireView(2131362429) as TextView
        val premiumGif = requireView(2131362483) as GifImageView
        val shareText = requireView(2131362543) as TextView
        val shareGif = requireView(2131362544) as GifImageView
        val rateText = requireView(2131362577) as TextView
        requireView(2131362686)
        requireView(2131362689)
        val pager = requireView(2131362756) as ViewPager
        // The root must be a ConstraintLayout, or this cast throws.
        val layout = view as ConstraintLayout
        binding = OptionsScreenBinding(
            layout, homeButton, convertText, premiumText, infoText,
            galleryText, premiumGif, shareText, shareGif, rateText, pager
        )
        setContentView(layout)
        // The pager shows the files the converter wrote
        images = AppHelper.getInstance().convertedPaths!!.mapTo(ArrayList()) { ImageItem(Uri.fromFile(File(it)), File(it).name, "", "") }
        adapter = ImagePagerAdapter(this, images!!, "")
        pager.adapter = adapter

        supportActionBar?.hide()
        try {
            // Uses a "JPG Image Converter" folder under public Pictures. If that step throws, it
            // falls back to the Pictures folder itself, created with mkdirs. The result of mkdir
            // is ignored.
            val path = try {
                val cacheDir =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                val dir = File(cacheDir, "JPG Image Converter")
                if (!dir.exists()) {
                    dir.mkdir()
                }
                dir.path
            } catch (e: Exception) {
                e.printStackTrace()
                val filePath =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                filePath.mkdirs()
                filePath.path
            }
            // The name is the current epoch milliseconds as decimal digits, with ".jpg" added.
            var imageName = System.currentTimeMillis().toString()
            imageName = imageName.replace(":", "i") + ".jpg"
            val imageFile = File(path, imageName)
            val fos = FileOutputStream(imageFile)
            // A blank 500x500 ARGB bitmap, written as JPEG at quality 100. use closes the stream
            // even if compress throws.
            val bitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888)
            fos.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos) }
            // Asks the media scanner to scan the public DCIM directory path. The completion
            // callback does nothing.
            MediaScannerConnection.scanFile(
                this,
                arrayOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()),
                null
            ) { _: String?, _: Uri? -> }
            // The written file is deleted right away. Any exception in this whole block is logged
            // and does not stop onCreate.
            if (imageFile.exists()) {
                imageFile.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val dialog = ProgressDialog(this)
        dialog.setMessage(getString(R.string.wait_while_loading))
        dialog.show()
        val handler = Handler(Looper.getMainLooper())
        // Dismisses the dialog after 1000 ms, whatever has loaded by then.
        handler.postDelayed({ dialog.dismiss() }, 1000)
        (binding!!.i as TextView).setOnClickListener {
            val dialog = RateUsDialog(this)
            dialog.show(getSupportFragmentManager(), "")
        }
        (binding!!.h as GifImageView).setOnClickListener {
            // Sends the app-link string as text through a system chooser, with the MIME type set
            // to image/jpeg.
            val intentShare = Intent()
            intentShare.action = Intent.ACTION_SEND
            intentShare.setType("image/jpeg")
            intentShare.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_link))
            startActivity(Intent.createChooser(intentShare, getString(R.string.share)))
        }
        (binding!!.b as TextView).setOnClickListener {
            // Opens ProcessingActivity and finishes this screen, so Back does not return here.
            startActivity(Intent(this, ProcessingActivity::class.java))
            finish()
        }
        (binding!!.a as ImageView).setOnClickListener {
            startActivity(Intent(this@FinalviewActivity, MainActivity::class.java))
            // finishAffinity closes every activity of this task below this one, so MainActivity is
            // left as the only screen.
            finishAffinity()
        }
        (binding!!.e as TextView).setOnClickListener {
            startActivity(Intent(this@FinalviewActivity, GalleryActivity::class.java))
        }
        (binding!!.g as TextView).setOnClickListener {
            val intentShare = Intent()
            intentShare.action = Intent.ACTION_SEND
            intentShare.setType("image/jpeg")
            intentShare.putExtra(Intent.EXTRA_TEXT, getString(R.string.google_play_app_link))
            startActivity(Intent.createChooser(intentShare, getString(R.string.share)))
        }
        (binding!!.f as GifImageView).setOnClickListener {
            // Closes all activities of this task.
            this@FinalviewActivity.finishAffinity()
        }
    }

    override fun onResume() {
        val premiumManager = PremiumManager.getInstance()
        // Premium users get these two views made INVISIBLE, which keeps their layout space.
        // Nothing makes them visible again in this class.
        if (premiumManager.billing.isPremium()) {
            (binding!!.f as GifImageView).visibility = View.INVISIBLE
            (binding!!.c as TextView).visibility = View.INVISIBLE
        }
        var modified = false
        // DEFAULT_FLAG and MODE_PRIVATE are both 0, so both calls open the same "MyPREF" file.
        val sharedPreferences = getSharedPreferences("MyPREF", DEFAULT_FLAG)
        if (sharedPreferences.getBoolean("fileDelete", false)) {
            val sharedPreference = getSharedPreferences("MyPREF", MODE_PRIVATE)
            val edit = sharedPreference.edit()
            // The flag is cleared before pruning, so each deletion is handled only once.
            edit.putBoolean("fileDelete", false).apply()
            // Walks from the end so that removeAt does not shift indices still to be visited. For
            // example, with three items where 0 and 2 are missing: i=2 is removed, i=1 is kept,
            // i=0 is removed, leaving one item.
            var i = images!!.size - 1
            while (i >= 0) {
                val filePath = images!![i].uri.path!!
                val fileIn = File(filePath)
                if (!fileIn.exists()) {
                    images!!.removeAt(i)
                    modified = true
                }
                i--
            }
            if (modified) {
                // When every file is gone, an interstitial is queued for the next screen and Back
                // is dispatched to leave. Otherwise the adapter gets the pruned list.
                if (images!!.size <= 0) {
                    InterstitialAds.showOnNextScreen(this)
                    onBackPressedDispatcher.onBackPressed()
                } else {
                    adapter?.setItems(images!!)
                }
            }
        }
        super.onResume()
    }
}
