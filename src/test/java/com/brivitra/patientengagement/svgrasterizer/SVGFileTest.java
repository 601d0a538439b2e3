package com.brivitra.patientengagement.svgrasterizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/**
 * The rules of the theme image rasterizer: symbols of an SVG library drawn at 256x256 from their view box.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SVGFileTest {

    private static final String LIBRARY = "<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\">"
            // left half red
            + "<symbol id=\"half\" viewBox=\"0 0 24 24\"><rect x=\"0\" y=\"0\" width=\"12\" height=\"24\" fill=\"#ff0000\"/></symbol>"
            // relative path commands, closed back to the start: a blue square from (2,2) to (12,12)
            + "<symbol id=\"square\" viewBox=\"0 0 24 24\"><path d=\"m2 2 h10 v10 h-10 z\" style=\"fill:#0000ff\"/></symbol>"
            // an elliptical arc: the upper half of a disc
            + "<symbol id=\"arc\" viewBox=\"0 0 24 24\"><path d=\"M0 12 A12 12 0 0 1 24 12 Z\" fill=\"#000\"/></symbol>"
            // the group's fill and transform reach its shapes: the right half green
            + "<symbol id=\"group\" viewBox=\"0 0 24 24\"><g fill=\"#0f0\" transform=\"translate(12 0)\"><rect width=\"12\" height=\"24\"/></g></symbol>"
            // a circle clipped to its upper half by a clip path from the defs
            + "<symbol id=\"clipped\" viewBox=\"0 0 24 24\"><defs><clipPath id=\"top\"><rect width=\"24\" height=\"12\"/></clipPath></defs>"
            + "<circle cx=\"12\" cy=\"12\" r=\"12\" fill=\"#000000\" clip-path=\"url(#top)\"/></symbol>"
            // another symbol drawn through use, with an element and a colour the rasterizer doesn't know
            + "<symbol id=\"reuse\" viewBox=\"0 0 24 24\"><use xlink:href=\"#half\"/><blink/><rect width=\"1\" height=\"1\" fill=\"notacolor\"/></symbol>"
            + "</svg>";

    private static int pixel(SVGRasterizerResponse response, int x, int y) {
        Bitmap bitmap = response.getBitmap();
        assertNotNull(response.getErrors().toString(), bitmap);
        return bitmap.getPixel(x, y);
    }

    @Test
    public void drawsSymbolsScaledFromTheirViewBox() {
        SVGFile file = new SVGFile(LIBRARY);
        assertEquals(6, file.getSymbolDefinitions().size());

        SVGRasterizerResponse half = file.getBitmapForKey("half");
        assertEquals("half", half.getKey());
        assertTrue(half.getErrors().isEmpty());
        assertEquals(256, half.getBitmap().getWidth());
        assertEquals(Color.RED, pixel(half, 64, 128));
        assertEquals(Color.TRANSPARENT, pixel(half, 192, 128));

        SVGRasterizerResponse square = file.getBitmapForKey("square");
        assertEquals(Color.BLUE, pixel(square, 80, 80));
        assertEquals(Color.TRANSPARENT, pixel(square, 10, 10));
        assertEquals(Color.TRANSPARENT, pixel(square, 200, 200));

        SVGRasterizerResponse arc = file.getBitmapForKey("arc");
        assertEquals(Color.BLACK, pixel(arc, 128, 40));
        assertEquals(Color.TRANSPARENT, pixel(arc, 10, 10));
        assertEquals(Color.TRANSPARENT, pixel(arc, 128, 200));
    }

    @Test
    public void groupsPassTheirAttributesAndClipPathsCutShapes() {
        SVGFile file = new SVGFile(LIBRARY);
        SVGRasterizerResponse group = file.getBitmapForKey("group");
        assertEquals(Color.TRANSPARENT, pixel(group, 64, 128));
        assertEquals(Color.GREEN, pixel(group, 192, 128));

        SVGRasterizerResponse clipped = file.getBitmapForKey("clipped");
        assertTrue(clipped.getErrors().toString(), clipped.getErrors().isEmpty());
        assertEquals(Color.BLACK, pixel(clipped, 128, 60));
        assertEquals(Color.TRANSPARENT, pixel(clipped, 128, 200));
    }

    @Test
    public void reportsWhatItCannotDrawAndDrawsTheRest() {
        SVGFile file = new SVGFile(LIBRARY);
        SVGRasterizerResponse reuse = file.getBitmapForKey("reuse");
        assertEquals(Arrays.asList("Encountered unknown SVG component: blink", "Invalid Color: Unknown color"), reuse.getErrors());
        // the used symbol is drawn all the same
        assertEquals(Color.RED, pixel(reuse, 64, 128));

        SVGRasterizerResponse missing = file.getBitmapForKey("nothing");
        assertNull(missing.getBitmap());
        assertEquals(Arrays.asList("No SVG Definition found for key"), missing.getErrors());

        // a broken document keeps no symbols
        assertTrue(new SVGFile("<svg><symbol id=\"a\"").getSymbolDefinitions().isEmpty());
    }

    /** Draws one symbol of the given shapes in a 24x24 view box. */
    private static SVGRasterizerResponse drawSymbol(String shapes) {
        return new SVGFile("<svg><symbol id=\"s\" viewBox=\"0 0 24 24\">" + shapes + "</symbol></svg>").getBitmapForKey("s");
    }

    @Test
    public void readsPathDataWithExponentsAndATrailingSpace() {
        // the blue square of "square" again, as vector tools export it
        SVGRasterizerResponse square = drawSymbol("<path d=\"M2 2 h1e1 v10 h-10 z \" fill=\"#0000ff\"/>");
        assertTrue(square.getErrors().toString(), square.getErrors().isEmpty());
        assertEquals(Color.BLUE, pixel(square, 80, 80));
        assertEquals(Color.TRANSPARENT, pixel(square, 200, 200));
    }

    @Test
    public void drawsPolygonPointsWrittenAsPairs() {
        SVGRasterizerResponse pairs = drawSymbol("<polygon points=\"0,0 12,0  12,12 0,12\" fill=\"#ff0000\"/>");
        assertEquals(Color.RED, pixel(pairs, 64, 64));
        assertEquals(Color.TRANSPARENT, pixel(pairs, 192, 64));
    }

    @Test
    public void scalesAViewBoxThatDoesNotStartAtZero() {
        // the top left quarter of a 24x24 view box from (12,12) covers a quarter of the bitmap
        SVGRasterizerResponse quarter = new SVGFile("<svg><symbol id=\"s\" viewBox=\"12 12 24 24\">"
                + "<rect x=\"12\" y=\"12\" width=\"12\" height=\"12\" fill=\"#ff0000\"/></symbol></svg>").getBitmapForKey("s");
        int[] pixels = new int[256 * 256];
        quarter.getBitmap().getPixels(pixels, 0, 256, 0, 0, 256, 256);
        assertEquals(128 * 128, Arrays.stream(pixels).filter(p -> p == Color.RED).count());
    }

    @Test
    public void drawsFourLetterColourNames() {
        SVGRasterizerResponse named = drawSymbol("<rect width=\"12\" height=\"12\" fill=\"blue\"/>");
        assertTrue(named.getErrors().toString(), named.getErrors().isEmpty());
        assertEquals(Color.BLUE, pixel(named, 64, 64));
    }
}
