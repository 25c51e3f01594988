package binding

import android.widget.CompoundButton
import androidx.constraintlayout.widget.ConstraintLayout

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

/**
 * The views of the saved-folder and result screens, in the order each screen binds them: the back
 * or home button first, then the screen's cards, texts and icons.
 */
class OptionsScreenBinding(
    val root: ConstraintLayout,
    val a: Any?,
    val b: Any?,
    val c: Any?,
    val d: Any?,
    val e: Any?,
    val f: Any?,
    val g: Any?,
    val h: Any?,
    val i: Any?,
    val j: Any?
)

/** Binds a toggle: its checked state and its listener. */
interface ToggleBinding {
    fun setToggleState(o: Any?)

    fun setCheckListener(l: CompoundButton.OnCheckedChangeListener)
}
