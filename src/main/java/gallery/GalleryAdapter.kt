package gallery

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import appstate.AppHelper
import com.bumptech.glide.Glide
import com.daltero.image.converter.jpeg.convert.photo.png.R
import com.daltero.image.converter.jpeg.convert.photo.png.activity.SelectImageActivity
import model.FolderImage
import java.io.File

/**
 * The gallery's folder rows: name, image count and a thumbnail of the first image. A tap makes the
 * folder the current one and opens its images; the filter keeps the folders whose name holds the
 * query.
 */
class GalleryAdapter(val activity: Activity, val onClick: (FolderImage) -> Unit) :
    RecyclerView.Adapter<GalleryAdapter.Holder>(), Filterable {

    var folders: List<FolderImage> = emptyList()
    var shown: List<FolderImage> = emptyList()

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    fun setItems(items: List<FolderImage>) {
        folders = items
        shown = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = shown.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_image, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val folder = shown[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.item_name).text = folder.folderName
        view.findViewById<TextView>(R.id.item_detail).text = folder.count.toString()
        Glide.with(activity).load(File(folder.path!!)).into(view.findViewById<ImageView>(R.id.item_image))
        view.setOnClickListener {
            AppHelper.application().currentFolder = folder.folderId
            activity.startActivity(Intent(activity, SelectImageActivity::class.java))
            onClick(folder)
        }
    }

    override fun getFilter() = object : Filter() {
        override fun performFiltering(query: CharSequence?) = FilterResults().apply {
            values = folders.filter { it.folderName.orEmpty().contains(query ?: "", ignoreCase = true) }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(query: CharSequence?, results: FilterResults) {
            shown = results.values as List<FolderImage>
            notifyDataSetChanged()
        }
    }
}
