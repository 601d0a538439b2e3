/*
 * Lets the user line up a floor image, or, in mode 3, an indoor building reported by the Google
 * map, against the map and save it as a floor of a building. saveFloor turns three points from
 * AddFloorView into map coordinates, a size and a bearing. fixHouseOnMap asks for a name, floor
 * number and category where needed. save then builds the local building and floor and submits a
 * background job that geocodes the position, uploads and creates or updates the records on the
 * server, stores them in the local database, pushes team roles and ends with finishWork. The
 * arguments bundle carries the mode, image path, ids and map type, and also the "levels" list that
 * checkIndoorBuilding writes and save reads.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.interfaces.IBackPressable;
import com.melvolor.sdk.internal.enums.Roles;
import com.melvolor.sdk.internal.events.AddBuildingsEvent;
import com.melvolor.sdk.internal.events.AddItemEvent;
import com.melvolor.sdk.internal.events.FloorUpdatedEvent;
import com.melvolor.sdk.internal.events.GoToBuildingEvent;
import com.melvolor.sdk.internal.events.ProgressDialogEvent;
import com.melvolor.sdk.internal.events.ShowHideElementsEvent;
import com.melvolor.sdk.internal.events.ShowPoiEvent;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.interfaces.IDeepZoomCallback;
import com.melvolor.sdk.internal.receivers.CustomResultReceiver;
import com.melvolor.sdk.internal.services.GeocoderIntentService;
import com.melvolor.sdk.internal.ui.widgets.AddFloorView;
import com.melvolor.sdk.internal.utils.AsyncTaskEx;
import com.melvolor.sdk.internal.utils.ImageUtils;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.internal.utils.MapUtils;
import com.melvolor.sdk.internal.utils.TeamMapState;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.internal.utils.Utils;
import com.melvolor.sdk.models.CAddress;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CBuildingCategory;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CRole;
import com.melvolor.sdk.models.CUser;
import com.melvolor.sdk.models.CWaypointsHolder;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.melvolor.sdk.utils.AlertDialogPaddedBuilder;
import com.melvolor.sdk.utils.DeepZoomListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.IndoorBuilding;
import com.google.android.gms.maps.model.IndoorLevel;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Future;

/**
 * Screen for placing and saving one floor. It shows modal dialogs and posts progress and
 * visibility events on CApplication.BUS, so the host must react to those events and to the
 * listener calls.
 */
public class AddFloorFragment extends TrackableFragment implements IBackPressable {

    /**
     * Holds the floor image and the user-placed points and rotation that saveFloor reads. It is
     * set in onCreateView and used in every later step.
     */
    private AddFloorView addFloorView;

    /**
     * Background save job submitted in save. The cancel dialog interrupts it through this handle.
     */
    private Future task;

    /**
     * The one "cancel operation?" dialog. Before a new one is built, any that is still showing is
     * dismissed, and finishWork dismisses it too.
     */
    private Dialog cancelDialog;

    private AddFloorListener listener;

    /**
     * True when the mode argument is 3, or when the fragment has no arguments. In that case no
     * image is loaded and the building comes from the map's indoor data.
     */
    private boolean isGoogleBuilding;

    /**
     * These five fields hold a placement that saveFloor computed while it waits for a deep zoom.
     * MyCameraChangeListener reads them after the camera has moved, so zoom keeps the level from
     * before the zoom-in.
     */
    private float zoom;
    private LatLng NEWARK;
    private float rotation;
    private float width;
    private float height;

    /**
     * Created on the first address search and reused for later ones. onDestroyView detaches its
     * callback so late geocoder results no longer reach this fragment.
     */
    private CustomResultReceiver placeReceiver;
    private Context context;

