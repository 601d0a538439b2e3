package com.brivitra.patientengagement.core.file

/**
 * Representation of various document file types for the purpose of correlating to their icon.
 */
enum class FileType {
    PDF,
    DOCX,
    XLSX,
    PPTX,
    UNKNOWN;

    /**
     * The empty companion lets extension members be declared on FileType.Companion.
     */
    companion object
}
