package pdfgeometry

import com.tom_roush.pdfbox.pdmodel.common.PDRectangle

/** A page box of whole points. */
class PdfRectangle(width: Int, height: Int) : PDRectangle(width.toFloat(), height.toFloat())
