/*
 * Runs the get-directions screen over the map. It collects a start and a destination from the top
 * menu's items, from taps on the map, or from another screen's result. It checks them against the
 * indoor, outdoor and combined modes, then asks a DirectionManager to build a route. The fragment
 * observes that manager, and its update() draws the route frames for one floor as polylines,
 * places flag markers and swaps in the turn-by-turn menu. Otto bus events drive redraws, floor
 * switches and frame tracking while navigating. State is split between the fields here and the
 * PositioningModule singleton, and onBackPressed and forceExit reset both.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Address;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.api.models.ProductWrapper;
import com.melvolor.sdk.internal.api.modules.IGoogleDirectionsModule;
import com.melvolor.sdk.internal.dialogs.HelpDialog;
import com.melvolor.sdk.internal.events.BlockFloorListEvent;
import com.melvolor.sdk.internal.events.DrawPathEvent;
import com.melvolor.sdk.internal.events.FloorChangedEvent;
import com.melvolor.sdk.internal.events.FloorSelectedEvent;
import com.melvolor.sdk.internal.events.PathDrawnEvent;
import com.melvolor.sdk.internal.events.PathFrameChangedEvent;
import com.melvolor.sdk.internal.events.ProgressDialogEvent;
import com.melvolor.sdk.internal.events.ReDrawPathEvent;
import com.melvolor.sdk.internal.events.ReadyReDrawPathEvent;
import com.melvolor.sdk.internal.events.ShowHideElementsEvent;
import com.melvolor.sdk.internal.events.ShowLabelPopupEvent;
import com.melvolor.sdk.internal.events.SwitchFloorDirectionEvent;
import com.melvolor.sdk.internal.events.SwitchFloorEvent;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.models.CFloorWrapper;
import com.melvolor.sdk.internal.models.TransitsFilter;
import com.melvolor.sdk.internal.positioning.DirectionManager;
import com.melvolor.sdk.internal.positioning.InertialAlgorithm;
import com.melvolor.sdk.internal.positioning.PathFrame;
import com.melvolor.sdk.internal.positioning.PositionData;
import com.melvolor.sdk.internal.positioning.PositioningModule;
import com.melvolor.sdk.internal.positioning.Route;
import com.melvolor.sdk.internal.positioning.WaypointUtils;
import com.melvolor.sdk.internal.services.GeocoderIntentService;
import com.melvolor.sdk.internal.ui.widgets.AutoCompleteEmptyTextView;
import com.melvolor.sdk.internal.ui.widgets.DirectionFlowerMenu;
import com.melvolor.sdk.internal.ui.widgets.GetDirectionTopMenu;
import com.melvolor.sdk.internal.ui.widgets.TurnByTurnTopMenu;
import com.melvolor.sdk.internal.ui.widgets.flowermenu.FlowerMenu;
import com.melvolor.sdk.internal.utils.AlgorithmSettingsManager;
import com.melvolor.sdk.internal.utils.AnimationUtils;
import com.melvolor.sdk.internal.utils.ImageUtils;
import com.melvolor.sdk.internal.utils.MainDeepZoomListener;
import com.melvolor.sdk.internal.utils.MapUtils;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.internal.utils.Utils;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CFloorItemText;
import com.melvolor.sdk.models.CLabel;
import com.melvolor.sdk.models.CTransit;
import com.melvolor.sdk.models.CUser;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.melvolor.sdk.ui.activities.ShopActivity;
import com.melvolor.sdk.utils.AlertDialogPaddedBuilder;
import com.melvolor.sdk.utils.DeepZoomListener;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.SphericalUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

/**
 * Serves as listener for the direction top menu, as touch listener for the overlay view used to
 * pick points on the map, and as click listener for the flower menu's centre, which opens the help
 * dialog.
 */
public class GetDirectionsFragment extends BasePathFragment implements View.OnTouchListener, GetDirectionTopMenu.GetDirectionTopMenuListener, View.OnClickListener {

	/**
	 * Used twice: as the minimum gap between two accepted redraw requests, and as the delay before
	 * the accepted redraw posts its DrawPathEvent.
	 */
	private static final long REDRAW_PATH_DELAY = 1200L;

	private View vToggleDirectionView;
	private DirectionFlowerMenu wfmDirectionMenu;
	private GetDirectionTopMenu directionTopMenu;

	/**
	 * Static, so one acknowledgement of the low-volume dialog holds for every instance of this
	 * fragment until the process ends.
	 */
	private static boolean acknowledgedVolumeAssistance;
	/**
	 * Last frame passed to showPathFrame by onPathFrameChangedEvent. isNewPathFrame compares
	 * against it so the same frame is not shown twice. It is reset to null on exit paths so the
	 * next frame counts as new.
	 */
	private PathFrame previousPathFrame;
	private FragmentActivity activity;
	/**
	 * Consumed once in onResume, which clears it and then switches indoor positioning on.
	 */
	private boolean autoCheckBt;
	/**
	 * Kept together with paddingBottom so values given to setPadding before the view exists can be
	 * reapplied in onViewCreated.
	 */
	private int paddingTop;
	private int paddingBottom;
	private DeepZoomListener deepZoomListener;
	/**
	 * Start and destination items as chosen in the top menu or created from map taps. A start
	 * whose server id is 0 stands for the user's own position; see the go handler.
	 */
	private CFloorItemText first;
	private CFloorItemText second;
	private boolean tutorialMode;

