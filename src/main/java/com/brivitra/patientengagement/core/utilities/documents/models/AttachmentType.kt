package com.brivitra.patientengagement.core.utilities.documents.models

/**
 * An enumeration which represents different types of attachments.
 */
enum class AttachmentType(val value : Int) {
    /**
     * UNKNOWN is -1 so it stays apart from the real types, which count up from 0.
     */
    UNKNOWN(-1),
    IMAGE(0),
    VIDEO(1),
    PDF(2)
}
