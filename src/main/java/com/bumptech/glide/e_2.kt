package com.bumptech.glide

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory
import pdfdocument.PdfDocument
import pdfstream.PdfImage

/** Small helpers of the converter: PDF images, the "MyPREF" preferences, handlers. */
object e_2 {
    /** The bitmap as a PDF image of the document, at the bitmap's size. */
    @JvmStatic
    fun m(document: PdfDocument, bitmap: Bitmap): PdfImage? = PdfImage(LosslessFactory.createFromImage(document, bitmap))

    /** An editor of the "MyPREF" preferences that the screens share. */
    @JvmStatic
    fun s(context: Context): SharedPreferences.Editor = context.getSharedPreferences("MyPREF", 0).edit()

    @JvmStatic
    fun l(looper: Looper) = Handler(looper)
}
