/*
 * Wraps an ArrayList of CLatLng so a list of coordinates can be passed around as one Serializable
 * object and walked with for-each.
 */
package com.melvolor.sdk.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CListLatLng implements Serializable, Iterable<CLatLng>{

    private final List<CLatLng> latLngList = new ArrayList<>();

    /**
     * Returns the live backing list, not a copy, so changes made through it show up in size,
     * iteration and later adds.
     */
    public List<CLatLng> getLatLngList() {
        return latLngList;
    }

    public void add(CLatLng latLng){
        latLngList.add(latLng);
    }

    public void clear(){
        latLngList.clear();
    }

    public int size(){
        return latLngList.size();
    }

    @Override
    public Iterator<CLatLng> iterator() {
        return latLngList.iterator();
    }
}
