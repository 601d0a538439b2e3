package com.brivitra.patientengagement.core.extensibility.models;

/**
 * How a third-party (extensibility) link opens.
 */
public enum ExtensibilityLaunchTypeEnum {
    /** In another app, or in the store page of that app. */
    APP_EXTERNAL,
    /** In a web view inside the app. */
    WEB_INTERNAL,
    /** In the device's browser. */
    WEB_EXTERNAL,
    /** The link cannot be opened. */
    UNKNOWN
}
