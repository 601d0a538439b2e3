/*
 * Binds a FastPassFeedItem into the card and sends the accept or decline reply through
 * FeedRequestFactory. The offer's hidden flag marks a reply in flight: respond sets it and
 * disables both buttons, bind reads it back so a rebound card stays disabled, and onPostFailure
 * clears it. Results go to whichever post-response listener the callbacks return when the reply
 * arrives.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.FeedRequestFactory;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.RespondToOfferResponse;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FastPassFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;

/**
 * The card of an earlier-appointment offer: accept or decline it. While the answer is sent the
 * buttons are disabled; the feed is told how it went.
 */
public class FastPassFeedCell extends LinearLayout implements FeedCellViewHolder.Cell {

    /**
     * The last offer bound, which onPostFailure uses to clear its hidden flag; null until the
     * first bind.
     */
    @Nullable
    private FastPassFeedItem offer;

    public FastPassFeedCell(Context context) {
        super(context);
    }

    public FastPassFeedCell(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bind(FeedItem item, @Nullable IPEPerson person, @Nullable UserContext userContext, FeedCellViewHolder.Callbacks callbacks) {
        ((TextView) findViewById(R.id.wp_feed_text)).setText(item.getDisplayText());
        FastPassFeedItem offer = (FastPassFeedItem) item;
        this.offer = offer;
        // The listeners capture this bind's offer, person and context, so a tap answers the offer
        // shown at that time.
        findViewById(R.id.wp_feed_accept).setOnClickListener(view -> respond(offer, person, userContext, callbacks, FastPassFeedItem.RequestType.ACCEPT));
        findViewById(R.id.wp_feed_decline).setOnClickListener(view -> respond(offer, person, userContext, callbacks, FastPassFeedItem.RequestType.DECLINE));
        // A hidden offer has a reply pending, so a card rebound mid-request keeps its buttons off.
        setButtonsEnabled(!offer.isHidden());
    }

    private void respond(FastPassFeedItem offer, @Nullable IPEPerson person, @Nullable UserContext userContext,
                         FeedCellViewHolder.Callbacks callbacks, FastPassFeedItem.RequestType requestType) {
        // Without a user context no request can be built; the tap does nothing and the buttons
        // stay enabled.
        if (userContext == null) {
            return;
        }
        // For a patient, the request runs in that patient's context under the same organization
        // and user; otherwise the given context is used as is.
        UserContext context = person instanceof IPEPatient
                ? ContextProvider.get().getContext(userContext.getOrganization(), userContext.getUser(), (IPEPatient) person)
                : userContext;
        // Marked and disabled before the request starts, so a second tap cannot send another
        // reply.
        offer.setHidden(true);
        setButtonsEnabled(false);
        FeedRequestFactory.getInstance()
                .respondToOffer(context, offer.getOfferId(), requestType == FastPassFeedItem.RequestType.ACCEPT)
                .setCompleteListener(response -> {
                    // The listener is looked up when the reply arrives, not at tap time.
                    FastPassFeedItem.IFeedCellPostResponseListener listener = callbacks.getPostResponseListener();
                    // The reply is tagged with accept or decline for the listener; a null reply is
                    // still passed on.
                    if (response != null) {
                        response.setRequestType(requestType);
                    }
                    if (listener != null) {
                        listener.handlePostResponse(response, offer);
                    }
                })
                .setErrorListener(error -> {
                    FastPassFeedItem.IFeedCellPostResponseListener listener = callbacks.getPostResponseListener();
                    if (listener != null) {
                        listener.handlePostFailure(offer);
                    }
                })
                .run();
    }

    /**
     * The answer could not be sent: the offer can be answered again.
     */
    public void onPostFailure() {
        if (offer != null) {
            offer.setHidden(false);
        }
        setButtonsEnabled(true);
    }

    private void setButtonsEnabled(boolean enabled) {
        View accept = findViewById(R.id.wp_feed_accept);
        View decline = findViewById(R.id.wp_feed_decline);
        accept.setEnabled(enabled);
        decline.setEnabled(enabled);
    }
}
