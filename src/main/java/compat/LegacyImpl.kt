package compat

import android.app.Activity

/** The activity support for releases before API 31. */
class LegacyImpl(val activity: Activity)
