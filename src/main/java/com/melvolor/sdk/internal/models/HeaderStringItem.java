package com.melvolor.sdk.internal.models;

/**
 * One row of a details list: a header and the value shown under it.
 */
public class HeaderStringItem {

    private final String header;
    private final String value;

    public HeaderStringItem(String header, String value) {
        this.header = header;
        this.value = value;
    }

    public String getHeader() {
        return header;
    }

    public String getValue() {
        return value;
    }
}
