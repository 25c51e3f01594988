package pdfobjects

import com.tom_roush.pdfbox.cos.COSDictionary
import com.tom_roush.pdfbox.cos.COSName

// pdfbox-android's dictionaries and names, under the names the converter uses
typealias ResourceStore = COSDictionary
typealias ResourceKeyTable = COSName
