package compat31

import android.app.Activity

/** The activity support for API 31 and above. */
class Api31Impl(val activity: Activity)
