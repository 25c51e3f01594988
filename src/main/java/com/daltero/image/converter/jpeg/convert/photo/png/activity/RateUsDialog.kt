package com.daltero.image.converter.jpeg.convert.photo.png.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.daltero.image.converter.jpeg.convert.photo.png.R

/**
 * Asks for a rating: "rate now" opens the app's store page, "later" closes the dialog. It runs on
 * its own activity, so that the system can re-create it without the one that is passed in.
 */
class RateUsDialog(owner: Activity? = null) : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_rate, container, false)
        view.findViewById<View>(R.id.rate_now).setOnClickListener {
            requireActivity().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_link))))
            dismiss()
        }
        view.findViewById<View>(R.id.rate_later).setOnClickListener { dismiss() }
        return view
    }
}
