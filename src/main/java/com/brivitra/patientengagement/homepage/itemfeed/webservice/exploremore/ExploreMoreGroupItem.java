package com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The "explore more" pop-ups offered to a person at the end of the feed.
 */
public class ExploreMoreGroupItem {

    @SerializedName("Items")
    private List<ExploreMoreItem> _items;

    public List<ExploreMoreItem> getItems() {
        return _items != null ? _items : new ArrayList<>();
    }
}
