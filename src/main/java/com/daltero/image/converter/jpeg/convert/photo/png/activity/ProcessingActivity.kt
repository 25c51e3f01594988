/*
 * Screen where the user gathers photos, previews them in a swiping pager and converts them to the
 * format named by the "from" intent extra, or combines them into a PDF. The paths the user has
 * picked live in the shared AppHelper.selectedPaths list. On each resume that list is rebuilt into
 * the two item lists that feed the pager, capped at five when no purchase is active. Photos arrive
 * from a MediaStore scan handed to the gallery screen, from the camera through PhotoImportManager
 * on its own HandlerThread, and from crop results that replace the current page. Saving shows a
 * blocking dialog and hands a copied item list to SaveImagesTask on a single-thread executor, so
 * saves run one after another and off the main thread.
 */
package com.daltero.image.converter.jpeg.convert.photo.png.activity

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.activity.result.contract.ActivityResultContracts

import appstate.AppHelper

import camera.PhotoImportManager

import com.daltero.image.converter.jpeg.convert.photo.png.R
import com.tom_roush.pdfbox.cos.COSName
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory
import com.yalantis.ucrop.UCrop

import databinding.ProcessingBinding

import dialogs.DialogHelper

import files.FileSizes

import listeners.NavigationTarget

import model.FolderImage
import model.ImageItem

import pager.PageChangeListener

import permissions.PermissionHelper

import permissionstatus.PermissionStatus

import premium.PremiumManager

import processing.ImagePagerAdapter
import processing.ProcessingCallbacks
import processing.ProcessingClickListener
import processing.QualitySeekBarListener
import processing.SaveImagesTask

import transformer.PagerPageTransformer

import java.io.File
import java.io.IOException
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.Executors

class ProcessingActivity : AppCompatActivity(), NavigationTarget {
    lateinit var binding: ProcessingBinding
    /**
     * Remembers the flag last passed to loadGalleryImages, so a later permission grant reopens the
     * gallery with the same value.
     */
    var galleryRequested = false

    var pagerAdapter: ImagePagerAdapter? = null
    var imageCount = 0
    var quality = 0
    var dialogHelper: DialogHelper? = null
    lateinit var photoImportManager: PhotoImportManager
    var sourceFrom = ""
    val selectedItems: ArrayList<Any> = ArrayList()
    /**
     * selectedItems and displayItems are cleared and filled together by both loaders, so one pager
     * position indexes the same item in both, and the crop handler relies on that.
     */
    val displayItems: ArrayList<Any> = ArrayList()

