package transformer

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs
import kotlin.math.min

/** Shrinks the pages beside the current one a little. */
class PagerPageTransformer(val type: Int) : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val scale = 1f - 0.1f * min(abs(position), 1f)
        page.scaleX = scale
        page.scaleY = scale
    }
}