	private DirectionFragmentCallback callback;
	/**
	 * Coordinates, floors and buildings actually used to build a route. They are filled from the
	 * items above, from map taps or from createDirections, and cleared in pairs by clearFirstPoint
	 * and clearSecondPoint.
	 */
	private LatLng firstPosition;
	private CFloor firstFloor;
	private LatLng secondPosition;
	private CFloor secondFloor;
	private CBuilding firstBuilding;
	private CBuilding secondBuilding;
	/**
	 * Starts at construction time, so a redraw request within 1200 ms of creating the fragment is
	 * also rejected.
	 */
	private Long drawPathEventPosted = System.currentTimeMillis();
	/**
	 * Every polyline drawPath adds to the map, kept so clearPath can remove them again.
	 */
	private final List<Polyline> polylines = new ArrayList<>();
	/**
	 * Flattened positions of all regular (non-connector, non-short-outer) frames of the drawn
	 * route, handed to PositioningModule.
	 */
	private final List<LatLng> listOfWaypointPositionsOnRoute = new ArrayList<>();
	/**
	 * Ends the slide-out of the flower menu by hiding the whole fragment view, but only while the
	 * fragment is still visible.
	 */
	private AnimationUtils.SimpleAnimatorListener simpleAnimatorListener = new AnimationUtils.SimpleAnimatorListener() {
		@Override
		public void onAnimationEnd(Animator animation) {
			super.onAnimationEnd(animation);
			if(getView() != null && isVisible()){
				getView().setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Set from ReadyReDrawPathEvent. It is cleared on back and forceExit, so redraw requests that
	 * arrive after leaving are ignored.
	 */
	private boolean readyToRedrawPath;
	private boolean wheelchairMode = false;
	/**
	 * Copied into IndoorData or OutdoorData when a route is built. onSelectRoute changes it and
	 * the exit paths put it back to "Default Route".
	 */
	private String routeName = "Default Route";
	private Dialog helpDialog;
	/**
	 * Gates onSwitchFloorDirection. It becomes true when an indoor route is requested and false on
	 * back or when the floor switch fails.
	 */
	private boolean isDirectionStarted = false;


	/**
	 * The host is the parent fragment if one exists, otherwise the activity, and it must implement
	 * DirectionFragmentCallback. Both this fragment and its new DirectionManager are registered on
	 * the bus here, so onDetach unregisters both.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.activity = getActivity();
		CApplication.BUS.register(this);
		// A fresh manager per attach. Observing it is how update() learns that a requested route
		// is ready or empty.
		directionManager = new DirectionManager();
		directionManager.addObserver(this);
		CApplication.BUS.register(directionManager);

		turnByTurnListDialogFragment = TurnByTurnListDialogFragment.instance(activity, this);
		Fragment parentFragment = getParentFragment();
		// Because && binds tighter than ||, this reads (no parent and activity lacks the
		// interface) or (parent present and parent lacks it).
		if (parentFragment == null && !(activity instanceof DirectionFragmentCallback) || parentFragment != null && !(parentFragment instanceof DirectionFragmentCallback)) {
			throw new ClassCastException("Activity must implement " + DirectionFragmentCallback.class.getSimpleName() + " interface");
		}
		if(parentFragment != null) {
			callback = (DirectionFragmentCallback) parentFragment;
			return;
		}
		callback = (DirectionFragmentCallback) activity;
	}

	/**
	 * Mirrors onAttach. Clearing callback makes the callback != null guards elsewhere skip host
	 * calls after detach.
	 */
	@Override
	public void onDetach() {
		activity = null;
		callback = null;
		CApplication.BUS.unregister(this);
		CApplication.BUS.unregister(directionManager);
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_direction, container, false);
	}

	/**
	 * The root view starts GONE; showDirectionsMode makes it visible.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		vToggleDirectionView = view.findViewById(R.id.vToggleDirectionView);
		wfmDirectionMenu = (DirectionFlowerMenu) view.findViewById(R.id.wfmDirectionMenu);

		view.setVisibility(View.GONE);
		directionTopMenu = (GetDirectionTopMenu) view.findViewById(R.id.directionTopMenu);
		// Handles both the close and the go button of the top menu. Go branches on indoor or
		// outdoor mode and on combined mode. Each branch validates the points and either reports
		// the first missing piece or starts a route request.
		directionTopMenu.setOnGoClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.btn_close) {
					onBackPressed();
				} else if (v.getId() == R.id.btn_go) {
					// Nothing happens unless Bluetooth or GPS is on; checkDeviceFeatures shows its
					// own message otherwise.
					if (checkDeviceFeatures()) {
						PositioningModule.get().setAllowPositionUpdates(true);
						// Wheelchair mode lets only transit type 2 into the route; without it the
						// filter is removed so every transit type may be used.
						if (wheelchairMode) {
							TransitsFilter transitsFilter = new TransitsFilter();
							transitsFilter.addAllowedTransitType(2);
							directionManager.setTransitsFilter(transitsFilter);
						} else {
							directionManager.setTransitsFilter(null);
						}

						if (deepZoomListener != null) {
							deepZoomListener.needToShowActualMarker(true);
						}

						// Indoor, not combined: the route runs between two items in the selected
						// building.
						if (directionTopMenu.getMode() == GetDirectionTopMenu.DirectionMode.INDOOR) {
							if (!directionTopMenu.isCombinedMode()) {
								if (first == null) {
									Toast.makeText(activity, getString(R.string.error_first_point_empty), Toast.LENGTH_SHORT).show();
								} else if (second == null) {
									Toast.makeText(activity, getString(R.string.error_second_point_empty), Toast.LENGTH_SHORT).show();
								} else {
									// A floor already set, for example by a map tap, is kept here.
									// The positions are always taken from the items.
									if (firstFloor == null) {
										firstFloor = first.getFloor();
									}
									secondFloor = second.getFloor();

									firstPosition = first.getPosition();
									secondPosition = second.getPosition();
									if (PositioningModule.get().isAllowPositionUpdates()) {
										// Server id 0 marks the "my position" label made in
										// showDirectionsMode, so the live position replaces the
										// label's stored one.
										if (first.getServerId() == 0) {
											firstPosition = PositioningModule.get().getPosition();
											if (PositioningModule.get().getMode() == 1) {
												firstFloor = PositioningModule.get().getPositionFloor();
											} else {
												// Outside mode 1 the start floor is the selected
												// floor, falling back to the fragment's selected floor.
												firstFloor = CApplication.getInstance().getSelectedFloor() != null
														? CApplication.getInstance().getSelectedFloor() : getSelectedFloor();
											}
										} else {
											firstPosition = first.getPosition();
											firstFloor = first.getFloor();
										}
										if (firstPosition != null && firstFloor != null) {
											if (secondPosition != null && secondFloor != null) {
												// A null building from isUserInBuilding means the
												// user is outside all buildings. Then no route is
												// built: a destination with a garage id gets the
												// parking garage offer, any other gets a snackbar.
												// The cast needs second to be a CLabel here.
												if(PositioningModule.get().isUserInBuilding() == null) {
													CLabel destinationLabel = (CLabel) second;
													if(destinationLabel.getGarageId() != 0) {
														showParkingGarageDialog(destinationLabel);
													}
													else if(getView() != null) {
														Snackbar.make(getView(), R.string.not_on_campus, Snackbar.LENGTH_LONG)
																.setBackgroundTint(CApplication.instance().getResources().getColor(R.color.white))
																.setTextColor(CApplication.instance().getResources().getColor(R.color.theme_color_primary_text)).show();
													}
												} else {
													CApplication.TRACKER.sendEvent("ROUTE", "ROUTE_CREATED_ONSITE",
															"User position to " + second.getText());
													createIndoorPath();
												}
											}else {
												Toast.makeText(activity, getString(R.string.error_second_point_empty), Toast.LENGTH_SHORT).show();
											}
										} else {
											Toast.makeText(activity, getString(R.string.error_first_point_empty), Toast.LENGTH_SHORT).show();
										}
									}
								}
							} else {
								// Combined indoor: the start building is always the selected
								// building, and nothing happens without one.
								if (CApplication.state().selectedBuilding() == null) {
									return;
								}
								firstBuilding = CApplication.state().selectedBuilding();
								if (secondBuilding == null) {
									CApplication.BUS.post(new ToastEvent(getString(R.string.error_second_building_empty), Toast.LENGTH_SHORT));
								} else {
									//	HACK, if first point added we take all his data. second point as same
									if (first != null) {
										firstFloor = first.getFloor();
										firstPosition = first.getPosition();
									}

									if (second != null) {
										secondFloor = second.getFloor();
										secondPosition = second.getPosition();
									}

									if (firstPosition != null && firstFloor != null) {
										if (secondPosition != null && secondFloor != null) {
											// A route between two buildings needs entrances in
											// both. Otherwise the chosen points and flags are
											// dropped, so the user starts over.
											if (!(firstBuilding.hasEntrances() && secondBuilding.hasEntrances())) {
												CApplication.BUS.post(new ToastEvent(getString(R.string.error_direction_cant_create_path_between_two_buildings), Toast.LENGTH_SHORT));
												clearPointsData();
												removeStartAndEndFlagMarkers();
												return;
											}
											// Network is checked only on the paths that build a
											// route outside buildings. The outdoor part comes from
											// the directions module with the travel mode chosen in
											// the flower menu.
											if (NetworkModule.isConnected(activity)) {
												clearAll();
												// Stored in PositioningModule before createWay, so
												// the route data is in place when update() runs.
												OutdoorData outdoorData = new OutdoorData(firstPosition, secondPosition, firstFloor, secondFloor, firstBuilding, secondBuilding);
												outdoorData.setRouteName(routeName);
												PositioningModule.get().setOutdoorData(outdoorData);
												IGoogleDirectionsModule.TravelMode travelMode = wfmDirectionMenu.getTravelMode();
												directionManager.createWay(firstPosition, firstFloor, firstBuilding, secondPosition, secondFloor, secondBuilding, travelMode);
												wfmDirectionMenu.switchLeaf(1);
												wfmDirectionMenu.setVisibility(View.GONE);
											} else {
												CApplication.BUS.post(new ToastEvent(getString(R.string.error_cant_create_path_without_internet), Toast.LENGTH_SHORT));
											}
										} else {
											CApplication.BUS.post(new ToastEvent(getString(R.string.error_second_point_empty), Toast.LENGTH_SHORT));
										}
									} else {
										CApplication.BUS.post(new ToastEvent(getString(R.string.error_first_point_empty), Toast.LENGTH_SHORT));
									}
								}
							}
							// Posted after every indoor branch, including failed checks, except
							// the early returns for a missing selected building and for buildings
							// without entrances.
							CApplication.BUS.post(new BlockFloorListEvent(true));
						} else if (directionTopMenu.getMode() == GetDirectionTopMenu.DirectionMode.OUTDOOR) {
							// Outdoor, not combined: a route between two geo points, so only the
							// two positions are checked.
							if (!directionTopMenu.isCombinedMode()) {
								if (firstPosition == null) {
									CApplication.BUS.post(new ToastEvent(getString(R.string.error_first_point_empty), Toast.LENGTH_SHORT));
									return;
								} else if (secondPosition == null) {
									CApplication.BUS.post(new ToastEvent(getString(R.string.error_second_point_empty), Toast.LENGTH_SHORT));
									return;
								}
								if (NetworkModule.isConnected(activity)) {
									clearAll();
									IGoogleDirectionsModule.TravelMode travelMode = wfmDirectionMenu.getTravelMode();
									directionManager.createWay(firstPosition, secondPosition, travelMode);
									wfmDirectionMenu.switchLeaf(1);
									wfmDirectionMenu.setVisibility(View.GONE);
								} else {
									CApplication.BUS.post(new ToastEvent(getString(R.string.error_cant_create_path_without_internet), Toast.LENGTH_SHORT));
								}
							} else {
								// Outdoor combined: from a geo point to a point in the second
								// building, which must have entrances.
								if (firstPosition == null) {
									CApplication.BUS.post(new ToastEvent(getString(R.string.error_first_point_empty), Toast.LENGTH_SHORT));
									return;
								} else if (secondBuilding == null) {
									CApplication.BUS.post(new ToastEvent(getString(R.string.error_second_building_empty), Toast.LENGTH_SHORT));
									return;
								} else if (secondPosition == null) {
									CApplication.BUS.post(new ToastEvent(getString(R.string.error_second_point_empty), Toast.LENGTH_SHORT));
									return;
								}
								if(!secondBuilding.hasEntrances()){
									CApplication.BUS.post(new ToastEvent(getString(R.string.error_direction_cant_create_path_between_geo_point_and_building), Toast.LENGTH_SHORT));
									clearPointsData();
									removeStartAndEndFlagMarkers();
									return;
								}
								if (NetworkModule.isConnected(activity)) {
									clearAll();
									OutdoorData outdoorData = new OutdoorData(firstPosition, secondPosition, firstFloor, secondFloor, firstBuilding, secondBuilding);
									outdoorData.setRouteName(routeName);
									PositioningModule.get().setOutdoorData(outdoorData);
									IGoogleDirectionsModule.TravelMode travelMode = wfmDirectionMenu.getTravelMode();
									directionManager.createWay(firstPosition, secondPosition, secondFloor, secondBuilding, travelMode);
									wfmDirectionMenu.switchLeaf(1);
									wfmDirectionMenu.setVisibility(View.GONE);
								} else {
									CApplication.BUS.post(new ToastEvent(getString(R.string.error_cant_create_path_without_internet), Toast.LENGTH_SHORT));
								}
							}
						}
					}
				}
			}
		});

		wfmDirectionMenu.addOnCenterClickListener(this);
		// Applies padding that may have been set before the view was created.
		setPadding(paddingTop, paddingBottom);
		vToggleDirectionView.setOnTouchListener(this);
		wfmDirectionMenu.switchLeaf(1);
		wfmDirectionMenu.setVisibility(View.GONE);
	}

	/**
	 * Returns false only when Bluetooth and GPS are both off.
	 */
	private boolean checkDeviceFeatures() {
		if (!PositioningModule.get().isBluetoothEnabled(activity) && !PositioningModule.get().isGPSEnabled()) {
			Toast.makeText(activity, "Please enable GPS or Bluetooth to get turn-by-turn directions", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * Looks up the garage transit by the label's garage id and the floor it starts from. It then
	 * asks in two dialogs whether to navigate there. On the final OK it turns the transit's
	 * waypoint row and column into a LatLng on the garage floor, closes this screen and opens
	 * Google Maps navigation to that point. "No" just closes the screen.
	 */
	private void showParkingGarageDialog(final CLabel destinationLabel) {
		CTransit destinationTransit = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).transitDao().getById(destinationLabel.getGarageId());
		CFloor garageFloor = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).floorDao().get(destinationTransit.getFromFloorId());
		new AlertDialogPaddedBuilder(getContext()).setTitle("")
				.setMessage("It appears you are not on campus. This location has a nearby parking garage. Would you like to navigate to " + destinationTransit.getGarageName() + "?")
				.setPositiveButton("Open in Google Maps", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						new AlertDialogPaddedBuilder(getContext()).setTitle("")
								.setMessage("Please return to this app after parking to get indoor directions.")
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										int[] inWaypoints = {destinationTransit.getFromWaypointRow(), destinationTransit.getFromWaypointColumn()};
										PositionData positionData = null;
										// Scans the current building's position data for the
										// garage floor; if several match, the last one wins.
										for (PositionData data : LoadPositionDataHelper.get().getFloorIdPositionDataMapCurrentBuilding()) {
											if (data.getFloorId() == garageFloor.getServerId()) {
												positionData = data;
											}
										}

										// Without position data for the garage floor the second OK
										// does nothing.
										if (positionData != null) {
											CApplication.BUS.post(new ShowLabelPopupEvent(destinationLabel));
											LatLng inLatLng = WaypointUtils.getWaypointPoint(inWaypoints[0], inWaypoints[1],
													positionData.getLeftTopWithRotation(), garageFloor.getRotation(), positionData.getWaypointsHolder().getWaypoints(), 0.75f);

											String label = "https://www.google.com/maps/dir/?api=1&dir_action=navigate&destination=" + inLatLng.latitude + "," + inLatLng.longitude;
											Intent mapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(label));

											// Leaves directions mode through onBackPressed before
											// handing off to the maps app.
											close();
											startActivity(mapsIntent);
										}
									}
								}).show();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						close();
					}
				})
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
	}

	/**
	 * Warns once about low volume when text-to-speech is on. For example, with a music volume of 7
	 * of 15 the ratio is 46.7%, below 50, so the dialog shows; at 8 of 15 it is 53.3% and nothing
	 * shows. The dialog does not block: route building continues below.
	 */
	private void createIndoorPath() {
		if (CApplication.getInstance().isUserEnabledTextToSpeech()) {
			AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
			float currentVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			if ((currentVolume / maxVolume) * 100.0f < 50.0f && !acknowledgedVolumeAssistance) {
				new AlertDialogPaddedBuilder(activity)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								acknowledgedVolumeAssistance = true;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface) {
								acknowledgedVolumeAssistance = true;
							}
						})
						.setCancelable(true)
						.setMessage(R.string.content_volume_tts)
						.show();
			}
		}
		// Old route, markers and manager state are cleared before a new request so update() only
		// sees the new route.
		clearAll();
		PositioningModule.get().setAllowPositionUpdates(true);
		// When the start is on another floor, the route is built only after the callback reports
		// the switch succeeded. On failure a message is shown and isDirectionStarted is reset.
		// With no callback nothing is built and isDirectionStarted stays false.
		if (firstFloor.getServerId() != CApplication.state().selectedFloor().getServerId()) {
			if (callback != null) {
				isDirectionStarted = true;
				callback.switchFloorByDirectionMenu(new SwitchFloorEvent(firstFloor, null, new Callback() {
					@Override
					public void success(Object response) {
						// Inside the callback the building is read at that moment, after the floor
						// switch has happened.
						IndoorData indoorData = new IndoorData(firstPosition, secondPosition, firstFloor, secondFloor, CApplication.state().selectedBuilding());
						indoorData.setRouteName(routeName);
						PositioningModule.get().setIndoorData(indoorData);
						PositioningModule.get().setOutdoorData(null);
						directionManager.createWay(firstFloor, secondFloor, firstPosition, secondPosition);
						wfmDirectionMenu.switchLeaf(1);
						wfmDirectionMenu.setVisibility(View.GONE);
						// Seeds the inertial algorithm with the route start so dead reckoning
						// begins there.
						InertialAlgorithm mInertialAlgorithm = PositioningModule.get().getInertial();
						if (firstPosition != null && mInertialAlgorithm != null) {
							mInertialAlgorithm.setAlgorithmPosition(new LatLng(firstPosition.latitude, firstPosition.longitude));
						}
					}

					@Override
					public void failure(Throwable throwable) {
						isDirectionStarted = false;
						CApplication.BUS.post(new ToastEvent(CApplication.instance().getString(R.string.error_direction_cant_create_path), Toast.LENGTH_SHORT));
					}
				}));
			}
		} else {
			// Same steps as the success callback above, run at once because no floor switch is
			// needed.
			isDirectionStarted = true;
			IndoorData indoorData = new IndoorData(firstPosition, secondPosition, firstFloor, secondFloor, CApplication.state().selectedBuilding());
			indoorData.setRouteName(routeName);
			PositioningModule.get().setIndoorData(indoorData);
			PositioningModule.get().setOutdoorData(null);
			directionManager.createWay(firstFloor, secondFloor, firstPosition, secondPosition);
			wfmDirectionMenu.switchLeaf(1);
			wfmDirectionMenu.setVisibility(View.GONE);
			InertialAlgorithm mInertialAlgorithm = PositioningModule.get().getInertial();
			if (firstPosition != null && mInertialAlgorithm != null) {
				mInertialAlgorithm.setAlgorithmPosition(new LatLng(firstPosition.latitude, firstPosition.longitude));
			}
		}
	}

	/**
	 * Opens the screen without a preset destination. deepZoomListener is fetched lazily on first
	 * show. Sound effect 1 marks opening; onBackPressed plays 2 on closing.
	 */
	public void show(GetDirectionTopMenu.DirectionMode directionMode) {
		if (deepZoomListener == null) {
			deepZoomListener = listener.getDeepZoomListener();
		}
		isEnable = true;
		wfmDirectionMenu.setVisibility(View.GONE);
		turnByTurnTopMenu.showHide(false);
		directionTopMenu.show(directionMode);
		showDirectionsMode();
		CApplication.startDirectionMusicEffect(1);
	}

	/**
	 * Same as show(mode) but fills the destination with the given label and updates whether a
	 * travel mode can be chosen.
	 */
	public void show(GetDirectionTopMenu.DirectionMode directionMode, CLabel secondLabel) {
		if (deepZoomListener == null) {
			deepZoomListener = listener.getDeepZoomListener();
		}
		isEnable = true;
		wfmDirectionMenu.setVisibility(View.GONE);
		turnByTurnTopMenu.showHide(false);
		directionTopMenu.show(directionMode);
		showDirectionsMode(directionMode, secondLabel);
		updateTravelButton();
		CApplication.startDirectionMusicEffect(1);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (autoCheckBt) {
			autoCheckBt = false;
			toggleIndoorPositioning(true);
		}
	}

	/**
	 * Full teardown used from outside. It does nothing unless enabled, and unlike the staged
	 * onBackPressed it also clears the DirectionManager and path frame state in one go.
	 */
	@Override
	public void forceExit () {
		if (!isEnable) {
			return;
		}

		readyToRedrawPath = false;

		// Only combined mode tells the host it left directions mode; the actual-position marker is
		// hidden again when an outdoor path was active.
		if (directionTopMenu.isCombinedMode()) {
			if (callback != null) {
				callback.setInGetDirectionsMode(false);
				if (deepZoomListener != null && PositioningModule.get().isOutdoorPathMode()) {
					deepZoomListener.needToShowActualMarker(false);
				}
			}
		}

		// If turn-by-turn was on screen, this swaps it back for the top menu before everything
		// hides.
		if(turnByTurnTopMenu.getVisibility() == View.VISIBLE){
			showHidePathTips(false);
		}

		CApplication.BUS.post(new ShowHideElementsEvent(true).setDelayed(true));
		isEnable = false;
		wfmDirectionMenu.setDirectionsMode(null);
		wfmDirectionMenu.switchLeaf(1);

		wfmDirectionMenu.setVisibility(View.GONE);
		turnByTurnTopMenu.showHide(false);
		directionTopMenu.hide();
		showHideMenu(true, wfmDirectionMenu, simpleAnimatorListener);

		if (directionManager != null) {
			directionManager.setTransitsFilter(null);
			wheelchairMode = false;
			directionManager.clear();
		}
		clearPath();
		removeStartAndEndFlagMarkers();
		clearPointsData();
		selectedPathFrame = null;
		setPathFrame(null);
		previousPathFrame = null;
		PositioningModule.get().setOutdoorMode(false);
		activity.invalidateOptionsMenu();
	}

	/**
	 * Drops both chosen points and buildings and empties the top menu's fields. Used when
	 * validation fails and when a route comes back empty.
	 */
	private void clearPointsData() {
		clearFirstPoint();
		clearSecondPoint();
		onRefreshBuildings();

		directionTopMenu.clearPositions();
		directionTopMenu.clearBuildings();
	}

	@Subscribe
	public void onReadyReDrawPathEvent(ReadyReDrawPathEvent event) {
		readyToRedrawPath = event.isReady();
	}

	/**
	 * Returns true when any of current frame, route or position is missing. Example: on a Transit
	 * frame, a user 12 m from its last point gets false and one 20 m away gets true. On other
	 * frames the check uses element 1 of getPrevAndNextFrames.
	 */
	public boolean isUserFarEnoughFromTransitWhileRouting() {
		Route route = getRoute();
		if (getCurrentPathFrame() != null && route != null && PositioningModule.get().getPosition() != null) {
			//	false when the user is within 15 m of the end of the current or the next transit frame
			if (getCurrentPathFrame().getStatus().equalsIgnoreCase("Transit")) {
				if (Utils.createLocation(PositioningModule.get().getPosition())
						.distanceTo(Utils.createLocation(getCurrentPathFrame().getPositions().getLast())) <= 15.0f) {
					return false;
				}
			} else {
				PathFrame prevFrameAfterScaleBetweenFrame[] = route.getPrevAndNextFrames(getCurrentPathFrame());
				if (prevFrameAfterScaleBetweenFrame != null) {
					PathFrame prevFrame = prevFrameAfterScaleBetweenFrame[1];
					if (prevFrame != null && prevFrame.getStatus().equalsIgnoreCase("Transit")) {
						if (Utils.createLocation(PositioningModule.get().getPosition())
								.distanceTo(Utils.createLocation(prevFrame.getPositions().getLast())) <= 15.0f) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Rebuilds the route from the user's current position to the top menu's finish point. The
	 * position source depends on the mode: the algorithm position indoors, GPS coordinates
	 * outdoors. Any other mode leaves it null and aborts.
	 */
	@Subscribe
	public void onReDrawPathEvent(ReDrawPathEvent event) {
		if (!readyToRedrawPath || directionTopMenu == null || directionTopMenu.getFinishPoint() == null) {
			Log.e(this.getClass().getSimpleName(), "Failed to redraw path: " + readyToRedrawPath);
			return;
		}
		LatLng mCurrentPosition = null;

		if (event.getMode() == ReDrawPathEvent.ReDrawMode.INDOOR) {
			mCurrentPosition = PositioningModule.get().getAlgorithmPosition();
		} else if (event.getMode() == ReDrawPathEvent.ReDrawMode.OUTDOOR) {
			mCurrentPosition = PositioningModule.get().getGpsCoordinates();
		}
		if (mCurrentPosition == null) {
			Log.e(this.getClass().getSimpleName(), "Failed to redraw path. User position is null");
			return;
		}

		// Clearing happens before the remaining checks, so a request rejected below has already
		// cleared the route state.
		clearAll();

		CFloorItemText finishPoint = directionTopMenu.getFinishPoint();
		if (finishPoint == null) {
			Log.e(this.getClass().getSimpleName(), "Failed to redraw path finishPoint is null");
			return;
		}
		final LatLng secondPosition = finishPoint.getPosition();
		final CFloor secondFloor = finishPoint.getFloor();
		if (PositioningModule.get().getPositionFloor() == null || secondPosition == null || secondFloor == null) {
			Log.e(this.getClass().getSimpleName(), "Failed to redraw path selected floor, secondPosition, or secondFloor is null");
			return;
		}
		// Throttle example: with the last accepted request at t=10000 ms, one at 10900 is rejected
		// (900 < 1200) and one at 11300 is accepted and becomes the new reference.
		if (System.currentTimeMillis() - drawPathEventPosted < REDRAW_PATH_DELAY) {
			Log.e(this.getClass().getSimpleName(), "Failed to redraw path selected floor, messages sent too frequently");
			return;
		}
		drawPathEventPosted = System.currentTimeMillis();
		// Clears the panning flag on floor-switch redraws.
		if (event.isSwitchFloor() && MainDeepZoomListener.get() != null) {
			MainDeepZoomListener.get().setUserIsPanningWhileRouting(false);
		}
		final LatLng position = mCurrentPosition;
		// Posted after REDRAW_PATH_DELAY. The start floor is read when the runnable runs, not when
		// the request came in.
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				clearRoutes();
				CApplication.BUS.post(new DrawPathEvent(position, secondPosition, PositioningModule.get().getPositionFloor(), secondFloor));
			}
		}, REDRAW_PATH_DELAY);
	}

	/**
	 * Drops both items and the path but keeps the screen open, unlike onBackPressed.
	 */
	public void removePath() {
		showHidePathTips(false);
		previousPathFrame = null;
		first = second = null;
		directionTopMenu.removeStartPosition();
		directionTopMenu.removeDestinationPosition();
		clearAll();
	}

	/**
	 * Back works in stages. An outdoor path exits fully through forceExit. While turn-by-turn is
	 * showing, back returns to point selection and keeps the chosen points. Otherwise the screen
	 * closes. It returns false when disabled so the host handles back itself.
	 */
	@Override
	public boolean onBackPressed() {
		if (isEnable) {
			readyToRedrawPath = false;
			// Removing the drawn polylines comes first, so every stage below leaves the map
			// without a route.
			clearPath();
			if (PositioningModule.get().isOutdoorPathMode()) {
				PositioningModule.get().setOutdoorPathMode(false);
				routeName = "Default Route";
				forceExit();
				return true;
			}

			PositioningModule.get().setOutdoorMode(false);
			if (turnByTurnTopMenu.getVisibility() == View.VISIBLE) {
				// Leaves turn-by-turn but keeps the points, so the user can press go again; the
				// floor list is unblocked.
				PositioningModule.get().setUserOnLastPathFrame(false);
				showHidePathTips(false);
				previousPathFrame = null;
				setPreviousText("");
				clearRoutes();
				isDirectionStarted = false;
				if (directionTopMenu != null) {
					directionTopMenu.setFinishPoint(null);
				}
				CApplication.BUS.post(new BlockFloorListEvent(false));
				PositioningModule.get().setIsPathDrawn(false);
				return true;
			}
			isDirectionStarted = false;
			if (directionTopMenu != null) {
				directionTopMenu.hideKeyboard();
			}

			clearRoutes();
			CApplication.BUS.post(new BlockFloorListEvent(false));
			CApplication.BUS.post(new ShowHideElementsEvent(true).setDelayed(true));
			PositioningModule.get().setIsPathDrawn(false);
			if (directionTopMenu != null) {
				directionTopMenu.setFinishPoint(null);
			}
			isEnable = false;
			wfmDirectionMenu.setDirectionsMode(null);
			wfmDirectionMenu.switchLeaf(1);
			wfmDirectionMenu.setVisibility(View.GONE);
			showHidePathTips(false);
			showHideMenu(true, wfmDirectionMenu, simpleAnimatorListener);

			clearAll();
			clearPointsData();

			routeName = "Default Route";

			if (directionManager != null) {
				directionManager.setTransitsFilter(null);
				wheelchairMode = false;
			}
			// Also stops a running inertial algorithm, which update() may have started for the
			// route.
			PositioningModule.get().setOutdoorData(null);
			InertialAlgorithm mInertialAlgorithm = PositioningModule.get().getInertial();
			if (mInertialAlgorithm != null && mInertialAlgorithm.isRunning()) {
				mInertialAlgorithm.stop();
			}
			activity.invalidateOptionsMenu();

			CApplication.startDirectionMusicEffect(2);
			return true;
		}
		return false;
	}

	/**
	 * Forgets route data held here and empties the frame list returned by the route. It does not
	 * take polylines off the map; clearPath does that.
	 */
	private void clearRoutes() {
		listOfWaypointPositionsOnRoute.clear();
		polylines.clear();
		selectedPathFrame = null;
		if (getRoute() != null) {
			getRoute().getRoute().clear();
		}
	}

	/**
	 * Only hides the flower menu; the flag itself is stored for later use.
	 */
	public void setTutorialMode(boolean tutorial) {
		tutorialMode = tutorial;
		if (wfmDirectionMenu != null) {
			wfmDirectionMenu.setVisibility(View.GONE);
		}
	}

	/**
	 * Prepares the point picker. When a position is known, a "my position" start label is offered.
	 * In mode 1, which toggleIndoorPositioning sets for indoor positioning, the label goes on the
	 * selected floor with server id 0, which the go handler recognises. In mode 0 the label is
	 * offered only inside a building.
	 */
	public void showDirectionsMode() {
		PositioningModule.get().setAllowPositionUpdates(true);
		directionTopMenu.setListener(this);
		turnByTurnTopMenu.setListener(this);
		directionTopMenu.blockLists(true);

		//	our position
		LatLng currentPosition = PositioningModule.get().getPosition();
		if (PositioningModule.get().getMode() == 1 && currentPosition != null) {
			if (CApplication.state().selectedBuilding() == null) {
				return;
			}
			CFloor floor = CApplication.state().selectedFloor();
			if (floor == null) {
				return;
			}
			CLabel label = new CLabel(floor.getServerId());
			label.setServerId(0);
			label.setText(getString(R.string.content_my_position));
			label.setShownInDirectory(1);
			label.setReferencedInTurnByTurnDirections(1);
			label.setPosition(currentPosition);
			directionTopMenu.setMyPosition(label);
		} else if (PositioningModule.get().getMode() == 0 && currentPosition != null) {
			// Outside every building a snackbar tells the user they are not on campus and no start
			// label is offered.
			if (PositioningModule.isUserInBuilding() == null) {
				if(getView() != null) {
					Snackbar.make(getView(), R.string.not_on_campus, Snackbar.LENGTH_LONG)
							.setBackgroundTint(CApplication.instance().getResources().getColor(R.color.white))
							.setTextColor(CApplication.instance().getResources().getColor(R.color.theme_color_primary_text)).show();
				}
			} else {
				CLabel setter = new CLabel(0);
				setter.setReferencedInTurnByTurnDirections(1);
				if (CApplication.state().selectedBuilding() == null) {
					return;
				}
				CFloor f = CApplication.state().selectedFloor();
				// Falls back to this fragment's selected floor when the state has none.
				setter.setFloor(f == null ? getSelectedFloor() : f);
				setter.setPosition(currentPosition);
				Locale.getDefault().getCountry();
				List<Address> addresses = GeocoderIntentService.getAddresses(activity, currentPosition, Locale.getDefault());
				if (addresses != null && !addresses.isEmpty()) {
					addresses.get(0).getAddressLine(0);
				}
				setter.setText(getString(R.string.content_my_position));
				directionTopMenu.setMyPosition(setter);
			}
		}

		directionTopMenu.prepareRouteSpinner();
		directionTopMenu.clearData();
		directionTopMenu.setVisibility(View.VISIBLE);
		turnByTurnTopMenu.setVisibility(View.GONE);
		wfmDirectionMenu.setVisibility(View.GONE);

		if(getView() != null) {
			getView().setVisibility(View.VISIBLE);
		}
		if (callback != null) {
			callback.onShowHideByDirectionMenu(new ShowHideElementsEvent(false, false, false, true, false, false));
		}
		// Refreshes the manager after the menus are reset.
		directionManager.refresh();
	}

	/**
	 * Like showDirectionsMode() but with a given destination. Indoors the start is the current
	 * position on its floor, falling back to the selected floor, and the label is the destination.
	 * Outdoors the start is the building position from isUserInBuilding, and nearby buildings are
	 * loaded into the menu.
	 */
	public void showDirectionsMode(GetDirectionTopMenu.DirectionMode directionMode, CLabel label) {
		PositioningModule.get().setAllowPositionUpdates(true);
		directionTopMenu.setListener(this);
		turnByTurnTopMenu.setListener(this);
		directionTopMenu.blockLists(true);

		//	our position
		if (directionMode == GetDirectionTopMenu.DirectionMode.INDOOR) {
			if (CApplication.state().selectedBuilding() == null) {
				return;
			}
			//	current position as start, the label as destination
			LatLng currentPosition = PositioningModule.get().getPosition();
			CFloor floor = PositioningModule.get().getPositionFloor();
			if (floor == null) {
				floor = getSelectedFloor();
			}
			CLabel myPosition = new CLabel(floor.getServerId());
			myPosition.setText(getString(R.string.content_my_position));
			myPosition.setShownInDirectory(1);
			myPosition.setReferencedInTurnByTurnDirections(1);
			myPosition.setPosition(currentPosition);
			directionTopMenu.setMyPosition(myPosition);
			directionTopMenu.setSecondPosition(label);
		} else if (directionMode == GetDirectionTopMenu.DirectionMode.OUTDOOR) {

			// A null result means the user is outside every building, so no start is set and a
			// snackbar says so.
			LatLng currentPosition = PositioningModule.get().isUserInBuilding();
			if (currentPosition != null) {
				CLabel myPosition = new CLabel(0);
				myPosition.setReferencedInTurnByTurnDirections(1);
				myPosition.setPosition(currentPosition);
				Locale.getDefault().getCountry();
				List<Address> addresses = GeocoderIntentService.getAddresses(activity, currentPosition, Locale.getDefault());
				if (addresses != null && !addresses.isEmpty()) {
					addresses.get(0).getAddressLine(0);
				}
				myPosition.setText(getString(R.string.content_my_position));
				directionTopMenu.setMyPosition(myPosition);
			} else {
				if(getView() != null) {
					Snackbar.make(getView(), R.string.not_on_campus, Snackbar.LENGTH_LONG)
							.setBackgroundTint(CApplication.instance().getResources().getColor(R.color.white))
							.setTextColor(CApplication.instance().getResources().getColor(R.color.theme_color_primary_text)).show();
				}
			}

			final List<CFloorItemText> list = new ArrayList<>();
			// The camera target is read here on the calling thread; the building fetch runs on a
			// new thread and hands its results back through getDirectionOutdoor.
			final LatLng position = getGoogleMap().getCameraPosition().target;
			new Thread(new Runnable() {
				@Override
				public void run() {
					LongSparseArray<CBuilding> mBuildings = NetworkModule.v1().buildings().get(position, 0.1, true);
					getDirectionOutdoor(mBuildings, list);
				}
			}).start();
		}

		directionTopMenu.prepareRouteSpinner();
		directionTopMenu.clearData();
		directionTopMenu.setVisibility(View.VISIBLE);
		turnByTurnTopMenu.setVisibility(View.GONE);
		if (directionMode == GetDirectionTopMenu.DirectionMode.INDOOR) {
			wfmDirectionMenu.setVisibility(View.GONE);
		} else if (directionMode == GetDirectionTopMenu.DirectionMode.OUTDOOR) {
			wfmDirectionMenu.setVisibility(View.GONE);
		}

		if(getView() != null) {
			getView().setVisibility(View.VISIBLE);
		}

		wfmDirectionMenu.reInit();
		// Slides the flower menu in and opens it when the animation ends.
		showHideMenu(false, wfmDirectionMenu, new AnimationUtils.SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				wfmDirectionMenu.openMenu();
			}
		});
		wfmDirectionMenu.setVisibility(View.GONE);
		if (callback != null) {
			callback.onShowHideByDirectionMenu(new ShowHideElementsEvent(false, false, false, false, false, true));
		}

		// Leaves 0 to 2 just select that leaf. Leaf 3 toggles wheelchair mode, which the go button
		// turns into a transit filter.
		wfmDirectionMenu.setOnLeafClickListener(new FlowerMenu.OnLeafClickListener() {
			@Override
			public void onLeafClick(int position) {
				if (position == 0) {
					wfmDirectionMenu.switchLeaf(position);
				} else if (position == 1) {
					wfmDirectionMenu.switchLeaf(position);
				} else if (position == 2) {
					wfmDirectionMenu.switchLeaf(position);
				} else if (position == 3) {
					//	update wheelchairMode and set image
					wheelchairMode = !wheelchairMode;
					wfmDirectionMenu.setWheelchairMode(wheelchairMode);
					wfmDirectionMenu.switchLeaf(position);
				}
			}
		});

		directionManager.refresh();
	}

	@Override
	public LatLng getPositionInBuilding() {
		return CUser.getPositionInBuilding(CApplication.state().selectedBuilding());
	}

	/**
	 * Turns each fetched building into a label holding its position and name with floor id 0. It
	 * sorts them by their natural order and fills the top menu. Posted to the UI thread because it
	 * touches views and the map camera.
	 */
	private void getDirectionOutdoor(final LongSparseArray<CBuilding> buildings, final List<CFloorItemText> list) {
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int size = buildings.size();
				for (int i = 0; i < size; i++) {
					CBuilding building = buildings.valueAt(i);
					CLabel mzItem = new CLabel(0);
					mzItem.setPosition(building.getPosition());
					mzItem.setText(building.getName());
					list.add(mzItem);
				}
				Collections.sort(list, new Comparator<CFloorItemText>() {
					@Override
					public int compare(CFloorItemText o1, CFloorItemText o2) {
						return o1.compareTo(o2);
					}
				});
				directionTopMenu.setFloorItems(list);
				directionTopMenu.setCameraPosition(getGoogleMap().getCameraPosition().target);
			}
		});
	}

	/**
	 * Fills the top menu from the local database with every floor and label of the selected
	 * building; does nothing without a menu or building.
	 */
	public void addFloorItems() {
		if (directionTopMenu != null && CApplication.state().selectedBuilding() != null) {
			directionTopMenu.setFloors(MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).floorDao().getByBuilding(CApplication.state().selectedBuilding().getServerId()));
			directionTopMenu.setFloorItems(new ArrayList<CFloorItemText>(MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).labelDao().getByBuilding(CApplication.state().selectedBuilding().getServerId())));
		}
	}

	/**
	 * Resets route state everywhere: manager, waypoint list in PositioningModule, turn-by-turn
	 * texts, current frame, flags and polylines. The chosen points themselves stay.
	 */
	private void clearAll() {
		if (directionManager != null) {
			directionManager.clear();
		}

		listOfWaypointPositionsOnRoute.clear();
		PositioningModule.get().setListOfWaypointPositionsOnRoute(null);
		turnByTurnTopMenu.setLocation("");
		turnByTurnTopMenu.setDirection("", "", null);
		turnByTurnTopMenu.setDistance(null);
		turnByTurnTopMenu.setDistanceInTime(false);
		selectedPathFrame = null;
		setPathFrame(null);

		removeStartAndEndFlagMarkers();
		clearPath();
	}

	/**
	 * Forwarded to the manager, which needs the per-floor position data to build indoor routes.
	 */
	public void setFloorIdPositionDataMap(ArrayList<PositionData> floorIdPositionDataMap) {
		if (directionManager != null) {
			directionManager.setFloorIdPositionDataMap(floorIdPositionDataMap);
		}
	}

	/**
	 * Layout ids through which the shared path code finds the two menus.
	 */
	@Override
	protected int getTurnByTurnTopMenuId() {
		return R.id.turnByTurnTopMenu;
	}

	@Override
	protected int getDirectionTopMenuId() {
		return R.id.directionTopMenu;
	}

	public boolean isEnable() {
		return isEnable;
	}

	/**
	 * Opens the help dialog. Its key listener consumes the back key so back only dismisses the
	 * dialog.
	 */
	@Override
	public void onClick(View view) {
		//	show help dialog
		helpDialog = new HelpDialog(activity, R.drawable.help_direction,null);
		helpDialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (helpDialog != null && helpDialog.isShowing()) {
						helpDialog.dismiss();
					}
					return true;
				}
				return false;
			}
		});
		helpDialog.show();
	}

	/**
	 * After a floor switch during an active direction, draws the part of the route on the new
	 * floor and its flags. A floor without route parts gets only the flags that belong there. The
	 * camera follows the current frame when the indoor module is active; otherwise the frame is
	 * shown.
	 */
	@Subscribe
	public void onSwitchFloorDirection(SwitchFloorDirectionEvent switchFloorEvent) {
		CFloor newFloor = switchFloorEvent.getFloor();
		// An event without a floor means the selected floor.
		if(newFloor == null){
			newFloor = getSelectedFloor();
		}

		if (directionManager != null && CApplication.state().selectedBuilding() != null && newFloor != null && isDirectionStarted) {
			floorWrapper = new CFloorWrapper(newFloor, true);
			List<PathFrame> floorPath = directionManager.getDirectionPath().getRoute(newFloor.getServerId());
			if(floorPath.size() > 0) {
				PositioningModule.get().setAllowPositionUpdates(true);
				PositioningModule.get().setIsPathDrawn(true);
				drawPath(floorPath);
				drawFlagMarkers(directionManager.getStartAndEndPositions(newFloor.getServerId()));
				if(PositioningModule.get().isIndoorModuleActive()){
					moveCamera(selectedPathFrame);
				}else {
					showPathFrame(selectedPathFrame);
				}
			}else{
				drawFlagMarkers(newFloor.getServerId());
			}
		}
	}

	/**
	 * Decides which flags belong on the given floor. Example, not combined, start on floor 3 and
	 * destination on floor 5: floor 3 gets only the start flag, floor 5 only the end flag, floor 4
	 * none. In combined mode the first floor shows both flags and any other floor shows only the
	 * destination.
	 */
	private void drawFlagMarkers(long floorId) {
		if(firstPosition != null && firstFloor != null
				&& secondPosition != null && secondFloor != null) {

			if(directionTopMenu.isCombinedMode()){
				if(floorId == firstFloor.getServerId()){
					drawFlagMarkers(new Pair<>(firstPosition, secondPosition));
				}else{
					drawFlagMarkers(new Pair<LatLng, LatLng>(null, secondPosition));
				}
				return;
			}

			if(floorId == firstFloor.getServerId() && floorId == secondFloor.getServerId()){
				drawFlagMarkers(new Pair<>(firstPosition, secondPosition));
			}else if(floorId == firstFloor.getServerId()) {
				drawFlagMarkers(new Pair<LatLng, LatLng>(firstPosition, null));
			} else if(floorId == secondFloor.getServerId()){
				drawFlagMarkers(new Pair<LatLng, LatLng>(null, secondPosition));
			}
		} else if(firstPosition != null && firstFloor != null) {
			if(floorId == firstFloor.getServerId()) {
				drawFlagMarkers(new Pair<LatLng, LatLng>(firstPosition, null));
			}
		} else if(secondPosition != null && secondFloor != null) {
			if(directionTopMenu.isCombinedMode()){
				drawFlagMarkers(new Pair<LatLng, LatLng>(null, secondPosition));
			} else{
				if(floorId == secondFloor.getServerId()){
					drawFlagMarkers(new Pair<LatLng, LatLng>(null, secondPosition));
				}
			}
		}
	}

	/**
	 * Picking a floor by hand removes the drawn path and flags; onSwitchFloorDirection redraws
	 * them for direction-driven switches.
	 */
	@Subscribe
	public void onFloorSelectedEvent(FloorSelectedEvent selectedEvent) {
		clearPath();
		removeStartAndEndFlagMarkers();
	}

	@Subscribe
	public void onFloorChangedEvent(FloorChangedEvent event) {
	}

	/**
	 * In mode 0 the position is first snapped to the nearest point on the route. Example: 45 m
	 * away shows the return-to-route banner and speaks once, because speech happens only when the
	 * banner was hidden; 10 m hides it. The frame found for that position is shown only when it
	 * differs from the last one.
	 */
	@Subscribe
	public void onPathFrameChangedEvent(PathFrameChangedEvent event) {
		Route route = directionManager.getDirectionPath();
		LatLng position = event.getPosition();
		if(PositioningModule.get().getMode() == 0) {
			LatLng nearestPoint = PositioningModule.get().getNearestPointOnLine();
			if (nearestPoint != null) {
				Log.e("RouteDistance", String.valueOf(SphericalUtil.computeDistanceBetween(PositioningModule.get().getCurrentPosition(),nearestPoint)));
				if(SphericalUtil.computeDistanceBetween(PositioningModule.get().getCurrentPosition(),nearestPoint)> 30){
					if (turnByTurnTopMenu != null) {
						View rlReturnToRoute = turnByTurnTopMenu.findViewById(R.id.rlReturnToRoute);
						if(rlReturnToRoute.getVisibility()== View.GONE) {
							rlReturnToRoute.setVisibility(View.VISIBLE);
							CApplication.getInstance().speak(getString(R.string.return_to_route_message));
						}
					}
				}else {
					if (turnByTurnTopMenu != null) {
						View rlReturnToRoute = turnByTurnTopMenu.findViewById(R.id.rlReturnToRoute);
						if(rlReturnToRoute.getVisibility()== View.VISIBLE) {
							rlReturnToRoute.setVisibility(View.GONE);
						}
					}
				}
				position = nearestPoint;
			}

		}
		PathFrame path = route.getCurrentPathFrame(position);
		if (path != null && isNewPathFrame(path)) {
			showPathFrame(path);
		}
	}

	/**
	 * Besides comparing with equals and remembering the frame, each call tells the deep zoom
	 * listener the camera is idle.
	 */
	private boolean isNewPathFrame(PathFrame path) {
		if (deepZoomListener != null) {
			deepZoomListener.onCameraIdle();
		}
		if (previousPathFrame == null) {
			previousPathFrame = path;
			return true;
		}
		if (!path.equals(previousPathFrame)) {
			previousPathFrame = path;
			return true;
		}
		return false;
	}

	/**
	 * Slides the flower menu along X. A menu not yet laid out has width 0 and is measured first.
	 * Hidden means -(width + 8dp): a 200 px menu on a density-2 screen gives -216. Sliding in
	 * waits 300 ms before the 300 ms animation.
	 */
	private void showHideMenu(boolean toBottom, FlowerMenu flowerMenu, AnimationUtils.SimpleAnimatorListener listener) {
		float startX;
		float endX;

		int width = flowerMenu.getWidth();
		if (width == 0) {
			int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			flowerMenu.measure(widthSpec, widthSpec);
			width = flowerMenu.getMeasuredWidth();
		}

		if (toBottom) {
			startX = getResources().getDimensionPixelSize(R.dimen.building_flower_menu_translation_x);
			endX = -width - ImageUtils.convertDpToPixel(8f);
		} else {
			startX = -width - ImageUtils.convertDpToPixel(8f);
			endX = getResources().getDimensionPixelSize(R.dimen.building_flower_menu_translation_x);
		}

		ObjectAnimator oa = ObjectAnimator.ofFloat(flowerMenu, "translationX", startX, endX);
		flowerMenu.setTranslationX(startX);
		flowerMenu.setVisibility(View.GONE);
		oa.setDuration(300);
		if (!toBottom) {
			oa.setStartDelay(300);
		}
		oa.start();
		if (listener != null) {
			oa.addListener(listener);
		}
	}

	/**
	 * Adds a product location chosen in another screen as a bubble. Only the shop's request (SHOP_SCREEN_CODE) with
	 * RESULT_OK is handled. Missing extras give latitude and longitude 0.0 and floor -1.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK || requestCode != ShopActivity.SHOP_SCREEN_CODE || directionTopMenu == null) {
			return;
		}

		// Cast to ProductWrapper; the bubble takes the product name as its text.
		ProductWrapper p = (ProductWrapper) data.getSerializableExtra("Product");
		double bubbleLat = data.getDoubleExtra("Latitude", 0.0);
		double bubbleLng = data.getDoubleExtra("Longitude", 0.0);
		long bubbleFloorId = data.getLongExtra("Floor", -1);

		// Only the floor id is set here; createItemText also attaches the floor object.
		CLabel bubble = new CLabel(bubbleFloorId);
		bubble.setText(p.getName());
		bubble.setPosition(new LatLng(bubbleLat, bubbleLng));
		directionTopMenu.addBubble(bubble);
	}

	/**
	 * Checked: observes the module, switches to mode 1, shares the waypoint list and shows
	 * beacons. Unchecked: stops observing GPS and switches to mode 0. It returns the requested
	 * state and refreshes the options menu so it reflects the new mode.
	 */
	public boolean toggleIndoorPositioning(boolean checked) {
		if (checked) {
			PositioningModule.get().addObserver(this);
			PositioningModule.get().setMode(1).setListOfWaypointPositionsOnRoute(listOfWaypointPositionsOnRoute);
			listener.getDeepZoomListener().showHideBeacons(true);
		} else {
			PositioningModule.get().deleteGpsObserver(this);
			PositioningModule.get().setListOfWaypointPositionsOnRoute(listOfWaypointPositionsOnRoute).setMode(0);
		}

		if (activity != null) {
			activity.invalidateOptionsMenu();
		}

		return checked;
	}

	/**
	 * The bottom value becomes the flower menu's bottom margin. Before the view exists the values
	 * are only stored.
	 */
	public void setPadding(int topPadding, int bottomPadding) {
		paddingTop = topPadding;
		paddingBottom = bottomPadding;
		if (wfmDirectionMenu == null) {
			return;
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wfmDirectionMenu.getLayoutParams();
		params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomPadding);
		wfmDirectionMenu.invalidate();
	}

	/**
	 * Swaps the point-picking top menu and the turn-by-turn menu with animations. Each direction
	 * runs only when the target menu is still hidden, so repeated calls do nothing. The second
	 * menu appears only after the first one's hide animation ends.
	 */
	@Override
	protected void showHidePathTips(boolean show) {
		if (show && turnByTurnTopMenu.getVisibility() == View.GONE) {
			turnByTurnTopMenu.showHide(false);
			directionTopMenu.hide(new AnimationUtils.SimpleAnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					turnByTurnTopMenu.setVisibility(View.VISIBLE);

					showHideMenu(true, wfmDirectionMenu, new AnimationUtils.SimpleAnimatorListener() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							wfmDirectionMenu.setVisibility(View.GONE);
						}
					});

					directionTopMenu.setVisibility(View.GONE);

					turnByTurnTopMenu.showHide(true);
				}
			});
		} else if (!show && directionTopMenu.getVisibility() == View.GONE) {
			directionTopMenu.hide();

			turnByTurnTopMenu.showHide(false, new AnimationUtils.SimpleAnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					directionTopMenu.setVisibility(View.VISIBLE);
					showHideMenu(false, wfmDirectionMenu, new AnimationUtils.SimpleAnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
							super.onAnimationStart(animation);
							wfmDirectionMenu.setVisibility(View.GONE);
						}
					});

					wfmDirectionMenu.setVisibility(View.GONE);
					turnByTurnTopMenu.setVisibility(View.GONE);
					directionTopMenu.show(directionTopMenu.getMode());
				}
			});
		}
	}

	/**
	 * Builds an indoor route from given points without the go button's checks. It opens the screen
	 * in indoor mode if needed, adds both points as bubbles, stores them and asks the manager for
	 * the route. The low-volume warning matches createIndoorPath but comes after the request.
	 */
	public void createDirections(LatLng firstPosition, CFloor firstFloor, LatLng secondPosition, CFloor secondFloor) {
		if (directionTopMenu != null) {
			if (!isEnable) {
				this.show(GetDirectionTopMenu.DirectionMode.INDOOR);
			}
			CApplication.BUS.post(new BlockFloorListEvent(true));
			PositioningModule.get().setIndoorData(new IndoorData(firstPosition, secondPosition, firstFloor, secondFloor, CApplication.state().selectedBuilding()));
			CLabel firstLabel = (CLabel) createItemText(firstPosition, firstFloor, getString(R.string.start_point_on_map));
			CLabel secondLabel = (CLabel) createItemText(secondPosition, secondFloor, getString(R.string.destination_point_on_map));
            directionTopMenu.addBubble(firstLabel);
            directionTopMenu.addBubble(secondLabel);
			this.firstFloor = firstFloor;
			this.secondFloor = secondFloor;
			this.firstPosition = firstPosition;
			this.secondPosition = secondPosition;
			directionManager.createWay(firstFloor, secondFloor, firstPosition, secondPosition);
			wfmDirectionMenu.switchLeaf(1);
			wfmDirectionMenu.setVisibility(View.GONE);
			if (CApplication.getInstance().isUserEnabledTextToSpeech()) {
				AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
				float currentVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				if ((currentVolume / maxVolume) * 100.0f < 50.0f && !acknowledgedVolumeAssistance) {
					new AlertDialogPaddedBuilder(activity)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									acknowledgedVolumeAssistance = true;
								}
							})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialogInterface) {
									acknowledgedVolumeAssistance = true;
								}
							})
							.setCancelable(true)
							.setMessage(R.string.content_volume_tts)
							.show();
				}
			}
		}
	}

	/**
	 * Wraps a point as a label carrying both the floor id and the floor object.
	 */
	private CFloorItemText createItemText(LatLng position, CFloor floor, String text) {
		CLabel mzItem = new CLabel(floor.getServerId());
		mzItem.setFloor(floor);
		mzItem.setText(text);
		mzItem.setPosition(position);
		return mzItem;
	}

	@Override
	public void onRefresh() {
		clearFirstPoint();
		clearSecondPoint();

		clearPathAndGuide();
	}

	@Override
	public void refreshPoint(AutoCompleteEmptyTextView view) {
		int id = view.getId();
		if (id == R.id.etFirstPoint) {
			clearFirstPoint();
		}else if (id == R.id.etSecondPoint) {
			clearSecondPoint();
		}

		clearPathAndGuide(id);
	}

	private void clearFirstPoint() {
		first = null;
		firstPosition = null;
		firstFloor = null;
	}

	private void clearSecondPoint() {
		second = null;
		secondPosition = null;
		secondFloor = null;
	}

	private void clearPathAndGuide() {
		removeStartAndEndFlagMarkers();
		clearPathAndRefresh();
	}

	private void clearPathAndGuide(int id) {
		removeStartAndEndFlagMarkers(id);
		clearPathAndRefresh();
	}

	/**
	 * Shared end of both clearPathAndGuide variants: polylines off the map, then a manager
	 * refresh.
	 */
	private void clearPathAndRefresh() {
		clearPath();
		if (directionManager != null) {
			directionManager.refresh();
		}
	}

	@Override
	public void onRefreshBuildings() {
		firstBuilding = null;
		secondBuilding = null;
	}

	@Override
	public void onChange(CFloorItemText textItem1, CFloorItemText textItem2) {
		first = textItem1;
		if (first != null && (first.getPosition() != null)) {
			drawStartFlagMarker(first.getPosition());
            firstPosition = first.getPosition();
			firstFloor = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).floorDao().get(first.getFloorId());
		} else {
			clearFirstPoint();
		}

		second = textItem2;
		if (second != null) {
			if(second.getFloorId() == getSelectedFloor().getServerId()) {
				drawEndFlagMarker(second.getPosition());
			}
            secondPosition = second.getPosition();
			secondFloor = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).floorDao().get(second.getFloorId());
		} else {
			clearSecondPoint();
		}

		Pair<CFloorItemText, CFloorItemText> pair = new Pair<>(first, second);
		drawGuideWithCheck(pair);
    }

	@Override
	public void onChange(CBuilding building1, CBuilding building2) {
        firstBuilding = building1;
        secondBuilding = building2;
	}

	@Override
	public boolean onTouch (View view, MotionEvent motionEvent){
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (wfmDirectionMenu.getSelectedLeaf() != 1 && isVisible()) {
					if (view.getId() == vToggleDirectionView.getId()) {
						if (directionTopMenu == null || getGoogleMap() == null) {
							return false;
						}
						Projection projection = CApplication.state().getProjection(getGoogleMap(), true);
						Point touchPoint = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
						LatLng touchPointLatLng = projection.fromScreenLocation(touchPoint);
						if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
							LatLng position = null;
							CFloor floor = null;
							if (directionTopMenu.getMode() == GetDirectionTopMenu.DirectionMode.INDOOR) {
								CFloor selectedFloor = CApplication.state().selectedFloor();
								if (selectedFloor == null) {
									return false;
								}
								floor = selectedFloor;
								// The tap is rotated by the negated floor rotation around the
								// floor centre on screen, so waypoint lookup works in the floor's
								// unrotated grid.
								float floorRotation = -floor.getRotation();
								LatLng rotatedTouchPointLatLng = null;
								if (Float.compare(floorRotation, 0) != 0) {
									Point floorCenterPoint = projection.toScreenLocation(floor.getPosition());
									Point rotatedFloorTouchPoint = MapUtils.rotate(touchPoint, floorCenterPoint, floorRotation);
									rotatedTouchPointLatLng = projection.fromScreenLocation(rotatedFloorTouchPoint);
								}

								//	the deep zoom listener holds the ground overlay of the floor
								if (deepZoomListener != null && getGoogleMap() != null && !MapUtils.isOnOverlay(projection, deepZoomListener.getMainGroundOverlay(), touchPointLatLng)) {
									Toast.makeText(activity, "Selected point is outside of building's floor", Toast.LENGTH_SHORT).show();
									return true;
								}

								// In zoom mode 1 the tap is scaled back around the overlay
								// position by REVERSE_SCALE_FACTOR; the rotated point takes
								// precedence when it exists.
								if (CApplication.state().getZoomMode() == 1) {
									if(deepZoomListener!= null) {
										if (rotatedTouchPointLatLng != null) {
											rotatedTouchPointLatLng = MapUtils.getPositionAfterScale(deepZoomListener.getMainGroundOverlay().getPosition(), rotatedTouchPointLatLng,
													DeepZoomListener.REVERSE_SCALE_FACTOR);
										} else {
											touchPointLatLng = MapUtils.getPositionAfterScale(deepZoomListener.getMainGroundOverlay().getPosition(), touchPointLatLng,
													DeepZoomListener.REVERSE_SCALE_FACTOR);
										}
									}
								}

								ArrayList<PositionData> floorIdPositionDataMap = LoadPositionDataHelper.get().getFloorIdPositionDataMapCurrentBuilding();
								if(floorIdPositionDataMap != null) {
									PositionData currentPositionData = null;
									for (PositionData positionData : floorIdPositionDataMap) {
										if (positionData.getFloorId() == selectedFloor.getServerId()) {
											currentPositionData = positionData;
										}
									}
									if(currentPositionData != null) {
										int[] nearestWaypoint = WaypointUtils.getNearestWaypoint(rotatedTouchPointLatLng == null ? touchPointLatLng : rotatedTouchPointLatLng,
												currentPositionData.getLeftTopNoRotation(), currentPositionData.getWaypointsHolder().getWaypoints(), true);
										// When the third element is non-zero the tap snaps to that
										// waypoint's map point; otherwise the tap point from above
										// is kept as is, without rotation.
										if (nearestWaypoint[2] != 0) {
											touchPointLatLng = WaypointUtils.getWaypointPoint(nearestWaypoint[0], nearestWaypoint[1],
													currentPositionData.getLeftTopWithRotation(), currentPositionData.getRotation(),
													currentPositionData.getWaypointsHolder().getWaypoints(), 0.75f);
										}
									}else{
										// Without position data for the floor no point can be
										// placed, so the tap becomes null.
										touchPointLatLng = null;
									}
								}else{
									touchPointLatLng = null;
								}

							} else if (directionTopMenu.getMode() == GetDirectionTopMenu.DirectionMode.OUTDOOR) {
								//nothing
							} else {
								touchPointLatLng = null;
							}

							position = touchPointLatLng;

							// The first tap sets the start, the second sets the destination, but
							// only outside combined mode. A null position still clears the floor
							// and falls through to return false.
							if (firstPosition == null) {
								firstPosition = position;
								firstFloor = floor;
								if (position != null) {
									CLabel bubble = (CLabel) createItemText(position, floor, getString(R.string.start_point_on_map));
									directionTopMenu.addBubble(bubble);
									Pair<CFloorItemText, CFloorItemText> pair = new Pair<>(bubble, null);
									drawGuideWithCheck(pair);
									return true;
								}
							} else if (secondPosition == null && !directionTopMenu.isCombinedMode()) {
								secondPosition = position;
								secondFloor = floor;
								if (position != null) {
									CLabel bubble = (CLabel) createItemText(position, floor, getString(R.string.destination_point_on_map));
									// The start bubble is rebuilt from the stored fields so the
									// guide gets both ends.
									CLabel startBubble = (CLabel) createItemText(firstPosition, firstFloor, getString(R.string.start_point_on_map));
									directionTopMenu.addBubble(bubble);
									Pair<CFloorItemText, CFloorItemText> pair = new Pair<CFloorItemText, CFloorItemText>(startBubble, bubble);
									drawGuideWithCheck(pair);
									return true;
								}
							}
						}
					}
				}
				return false;
			case MotionEvent.ACTION_UP:
				view.performClick();
		}
		return true;
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (observable instanceof DirectionManager) {
			CApplication.BUS.post(ProgressDialogEvent.hide());

			DirectionManager.DirectionMode mode = directionManager.getMode();
			final Route route = directionManager.getDirectionPath();

			// Modes not listed keep the generic message.
			if (route.getRoute().size() == 0) {
				int errorId = R.string.error_direction_cant_create_path;
				switch (mode) {
					case INNER_BETWEEN_TWO_POINTS:
						errorId = R.string.error_direction_cant_create_path_between_two_inner_points;
						break;
					case OUTER_BETWEEN_TWO_GEO_POINTS:
						errorId = R.string.error_direction_cant_create_path_between_two_geo_points;
						break;
					case INNER_OUTER_BETWEEN_TWO_BUILDINGS:
						errorId = R.string.error_direction_cant_create_path_between_two_buildings;
						break;
					case OUTER_INNER_FROM_GEO_POINT_TO_BUILDING:
					  	errorId = R.string.error_direction_cant_create_path_between_geo_point_and_building;
						break;
				}
				clearPointsData();
				removeStartAndEndFlagMarkers();
				Toast.makeText(activity, activity.getString(errorId), Toast.LENGTH_SHORT).show();
				return;
			}

			long floorId = -1;
			if (mode == DirectionManager.DirectionMode.INNER_BETWEEN_TWO_POINTS
					|| mode == DirectionManager.DirectionMode.INNER_OUTER_BETWEEN_TWO_BUILDINGS) {
				if (firstFloor != null) {
					floorId = firstFloor.getServerId();
				}
			} else if (mode == DirectionManager.DirectionMode.OUTER_BETWEEN_TWO_GEO_POINTS
					|| mode == DirectionManager.DirectionMode.OUTER_INNER_FROM_GEO_POINT_TO_BUILDING) {
				floorId = 0;
			}

			// Outside mode 1 the inertial algorithm is started for the route if settings enable it
			// and it is not already running.
			if(PositioningModule.get().getMode() != 1 && AlgorithmSettingsManager.get().global().isInertialEnabled()) {
				InertialAlgorithm mInertialAlgorithm = PositioningModule.get().getInertial();
				if (mInertialAlgorithm != null) {
					if (!mInertialAlgorithm.isRunning()) { // if outdoor mode
						mInertialAlgorithm.start();
					}
				}
			}

			final List<PathFrame> floorPath = route.getRoute(floorId);
			clearPath();
			removeStartAndEndFlagMarkers();
			drawPath(floorPath);
			if (mode == DirectionManager.DirectionMode.INNER_BETWEEN_TWO_POINTS || mode == DirectionManager.DirectionMode.INNER_OUTER_BETWEEN_TWO_BUILDINGS) {
				drawFlagMarkers(directionManager.getStartAndEndPositions(floorId));
			} else if (mode == DirectionManager.DirectionMode.OUTER_BETWEEN_TWO_GEO_POINTS || mode == DirectionManager.DirectionMode.OUTER_INNER_FROM_GEO_POINT_TO_BUILDING) {
				// Routes starting outside take their flags from the first point of the first frame
				// and the last point of the last frame, and only when both frames have points.
				LinkedList<LatLng> firstFrame = route.getRoute().getFirst().getPositions();
				LinkedList<LatLng> lastFrame = route.getRoute().getLast().getPositions();
				if (!firstFrame.isEmpty() && !lastFrame.isEmpty()) {
					LatLng firstPosition = firstFrame.getFirst();
					LatLng lastPosition = lastFrame.getLast();
					drawFlagMarkers(new Pair<LatLng, LatLng>(firstPosition, lastPosition));
				}
			}


			// The turn-by-turn swap happens only when this floor has frames, and it always starts
			// at the route's first frame.
			if (floorPath.size() > 0) {
				ThreadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showHidePathTips(true);
						PathFrame frame = route.getRoute().getFirst();
						setPathFrame(frame);
						showPathFrame(frame);
					}
				});
			}
		}
	}

	private void drawPath(final List<PathFrame> route) {
		// Runs on the UI thread because it adds map polylines. Connector frames become separate
		// dashed-style lines and short outer frames are skipped. Other frames are joined into one
		// line until a frame leads to a transit; the next regular frame then starts a new line.
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DirectionManager.DirectionMode mode = directionManager.getMode();
				// An empty frame list gives the same mode-specific error as update(), drops the
				// points and refreshes the manager.
				if (route == null || route.size() == 0) {
					int errorId = R.string.error_direction_cant_create_path;
					switch (mode) {
						case INNER_BETWEEN_TWO_POINTS:
							errorId = R.string.error_direction_cant_create_path_between_two_inner_points;
							break;
						case OUTER_BETWEEN_TWO_GEO_POINTS:
							errorId = R.string.error_direction_cant_create_path_between_two_geo_points;
							break;
						case INNER_OUTER_BETWEEN_TWO_BUILDINGS:
							errorId = R.string.error_direction_cant_create_path_between_two_buildings;
							break;
						case OUTER_INNER_FROM_GEO_POINT_TO_BUILDING:
							errorId = R.string.error_direction_cant_create_path_between_geo_point_and_building;
							break;
					}
					clearPointsData();
					removeStartAndEndFlagMarkers();
					directionManager.refresh();
					Toast.makeText(activity, activity.getString(errorId), Toast.LENGTH_SHORT).show();
					return;
				}

				List<List<LatLng>> dashed = new ArrayList<>();
				List<List<LatLng>> main = new ArrayList<>();
				List<LatLng> currentPolyline = new ArrayList<>();

				listOfWaypointPositionsOnRoute.clear();

				//	a frame leading to a transit ends the current polyline
				boolean isLastPolyLineConnector = false;

				// Example: A, then B with a toTransit, then connector C, then D gives main
				// [[A+B],[D]] and dashed [[C]], and only A, B and D go into the waypoint list.
				for (PathFrame frame : route) {
					if (frame.isConnector()) {
						dashed.add(new ArrayList<>(frame.getPositions()));
					} else if (frame.isShortOuterFrame()) {
						continue;
					} else {
						if (isLastPolyLineConnector) {
							isLastPolyLineConnector = false;
							main.add(currentPolyline);
							currentPolyline = new ArrayList<>();
						}
						if (frame.getToTransit() != null) {
							isLastPolyLineConnector = true;
						}
						currentPolyline.addAll(frame.getPositions());
						listOfWaypointPositionsOnRoute.addAll(frame.getPositions());
					}
				}
				main.add(currentPolyline);

				//	set connector polylines
				if (dashed.size() > 0) {
					for (List<LatLng> dash : dashed) {
						// add background line
						PolylineOptions line = new PolylineOptions();
						line.addAll(dash);
						line.color(getResources().getColor(R.color.get_directions_connector_points_background));
						line.width(30f);
						line.zIndex(5);
						line.geodesic(true);
						polylines.add(listener.getDeepZoomListener().addPolyline(line));
						// add inner line
						PolylineOptions cover = new PolylineOptions();
						cover.addAll(dash);
						cover.color(getResources().getColor(R.color.get_directions_connector_points_main));
						cover.width(4f);
						cover.zIndex(6);
						cover.geodesic(true);
						polylines.add(listener.getDeepZoomListener().addPolyline(cover));
					}
				}

				//	set main polyline
				if (main.size() > 0) {
					for (List<LatLng> points : main) {
						// add background line
						PolylineOptions line = new PolylineOptions();
						line.addAll(points);
						line.color(Color.BLUE);
						line.width(30f);
						line.zIndex(5);
						line.geodesic(true);
						polylines.add(listener.getDeepZoomListener().addPolyline(line));
						// add inner line
						PolylineOptions cover = new PolylineOptions();
						cover.addAll(points);
						cover.color(Color.WHITE);
						cover.width(4f);
						cover.zIndex(6);
						cover.geodesic(true);
						polylines.add(listener.getDeepZoomListener().addPolyline(cover));
					}
				}

				PositioningModule.get().setListOfWaypointPositionsOnRoute(listOfWaypointPositionsOnRoute);
				PositioningModule.get().setIsPathDrawn(true);

				// Outdoor mode is turned on for the two mixed modes and off for the two pure ones,
				// so positioning matches the drawn route.
				if (mode == DirectionManager.DirectionMode.INNER_OUTER_BETWEEN_TWO_BUILDINGS || mode == DirectionManager.DirectionMode.OUTER_INNER_FROM_GEO_POINT_TO_BUILDING) {
					PositioningModule.get().setOutdoorMode(true);
				} else if (mode == DirectionManager.DirectionMode.INNER_BETWEEN_TWO_POINTS || mode == DirectionManager.DirectionMode.OUTER_BETWEEN_TWO_GEO_POINTS) {
					PositioningModule.get().setOutdoorMode(false);
				}
				CApplication.BUS.post(new PathDrawnEvent(CApplication.state().selectedBuilding()));
			}
		});
	}

	/**
	 * Posts nothing when there are no polylines. The list is emptied even if no deep zoom listener
	 * was there to remove them.
	 */
	private void clearPath() {
		if (polylines.size() > 0) {
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (Polyline polyline : polylines) {
						if (deepZoomListener != null) {
							deepZoomListener.removePolyline(polyline);
						}
					}

					polylines.clear();
					PositioningModule.get().setListOfWaypointPositionsOnRoute(null);
				}
			});
		}
	}

	@Override
	public CFloor findFloor(PathFrame pathFrame) {
		if (pathFrame != null) {
			CFloor floor = super.findFloor(pathFrame);
			if (floor == null && firstBuilding != null) {
				floor = firstBuilding.getFloor(pathFrame.getFloorId());
			}
			if (floor == null && secondBuilding != null) {
				floor = secondBuilding.getFloor(pathFrame.getFloorId());
			}
			return floor;
		}
		return null;
	}

	@Override
	public void onClickTurnByTurnDetails() {
		if (turnByTurnListDialogFragment != null && !turnByTurnListDialogFragment.isAdded()) {
			turnByTurnListDialogFragment.show(getChildFragmentManager(), "TurnByTurn");
			turnByTurnListDialogFragment.setActivePathFrame(currentPathFrame);
			turnByTurnListDialogFragment.setOutdoorDirectionMode(directionTopMenu.isCombinedMode());
			turnByTurnListDialogFragment.addDataForPrinting(first, second, CApplication.state().selectedBuilding(), secondBuilding);
		}
	}

	@Override
	public IGoogleDirectionsModule.TravelMode getTravelMode() {
		if (wfmDirectionMenu != null) {
			return wfmDirectionMenu.getTravelMode();
		}
		return null;
	}

	@Override
	public Route getRoute() {
		if (directionManager != null) {
			return directionManager.getDirectionPath();
		}
		return null;
	}

	@Override
	public void onChangeDirectionMode() {
		wfmDirectionMenu.switchLeaf(1);
		wfmDirectionMenu.setVisibility(View.GONE);

		updateTravelButton();
	}

	public GetDirectionTopMenu getDirectionTopMenu() {
		return directionTopMenu;
	}

	public TurnByTurnTopMenu getTurnByTurnTopMenu() {
		return turnByTurnTopMenu;
	}

	/**
	 * Travel mode is disabled only for indoor, non-combined routes, because the indoor createWay
	 * takes no travel mode.
	 */
	private void updateTravelButton() {
		if (directionTopMenu.getMode() == GetDirectionTopMenu.DirectionMode.INDOOR) {
			if (!directionTopMenu.isCombinedMode()) {
				wfmDirectionMenu.setEnabledTravelMode(false);
			} else {
				wfmDirectionMenu.setEnabledTravelMode(true);
			}
		} else {
			wfmDirectionMenu.setEnabledTravelMode(true);
		}
	}

	public LatLng getSecondPosition() {
		return secondPosition;
	}

	/**
	 * Shortcut for the full back sequence.
	 */
	public void close() {
		onBackPressed();
	}

	public CFloor getSecondFloor() {
		return secondFloor;
	}

	public CFloorItemText getSecond() {
		return second;
	}

	/**
	 * Prefers the top menu's finish point and falls back to the stored destination only when the
	 * menu does not exist.
	 */
	public CFloorItemText getFinishPoint() {
		if (directionTopMenu != null) {
			return directionTopMenu.getFinishPoint();
		}
		return second;
	}

	/**
	 * What the host must offer. createIndoorPath relies on the Callback carried in the
	 * SwitchFloorEvent to continue building the route after the floor switch.
	 */
	public interface DirectionFragmentCallback {
		void switchFloorByDirectionMenu(SwitchFloorEvent switchFloorEvent);

		void onShowHideByDirectionMenu(ShowHideElementsEvent showHideEvent);

		void setInGetDirectionsMode(boolean mode);

		TurnByTurnTopMenu getTurnByTurnTopMenu();

		GetDirectionTopMenu getDirectionTopMenu();

		void blockFloorList(boolean selectTopButton);

	}

	@Override
	public void onSelectRoute(String routeName) {
		this.routeName = routeName;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (PositioningModule.get().isPathDrawn()) {
			PositioningModule.get().setIsPathDrawn(false);
		}
	}
}
