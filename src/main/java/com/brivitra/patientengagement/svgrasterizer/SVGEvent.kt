package com.brivitra.patientengagement.svgrasterizer

/**
 * One event of the SVG XML parser: a tag with its name and attributes, or the document's start or end.
 */
class SVGEvent internal constructor(
    internal val eventType: EventType,
    val name: String = "",
    val attributes: Map<String, String> = emptyMap()
)
