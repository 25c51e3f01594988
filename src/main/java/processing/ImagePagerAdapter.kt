package processing

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.daltero.image.converter.jpeg.convert.photo.png.R
import model.ImageItem

/** Pages of images (converter and result screens): each page shows the image, its name and size. */
class ImagePagerAdapter(val activity: Activity, var images: ArrayList<*>, val format: String) : PagerAdapter() {

    fun setItems(items: ArrayList<*>) {
        images = items
        notifyDataSetChanged()
    }

    override fun getCount() = images.size

    override fun isViewFromObject(view: View, obj: Any) = view === obj

    // Pages are rebuilt on every change, so a replaced image shows at once
    override fun getItemPosition(obj: Any) = POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = images[position] as ImageItem
        val page = LayoutInflater.from(activity).inflate(R.layout.item_image, container, false)
        Glide.with(activity).load(item.uri).into(page.findViewById<ImageView>(R.id.item_image))
        page.findViewById<TextView>(R.id.item_name).text = item.name
        page.findViewById<TextView>(R.id.item_detail).text = item.size
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
}
