/*
 * Shows one label's details in a dialog and can start indoor directions to it. initView pauses
 * position updates and fills the title and description from the database copy of the label. It
 * loads the label's image on a background thread. Tapping the direction row runs a chain of
 * checks: permission, Bluetooth or GPS, selected building, and whether the user is in a building.
 * The outcome is one of three: post a DrawPathEvent and close, offer external driving apps to the
 * label's parking garage, or show an off-campus snackbar.
 */
package com.melvolor.sdk.internal.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.interfaces.IBackPressable;
import com.melvolor.sdk.internal.events.DrawPathEvent;
import com.melvolor.sdk.internal.events.ShowHideElementsEvent;
import com.melvolor.sdk.internal.events.StartShareEvent;
import com.melvolor.sdk.internal.positioning.PositionData;
import com.melvolor.sdk.internal.positioning.PositioningModule;
import com.melvolor.sdk.internal.positioning.WaypointUtils;
import com.melvolor.sdk.internal.ui.fragments.BaseDialogFragment;
import com.melvolor.sdk.internal.ui.fragments.LoadPositionDataHelper;
import com.melvolor.sdk.internal.utils.PermissionsUtils;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.internal.utils.Utils;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CLabel;
import com.melvolor.sdk.models.CTransit;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.melvolor.sdk.utils.AlertDialogPaddedBuilder;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public class LabelInfoPopupFragment extends BaseDialogFragment implements View.OnClickListener, IBackPressable
{

    /**
     * Captured in onAttach and used as the Context for permission checks, radio checks and toasts
     * in onClick, so it is null until the fragment is attached.
     */
    private FragmentActivity activity;

    /**
     * Label passed at construction; onClick works on this instance and stores its destination
     * floor on it, while initView displays a separate copy reloaded from the database.
     * onBackPressed sets it to null.
     */
    private CLabel cLabel;
    /**
     * Optional; when set, onClick hands it the label as the route finish point just before posting
     * the path event.
     */
    private LabelInfoPopupListener labelInfoPopupListener;
    /**
     * Kept from initView so showOffCampusMessage can find the direction row to anchor its
     * snackbar.
     */
    private Dialog dialog;
    private Toolbar toolbar;

    public LabelInfoPopupFragment(CLabel cLabel)
    {
        this.cLabel = cLabel;
    }

    /**
     * Leaves cLabel null, so initView fills no content and does not wire the direction row.
     */
    public LabelInfoPopupFragment()
    {
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        activity = getActivity();
    }

    /**
     * Sends a LABEL_VIEWED tracker event with the label text before building the fragment, so
     * cLabel must not be null here.
     */
    public static LabelInfoPopupFragment newInstance(CLabel cLabel)
    {
        CApplication.TRACKER.sendEvent("LABEL", "LABEL_VIEWED", cLabel.getText());
        return new LabelInfoPopupFragment(cLabel);
    }

    @Override
    protected Toolbar getToolbar()
    {
        // Null until initView has found the toolbar in the dialog.
        return toolbar;
    }

    @Override
    protected void initView(final Dialog dialog)
    {
        this.dialog = dialog;
        // Position updates stay paused while the popup is open; the toolbar navigation, the back
        // key and a successful route start turn them back on, whereas onBackPressed and the
        // parking dialog's No button dismiss without doing so.
        PositioningModule.get().setAllowPositionUpdates(false);
        toolbar = dialog.findViewById(R.id.toolbar);
        if ("siteone".equals("sitetwo"))
        {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_gray_24dp);
        }
        else
        {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        }
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        PositioningModule.get().setAllowPositionUpdates(true);
                        dismiss();
                    }
                });
        // Only the back key is consumed; returning true stops default handling so this dismissal,
        // with updates re-enabled, is what runs.
        dialog.setOnKeyListener(new Dialog.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    PositioningModule.get().setAllowPositionUpdates(true);
                    dismiss();
                    return true;
                }
                else
                {
                    return false; // pass on to be processed as normal
                }
            }
        });

        final TextView descriptionTV = dialog.findViewById(R.id.tv_description);
        final TextView directionTV = dialog.findViewById(R.id.tv_direction);
        final ImageView labelIV = dialog.findViewById(R.id.iv_label);

        if (cLabel != null)
        {
            // Reloads the label by server id so the shown text, description and image URL come
            // from the database; this local shadows the field, so inside the block cLabel is the
            // database copy. If the lookup fails the views stay unfilled, but the direction row is
            // still wired below.
            final CLabel cLabel = MelvolorDatabase.getDatabase(CApplication.instance()
                    .getApplicationContext())
                    .labelDao()
                    .getById(this.cLabel.getServerId());
            if (cLabel != null)
            {
                toolbar.setTitle(cLabel.getText());
                descriptionTV.setText(Utils.toHtml(cLabel.getDescription()));
                // A null URL and an empty URL both just get a white background; only a non-empty
                // URL starts a load.
                if (cLabel.getImageUrl() != null)
                {
                    if (!cLabel.getImageUrl().equals(""))
                    {
                        ThreadUtils.runInBackground(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // loadImageSync blocks, so it runs off the UI thread; the 500 by
                                // 500 target bounds the decoded size, and the bitmap is posted
                                // back because views may only be touched on the UI thread.
                                final Bitmap bitmap = ImageLoader.getInstance().loadImageSync(cLabel.getImageUrl(), new ImageSize(500, 500));
                                ThreadUtils.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        labelIV.setImageBitmap(bitmap);
                                    }
                                });
                            }
                        });
                    }
                    else
                    {
                        labelIV.setBackgroundColor(Color.WHITE);
                    }
                }
                else
                {
                    labelIV.setBackgroundColor(Color.WHITE);
                }
            }
            // Direction text shrinks or grows uniformly between 6sp and 16sp in 1sp steps to fit
            // its view.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(directionTV, 6, 16, 1, TypedValue.COMPLEX_UNIT_SP);
            dialog.findViewById(R.id.ll_create_new_direction).setOnClickListener(this);
        }
    }

    @Override
    protected int getContentView()
    {
        return R.layout.fragment_open_label;
    }

    @Override
    protected String getScreenName()
    {
        return "Label Info Popup";
    }

    @Override
    public void onClick(View v)
    {
        // Cleared on every click, before the clicked view is even checked.
        PositioningModule.get().setUserOnLastPathFrame(false);
        if (v.getId() == R.id.ll_create_new_direction)
        {
            // Without location permission only the request is made; the user has to tap again
            // after granting it.
            if (PermissionsUtils.isLocationPermissionsGranted(activity))
            {
                // Either Bluetooth or GPS is enough to continue; with neither, a toast is shown
                // and nothing else happens.
                if (PositioningModule.get().isBluetoothEnabled(activity) || PositioningModule.get().isGPSEnabled())
                {
                    CBuilding building = CApplication.state().selectedBuilding();
                    // No selected building is treated as off campus and ends the click here.
                    if (building == null)
                    {
                        showOffCampusMessage();
                        return;
                    }
                    CFloor destinationFloor = MelvolorDatabase.getDatabase(CApplication.instance()
                            .getApplicationContext())
                            .floorDao()
                            .get(cLabel.getFloorId());

                    PositioningModule.get().setAllowPositionUpdates(true);
                    LatLng location = PositioningModule.get().getPosition();
                    // The destination floor is set on the label before the label goes to the
                    // listener; it is null if the floor DAO has no floor with the label's floor
                    // id.
                    cLabel.setFloor(destinationFloor);

                    CFloor userFloor;
                    // When getMode returns 1 the user's floor comes from the positioning module;
                    // for any other mode the floor DAO is queried with the building's server id.
                    if (PositioningModule.get().getMode() == 1)
                    {
                        userFloor = PositioningModule.get().getPositionFloor();
                    }
                    else
                    {
                        userFloor = MelvolorDatabase.getDatabase(CApplication.instance()
                                .getApplicationContext())
                                .floorDao()
                                .get(building.getServerId());
                    }

                    // Falling back to the destination floor means a missing user floor yields a
                    // same-floor route.
                    if (userFloor == null)
                    {
                        userFloor = destinationFloor;
                    }

                    // A null result is the off-site case: a label with a non-zero garage id gets
                    // the parking dialog, any other label the off-campus snackbar. When the result
                    // is not null, the route needs the label position and both floors. If any of
                    // them is missing, nothing happens and the popup stays open.
                    if (PositioningModule.get().isUserInBuilding() == null)
                    {
                        if (cLabel.getGarageId() != 0)
                        {
                            showParkingGarageDialog();
                        }
                        else
                        {
                            showOffCampusMessage();
                        }
                    }
                    else if ((cLabel.getPosition() != null) && (userFloor != null) && (destinationFloor != null))
                    {
                        if (labelInfoPopupListener != null)
                        {
                            labelInfoPopupListener.setDirectionFragmentFinishPoint(cLabel);
                        }
                        CApplication.TRACKER.sendEvent("ROUTE", "ROUTE_CREATED_ONSITE", "User position to " + cLabel.getText());
                        // Floors are compared by server id. For example, user floor 3 and
                        // destination 5 post a two-floor path. When the ids match, userFloor is
                        // passed as both start and end floor.
                        if (userFloor.getServerId() != destinationFloor.getServerId())
                        {
                            CApplication.BUS.post(new DrawPathEvent(location, cLabel.getPosition(), userFloor, destinationFloor));
                        }
                        else
                        {
                            CApplication.BUS.post(new DrawPathEvent(location, cLabel.getPosition(), userFloor, userFloor));
                        }
                        // The popup closes only after the path event has been posted.
                        dismiss();
                    }
                }
                else
                {
                    Toast.makeText(activity, "Please enable GPS or Bluetooth to get turn-by-turn directions", Toast.LENGTH_LONG)
                            .show();
                }
            }
            else
            {
                PermissionsUtils.requestFullLocationPermissions(activity);
            }
        }
    }

    private void showOffCampusMessage()
    {
        // Guards against a call before initView has stored the dialog or a layout without the
        // direction row.
        if ((dialog != null) && (dialog.findViewById(R.id.ll_create_new_direction) != null))
        {
            // LENGTH_INDEFINITE keeps the snackbar up until its OK action dismisses it.
            final Snackbar snackbar = Snackbar.make(dialog.findViewById(R.id.ll_create_new_direction), R.string.not_on_campus,
                    Snackbar.LENGTH_INDEFINITE)
                    .setBackgroundTint(CApplication.instance()
                            .getResources()
                            .getColor(R.color.white))
                    .setActionTextColor(getResources().getColor(R.color.theme_color_primary_text))
                    .setTextColor(CApplication.instance()
                            .getResources()
                            .getColor(R.color.theme_color_primary_text));
            snackbar.setAction(R.string.ok, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    snackbar.dismiss();
                }
            });
            snackbar.show();
        }
    }

    private void startShare()
    {
        // Sends a share tracker event, posts share and show/hide events on the bus for their
        // subscribers to act on, then closes the popup.
        CApplication.TRACKER.sendEvent("LABEL", "LABEL_SHARE", "Generated Link for " + cLabel.getText());
        CApplication.BUS.post(new StartShareEvent(true, true, false));
        CApplication.BUS.post(new ShowHideElementsEvent(false, true, false, true, true));
        dismiss();
    }

    private void showParkingGarageDialog()
    {
        // The garage transit is found by the label's garage id, and its from-floor is where the
        // driving destination is computed; neither lookup result is checked for null before use.
        final CTransit garageTransit = MelvolorDatabase.getDatabase(CApplication.instance()
                .getApplicationContext())
                .transitDao()
                .getById(cLabel.getGarageId());
        final CFloor garageFloor = MelvolorDatabase.getDatabase(CApplication.instance()
                .getApplicationContext())
                .floorDao()
                .get(garageTransit.getFromFloorId());
        View externalDrivingOptions = getLayoutInflater().inflate(R.layout.external_driving_options, null);
        // No closes this popup itself, not just the parking alert.
        final AlertDialog nearbyParkingDialog = new AlertDialogPaddedBuilder(getContext()).setNegativeButton("No",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dismiss();
                    }
                })
                .setView(externalDrivingOptions)
                .show();
        // Each external app button first shows an advisory alert; navigation starts only on OK,
        // after which the parking dialog is closed even when no destination was found.
        externalDrivingOptions.findViewById(R.id.btnGoogleMaps)
                .setOnClickListener(v -> new AlertDialogPaddedBuilder(getContext()).setMessage("Please return to this app after parking to get indoor directions.")
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                CApplication.TRACKER.sendEvent("ROUTE", "ROUTE_CREATED_OFFSITE", "Google Maps launch to " + garageTransit.getGarageName());
                                int[] fromWaypoint = new int[] { garageTransit.getFromWaypointRow(), garageTransit.getFromWaypointColumn() };
                                PositionData fromPositionData = null;
                                // Scans the current building's position data for the garage floor;
                                // if several entries match the last one wins, and if none match no
                                // app is opened.
                                for (PositionData positionData : LoadPositionDataHelper.get().getFloorIdPositionDataMapCurrentBuilding())
                                {
                                    if (positionData.getFloorId() == garageFloor.getServerId())
                                    {
                                        fromPositionData = positionData;
                                    }
                                }
                                if (fromPositionData != null)
                                {
                                    // Turns the garage waypoint's row and column into a LatLng
                                    // using the floor's rotated top-left corner, its rotation and
                                    // its waypoint list, with 0.75f passed through as given.
                                    LatLng fromPosition = WaypointUtils.getWaypointPoint(fromWaypoint[0], fromWaypoint[1],
                                            fromPositionData.getLeftTopWithRotation(),
                                            garageFloor.getRotation(), fromPositionData.getWaypointsHolder()
                                                    .getWaypoints(), 0.75f);
                                    // The destination is sent as "latitude,longitude" in decimal
                                    // degrees, and dir_action=navigate asks the maps URL to start
                                    // navigation directly.
                                    String uri = "https://www.google.com/maps/dir/?api=1&dir_action=navigate&destination=" + fromPosition.latitude + "," + fromPosition.longitude;
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(uri));
                                    startActivity(intent);
                                }
                                nearbyParkingDialog.dismiss();
                            }
                        })
                        .show());
        externalDrivingOptions.findViewById(R.id.btnWaze)
                .setOnClickListener(v -> new AlertDialogPaddedBuilder(getContext()).setMessage("Please return to this app after parking to get indoor directions.")
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                CApplication.TRACKER.sendEvent("ROUTE", "ROUTE_CREATED_OFFSITE", "Waze launch to " + garageTransit.getGarageName());
                                String uri = "";
                                // In this branch only two garage names map to fixed links; any
                                // other name leaves uri empty, so nothing is opened.
                                if ("siteone".equals("sitethree"))
                                {
                                    if (garageTransit.getGarageName()
                                            .equals("Parking Structure 2"))
                                        uri =
                                                "https://ul.waze.com/ul?preview_venue_id=156369282.1563365135.4716791&navigate=yes&utm_campaign=default&utm_source=waze_website&utm_medium=lm_share_location";
                                    else if (garageTransit.getGarageName()
                                            .equals("Main Visitor Parking"))
                                        uri =
                                                "https://ul.waze.com/ul?place=ChIJQXX-sHzQmoARyvmIwusG4tY&ll=38.55414820%2C-121.45651360&navigate=yes&utm_campaign=default&utm_source=waze_website&utm_medium=lm_share_location";
                                }
                                else
                                {
                                    // Same waypoint-to-coordinate lookup as the maps button,
                                    // except the comma between latitude and longitude is
                                    // URL-encoded as %2C in the ll parameter.
                                    int[] fromWaypoint = new int[] { garageTransit.getFromWaypointRow(), garageTransit.getFromWaypointColumn() };
                                    PositionData fromPositionData = null;
                                    for (PositionData positionData : LoadPositionDataHelper.get().getFloorIdPositionDataMapCurrentBuilding())
                                    {
                                        if (positionData.getFloorId() == garageFloor.getServerId())
                                        {
                                            fromPositionData = positionData;
                                        }
                                    }
                                    if (fromPositionData != null)
                                    {
                                        LatLng fromPosition = WaypointUtils.getWaypointPoint(fromWaypoint[0], fromWaypoint[1],
                                                fromPositionData.getLeftTopWithRotation(),
                                                garageFloor.getRotation(), fromPositionData.getWaypointsHolder()
                                                        .getWaypoints(), 0.75f);
                                        uri = "https://ul.waze.com/ul?ll=" + fromPosition.latitude + "%2C" + fromPosition.longitude + "&navigate=yes&utm_campaign=default&utm_source=waze_website&utm_medium=lm_share_location";
                                    }
                                }

                                // no destination could be resolved, so there is nothing to open
                                if (!uri.isEmpty())
                                {
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(uri));
                                    startActivity(intent);
                                }
                                nearbyParkingDialog.dismiss();
                            }
                        })
                        .show());
    }

    public void setLabelFindListener(LabelInfoPopupListener labelInfoPopupListener)
    {
        // Only one listener is kept; a later call replaces the earlier one, and null turns the
        // callback off.
        this.labelInfoPopupListener = labelInfoPopupListener;
    }

    public CLabel getcLabel()
    {
        return cLabel;
    }

    @Override
    public boolean onBackPressed()
    {
        // Clearing the label before dismissing and returning true marks the back press as handled
        // by this popup.
        cLabel = null;
        dismiss();
        return true;
    }

    /**
     * Receives the label, with its destination floor set, just before a path event toward it is
     * posted.
     */
    public interface LabelInfoPopupListener
    {
        void setDirectionFragmentFinishPoint(CLabel cLabel);
    }
}
