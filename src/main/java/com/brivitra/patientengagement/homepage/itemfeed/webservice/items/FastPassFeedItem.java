/*
 * A feed card that offers an earlier appointment for the user to accept or decline. Gson fills in
 * the offer's id, its status and the existing appointment's identifier. The card uses the
 * fast-pass layout, and a listener is told how the answer went.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

/**
 * An offer of an earlier appointment (FastPass) that the user accepts or declines on the card.
 */
public class FastPassFeedItem extends FeedItem {

    /**
     * Which answer the user gave; RespondToOfferResponse records it through setRequestType.
     */
    public enum RequestType {
        ACCEPT,
        DECLINE
    }

    public enum OfferStatus {
        /**
         * Read from the JSON strings "1" and "2".
         */
        @SerializedName("1") ACTIVE,
        @SerializedName("2") EXPIRED
    }

    /**
     * Told how the answer to an offer went.
     */
    public interface IFeedCellPostResponseListener {
        /**
         * Called with the card whose answer failed.
         */
        void handlePostFailure(AbstractFeedItem feedCell);

        /**
         * Called with the card and the reply; the reply may be null.
         */
        void handlePostResponse(@Nullable Object response, AbstractFeedItem feedCell);
    }

    @SerializedName("OfferId")
    private String _offerId;

    @SerializedName("OfferStatus")
    private OfferStatus _offerStatus;

    @SerializedName("ExistingAppointmentCsn")
    private String _existingAppointmentCsn;

    public String getOfferId() {
        return _offerId;
    }

    public OfferStatus getOfferStatus() {
        return _offerStatus;
    }

    public String getExistingAppointmentCsn() {
        return _existingAppointmentCsn;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_fast_pass;
    }
}
