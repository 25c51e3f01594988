/*
 * Folder rows for the gallery. folders keeps the full list and shown keeps what the filter let
 * through, and binding reads only shown. setItems resets both lists, which drops any filter that
 * was active.
 */
package gallery

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import adapters.ImageHolder
import adapters.inflateImageHolder
import androidx.recyclerview.widget.RecyclerView
import appstate.AppHelper
import com.bumptech.glide.Glide
import com.daltero.image.converter.jpeg.convert.photo.png.activity.SelectImageActivity
import model.FolderImage
import java.io.File

/**
 * The gallery's folder rows: name, image count and a thumbnail of the first image. A tap makes the
 * folder the current one and opens its images; the filter keeps the folders whose name holds the
 * query.
 */
class GalleryAdapter(val activity: Activity, val onClick: (FolderImage) -> Unit) :
    RecyclerView.Adapter<ImageHolder>(), Filterable {

    var folders: List<FolderImage> = emptyList()
    var shown: List<FolderImage> = emptyList()

    fun setItems(items: List<FolderImage>) {
        folders = items
        shown = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = shown.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = inflateImageHolder(parent)

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        val folder = shown[position]
        holder.name.text = folder.folderName
        holder.detail.text = folder.count.toString()
        // Each folder's path must be non-null; it is the image that serves as the thumbnail.
        Glide.with(activity).load(File(folder.path!!)).into(holder.image)
        holder.itemView.setOnClickListener {
            // The shared currentFolder is set before the picker starts, and onClick is called
            // after it.
            AppHelper.application().currentFolder = folder.folderId
            activity.startActivity(Intent(activity, SelectImageActivity::class.java))
            onClick(folder)
        }
    }

    override fun getFilter() = object : Filter() {
        override fun performFiltering(query: CharSequence?) = FilterResults().apply {
            // A null query becomes "", which every name contains, so all folders pass. A null
            // folder name counts as "".
            values = folders.filter { it.folderName.orEmpty().contains(query ?: "", ignoreCase = true) }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(query: CharSequence?, results: FilterResults) {
            // Filter calls this on the main thread with the list built in performFiltering.
            shown = results.values as List<FolderImage>
            notifyDataSetChanged()
        }
    }
}
