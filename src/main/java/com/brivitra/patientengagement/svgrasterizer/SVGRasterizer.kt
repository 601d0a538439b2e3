/*
 * Rasterizes one SVG symbol definition: loadSVGImage creates a canvas sized from the request and
 * lets the definition draw itself onto it. It then returns the resulting image together with the
 * draw messages, under the request key.
 */
package com.brivitra.patientengagement.svgrasterizer

import com.brivitra.patientengagement.svgrasterizer.platform.SVGCanvas

internal class SVGRasterizer {
    companion object {

        /**
         * @param rasterizeRequest Image data request object with definition data
         */
        fun loadSVGImage(rasterizeRequest: SVGRasterizerRequest): SVGRasterizerResponse {

            val canvas: ISVGCanvas = SVGCanvas();
            canvas.initCanvas(rasterizeRequest.width, rasterizeRequest.height);

            val messages = rasterizeRequest.svg.draw(canvas, rasterizeRequest.svgFile, null, null)
            return SVGRasterizerResponse(rasterizeRequest.key, canvas.getSVGImage(), messages)

        }
    }
}
