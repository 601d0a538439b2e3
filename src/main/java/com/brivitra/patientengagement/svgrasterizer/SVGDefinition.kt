/*
 * Turns a stream of SVG parser events into a list of drawable shape components, then draws them.
 * parseData pulls events from the shared parser and builds a component for each valid shape tag,
 * with presentation attributes inherited from the enclosing groups. It hands clipPath and defs
 * bodies to a fresh SVGDefinition, which reads the same parser until the matching end tag.
 * Problems are collected as strings in errorMessages rather than thrown, and draw returns them
 * together with any errors the components report. getClipPath looks up clip paths only inside the
 * nested definition built from a defs block.
 */
package com.brivitra.patientengagement.svgrasterizer

import android.graphics.Path
import android.graphics.Rect
import com.brivitra.patientengagement.svgrasterizer.components.CircleComponent
import com.brivitra.patientengagement.svgrasterizer.components.ClipPathComponent
import com.brivitra.patientengagement.svgrasterizer.components.EllipseComponent
import com.brivitra.patientengagement.svgrasterizer.components.LineComponent
import com.brivitra.patientengagement.svgrasterizer.components.PathComponent
import com.brivitra.patientengagement.svgrasterizer.components.PolygonComponent
import com.brivitra.patientengagement.svgrasterizer.components.PresentationAttributes
import com.brivitra.patientengagement.svgrasterizer.components.RectComponent
import com.brivitra.patientengagement.svgrasterizer.components.SVGComponent
import com.brivitra.patientengagement.svgrasterizer.components.UseComponent

/**
 * A set of SVG components which are meant to be re-used in documents
 */
internal class SVGDefinition {
    /** The viewBox of the document, if there is one */
    var viewBox: Rect? = null

    /** The id of the symbol representing this definition */
    lateinit var id: String

    /** A list of components that this definition is made up of */
    val svgComponents: MutableList<SVGComponent> = mutableListOf()

    /** Any subdefinitions within this file */
    var svgSubDefinitions: SVGDefinition? = null

    /** A list of all the error messages encountered when parsing the file/drawing */
    val errorMessages: MutableList<String> = mutableListOf()

