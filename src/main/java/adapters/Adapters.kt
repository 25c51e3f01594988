/*
 * Adapters for the image picker and the saved-file list, both using one view holder inflated from
 * item_image. The grid reads its images from the activity's view model on every call, so a notify
 * is enough to show a changed list. It marks a row checked when its path is in AppHelper's
 * selectedImages, and it passes taps to the callback. The list adapter holds either FileItems or
 * path strings and checks which one each item is.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import appstate.AppHelper
import com.bumptech.glide.RequestManager
import com.daltero.image.converter.jpeg.convert.photo.png.R
import com.daltero.image.converter.jpeg.convert.photo.png.activity.SelectImageActivity
import listeners.SelectImageCallback
import model.FolderImage
import models.FileItem
import java.io.File

class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
    val image: ImageView = view.findViewById(R.id.item_image)
    val name: TextView = view.findViewById(R.id.item_name)
    val detail: TextView = view.findViewById(R.id.item_detail)
}

fun inflateImageHolder(parent: ViewGroup) =
    ImageHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_image, parent, false))

/** The picker's grid: the images of the activity's view model, the selected ones marked. */
class ImageGridAdapter : RecyclerView.Adapter<ImageHolder>() {
    var requestManager: RequestManager? = null
    var activity: SelectImageActivity? = null
    var callback: SelectImageCallback? = null

    // Falls back to an empty list when the activity, its view model or the value is null, so the
    // item count is 0 until they exist.
    private val images get() = activity?.viewModel?.imageList?.value ?: ArrayList()

    override fun getItemCount() = images.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = inflateImageHolder(parent)

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        // Every item must be a FolderImage with a non-null path, or binding fails.
        val path = (images[position] as FolderImage).path!!
        requestManager!!.load(File(path)).into(holder.image)
        // The mark follows the shared selection, so SelectImageCallback's notifyDataSetChanged
        // after a tap redraws it.
        holder.itemView.findViewById<View>(R.id.item_check).visibility =
            if (AppHelper.application().selectedImages!!.contains(path)) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { callback!!.onItemClick(path) }
    }
}

/**
 * A list of images: the picker's strip of selected paths (a tap calls the callback), or the saved
 * files of one type with their names and thumbnails.
 */
class ImageListAdapter() : RecyclerView.Adapter<ImageHolder>() {
    var requestManager: RequestManager? = null
    var callback: SelectImageCallback? = null
    var items: List<Any> = ArrayList()
    var typeName = ""

    /**
     * Saved-file form; with the empty constructor, items stay empty and typeName stays "" until
     * they are set.
     */
    constructor(typeName: String, items: ArrayList<FileItem>, requestManager: RequestManager) : this() {
        this.typeName = typeName
        this.items = items
        this.requestManager = requestManager
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = inflateImageHolder(parent)

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        val item = items[position]
        if (item is FileItem) {
            holder.name.text = item.uri.lastPathSegment
            holder.detail.text = typeName
            // A bitmap already rendered is shown directly, and only otherwise does requestManager
            // load the uri.
            if (item.bitmap != null) holder.image.setImageBitmap(item.bitmap) else requestManager!!.load(item.uri).into(holder.image)
        } else {
            // Any item that is not a FileItem must be a String path. Only these rows get a click
            // listener.
            val path = item as String
            holder.name.text = File(path).name
            requestManager!!.load(File(path)).into(holder.image)
            holder.itemView.setOnClickListener { callback?.onItemClick(path) }
        }
    }
}
