/*
 * Maps each region constant to the code string that Region's enum constructor copies, which Region
 * then compares case-insensitively.
 */
package com.brivitra.patientengagement.core.locales

/**
 * The codes for Regions
 */
enum class RegionCodes(val code: String) {
    UNITEDARABEMIRATES("AE"),
    AUSTRALIA("AU"),
    BELGIUM("BE"),
    BRAZIL("BR"),
    CANADA("CA"),
    SWITZERLAND("CH"),
    CHINA("CN"),
    GERMANY("DE"),
    DENMARK("DK"),
    FINLAND("FI"),
    FRANCE("FR"),
    UNITEDKINGDOM("GB"),
    IRELAND("IE"),
    LEBANON("LB"),
    NETHERLANDS("NL"),
    NORWAY("NO"),
    SAUDIARABIA("SA"),
    SWEDEN("SE"),
    SINGAPORE("SG"),
    UNITEDSTATES("US"),
    RUSSIA("RU"),

    /**
     * Unlike the two-letter codes above, this code is mixed-case and longer, and a Region built
     * from "EPIC" also equals it.
     */
    EPIC("Epic")
}
