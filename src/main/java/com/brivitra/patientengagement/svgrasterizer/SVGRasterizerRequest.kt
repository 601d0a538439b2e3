package com.brivitra.patientengagement.svgrasterizer

/**
 * A request to draw one symbol of an SVG file onto a canvas of the given size.
 */
internal class SVGRasterizerRequest(
    val svgFile: SVGFile,
    val svg: SVGDefinition,
    val key: String,
    val width: Int,
    val height: Int
)
