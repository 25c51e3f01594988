package pdfmodel

import pdf.ResourceObject

/** Something written into a PDF as a dictionary (or a name). */
interface DictionaryOwner {
    fun getDictionary(): ResourceObject
}
