/*
 * Keeps per-episode reading data in four process-wide HashMaps that last until clear is called.
 * Readings are only stored through setReadings, and getReadings returns null when nothing was
 * stored. The reading map, row map and row list are created empty on first request, and the same
 * live instance is returned after that, so callers fill them in place. addRow goes through
 * getRowList and shares that list.
 */
package epic.mychart.android.library.trackmyhealth.supportclasses

import epic.mychart.android.library.trackmyhealth.models.FlowsheetRowWithReadings

/**
 * Cache of episode readings, reading maps, row maps and flowsheet rows, keyed by episode id.
 */
object EpisodeReadingCache {

    private val readingsByEpisodeId = HashMap<String,List<*>>()
    private val readingMapsByEpisodeId = HashMap<String,HashMap<*,*>>()
    private val rowMapsByEpisodeId = HashMap<String,HashMap<*,*>>()
    private val rowListsByEpisodeId = HashMap<String,ArrayList<FlowsheetRowWithReadings>>()

    @JvmStatic
    fun setReadings(episodeId: String, readings: List<*>) {
        // Replaces any list already stored for this id rather than merging with it.
        readingsByEpisodeId[episodeId] = readings
    }

    @JvmStatic
    fun getReadings(episodeId: String): List<*>? =
        readingsByEpisodeId[episodeId]

    @JvmStatic
    fun getReadingMap(episodeId: String): HashMap<*,*> =
        readingMapsByEpisodeId.computeIfAbsent(episodeId,{ HashMap<Any?,Any?>() })

    @JvmStatic
    fun addRow(episodeId: String, rowWithReadings: FlowsheetRowWithReadings) {
        // Creates the list on first use; appends without checking, so the same row added twice
        // appears twice.
        getRowList(episodeId).add(rowWithReadings)
    }

    @JvmStatic
    fun getRowMap(episodeId: String): HashMap<*,*> =
        rowMapsByEpisodeId.computeIfAbsent(episodeId,{ HashMap<Any?,Any?>() })

    @JvmStatic
    fun getRowList(episodeId: String): ArrayList<FlowsheetRowWithReadings> =
        rowListsByEpisodeId.computeIfAbsent(episodeId,{ ArrayList<FlowsheetRowWithReadings>() })

    @JvmStatic
    fun clear() {
        // Lists and maps handed out earlier are no longer reachable through the cache, and the
        // next getter call for an id creates a fresh empty one.
        readingsByEpisodeId.clear()
        readingMapsByEpisodeId.clear()
        rowMapsByEpisodeId.clear()
        rowListsByEpisodeId.clear()
    }
}
