/*
 * Parses an SVG source string eagerly with an XmlPullParser and replays it as a flat list of
 * events through nextEvent. The constructor walks the whole document once, between a leading
 * StartOfDocument and a trailing EndOfDocument event. It records only start tags, with their
 * attributes, and end tags; text and other token types are dropped. Callers then pull events in
 * order until null.
 */
package com.brivitra.patientengagement.svgrasterizer.platform

import com.brivitra.patientengagement.svgrasterizer.EventType
import com.brivitra.patientengagement.svgrasterizer.ISVGXMLParser
import com.brivitra.patientengagement.svgrasterizer.SVGEvent
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import java.io.StringReader

class SVGXMLParser(rawFile: String): ISVGXMLParser {
    /**
     * Filled once in init and afterwards only read by nextEvent; its order matches the order in
     * which tags appear in the source.
     */
    private val parsedEvents: MutableList<SVGEvent> = ArrayList<SVGEvent>()
    /**
     * Index of the next event to hand out; it only grows, so events cannot be replayed.
     */
    private var parsedEventIndex: Int

    init {
        parsedEventIndex = 0
        val factory = XmlPullParserFactory.newInstance()
        // With namespaces off, a prefixed tag keeps its prefix in parser.name, for example
        // svg:rect.
        factory.isNamespaceAware = false
        val parser = factory.newPullParser()
        parser.setInput(StringReader(rawFile))
        var eventType  = parser.eventType
        parsedEvents.add(
            SVGEvent(
                EventType.StartOfDocument
            )
        )
        while (eventType != XmlPullParser.END_DOCUMENT){
            when(eventType){
                XmlPullParser.START_TAG -> {
                    parsedEvents.add(
                        SVGEvent(
                            EventType.StartTag,
                            parser.name,
                            parser.getAttributes()
                        )
                    )
                }
                XmlPullParser.END_TAG -> {
                    parsedEvents.add(
                        SVGEvent(
                            EventType.EndTag,
                            parser.name
                        )
                    )
                }

            }
            eventType = parser.next()
        }
        parsedEvents.add(
            SVGEvent(
                EventType.EndOfDocument
            )
        )

    }


    /**
     * Returns the next recorded event and advances, or null once every event, including
     * EndOfDocument, has been returned.
     */
    override fun nextEvent():SVGEvent?{
        if (parsedEventIndex < parsedEvents.size) {
            val nextEvent = parsedEvents[parsedEventIndex]
            parsedEventIndex++
            return nextEvent
        }
        else{
            return null
        }
    }
}
