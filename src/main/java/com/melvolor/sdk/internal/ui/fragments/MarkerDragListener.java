/*
 * Saves a dragged map marker's new position to the server, then mirrors it into the local database
 * and the map view. onSaveMarkerPosition picks an endpoint by the item's runtime type, shows a
 * loading view over the event bus, and sends either the server id with the position or a copy of
 * the item carrying the new position. A DefaultCallback set up with the item, position and
 * deep-zoom callback gets the outcome. On success it hides the loading view, rewrites the stored
 * record on a background thread and hands it to the map listener on the UI thread; on failure it
 * hides the loading view, shows a toast and puts the marker back.
 */
package com.melvolor.sdk.internal.ui.fragments;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.events.LoadingViewEvent;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.interfaces.IDeepZoomCallback;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.models.CAdaptiveDisplay;
import com.melvolor.sdk.models.CBeacon;
import com.melvolor.sdk.models.CContainer;
import com.melvolor.sdk.models.CEmployee;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CHeatmarker;
import com.melvolor.sdk.models.CIcon;
import com.melvolor.sdk.models.CImage360Degree;
import com.melvolor.sdk.models.CLabel;
import com.melvolor.sdk.models.CMapItem;
import com.melvolor.sdk.models.CWifiAccessPoint;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.melvolor.sdk.utils.DeepZoomListener;
import com.google.android.gms.maps.model.LatLng;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Turns marker drops into save requests; its only state is the deep-zoom callback, which is passed
 * to every DefaultCallback so the request's result can reach the map listener.
 */
class MarkerDragListener implements DeepZoomListener.OnMarkerDragListener {

    private IDeepZoomCallback deepZoomCallback;

    MarkerDragListener(IDeepZoomCallback deepZoomCallback) {
        this.deepZoomCallback = deepZoomCallback;
    }

