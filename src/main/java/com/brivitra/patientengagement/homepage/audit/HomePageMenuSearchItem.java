package com.brivitra.patientengagement.homepage.audit;

import com.google.gson.annotations.SerializedName;

/**
 * The menu entry picked, and the text of it that matched the user's search (null without one).
 */
public class HomePageMenuSearchItem {

    @SerializedName("FeatureId")
    private final String _featureId;

    @SerializedName("MatchedText")
    private final String _matchedText;

    public HomePageMenuSearchItem(String featureId, String matchedText) {
        _featureId = featureId;
        _matchedText = matchedText;
    }

}