    /**
     * Initializes the definition with the given parser
     *
     * @param parser a parser instance, with no events removed from it
     * @param symbolAttributes any attributes provided by the symbol tag (leave null if not parsing
     * a symbol)
     */
    fun parseData(parser: ISVGXMLParser, symbolAttributes: PresentationAttributes?) {
        // Any exception thrown while reading events or building components ends parsing early;
        // components added before it stay in svgComponents, and the exception message is recorded
        // in the catch below.
        try {
            var event: SVGEvent? = parser.nextEvent()
            // numGroups is the index of the innermost open <g>, with -1 meaning none is open;
            // groupMapAttributes holds the attributes of each open group by depth, so closing one
            // can restore its parent's.
            var numGroups = -1;
            val groupMapAttributes = mutableMapOf<Int, PresentationAttributes>()
            // Shapes inherit from currentAttributes, which starts as the symbol's attributes and
            // is swapped as groups open and close.
            var currentAttributes = symbolAttributes
            // The loop can also stop early through a return at the end tag of a clipPath, symbol
            // or defs, which is how a nested call hands the parser back to its caller.
            while (event != null && event.eventType != EventType.EndOfDocument) {
                // Only start and end tags are acted on; any other event type is skipped.
                when (event.eventType) {
                    EventType.StartTag -> {
                        // Tag names are lowercased, so clipPath, CLIPPATH and clippath all take
                        // the same branch.
                        when (event.name.lowercase()) {
                            "ellipse" -> {
                                // Each shape gets its own attributes object layered on the current
                                // group's, so parsing the shape's style writes into a fresh object
                                // rather than into the shared group attributes.
                                val attributes = PresentationAttributes(currentAttributes)
                                // validAttributes holds the names that parse handled as
                                // presentation attributes; only names outside it and outside the
                                // shape's own geometry keys are reported as unknown.
                                val validAttributes = attributes.parse(event)
                                var cx = ""
                                var cy = ""
                                var rx = ""
                                var ry = ""
                                var id = ""
                                // Keys are matched case-insensitively; class and data-name are
                                // accepted silently, and only id is kept.
                                for ((k, v) in event.attributes) {
                                    when (k.lowercase()) {
                                        "class", "data-name", "id" -> {
                                            if (k.lowercase() == "id") id = v
                                        }
                                        "cx" -> cx = v
                                        "cy" -> cy = v
                                        "rx" -> rx = v
                                        "ry" -> ry = v
                                        else -> {
                                            if (!validAttributes.contains(k.lowercase())) errorMessages.add("Encountered unknown attribute for ellipse: $k")
                                        }
                                    }
                                }
                                // Only blank or missing values are rejected here: a non-blank
                                // value that is not a number, such as rx="auto", passes this check
                                // and reaches EllipseComponent as null from toFloatOrNull.
                                if (cx.isBlank() || cy.isBlank() || rx.isBlank() || ry.isBlank()) {
                                    errorMessages.add("Encountered invalid parameters for ellipse")
                                } else {
                                    svgComponents.add(EllipseComponent(id, cx.toFloatOrNull(), cy.toFloatOrNull(), rx.toFloatOrNull(), ry.toFloatOrNull(), attributes))
                                }
                            }
                            "circle" -> {
                                val attributes = PresentationAttributes(currentAttributes)
                                val validAttributes = attributes.parse(event)
                                var cx = ""
                                var cy = ""
                                var r = ""
                                var id = ""
                                for ((k, v) in event.attributes) {
                                    when (k.lowercase()) {
                                        "class", "data-name", "id" -> {
                                            if (k.lowercase() == "id") id = v
                                        }
                                        "cx" -> cx = v
                                        "cy" -> cy = v
                                        "r" -> r = v
                                        else -> {
                                            if (!validAttributes.contains(k.lowercase())) errorMessages.add("Encountered unknown attribute for circle: $k")
                                        }
                                    }
                                }
                                // As with ellipse, a missing cx, cy or r adds an error and no
                                // component, while a non-numeric one is passed on as null.
                                if (cx.isBlank() || cy.isBlank() || r.isBlank()) {
                                    errorMessages.add("Encountered invalid parameters for circle")
                                } else {
                                    svgComponents.add(CircleComponent(id, cx.toFloatOrNull(), cy.toFloatOrNull(), r.toFloatOrNull(), attributes))
                                }
                            }
                            "clippath" -> {
                                // Only id is accepted on clipPath; every other attribute,
                                // including class, is reported as unknown.
                                var id = ""
                                for ((k, v) in event.attributes) {
                                    when (k.lowercase()) {
                                        "id" -> id = v
                                        else -> errorMessages.add("Encountered unknown attribute for clippath: $k")
                                    }
                                }
                                // The child definition reads from the same parser until
                                // </clipPath>, so when it returns this loop continues with the
                                // event after the clip path; its shapes start from null attributes
                                // and do not inherit the enclosing group's.
                                val subDefinitions = SVGDefinition()
                                subDefinitions.parseData(parser, null)
                                svgComponents.add(ClipPathComponent(id, subDefinitions))
                                // Copying the child's errors up keeps them in the list that draw
                                // reports for this definition.
                                errorMessages.addAll(subDefinitions.errorMessages)
                            }
                            "defs" -> {
                                // The defs body is parsed like a clip path, but the result is
                                // stored as svgSubDefinitions instead of being drawn; a later defs
                                // block replaces an earlier one, so getClipPath only sees the
                                // last.
                                val subDefinitions = SVGDefinition()
                                subDefinitions.parseData(parser, null)
                                svgSubDefinitions = subDefinitions
                                errorMessages.addAll(subDefinitions.errorMessages)
                            }
                            "g" -> {
                                // Opening a group layers its attributes on the current ones, and
                                // the new object becomes what later shapes inherit until the
                                // matching </g>.
                                currentAttributes = PresentationAttributes(currentAttributes)
                                val validAttributes = currentAttributes.parse(event)
                                for ((k, _) in event.attributes) {
                                    when (k.lowercase()) {
                                        "class", "data-name", "id" -> {
                                            // These are allowed to exist but are not used
                                        }
                                        else -> if (!validAttributes.contains(k.lowercase())) errorMessages.add("Encountered unknown attribute for path: $k")
                                    }
                                }
                                // Example: for <g a><g b>, numGroups goes from -1 to 0 to 1, and
                                // the map holds a's attributes at 0 and b's at 1.
                                numGroups++
                                groupMapAttributes[numGroups] = currentAttributes
                            }
                            "line" -> {
                                val attributes = PresentationAttributes(currentAttributes)
                                val validAttributes = attributes.parse(event)
                                var x1 = ""
                                var y1 = ""
                                var x2 = ""
                                var y2 = ""
                                var id = ""
                                for ((k, v) in event.attributes) {
                                    when (k.lowercase()) {
                                        "class", "data-name", "id" -> {
                                            if (k.lowercase() == "id") id = v
                                        }
                                        "x1" -> x1 = v
                                        "y1" -> y1 = v
                                        "x2" -> x2 = v
                                        "y2" -> y2 = v
                                        else -> {
                                            if (!validAttributes.contains(k.lowercase())) errorMessages.add("Encountered unknown attribute for line: $k")
                                        }
                                    }
                                }
                                // Unlike the other shapes, a line with missing or non-numeric
                                // coordinates is not rejected: each such value becomes 0f, so
                                // <line x2="10"/> runs from (0,0) to (10,0).
                                svgComponents.add(LineComponent(id, x1.toFloatOrNull() ?: 0f, y1.toFloatOrNull() ?: 0f, x2.toFloatOrNull() ?: 0f, y2.toFloatOrNull() ?: 0f, attributes))
                            }
                            "path" -> {
                                val attributes = PresentationAttributes(currentAttributes)
                                val validAttributes = attributes.parse(event)
                                var d = ""
                                var fillRule = ""
                                var id = ""
                                for ((k, v) in event.attributes) {
                                    // Path keeps fill-rule apart from the presentation attributes
                                    // and accepts class, data-name and isolation silently without
                                    // using them.
                                    when (k.lowercase()) {
                                        "class", "data-name", "isolation" -> {
                                            // These are allowed to exist but are not used
                                        }
                                        "id" -> id = v
                                        "fill-rule" -> fillRule = v
                                        "d" -> d = v
                                        else -> if (!validAttributes.contains(k.lowercase())) errorMessages.add("Encountered unknown attribute for path: $k")
                                    }
                                }
                                // A path with a blank or missing d is skipped without adding an
                                // error.
                                if (d.isNotBlank()) {
                                    svgComponents.add(PathComponent(id, d, fillRule, attributes))
                                }
                            }
                            "polygon" -> {
                                val attributes = PresentationAttributes(currentAttributes)
                                val validAttributes = attributes.parse(event)
                                var points = ""
                                var id = ""
                                for ((k, v) in event.attributes) {
                                    when (k.lowercase()) {
                                        "class", "data-name", "id" -> {
                                            if (k.lowercase() == "id") id = v
                                        }
                                        "points" -> points = v
                                        else -> {
                                            if (!validAttributes.contains(k.lowercase())) errorMessages.add("Encountered unknown attribute for polygon: $k")
                                        }
                                    }
                                }
                                // The points string is passed through unparsed; only a blank value
                                // is rejected here.
                                if (points.isBlank()) {
                                    errorMessages.add("Encountered invalid parameters for polygon")
                                } else {
                                    svgComponents.add(PolygonComponent(id, points, attributes))
                                }
                            }
                            "rect" -> {
                                val attributes = PresentationAttributes(currentAttributes)
                                val validAttributes = attributes.parse(event)
                                var width = ""
                                var height = ""
                                var rx = ""
                                var ry = ""
                                var x = ""
                                var y = ""
                                var id = ""
                                for ((k, v) in event.attributes) {
                                    when (k.lowercase()) {
                                        "class", "data-name", "id" -> {
                                            if (k.lowercase() == "id") id = v
                                        }
                                        "width" -> width = v
                                        "height" -> height = v
                                        "rx" -> rx = v
                                        "ry" -> ry = v
                                        "x" -> x = v
                                        "y" -> y = v
                                        else -> {
                                            if (!validAttributes.contains(k.lowercase())) errorMessages.add("Encountered unknown attribute for rect: $k")
                                        }
                                    }
                                }
                                // width and height must be present while x and y default to 0f; a
                                // width or height that is present but not numeric reaches
                                // RectComponent as null.
                                if (width.isBlank() || height.isBlank()) {
                                    errorMessages.add("Encountered invalid parameters for rect")
                                } else {
                                    var rxF = rx.toFloatOrNull()
                                    var ryF = ry.toFloatOrNull()
                                    // A single corner radius applies to both axes: rx="4" with no
                                    // ry gives rxF = ryF = 4f, and if neither parses, both end as
                                    // 0f below.
                                    when {
                                        rxF != null && ryF == null -> ryF = rxF
                                        ryF != null && rxF == null -> rxF = ryF
                                    }
                                    svgComponents.add(RectComponent(id, x.toFloatOrNull() ?: 0f, y.toFloatOrNull() ?: 0f, width.toFloatOrNull(), height.toFloatOrNull(), rxF ?: 0f, ryF ?: 0f, attributes))
                                }
                            }
                            "use" -> {
                                // href and xlink:href are collected separately and both handed to
                                // UseComponent, which is built with a null id and without checking
                                // that either reference is present.
                                var href = ""
                                var xlinkhref = ""
                                val attributes = PresentationAttributes(currentAttributes)
                                val validAttributes = attributes.parse(event)
                                // Use has no silent case for class, data-name or id, so those are
                                // reported as unknown unless parse accepted them.
                                for ((k, v) in event.attributes) {
                                    when (k.lowercase()) {
                                        "href" -> href = v
                                        "xlink:href" -> xlinkhref = v
                                        else -> {
                                            if (!validAttributes.contains(k.lowercase())) errorMessages.add("Encountered unknown attribute for use: $k")
                                        }
                                    }
                                }
                                svgComponents.add(UseComponent(null, href, xlinkhref, attributes))
                            }
                            else -> {
                                // An unrecognised tag adds an error, but parsing continues, so its
                                // children are still read and can become components at this level.
                                errorMessages.add("Encountered unknown SVG component: ${event.name}")
                            }
                        }
                    }
                    // End tags of shape elements fall through with no action; only container tags
                    // change state.
                    EventType.EndTag -> {
                        when (event.name.lowercase()) {
                            "clippath", "symbol", "defs" -> {
                                // Return when we reach the end of the symbol/clippath/defs
                                return
                            }
                            "g" -> {
                                // Closing a group drops its attributes and restores the enclosing
                                // group's attributes. Once all groups are closed, only the symbol's
                                // own attributes (if any) remain.
                                groupMapAttributes.remove(numGroups)
                                // Example: closing b in <g a><g b> drops index 1, numGroups falls
                                // to 0 and shapes go back to a's attributes; closing a as well
                                // leaves -1 and restores symbolAttributes.
                                numGroups--
                                currentAttributes = if (numGroups >= 0) groupMapAttributes[numGroups] else symbolAttributes
                            }
                        }
                    }
                    else -> {
                    }
                }
                // The parser advances after the when, so every branch, including nested parses
                // that consumed events, resumes from the parser's current position.
                event = parser.nextEvent()
            }
        } catch (e: Exception) {
            // Only the message is kept, so the error list records that parsing stopped but not
            // which tag was being read.
            errorMessages.add("Encountered error while parsing: ${e.message}")
        }
    }

