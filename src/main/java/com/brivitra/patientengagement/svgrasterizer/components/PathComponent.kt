/*
 * Parses the "d" data with PathParser and returns whatever was parsed together with any parse
 * error; a fill rule of "evenodd", in any letter case, switches the fill type.
 */
package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Path

/**
 * A `<path>` element: its "d" data parsed by PathParser.
 */
class PathComponent(id: String?, val d: String, val fillRule: String, attributes: PresentationAttributes) :
    PresentationAttributeSVGComponent(id, attributes) {

    override fun getDrawPath(): Pair<Path?, String?> {
        val result = PathParser(d).parse()
        if (fillRule.lowercase() == "evenodd") {
            result.path.fillType = Path.FillType.EVEN_ODD
        }
        return Pair(result.path, result.error)
    }
}
