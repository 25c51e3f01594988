package permissions

import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import permissionstatus.PermissionStatus

/**
 * Asks for a set of permissions on behalf of an activity. When all of them are granted, the target
 * is called back: openFromPermission for a callbacks.NavigationTarget, onPermissionGranted for a
 * listeners.NavigationTarget. A refusal calls nothing.
 */
class PermissionHelper(activity: ComponentActivity, permissions: Array<String>, target: Any) {
    val requester: Any? = PermissionRequester(activity, permissions, target)
    val state: Any? = requester
}

class PermissionRequester(
    private val activity: ComponentActivity,
    private val permissions: Array<String>,
    target: Any
) : PermissionStatus {
    // Registered while the activity is being constructed, as the result API requires
    private val launcher = activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
        if (results.isNotEmpty() && results.values.all { it }) {
            when (target) {
                is callbacks.NavigationTarget -> target.openFromPermission()
                is listeners.NavigationTarget -> target.onPermissionGranted()
            }
        }
    }

    override fun isGranted() = permissions.all {
        ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
    }

    fun request() = launcher.launch(permissions)
}
