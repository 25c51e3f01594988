package listeners

import androidx.drawerlayout.widget.DrawerLayout

/** A screen that goes on with its work once the permission it asked for is granted. */
interface NavigationTarget {
    fun onPermissionGranted()
}

/** The home screen's drawer listener; the drawer's own behaviour is all it needs. */
class DrawerListener : DrawerLayout.SimpleDrawerListener()
