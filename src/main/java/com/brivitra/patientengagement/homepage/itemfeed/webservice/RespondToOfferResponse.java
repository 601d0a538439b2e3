/*
 * The server's reply to accepting or declining an earlier-appointment offer. Gson fills in a
 * status and a message, and the app then records which answer the reply belongs to.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FastPassFeedItem;
import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to accepting or declining an earlier-appointment offer (FastPass).
 */
public class RespondToOfferResponse {

    /**
     * How the response to the offer went.
     */
    public enum OfferResponseStatus {
        /**
         * Gson maps the JSON values "1", "2" and "3" to these constants by their serialized names.
         */
        @SerializedName("1") SUCCESS,
        @SerializedName("2") FAILURE,
        @SerializedName("3") OFFER_EXPIRED
    }

    @SerializedName("Status")
    private OfferResponseStatus _status;

    @SerializedName("Message")
    private String _message;

    /**
     * Not filled in from the server's fields; the app sets it through setRequestType to record
     * whether this reply answers an accept or a decline.
     */
    private FastPassFeedItem.RequestType _requestType;

    public OfferResponseStatus getStatus() {
        return _status;
    }

    public String getMessage() {
        return _message;
    }

    public FastPassFeedItem.RequestType getRequestType() {
        return _requestType;
    }

    public void setRequestType(FastPassFeedItem.RequestType requestType) {
        _requestType = requestType;
    }
}
