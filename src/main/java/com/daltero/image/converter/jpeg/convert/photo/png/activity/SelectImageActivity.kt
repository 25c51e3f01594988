/*
 * Shows the images of the current folder in a three-column grid, with the current selection in a
 * horizontal strip below it. Both read the application-wide selectedImages list held by
 * AppHelper.application(). onCreate binds the views and gets SelectImageViewModel from this
 * activity's store. It then loads the folder's images into the view model's imageList, seeds the
 * selection from savedPaths, and connects the two adapters through SelectImageCallback instances
 * built with 0 and 1. refreshSelectedCount shows or hides the count label for the current
 * selection size. Tapping the next card calls checkAndRequestPermissions, which passes the
 * selection on as selectedPaths and finishes with RESULT_OK only once the read permission is held.
 */
package com.daltero.image.converter.jpeg.convert.photo.png.activity

import adapters.ImageGridAdapter
import adapters.ImageListAdapter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import binding.ScreenBinding
import com.google.android.material.card.MaterialCardView
import com.daltero.image.converter.jpeg.convert.photo.png.R
import com.zipoapps.ads.banner.PhShimmerBannerAdView
import appstate.AppHelper
import initializers.ViewModelInitializer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import listeners.SelectImageCallback
import text.StringHelper
import viewmodel.SelectImageViewModel
import viewmodel.ViewModelFactory
import views.ViewLookup

class SelectImageActivity : AppCompatActivity() {
    companion object{
        /**
         * Compared against selection sizes to test for an empty selection, and passed as the grid
         * callback's second argument; the strip's callback gets 1 instead.
         */
        const val ZERO_VALUE=0
    }

    /**
     * Null until onCreate has found every required view. Every later use dereferences it with !!,
     * so code that reads it must run after onCreate has succeeded.
     */
    var binding: ScreenBinding? = null
    var viewModel: SelectImageViewModel? = null
    var gridAdapter: ImageGridAdapter? = null
    var selectedAdapter: ImageListAdapter? = null
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    val mainHandler = Handler(Looper.getMainLooper())



