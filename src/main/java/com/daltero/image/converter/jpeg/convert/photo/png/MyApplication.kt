package com.daltero.image.converter.jpeg.convert.photo.png

import android.app.Application
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // pdfbox-android reads its own resources through the application's assets
        PDFBoxResourceLoader.init(this)
    }
}
