package com.melvolor.sdk.api;

import com.melvolor.sdk.models.CFloorItemText;
import com.melvolor.sdk.models.CTransit;

/**
 * Module for generating printable directions images.
 */
public interface ModulePrint
{
    /**
     * Generate a printable image of a directions route.
     * @see #getDirectionsImage(CFloorItemText, CTransit, CTransit, CFloorItemText)
     *
     * @param routeId Id of an existing route.
     * @param startText Description for the start of the provided route.
     * @param endText Description for the end of the provided route.
     * @return The URL of the requested directions image, or null if the image
     * could not be produced.
     */
    String getDirectionsImage(long routeId, CFloorItemText startText, CFloorItemText endText);

    /**
     * Asynchronous version of {@link #getDirectionsImage(long, CFloorItemText, CFloorItemText) #getDirectionsImage}.
     * @param cb Callback that executes when the URL of the directions image is retrieved.
     */
    void getDirectionsImage(long routeId, CFloorItemText startText, CFloorItemText endText, final Callback<String> cb);

    /**
     * Generate a printable image of a directions route.
     *
     * @param startText Description of the start point.
     * @param startTransit The transit at the start point.
     * @param endTransit The transit at the end point.
     * @param endText Description of the end point.
     * @return The URL of the requested directions image, or null if the image
     * could not be produced.
     */
    String getDirectionsImage(final CFloorItemText startText, final CTransit startTransit, final CTransit endTransit, final CFloorItemText endText);

    /**
     * Asynchronous version of {@link #getDirectionsImage(CFloorItemText, CTransit, CTransit, CFloorItemText) #getDirectionsImage}.
     * @param cb Callback that executes when the URL of the directions image is retrieved.
     */
    void getDirectionsImage(final CFloorItemText startText, final CTransit startTransit, final CTransit endTransit, final CFloorItemText endText, final Callback<String> cb);
}
