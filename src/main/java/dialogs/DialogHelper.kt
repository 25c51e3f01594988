package dialogs

/** The converter's dialog host: the activity and the listener that dialogs report to. */
class DialogHelper {
    var activity: Any? = null
    var listener: Any? = null
}
