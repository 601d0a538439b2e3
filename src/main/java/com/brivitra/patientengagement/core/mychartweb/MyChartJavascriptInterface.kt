package com.brivitra.patientengagement.core.mychartweb

import android.webkit.ValueCallback

import com.brivitra.patientengagement.core.webview.WebViewGlobals

import kotlinx.coroutines.Deferred

/**
 * Checks if the MobileBack function is implemented.
 */
suspend fun MyChartJavascriptInterface.checkIfMobileBackImplemented(): Deferred<Boolean> =
    WebViewGlobals.getValueFromWebFunctionCallbackAsync(this::checkIfMobileBackImplemented)

/**
 * Checks if the LegacyMobileBack function is implemented.
 */
suspend fun MyChartJavascriptInterface.checkIfLegacyMobileBackImplemented(): Deferred<Boolean> =
    WebViewGlobals.getValueFromWebFunctionCallbackAsync(this::checkIfLegacyMobileBackImplemented)

/**
 * Checks if a popup exists.
 */
suspend fun MyChartJavascriptInterface.checkIfPopupExists(): Deferred<Boolean> =
    WebViewGlobals.getValueFromWebFunctionCallbackAsync(this::checkIfPopupExists)

/**
 * Checks if a previous step exists.
 */
suspend fun MyChartJavascriptInterface.checkIfPreviousStepExists(): Deferred<Boolean> =
    WebViewGlobals.getValueFromWebFunctionCallbackAsync(this::checkIfPreviousStepExists)

/**
 * Checks if a cancel option exists.
 */
suspend fun MyChartJavascriptInterface.checkIfCancelExists(): Deferred<Boolean> =
    WebViewGlobals.getValueFromWebFunctionCallbackAsync(this::checkIfCancelExists)
