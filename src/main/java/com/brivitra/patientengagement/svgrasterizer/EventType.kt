/*
 * Kinds of events reported while walking through an SVG XML document.
 */
package com.brivitra.patientengagement.svgrasterizer

internal enum class EventType {
    Unknown,
    StartOfDocument,
    StartTag,
    EndTag,
    EndOfDocument
}
