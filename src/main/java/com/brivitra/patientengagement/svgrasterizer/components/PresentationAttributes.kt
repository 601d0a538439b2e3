/*
 * Holds ten SVG presentation properties as raw strings. An instance first inherits them by copying
 * a parent instance, then the attributes of one SVG element overwrite them. parse sends each
 * attribute of an SVGEvent through processAttribute, which sets the matching field and reports the
 * recognised name. Inline style declarations are split and routed back through the same method.
 * join merges two instances, and the first one wins field by field.
 */
package com.brivitra.patientengagement.svgrasterizer.components

import com.brivitra.patientengagement.svgrasterizer.SVGEvent

/**
 * Passing null starts with every property unset, while passing a parent copies all ten values, so
 * a child element inherits them before parse applies its own.
 */
class PresentationAttributes(from: PresentationAttributes?) {
    var fill: String? = from?.fill
    var opacity: String? = from?.opacity
    var fillOpacity: String? = from?.fillOpacity
    var transform: String? = from?.transform
    var stroke: String? = from?.stroke
    var strokeWidth: String? = from?.strokeWidth
    var strokeMiterLimit: String? = from?.strokeMiterLimit
    var strokeLineCap: String? = from?.strokeLineCap
    var strokeLineJoin: String? = from?.strokeLineJoin
    var clipPath: String? = from?.clipPath

    /**
     * Returns the recognised attribute names in the event's attribute order, and unknown names add
     * nothing. Properties set inside style are not listed one by one; only "style" itself is.
     */
    fun parse(event: SVGEvent): List<String> {
        val result = mutableListOf<String>()
        event.attributes.forEach { attribute ->
                val res = processAttribute(attribute.key, attribute.value)
                result.addAll(res)
        }
        return result
    }

    /**
     * The name is matched ignoring case, but values from direct attributes are stored exactly as
     * given, untrimmed.
     */
    private fun processAttribute(attrName: String, attrValue: String): List<String> {
        val result = emptyList<String>().toMutableList()
        when(attrName.lowercase()) {
            "fill" -> {
                fill = attrValue
                result.add("fill")
            }
            "opacity" -> {
                opacity = attrValue
                result.add("opacity")
            }
            "fill-opacity" -> {
                fillOpacity = attrValue
                result.add("fill-opacity")
            }
            "transform" -> {
                // Transforms accumulate rather than replace: an inherited "translate(10,0)" plus
                // an own "scale(2)" becomes "translate(10,0) scale(2)".
                transform = if (transform != null) "$transform $attrValue" else attrValue
                result.add("transform")
            }
            "stroke" -> {
                stroke = attrValue
                result.add("stroke")
            }
            "stroke-width" -> {
                strokeWidth = attrValue
                result.add("stroke-width")
            }
            "stroke-miterlimit" -> {
                strokeMiterLimit = attrValue
                result.add("stroke-miterlimit")
            }
            "stroke-linecap" -> {
                strokeLineCap = attrValue
                result.add("stroke-linecap")
            }
            "stroke-linejoin" -> {
                strokeLineJoin = attrValue
                result.add("stroke-linejoin")
            }
            "clip-path" -> {
                clipPath = attrValue
                result.add("clip-path")
            }
            "style" -> {
                // "fill:red; stroke:blue;" splits into three segments. The empty last one is
                // skipped, and each other segment is split on its colon and applied recursively
                // with trimmed key and value.
                val keyValues = attrValue.split(";")
                var isCorrect = true
                keyValues.forEach {
                    val keyValue = it.split(":")
                    if (it.isEmpty()) return@forEach
                    // A segment without exactly one colon keeps "style" out of the result, yet the
                    // valid segments before and after it are still applied.
                    if (keyValue.size == 2) {
                        processAttribute(keyValue[0].trim(), keyValue[1].trim())
                    } else isCorrect = false
                }
                if (isCorrect) result.add("style")
            }
        }

        return result
    }

    companion object {
        /**
         * Unset fields of base are filled from join, so base wins on every conflict, transform
         * included, which is not concatenated here. A new instance is returned even when one or
         * both arguments are null.
         */
        fun join(base: PresentationAttributes?, join: PresentationAttributes?): PresentationAttributes {
            if (base == null && join == null) return PresentationAttributes(null)
            if (base != null && join == null) return PresentationAttributes(base)
            if (join != null && base == null) return PresentationAttributes(join)

            val res = PresentationAttributes(base)
            res.fill = res.fill ?: join!!.fill
            res.opacity = res.opacity ?: join!!.opacity
            res.fillOpacity = res.fillOpacity ?: join!!.fillOpacity
            res.transform = res.transform ?: join!!.transform
            res.stroke = res.stroke ?: join!!.stroke
            res.strokeWidth = res.strokeWidth ?: join!!.strokeWidth
            res.strokeMiterLimit = res.strokeMiterLimit ?: join!!.strokeMiterLimit
            res.strokeLineCap = res.strokeLineCap ?: join!!.strokeLineCap
            res.strokeLineJoin = res.strokeLineJoin ?: join!!.strokeLineJoin
            res.clipPath = res.clipPath ?: join!!.clipPath

            return res
        }
    }
}
