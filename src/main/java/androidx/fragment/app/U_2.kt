package androidx.fragment.app

import androidx.activity.OnBackPressedCallback
import androidx.core.view.GravityCompat
import com.daltero.image.converter.jpeg.convert.photo.png.activity.MainActivity

/**
 * The home screen's back callback: an open drawer is closed, otherwise the screen is left as back
 * would leave it.
 */
class U_2(val activity: Any, val type: Int) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        val home = activity as MainActivity
        if (home.binding!!.drawerLayout.isDrawerOpen(GravityCompat.START)) home.closeDrawer() else home.finish()
    }
}
