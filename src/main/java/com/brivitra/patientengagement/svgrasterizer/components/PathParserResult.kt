package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Path

/**
 * The path parsed so far and, when parsing stopped early, why.
 */
data class PathParserResult(val path: Path, val error: String? = null)
