package callbacks

import androidx.activity.OnBackPressedCallback
import androidx.core.view.GravityCompat
import com.daltero.image.converter.jpeg.convert.photo.png.activity.MainActivity

/**
 * The home screen's back callback: an open drawer is closed, otherwise the screen is left as back
 * would leave it.
 */
class HomeBackCallback(val activity: MainActivity) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        if (activity.binding!!.drawerLayout.isDrawerOpen(GravityCompat.START)) activity.closeDrawer() else activity.finish()
    }
}
