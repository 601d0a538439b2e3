package com.brivitra.patientengagement.svgrasterizer

import android.graphics.Bitmap

/**
 * The image drawn for a symbol key (null when none could be drawn) and the messages met on the way.
 */
class SVGRasterizerResponse(val key: String?, val bitmap: Bitmap?, val errors: List<String>)
