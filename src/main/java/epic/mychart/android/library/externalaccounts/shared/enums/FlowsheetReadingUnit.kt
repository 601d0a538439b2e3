/*
 * Lists the units a numeric flowsheet reading may carry. Each unit has one canonical string and
 * optional alternate spellings. toString yields the canonical string, and the companion lookup
 * maps free-text unit input back to an entry. The lookup tests each entry in declaration order
 * against both the canonical string and the alternate spellings.
 */
package epic.mychart.android.library.externalaccounts.shared.enums

import epic.mychart.android.library.utilities.StringUtil

/**
 * Unit for a numeric flowsheet reading.
 *
 * @param unitString A string corresponding to the enumerated value.
 * @param synonyms A list of strings that map to this unit.
 */
enum class FlowsheetReadingUnit(private val unitString: String, val synonyms: Array<String> = emptyArray()) {
    /**
     * Declaration order sets lookup priority. findByNameOrSynonym returns the first entry that
     * matches, so an input matching two entries resolves to the earlier one.
     */
    Inch("in", arrayOf("inch", "inches")),
    Foot("ft", arrayOf("foot", "feet")),
    Mile("mi", arrayOf("mile", "miles")),
    Meter("m", arrayOf("meter", "meters")),
    Centimeter("cm", arrayOf("centimeter", "centimeters")),
    Kilometer("km", arrayOf("kilometer", "kilometers")),
    Ounce("oz", arrayOf("ounce", "ounces")),
    Pound("lb", arrayOf("pound", "pounds")),
    Microgram("mcg", arrayOf("\u03bcg", "microgram", "micrograms")),
    Milligram("mg", arrayOf("milligram", "milligrams")),
    Gram("g", arrayOf("gram", "grams")),
    Kilogram("kg", arrayOf("kilogram", "kilograms")),
    DegreesFahrenheit("degF", arrayOf("°f", "fahrenheit")),
    DegreesCelsius("degC", arrayOf("°c", "celsius")),
    MillimolesPerLiter("mmol/L", arrayOf("mmol", "mmoll")),
    MilligramsPerDeciliter("mg/dL", arrayOf("mgdl")),
    Calories("cal", arrayOf("calorie","calories")),
    Joules("J", arrayOf("joule","joules")),
    Kilocalories("kcal", arrayOf("kilocalorie","kilocalories")),
    Kilojoules("kJ", arrayOf("kilojoule","kilojoules")),
    FluidOunce("fl_oz_us", arrayOf("fl oz", "fluid ounce", "fluid ounces")),
    Milliliter("mL",  arrayOf("milliliter", "milliliters")),
    Liter("L", arrayOf("liter", "liters")),
    Count("count"),
    Percentage("%", arrayOf("percent", "percentage")),
    CountPerMinute("1/min", arrayOf("count/min")),
    BeatsPerMinute("beats/min", arrayOf("bpm")),
    BreathsPerMinute("breaths/min"),
    LitersPerMinute("L/min", arrayOf("liters/min")),
    MillilitersPerKilogramPerMinute("mL/kg/min", arrayOf("ml/min/kg", "ml/(kg*min)", "ml/(min*kg)")),
    MillimetersOfMercury("mmHg"),
    Minute("min", arrayOf("minute", "minutes")),
    Second("s", arrayOf("sec", "second", "seconds")),
    Millisecond("ms", arrayOf("millisecond", "milliseconds")),
    KilogramsPerSquareMeter("kg/m^2", arrayOf("kg/m2", "kg/(m*m)"));

    /**
     * Returns the canonical string, so string templates and concatenation produce "mg/dL" for
     * MilligramsPerDeciliter rather than the constant name.
     */
    override fun toString(): String {
        return unitString
    }

    companion object {
        /**
         * Finds a FlowsheetReadingUnit by unit string or synonym.
         *
         * @param unit A string corresponding to a unit string or synonym.
         */
        fun findByNameOrSynonym(unit: String?): FlowsheetReadingUnit? {
            // Null, empty and whitespace-only input returns null before any normalization.
            if (unit.isNullOrBlank()) {
                return null
            }
            val value = StringUtil.normalize(unit)
            for (item in entries) {
                // The canonical string is compared with the raw input, ignoring case, so "MG/DL"
                // resolves to MilligramsPerDeciliter. Synonyms are instead compared,
                // case-sensitively, with the normalized value.
                if (item.unitString.equals(unit, ignoreCase = true)
                    || item.synonyms.contains(value)) {
                    return item
                }
            }
            // Reached when no canonical string or synonym matched.
            return null
        }
    }
}
