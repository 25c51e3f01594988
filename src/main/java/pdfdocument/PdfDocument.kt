package pdfdocument

import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import pdfstream.PdfImage

// The converter's PDF writer is pdfbox-android's, under the names the converter uses
typealias PdfDocument = PDDocument
typealias PdfPage = PDPage

/** A page's content, drawn through pdfbox's content stream. */
class PdfContentStream(document: PdfDocument, page: PdfPage) {
    private val content = PDPageContentStream(document, page)

    /** Draws the image at the page's origin, at its own size. */
    fun drawImage(image: PdfImage) = content.drawImage(image.image, 0f, 0f)

    fun close() = content.close()
}