    /**
     * A parent fragment that implements AddFloorListener is preferred over the hosting context. If
     * neither implements it, attaching fails with ClassCastException, so every later listener call
     * can assume a non-null listener until onDetach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (getParentFragment() instanceof AddFloorListener) {
            listener = (AddFloorListener) getParentFragment();
        } else if (context instanceof AddFloorListener) {
            listener = (AddFloorListener) context;
        } else {
            throw new ClassCastException("Context must implement "
                    + AddFloorListener.class.getSimpleName() + " interface");
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    /**
     * Registers for the options menu so the address search appears. It reads the mode once. A
     * missing bundle or key counts as mode 3, which selects the Google-building path.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        int mode = getArguments() != null
                ? getArguments().getInt("com.melvolor.sdk.EXTRA_MODE", 3)
                : 3;
        isGoogleBuilding = mode == 3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_floor, container, false);
        addFloorView = v.findViewById(R.id.add_floor_view);
        return v;
    }

    /**
     * On the Google-building path a 1x1 bitmap gives the view an image to draw on, and indoor maps
     * are switched on so the map can report a focused building. On the other path the image named
     * by EXTRA_PATH is loaded off the main thread.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isGoogleBuilding) {
            Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            addFloorView.setImage(bitmap);
            listener.getGoogleMap().setIndoorEnabled(true);
            Log.d("INDOOR MAPS", "enabled");
        } else {
            Bundle arguments = getArguments();
            if (arguments != null) {
                new AsyncTaskEx<String, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(String... params) {
                        // Requests a square no larger than the smaller screen side, e.g. 1080x1080
                        // on a 1080x1920 display.
                        int imageSize = Math.min(getResources().getDisplayMetrics().widthPixels,
                                getResources().getDisplayMetrics().heightPixels);
                        String path = params[0];
                        // The path is evicted from both caches and loaded with caching off, so a
                        // file that was replaced at the same path is read again rather than served
                        // stale.
                        MemoryCacheUtils.removeFromCache(path, ImageLoader.getInstance().getMemoryCache());
                        DiskCacheUtils.removeFromCache(path, ImageLoader.getInstance().getDiskCache());
                        return ImageLoader.getInstance().loadImageSync(path, new ImageSize(imageSize, imageSize),
                                new DisplayImageOptions.Builder()
                                        .cacheInMemory(false)
                                        .cacheOnDisk(false)
                                        .build());
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        super.onPostExecute(bitmap);
                        // The fragment may have been removed while the image loaded. A null bitmap
                        // leaves the view unchanged.
                        if (isAdded() && bitmap != null) {
                            addFloorView.setImage(bitmap);
                        }
                    }
                }.executeEx(new String[]{arguments.getString("com.melvolor.sdk.EXTRA_PATH")});
            }
        }
    }

    /**
     * Turns indoor maps off again, since onViewCreated turned them on for the Google-building
     * path.
     */
    @Override
    public void onDestroyView() {
        listener.getGoogleMap().setIndoorEnabled(false);
        Log.d("INDOOR MAPS", "disabled");
        if (placeReceiver != null) {
            placeReceiver.setResultReceiver(null);
        }
        super.onDestroyView();
    }

    @Override
    protected String getScreenName() {
        return "Add Floor Screen";
    }

    /**
     * Entry point for saving the placed floor. The view's first three points are projected from
     * screen pixels to LatLng using the map's current projection, so the camera must not move
     * between placing and saving.
     */
    public void saveFloor() {
        Point[] points = addFloorView.getPoints();
        GoogleMap googleMap = listener.getGoogleMap();

        Projection projection = CApplication.state().getProjection(googleMap);

        LatLng A = projection.fromScreenLocation(points[0]);
        LatLng B = projection.fromScreenLocation(points[1]);
        LatLng C = projection.fromScreenLocation(points[2]);

        // The haversine distance from A to C becomes the width and the distance from A to B
        // becomes the height. The midpoint of B and C becomes the floor's position, and the map
        // bearing plus the view's own rotation becomes the floor's rotation.
        double HD = MapUtils.haversine(A, C);
        double VD = MapUtils.haversine(A, B);

        LatLng position = MapUtils.getMidPoint(B, C);
        if (isGoogleBuilding) {
            // The indoor level list can only be read from a focused building. Without one, the
            // method zooms in and defers the work to MyCameraChangeListener.
            IndoorBuilding focusedBuilding = googleMap.getFocusedBuilding();
            if (focusedBuilding != null) {
                checkIndoorBuilding(focusedBuilding);
                fixHouseOnMap(position,
                        googleMap.getCameraPosition().zoom,
                        googleMap.getCameraPosition().bearing + addFloorView.getFloorRotation(),
                        (float) HD, (float) VD);
            } else {
                // Zoom in close enough for the map to report a focused indoor building, then retry
                float factor = 20.8f - listener.getGoogleMap().getCameraPosition().zoom;
                // The factor is passed in so the listener can undo the zoom with zoomBy(-factor)
                // if no building is found. For example, at zoom 17 the factor is 3.8.
                // The placement zoom is read before the camera moves.
                zoom = googleMap.getCameraPosition().zoom;
                // The one-shot listener is registered before moveCamera so it sees the camera
                // change that the zoom causes.
                listener.getDeepZoomListener().addOnDeepZoomCameraChangeListener(new MyCameraChangeListener(factor));
                CameraUpdate cameraUpdate = CameraUpdateFactory.zoomBy(factor);
                googleMap.moveCamera(cameraUpdate);
                NEWARK = position;
                rotation = googleMap.getCameraPosition().bearing + addFloorView.getFloorRotation();
                width = (float) HD;
                height = (float) VD;
            }
        } else {
            fixHouseOnMap(position,
                    googleMap.getCameraPosition().zoom,
                    googleMap.getCameraPosition().bearing + addFloorView.getFloorRotation(),
                    (float) HD, (float) VD);
        }
    }

