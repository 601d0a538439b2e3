/*
 * Turns an SVG path "d" string into an android.graphics.Path by walking the text with a single
 * cursor, currentChar, which nextChar, nextFloat and nextFlag each advance before they read. parse
 * reads a command letter, and the branch for that letter pulls its numbers, converts relative
 * coordinates against the current point, then calls the matching Path method, or arcProvider for
 * arcs. After each command the loop looks past spaces and commas: a letter starts a new command,
 * while a number repeats the current one. A missing or bad value stops parsing and returns a
 * PathParserResult holding the path built so far and an error message.
 */
package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Path

/**
 * Helper class to take the "d" defined attributes and in turn get a Path object for drawing
 */
class PathParser(inputPathData: String) {
    /**
     * Tabs are removed here because skipWhiteSpace only steps over spaces and commas.
     */
    private val pathData = inputPathData.replace("\t", "")
    /**
     * Index of the last character consumed. It starts at -1 so the first pre-increment in a reader
     * lands on index 0. It is never reset, so only the first parse call on an instance sees the
     * data; a later call finds nothing and gets the "must start" error.
     */
    private var currentChar = -1

    /**
     * Convenience overload that draws into a fresh Path and uses a new ArcProvider.
     */
    fun parse(): PathParserResult = parse(Path(), ArcProvider())

