package pdfstream

import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject

/** A bitmap as a PDF image, with its stream. */
class PdfImage(val image: PDImageXObject) {
    val stream: Any? = PdfStream(image.cosObject)
}

/** A PDF stream; its dictionary holds Width, Height and the other image entries. */
class PdfStream(val dictionary: Any?)
