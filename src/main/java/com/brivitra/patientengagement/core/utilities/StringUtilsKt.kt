/*
 * Builds a string with one styled parameter, either as a Compose AnnotatedString or as HTML-parsed
 * Spanned text, and converts between standard and URL-safe Base64. Both styling paths call
 * replacePlaceholderParam first. It gets the resource text from the caller's lambda with a fixed
 * marker where the parameter belongs, swaps in the parameter and reports the range it now covers.
 * Each path then styles that range.
 */
package com.brivitra.patientengagement.core.utilities

import android.text.Html
import android.text.Spanned

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle

class StringUtilsKt {

    companion object {

        /**
         * The marker passed to the resource lambda, which should appear in the returned text where
         * the parameter goes.
         */
        private const val placeholderText = "@StringUtilsPlaceholder@"

        @JvmStatic
        fun getStringWithStyledParameter(
            getStringResourceWithPlaceholder: (placeholderText: String) -> String,
            parameter: String,
            spanStyle: SpanStyle
        ): AnnotatedString {
            return AnnotatedString.Builder().apply {
                val (resultString, startIndex, endIndex) = replacePlaceholderParam(
                    getStringResourceWithPlaceholder,
                    parameter
                )
                append(resultString)
                addStyle(spanStyle, startIndex, endIndex)
            }.toAnnotatedString()
        }

        @JvmStatic
        fun getStringWithStyledParameterHtml(
            getStringResourceWithPlaceholder: (placeholderText: String) -> String,
            parameter: String,
            htmlStartTag: String,
            htmlCloseTag: String
        ): Spanned {
            val (resultString, startIndex, endIndex) = replacePlaceholderParam(
                getStringResourceWithPlaceholder,
                parameter
            )

            // The start tag is inserted first, which shifts the parameter's end by the tag's
            // length. With range 3 to 6 and a "<b>" start tag, the close tag goes in at 9.
            return Html.fromHtml(
                StringBuilder(resultString)
                    .insert(startIndex, htmlStartTag)
                    .insert(
                        endIndex + htmlStartTag.length,
                        htmlCloseTag
                    )
                    .toString(),
                Html.FROM_HTML_MODE_LEGACY
            )
        }

        private fun replacePlaceholderParam(
            getStringResourceWithPlaceholder: (placeholderText: String) -> String,
            parameter: String,
        ): Triple<String, Int, Int> {
            val resultString = getStringResourceWithPlaceholder(placeholderText)
            val indexOfPlaceholder = resultString.indexOf(placeholderText)
            // For "Hi @StringUtilsPlaceholder@!" and "Ann", the marker is at 3 and the end is 6,
            // which is exactly where "Ann" sits in "Hi Ann!".
            val endParamIndex = indexOfPlaceholder + parameter.length

            return Triple(
                resultString.replace(placeholderText, parameter),
                indexOfPlaceholder,
                endParamIndex
            )
        }

        /**
         * Standard Base64 uses '+' and '/' and adds a '=' padding at the end when necessary.
         * Base64Url uses instead '-' and '_' and does not add padding at the end.
         */
        fun base64ToBase64Url(base64String: String?): String? {
            return base64String
                ?.replace('+', '-')
                ?.replace('/', '_')
                ?.replace("=", "")
        }

        /**
         * Standard Base64 uses '+' and '/' and adds a '=' padding at the end when necessary.
         * Base64Url uses instead '-' and '_' and does not add padding at the end.
         */
        fun base64UrlToBase64(base64UrlString: String?): String? {
            return base64UrlString
                ?.replace('-', '+')
                ?.replace('_', '/')
                ?.padEnd(
                    base64UrlString.length + (4 - base64UrlString.length % 4) % 4,
                    '='
                )
        }
    }
}

/**
 * Removes the given query param from this URL string.
 */
fun String.removeQueryParamFromUrl(param: String): String =
    WebUtil.removeQueryParamFromUrl(this, param)
