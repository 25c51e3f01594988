/*
 * Lists images in a two-column grid that the search box filters as the user types. onCreate builds
 * the views into an ActivityBinding, gets a GalleryViewModel through its factory, starts
 * loadImages and observes images so each non-null list replaces the GalleryAdapter's items. Two
 * paths return RESULT_OK and finish: the done button, after clearing the filter, and onResume when
 * the "selectImage" flag in "MyPREF" is set. The back button finishes without setting a result.
 */
package com.daltero.image.converter.jpeg.convert.photo.png.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import databinding.ActivityBinding

import gallery.GalleryAdapter

import viewmodel.GalleryViewModel
import viewmodel.GalleryViewModelFactory

import views.ViewLookup

class GalleryActivity : AppCompatActivity() {
    var binding: ActivityBinding? = null
    var viewModel: GalleryViewModel? = null
    var adapter: GalleryAdapter? = null

    companion object {
        const val DEFAULT_FLAG = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(2131558580, null, false)

        // Finds a required child of the inflated layout, failing like a generated view binding
        fun requireView(id: Int): View = ViewLookup.findChildViewById(id, view)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val backButton = requireView(2131361936) as ImageView
        requireView(2131361940)
        val recyclerView = requireView(2131362154) as RecyclerView
        requireView(2131362410)
        val doneButton = requireView(2131362555) as ImageView
        val searchView = requireView(2131362639) as SearchView
        val titleText = requireView(2131362686) as TextView
        requireView(2131362689)
        val layout = view as ConstraintLayout
        binding = ActivityBinding(layout, backButton, recyclerView, doneButton, searchView, titleText, 12)
        setContentView(layout)

        supportActionBar?.hide()
        // ViewModelProvider gives back the same model for this activity across configuration
        // changes, but loadImages is called on every onCreate.
        val model = ViewModelProvider(this, GalleryViewModelFactory { GalleryViewModel() })[GalleryViewModel::class.java]
        viewModel = model
        model.loadImages()
        // The item callback does nothing.
        adapter = GalleryAdapter(this) { }

        (binding!!.recyclerView as RecyclerView).layoutManager = GridLayoutManager(this, 2)
        (binding!!.recyclerView as RecyclerView).adapter = adapter

        viewModel!!.images.observe(this) { list ->
            if (list != null) {
                adapter?.setItems(list)
            }
        }
        (binding!!.backButton as ImageView).setOnClickListener {
            finish()
        }

        (binding!!.doneButton as ImageView).setOnClickListener { view: View? ->
            try {
                (adapter as GalleryAdapter).getFilter().filter("")
                setResult(RESULT_OK, Intent())
                finish()
            } catch (ignored: Exception) {
            }
        }

        (binding!!.searchView as SearchView).setOnCloseListener {
            closeSearch()
            // Returning true replaces SearchView's default close handling, so only focus is
            // dropped.
            true
        }
        (binding!!.searchView as SearchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(s: String): Boolean {
                // Submitting only drops focus; the list is already filtered by onQueryTextChange.
                closeSearch()
                return true
            }

            override fun onQueryTextChange(s: String): Boolean {
                // Re-filters on every change of the query, including when it becomes empty.
                adapter?.filter?.filter(s)
                return true
            }
        })
    }
    private fun closeSearch() {
        (binding!!.searchView as SearchView).clearFocus()
    }

    override fun onResume() {
        val sharedPreferences1 = getSharedPreferences("MyPREF", DEFAULT_FLAG)
        // The flag is cleared before finishing, so a later resume does not repeat the return.
        if (sharedPreferences1.getBoolean("selectImage", false)) {
            val sharedPreferences = getSharedPreferences("MyPREF", MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putBoolean("selectImage", false).apply()
            setResult(RESULT_OK, Intent())
            finish()
        }
        super.onResume()
    }

}