    /**
     * @param canvas the canvas to draw the vector onto
     * @param svgFile the file containing meta data used throughout the whole document
     * @param rootAttributes any attributes that were applied to the svg tag itself
     * @param viewBox the viewBox of the document
     *
     * @return set of errors that occurred while drawing
     */
    fun draw(canvas: ISVGCanvas, svgFile: SVGFile, rootAttributes: PresentationAttributes?, viewBox: Rect?): List<String> {
        // Errors gathered during parsing come first, followed by one entry for each component
        // whose draw returned a non-blank message.
        val errors: MutableList<String> = mutableListOf()
        errors.addAll(errorMessages)
        // The root attributes are wrapped in a new object, so any scale added below is written
        // into the wrapper rather than into rootAttributes itself.
        var newRootAttributes = PresentationAttributes(rootAttributes)
        // Scaling applies only when both the target viewBox and this definition's own viewBox are
        // set.
        if (viewBox != null && this.viewBox != null) {
            // Scale the components by the defined view box if there is one, we do this by adding
            // an operation to scale our drawing matrix
            val deltaX = viewBox.width().toFloat() / (this.viewBox?.width()?.toFloat() ?: 1f)
            val deltaY = viewBox.height().toFloat() / (this.viewBox?.height()?.toFloat() ?: 1f)
            if (rootAttributes == null) {
                newRootAttributes = PresentationAttributes(null)
            }
            // An existing transform keeps its place and the scale is appended, so translate(5 5)
            // becomes translate(5 5) scale(2.0 2.0), with the floats printed with a decimal point.
            if (newRootAttributes.transform.isNullOrBlank()) {
                newRootAttributes.transform = "scale($deltaX $deltaY)"
            } else {
                newRootAttributes.transform += " scale($deltaX $deltaY)"
            }
        }
        svgComponents.forEach {
            // Components receive the target viewBox, or this definition's own when none is given,
            // along with this definition itself and the possibly scaled root attributes.
            val error = it.draw(canvas, viewBox ?: this.viewBox, svgFile, this, newRootAttributes)
            if (!error.isNullOrBlank()) {
                errors.add(error)
            }
        }
        return errors
    }

    /**
     * Attempts to get the clippath component for key, defaulting to null
     */
    fun getClipPath(key: String): Path? {
        // Only clip paths under the stored defs block are searched, so a clipPath placed directly
        // among svgComponents is not found; the first with a matching id wins, and a missing defs
        // block or id gives null.
        return svgSubDefinitions?.svgComponents?.find { it is ClipPathComponent && it.id == key }?.let { (it as ClipPathComponent).clipPath }
    }
}
