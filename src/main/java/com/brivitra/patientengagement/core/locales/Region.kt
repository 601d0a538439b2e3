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
     * unspecified has an empty code and matches only another empty-code Region.
     */
    companion object {
        /**
         * Used when a particular Region is unknown
         */
        @JvmStatic
        val unspecified: Region = Region("")

        /** australia `(AU)` */
        @JvmStatic
        val australia: Region = Region(RegionCodes.AUSTRALIA)

        /** belgium `(BE)` */
        @JvmStatic
        val belgium: Region = Region(RegionCodes.BELGIUM)

        /** brazil `(BR)` */
        @JvmStatic
        val brazil: Region = Region(RegionCodes.BRAZIL)

        /** canada `(CA)` */
        @JvmStatic
        val canada: Region = Region(RegionCodes.CANADA)

        /** china `(CN)` */
        @JvmStatic
        val china: Region = Region(RegionCodes.CHINA)

        /** denmark `(DK)` */
        @JvmStatic
        val denmark: Region = Region(RegionCodes.DENMARK)

        /** finland `(FI)` */
        @JvmStatic
        val finland: Region = Region(RegionCodes.FINLAND)

        /** france `(FR)` */
        @JvmStatic
        val france: Region = Region(RegionCodes.FRANCE)

        /** germany `(DE)` */
        @JvmStatic
        val germany: Region = Region(RegionCodes.GERMANY)

        /** ireland `(IE)` */
        @JvmStatic
        val ireland: Region = Region(RegionCodes.IRELAND)

        /** lebanon `(LB)` */
        @JvmStatic
        val lebanon: Region = Region(RegionCodes.LEBANON)

        /** netherlands `(NL)` */
        @JvmStatic
        val netherlands: Region = Region(RegionCodes.NETHERLANDS)

        /** norway `(NO)` */
        @JvmStatic
        val norway: Region = Region(RegionCodes.NORWAY)

        /** Saudi Arabia `(SA)` */
        @JvmStatic
        val saudiArabia: Region = Region(RegionCodes.SAUDIARABIA)

        /** singapore `(SG)` */
        @JvmStatic
        val singapore: Region = Region(RegionCodes.SINGAPORE)

        /** sweden `(SE)` */
        @JvmStatic
        val sweden: Region = Region(RegionCodes.SWEDEN)

        /** switzerland `(CH)` */
        @JvmStatic
        val switzerland: Region = Region(RegionCodes.SWITZERLAND)

        /** United Arab Emirates `(AE)` */
        @JvmStatic
        val unitedArabEmirates: Region = Region(RegionCodes.UNITEDARABEMIRATES)

        /** United States `(US)` */
        @JvmStatic
        val unitedStates: Region = Region(RegionCodes.UNITEDSTATES)

        /** United Kingdom of Great Britain and Northern ireland `(GB)` */
        @JvmStatic
        val unitedKingdom: Region = Region(RegionCodes.UNITEDKINGDOM)

        /** russia `(RU)` */
        @JvmStatic
        val russia: Region = Region(RegionCodes.RUSSIA)

        /**
         * Its code is four letters rather than two but is compared ignoring case like the rest.
         */
        @JvmStatic
        val epic: Region = Region(RegionCodes.EPIC)
    }
}
