package permissionstatus

/** Whether every permission of a set is held. */
interface PermissionStatus {
    fun isGranted(): Boolean
}
