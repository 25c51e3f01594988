/*
 * Lists the files left in a "JPG Image Converter" public folder, for the type named in the
 * launching intent's "name" extra. For "pdf" that folder is under Documents, and for any other
 * type it is under Pictures. onCreate binds the views, shows a non-cancelable progress dialog and
 * runs loadFiles on a single background thread. loadFiles walks the folder tree through
 * collectFiles, which keeps files matching the type and renders a small first-page bitmap for PDFs
 * through addPdfThumbnail. Results gather in loadedItems off the main thread and are copied on the
 * main thread into fileItems, which backs ImageListAdapter. onActivityResult reloads the list the
 * same way, and onResume drops an entry whose file was deleted elsewhere, using the "fileDelete"
 * and "posFile" preferences.
 */
package com.daltero.image.converter.jpeg.convert.photo.png.activity

import adapters.ImageListAdapter
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import binding.ScreenBinding
import com.daltero.image.converter.jpeg.convert.photo.png.R
import com.zipoapps.ads.banner.PhShimmerBannerAdView
import models.FileItem
import prefs.MyPref
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import strings.StringChecks
import text.StringHelper
import views.ViewLookup

class ShowFilesActivity : AppCompatActivity() {

    companion object{
        const val ZERO_VALUE=0
    }

    var binding: ScreenBinding? = null
    var imageAdapter: ImageListAdapter? = null
    var progressDialog: ProgressDialog? = null
    /**
     * Backs the adapter and is changed only on the main thread. onResume removes entries by their
     * stored position, so this list's order must match what the adapter shows.
     */
    val fileItems: ArrayList<FileItem> = ArrayList()
    // Filled by the background load; the main thread takes a copy of it into fileItems
    val loadedItems: ArrayList<FileItem> = ArrayList()
    /**
     * One thread runs the tasks one at a time, so a reload queued by onActivityResult never
     * overlaps the first load while both use loadedItems.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set from the intent in onCreate. It goes to the title and the adapter with its casing as
     * received, while a lowercased copy chooses the folder and the file filter.
     */
    var typeName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binds the layout's views by hand; a missing required view ends in the exception below
        val view = layoutInflater.inflate(2131558643, null, false)
        // missingId is updated before each lookup so the final exception names the first view not
        // found. Views held in variables go into the binding, and the others are only checked for
        // presence.
        var missingId = 2131361936
        val backButton = ViewLookup.findChildViewById(2131361936, view) as ImageView?
        if (backButton != null) {
            missingId = 2131361940
            if ((ViewLookup.findChildViewById(2131361940, view) as PhShimmerBannerAdView?) != null) {
                missingId = 2131362114
                val emptyImage = ViewLookup.findChildViewById(2131362114, view) as ImageView?
                if (emptyImage != null) {
                    missingId = 2131362217
                    val fileList = ViewLookup.findChildViewById(2131362217, view) as RecyclerView?
                    if (fileList != null) {
                        missingId = 2131362417
                        val subtitleText = ViewLookup.findChildViewById(2131362417, view) as TextView?
                        if (subtitleText != null) {
                            missingId = 2131362682
                            val titleText = ViewLookup.findChildViewById(2131362682, view) as TextView?
                            if (titleText != null) {
                                missingId = 2131362686
                                if ((ViewLookup.findChildViewById(2131362686, view) as TextView?) != null) {
                                    missingId = 2131362689
                                    if ((ViewLookup.findChildViewById(2131362689, view) as ConstraintLayout?) != null) {
                                        missingId = 2131362769
                                        val bottomText = ViewLookup.findChildViewById(2131362769, view) as TextView?
                                        if (bottomText != null) {
                                            val layout = view as ConstraintLayout
                                            binding = ScreenBinding(layout, backButton, emptyImage, fileList, subtitleText, titleText, bottomText)
                                            setContentView(layout)
                                            supportActionBar?.hide()

                                            // !! throws when the intent has no "name" extra.
                                            // Lowercasing with Locale.ROOT keeps the result the
                                            // same whatever the device language, so "PDF" becomes
                                            // "pdf" and takes the Documents branch of loadFiles.
                                            typeName = intent.getStringExtra("name")!!
                                            val zipName = typeName.lowercase(Locale.ROOT)

                                            // Because it cannot be cancelled, the dialog stays up
                                            // until the posted block below dismisses it, or until
                                            // onDestroy does if the screen closes first.
                                            progressDialog = ProgressDialog(this)
                                            progressDialog!!.setMessage(getString(R.string.file_load))
                                            progressDialog?.setCancelable(false)
                                            progressDialog?.show()

                                            // loadFiles fills loadedItems on the single background
                                            // thread. A copy of it, the adapter and visibility
                                            // updates are posted back to the main thread, because
                                            // views and fileItems are only touched there. Nothing
                                            // is done for a screen destroyed meanwhile.
                                            executor.execute {
                                                loadFiles(zipName)
                                                val loaded = ArrayList(loadedItems)
                                                mainHandler.post {
                                                    if (isDestroyed) return@post
                                                    fileItems.clear()
                                                    fileItems.addAll(loaded)
                                                    if (progressDialog != null && progressDialog!!.isShowing) {
                                                        progressDialog?.dismiss()
                                                    }
                                                    // A new adapter is built over fileItems on every
                                                    // load, and the list gets a new layout manager along
                                                    // with it.
                                                    imageAdapter = ImageListAdapter(
                                                        typeName,
                                                        fileItems,
                                                        com.bumptech.glide.Glide.with(this@ShowFilesActivity)
                                                    )
                                                    (binding!!.contentView as RecyclerView).apply {
                                                        layoutManager = LinearLayoutManager(this@ShowFilesActivity)
                                                        adapter = imageAdapter
                                                    }
                                                    // With no files, the empty-state image is shown and
                                                    // the list and title are hidden with INVISIBLE.
                                                    // Otherwise the image is removed with GONE and both
                                                    // reappear.
                                                    if (fileItems.size == ZERO_VALUE) {
                                                        (binding!!.mainView as ImageView).visibility = View.VISIBLE
                                                        (binding!!.contentView as RecyclerView).visibility = View.INVISIBLE
                                                        (binding!!.titleView as TextView).visibility = View.INVISIBLE
                                                    } else {
                                                        (binding!!.mainView as ImageView).visibility = View.GONE
                                                        (binding!!.contentView as RecyclerView).visibility = View.VISIBLE
                                                        (binding!!.titleView as TextView).visibility = View.VISIBLE
                                                    }
                                                }
                                            }

                                            (binding!!.titleView as TextView).setText(StringHelper.concat(typeName, getString(R.string.fileFolder)))

                                            (binding!!.backButton as ImageView).setOnClickListener{
                                                onBackPressedDispatcher.onBackPressed()
                                            }
                                            return
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    /**
     * Opens the file behind a file URI read-only and renders only its first page into a bitmap one
     * tenth of the page's size on each side. Example: a 612 by 792 page gives 61 by 79, since
     * integer division drops the remainder. A page under 10 units on a side gives a zero size,
     * which createBitmap rejects with an exception. A PDF with no pages adds nothing. It runs on
     * the loading thread and appends to loadedItems, and any exception reaches collectFiles, which
     * logs it and skips the file.
     */
    @Throws(IOException::class)
    fun addPdfThumbnail(uri: Uri) {
        val fileDescriptor =  ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.MODE_READ_ONLY)
        // The renderer owns the descriptor once opened; both it and the page close when a step throws
        val pdfRenderer = try { PdfRenderer(fileDescriptor) } catch (e: Exception) { fileDescriptor.close(); throw e }

        pdfRenderer.use {
            if (pdfRenderer.pageCount > 0) {
                pdfRenderer.openPage(0).use { page ->
                    val bitmap = Bitmap.createBitmap(page.width/10, page.height/10, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    // render draws only the page content, so this fill gives pages that paint no
                    // background a white one.
                    canvas.drawColor(Color.WHITE)
                    canvas.drawBitmap(bitmap, 0f, 0f, null)
                    // With no clip and no transform, the page is scaled to fill the whole bitmap.
                    page.render(bitmap, null,null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    // The entry keeps the file URI and the thumbnail, and its two trailing strings
                    // are left empty.
                    loadedItems.add(FileItem(uri, bitmap, "", ""))
                }
            }
        }
    }

    /**
     * loadedItems is cleared first, so each call rebuilds the list from disk. If the folder is
     * missing or cannot be listed, the list stays empty.
     */
    fun loadFiles(type: String) {
        val listFile: Array<File>
        loadedItems.clear()

        // The comparison is exact, so callers pass a lowercased type. Any other value, for example
        // "jpg", is read from Pictures/JPG Image Converter instead.
        if (type == "pdf") {
            val appName = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "JPG Image Converter")
            if (appName.exists()) {
                // listFiles returns null when the path cannot be listed, and returning then leaves
                // loadedItems empty.
                listFile = appName.listFiles() ?: return
                collectFiles(listFile, type)
            }
        } else {
            val appName = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "JPG Image Converter")
            if (appName.exists()) {
                listFile = appName.listFiles() ?: return
                collectFiles(listFile, type)
            }
        }
    }

    /**
     * Walks the tree depth first, in the unsorted order listFiles returns. A subfolder's matches
     * are appended at the point where the subfolder appears in its parent's listing, and
     * subfolders that cannot be listed are skipped. Each file is handled in its own try, so a file
     * that fails, such as a broken PDF, is logged and the walk goes on.
     */
    fun collectFiles(file: Array<File>, type: String) {
        for (f in file) {
            if (f.isDirectory) {
                if (f.listFiles() != null) {
                    val newList = f.listFiles()!!
                    collectFiles(newList, type)
                }
            } else {
                try {
                    val uri = Uri.parse("file:///" + f.absolutePath)
                    // A name that passes the type check goes to addPdfThumbnail when it also
                    // passes the "pdf" check. Every other match is stored with no bitmap.
                    if (StringChecks.matchesType(uri.lastPathSegment!!, type)) {
                        if (StringChecks.matchesType(uri.lastPathSegment!!, "pdf")){
                            addPdfThumbnail(uri)
                        }else {
                            loadedItems.add(FileItem(uri, null, "", ""))
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 102 with RESULT_OK shows the delete message and reloads through the same
        // background path as onCreate, but without a progress dialog. Any other request or result
        // changes nothing.
        if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this,getString(R.string.delete), Toast.LENGTH_SHORT).show()
                executor.execute {
                    loadFiles(typeName.lowercase(Locale.ROOT))
                    val loaded = ArrayList(loadedItems)
                    mainHandler.post {
                        if (isDestroyed) return@post
                        fileItems.clear()
                        fileItems.addAll(loaded)
                        imageAdapter = ImageListAdapter(
                            typeName,
                            fileItems,
                            com.bumptech.glide.Glide.with(this@ShowFilesActivity)
                        )
                        (binding!!.contentView as RecyclerView).apply {
                            layoutManager = LinearLayoutManager(this@ShowFilesActivity)
                            adapter = imageAdapter
                        }
                        if (fileItems.size == 0) {
                            (binding!!.mainView as ImageView).visibility = View.VISIBLE
                            (binding!!.contentView as RecyclerView).visibility = View.INVISIBLE
                            (binding!!.titleView as TextView).visibility = View.INVISIBLE
                        } else {
                            (binding!!.mainView as ImageView).visibility = View.GONE
                            (binding!!.contentView as RecyclerView).visibility = View.VISIBLE
                            (binding!!.titleView as TextView).visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }


    override fun onDestroy() {
        // The dialog is dismissed so its window does not outlive the activity. shutdown accepts no
        // new tasks but lets a running load finish, and that load's posted block then sees
        // isDestroyed and does nothing.
        progressDialog?.dismiss()
        executor.shutdown()
        super.onDestroy()
    }

    /**
     * Both the flag and a stored position other than -1 are needed. The flag is cleared first,
     * even when fileItems is still empty because the first load has not finished, and in that case
     * the position is kept. The entry is removed only when its file no longer exists; later
     * entries then shift down by one and posFile is reset to -1. Example: posFile 2 with its file
     * gone removes the third entry.
     */
    override fun onResume() {
        // Drops the stored entry when its file was deleted on another screen
        if (getSharedPreferences("MyPREF", 0).getBoolean("fileDelete",false) && getSharedPreferences("MyPREF",
                MODE_PRIVATE
            ).getInt("posFile", -1) != -1){
            MyPref.edit(this).putBoolean("fileDelete", false).apply()
            if(fileItems.size>ZERO_VALUE){
                val fileLocation = fileItems[getSharedPreferences("MyPREF",
                    MODE_PRIVATE).getInt("posFile", -1)].uri.path
                val pdfFile = File(fileLocation!!)

                if (pdfFile.exists().not()) {
                    fileItems.removeAt(getSharedPreferences("MyPREF",
                        MODE_PRIVATE).getInt("posFile", -1))
                    if(fileItems.size<=0){
                        (binding!!.mainView as ImageView). visibility =View.VISIBLE
                        (binding!!.contentView as RecyclerView). visibility =View.INVISIBLE
                        (binding!!.titleView as TextView). visibility =View.INVISIBLE
                    }

                    MyPref.edit(this).putInt("posFile", -1).apply()
                    imageAdapter?.notifyDataSetChanged()
                }
            }
        }
        super.onResume()
    }
}
