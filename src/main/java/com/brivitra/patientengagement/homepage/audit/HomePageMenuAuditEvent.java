package com.brivitra.patientengagement.homepage.audit;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.homepage.menu.webservice.items.SearchResult;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Something the user did in the home page's menu: opened, searched, scrolled, picked or closed
 * it, with the search text (or where a pick came from) and what the search found or the pick.
 */
public class HomePageMenuAuditEvent {

    public enum MenuActionType {
        @SerializedName("1") MENU_OPEN,
        @SerializedName("2") MENU_CLOSED,
        @SerializedName("3") MENU_SELECTED,
        @SerializedName("4") MENU_SCROLLED,
        @SerializedName("5") INPUT_ENTERED,
        @SerializedName("6") INPUT_DELETED,
        @SerializedName("7") INPUT_CLEARED
    }

    @SerializedName("Action")
    private final MenuActionType _actionType;

    @SerializedName("Text")
    private final String _text;

    @SerializedName("Results")
    private final List<String> _results;

    @SerializedName("Selected")
    private final HomePageMenuSearchItem _selected;

    public HomePageMenuAuditEvent(MenuActionType actionType, String text) {
        this(actionType, text, null, null);
    }

    public HomePageMenuAuditEvent(MenuActionType actionType, String text, @Nullable List searchResults) {
        this(actionType, text, searchResults, null);
    }

    public HomePageMenuAuditEvent(MenuActionType actionType, String source, HomePageMenuSearchItem selected) {
        this(actionType, source, null, selected);
    }

    private HomePageMenuAuditEvent(MenuActionType actionType, String text, @Nullable List searchResults, @Nullable HomePageMenuSearchItem selected) {
        _actionType = actionType;
        _text = text;
        _selected = selected;
        if (searchResults == null) {
            _results = null;
        } else {
            _results = new ArrayList<>();
            for (Object result : searchResults) {
                if (result instanceof SearchResult) {
                    _results.add(((SearchResult) result).getFeature().getId());
                }
            }
        }
    }
}