    /**
     * One worker thread, so each save task starts only after the previous one has finished.
     */
    val executor = Executors.newSingleThreadExecutor()
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The permission set depends on the SDK level: 33 and up asks for READ_MEDIA_IMAGES, 30 to 32
     * only for read access, and older devices for both write and read. Grants come back to
     * onPermissionGranted because this activity is the callback.
     */
    val storagePermission = PermissionHelper(
        this,
        when {
            android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU -> arrayOf(android.Manifest.permission.READ_MEDIA_IMAGES)
            android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R -> arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE)
            else -> arrayOf(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE
            )
        },
        this
    )
    val cameraPermission = PermissionHelper(
        this,
        arrayOf(android.Manifest.permission.CAMERA),
        ProcessingCallbacks(this)
    )
    /**
     * Registered as a field initializer, so registration happens during construction, before the
     * activity reaches STARTED, as the result API requires. Results go to ProcessingCallbacks.
     */
    val photoLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ProcessingCallbacks(this))

    companion object {
        const val defaultValue = 0
    }

    /**
     * Reopens the gallery flow once storage access is granted, passing along the flag stored by
     * the last loadGalleryImages call.
     */
    override fun onPermissionGranted() {
        loadGalleryImages(galleryRequested)
    }

    fun refreshPager() {
        // With no items nothing changes, so the add-images card stays in place. Otherwise the
        // counter resets to "1/N", with N the number of display items, and the pager jumps back to
        // the first page.
        if (selectedItems.isNotEmpty()) {
            binding.counterText.setText("1/${displayItems.size}")
            pagerAdapter?.let {
                it.images = displayItems
                it.notifyDataSetChanged()
            }
            binding.viewPager.setCurrentItem(0, true)
            binding.dotsIndicator.refreshDots()
            this.binding.contentLayout.visibility = View.VISIBLE
            this.binding.addImagesCard.visibility = View.INVISIBLE
        }
    }

    fun updatePremiumUi() {
        // Called on every resume. It rebuilds the pager from AppHelper.selectedPaths: all of them
        // with an active purchase, at most five without. The !! throws if that list was never
        // created.
        if (PremiumManager.getInstance().billing.hasActivePurchase()) {
            binding.premiumButton.visibility = View.INVISIBLE
            binding.limitIcon.visibility = View.INVISIBLE
            binding.limitText.visibility = View.INVISIBLE
            if (AppHelper.getInstance().selectedPaths!!.isNotEmpty()) {
                loadAllImages()
            }
        } else {
            binding.premiumButton.visibility = View.VISIBLE
            binding.limitIcon.visibility = View.VISIBLE
            binding.limitText.visibility = View.VISIBLE
            if (AppHelper.getInstance().selectedPaths!!.isNotEmpty()) {
                loadRecentImages()
            }
        }
    }

    /**
     * Divides by 1024 and truncates, so a length of 1535 gives 1.499, which becomes 1.
     */
    fun getFileSizeKb(path: Uri?): Long {
        val imageLength: Double =
            FileSizes.byteLength(applicationContext, path) / 1024.0
        return imageLength.toLong()
    }

    fun writeImagesToFile(
        tempOutputFile: File,
        imageList: ArrayList<Any>,
        size: String,
        destImages: ArrayList<Any>
    ) {
        // Each bitmap is encoded losslessly and drawn at the origin of a page with the same
        // dimensions, so every image fills its own page exactly. An entry that is not a Bitmap
        // fails the cast and is caught below, and then no item is added to destImages.
        val pdf = PDDocument()
        try {
            for (i in imageList.indices) {
                val pdfPage = LosslessFactory.createFromImage(
                    pdf,
                    imageList[i] as Bitmap
                )
                val imageStream = pdfPage.stream
                // The page takes the image's own width and height
                val pdfCanvas = PDPage(
                    PDRectangle(
                        imageStream.cosObject.getInt(COSName.WIDTH).toFloat(),
                        imageStream.cosObject.getInt(COSName.HEIGHT).toFloat()
                    )
                )
                pdf.addPage(pdfCanvas)
                val canvas =
                    PDPageContentStream(
                        pdf, pdfCanvas
                    )
                canvas.drawImage(pdfPage, 0f, 0f)
                canvas.close()
            }
            // The size argument ends up as the item's folder name field in createImageItem.
            pdf.save(tempOutputFile)
            // The item is built after the file is saved, so its size label measures the finished
            // PDF. The document closes in finally, also when a page throws.
            destImages.add(
                createImageItem(
                    tempOutputFile.path.toUri(), size
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            pdf.close()
        }
    }


    fun loadAllImages() {
        // Clearing both lists first means repeated resumes never duplicate items.
        selectedItems.clear()
        displayItems.clear()
        val appHelper = AppHelper.getInstance()
        for (path in appHelper.selectedPaths!!) {
            val item = createImageItem(("file:///$path").toUri(), "")
            selectedItems.add(item)
            displayItems.add(item)
        }
        refreshPager()
    }

    fun createImageItem(filePath: Uri?, folderName: String): ImageItem {
        // The length is divided by 1024. Values of 1024 or more are divided again and labelled in
        // mb. For example, 2621440 gives 2560.0, which becomes "2.50mb", while 524600 gives 512.30
        // and the label "512.30 kb". A null uri or a uri with no last path segment throws.
        val imageLength: Double = FileSizes.byteLength(applicationContext, filePath!!) / 1024.0
        val format = DecimalFormat("0.00")
        return ImageItem(
            filePath,
            filePath.lastPathSegment!!, if (imageLength >= 1024.0) format.format(imageLength / 1024.0) + "mb" else format.format(imageLength) + " kb",
            folderName
        )
    }

    fun loadGalleryImages(fromBackground: Boolean) {
        val appHelper = AppHelper.getInstance()
        // The folder map is replaced on every call, so folders from an earlier scan never linger.
        appHelper.folderImages = HashMap()
        var cursor: Cursor? = null
        try {
            val requestColumns =
                arrayOf("_data", "_id", "bucket_display_name", "bucket_id", "mime_type")
            // Sorted newest first, so the first folder stored as defaultFolderId is the folder
            // holding the most recent photo.
            cursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                requestColumns,
                null,
                null,
                "datetaken DESC"
            )
            if (cursor != null && cursor.moveToFirst()) {
                val folderNameColumn: Int = cursor.getColumnIndex("bucket_display_name")
                val folderIdColumn: Int = cursor.getColumnIndex("bucket_id")
                val mimeTypeColumn: Int = cursor.getColumnIndex("mime_type")
                // In a do-while, continue still evaluates the moveToNext condition, so skipping a
                // gif advances the cursor rather than looping forever.
                do {
                    val pathColumn: Int =
                        cursor.getColumnIndexOrThrow("_data")
                    val imagePath = cursor.getString(pathColumn)!!
                    if (imagePath.endsWith(".gif")) {
                        continue
                    }
                    // The when has no else branch, so rows whose folder name is null or not a
                    // string are left out of every folder.
                    when (cursor.getType(folderNameColumn)) {
                        Cursor.FIELD_TYPE_STRING -> {
                            val folder = cursor.getString(folderNameColumn)
                            val folderId =
                                cursor.getString(folderIdColumn)
                            var imageType: String = cursor.getString(mimeTypeColumn)
                            // A mime type of "image/jpeg" leaves "jpeg" as the extension.
                            if (imageType.contains("/")) {
                                imageType = imageType.split("/")[1]
                            }
                            // Images are grouped by bucket id. The first image of a folder creates
                            // its list, and each later image is appended in cursor order.
                            var list: ArrayList<Any>? = appHelper.folderImages!![folderId] as ArrayList<Any>?
                            if (list == null) {
                                list = ArrayList()
                            }
                            val item = FolderImage()
                            item.path = imagePath
                            item.folderName = folder
                            item.extension = imageType
                            item.folderId = folderId
                            item.count = 0
                            list.add(item)
                            appHelper.folderImages!![folderId] = list
                            if (appHelper.defaultFolderId == "") {
                                appHelper.defaultFolderId = folderId
                            }
                        }
                    }
                } while (cursor.moveToNext())

            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        appHelper.folderImages!!
        galleryRequested = fromBackground
        // The gallery opens whether or not the scan succeeded. Its result is handled by
        // ProcessingCallbacks through photoLauncher.
        val intent = Intent(this, GalleryActivity::class.java)
        photoLauncher.launch(intent)
    }

    fun loadRecentImages() {
        selectedItems.clear()
        displayItems.clear()
        val appHelper = AppHelper.getInstance()
        for (path in appHelper.selectedPaths!!) {
            val item = createImageItem(("file:///$path").toUri(), "")
            // Without premium, only the first five paths become items, although every path is
            // still measured by createImageItem.
            if (selectedItems.size < 5) {
                selectedItems.add(item)
                displayItems.add(item)
            }
        }
        val list = AppHelper.getInstance().selectedPaths!!
        // Without premium only the first five paths are kept
        if (list.size > 5 && !PremiumManager.getInstance().billing.hasActivePurchase()) {
            // For eight paths, index runs 8, 7, 6 and removes positions 7, 6 and 5, which leaves
            // exactly five shared paths.
            for (index in list.size downTo 6) {
                AppHelper.getInstance().selectedPaths!!.removeAt(index - 1)
            }
        }
        // The limit icon shows only when the free cap has been reached exactly.
        if (selectedItems.size == 5 && !PremiumManager.getInstance().billing.hasActivePurchase()) {
            this.binding.limitIcon.visibility = View.VISIBLE
        } else {
            this.binding.limitIcon.visibility = View.INVISIBLE
        }
        refreshPager()
    }

    /**
     * Picks the file extension from sourceFrom; a value that matches no branch keeps ".jpg".
     * Images go to Pictures/JPG Image Converter, falling back to Pictures itself if that throws.
     * PDF output goes to Documents/JPG Image Converter. Bitmap has no BMP or GIF encoder, so those
     * two get JPEG data under their extension.
     */
    fun saveConvertedImages(selectedFormat: String) {
        // The outer try swallows any failure, including one from building the dialog, and in that
        // case no save task is queued.
        try {
            var fileExtension = ".jpg"
            var destinationDir = ""
            var outputFormat = Bitmap.CompressFormat.JPEG
            try {
                val root = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "JPG Image Converter"
                )
                if (!root.exists()) {
                    root.mkdir()
                }
                destinationDir = root.path
            } catch (e: Exception) {
                e.printStackTrace()
                val file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                file.mkdirs()
                destinationDir = file.path
            }
            // sourceFrom is matched by exact, case-sensitive text. For example, "PNG" selects
            // ".png" with PNG compression in Pictures/JPG Image Converter.
            if (sourceFrom == "JPG") {
                fileExtension = ".jpg"
                outputFormat = Bitmap.CompressFormat.JPEG
            }
            if (sourceFrom == "PNG") {
                fileExtension = ".png"
                outputFormat = Bitmap.CompressFormat.PNG
            }
            if (sourceFrom == "WEBP") {
                fileExtension = ".webp"
                outputFormat = Bitmap.CompressFormat.WEBP
            }
            if (sourceFrom == "JPEG") {
                fileExtension = ".jpeg"
                outputFormat = Bitmap.CompressFormat.JPEG
            }
            if (sourceFrom == "BMP") {
                fileExtension = ".bmp"
                outputFormat = Bitmap.CompressFormat.JPEG
            }
            if (sourceFrom == "GIF") {
                fileExtension = ".gif"
                outputFormat = Bitmap.CompressFormat.JPEG
            }
            // The PDF branch only changes the extension and folder, so outputFormat stays JPEG.
            if (sourceFrom == "PDF") {
                fileExtension = ".pdf"
                val root = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                    "JPG Image Converter"
                )
                if (!root.exists()) {
                    root.mkdirs()
                }
                destinationDir = root.path
            }
            // The dialog cannot be cancelled, which keeps the user from leaving the screen through
            // it while the task runs. It is passed to SaveImagesTask together with the lists.
            val dialog: AlertDialog.Builder = AlertDialog.Builder(this)
            val inflater = layoutInflater
            val dialogView: View = inflater.inflate(R.layout.loading_dialog, null)
            dialog.setView(dialogView)
            val alertDialog: AlertDialog = dialog.create()
            alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            alertDialog.setCancelable(false)
            alertDialog.show()
            val updatedList = ArrayList<Any>()
            // A snapshot copy, so later changes to selectedItems on the main thread do not alter
            // the list the worker thread iterates.
            val sendList = ArrayList(selectedItems)
            executor.execute(
                SaveImagesTask(
                    fileExtension,
                    sendList,
                    selectedFormat,
                    destinationDir,
                    this,
                    updatedList, outputFormat, alertDialog
                )
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // 1001 is the camera request from launchCamera.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // The cropped image replaces the item at the page on screen, in both item lists and in
            // the shared path list. runCatching swallows an index or null failure, and the adapter
            // is refreshed either way.
            val resultUri: Uri? = UCrop.getOutput(intent!!)
            val currentItem: Int = binding.viewPager.currentItem
            val buildImageItem = createImageItem(resultUri, "")
            runCatching {
                displayItems[currentItem] = buildImageItem
                selectedItems[currentItem] = buildImageItem
                val currentPath = resultUri!!.path!!
                val appHelper = AppHelper.getInstance()
                appHelper.selectedPaths!![currentItem] = currentPath
            }
            pagerAdapter?.notifyDataSetChanged()
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // Crop errors are read and then dropped, so nothing on screen changes.
            UCrop.getError(intent!!)
        } else if (resultCode == RESULT_OK && requestCode == 1001) {
            Toast.makeText(this, R.string.ms_photo_captured, Toast.LENGTH_SHORT).show()
            val importer = photoImportManager
            // The captured photo is posted to the PhotoImportManager handler, whose looper belongs
            // to the Photo Processor thread started in onCreate, so the import work runs off the
            // main thread.
            val capturedUri: Uri? = importer.photoUri as Uri?
            if (capturedUri != null) {
                (importer.handler as Handler).post { importer.handleCapturedPhoto(this) }
            }
        } else if (resultCode == RESULT_CANCELED && requestCode == 1001) {
            val importer = photoImportManager
            val capturedUri: Uri? = importer.photoUri as Uri?
            var uriString: String? = capturedUri?.toString()
            // substring keeps the leading slash, so ".../IMAGE_CONVERTER_x.jpg" becomes
            // "/IMAGE_CONVERTER_x.jpg". That name is appended to the app's external Pictures
            // directory, where launchCamera created the capture file.
            if (!TextUtils.isEmpty(uriString)) {
                // Remove the unused capture file when the camera was cancelled
                uriString = uriString!!.substring(uriString.lastIndexOf('/'))
                val uriString2 = (Environment.getExternalStorageDirectory().path
                        + "/Android/data/com.daltero.image.converter.jpeg.convert.photo.png/files/Pictures" +
                        uriString)
                val file: File = File(uriString2)
                if (file.exists()) {
                    file.delete()
                }
            }
        }
        // super runs for every result, including those this method has already handled.
        super.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ProcessingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        val helper = DialogHelper()
        helper.activity = this
        helper.listener = this
        dialogHelper = helper
        val importer = PhotoImportManager()
        importer.activity = this
        // The thread must be started before its looper is read, because the looper does not exist
        // until the thread runs.
        val thread = HandlerThread("Photo Processor")
        thread.start()
        val looper = thread.looper
        importer.handler = Handler(looper)
        photoImportManager = importer
        // When there is no "from" extra, toString on the null gives the text "null". That matches
        // no format branch, so saving falls back to ".jpg".
        sourceFrom = (intent.getStringExtra("from") as String?).toString()
        pagerAdapter = ImagePagerAdapter(this, displayItems, sourceFrom)
        binding.viewPager.adapter = pagerAdapter
        // A negative margin makes neighbouring pages overlap by 35 pixels. Two offscreen pages on
        // each side stay built for the transformer.
        binding.viewPager.pageMargin = -35
        binding.viewPager.offscreenPageLimit = 2
        binding.dotsIndicator.setViewPager(binding.viewPager)
        binding.viewPager.setPageTransformer(true, PagerPageTransformer(3))
        val appHelper = AppHelper.getInstance()
        // Shared selections from an earlier visit are cleared, so each opening of this screen
        // starts empty.
        appHelper.selectedPaths!!.clear()
        appHelper.convertedPaths!!.clear()
        binding.titleText.setText(getString(R.string.convert_to) + " " + sourceFrom)
        // The quality is the inverse of the seek bar, so a progress of 20 gives a quality of 80.
        quality = 100 - binding.qualitySeekBar.progress
        binding.qualitySeekBar.setOnSeekBarChangeListener(QualitySeekBarListener(this, 0))
        // The integer picks which action the shared listener performs for each view.
        binding.backButton.setOnClickListener(ProcessingClickListener(this, 0))
        binding.addImagesCard.setOnClickListener(ProcessingClickListener(this, 1))
        binding.premiumButton.setOnClickListener(ProcessingClickListener(this, 2))
        binding.actionCard.setOnClickListener(ProcessingClickListener(this, 3))
        binding.editButton.setOnClickListener(ProcessingClickListener(this, 4))
        binding.convertCard.setOnClickListener(ProcessingClickListener(this, 5))
        binding.viewPager.addOnPageChangeListener(PageChangeListener(this, 1))
        val drawable = GradientDrawable()
        drawable.setColor(Color.BLACK)
        drawable.shape = GradientDrawable.OVAL
        binding.counterBackground.background = drawable
    }

    override fun onResume() {
        // Runs before super so that the pager reflects any paths added while another screen was in
        // front.
        updatePremiumUi()
        super.onResume()
    }

    /** A running save still finishes; the photo thread ends once its queued work has run. */
    override fun onDestroy() {
        executor.shutdown()
        (photoImportManager.handler as Handler).looper.quitSafely()
        super.onDestroy()
    }

    fun launchCamera() {
        // Without the camera grant the method returns before anything is started or counted.
        if (!(this.cameraPermission.state as PermissionStatus).isGranted()) {
            Toast.makeText(this, getString(R.string.camera_permission_required), Toast.LENGTH_SHORT)
                .show()
            return
        }
        val importer = photoImportManager
        var intent: Intent? = Intent("android.media.action.IMAGE_CAPTURE")
        try {
            // createTempFile adds its own unique part after the timestamp prefix. The file sits in
            // the app's external Pictures directory, which is the same folder the cancel branch of
            // onActivityResult cleans.
            val photo = File.createTempFile(
                "IMAGE_CONVERTER_" + SimpleDateFormat(
                    "yyyyMMdd_HHmmss",
                    Locale.US
                ).format(
                    Date()
                ) + "_",
                ".jpg",
                getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            )
            // The FileProvider authority here is the package name, so it has to match the provider
            // declared for the app.
            importer.photoUri = FileProvider.getUriForFile(
                this,
                "com.daltero.image.converter.jpeg.convert.photo.png",
                photo
            )
            // Every camera app that can handle the intent gets read and write access to the output uri.
            val resInfoList = packageManager.queryIntentActivities(Intent(intent), PackageManager.MATCH_DEFAULT_ONLY)
            for (resolveInfo in resInfoList) {
                grantUriPermission(
                    resolveInfo.activityInfo.packageName,
                    importer.photoUri as Uri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
            intent!!.putExtra("output", importer.photoUri as Uri)
        } catch (e: IOException) {
            // Only an IOException from file creation lands here, and a null intent then shows the
            // failure toast instead of opening the camera.
            intent = null
        }
        if (intent == null) {
            Toast.makeText(this, getString(R.string.label_photo_capture_failed), Toast.LENGTH_SHORT)
                .show()
        } else {
            startActivityForResult(intent, 1001)
        }
        // Called after every permission-granted attempt, including one where the capture file
        // could not be created.
        PremiumManager.getInstance().onExternalActivityStarted()
    }
}
