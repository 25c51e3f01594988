/*
 * Holders for the views of the home, gallery and converter screens. The first two receive their
 * views through the constructor. ProcessingBinding looks each view up by id in the root it is
 * given, so all of its fields are set once it is built. An id missing from the layout makes
 * construction fail, because each field is declared non-null.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import com.daltero.image.converter.jpeg.convert.photo.png.R
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import common.BannerViews

/** The home screen's views. */
class MainActivityBinding(
    val root: DrawerLayout,
    val premiumStatusItem: ConstraintLayout,
    val titleText: TextView,
    val drawerLayout: DrawerLayout,
    val firstDrawerItem: ConstraintLayout,
    val bannerViews: BannerViews,
    val secondDrawerItem: ConstraintLayout,
    val thirdDrawerItem: ConstraintLayout,
    val fourthDrawerItem: ConstraintLayout,
    val premiumMenuItem: ConstraintLayout,
    val fifthDrawerItem: ConstraintLayout,
    val sixthDrawerItem: ConstraintLayout
)

/** The gallery screen's views. */
class ActivityBinding(
    val root: ConstraintLayout,
    val backButton: Any?,
    val recyclerView: Any?,
    val doneButton: Any?,
    val searchView: Any?,
    val titleText: Any?,
    val flags: Int
)

/** The converter screen's views, from layout activity_processing. */
class ProcessingBinding(val root: ConstraintLayout) {
    /**
     * PageChangeListener writes "position+1/size" here, so page 2 of 5 reads "2/5".
     */
    val counterText: TextView = root.findViewById(R.id.counter_text)
    val viewPager: ViewPager = root.findViewById(R.id.pager)
    val dotsIndicator: DotsIndicator = root.findViewById(R.id.dots)
    val contentLayout: View = root.findViewById(R.id.content_layout)
    val addImagesCard: View = root.findViewById(R.id.add_images)
    val premiumButton: View = root.findViewById(R.id.premium_button)
    val limitIcon: View = root.findViewById(R.id.limit_icon)
    val limitText: View = root.findViewById(R.id.limit_text)
    /**
     * QualitySeekBarListener stores 100 minus the progress as the quality, so progress 20 gives
     * 80.
     */
    val qualitySeekBar: SeekBar = root.findViewById(R.id.quality)
    val titleText: TextView = root.findViewById(R.id.title)
    val backButton: View = root.findViewById(R.id.back)
    val actionCard: View = root.findViewById(R.id.action_card)
    val editButton: View = root.findViewById(R.id.edit)
    val convertCard: View = root.findViewById(R.id.convert_card)
    val counterBackground: View = root.findViewById(R.id.counter_background)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            ProcessingBinding(inflater.inflate(R.layout.activity_processing, null, false) as ConstraintLayout)
    }
}