    /**
     * Reads the application-wide selection, not an adapter's items, so any change made through
     * either callback shows here. An empty selection makes the status label INVISIBLE, which keeps
     * its space in the layout; any other size shows it. Only visibility changes here, because the
     * label's text is written once in onCreate. Example: 0 selected hides the label and returns 0,
     * and 3 selected shows it and returns 3. Throws if selectedImages is null or binding is not
     * yet set.
     */
    fun refreshSelectedCount():Int {
        val selected= AppHelper.application().selectedImages!!
        val size = selected.size
        if (size==ZERO_VALUE) {
            (binding!!.statusView as TextView).visibility = View.INVISIBLE
        } else {
            (binding!!.statusView as TextView).visibility = View.VISIBLE
        }

        return size
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binds the layout's views by hand; a missing required view ends in the exception below
        val view = layoutInflater.inflate(2131558639, null, false)
        // missingId is set to each ID before that ID is looked up, so when a lookup returns null
        // the exception at the end names that view. The checks run in this order and stop at the
        // first view that is absent.
        var missingId = 2131361936
        val backButton = ViewLookup.findChildViewById(2131361936, view) as ImageView?
        if (backButton != null) {
            missingId = 2131361940
            // The banner, the card and the ConstraintLayout checked in this chain are only tested
            // for presence and are not passed into the binding.
            if ((ViewLookup.findChildViewById(2131361940, view) as PhShimmerBannerAdView?) != null) {
                missingId = 2131361963
                if ((ViewLookup.findChildViewById(2131361963, view) as CardView?) != null) {
                    missingId = 2131362217
                    val imageGrid = ViewLookup.findChildViewById(2131362217, view) as RecyclerView?
                    if (imageGrid != null) {
                        missingId = 2131362569
                        val nextCard = ViewLookup.findChildViewById(2131362569, view) as MaterialCardView?
                        if (nextCard != null) {
                            missingId = 2131362573
                            val selectedList = ViewLookup.findChildViewById(2131362573, view) as RecyclerView?
                            if (selectedList != null) {
                                missingId = 2131362686
                                val titleText = ViewLookup.findChildViewById(2131362686, view) as TextView?
                                if (titleText != null) {
                                    missingId = 2131362689
                                    if ((ViewLookup.findChildViewById(2131362689, view) as ConstraintLayout?) != null) {
                                        missingId = 2131362703
                                        val countText = ViewLookup.findChildViewById(2131362703, view) as TextView?
                                        if (countText != null) {
                                            val layout = view as ConstraintLayout
                                            binding = ScreenBinding(layout, backButton, imageGrid, nextCard, selectedList, titleText, countText)
                                            setContentView(layout)
                                            supportActionBar?.hide()


                                            val factory =  ViewModelFactory(ViewModelInitializer(14))
                                            val store = viewModelStore
                                            val extras = defaultViewModelCreationExtras
                                            val provider = ViewModelProvider(store, factory, extras)
                                            val kClass = SelectImageViewModel::class
                                            // The key is the class's qualified name under a fixed
                                            // prefix, so every default-key lookup of
                                            // SelectImageViewModel in this activity's store uses the
                                            // same key. A local or anonymous class has no
                                            // qualified name and is rejected here.
                                            val key = kClass.qualifiedName ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
                                            val name = "androidx.lifecycle.ViewModelProvider.DefaultKey:$key"
                                            // get returns the instance already held in this store
                                            // under the key, such as one kept across a
                                            // configuration change, and creates one through the
                                            // factory only when none exists. Its imageList is set
                                            // again below either way.
                                            val viewModel = provider.get(name, kClass.java)
                                            this.viewModel = viewModel

                                            val imageList = viewModel.imageList
                                            val application = AppHelper.application()
                                            val images = try {
                                                // Copies the current folder's entry, so the view
                                                // model's list is a separate list from the
                                                // application's map. A null map, a missing entry for
                                                // currentFolder or any other failure is logged and
                                                // gives an empty list, which the observer below
                                                // turns into a hidden grid.
                                                ArrayList(application.folderImages!![application.currentFolder]!!)
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                                ArrayList()
                                            }
                                            imageList.setValue(images)

                                            // Starts the selection from the saved paths
                                            val app = AppHelper.application()
                                            // The selection is replaced only when savedPaths holds
                                            // something; an empty savedPaths leaves selectedImages
                                            // as it was. Example: savedPaths [a, b] with
                                            // selectedImages [c] gives selectedImages [a, b].
                                            // Duplicates in savedPaths are copied as they are.
                                            if (app.savedPaths!!.size > 0) {
                                                app.selectedImages!!.clear()
                                                for (path in app.savedPaths!!) {
                                                    app.selectedImages!!.add(path)
                                                }
                                            }

                                            // Glide's request manager is bound to this activity's
                                            // lifecycle, so its image loads stop with the screen.
                                            // The grid adapter also receives the activity itself
                                            // and a callback built with 0.
                                            gridAdapter = ImageGridAdapter().apply {
                                                requestManager = com.bumptech.glide.Glide.with(this@SelectImageActivity)
                                                activity = this@SelectImageActivity

                                                callback= SelectImageCallback(this@SelectImageActivity,ZERO_VALUE)
                                            }

                                            (binding!!.mainView as RecyclerView).apply {
                                                layoutManager = GridLayoutManager(context, 3)
                                                adapter = gridAdapter
                                            }

                                            // Uses the same Glide binding as the grid but gets no
                                            // activity reference, and its callback is built with
                                            // 1.
                                            selectedAdapter = ImageListAdapter().apply {
                                                requestManager = com.bumptech.glide.Glide.with(this@SelectImageActivity)
                                                callback= SelectImageCallback(this@SelectImageActivity,1)
                                            }

                                            (binding!!.detailView as RecyclerView).apply {
                                                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                                                adapter = selectedAdapter
                                            }

                                            val selected= AppHelper.application().selectedImages!!
                                            // The strip receives the application's own
                                            // selectedImages list as its items rather than a copy,
                                            // so later changes to that list show there after a
                                            // notify. The count text is written only here, and
                                            // only for a non-empty selection. Example: 2 selected
                                            // gives "2", a space and the selected_files string.
                                            if (selected.size>ZERO_VALUE) {
                                                selectedAdapter?.apply {
                                                    items= AppHelper.application().selectedImages!!
                                                    notifyDataSetChanged()
                                                }
                                                val countString= AppHelper.application().selectedImages!!
                                                    .size.toString()

                                                 (binding!!.statusView as TextView).text = StringHelper.concatThree(
                                                    countString,
                                                    " ",
                                                    getString(R.string.selected_files),
                                                )

                                            }

                                            // The observer is tied to this activity's lifecycle,
                                            // so it fires only while the screen is started and is
                                            // removed when the screen is destroyed. A null or
                                            // empty list takes the grid out of the layout with
                                            // GONE, and the post defers that change to a later
                                            // main-thread pass.
                                            this.viewModel?.imageList!!.observe(this) { list ->
                                                Handler(Looper.getMainLooper()).post {
                                                    if (list.isNullOrEmpty()) {
                                                        (binding!!.mainView as RecyclerView).visibility = View.GONE
                                                    } else {
                                                        (binding!!.mainView as RecyclerView).visibility = View.VISIBLE
                                                    }
                                                }
                                            }

                                            (binding!!.contentView as MaterialCardView).setOnClickListener{
                                                // When the permission is missing, the call only
                                                // requests it and returns false, so this tap ends
                                                // there and the selection is handed over on a later
                                                // tap. When the permission is held, the activity is
                                                // already finishing as the toast is shown.
                                                if (checkAndRequestPermissions()) {
                                                    Toast.makeText(this, "All permissions already granted", Toast.LENGTH_SHORT).show()
                                                }
                                            }

                                            (binding!!.backButton as ImageView).setOnClickListener{
                                                onBackPressedDispatcher.onBackPressed() }
                                            // Returning here skips the exception below, which is
                                            // reached only when one of the lookups failed.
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
        // getResourceName turns the numeric ID into its resource name for the message.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    /**
     * With the storage permission held, hands the selection to the converter and closes the picker
     * and, through the "selectImage" flag, the gallery. Without it, asks for it.
     */
    fun checkAndRequestPermissions(): Boolean {
        // API 33 and later check READ_MEDIA_IMAGES, and earlier releases check
        // READ_EXTERNAL_STORAGE. A missing permission is requested with request code 1.
        val permission = if (Build.VERSION.SDK_INT >= 33) "android.permission.READ_MEDIA_IMAGES" else "android.permission.READ_EXTERNAL_STORAGE"
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(permission), 1)
            return false
        }
        val app = AppHelper.application()
        // selectedPaths is emptied and refilled with the elements of selectedImages, so the two
        // remain separate list objects holding the same paths.
        app.selectedPaths!!.clear()
        app.selectedPaths!!.addAll(app.selectedImages!!)
        getSharedPreferences("MyPREF", MODE_PRIVATE).edit().putBoolean("selectImage", true).apply()
        // The result is set before finish so that the launching screen receives RESULT_OK.
        setResult(RESULT_OK)
        finish()
        return true
    }
}
