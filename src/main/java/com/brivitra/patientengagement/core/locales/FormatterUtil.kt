package com.brivitra.patientengagement.core.locales

import com.brivitra.patientengagement.core.utilities.LocaleUtil
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.text.ParseException

class FormatterUtil {
    companion object {
        private const val MAX_DECIMAL_DIGITS = 10

        @JvmStatic
        val isArabicLangAndRegion: Boolean
            get() = needsArabicHandling(LocaleUtil.currentPELocale(), true)

        @JvmStatic
        fun needsArabicHandling(
            locale: PELocale,
            arabicOnly: Boolean = false
        ): Boolean {
            // Arabic always counts, and English counts unless arabicOnly is set. The language must
            // also pair with one of the three listed regions, so Arabic in France returns false.
            val appliedLanguages = mutableListOf(Language.arabic)
            if (!arabicOnly) {
                appliedLanguages.add(Language.english)
            }
            return locale.region in listOf(
                Region.saudiArabia,
                Region.unitedArabEmirates,
                Region.lebanon
            )
                    && locale.language in appliedLanguages
        }

        /**
         * Returns an instance of the android NumberFormat class for the current locale formatterLocale.
         */
        @JvmStatic
        val epicNumberFormatter: NumberFormat
            get() {
                // A new formatter is built on every access, so callers never share one instance.
                val formatter = NumberFormat.getNumberInstance(LocaleUtil.getFormatterLocale())
                // Up to ten fraction digits are kept. For example, 1.23456789012 formats as
                // 1.2345678901 instead of the default three decimals.
                formatter.maximumFractionDigits = MAX_DECIMAL_DIGITS
                return formatter
            }

        /**
         * Returns a currency NumberFormat with the pattern specific to Epic.
         */
        @JvmStatic
        val epicCurrencyFormatter: NumberFormat
            get() {
                val currentPeLocale = LocaleUtil.getCurrencyFormatterLocale()
                // Arab-region locales, whether Arabic or English, format currency under English
                // with the same region, which keeps that region's currency.
                return if (needsArabicHandling(currentPeLocale)) {
                    NumberFormat.getCurrencyInstance(
                        PELocale(Language.english, currentPeLocale.region).toLocale()
                    )
                } else if (currentPeLocale.region == Region.unitedStates) {
                    // US amounts use a fixed pattern: 1234.5 becomes "$1,234.50" and -1234.5
                    // becomes "-$1,234.50".
                    DecimalFormat("$#,##0.00;-$#,##0.00")
                } else {
                    NumberFormat.getCurrencyInstance(currentPeLocale.toLocale())
                }
            }

        /**
         * Parse a decimal-formatted String into a number, according to the current formatterLocale.  Note that if the
         * decimal separator doesn't match the decimal separator for the current locale, the return value may
         * well be a collapsed form - eg. 51.001 interpreted as de_DE would return as 51001.
         *
         * Also note that decimal separations in currency and in numeric content are actually not necessarily
         * the same glyph.  This is true to a certain extent in Arabic languages, where arabic language locales actually
         * get extra currency formatting to make it look right.
         *
         * @param value String
         * @return Double
         * @throws ParseException
         */
        @JvmStatic
        @Throws(ParseException::class)
        fun parseDecimal(
            value: String
        ): Double {
            // A null result from parse becomes a ParseException with error offset -1.
            val number = epicNumberFormatter.parse(value)
                ?: throw ParseException("Null value received from NumberFormat parse", -1)
            return number.toDouble()
        }

        /**
         * Return the char decimal separator for the current formatterLocale.
         *
         * @return char
         */
        @get:JvmStatic
        val decimalSeparator: Char
            get() {
                val symbols = DecimalFormatSymbols.getInstance(LocaleUtil.getFormatterLocale())
                return symbols.decimalSeparator
            }

        @JvmStatic
        @Deprecated("May be removed once PaymentConfirmationActivity.java is deleted")
        fun getFormattedCurrencyFromString(amount: String): String {
            return try {
                getFormattedCurrency(amount.toDouble())
            } catch (e: IllegalArgumentException) {
                amount
            }
        }

        @JvmStatic
        fun getFormattedCurrency(amount: Any?): String {
            // NumberFormat.format accepts only Number values. Null or any other type throws
            // IllegalArgumentException.
            return epicCurrencyFormatter.format(amount)
        }
    }
}
