/*
 * The feed of one person, as Gson reads it from the mixed item feed. It holds the person's id, the
 * person's feed items, the explore-more group and the person's linked accounts. getFeedItems turns
 * a missing list into an empty one kept in the object. getPerson matches the subject's id against
 * the user's person list.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreGroupItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts.LinkedAccountsResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The feed of one person (the subject): the person's identifier, the feed items, the "explore
 * more" group and the person's linked organizations.
 */
public class Subject {

    @SerializedName("PersonId")
    private String _personId;

    @SerializedName("FeedItems")
    private List<FeedItem> _feedItems;

    @SerializedName("ExploreMoreGroup")
    private ExploreMoreGroupItem _exploreMoreGroupItem;

    @SerializedName("LinkedAccounts")
    private LinkedAccountsResponse _linkedAccounts;

    /**
     * For building a subject in code. The explore-more group and the linked accounts then stay
     * null.
     */
    public Subject(@Nullable String personId, @Nullable List<FeedItem> feedItems) {
        _personId = personId;
        _feedItems = feedItems;
    }

    @Nullable
    public String getPersonId() {
        return _personId;
    }

    /**
     * The items; never null, so callers may remove from it.
     */
    public List<FeedItem> getFeedItems() {
        // Once created, the new list is stored, so every later call returns the same list and
        // changes to it persist in this subject.
        if (_feedItems == null) {
            _feedItems = new ArrayList<>();
        }
        return _feedItems;
    }

    /**
     * Another name for getFeedItems, returning the same list.
     */
    public List<FeedItem> getItems() {
        return getFeedItems();
    }

    @Nullable
    public ExploreMoreGroupItem getExploreMoreGroupItem() {
        return _exploreMoreGroupItem;
    }

    @Nullable
    public LinkedAccountsResponse getLinkedAccounts() {
        return _linkedAccounts;
    }

    /**
     * The person of the user's list whose identifier is this subject's; null if none.
     */
    @Nullable
    public IPEPerson getPerson(@Nullable UserContext userContext) {
        if (userContext == null || userContext.getPersonList() == null) {
            return null;
        }
        for (IPEPerson person : userContext.getPersonList()) {
            if (Objects.equals(person.getIdentifier(), _personId)
                    || (person.getIdentifier() != null && person.getIdentifier().equalsIgnoreCase(_personId))) {
                return person;
            }
        }
        return null;
    }
}