    /**
     * Handles the first deep-zoom camera change after saveFloor zoomed in. prevZoom holds the zoom
     * factor that was applied, not an absolute zoom level.
     */
    private class MyCameraChangeListener implements DeepZoomListener.OnDeepZoomCameraChangeListener {

        private float prevZoom;

        MyCameraChangeListener(float prevZoom) {
            this.prevZoom = prevZoom;
        }

        @Override
        public void onCameraChange(CameraPosition cameraPosition, int zoomLevel) {
            // Removing itself first makes the listener run once per zoom-in, even if the camera
            // keeps changing.
            listener.getDeepZoomListener().removeOnDeepZoomCameraChangeListener(this);
            // After a 300 ms delay on the UI thread the map is asked for its focused building,
            // which gives it time to update that after the move.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IndoorBuilding focusedBuilding = listener.getGoogleMap().getFocusedBuilding();
                    if (focusedBuilding == null) {
                        // With no building found, zooming by the negative factor returns the
                        // camera to the zoom it had before saveFloor.
                        CameraUpdate cameraUpdate = CameraUpdateFactory.zoomBy(-prevZoom);
                        listener.getGoogleMap().moveCamera(cameraUpdate);
                        if (isAdded()) {
                            new AlertDialogPaddedBuilder(context)
                                    .setTitle(R.string.warning)
                                    .setMessage("We couldn't find a building at this location.")
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                        }
                    } else {
                        checkIndoorBuilding(focusedBuilding);
                        // Continues with the values saveFloor stored, not with the deep-zoomed
                        // camera position.
                        fixHouseOnMap(NEWARK, zoom, rotation, width, height);
                    }
                }
            }, 300L);
        }
    }

    /**
     * Turns the building's indoor levels into strings, in the order the map gives them, and stores
     * them in the arguments under "levels" for the Google create call. A name that parses as an
     * integer is normalised, so "02" becomes "2". Otherwise a numeric short name is used.
     * Otherwise the raw short name is used. For example, name "Lobby" with short name "L" gives
     * "L".
     */
    private void checkIndoorBuilding(IndoorBuilding indoorBuilding) {
        ArrayList<String> levels = new ArrayList<>(indoorBuilding.getLevels().size());
        for (IndoorLevel level : indoorBuilding.getLevels()) {
            Object levelName = level;
            try {
                levelName = Integer.valueOf(Integer.parseInt(level.getName())).toString();
            } catch (NumberFormatException e) {
                try {
                    levelName = Integer.valueOf(Integer.parseInt(level.getShortName())).toString();
                } catch (NumberFormatException e1) {
                    levelName = level.getShortName();
                }
            }
            levels.add((String) levelName);
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.putStringArrayList("levels", levels);
        }
    }

    /**
     * Decides where the building name, floor number and category come from, based on the mode. A
     * missing mode reads as 0 here. A missing bundle ends the save quietly.
     */
    private void fixHouseOnMap(final LatLng position, final float zoom, final float rotation, final float width, final float height) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        int mode = arguments.getInt("com.melvolor.sdk.EXTRA_MODE", 0);
        final CBuilding[] buildingToBind = new CBuilding[1];
        // Loads the building the floor belongs to, using -1 when no id was passed. Mode 2
        // dereferences this result, so it needs an existing building.
        buildingToBind[0] = CBuilding.load(arguments.getLong("com.melvolor.sdk.EXTRA_BUILDING_ID", -1));
        // Mode 2 keeps the building's name and category and the stored floor's number, or 0 if
        // that floor id is not found, and asks the user nothing.
        if (mode == 2) {
            CFloor fl = buildingToBind[0].getFloor(arguments.getLong("com.melvolor.sdk.EXTRA_FLOOR_ID", -1L));
            save(position, zoom, rotation, width, height, buildingToBind[0].getName(), fl != null ? fl.getFloorNumber() : 0, buildingToBind[0].getCategory());
        } else {
            new BuildingInfoUtil(new BuildingInfoUtil.BuildingInfoCallback() {
                @Override
                public void onSet(String name, int floorNumber, CBuildingCategory category) {
                    // In modes other than 0, a loaded building's name takes priority over the name
                    // from the dialog.
                    save(position, zoom, rotation, width, height, mode != 0 && buildingToBind[0] != null ? buildingToBind[0].getName() : name, floorNumber, category);
                }
            })
                    .setShowName(mode == 0)
                    .setShowFloor(mode == 0 && !isGoogleBuilding || mode == 1)
                    .setShowCategory(mode == 0)
                    .show(getActivity(), null, null, null);
        }
    }

    /**
     * Prepares the local models and runs the network work off the UI thread. It shows the progress
     * dialog and hands control to either saveGoogleBuilding or saveBuilding. Both finish on the
     * executor thread.
     */
    private void save(final LatLng position, final float zoom, final float rotation, final float width, final float height, final String name, final int floorNumber, CBuildingCategory category) {

        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        String path = arguments.getString("com.melvolor.sdk.EXTRA_PATH");
        // A content URI is turned into a file path through Utils.getPath. Any other string is used
        // as it is.
        String mImageUrl = !TextUtils.isEmpty(path) && path.startsWith("content")
                ? Utils.getPath(getActivity(), Uri.parse(path))
                : path;

        // Off the Google path an image is required. The error is shown before any progress dialog,
        // so there is nothing to hide.
        if (!isGoogleBuilding && TextUtils.isEmpty(mImageUrl)) {
            new AlertDialogPaddedBuilder(context)
                    .setTitle("Error")
                    .setMessage("Empty image url: " + arguments.getString("com.melvolor.sdk.EXTRA_PATH", null))
                    .show();
            return;
        }

        final long buildingId = arguments.getLong("com.melvolor.sdk.EXTRA_BUILDING_ID");
        final long floorId = arguments.getLong("com.melvolor.sdk.EXTRA_FLOOR_ID");
        final long mUserId;
        int mode = arguments.getInt("com.melvolor.sdk.EXTRA_MODE", 0);
        // With no signed-in user, -1 is used as the user id, here and in the local owner role.
        final CUser current = CUser.current();
        if (current == null) {
            mUserId = -1L;
        } else {
            mUserId = current.getServerId();
        }
        final int mapType = arguments.getInt("com.melvolor.sdk.EXTRA_TYPE", GoogleMap.MAP_TYPE_NORMAL);
        final ArrayList<String> levels = arguments.getStringArrayList("levels");
        final boolean newBuilding = mode == 0;
        final boolean existentBuilding = mode == 2;
        String buildingName;

        CBuilding building;
        // If the id is unknown locally, a new unsaved building is built with that id.
        // insertBuilding replaces the id when it is 0 or below.
        building = CBuilding.load(buildingId);
        if (building == null) {
            building = new CBuilding();
            building.setServerId(buildingId);
            building.setName(name);
            building.setPosition(position);
            buildingName = name;
            building.setGoogleBuilding(isGoogleBuilding);
        } else {
            buildingName = name;
        }

        // Mode 0 takes the chosen category. Mode 1 replaces the given name with the stored
        // building's name.
        if (mode == 0) {
            building.setCategory(category);
        } else if (mode == 1) {
            buildingName = building.getName();
        }
        final String mName = buildingName;

        CFloor floor = building.getFloor(floorId);
        // Mode 1 always builds a new floor, even when EXTRA_FLOOR_ID matches one. Other modes
        // reuse the stored floor, which the mode 2 update then changes in place.
        if (floor == null || mode == 1) {
            floor = new CFloor(building);
            floor.setPosition(position);
            floor.setImageUrl(mImageUrl);
            floor.setRotation(rotation);
            floor.setWidth(width);
            floor.setHeight(height);
            floor.setFloorNumber(floorNumber);
            floor.setUserId(mUserId);
            floor.setZoom(zoom);
            floor.setBuilding(building);
            // The building's first floor becomes its main floor. The check runs before
            // insertBuilding adds the floor, so a size of 0 means this floor is the first.
            if (building.getFloors().size() == 0) {
                floor.setMainFloor(true);
            }
        }

        // Cancelling the progress dialog does not stop the save at once. It asks for confirmation
        // first, and only "yes" interrupts the job and resets the screen.
        CApplication.BUS.post(ProgressDialogEvent.show().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                if (cancelDialog != null && cancelDialog.isShowing()) {
                    cancelDialog.dismiss();
                }
                cancelDialog = new AlertDialogPaddedBuilder(context)
                        .setTitle(R.string.title_attention)
                        .setMessage(R.string.content_cancel_operation)
                        .setNegativeButton(R.string.no, null)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (task != null) {
                                    task.cancel(true);
                                }
                                finishWork();
                            }
                        })
                        .show();
            }
        }));

        final CBuilding finalBuilding = building;
        final CFloor finalFloor = floor;
        // Geocoding and upload block, so they run on the network executor. The fragment fields and
        // arguments used here are copied into final locals first.
        task = NetworkModule.NETWORK_EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                // A failed geocode gives a null address, which is passed on as it is.
                Bundle resultData = GeocoderIntentService.getAddressByLocation(context, position, Locale.US, true);
                String addressString = resultData != null ? resultData.getString("com.melvolor.sdk.RESULT_ADDRESS_KEY") : null;
                if (isGoogleBuilding) {
                    saveGoogleBuilding(mUserId, mName, position, floorNumber, rotation, width, height, zoom, addressString, levels);
                } else {
                    saveBuilding(finalBuilding, finalFloor, mUserId, mapType, mName, position, floorNumber, mImageUrl, buildingId, newBuilding, rotation, width, height, zoom, floorId, existentBuilding, addressString);
                }
            }
        });
    }

    /**
     * Runs on the executor thread. It creates the Google-linked building on the server with the
     * indoor level names and the device's Wi-Fi addresses, announces it, saves it locally and
     * pushes team roles. Both success and failure end in finishWork.
     */
    private void saveGoogleBuilding(long mUserId, String mName, LatLng position, int mFloorNumber, float rotation, float width, float height, float zoom, String addressString, ArrayList<String> levels) {
        try {
            LongSparseArray<CBuilding> buildingLongSparseArray = NetworkModule.v1().buildings().createGoogle(mUserId, mName, mFloorNumber, position, null,
                    Utils.getWifiAddresses(false, false), rotation, width, height, zoom, levels, addressString);
            CApplication.BUS.post(new AddBuildingsEvent(buildingLongSparseArray));
            // Only the first entry of the returned array is saved locally. An empty result throws
            // here and is handled by the outer catch.
            CBuilding building = buildingLongSparseArray.valueAt(0);
            String buildingId = String.valueOf(building.getServerId());
            saveBuilding(building);
            // Roles are pushed only when the team map state has users under key -1. A failure here
            // is logged and does not stop the save.
            if (TeamMapState.getInstance().getTeamUserIdByMap(-1L).size() > 0) {
                try {
                    NetworkModule.v1().buildings().addRoles(TeamMapState.getInstance().getUsersToSaveOnServer(buildingId));
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            finishWork();
        } catch (final Throwable throwable) {
            // Failures are shown twice: as a toast event and as a dialog that is built on the UI
            // thread only while the fragment is still added.
            CApplication.BUS.post(ToastEvent.from(throwable));
            throwable.printStackTrace();
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        new AlertDialogPaddedBuilder(context)
                                .setMessage(NetworkModule.parseError(throwable))
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }
                }
            });
            finishWork();
        }
    }

    /**
     * Runs on the executor thread. It encodes the image file as Base64 and uploads it. The hash
     * the server returns is then used as the floor's image path. If encoding yields nothing, or
     * the upload fails, only the progress dialog is hidden.
     */
    private void saveBuilding(final CBuilding building,
                              final CFloor floor,
                              final long mUserId,
                              final int mapType,
                              final String mName,
                              final LatLng position,
                              final int mFloorNumber,
                              final String mImageUrl,
                              final long buildingId,
                              final boolean newBuilding,
                              final float rotation,
                              final float width,
                              final float height,
                              final float zoom,
                              final long floorId,
                              final boolean existentBuilding,
                              final String addressString) {

        String encodedImage = ImageUtils.imageToBase64(mImageUrl);
        if (TextUtils.isEmpty(encodedImage)) {
            CApplication.BUS.post(ProgressDialogEvent.hide());
            return;
        }

        try {
            String hashImage = NetworkModule.v1().base().uploadImage(encodedImage);

            insertBuilding(building, floor, mUserId, mapType, mName, position, mFloorNumber, hashImage, buildingId, newBuilding, rotation, width, height, zoom, floorId, existentBuilding, addressString);
        } catch (final Throwable throwable) {
            throwable.printStackTrace();
            CApplication.BUS.post(ProgressDialogEvent.hide());
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    new AlertDialogPaddedBuilder(context)
                            .setMessage(NetworkModule.parseError(throwable))
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }
            });
        }
    }

    /**
     * Sends the floor to the server and updates the local models. Without existentBuilding,
     * createFloor returns an id that becomes the floor's server id. It also becomes the building's
     * id when the building has none, and then the building is announced as new. With
     * existentBuilding, the existing floor is changed in place and pushed with updateFloor.
     */
    private void insertBuilding(final CBuilding building,
                                final CFloor floor,
                                final long mUserId,
                                final int mapType,
                                final String mName,
                                final LatLng position,
                                final int mFloorNumber,
                                final String mImagePath,
                                final long buildingId,
                                final boolean newBuilding,
                                final float rotation,
                                final float width,
                                final float height,
                                final float zoom,
                                final long floorId,
                                final boolean existentBuilding,
                                String addressString) {

        final long buildingServerId;
        if (!existentBuilding) {
            // A building without a category is sent with category id 1.
            long category = building.getCategory() != null ? building.getCategory().getServerId() : 1L;
            buildingServerId = NetworkModule.v1().buildings().createFloor(mUserId, mapType, mName, position, null, mFloorNumber,
                    mImagePath, buildingId, Utils.getWifiAddresses(false, false), newBuilding, rotation, width, height, zoom, floorId, addressString, category);
            floor.setServerId(buildingServerId);
            floor.setImageUrl(mImagePath);
            building.addFloor(floor);
            if (building.getServerId() <= 0) {
                building.setServerId(buildingServerId);
                LongSparseArray<CBuilding> tempBuildings = new LongSparseArray<>();
                tempBuildings.put(buildingServerId, building);
                CApplication.BUS.post(new AddBuildingsEvent(tempBuildings));
            } else {
                CApplication.BUS.post(new FloorUpdatedEvent());
            }
        } else {
            buildingServerId = building.getServerId();
            floor.setPosition(position);
            floor.setImageUrl(mImagePath);
            floor.setRotation(rotation);
            floor.setWidth(width);
            floor.setHeight(height);
            // Moving or rescaling the image clears the floor's waypoints.
            floor.setWaypoints(new CWaypointsHolder((byte[][]) null));
            floor.setZoom(zoom);
            NetworkModule.v1().buildings().updateFloor(floor, 0);
            // Only the main floor also moves the building's position.
            if (floor.isMainFloor()) {
                floor.getBuilding().setPosition(position);
            }
            // The listener is told on the UI thread that the updated floor is selected, with
            // animation.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onFloorSelected(floor, null, true);
                }
            });
        }

        saveBuilding(building);

        // The roles call uses buildingServerId, which in mode 2 is the building's server id. Every
        // branch ends with finishWork().
        if (TeamMapState.getInstance().getTeamUserIdByMap(-1L).size() > 0) {
            try {
                NetworkModule.v1().buildings().addRoles(TeamMapState.getInstance().getUsersToSaveOnServer(String.valueOf(buildingServerId)));
                finishWork();
            } catch (final Throwable throwable) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            new AlertDialogPaddedBuilder(context)
                                    .setMessage(NetworkModule.parseError(throwable))
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                        }
                    }
                });
                finishWork();
            }
        } else {
            finishWork();
        }
    }

    /**
     * Writes the building, its owner role and all its floors to the local database. The current
     * user, or -1 when nobody is signed in, gets an OWNER role: one is created if missing, and a
     * different role is overwritten. The floors are passed as a new list copied from the
     * building's collection.
     */
    private void saveBuilding(CBuilding building) {
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).buildingsDao().add(building);

        CUser current = CUser.current();
        long userId;
        if (current == null) {
            userId = -1L;
        } else {
            userId = current.getServerId();
        }

        CRole ownerRole = building.getRoles().get(userId);
        if (ownerRole == null) {
            ownerRole = new CRole(building.getServerId());
            ownerRole.setUserId(userId);
            ownerRole.setRole(Roles.OWNER.getValue());
            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).roleDao().add(ownerRole);
            building.getRoles().put(userId, ownerRole);
        } else if (!TextUtils.equals(ownerRole.getRole(), Roles.OWNER.getValue())) {
            ownerRole.setRole(Roles.OWNER.getValue());
            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).roleDao().add(ownerRole);
        }
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).floorDao().addAll(new ArrayList<>(building.getFloors()));
    }

    /**
     * Replaces every menu item the host added with this screen's menu, which has an address search
     * box.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.add_building_menu, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setQueryHint("Type address...");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String addressString) {
                CApplication.BUS.post(ProgressDialogEvent.show());
                if (placeReceiver != null) {
                    placeReceiver.setResultReceiver(null);
                } else {
                    placeReceiver = new CustomResultReceiver(null);
                }
                placeReceiver.setResultReceiver(new CustomResultReceiver.OnResultReceiver() {
                    @Override
                    public void onReceiveResult(final int resultCode, final Bundle resultData) {
                        // Results arrive off the main thread. The UI work is moved to the main
                        // thread, and it stops if the fragment is no longer added.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CApplication.BUS.post(ProgressDialogEvent.hide());
                                if (!isAdded()) {
                                    return;
                                }
                                // Result code 0 with a non-empty list shows a pick list. The
                                // chosen address's position is posted as a GoToBuildingEvent to
                                // move the map there.
                                if (resultCode == 0) {
                                    final ArrayList<Object> models = (ArrayList<Object>) resultData.getSerializable("com.melvolor.sdk.RESULT_MODELS_KEY");
                                    if (models == null || models.isEmpty()) {
                                        CApplication.BUS.post(new ToastEvent(getString(R.string.no_location_found), Toast.LENGTH_SHORT));
                                        return;
                                    }
                                    ArrayAdapter<Object> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_singlechoice, models);
                                    new AlertDialogPaddedBuilder(getActivity())
                                            .setMessage(R.string.caption_search_results)
                                            .setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    CApplication.BUS.post(new GoToBuildingEvent(((CAddress) models.get(which)).getPosition().asLatLng()));
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                } else {
                                    CApplication.BUS.post(new ToastEvent(getString(R.string.no_location_found), Toast.LENGTH_SHORT));
                                }
                            }
                        });
                    }
                });
                GeocoderIntentService.getPlacesByAddress(context, addressString, placeReceiver, Locale.getDefault());
                // Returning true marks the submit as handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone triggers no search.
                return false;
            }
        });
    }

    /**
     * Always consumes the back press. Leaving needs a confirmed "yes", which resets the screen
     * through finishWork.
     */
    @Override
    public boolean onBackPressed() {
        new AlertDialogPaddedBuilder(context)
                .setTitle("Attention")
                .setMessage("Do you want to cancel operation?")
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWork();
                    }
                })
                .show();
        return true;
    }

    /**
     * Common end of every path, whether success, failure or user cancel. It can run on the
     * executor thread or the UI thread. It closes the dialogs, shows the hidden map elements again
     * and posts AddItemEvent(false, FLOOR) so the host can end the add-floor mode.
     */
    private void finishWork() {
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
        CApplication.BUS.post(ProgressDialogEvent.hide());
        CApplication.BUS.post(new ShowHideElementsEvent(true));
        CApplication.BUS.post(new AddItemEvent(false, AddItemEvent.Type.FLOOR));
    }

    /**
     * The host supplies the map and its deep-zoom listener through IDeepZoomCallback. It is also
     * told which floor to select after a mode 2 update.
     */
    public interface AddFloorListener extends IDeepZoomCallback {

        void onFloorSelected(CFloor floor, ShowPoiEvent poiEvent, boolean animate);
    }

}
