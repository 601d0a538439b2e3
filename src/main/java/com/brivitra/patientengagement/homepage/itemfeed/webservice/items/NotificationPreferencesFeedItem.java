package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.google.gson.annotations.SerializedName;

/**
 * The card that asks the user to confirm the e-mail address and phone number notifications go to.
 */
public class NotificationPreferencesFeedItem extends FeedItem {

    @SerializedName("Email")
    private String _email;

    @SerializedName("Phone")
    private String _phone;

    public String getEmail() {
        return _email;
    }

    public String getPhone() {
        return _phone;
    }
}
