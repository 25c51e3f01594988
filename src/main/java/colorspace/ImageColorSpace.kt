package colorspace

import pdf.ResourceKeyTable
import pdf.ResourceObject
import pdfmodel.DictionaryOwner

/** An image's colour space, such as DeviceRGB; in a PDF it is written as its name. */
class ImageColorSpace(val name: String) : DictionaryOwner {
    override fun getDictionary(): ResourceObject = ResourceKeyTable.forName(name)
}
