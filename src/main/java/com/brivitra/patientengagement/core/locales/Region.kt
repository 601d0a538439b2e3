package com.brivitra.patientengagement.core.locales

/**
 * Regions for text and UI customization
 */
data class Region(val code: String) {

    /**
     * Stores the enum's code string, so Region(RegionCodes.FRANCE) equals Region("fr").
     */
    constructor(code: RegionCodes) : this(code.code)

    /**
     * Replaces data-class equality so codes match ignoring case: "us" and "US" give the same
     * Region. Anything not a Region, null included, is never equal.
     */
    override fun equals(other: Any?): Boolean {
        val o = other as? Region ?: return false
        return code.equals(o.code, ignoreCase = true)
    }

    /**
     * Kotlin's lowercase() ignores the device locale, so the hash stays the same across locales
     * and hash-based lookups keep working.
     */
    override fun hashCode(): Int {
        // Case-insensitive to stay consistent with equals
        return code.lowercase().hashCode()
    }

    /**
     * Shared instances. Because equality ignores case, comparing any code against these works.
     * Unspecified has an empty code and matches only another empty-code Region.
     */
    companion object {
        /**
         * Used when a particular Region is unknown
         */
        @JvmStatic
        val Unspecified: Region = Region("")

        /** Australia `(AU)` */
        @JvmStatic
        val Australia: Region = Region(RegionCodes.AUSTRALIA)

        /** Belgium `(BE)` */
        @JvmStatic
        val Belgium: Region = Region(RegionCodes.BELGIUM)

        /** Brazil `(BR)` */
        @JvmStatic
        val Brazil: Region = Region(RegionCodes.BRAZIL)

        /** Canada `(CA)` */
        @JvmStatic
        val Canada: Region = Region(RegionCodes.CANADA)

        /** China `(CN)` */
        @JvmStatic
        val China: Region = Region(RegionCodes.CHINA)

        /** Denmark `(DK)` */
        @JvmStatic
        val Denmark: Region = Region(RegionCodes.DENMARK)

        /** Finland `(FI)` */
        @JvmStatic
        val Finland: Region = Region(RegionCodes.FINLAND)

        /** France `(FR)` */
        @JvmStatic
        val France: Region = Region(RegionCodes.FRANCE)

        /** Germany `(DE)` */
        @JvmStatic
        val Germany: Region = Region(RegionCodes.GERMANY)

        /** Ireland `(IE)` */
        @JvmStatic
        val Ireland: Region = Region(RegionCodes.IRELAND)

        /** Lebanon `(LB)` */
        @JvmStatic
        val Lebanon: Region = Region(RegionCodes.LEBANON)

        /** Netherlands `(NL)` */
        @JvmStatic
        val Netherlands: Region = Region(RegionCodes.NETHERLANDS)

        /** Norway `(NO)` */
        @JvmStatic
        val Norway: Region = Region(RegionCodes.NORWAY)

        /** Saudi Arabia `(SA)` */
        @JvmStatic
        val SaudiArabia: Region = Region(RegionCodes.SAUDIARABIA)

        /** Singapore `(SG)` */
        @JvmStatic
        val Singapore: Region = Region(RegionCodes.SINGAPORE)

        /** Sweden `(SE)` */
        @JvmStatic
        val Sweden: Region = Region(RegionCodes.SWEDEN)

        /** Switzerland `(CH)` */
        @JvmStatic
        val Switzerland: Region = Region(RegionCodes.SWITZERLAND)

        /** United Arab Emirates `(AE)` */
        @JvmStatic
        val UnitedArabEmirates: Region = Region(RegionCodes.UNITEDARABEMIRATES)

        /** United States `(US)` */
        @JvmStatic
        val UnitedStates: Region = Region(RegionCodes.UNITEDSTATES)

        /** United Kingdom of Great Britain and Northern Ireland `(GB)` */
        @JvmStatic
        val UnitedKingdom: Region = Region(RegionCodes.UNITEDKINGDOM)

        /** Russia `(RU)` */
        @JvmStatic
        val Russia: Region = Region(RegionCodes.RUSSIA)

        /**
         * Its code is four letters rather than two but is compared ignoring case like the rest.
         */
        @JvmStatic
        val Epic: Region = Region(RegionCodes.EPIC)
    }
}
