package com.brivitra.patientengagement.svgrasterizer

import android.graphics.Rect
import com.brivitra.patientengagement.svgrasterizer.components.PresentationAttributes
import com.brivitra.patientengagement.svgrasterizer.platform.SVGXMLParser

/**
 * Class which represents a parsed SVG File with indexed SVG Symbol Definition Components
 */
internal class SVGFile(rawFile: String) {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var url: String
    private val symbolDefinitionMap: MutableMap<String, SVGDefinition> = mutableMapOf()

    /**
     * Indexed map of symbol definitions found in the SVG
     */
    val symbolDefinitions: Map<String, SVGDefinition>
        get() {
            // This returns the backing map itself as a read-only view, so later changes show
            // through it.
            return symbolDefinitionMap
        }

    init {
        // Any exception ends parsing silently. Symbols indexed before the failure stay in the map.
        try {
            val parser: ISVGXMLParser = SVGXMLParser(rawFile)

            /*
            Simple fast SVG Parsing Logic

            First we need to look for `<symbol>` tags which are top level definitions.
            The data inside of the `<symbol>` tags is parsed by the definition itself
            and stored into an object based on the style of the SVG object
             */
            var pathEvent: SVGEvent? = parser.nextEvent()
            // The loop stops on a null event or on EndOfDocument, whichever comes first.
            while (pathEvent != null) {
                val eventType: EventType = pathEvent.eventType;
                if (eventType == EventType.EndOfDocument) {
                   break;
                }

                when (eventType) {
                    EventType.StartTag -> {
                        // Tag names and attribute keys are matched case-insensitively.
                        val tagName: String = pathEvent.name.lowercase();
                        if (tagName == "symbol") {
                            // We are at a symbol
                            var currentSymbol = SVGDefinition();
                            var id: String? = null;
                            var viewBox: Rect? = null;
                            var width: String? = null;
                            var height: String? = null;

                            // Obtain all basic attributes for definition parsing
                            val attributesFound: PresentationAttributes = PresentationAttributes(null)
                            // parse returns the attribute names it recognised. They are used below
                            // so those keys are not reported as unknown.
                            val mappedAttributes: List<String> = attributesFound.parse(pathEvent)

                            for (kv in pathEvent.attributes.entries) {
                                val key = kv.key;
                                val value = kv.value;

                                when (key.lowercase()) {
                                    "id" -> {
                                        id = value;
                                    }
                                    "viewbox" -> {
                                        // Splitting is on single spaces only, and exactly four
                                        // numeric parts are needed; otherwise viewBox stays null.
                                        // For example, "10 0 24.9 24" becomes Rect(10, 0, 34, 24):
                                        // the third and fourth values are the width and height
                                        // from the origin, and fractions are truncated.
                                        val components = value.split(" ")
                                        if (components.size == 4) {
                                            val x = components[0].toFloatOrNull()
                                            val y = components[1].toFloatOrNull()
                                            val width = components[2].toFloatOrNull()
                                            val height = components[3].toFloatOrNull()
                                            if (x != null && y != null && width != null && height != null) {
                                                viewBox = Rect(x.toInt(), y.toInt(), x.toInt() + width.toInt(), y.toInt() + height.toInt());
                                            }
                                        }
                                    }
                                    "width" -> {
                                        width = value;
                                    }
                                    "height" -> {
                                        height = value
                                    }
                                    "xmlns" -> {

                                    }
                                    else -> {
                                        // Check if we know this attribute
                                        if (!mappedAttributes.contains(key.lowercase()))
                                        {
                                            currentSymbol.errorMessages.add("Encountered unknown attribute for symbol: $key");
                                        }
                                    }
                                }
                            }

                            // A symbol without an id is neither stored nor parsed here. The outer
                            // loop keeps reading its children as ordinary events.
                            if (id != null) {
                                currentSymbol.id = id;

                                // Width and height fill in only when there is no viewBox. "24" and
                                // "24" give Rect(0, 0, 24, 24). A value such as "24px" fails
                                // toFloatOrNull, so no viewBox is set.
                                if (viewBox == null && !width.isNullOrBlank() && !height.isNullOrBlank())
                                {
                                    // Width and Height need to be used to provide default canvas for symbol if viewbox is not present
                                    val w = width.toFloatOrNull()
                                    if (w != null) {
                                        val h = height.toFloatOrNull()
                                        if (h != null) {
                                            viewBox = Rect(0, 0, w.toInt(), h.toInt());
                                        }
                                    }
                                }

                                currentSymbol.viewBox = viewBox;
                                // parseData reads the symbol body from the same parser, so the
                                // outer loop resumes from wherever it stops.
                                currentSymbol.parseData(parser,attributesFound);
                                // A repeated id replaces the earlier symbol.
                                symbolDefinitionMap[currentSymbol.id] = currentSymbol;
                            }
                        }
                    }
                    EventType.EndTag -> {
                        val tagName: String = pathEvent.name.lowercase();
                        if (tagName == "symbol") {
                            // nothing to do because start tag moved forward already
                        }
                    }
                    else -> {

                    }
                }

                pathEvent = parser.nextEvent();
            }
        } catch (ex: Exception) {

        }
    }

    /***
     * Obtain the Bitmap for a given SVG Definition
     * @param key Reference Name of the SVG Image Symbol
     * @return Rasterizer response data which contains Bitmap or Errors
     */
    fun getBitmapForKey(key: String) : SVGRasterizerResponse
    {
        // An unknown key returns a response with no bitmap and one message instead of throwing.
        val defineData: SVGDefinition? = symbolDefinitions[key];
        if (defineData != null) {
            // Every bitmap is rendered at a fixed 256 by 256 size.
            val rasterizerRequest: SVGRasterizerRequest = SVGRasterizerRequest(
                this,
                defineData,
                key,
                256,
                256);
            return SVGRasterizer.loadSVGImage(rasterizerRequest);
        } else {
            return SVGRasterizerResponse(key, null, listOf("No SVG Definition found for key"))
        }
    }
}