    /**
     * Takes the pathData passed into the constructor and parses it into an actual Path Object for drawing on a Canvas
     * @return PathParserResult object of parsing operation containing Path and/or error
     */
    fun parse(path: Path, arcProvider: ArcProvider): PathParserResult {
        // Empty or separator-only data makes nextChar return null, which fails the check below.
        var command: Char? = nextChar()
        if (command != 'm' && command != 'M') {
            return PathParserResult(path, error = "SVG must start with m or M")
        }

        // startingPoint is where Z returns to, currentPoint is the base for relative values, and
        // controlPoint is the last control point that S and T reflect. After non-curve commands it
        // equals the new point.
        var startingPoint: Pair<Float, Float> = Pair(0f, 0f)
        var currentPoint: Pair<Float, Float> = Pair(0f, 0f)
        var controlPoint: Pair<Float, Float> = Pair(0f, 0f)
        var previousCommand = ' '

        // The loop ends once nextChar has moved the cursor past the last character.
        while (currentChar < pathData.length) {
            when (command) {
                'm','M' -> {
                    val point = nextFloat() ?: return PathParserResult(path = path, error = "M/m command must have an X value")
                    val point2 = nextFloat() ?: return PathParserResult(path = path, error = "M/m command must have an Y value")
                    var newPoint = Pair(point, point2)
                    if (command == 'm') {
                        // Relative to the pen, which is (0,0) at the start, so a leading "m 5 5"
                        // acts as an absolute move; "m 5 5 l 1 1" then draws to (6,6).
                        newPoint = Pair(newPoint.first + currentPoint.first, newPoint.second + currentPoint.second)
                    }
                    // Coordinates following a move are treated as line commands
                    command = if (command == 'm') { 'l' } else { 'L' }
                    path.moveTo(newPoint.first, newPoint.second)
                    controlPoint = newPoint
                    currentPoint = newPoint
                    // Only a move sets startingPoint, so Z closes back to the start of the current
                    // subpath.
                    startingPoint = newPoint
                }
                'l','L' -> {
                    val point = nextFloat() ?: return PathParserResult(path = path, error = "L/l command must have an X value")
                    val point2 = nextFloat() ?: return PathParserResult(path = path, error = "L/l command must have an Y value")
                    var newPoint = Pair(point, point2)
                    if (command == 'l') {
                        newPoint = Pair(newPoint.first + currentPoint.first, newPoint.second + currentPoint.second)
                    }
                    path.lineTo(newPoint.first, newPoint.second)
                    controlPoint = newPoint
                    currentPoint = newPoint
                }
                'h', 'H' -> {
                    val point = nextFloat() ?: return PathParserResult(path = path, error = "H/h command must have an X value")
                    // H keeps the current y.
                    val point2 = currentPoint.second
                    var newPoint = Pair(point, point2)
                    if (command == 'h') {
                        // For example, current (4,7) with "h 3" gives (7,7).
                        newPoint = Pair(currentPoint.first + newPoint.first, currentPoint.second)
                    }
                    path.lineTo(newPoint.first, newPoint.second)
                    controlPoint = newPoint
                    currentPoint = newPoint
                }
                'v', 'V' -> {
                    val point = currentPoint.first
                    val point2 = nextFloat() ?: return PathParserResult(path = path, error = "V/v command must have an Y value")
                    var newPoint = Pair(point, point2)
                    if (command == 'v') {
                        // v adds its value to the current y and keeps x.
                        newPoint = Pair(currentPoint.first, currentPoint.second + newPoint.second)
                    }
                    path.lineTo(newPoint.first, newPoint.second)
                    controlPoint = newPoint
                    currentPoint = newPoint
                }
                'c', 'C' -> {
                    val point = nextFloat() ?: return PathParserResult(path = path, error = "C/c command must have an x1 value")
                    val point2 = nextFloat() ?: return PathParserResult(path = path, error = "C/c command must have an y1 value")
                    var controlPoint1 = Pair(point, point2)
                    val point3 = nextFloat() ?: return PathParserResult(path = path, error = "C/c command must have an x2 value")
                    val point4 = nextFloat() ?: return PathParserResult(path = path, error = "C/c command must have an y2 value")
                    var controlPoint2 = Pair(point3, point4)
                    val point5 = nextFloat() ?: return PathParserResult(path = path, error = "C/c command must have an X value")
                    val point6 = nextFloat() ?: return PathParserResult(path = path, error = "C/c command must have an Y value")
                    var newPoint = Pair(point5, point6)
                    // All three points are offset by the same current point rather than chained,
                    // e.g. current (10,10) with "c 1 1 2 2 3 3" gives (11,11), (12,12) and
                    // (13,13).
                    if (command == 'c') {
                        controlPoint1 = Pair(controlPoint1.first + currentPoint.first, controlPoint1.second + currentPoint.second)
                        controlPoint2 = Pair(controlPoint2.first + currentPoint.first, controlPoint2.second + currentPoint.second)
                        newPoint = Pair(newPoint.first + currentPoint.first, newPoint.second + currentPoint.second)
                    }
                    path.cubicTo(controlPoint1.first, controlPoint1.second, controlPoint2.first, controlPoint2.second, newPoint.first, newPoint.second)
                    // The second control point is kept so that a following S can reflect it.
                    controlPoint = controlPoint2
                    currentPoint = newPoint
                }
                's', 'S' -> {
                    // After C/S the first control point mirrors the previous control point through the
                    // current point, e.g. current (10,10) and previous (6,8) give (14,12). Otherwise
                    // it is the current point.
                    val controlPoint1 = if ("cCsS".contains(previousCommand)) {
                        Pair((2 * currentPoint.first) - controlPoint.first, (2 * currentPoint.second) - controlPoint.second)
                    } else {
                        currentPoint
                    }

                    val point = nextFloat() ?: return PathParserResult(path = path, error = "S/s command must have an x2 value")
                    val point2 = nextFloat() ?: return PathParserResult(path = path, error = "S/s command must have an y2 value")
                    var controlPoint2 = Pair(point, point2)
                    val point3 = nextFloat() ?: return PathParserResult(path = path, error = "S/s command must have an X value")
                    val point4 = nextFloat() ?: return PathParserResult(path = path, error = "S/s command must have an Y value")
                    var newPoint = Pair(point3, point4)
                    // Only the second control point and end point are offset here; controlPoint1
                    // was already computed in absolute terms.
                    if (command == 's') {
                        controlPoint2 = Pair(controlPoint2.first + currentPoint.first, controlPoint2.second + currentPoint.second)
                        newPoint = Pair(newPoint.first + currentPoint.first, newPoint.second + currentPoint.second)
                    }
                    path.cubicTo(controlPoint1.first, controlPoint1.second, controlPoint2.first, controlPoint2.second, newPoint.first, newPoint.second)
                    controlPoint = controlPoint2
                    currentPoint = newPoint
                }
                'q', 'Q' -> {

                    val point = nextFloat() ?: return PathParserResult(path = path, error = "Q/q command must have an x1 value")
                    val point2 = nextFloat() ?: return PathParserResult(path = path, error = "Q/q command must have an y1 value")
                    var controlPoint1 = Pair(point, point2)
                    val point5 = nextFloat() ?: return PathParserResult(path = path, error = "Q/q command must have an X value")
                    val point6 = nextFloat() ?: return PathParserResult(path = path, error = "Q/q command must have an Y value")
                    var newPoint = Pair(point5, point6)

                    if (command == 'q') {
                        controlPoint1 = Pair(currentPoint.first + controlPoint1.first, currentPoint.second + controlPoint1.second)
                        newPoint = Pair(currentPoint.first + newPoint.first, currentPoint.second + newPoint.second)
                    }

                    path.quadTo(controlPoint1.first, controlPoint1.second, newPoint.first, newPoint.second)
                    // The quadratic control point is kept so that a following T can reflect it.
                    controlPoint = controlPoint1
                    currentPoint = newPoint
                }
                't','T' -> {
                    // There is no previousCommand check. After M, L, H, V or A, controlPoint
                    // equals currentPoint, so 2c - c yields the current point itself. After Q,
                    // current (8,4) and control (6,2) give (10,6).
                    val controlPoint1 = Pair((2 * currentPoint.first) - controlPoint.first, (2 * currentPoint.second) - controlPoint.second)

                    val point5 = nextFloat() ?: return PathParserResult(path = path, error = "T/t command must have an X value")
                    val point6 = nextFloat() ?: return PathParserResult(path = path, error = "T/t command must have an Y value")
                    var newPoint = Pair(point5, point6)

                    if (command == 't') {
                        newPoint = Pair(currentPoint.first + newPoint.first, currentPoint.second + newPoint.second)
                    }

                    path.quadTo(controlPoint1.first, controlPoint1.second, newPoint.first, newPoint.second)
                    controlPoint = controlPoint1
                    currentPoint = newPoint
                }
                'a', 'A' -> {
                    // Arc values are read in the fixed order rx, ry, rotation, large-arc flag,
                    // sweep flag, x, y, and the first missing one ends the parse.
                    val rx = nextFloat() ?: return PathParserResult(
                        path = path,
                        error = "A/a command must have an rx value"
                    )
                    val ry = nextFloat() ?: return PathParserResult(
                        path = path,
                        error = "A/a command must have an ry value"
                    )
                    val xAxisRotation = nextFloat() ?: return PathParserResult(
                        path = path,
                        error = "A/a command must have an xAxisRotation value"
                    )
                    // The flags are read as single 0/1 characters and passed to arcProvider as floats.
                    val largeArcFlag = nextFlag() ?: return PathParserResult(
                        path = path,
                        error = "A/a command must have an largeArcFlag value"
                    )
                    val sweepFlag = nextFlag() ?: return PathParserResult(
                        path = path,
                        error = "A/a command must have an sweepFlag value"
                    )
                    val x = nextFloat() ?: return PathParserResult(
                        path = path,
                        error = "A/a command must have an X value"
                    )
                    val y = nextFloat() ?: return PathParserResult(
                        path = path,
                        error = "A/a command must have an Y value"
                    )

                    // Only the end point is relative for 'a'; radii and rotation are passed as
                    // written.
                    var newPoint = if (command == 'a') {
                        Pair(currentPoint.first + x, currentPoint.second + y)
                    } else {
                        Pair(x, y)
                    }

                    // The arc geometry is delegated to arcProvider, which receives the absolute
                    // start point explicitly along with the absolute end point.
                    arcProvider.arcTo(
                        path,
                        currentPoint.first,
                        currentPoint.second,
                        rx,
                        ry,
                        xAxisRotation,
                        largeArcFlag,
                        sweepFlag,
                        newPoint.first,
                        newPoint.second
                    )

                    // Setting controlPoint to the end point means a following T reflects to the
                    // end point itself.
                    controlPoint = newPoint
                    currentPoint = newPoint
                }

                'z', 'Z' -> {
                    path.close()
                    // After closing, the pen moves back to the subpath start, so later relative
                    // commands are measured from there.
                    currentPoint = currentPoint.copy(startingPoint.first, startingPoint.second)
                }

                else -> {
                    // Any letter that is not a handled command ends parsing here with the path
                    // drawn so far.
                    return PathParserResult(
                        path = path,
                        error = "Encountered unknown path command: $command")
                }
            }
            // command cannot be null at this point, because a null command would have gone to the
            // else branch; the elvis only satisfies the type.
            previousCommand = command ?: ' '
            // When the next non-separator character is a letter, or only separators remain, it is
            // read as the new command. Otherwise the current command is kept, so "L 1 2 3 4" draws
            // two lines.
            if (isThereANextChar()) {
                if (isNextCharALetter(currentChar)) {
                    command = nextChar()
                }
            } else {
                // Nothing follows, so nextChar pushes currentChar to the data length, returns
                // null, and the loop ends.
                command = nextChar()
            }
        }
        // Reaching the end without an error returns the path with a null error.
        return PathParserResult(path)
    }

