package com.brivitra.patientengagement.svgrasterizer

/**
 * Hands out the events of an SVG document in order, then null.
 */
interface ISVGXMLParser {
    fun nextEvent(): SVGEvent?
}
