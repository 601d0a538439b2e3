/*
 * Builds an outdoor route on a background AsyncTask. It requests directions, appends the path
 * frames of the route from getMinRoute to a shared list, then notifies observers on completion. A
 * progress dialog is shown through the bus before the request and hidden afterwards.
 */
package com.melvolor.sdk.internal.positioning;

import android.os.AsyncTask;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.api.modules.v1_1.googleDirections.GDirectionDetails;
import com.melvolor.sdk.api.modules.v1_1.googleDirections.GPathFrame;
import com.melvolor.sdk.api.modules.v1_1.googleDirections.GRoute;
import com.melvolor.sdk.internal.api.modules.IGoogleDirectionsModule;
import com.melvolor.sdk.internal.events.ProgressDialogEvent;
import com.google.android.gms.maps.model.LatLng;

import java.util.LinkedList;

public class OuterDirectionModule extends OuterDirection {

    /**
     * The list getPath returns. It is filled on the worker thread and should be read after
     * observers are notified.
     */
    private final LinkedList<GPathFrame> pathFrames;

    public OuterDirectionModule() {
        this.pathFrames = new LinkedList<>();
    }

    @Override
    protected void createPath(LatLng startPosition, LatLng destinationPosition, IGoogleDirectionsModule.TravelMode travelMode) {
        // The list is not cleared first, so new frames are appended to whatever it already holds.
        new OuterDirectionCreator(startPosition, destinationPosition, travelMode).execute();
    }

    @Override
    public LinkedList<GPathFrame> getPath() {
        return pathFrames;
    }

    @Override
    protected void clear() {
        pathFrames.clear();
    }

    @Override
    protected void refresh() {
        pathFrames.clear();
    }

    private class OuterDirectionCreator extends AsyncTask<Void, Void, Void> {
        private final LatLng startPosition, destinationPosition;
        private final IGoogleDirectionsModule.TravelMode travelMode;

        private OuterDirectionCreator(LatLng startPosition, LatLng destinationPosition, IGoogleDirectionsModule.TravelMode travelMode) {
            this.startPosition = startPosition;
            this.destinationPosition = destinationPosition;
            this.travelMode = travelMode;
        }

        @Override
        protected void onPreExecute() {
            CApplication.BUS.post(ProgressDialogEvent.show());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Any null argument skips the request, yet onPostExecute still notifies observers and
            // hides the dialog.
            if(startPosition != null && destinationPosition != null && travelMode != null) {

                GDirectionDetails directionDetails = NetworkModule.v1_1().googleDirections().
                        getDirectionBetweenGeopoints(startPosition, destinationPosition, travelMode,
                                true);

                // With no details or no route, the list keeps its earlier contents and observers
                // are still notified.
                if(directionDetails != null) {
                    GRoute route = directionDetails.getMinRoute();
                    if (route != null)
                        pathFrames.addAll(route.getPathFrames());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread once doInBackground finishes, so observers are told after
            // the frames are added.
            setChanged();
            notifyObservers();
            CApplication.BUS.post(ProgressDialogEvent.hide());
        }
    }
}