    /**
     * Incrementer to iterate over the characters in the string and
     * return the commands as they come up skipping the white space or commas.
     */
    private fun nextChar(): Char? {
        ++currentChar
        skipWhiteSpace()
        // Null signals the end of the data. Callers use it either as a failed start or as the
        // loop's stop.
        return if (currentChar >= pathData.length) {
            null
        } else {
            pathData[currentChar]
        }
    }

    /**
     * This is an incrementer for the next float in the string handling all the logic for doing so.
     * Handles negative values and decimals
     */
    private fun nextFloat(): Float? {
        // Like the other readers, this pre-increments from the last consumed character and skips
        // separators before reading.
        ++currentChar
        skipWhiteSpace()
        val startIndex = currentChar
        if (startIndex >= pathData.length)
            return null
        var endIndex = startIndex

        var containsDecimal = false
        var containsExponent = false
        var notDone = true
        while (notDone && endIndex < pathData.length) {
            val currentCharForParsing = pathData[endIndex]
            // A minus sign is accepted only as the first character, so "10-5" reads as 10 and then
            // -5.
            if ((endIndex == startIndex && currentCharForParsing == '-') || "0123456789".contains(currentCharForParsing)) {
                ++endIndex
                notDone = true
            } else if (currentCharForParsing == '.' && !containsDecimal) {
                ++endIndex
                notDone = true
                containsDecimal = true
            } else if ((currentCharForParsing == 'e' || currentCharForParsing == 'E') && !containsExponent && endIndex > startIndex) {
                ++endIndex
                containsExponent = true
                containsDecimal = true
                if (endIndex < pathData.length && (pathData[endIndex] == '-' || pathData[endIndex] == '+')) {
                    ++endIndex
                }
            } else
                notDone = false
        }
        val floatAsString = pathData.substring(startIndex, endIndex)
        // Text such as "-", "." or "1e" that matched the rules but is not a float gives null,
        // which callers turn into an error.
        val parsedFloat = floatAsString.toFloatOrNull()
        // This leaves the cursor on the number's last character so the next pre-increment starts
        // right after it. If nothing matched, the cursor rewinds to just before startIndex.
        currentChar = endIndex - 1
        return parsedFloat
    }

