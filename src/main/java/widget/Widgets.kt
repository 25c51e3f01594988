package widget

import android.view.GestureDetector
import android.widget.CompoundButton

typealias CheckableView = CompoundButton
typealias GestureCallback = GestureDetector.OnGestureListener
