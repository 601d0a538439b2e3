package epic.mychart.android.library.custominterfaces

/**
 * The Kotlin name some models use for [IXmlParsable].
 */
typealias XmlParsable = IXmlParsable
