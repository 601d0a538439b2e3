package com.melvolor.sdk.internal.models;

import java.io.Serializable;

/**
 * What the user asked to see of the points of interest: tags and people to match, and text the
 * description and the name must contain. An empty filter lets everything through.
 */
public class PoiFilter implements Serializable {

    private final String tags;
    private final String people;
    private final String descriptionContains;
    private final String nameContains;

    public PoiFilter() {
        this(null, null, null, null);
    }

    public PoiFilter(String tags, String people, String descriptionContains, String nameContains) {
        this.tags = tags;
        this.people = people;
        this.descriptionContains = descriptionContains;
        this.nameContains = nameContains;
    }

    public String getTags() {
        return tags;
    }

    public String getPeople() {
        return people;
    }

    public String getDescriptionContains() {
        return descriptionContains;
    }

    public String getNameContains() {
        return nameContains;
    }
}
