package listeners

import android.widget.TextView
import appstate.AppHelper
import com.daltero.image.converter.jpeg.convert.photo.png.R
import com.daltero.image.converter.jpeg.convert.photo.png.activity.SelectImageActivity
import text.StringHelper

/**
 * Taps in the image picker. Type 0 is the grid: a tap selects the image, or deselects it when it
 * is selected. Type 1 is the strip of selected images: a tap deselects.
 */
class SelectImageCallback(val activity: SelectImageActivity, val type: Int) {
    fun onItemClick(path: String) {
        val selected = AppHelper.application().selectedImages!!
        if (type == 0 && !selected.contains(path)) selected.add(path) else selected.remove(path)
        activity.selectedAdapter?.apply {
            items = selected
            notifyDataSetChanged()
        }
        activity.gridAdapter?.notifyDataSetChanged()
        (activity.binding!!.statusView as TextView).text =
            StringHelper.concatThree(selected.size.toString(), " ", activity.getString(R.string.selected_files))
        activity.refreshSelectedCount()
    }
}