    /** Reads a single arc flag character, 0 or 1 */
    private fun nextFlag(): Float? {
        ++currentChar
        skipWhiteSpace()
        // Exactly one character is consumed, so compact flags such as "11" read as two separate
        // flags.
        if (currentChar >= pathData.length) return null
        val flag = pathData[currentChar]
        // Any character other than '0' or '1' gives null, and the arc branch reports it as a
        // missing flag.
        return if (flag == '1') 1f else if (flag == '0') 0f else null
    }

    /** Skips over white space and commas to get the next command */
    private fun skipWhiteSpace() {
        // The bound check comes first, so at the end of the data currentChar stops at the length
        // instead of indexing past it.
        while (currentChar < pathData.length && (pathData[currentChar] == ' ' || pathData[currentChar] == ',')) {
            ++currentChar
        }
    }

    /** Returns true if there is a next char after */
    private fun isThereANextChar(): Boolean {
        // Checks whether any character, including a separator, exists after the cursor.
        return currentChar+1 < pathData.length
    }

    /** Returns true if the next char after the given index is a command or the data has ended, false if a number */
    private fun isNextCharALetter(checkChar: Int): Boolean {
        if (checkChar + 1 >= pathData.length) {
            // The end of the data counts as a letter, so the caller calls nextChar, which finishes
            // the loop.
            return true
        }
        val currentCharForParsing = pathData[checkChar +1]
        // Spaces and commas are skipped recursively. Digits are not letters, so they mean the
        // current command repeats.
        if (currentCharForParsing == ' ' || currentCharForParsing == ',') {
            return isNextCharALetter(checkChar+1)
        }
        // Lowercasing makes uppercase commands match too. Any Latin letter counts, so letters that
        // are not commands reach the parser's unknown-command error.
        return "qwertyuioplkjhgfdsazxcvbnm".contains(currentCharForParsing.lowercaseChar())
    }
}