    /**
     * A new DefaultCallback is made for each drop, so two saves in flight never share item or
     * position. An item of a type not matched below gets no loading view, no request and no
     * callback.
     */
    @Override
    public void onSaveMarkerPosition(final CMapItem mapItem, final LatLng position) {
        // Each setter returns the same instance, so the chained calls in each branch fill in this
        // one object before it is handed to the network layer.
        final DefaultCallback defaultCallback = new DefaultCallback();
        if (mapItem instanceof CLabel) {
            CApplication.BUS.post(new LoadingViewEvent(true));
            // Labels, containers and icons use location endpoints that take only the server id and
            // the new position, so no copy of the item is built.
            NetworkModule.v1().labels().updateLocation(mapItem.getServerId(), position, defaultCallback.setMapItem(mapItem).setPosition(position).setDeepZoomCallback(deepZoomCallback));
        } else if (mapItem instanceof CContainer) {
            CApplication.BUS.post(new LoadingViewEvent(true));
            NetworkModule.v1().containers().updateLocation(mapItem.getServerId(), position, defaultCallback.setMapItem(mapItem).setPosition(position).setDeepZoomCallback(deepZoomCallback));
        } else if (mapItem instanceof CIcon) {
            CApplication.BUS.post(new LoadingViewEvent(true));
            NetworkModule.v1().icons().updateLocation(mapItem.getServerId(), position, defaultCallback.setMapItem(mapItem).setPosition(position).setDeepZoomCallback(deepZoomCallback));
        } else if (mapItem instanceof CEmployee) {
            CApplication.BUS.post(new LoadingViewEvent(true));
            CEmployee employee = (CEmployee) mapItem;
            // The copy is built from the floor's server id, so getFloor() must be non-null here;
            // it is filled from the original and then moved, and only the copy is sent. The
            // original item's position is not changed anywhere in this class.
            CEmployee copy = new CEmployee(employee.getFloor().getServerId());
            copy.copyFrom(employee);
            copy.setPosition(position);
            NetworkModule.v1().employees().update(copy, defaultCallback.setMapItem(mapItem).setPosition(position).setDeepZoomCallback(deepZoomCallback));
        } else if (mapItem instanceof CBeacon) {
            CApplication.BUS.post(new LoadingViewEvent(true));
            final CBeacon beacon = (CBeacon) mapItem;
            // Unlike the other copied types, the beacon copy is keyed by getFloorId() and gets its
            // floor object later from the database lookup below.
            final CBeacon copy = new CBeacon(beacon.getFloorId());
            copy.copyFrom(beacon);
            copy.setPosition(position);
            // The beacon update needs its floor, with the building attached, loaded from the local database
            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                    .floorDao()
                    .getWithRx(copy.getFloorId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new SingleObserver<CFloor>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(CFloor floor) {
                            // This runs on an io thread, so the blocking buildingsDao().get call
                            // is allowed here; the floor gets its building before it is attached
                            // to the copy, and the network update is then started from this same
                            // thread.
                            floor.setBuilding(MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).buildingsDao().get(floor.getBuildingId()));
                            copy.setFloor(floor);
                            NetworkModule.v1().beacons().update(copy, defaultCallback.setMapItem(mapItem).setPosition(position).setDeepZoomCallback(deepZoomCallback));
                        }

                        @Override
                        public void onError(final Throwable e) {
                            // A failed floor lookup is sent to the UI thread and goes through the
                            // same failure path as a network error: the loading view is hidden, a
                            // toast is shown and the marker is put back.
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The setters are called again because on this path the
                                    // callback has not been set up yet; only onSuccess fills it in
                                    // before the network call.
                                    defaultCallback.setMapItem(mapItem).setPosition(position).setDeepZoomCallback(deepZoomCallback).failure(e);
                                }
                            });
                        }
                    });
        } else if (mapItem instanceof CWifiAccessPoint) {
            CApplication.BUS.post(new LoadingViewEvent(true));
            CWifiAccessPoint wifiAccessPoint = (CWifiAccessPoint) mapItem;
            CWifiAccessPoint copy = new CWifiAccessPoint(wifiAccessPoint.getFloor().getServerId());
            copy.copyFrom(wifiAccessPoint);
            copy.setPosition(position);
            NetworkModule.v1().wifiAccessPoints().update(copy, defaultCallback.setMapItem(mapItem).setPosition(position).setDeepZoomCallback(deepZoomCallback));
        } else if (mapItem instanceof CImage360Degree) {
            CApplication.BUS.post(new LoadingViewEvent(true));
            CImage360Degree image360Degree = (CImage360Degree) mapItem;
            CImage360Degree copy = new CImage360Degree(image360Degree.getFloor().getServerId());
            copy.copyFrom(image360Degree);
            copy.setPosition(position);
            // 360-degree images are saved through the base module's own location call, but still
            // as a full copy with the new position.
            NetworkModule.v1().base().updateImage360DegreeLocation(copy, defaultCallback.setMapItem(mapItem).setPosition(position).setDeepZoomCallback(deepZoomCallback));
        } else if (mapItem instanceof CHeatmarker) {
            CApplication.BUS.post(new LoadingViewEvent(true));
            CHeatmarker heatmarker = (CHeatmarker) mapItem;
            CHeatmarker copy = new CHeatmarker(heatmarker.getFloor().getServerId());
            copy.copyFrom(heatmarker);
            copy.setPosition(position);
            NetworkModule.v1().heatmarkers().update(copy, defaultCallback.setMapItem(mapItem).setPosition(position).setDeepZoomCallback(deepZoomCallback));
        } else if (mapItem instanceof CAdaptiveDisplay) {
            CApplication.BUS.post(new LoadingViewEvent(true));
            CAdaptiveDisplay adaptiveDisplay = (CAdaptiveDisplay) mapItem;
            // Same copy-then-move pattern as the other floor-bound types; the adaptive display's
            // floor must be non-null.
            CAdaptiveDisplay copy = new CAdaptiveDisplay(adaptiveDisplay.getFloor().getServerId());
            copy.copyFrom(adaptiveDisplay);
            copy.setPosition(position);
            NetworkModule.v1().adaptiveDisplays().update(copy, defaultCallback.setMapItem(mapItem).setPosition(position).setDeepZoomCallback(deepZoomCallback));
        }
    }

    /**
     * Mutable holder for one save. mapItem, position and deepZoomCallback must all be set before
     * the network layer calls success or failure, because both methods read them without null
     * checks.
     */
    private static class DefaultCallback implements Callback<Void> {

        private CMapItem mapItem;
        private LatLng position;
        private IDeepZoomCallback deepZoomCallback;

        DefaultCallback setMapItem(CMapItem mapItem) {
            this.mapItem = mapItem;
            return this;
        }

        public DefaultCallback setPosition(LatLng position) {
            this.position = position;
            return this;
        }

        DefaultCallback setDeepZoomCallback(IDeepZoomCallback deepZoomCallback) {
            this.deepZoomCallback = deepZoomCallback;
            return this;
        }

        @Override
        public void success(Void response) {
            // The loading view is hidden at once, before the background database write below has
            // finished.
            CApplication.BUS.post(new LoadingViewEvent(false));
            // DAO calls block, so each success starts its own plain thread for the local update.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Stays null when no stored row exists for the server id. CAdaptiveDisplay has
                    // no branch here, so for it null is always passed on.
                    CMapItem localItem = null;
                    if (mapItem instanceof CIcon) {
                        // The stored record is read again and only its position is replaced, so
                        // its other stored fields come from the database and not from the dragged
                        // in-memory item.
                        localItem = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).iconDao().get(mapItem.getServerId());
                        if (localItem != null) {
                            localItem.setPosition(position);
                            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).iconDao().add((CIcon) localItem);
                        }
                    } else if (mapItem instanceof CLabel) {
                        // Labels are fetched with getById; the other types use get, both keyed by
                        // the server id.
                        localItem = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).labelDao().getById(mapItem.getServerId());
                        if (localItem != null) {
                            localItem.setPosition(position);
                            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).labelDao().add((CLabel) localItem);
                        }
                    } else if (mapItem instanceof CBeacon) {
                        localItem = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).beaconsDao().get(mapItem.getServerId());
                        if (localItem != null) {
                            localItem.setPosition(position);
                            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).beaconsDao().add((CBeacon) localItem);
                        }
                    } else if (mapItem instanceof CContainer) {
                        localItem = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).containerDao().get(mapItem.getServerId());
                        if (localItem != null) {
                            localItem.setPosition(position);
                            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).containerDao().add((CContainer) localItem);
                        }
                    } else if (mapItem instanceof CEmployee) {
                        localItem = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).employeeDao().get(mapItem.getServerId());
                        if (localItem != null) {
                            localItem.setPosition(position);
                            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).employeeDao().add((CEmployee) localItem);
                        }
                    } else if (mapItem instanceof CWifiAccessPoint) {
                        localItem = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).wiFiAccessPointDao().get(mapItem.getServerId());
                        if (localItem != null) {
                            localItem.setPosition(position);
                            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).wiFiAccessPointDao().add((CWifiAccessPoint) localItem);
                        }
                    } else if (mapItem instanceof CImage360Degree) {
                        localItem = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).image360DegreeDao().get(mapItem.getServerId());
                        if (localItem != null) {
                            localItem.setPosition(position);
                            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).image360DegreeDao().add((CImage360Degree) localItem);
                        }
                    } else if (mapItem instanceof CHeatmarker) {
                        localItem = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).heatmarkerDao().get(mapItem.getServerId());
                        if (localItem != null) {
                            localItem.setPosition(position);
                            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).heatmarkerDao().add((CHeatmarker) localItem);
                        }
                    }
                    // An effectively final copy is needed so the anonymous Runnable below can
                    // capture the result.
                    final CMapItem finalLocalItem = localItem;
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On the UI thread the map listener gets the updated stored record, or
                            // null when nothing was found or the type has no branch.
                            deepZoomCallback.getDeepZoomListener().updateLocalItem(finalLocalItem);
                        }
                    });
                }
            }).start();
        }

        @Override
        public void failure(Throwable e) {
            // Failure hides the loading view, posts a toast built from the throwable, and asks the
            // listener to restore the marker from the dragged item, whose own position this class
            // never changes.
            CApplication.BUS.post(new LoadingViewEvent(false));
            CApplication.BUS.post(ToastEvent.from(e));
            deepZoomCallback.getDeepZoomListener().restoreMarkerPosition(mapItem);
        }
    }
}
