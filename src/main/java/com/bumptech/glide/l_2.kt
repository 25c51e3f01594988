package com.bumptech.glide

import androidx.constraintlayout.widget.ConstraintLayout

/** The views of the saved-folder and result screens, in the order each screen binds them. */
class l_2(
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
