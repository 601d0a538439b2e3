/*
 * Lets the user drag a pin image over the map and saves the map point under the pin's tip as the
 * current user's car position. The pin starts centred on screen, and onTouch moves it only when a
 * press starts inside it. When the host calls completeCarLocation, the pin's bottom centre is
 * converted through the map projection and checked against the main ground overlay. The point is
 * then stored with the active floor of the selected building, which arrives through bus events.
 * The host activity must implement CarLocationCallback, and the fragment listens on the bus only
 * while attached.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.events.BuildingSelectedEvent;
import com.melvolor.sdk.internal.events.CarLocationEvent;
import com.melvolor.sdk.internal.events.ProgressDialogEvent;
import com.melvolor.sdk.internal.events.ShowHideElementsEvent;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.interfaces.IDeepZoomCallback;
import com.melvolor.sdk.internal.utils.MapUtils;
import com.melvolor.sdk.internal.utils.ShareMarkerImageGenerator;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CUser;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.otto.Subscribe;

public class CarLocationFragment extends TrackableFragment
        implements View.OnTouchListener {

    /**
     * Operation codes passed to instance() and kept in the fragment's arguments under
     * EXTRA_CONTINUE_OPERATION.
     */
    public static final int OPERATION_NEW_LOCATION = 0;
    public static final int OPERATION_SHOW_LOCATION = 1;
    public static final int OPERATION_SHARE_LOCATION = 2;
    public static final String EXTRA_CONTINUE_OPERATION = "com.melvolor.sdk.EXTRA_CONTINUE_OPERATION";

    /**
     * True from an ACTION_DOWN inside the pin until the next ACTION_UP; only then do moves drag
     * the pin.
     */
    private boolean pinHit;

    private CarLocationCallback listener;

    /**
     * Tracks the building from the latest BuildingSelectedEvent; completeLocation does nothing
     * while it is null.
     */
    private CBuilding selectedBuilding;

    private ImageView locationPreview;

    public static CarLocationFragment instance(int continueOperation) {
        CarLocationFragment fragment = new CarLocationFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_CONTINUE_OPERATION, continueOperation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the callback because completeCarLocation reads the map and the
        // deep zoom overlay through it; any other host makes attach throw.
        if (context instanceof CarLocationCallback) {
            listener = (CarLocationCallback) context;
        } else {
            throw new ClassCastException("Activity must implement " +
                    CarLocationCallback.class.getSimpleName() + " interface");
        }

        // Registered here and unregistered in onDetach, so bus events reach this fragment only
        // while it is attached.
        CApplication.BUS.register(this);
    }

    @Override
    public void onDetach() {
        CApplication.BUS.unregister(this);
        listener = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps selectedBuilding and the other fields across configuration
        // changes instead of recreating the fragment.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_car_location, container, false);

        locationPreview = (ImageView) view.findViewById(R.id.user_location_preview);

        view.setOnTouchListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A default pin is set first; the generator then gets the user's Facebook id and avatar
        // URL, or nulls when there is no current user.
        locationPreview.setImageDrawable(getResources().getDrawable(R.drawable.ic_place_blue_36dp));
        CUser myUser = CUser.current();
        new ShareMarkerImageGenerator(
                getActivity(), locationPreview,
                myUser != null ? myUser.getFacebookId() : null,
                myUser != null
                        ? NetworkModule.get().generateImageUrl(myUser.getAvatar())
                        : null
        ).execute();

        // Measuring with UNSPECIFIED gives the pin its natural size before layout, when getWidth
        // and getHeight would still be zero.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        locationPreview.measure(widthSpec, heightSpec);
        // Subtraction binds before the shift, so this is half the free width: for a 1080-pixel
        // screen and a 96-pixel pin, (1080 - 96) >> 1 = 492, which centres the pin.
        locationPreview.setX(getResources().getDisplayMetrics().widthPixels - locationPreview.getMeasuredWidth() >> 1);
        locationPreview.setY(getResources().getDisplayMetrics().heightPixels - locationPreview.getMeasuredHeight() >> 1);
    }

    protected String getScreenName() {
        return "Car Location Screen";
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // A hidden pin cannot be dragged, so the event is left unconsumed for other
                // handlers.
                if (locationPreview.getVisibility() == View.GONE)
                    return false;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The hit test uses strict bounds, so a touch exactly on an edge misses and is
                    // not consumed.
                    if (event.getX() > locationPreview.getX() &&
                            event.getX() < locationPreview.getX() + locationPreview.getWidth() &&
                            event.getY() > locationPreview.getY() &&
                            event.getY() < locationPreview.getY() + locationPreview.getHeight()) {
                        pinHit = true;
                    } else {
                        return false;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (pinHit) {
                        // The pin is placed so that its bottom centre sits under the finger, the
                        // same point completeCarLocation later reads as the tip.
                        locationPreview.setX(event.getX() - locationPreview.getWidth() / 2);
                        locationPreview.setY(event.getY() - locationPreview.getHeight());
                    } else {
                        return false;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (pinHit) {
                        pinHit = false;
                    } else {
                        return false;
                    }
                }
                break;

            // Clearing pinHit ends the drag, and performClick still runs the view's click handling
            // for the touch.
            case MotionEvent.ACTION_UP:
                pinHit = false;
                v.performClick();
                break;
        }

        return true;
    }

    @Subscribe
    public void onBuildingSelected(BuildingSelectedEvent event) {
        // A deselect clears the field only when it names the building currently held, so
        // deselecting some other building leaves the choice intact.
        if (event.isSelected()) {
            selectedBuilding = event.getBuilding();
        } else if (event.getBuilding().equals(selectedBuilding)) {
            selectedBuilding = null;
        }
    }

    /**
     * The marker getters expose the pin's current screen position and size, which
     * completeCarLocation reads.
     */
    public float getLocationMarkerX() {
        return locationPreview.getX();
    }

    public float getLocationMarkerY() {
        return locationPreview.getY();
    }

    public int getLocationMarkerWidth() {
        return locationPreview.getWidth();
    }

    public int getLocationMarkerHeight() {
        return locationPreview.getHeight();
    }

    public void completeCarLocation() {
        Projection projection = CApplication
                .state()
                .getProjection(listener.getGoogleMap(), true);

        int width = getLocationMarkerWidth();
        int height = getLocationMarkerHeight();
        // The tip is the pin's bottom centre, rounded by adding 0.5 before truncation: x = 492 and
        // width = 96 give 492 + 48 + 0.5 = 540.5, so pixel 540.
        int pixelX = (int) (getLocationMarkerX() + (width >> 1) + 0.5f);
        int pixelY = (int) (getLocationMarkerY() + height + 0.5f);
        LatLng tagLatLng = projection.fromScreenLocation(new Point(pixelX, pixelY));

        GroundOverlay overlay = listener.getDeepZoomListener().getMainGroundOverlay();
        // A tip outside the main ground overlay is rejected with a toast, and nothing is saved.
        if (!MapUtils.isOnOverlay(projection, overlay, tagLatLng)) {
            CApplication.BUS.post(new ToastEvent(getString(R.string.cant_placed_marker_error), Toast.LENGTH_SHORT));
            return;
        }

        // in zoom mode 1 the point is mapped back through the overlay scale
        if (CApplication.state().getZoomMode() == 1) {
            tagLatLng = MapUtils.getPositionAfterScale(
                    overlay.getPosition(),
                    tagLatLng,
                    0.07178899645805359
            );
        }

        completeLocation(tagLatLng);
    }

    private void completeLocation(final LatLng position) {
        CUser myUser = CUser.current();
        // Nothing is saved without a current user, a selected building and an active floor; these
        // cases return without any event or message.
        if (myUser == null || selectedBuilding == null)
            return;

        CFloor activeFloor = selectedBuilding.getSelectedFloor();
        if (activeFloor == null)
            return;

        // The progress dialog shown here is hidden by showHideElements right after save() returns.
        CApplication.BUS.post(ProgressDialogEvent.show());

        // Position and floor id are both set before save(), so they are stored together.
        myUser.setCarPosition(position);
        myUser.setCarFloorId(activeFloor.getServerId());
        myUser.save();

        showHideElements();
    }

    private void showHideElements() {
        // Hides the progress dialog, then announces that a car location exists and that hidden
        // elements should show again.
        CApplication.BUS.post(ProgressDialogEvent.hide());
        CApplication.BUS.post(new CarLocationEvent(true));
        CApplication.BUS.post(new ShowHideElementsEvent(true));
    }

    /**
     * getGoogleMap and getDeepZoomListener, which completeCarLocation uses, come from the
     * inherited IDeepZoomCallback.
     */
    public interface CarLocationCallback extends IDeepZoomCallback {
        LatLng getLastLocation();
    }

}
