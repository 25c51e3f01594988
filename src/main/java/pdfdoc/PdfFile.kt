package pdfdoc

import pdf.ResourceStore

/** A PDF file being built; its storage makes and keeps the streams it will hold. */
class PdfFile {
    val storage = Storage()

    class Storage {
        val streams = ArrayList<ResourceStore>()

        fun createStream() = ResourceStore().also { streams.add(it) }
    }
}
