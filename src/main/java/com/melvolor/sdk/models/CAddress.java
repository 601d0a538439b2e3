/*
 * Holds one found place: its coordinates, its address text and an optional title. Position and
 * address are fixed when the object is built, and only the title can change later.
 */
package com.melvolor.sdk.models;

import java.io.Serializable;

public class CAddress implements Serializable {
    private CLatLng position;
    private String address;

    private String title;

    public CAddress(CLatLng position, String address) {
        this.position = position;
        this.address = address;
    }

    public CLatLng getPosition() {
        return position;
    }

    public String getAddress() {
        return address;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns this object so the title can be set in the same expression that builds the address;
     * until it is set, toString returns null.
     */
    public CAddress setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Lists of found addresses show each by its title (the address's first line).
     */
    @Override
    public String toString() {
        return title;
    }
}
