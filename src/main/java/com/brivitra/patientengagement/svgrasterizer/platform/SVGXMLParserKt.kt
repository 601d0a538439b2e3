/*
 * Copies the attributes of the parser's current start tag into a map from attribute name to value,
 * for building SVG events.
 */
@file:JvmName("SVGXMLParserKt")

package com.brivitra.patientengagement.svgrasterizer.platform

import org.xmlpull.v1.XmlPullParser

fun XmlPullParser.getAttributes() : Map<String, String>{
    val attributeMap: MutableMap<String, String> = mutableMapOf()
    for (i in 0 until this.attributeCount) {
       attributeMap[this.getAttributeName(i)] = this.getAttributeValue(i)
    }
    return attributeMap
}
