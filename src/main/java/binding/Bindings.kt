package binding

import androidx.constraintlayout.widget.ConstraintLayout
import listeners.CheckedChangeListener

/** The views of the picker and file-list screens, in the order each screen binds them. */
class ScreenBinding(
    val root: ConstraintLayout,
    val backButton: Any?,
    val mainView: Any?,
    val contentView: Any?,
    val detailView: Any?,
    val titleView: Any?,
    val statusView: Any?
)

/** Binds a toggle: its checked state and its listener. */
interface ToggleBinding {
    fun setToggleState(o: Any?)

    fun setCheckListener(l: CheckedChangeListener)
}
