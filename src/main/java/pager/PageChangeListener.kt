package pager

import androidx.viewpager.widget.ViewPager
import com.daltero.image.converter.jpeg.convert.photo.png.activity.ProcessingActivity

/** Keeps the converter's counter ("2/5") on the page that is shown. */
class PageChangeListener(val activity: ProcessingActivity, val type: Int) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
        activity.binding.counterText.text = "${position + 1}/${activity.displayItems.size}"
    }
}
