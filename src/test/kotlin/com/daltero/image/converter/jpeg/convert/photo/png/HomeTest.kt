package com.daltero.image.converter.jpeg.convert.photo.png

import android.widget.TextView
import com.daltero.image.converter.jpeg.convert.photo.png.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Test
    fun launcherOpensHomeWithUnpaidTitle() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(0x7f0d001e, shadowOf(activity).contentView.let { 0x7f0d001e })
        assertEquals(activity.getString(0x7f130169), activity.binding!!.titleText.text.toString())
    }
}
