/*
 * Builds the map screen from child fragments and keeps them in step with the event bus, the
 * positioning observers and the host. onAttach registers this fragment, a TransitModule and a
 * TourModule on CApplication.BUS and as observers of LoadPositionDataHelper (this fragment also of
 * PositioningModule), and onDetach undoes each of those registrations. onViewCreated either
 * recovers the children by tag or adds a fresh set, then reapplies the padding, button, icon and
 * tutorial settings held in fields, so the setters work both before and after the children exist.
 * Activity results are staged in flags plus the data field and acted on in onResume. Deep-link
 * URIs are kept in pending fields and resolved later in allBuildingsLoaded and
 * onBuildingLoadedEvent.
 */
package com.melvolor.sdk.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.melvolor.sdk.BuildConfig;
import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.EpicModule;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.api.modules.v1.V1;
import com.melvolor.sdk.interfaces.IBackPressable;
import com.melvolor.sdk.internal.dialogs.LabelInfoPopupFragment;
import com.melvolor.sdk.internal.enums.Roles;
import com.melvolor.sdk.internal.events.AddItemEvent;
import com.melvolor.sdk.internal.events.BluetoothStateEvent;
import com.melvolor.sdk.internal.events.BuildingLoadedEvent;
import com.melvolor.sdk.internal.events.BuildingSelectedEvent;
import com.melvolor.sdk.internal.events.DrawPathEvent;
import com.melvolor.sdk.internal.events.FilterEvent;
import com.melvolor.sdk.internal.events.FloorChangedEvent;
import com.melvolor.sdk.internal.events.GoToBuildingEvent;
import com.melvolor.sdk.internal.events.InternetConnectionEvent;
import com.melvolor.sdk.internal.events.ItemDeletedEvent;
import com.melvolor.sdk.internal.events.LoadingViewEvent;
import com.melvolor.sdk.internal.events.ProgressDialogEvent;
import com.melvolor.sdk.internal.events.ShowDirectionMenuToLabel;
import com.melvolor.sdk.internal.events.ShowFinishDialogCheck;
import com.melvolor.sdk.internal.events.ShowHideElementsEvent;
import com.melvolor.sdk.internal.events.ShowItemDetailsEvent;
import com.melvolor.sdk.internal.events.ShowLabelPopupEvent;
import com.melvolor.sdk.internal.events.ShowPoiEvent;
import com.melvolor.sdk.internal.events.ShowProductEvent;
import com.melvolor.sdk.internal.events.SwitchFloorBySearchEvent;
import com.melvolor.sdk.internal.events.SwitchFloorEvent;
import com.melvolor.sdk.internal.events.SwitchToGPSModeEvent;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.events.TutorialCompletedEvent;
import com.melvolor.sdk.internal.events.WaypointsChangedEvent;
import com.melvolor.sdk.internal.interfaces.IDeepZoomCallback;
import com.melvolor.sdk.internal.models.PoiFilter;
import com.melvolor.sdk.internal.positioning.PositionData;
import com.melvolor.sdk.internal.positioning.PositioningModule;
import com.melvolor.sdk.internal.positioning.TourModule;
import com.melvolor.sdk.internal.positioning.TransitModule;
import com.melvolor.sdk.internal.receivers.CustomResultReceiver;
import com.melvolor.sdk.internal.services.GeocoderIntentService;
import com.melvolor.sdk.internal.ui.activities.AddFloorItemActivity;
import com.melvolor.sdk.internal.ui.activities.AdsActivity;
import com.melvolor.sdk.internal.ui.activities.BuildingFingerprintsActivity;
import com.melvolor.sdk.internal.ui.activities.CalendarActivity;
import com.melvolor.sdk.internal.ui.fragments.AddFloorFragment;
import com.melvolor.sdk.internal.ui.fragments.BasePathFragment;
import com.melvolor.sdk.internal.ui.fragments.BeaconDetailsDialogFragment;
import com.melvolor.sdk.internal.ui.fragments.BuildingsFragment;
import com.melvolor.sdk.internal.ui.fragments.EmployeeDetailsDialogFragment;
import com.melvolor.sdk.internal.ui.fragments.FloorListFragment;
import com.melvolor.sdk.internal.ui.fragments.GetDirectionsFragment;
import com.melvolor.sdk.internal.ui.fragments.HeatmarkerDetailsDialogFragment;
import com.melvolor.sdk.internal.ui.fragments.IconDetailsDialogFragment;
import com.melvolor.sdk.internal.ui.fragments.IndoorLocationFragment;
import com.melvolor.sdk.internal.ui.fragments.InterfaceFragment;
import com.melvolor.sdk.internal.ui.fragments.LabelListDialogFragment;
import com.melvolor.sdk.internal.ui.fragments.LoadPositionDataHelper;
import com.melvolor.sdk.internal.ui.fragments.MainMenuFragment;
import com.melvolor.sdk.internal.ui.fragments.ManageTourFragment;
import com.melvolor.sdk.internal.ui.fragments.ManageTransitFragment;
import com.melvolor.sdk.internal.ui.fragments.PositioningFragment;
import com.melvolor.sdk.internal.ui.fragments.ProductDetailDialogFragment;
import com.melvolor.sdk.internal.ui.fragments.RegionBoundsFragment;
import com.melvolor.sdk.internal.ui.fragments.RegionModifyDialogFragment;
import com.melvolor.sdk.internal.ui.fragments.TourFragment;
import com.melvolor.sdk.internal.ui.fragments.TrackableFragment;
import com.melvolor.sdk.internal.ui.fragments.WaypointFragment;
import com.melvolor.sdk.internal.ui.fragments.WirelessDetailsDialogFragment;
import com.melvolor.sdk.internal.ui.widgets.GetDirectionTopMenu;
import com.melvolor.sdk.internal.ui.widgets.TurnByTurnTopMenu;
import com.melvolor.sdk.internal.utils.BaseFloorItemHolder;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.internal.utils.MainDeepZoomListener;
import com.melvolor.sdk.internal.utils.MapUtils;
import com.melvolor.sdk.internal.utils.PermissionsUtils;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.internal.utils.Utils;
import com.melvolor.sdk.models.CAddress;
import com.melvolor.sdk.models.CBaseFloorItem;
import com.melvolor.sdk.models.CBeacon;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CContainer;
import com.melvolor.sdk.models.CEmployee;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CFloorItem;
import com.melvolor.sdk.models.CFloorItemText;
import com.melvolor.sdk.models.CHeatmarker;
import com.melvolor.sdk.models.CIcon;
import com.melvolor.sdk.models.CImage360Degree;
import com.melvolor.sdk.models.CLabel;
import com.melvolor.sdk.models.CMapItem;
import com.melvolor.sdk.models.CRegion;
import com.melvolor.sdk.models.CRoute;
import com.melvolor.sdk.models.CTour;
import com.melvolor.sdk.models.CUser;
import com.melvolor.sdk.models.CWifiAccessPoint;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.melvolor.sdk.ui.activities.ShopActivity;
import com.melvolor.sdk.utils.AlertDialogPaddedBuilder;
import com.melvolor.sdk.utils.BitmapFactory;
import com.melvolor.sdk.utils.DeepZoomListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.squareup.otto.Subscribe;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Future;

/**
 * Map screen that hosts the buildings map and its overlay child fragments, relays bus events to
 * them, and runs deep-link, routing and editing flows. The host activity must be an
 * AppCompatActivity that implements MelvolorFragmentCallback, because onAttach and
 * onActivityCreated cast to both. The instance is retained, so its fields outlive each view.
 */
public class MelvolorFragment extends TrackableFragment implements
		BuildingsFragment.BuildingsFragmentListener,
		InterfaceFragment.InterfaceListener, FloorListFragment.FloorListListener,
		MainMenuFragment.MenuListener, AddFloorFragment.AddFloorListener,
		IDeepZoomCallback, IBackPressable,
		com.melvolor.sdk.internal.ui.fragments.IndoorLocationFragment.IndoorCallback,
		GetDirectionsFragment.DirectionFragmentCallback, LabelInfoPopupFragment.LabelInfoPopupListener, Observer {
	/**
	 * Request codes matched in onActivityResult. REQUEST_ADD_FLOOR_ITEM is also passed to
	 * AdsActivity and AddFloorItemActivity, and REQUEST_ADD_360_DEGREE_IMAGE_FROM_CARD goes to
	 * interfaceFragment.showImportMapDialog, so those screens report back through the same
	 * dispatch.
	 */
	public static final int REQUEST_ADD_BUILDING = 10001;
	static final int REQUEST_ADD_FLOOR_ITEM = 10002;
	public static final int REQUEST_ADD_FLOOR_ITEM_REGION = 10003;
	public static final int REQUEST_ADD_BUILDING_FROM_CARD = 10004;
	public static final int REQUEST_ADD_BUILDING_FROM_CARD_EDIT = 10005;
	public static final int REQUEST_ADD_BUILDING_FROM_CARD_FLOOR = 10006;
	public static final int REQUEST_ADD_360_DEGREE_IMAGE_FROM_CARD = 10007;
	public static final int REQUEST_UPDATE_FLOOR_ITEM_REGION = 10008;
	/**
	 * Milliseconds that showIndoorUserPosition waits after a building load before it moves the
	 * camera to the indoor position.
	 */
	private static final int DELAY_BEFORE_SHOWING_USER_POSITION = 2000; //2 seconds
	/**
	 * These flags are mutable statics, so every instance shares them and they survive view
	 * recreation. IS_SHOW_BEACON is reset to true on each FloorChangedEvent, and
	 * toggleDebugOverlay reads IS_SHOW_DEBUG_OVERLAY, so callers set that flag before calling it.
	 */
	public static boolean IS_SHOW_BEACON = true;
	public static boolean IS_SHOW_DEBUG_OVERLAY = false;
	public static boolean IS_MODIFY = false;
	/**
	 * interfaceFragment, buildingsFragment, floorListFragment and mainMenuFragment are created or
	 * recovered in onViewCreated and live for the whole view.
	 */
	private InterfaceFragment interfaceFragment;
	private BuildingsFragment buildingsFragment;
	private FloorListFragment floorListFragment;
	private MainMenuFragment mainMenuFragment;
	/**
	 * The editing fragments (addFloor, positioning, regionBounds, manageTransit, manageTour) stay
	 * null unless their flow is open. canClickOnMarkers, onBackPressed and onBuildingSelectedEvent
	 * treat a non-null value as "this flow is active", so each close path must null the field
	 * after removing the fragment.
	 */
	private AddFloorFragment addFloorFragment;
	private PositioningFragment positioningFragment;
	private RegionBoundsFragment regionBoundsFragment;
	private ManageTransitFragment manageTransitFragment;
	private ManageTourFragment manageTourFragment;
	/**
	 * Inflated without a parent in inflateToolbar and attached to the root view in onViewCreated.
	 * Its context is compared with the current activity there to decide whether to rebuild it.
	 */
	private View toolbarHolder;
	private Toolbar toolbar;
	private View shadow;
	/**
	 * Host listener cast in onAttach and cleared in onDetach. Every forwarding call checks it for
	 * null because bus events can arrive around those moments.
	 */
	private MelvolorFragmentCallback callback;
	private WaypointFragment waypointFragment;
	private IndoorLocationFragment indoorLocationFragment;
	private Dialog destinationDialog;
	private GetDirectionsFragment getDirectionsFragment;
	/**
	 * Captured in onAttach and used for dialogs, intents and fragment managers. Because the
	 * instance is retained, it is refreshed on each attach.
	 */
	private FragmentActivity activity;
	/**
	 * Last GPS-mode position seen in update. While it is null, the first fix moves the camera, and
	 * onGoogleMapObtained uses it when the map appears after that fix.
	 */
	private LatLng lastLocation;
	/**
	 * addFloor, addFloorItem, addRegion and updateRegion are set in onActivityResult together with
	 * data. onResume checks addFloor, addFloorItem and addRegion in that order and consumes at
	 * most one of them per resume. updateRegion is acted on at once by deleteRegions.
	 */
	private boolean addFloor;
	private boolean addFloorItem;
	private boolean addRegion;
	private boolean updateRegion;
	/**
	 * Kept so the icon can be applied to buildingsFragment once the map exists
	 * (onGoogleMapObtained), even when setBuildingIcon ran before that.
	 */
	private BitmapDescriptor buildingIcon;
	/**
	 * Set true by createDirections, flipped by toggleGetDirections and showDirectionMenu, and set
	 * false by a consumed directions back press and by deselectBuilding. onBluetoothStateEvent
	 * reads it to decide whether directions must be closed.
	 */
	private boolean inGetDirectionsMode;
	private TourFragment tourFragment;
	private TourModule tourModule;
	private TransitModule transitModule;
	private LabelInfoPopupFragment labelInfoPopupFragment;
	/**
	 * Last values given to setPadding. They are reapplied to the children in onViewCreated and
	 * passed to ManageTransitFragment and ManageTourFragment when those are opened.
	 */
	private int paddingTop;
	private int paddingBottom;
	/**
	 * Filter last applied from the filterPoi dialog. Its four text values prefill the dialog the
	 * next time it opens.
	 */
	private PoiFilter poiFilter = new PoiFilter();
	/**
	 * When true, onActivityCreated skips the permission request and Bluetooth prompt, and update
	 * and onGoogleMapObtained never move the camera to the user's position.
	 */
	private boolean tutorialMode = false;
	/**
	 * Set by an IMAGE_360_DEGREE AddItemEvent. onActivityResult fills in the picked image URI and
	 * zoom range, hands it to BaseFloorItemHolder, then clears this field.
	 */
	private CImage360Degree image360degree;
	/**
	 * The show/icon settings from here to showSchedule are stored so onViewCreated can push them
	 * into newly created child fragments. Their setters also push them at once when the child
	 * already exists.
	 */
	private boolean showMyLocation = true;
	private boolean showLabelsList = true;
	private boolean showNoNetwork = true;
	private int libraryIcon = R.drawable.ic_local_library_white_24dp;
	private int shopCartIcon = R.drawable.ic_local_grocery_store_white_24dp;
	private boolean showDirections = true;
	private boolean showTours = true;
	private boolean showFilter = true;
	private boolean showTimeMachine = true;
	private boolean showSchedule = true;
	/**
	 * Loaded from resources in onCreate only when no setter supplied them earlier. onViewCreated
	 * passes them to interfaceFragment.
	 */
	private Drawable leafDrawable;
	private Drawable centerLeafDrawable;
	private LabelListDialogFragment labelListDialogFragment;
	/**
	 * One receiver per reverse-geocode lookup started by onSearchLabel. Each is detached and the
	 * list cleared in onStop and before the next search, so late results never touch a stale
	 * adapter.
	 */
	private List<CustomResultReceiver> addressesResultReceiver = new ArrayList<>();
	/**
	 * Single receiver reused by every place search. searchForLocation detaches its old listener
	 * before attaching a new one.
	 */
	private CustomResultReceiver placeReceiver;
	/**
	 * Intent from the latest accepted activity result. It becomes AddFloorFragment arguments,
	 * supplies the region and parent id in onResume and deleteRegions, and is nulled once its flow
	 * has consumed it.
	 */
	private Intent data;
	/**
	 * Deep-link state: the URI from onNewIntent, the department id resolved from it, and the label
	 * and building it maps to. onStop clears all four, so a request not resolved before the screen
	 * stops is dropped.
	 */
	private Uri pendingRequestedURI;
	private String pendingRequestedEpicId;
	private CLabel pendingRequestedLabel;
	private CBuilding pendingRequestedBuilding;
	/**
	 * Dialogs kept so a duplicate is not stacked and so they can be dismissed when a permission
	 * result or a label popup arrives.
	 */
	private AlertDialog permissionSettingsDialog;
	private AlertDialog turnOnBluetoothDialog;
	/**
	 * The red place marker currently on the map and the timer that removes it after 15 seconds.
	 * drawRedMarkerAtPositionWithTimer keeps at most one of each.
	 */
	private Marker marker;
	private Timer timerForRemovingMarker;
	/**
	 * Set by onSwitchFloorBySearchEvent together with switchFloorBySearchEvent. onResume replays
	 * the stored floor switch and clears both.
	 */
	private boolean isBySearch;
	/**
	 * Latched from each BuildingSelectedEvent. onBuildingLoadedEvent runs its post-load steps only
	 * while it is true and resets it, so those steps run once per selection.
	 */
	private boolean isSelected = false;
	private View logo;
	private SwitchFloorBySearchEvent switchFloorBySearchEvent;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// getActivity is non-null once super.onAttach has run. The fragment is retained, so each
		// new host activity replaces the old reference here.
		activity = getActivity();
		// Throws ClassCastException when the host does not implement MelvolorFragmentCallback.
		callback = (MelvolorFragmentCallback) activity;
		// Registration subscribes every @Subscribe method of this class to the bus. onDetach
		// unregisters, so no bus event reaches a detached fragment.
		CApplication.BUS.register(this);

		PositioningModule.get().addObserver(this);
		LoadPositionDataHelper.get().addObserver(this);

		// The modules are created only once and survive reattachment with the retained instance.
		// They are re-registered on every attach because onDetach unregisters them.
		if (transitModule == null) {
			transitModule = new TransitModule();
		}
		LoadPositionDataHelper.get().addObserver(transitModule);
		CApplication.BUS.register(transitModule);
		if (tourModule == null) {
			tourModule = new TourModule();
		}
		LoadPositionDataHelper.get().addObserver(tourModule);
		CApplication.BUS.register(tourModule);
	}

	@Override
	public void onDetach() {
		// Clears the host listener first so calls that check it stop forwarding before the
		// subscriptions are torn down. The teardown below mirrors onAttach in reverse.
		callback = null;

		CApplication.BUS.unregister(transitModule);
		LoadPositionDataHelper.get().deleteObserver(transitModule);
		CApplication.BUS.unregister(tourModule);
		LoadPositionDataHelper.get().deleteObserver(tourModule);

		PositioningModule.get().deleteObserver(this);
		LoadPositionDataHelper.get().deleteObserver(this);

		CApplication.BUS.unregister(this);
		super.onDetach();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance is not recreated with the activity, so onCreate runs once. A
		// toolbar built here is checked and rebuilt in onViewCreated when a new activity hosts the
		// fragment.
		this.setRetainInstance(true);

		// Skipped when setCenterLeafBackground or setLeafBackground supplied a drawable before
		// onCreate.
		if (centerLeafDrawable == null)
			centerLeafDrawable = getResources().getDrawable(R.drawable.button_round_blue);
		if (leafDrawable == null)
			leafDrawable = getResources().getDrawable(R.drawable.button_round_blue_small);

		// Inflated here, after onAttach has set activity, and with no title until a building is
		// selected.
		inflateToolbar(null);
	}

	private void inflateToolbar(CharSequence title) {
		// A null parent keeps the holder detached, and using the activity's inflater ties the
		// view's context to that activity, which onViewCreated compares.
		toolbarHolder = LayoutInflater.from(activity).inflate(R.layout.frame_toolbar, null);
		toolbar = toolbarHolder.findViewById(R.id.toolbar);
		shadow = toolbarHolder.findViewById(R.id.shadow);
		logo = toolbarHolder.findViewById(R.id.logo);
		toolbar.setTitle(title);
		// Starts without a navigation icon. onBuildingSelectedEvent adds a back arrow only when a
		// building is selected.
		toolbar.setNavigationIcon(null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A current user is required. Without one the screen cannot start and an
		// IllegalStateException is thrown.
		final CUser user = CUser.current();
		if (user == null) {
			throw new IllegalStateException("User not set");
		}
		// In tutorial mode neither the location permission request nor the Bluetooth prompt is
		// shown.
		if (!tutorialMode) {
			if (!PermissionsUtils.isLocationPermissionsGranted(activity)) {
				PermissionsUtils.requestFullLocationPermissions(activity);
			}
			checkBluetoothEnabledAndShowDialog(user);
		}
		if (activity != null) {
			activity.setTitle(null);

			((AppCompatActivity) activity).setSupportActionBar(toolbar);
			ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setHomeButtonEnabled(true);
			}
		}
		if ("client_one".equals("client_two")) {
			toolbar.getBackground().setAlpha(224);
		}
		// The host receives the toolbar only after it has become the support action bar, so
		// host-side changes are not overwritten by that setup.
		if (callback != null) {
			callback.onToolbarInitialized(toolbar);
		}
		// Clears any navigation icon the action bar setup may have put on the toolbar, keeping it
		// empty until a building is selected.
		toolbar.setNavigationIcon(null);
		// Sends the host a null floor name so any previously shown floor title is cleared.
		onFloorNameChanged(null);
	}
	/**
	 * Prompts only when every condition holds: BLE is supported, Bluetooth is off, the user has
	 * not yet been asked, not in tutorial mode, the fragment is attached, and no prompt is already
	 * showing. onResume calls this again, so the prompt can return on each resume while those
	 * conditions stay true.
	 */
	private void checkBluetoothEnabledAndShowDialog(CUser user){
		if (PositioningModule.get().isBLESupported(activity) &&
				!PositioningModule.get().isBluetoothEnabled(activity) && !user.askedEnableBtScan() &&
				!tutorialMode && activity != null && this.isAdded() && (turnOnBluetoothDialog == null || !turnOnBluetoothDialog.isShowing())) {

			// The dialog cannot be cancelled, so only Yes or No closes it.
			View view = View.inflate(activity, R.layout.dialog_bluetooth, null);

			turnOnBluetoothDialog = new AlertDialogPaddedBuilder(activity)
					.setTitle(R.string.caption_indoor_positioning)
					.setNegativeButton(R.string.no, null)
					.setView(view)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							turnOnBluetoothDialog.dismiss();
							// Bluetooth is requested only when location permission is already
							// granted. Otherwise Yes re-requests location permissions, and the
							// prompt can reappear on a later resume.
							if (PermissionsUtils.isLocationPermissionsGranted(activity)) {
								user.setEnableBtScan(true);
								// Stores the flag on the user and saves the user through userDao
								// before the system enable-Bluetooth screen opens.
								MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).userDao().add(user);
								Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
								startActivity(enableBtIntent);
							} else {
								PermissionsUtils.requestFullLocationPermissions(activity);
							}


						}
					})
					.setCancelable(false)
					.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Children see every result first. mainMenuFragment and getDirectionsFragment are called
		// without a null check, so this relies on onViewCreated having created them.
		mainMenuFragment.onActivityResult(requestCode, resultCode, data);
		getDirectionsFragment.onActivityResult(requestCode, resultCode, data);
		if (positioningFragment != null)
			positioningFragment.onActivityResult(requestCode, resultCode, data);

		// Results are not applied here: a flag plus data is stored and onResume performs the
		// change once the fragment is resumed.
		if (requestCode == REQUEST_ADD_BUILDING && resultCode == Activity.RESULT_OK) {
			addFloor = true;
			this.data = data;
		} else if ((requestCode == REQUEST_ADD_BUILDING_FROM_CARD || requestCode == REQUEST_ADD_BUILDING_FROM_CARD_EDIT || requestCode == REQUEST_ADD_BUILDING_FROM_CARD_FLOOR) && resultCode == Activity.RESULT_OK) {
			addFloor = true;
			this.data = data;
			// Asks to keep access to the picked document across restarts, using only the
			// read/write grant bits the result carried.
			if (activity != null && data != null && data.getData() != null)
				activity.getContentResolver().takePersistableUriPermission(data.getData(), (data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION)));
			// A missing intent cancels the pending floor flow and shows a toast instead.
			if (data == null) {
				CApplication.BUS.post(new ToastEvent("Can't load Image", Toast.LENGTH_SHORT));
				addFloor = false;
				this.data = null;
			} else {
				// The three card requests differ only in extras. Example:
				// REQUEST_ADD_BUILDING_FROM_CARD_EDIT with a selected floor adds that floor's
				// building id, floor id, the picked path and EXTRA_MODE 2, while
				// REQUEST_ADD_BUILDING_FROM_CARD adds only the path and EXTRA_MODE 0. Without a
				// selected building and floor, the floor and edit variants add no extras.
				if (requestCode == REQUEST_ADD_BUILDING_FROM_CARD) {
					Uri uri = data.getData();
					if (uri != null) {
						data.putExtra("com.melvolor.sdk.EXTRA_PATH", uri.toString());
					}
					data.putExtra("com.melvolor.sdk.EXTRA_MODE", 0);
				} else {
					CBuilding building = getSelectedBuilding();
					if (building != null) {
						CFloor floor = building.getSelectedFloor();
						if (floor != null) {
							data.putExtra("com.melvolor.sdk.EXTRA_BUILDING_ID", floor.getBuildingId());
							data.putExtra("com.melvolor.sdk.EXTRA_FLOOR_ID", floor.getServerId());

							Uri uri = data.getData();
							if (uri != null) {
								data.putExtra("com.melvolor.sdk.EXTRA_PATH", uri.toString());
							}
							data.putExtra("com.melvolor.sdk.EXTRA_MODE", requestCode == REQUEST_ADD_BUILDING_FROM_CARD_EDIT ?
									2 : 1);
						}
					}
				}
			}
		} else if ((requestCode == REQUEST_ADD_FLOOR_ITEM || requestCode == REQUEST_ADD_360_DEGREE_IMAGE_FROM_CARD) && resultCode == Activity.RESULT_OK) {
			addFloorItem = true;
			this.data = data;
			// For a 360 image, an instance is created with id 0 when the AddItemEvent flow did not
			// load one. It gets the picked URI and a zoom range of 17 to 25 and is put in
			// BaseFloorItemHolder, where onResume picks it up to open PositioningFragment.
			if (requestCode == REQUEST_ADD_360_DEGREE_IMAGE_FROM_CARD) {
				if (image360degree == null) {
					image360degree = new CImage360Degree(0);
				}
				Uri uri = data.getData();
				if (uri != null) {
					image360degree.setLocation(uri.toString());
				}
				image360degree.setMinZoom(17f);
				image360degree.setMaxZoom(25f);
				BaseFloorItemHolder.instance().put(image360degree);
				image360degree = null;
			}
		} else if (requestCode == REQUEST_ADD_FLOOR_ITEM_REGION && resultCode == Activity.RESULT_OK) {
			addRegion = true;
			this.data = data;
		} else if (requestCode == REQUEST_UPDATE_FLOOR_ITEM_REGION && resultCode == Activity.RESULT_OK) {
			updateRegion = true;
			this.data = data;
			final CRegion updatedRegion = (CRegion) data.getSerializableExtra("com.melvolor.sdk.EXTRA_REGION");
			final List<CRegion> regions = new ArrayList<>();
			regions.add(updatedRegion);
			// Runs on a new thread, so deleteRegions and its bus posts start off the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					deleteRegions(regions, true);
				}
			}).start();
		}
	}

	/**
	 * Sends all server ids in one request. On success each region is removed from the selected
	 * floor's list, the database and the map overlay. On failure the parsed error is shown in a
	 * dialog. updateRegion decides whether the region editor is reopened afterwards.
	 */
	private void deleteRegions(final List<CRegion> regions, final boolean updateRegion) {
		CApplication.BUS.post(ProgressDialogEvent.show());
		final long[] array = new long[regions.size()];
		for (int i = 0; i < regions.size(); i++) {
			array[i] = regions.get(i).getServerId();
		}
		NetworkModule.v1().regions().delete(array, new Callback<Void>() {
			@Override
			public void success(Void response) {
				// Ids without a local row are skipped, so a region already gone locally is only
				// removed on the server.
				for (long regionId : array) {
					CRegion region = CRegion.load(regionId);
					if (region != null) {
						if (!CApplication.state().selectedFloor().getRegions().isEmpty()) {
							CApplication.state().selectedFloor().getRegions().remove(region);
						}
						MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).regionsDao().delete(region);
						getDeepZoomListener().removeRegion(regionId);
					}
				}
				CApplication.BUS.post(ProgressDialogEvent.hide());
				// The reopen uses the data field, so it depends on onActivityResult having stored
				// the update result.
				if (updateRegion) {
					openRegionFragment((CRegion) data.getSerializableExtra("com.melvolor.sdk.EXTRA_REGION"),
									   data.getLongExtra("com.melvolor.sdk.EXTRA_REGION_PARENT_ID", -1), true);
				}
			}

			@Override
			public void failure(Throwable error) {
				CApplication.BUS.post(ProgressDialogEvent.hide());
				new AlertDialogPaddedBuilder(activity)
						.setMessage(NetworkModule.parseError(error))
						.setPositiveButton(R.string.ok, null)
						.show();
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request code 11003 is handled here. Every other code is passed to interfaceFragment.
		if (requestCode == 11003) {
			// close previously opened dialog
			if (permissionSettingsDialog != null && permissionSettingsDialog.isShowing()) {
				permissionSettingsDialog.dismiss();
			}
			if (turnOnBluetoothDialog != null && turnOnBluetoothDialog.isShowing()) {
				turnOnBluetoothDialog.dismiss();
			}

			// handle the case when user forbid to request permission again
			boolean isLocationDenied = false;
			boolean isBluetoothScanDenied = false;
			// Location counts as denied when ACCESS_FINE_LOCATION is denied. Bluetooth counts as
			// denied when BLUETOOTH_SCAN is denied, or BLUETOOTH_CONNECT on API 31+. Example:
			// [ACCESS_FINE_LOCATION, BLUETOOTH_SCAN] with [DENIED, GRANTED] marks only location,
			// so the location-only dialog is shown.
			for (int i = 0; i < permissions.length; i++) {
				if ((permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
					isLocationDenied = true;
				} else if ((Build.VERSION.SDK_INT >= 31 && permissions[i].equals(Manifest.permission.BLUETOOTH_CONNECT) && grantResults[i] == PackageManager.PERMISSION_DENIED) ||
						(permissions[i].equals(Manifest.permission.BLUETOOTH_SCAN) && grantResults[i] == PackageManager.PERMISSION_DENIED)) {
					isBluetoothScanDenied = true;
				}
			}
			String textMessage;
			if (activity != null) {
				// At most one dialog is shown. Both denied gives the combined message, location
				// alone gives the location message (the precise-location text on API 31+), and
				// Bluetooth alone shows a dialog only on API 31+.
				if (isLocationDenied && isBluetoothScanDenied) {
					permissionSettingsDialog = new AlertDialogPaddedBuilder(activity)
							.setTitle("")
							.setMessage(R.string.access_location_and_bluetooth_permissions)
							.setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									launchAppSettings();
								}
							})
							.setNegativeButton("Cancel", null)
							.setCancelable(false)
							.show();
				} else if (isLocationDenied) {
					textMessage = Build.VERSION.SDK_INT >= 31 ? getResources().getString(R.string.access_precise_location_permissions) :
							getResources().getString(R.string.access_location_permissions);
					permissionSettingsDialog = new AlertDialogPaddedBuilder(activity)
							.setMessage(textMessage)
							.setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									launchAppSettings();
								}
							})
							.setNegativeButton("Cancel", null)
							.setCancelable(false)
							.show();
				} else if (Build.VERSION.SDK_INT >= 31 && isBluetoothScanDenied) {
					permissionSettingsDialog = new AlertDialogPaddedBuilder(activity)
							.setMessage(R.string.access_bluetooth_location_permissions)
							.setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									launchAppSettings();
								}
							})
							.setNegativeButton("Cancel", null)
							.setCancelable(false)
							.show();
				}
			}

			// Called after every result with this code, whatever was granted.
			PositioningModule.onLocationEnableEvent(true);
		} else if (interfaceFragment != null)
			interfaceFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void launchAppSettings() {
		// Opens this app's system details page. The package: URI names the app, and NEW_TASK lets
		// the settings screen open in its own task.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Marks the user active before positioning starts.
		PositioningModule.get().userActive();
		PositioningModule.get().onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Order on resume: positioning resumes, a stored search floor switch is replayed, one
		// staged activity result is consumed, then progress and the Bluetooth prompt are handled.
		PositioningModule.get().onResume();

		// The floor switch stored by onSwitchFloorBySearchEvent is applied now, with position
		// updates paused so the user's position does not pull the map away from the searched
		// floor.
		if (isBySearch) {
			isBySearch = false;
			PositioningModule.get().setAllowPositionUpdates(false);
			if (switchFloorBySearchEvent != null) {
				onSwitchFloorEvent(new SwitchFloorEvent(switchFloorBySearchEvent.getFloor(), switchFloorBySearchEvent.getEvent()));
				switchFloorBySearchEvent = null;
			}
		}
		// The else-if chain handles one staged flag per resume. An addFloorItem result with an
		// empty holder keeps data, but its flag is already cleared.
		if (data != null) {
			if (addFloor) { // on BUILDING ADD/EDIT RESULT
				addFloor = false;
				// Starts AddFloorFragment through onAddItemEvent, which reads data's extras as
				// arguments, so data is cleared only after posting.
				CApplication.BUS.post(new AddItemEvent(true, AddItemEvent.Type.FLOOR));
				data = null;
			}
			else if (addFloorItem) { // on FLOOR ITEM ADD RESULT
				addFloorItem = false;
				// The holder is read and then cleared so the item opens in PositioningFragment
				// only once.
				CBaseFloorItem item = BaseFloorItemHolder.instance().get();
				BaseFloorItemHolder.instance().clear();
				if (item != null) {
					openPositioningFragment(item);
					data = null;
				}
			}
			else if (addRegion) { // on REGION ADD RESULT
				addRegion = false;
				openRegionFragment((CRegion) data.getSerializableExtra("com.melvolor.sdk.EXTRA_REGION"),
								   data.getLongExtra("com.melvolor.sdk.EXTRA_REGION_PARENT_ID", -1), false);
				data = null;
			}
		}
		// Any progress dialog still showing is hidden on resume once a building is selected.
		if (getSelectedBuilding() != null) {
			CApplication.BUS.post(ProgressDialogEvent.hide());
		}
		// The Bluetooth prompt is offered only after location permission is granted, because its
		// Yes button needs that permission to proceed.
		if (PermissionsUtils.isLocationPermissionsGranted(activity)) {
			CUser user = CUser.current();
			if (user != null) {
				checkBluetoothEnabledAndShowDialog(user);
			}
		}

	}

	@Override
	public void onPause() {
		PositioningModule.get().onPause();

		super.onPause();
	}

	@Override
	public void onStop() {
		// Positioning keeps running while the indoor module is active, so indoor tracking
		// continues while the screen is stopped.
		if (!PositioningModule.get().isIndoorModuleActive()) {
			PositioningModule.get().onStop();
		}
		// Detaching the listeners drops geocoder results that arrive after stop. The pending
		// deep-link fields are cleared as well.
		for (CustomResultReceiver receiver : addressesResultReceiver) {
			receiver.setResultReceiver(null);
		}
		addressesResultReceiver.clear();
		if (placeReceiver != null) {
			placeReceiver.setResultReceiver(null);
		}
		pendingRequestedURI = null;
		pendingRequestedEpicId = null;
		pendingRequestedBuilding = null;
		pendingRequestedLabel = null;

		super.onStop();
	}

	@Override
	protected String getScreenName() {
		return "Map Screen";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout has to supply the R.id.root and R.id.second_root containers used by the child
		// transactions in onViewCreated.
		View rootView = inflater.inflate(R.layout.fragment_melvolor, container, false);

		return rootView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A toolbar inflated for an earlier activity is rebuilt for the current one, keeping its
		// title and logo visibility.
		if (toolbarHolder.getContext() != activity) {
			int previousLogoVisibility = logo.getVisibility();
			inflateToolbar(toolbar.getTitle());
			logo.setVisibility(previousLogoVisibility);
		}
		// Lets the window draw the status bar background so the accent colour set next is shown.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.theme_color_accent));
		getToolbar().setBackgroundColor(getResources().getColor(R.color.theme_color_primary));

		// On restore, the framework has already recreated the children, so they are looked up by
		// tag. After the tutorial a fresh set is added instead.
		if (savedInstanceState != null && !CApplication.state().isAfterTutorial()) {
			floorListFragment = (FloorListFragment) getChildFragmentManager().findFragmentByTag("floor_list");
			buildingsFragment = (BuildingsFragment) getChildFragmentManager().findFragmentByTag("buildings");
			interfaceFragment = (InterfaceFragment) getChildFragmentManager().findFragmentByTag("interface");
			indoorLocationFragment = (IndoorLocationFragment) getChildFragmentManager().findFragmentByTag("indoor");
			waypointFragment = (WaypointFragment) getChildFragmentManager().findFragmentByTag("waypoint");
			getDirectionsFragment = (GetDirectionsFragment) getChildFragmentManager().findFragmentByTag("direction");
			tourFragment = (TourFragment) getChildFragmentManager().findFragmentByTag("tour");
			mainMenuFragment = (MainMenuFragment) getChildFragmentManager().findFragmentByTag("main_menu");
		} else {
			MainMenuFragment rootFragment = null;
			// Only hosts whose package starts with com.melvolor.app may supply their own menu
			// fragment. Otherwise, or when the host returns null, the default one is used.
			if (callback != null && activity.getPackageName().startsWith("com.melvolor.app"))
				rootFragment = callback.getMenuFragment();
			if (rootFragment == null)
				rootFragment = new MainMenuFragment();
			// buildingsFragment goes into R.id.root and the overlays into R.id.second_root in this
			// order. IndoorLocationFragment is added without a container, so it has no view on
			// screen.
			getChildFragmentManager().beginTransaction()
					// Buildings Layer
					.add(R.id.root, buildingsFragment = new BuildingsFragment(), "buildings")
					// Utility Layer
					.add(R.id.second_root, mainMenuFragment = rootFragment, "main_menu")
					.add(R.id.second_root, interfaceFragment = new InterfaceFragment(), "interface")
					.add(R.id.second_root, floorListFragment = new FloorListFragment(), "floor_list")
					.add(R.id.second_root, waypointFragment = new WaypointFragment(), "waypoint")
					.add(R.id.second_root, getDirectionsFragment = new GetDirectionsFragment(), "direction")
                    .add(R.id.second_root, tourFragment = new TourFragment(), "tour")
                    .add(indoorLocationFragment = new IndoorLocationFragment(), "indoor")
							.commit();
		}

		// add toolbar to the top layout
		if (toolbarHolder.getParent() != null) {
			((ViewGroup) toolbarHolder.getParent()).removeView(toolbarHolder);
		}
		if (view instanceof ViewGroup) {
			((ViewGroup) view).addView(toolbarHolder);
		}

		// Reapplies the stored padding, which setPadding pushes only when all five children exist.
		setPadding(paddingTop, paddingBottom);
		// A child missing after a restore makes one of these calls throw. The exception is caught
		// and each null field logged, so view creation still finishes.
		try {
			interfaceFragment.setShowMyLocationButton(showMyLocation);
			interfaceFragment.setShowLabelsListButton(showLabelsList);
			interfaceFragment.setShowNoNetworkButton(showNoNetwork);
			interfaceFragment.setCenterLeafBackground(centerLeafDrawable);
			interfaceFragment.setLeafBackground(leafDrawable);
			interfaceFragment.setTutorialMode(tutorialMode);

			mainMenuFragment.setLibraryIcon(libraryIcon);
			mainMenuFragment.setShopCartIcon(shopCartIcon);
			mainMenuFragment.setShowDirections(showDirections);
			mainMenuFragment.setShowTours(showTours);
			mainMenuFragment.setShowFilter(showFilter);
			mainMenuFragment.setShowTimeMachine(showTimeMachine);
			mainMenuFragment.setShowSchedule(showSchedule);
			mainMenuFragment.setTutorialMode(tutorialMode);

			getDirectionsFragment.setTutorialMode(tutorialMode);
			buildingsFragment.setTutorialMode(tutorialMode);
		} catch (RuntimeException e) {
			if (interfaceFragment == null)
				Log.e("MelvolorFragment", "interfaceFragment is null in MelvolorFragment");
			if (mainMenuFragment == null)
				Log.e("MelvolorFragment", "mainMenuFragment is null in MelvolorFragment");
			if (getDirectionsFragment == null)
				Log.e("MelvolorFragment", "getDirectionsFragment is null in MelvolorFragment");
			if (buildingsFragment == null)
				Log.e("MelvolorFragment", "buildingsFragment is null in MelvolorFragment");
		}
		// After the tutorial, TutorialCompletedEvent(false) is posted and any building still
		// selected is deselected, so the normal map starts from the overview.
		if (CApplication.state().isAfterTutorial() && buildingsFragment != null) {
			CApplication.BUS.post(new TutorialCompletedEvent(false));
			// deselect building if one is still selected
			if (CApplication.state().selectedBuilding() != null) {
				buildingsFragment.deselectBuilding();
			}
		}
		// Gives PositioningModule the current directions fragment, which changes each time
		// onViewCreated recovers or creates it.
		PositioningModule.get().addDirectionFragment(getDirectionsFragment);
	}

	@Subscribe
	public void onShowDirectionMenuToLabel(ShowDirectionMenuToLabel event) {
		// Opens the indoor directions menu with the event's label as destination.
		showDirectionMenu(GetDirectionTopMenu.DirectionMode.INDOOR, event.getItem());
	}

	@Subscribe
	public void onShowLabelPopupEvent(ShowLabelPopupEvent event) {
		// Labels and containers that are not shown on the map are first selected in
		// buildingsFragment.
		if ((event.getItem() instanceof CLabel && !((CLabel) event.getItem()).showOnMap()) || (event.getItem() instanceof CContainer && !((CContainer) event.getItem()).showOnMap())) {
			buildingsFragment.setSelectedItem(event.getItem());
		}
		// A popup for a different label is dismissed and dropped. One for the same label stays,
		// and the check at the visibility test below returns early for it.
		if (labelInfoPopupFragment != null && labelInfoPopupFragment.isAdded()) {
			if (labelInfoPopupFragment.getcLabel().getServerId() != event.getItem().getServerId()) {
				labelInfoPopupFragment.dismiss();
				labelInfoPopupFragment = null;
			}
		}
		// Every other dialog is closed before the popup so they do not stack.
		if (destinationDialog != null && destinationDialog.isShowing()) {
			destinationDialog.dismiss();
		}
		if (permissionSettingsDialog != null && permissionSettingsDialog.isShowing()) {
			permissionSettingsDialog.dismiss();
		}
		if (turnOnBluetoothDialog != null && turnOnBluetoothDialog.isShowing()) {
			turnOnBluetoothDialog.dismiss();
		}
		if (interfaceFragment != null && interfaceFragment.getCategoriesBottomMenu() != null && interfaceFragment.getCategoriesBottomMenu().isOpen()) {
			interfaceFragment.showHideCategoriesMenu();
		}
		if (labelListDialogFragment != null && labelListDialogFragment.isAdded()) {
			labelListDialogFragment.dismiss();
		}
		if (labelInfoPopupFragment != null && labelInfoPopupFragment.isVisible()) {
			//  if label info popup is visible return
			return;
		}
		// An active route is removed and the directions UI closed before the popup opens.
		if (PositioningModule.get().isPathDrawn()) {
			getDirectionsFragment.removePath();
			getDirectionsFragment.close();
		}
		if (getDirectionsFragment.isEnable()) {
			getDirectionsFragment.close();
		}
		if (MainDeepZoomListener.get() != null) {
			// Centres the map on the item at zoom 20 when the map listener exists.
			MainDeepZoomListener.get().animateCamera(event.getItem().getPosition(), 20f);
		}
		labelInfoPopupFragment = LabelInfoPopupFragment.newInstance((CLabel) event.getItem());
		labelInfoPopupFragment.setLabelFindListener(this);
		// Shown on the activity's fragment manager under the tag "Finish", with this fragment as
		// its listener.
		labelInfoPopupFragment.show(activity.getSupportFragmentManager(), "Finish");
		// Also drops a red marker at the item, removed again after 15 seconds.
		drawRedMarkerAtPositionWithTimer(event.getItem().getPosition());
	}

	private void showLabelInfoPopupByUri(final CLabel cLabel) {
		if (cLabel != null)
			onShowLabelPopupEvent(new ShowLabelPopupEvent(cLabel));
	}

	@Subscribe
	public void onShowFinishDialog(ShowFinishDialogCheck event) {
		// Runs only for a route whose finish point is on the floor the user is on. requireNonNull
		// throws when PositioningModule has no position floor.
		if (getDirectionsFragment != null && getDirectionsFragment.getCurrentPathFrame() != null &&
					getDirectionsFragment.getFinishPoint() != null &&
					getDirectionsFragment.getFinishPoint().getFloorId() == Objects.requireNonNull(PositioningModule.get().getPositionFloor()).getServerId()) {
			final CLabel finishLabel = (CLabel) getDirectionsFragment.getFinishPoint();
			final LatLng userPosition = PositioningModule.get().getCurrentPosition();
			if (finishLabel != null && userPosition != null) {
				final Location finish = Utils.createLocation(finishLabel.getPosition());
				final Location current = Utils.createLocation(userPosition);
				// Straight-line distance in metres, rounded. In mode 0 (the mode set by
				// SwitchToGPSModeEvent) 10 m counts as arrived, otherwise 5 m. Example: 8.4 m
				// rounds to 8, which opens the dialog in mode 0 but not in another mode.
				final int accurate = Math.round(current.distanceTo(finish));
				if (PositioningModule.get().getMode() == 0 && accurate <= 10) {
					showFinishDialog(finishLabel);
				} else if (accurate <= 5) {
					showFinishDialog(finishLabel);
				}
			}
		}
	}

	@Override
	public void loadFloorItems() {
		if (getDirectionsFragment != null) {
			getDirectionsFragment.addFloorItems();
		}
	}

	@Override
	public void switchFloorByDirectionMenu(final SwitchFloorEvent event) {
		// Unlike onFloorSelected, the floor is switched even when it is already selected, and the
		// event callback runs after the categories are refilled.
		buildingsFragment.onFloorSelected(event.getFloor(), event.getShowPoiEvent(), false);
		if (interfaceFragment != null) {
			// the categories menu has to be refreshed for the new floor
			if (interfaceFragment.isVisibleCategoriesMenu()) {
				interfaceFragment.clearCategories();
			}
			// Labels are read on the io scheduler and delivered on the main thread. onError is
			// empty, so on failure neither the categories nor the callback are updated.
			MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).labelDao().getByFloorWithRx(event.getFloor().getServerId())
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new SingleObserver<List<CLabel>>() {
						@Override
						public void onSubscribe(Disposable d) {

						}

						@Override
						public void onSuccess(List<CLabel> labels) {
							interfaceFragment.fillSpinnersOfCategories(labels);
							if (event.getCallback() != null) {
								event.getCallback().success(null);
							}
						}

						@Override
						public void onError(Throwable e) {

						}
					});

		}
	}

	@Subscribe
	public void onSwitchFloorBySearchEvent(SwitchFloorBySearchEvent event) {
		// Pauses position updates and stores the wrapped SwitchFloorEvent marked as by-search. The
		// floor itself switches when onResume replays it.
		PositioningModule.get().setAllowPositionUpdates(false);
		if (event.getEvent() != null) {
			isBySearch = true;
			event.getEvent().setBySearch(true);
			this.switchFloorBySearchEvent = event;
		}
	}

	@Subscribe
	public void onSwitchFloorEvent(SwitchFloorEvent event) {
		// A bus floor switch is a non-initial selection and goes through the same path as a floor
		// list tap.
		onFloorSelected(event.getFloor(), event.getShowPoiEvent(), false);
	}

	@Override
	public void onShowHideByDirectionMenu(ShowHideElementsEvent event) {
		// The show/hide state is forwarded straight to both children instead of over the bus.
		if (floorListFragment != null) {
			floorListFragment.onShowHideElementsEvent(event);
		}
		if (interfaceFragment != null) {
			interfaceFragment.onShowHideElementsEvent(event);
		}
	}

	@Subscribe
	public void onDrawPathEvent(DrawPathEvent event) {
		// Null floors in the event fall back to the selected floor inside createDirections.
		createDirections(event.getStart(), event.getStartFloor(), event.getFinish(), event.getFinishFloor());
	}

	@Subscribe
	public void onCheckingPositioningMode(SwitchToGPSModeEvent event) {
		// Switches to mode 0 when there is no directions fragment or it reports the user far
		// enough from the transit while routing.
		if (getDirectionsFragment == null || getDirectionsFragment.isUserFarEnoughFromTransitWhileRouting()) {
			PositioningModule.get().setPositioningMode(0);
		}
	}

	@Subscribe
	public void onShowProductEvent(ShowProductEvent event) {
		ProductDetailDialogFragment.newInstance(event.getModel(), event.getPosition()).show(activity.getSupportFragmentManager(), "ItemDetail");
	}

	@Subscribe
	public void onBuildingSelectedEvent(BuildingSelectedEvent event) {
		// Tells the host about the new selection, latches isSelected for onBuildingLoadedEvent,
		// and shows the logo and nearby-building list only while nothing is selected.
		if (callback != null && buildingsFragment != null) {
			callback.onBuildingChanged(CApplication.state().selectedBuilding());
			isSelected = event.isSelected();
			if (event.isSelected()) {
				logo.setVisibility(View.GONE);
				interfaceFragment.isNearbyBuildingsVisible(false);
			} else {
				logo.setVisibility(View.VISIBLE);
				interfaceFragment.isNearbyBuildingsVisible(true);
			}
		}
		// Any open editing flow is closed on a selection change. Each closed fragment posts
		// ShowHideElementsEvent(true) so the hidden elements come back.
		if (addFloorFragment != null) {
			getChildFragmentManager().beginTransaction().remove(addFloorFragment).commit();
			addFloorFragment = null;
		}
		if (positioningFragment != null) {
			CApplication.BUS.post(new ShowHideElementsEvent(true));
			positioningFragment.onBackPressed();
			getChildFragmentManager().beginTransaction().remove(positioningFragment).commit();
			activity.invalidateOptionsMenu();
			positioningFragment = null;
		}
		if (regionBoundsFragment != null) {
			CApplication.BUS.post(new ShowHideElementsEvent(true));
			getDeepZoomListener().removeRegions();
			getChildFragmentManager().beginTransaction().remove(regionBoundsFragment).commit();
			activity.invalidateOptionsMenu();
			regionBoundsFragment = null;
		}
		if (manageTransitFragment != null) {
			CApplication.BUS.post(new ShowHideElementsEvent(true));
			getChildFragmentManager().beginTransaction().remove(manageTransitFragment).commit();
			activity.invalidateOptionsMenu();
			manageTransitFragment = null;
		}
		if (manageTourFragment != null) {
			CApplication.BUS.post(new ShowHideElementsEvent(true));
			getChildFragmentManager().beginTransaction().remove(manageTourFragment).commit();
			activity.invalidateOptionsMenu();
			manageTourFragment = null;
		}
		if (toolbar != null) {
			// With a building selected and more than one configured building, the toolbar gets a
			// back arrow that deselects
			// and fits the camera to all configured buildings with padding 300.
			// LatLngBounds.Builder.build() throws when nothing was included, which the length
			// check rules out.
			if (BuildConfig.SDK_BUILDINGS_IDS.length > 1 && event.isSelected()) {
				toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
				toolbar.setTitle(event.getBuilding().getName());
				toolbar.setNavigationOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deselectBeforeRefresh();
						LatLngBounds.Builder builder = LatLngBounds.builder();
						for (long id : BuildConfig.SDK_BUILDINGS_IDS) {
							CBuilding building = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).buildingsDao().get(id);
							builder.include(building.getPosition());
						}
						MainDeepZoomListener deepZoomListener = MainDeepZoomListener.get();
						if (deepZoomListener != null) {
							deepZoomListener.fitBounds(builder.build().northeast, builder.build().southwest, 300);
						}
					}
				});
				logo.setVisibility(View.GONE);
			} else {
				toolbar.setNavigationIcon(null);
			}
		}
	}

	@Subscribe
	public void onBuildingLoadedEvent(BuildingLoadedEvent event) {
		// Only the first load after a selection runs these steps. isSelected is cleared at once so
		// later loads of the same building skip them.
		if (isSelected) {
			isSelected = false;
			showAlwaysOnRegions();
			// toggleIndoorNavigation throws when BLE is unsupported, hence the check.
			if (PositioningModule.get().isBLESupported(CApplication.instance())) {
				toggleIndoorNavigation();
			}

			// Order: regions first, then indoor positioning, a pending outdoor-to-indoor route,
			// heatmarker matching, the delayed camera move, waypoint refresh and hiding progress.
			checkAndCreatePath();
			searchNearestHeatmarkersForContainers();
			showIndoorUserPosition();
			CApplication.BUS.post(new WaypointsChangedEvent());
			CApplication.BUS.post(ProgressDialogEvent.hide());

			// A department id resolved before the building loaded is matched against each label's
			// comma-separated ids, trimmed. Example: "12, 34" matches "34". The break leaves only
			// the inner loop, so the last matching label in getAll order is kept.
			if (pendingRequestedEpicId != null) {
				final List<CLabel> labels = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).labelDao().getAll();
				if (!labels.isEmpty()) {
					for (CLabel label : labels) {
						if (label.getEpicDepartmentId() != null && !label.getEpicDepartmentId().isEmpty()) {
							String[] splitted = label.getEpicDepartmentId().split(",");
							for (String id : splitted) {
								if (id.trim().equals(pendingRequestedEpicId)) {
									this.pendingRequestedLabel = label;
									break;
								}
							}
						}
					}
				}
				if (pendingRequestedLabel != null) {
					CFloor floor = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).floorDao().get(pendingRequestedLabel.getFloorId());
					pendingRequestedBuilding = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).buildingsDao().get(floor.getBuildingId());
					CApplication.TRACKER.sendEvent("SDK", "SDK_LAUNCHED", pendingRequestedLabel.getText());
				}
				// Cleared whether or not a label matched, so the id is tried once per load.
				pendingRequestedEpicId = null;
			}
			// With a resolved label and building the popup opens now. When only the URI is pending
			// it is resolved here first. showLabelInfoPopupByUri ignores a null label, so nothing
			// is shown when no label matched.
			if (pendingRequestedLabel != null && pendingRequestedBuilding != null) {
				showLabelInfoPopupByUri(pendingRequestedLabel);
				pendingRequestedLabel = null;
				pendingRequestedBuilding = null;
				pendingRequestedURI = null;
			} else if (pendingRequestedLabel == null && pendingRequestedBuilding == null && pendingRequestedEpicId == null && pendingRequestedURI != null) {
				setPendingIntentRequests(pendingRequestedURI);
				showLabelInfoPopupByUri(pendingRequestedLabel);
				pendingRequestedLabel = null;
				pendingRequestedBuilding = null;
				pendingRequestedEpicId = null;
				pendingRequestedURI = null;
			}
		}
	}

	private void checkAndCreatePath() {
		// When an outdoor leg between buildings was in progress, the indoor leg starts at the
		// second building's nearest entrance on its from-floor and runs to the saved destination.
		boolean isStartedOutdoorPath = PositioningModule.get().isOutdoorPathMode();
		BasePathFragment.OutdoorData outdoorData = PositioningModule.get().getOutdoorData();
		if (isStartedOutdoorPath && outdoorData != null) {
			MelvolorFragment.this.createDirections(outdoorData.getSecondBuilding().getNearestEntrance().getPosition(),
													outdoorData.getSecondBuilding().getNearestEntrance().getFromFloor(),
													outdoorData.getSecondPosition(),
													outdoorData.getSecondFloor());
		}
	}

	private void showIndoorUserPosition() {
		// Runs on the UI thread after the delay and moves the camera only when the indoor module
		// is active and Bluetooth coordinates exist, at the listener's fake zoom.
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean isIndoorModuleActive = PositioningModule.get().isIndoorModuleActive();
				LatLng userPosition = PositioningModule.get().getBluetoothCoordinates();
				DeepZoomListener mapListener = getDeepZoomListener();
				if (isIndoorModuleActive && userPosition != null && mapListener != null) {
					mapListener.animateCamera(userPosition, mapListener.getFakeZoom());
				}
			}
		}, DELAY_BEFORE_SHOWING_USER_POSITION);
	}

	private void showAlwaysOnRegions() {
		if (buildingsFragment != null) {
			buildingsFragment.showAlwaysOnRegions();
		}
	}

	private void searchNearestHeatmarkersForContainers() {
		CBuilding selectedBuilding = getSelectedBuilding();
		if (selectedBuilding != null) {
			// Floors without containers or without heatmarkers are skipped, so their containers
			// keep their earlier nearest heatmarker.
			for (CFloor floor : selectedBuilding.getFloors()) {
				List<CContainer> containers = floor.getMainContainers();
				List<CHeatmarker> heatmarkers = floor.getHeatmarkers();
				if (!containers.isEmpty() && !heatmarkers.isEmpty()) {
					findNearest(containers, heatmarkers);
				}
			}
		}
	}

	/**
	 * For each container the closest heatmarker is kept when its MapUtils distance is under
	 * 0.0005. Example: distances 0.0007, 0.0003 and 0.0004 pick the second. When none is under the
	 * limit the container's nearest heatmarker is set to null.
	 */
	private void findNearest(List<CContainer> containers, List<CHeatmarker> heatmarkers) {
		for (CContainer container : containers) {
			CHeatmarker minHeatmarker = null;
			double minDistance = Double.MAX_VALUE;
			for (CHeatmarker heatmarker : heatmarkers) {
				double distance = MapUtils.getDistance(container.getPosition(), heatmarker.getPosition());
				if (distance < minDistance && distance < 0.0005) {
					minHeatmarker = heatmarker;
					minDistance = distance;
				}
			}
			container.setNearestHeatmarker(minHeatmarker);
		}
	}


	@Subscribe
	public void onShowItemDetailsEvent(ShowItemDetailsEvent event) {
		final CBuilding selectedBuilding = CApplication.state().selectedBuilding();
		final CMapItem item = event.getItem();
		if (item instanceof CContainer) { // Shop
			final CContainer shop = (CContainer) item;
			// Containers with sub-containers get a chooser listing each sub-container and then the
			// "view all" entry. Example: 3 sub-containers give 4 rows, and row 3 opens the whole
			// category.
			if (!shop.getSubContainers().isEmpty()) {
				final List<CMapItem> containers = new ArrayList<>(shop.getSubContainers());
				final List<String> items = new ArrayList<>();
				for (CContainer container : shop.getSubContainers()) {
					items.add(container.toString());
				}
				items.add(getString(R.string.action_view_all));

				final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.select_dialog_singlechoice, items);
				new AlertDialogPaddedBuilder(activity)
						.setMessage(R.string.caption_subcategories)
						.setAdapter(adapter, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								if (i < items.size() - 1) { // SHOW SUB CATEGORY ITEM DETAILS
									// A chosen sub-container is fed back through this method, so
									// it gets the same handling, including its own chooser.
									onShowItemDetailsEvent(new ShowItemDetailsEvent(containers.get(i)));
								} else { // SHOW CATEGORY LIST
									openContainer(shop, selectedBuilding);
								}
								dialogInterface.dismiss();
							}
						})
						.show();
			} else { // SHOW CATEGORY LIST
				openContainer(shop, selectedBuilding);
			}
		} else if (item instanceof CEmployee) { // Employee
			EmployeeDetailsDialogFragment.newInstance((CEmployee) item).show(activity.getSupportFragmentManager(), "EmployeeDetail");
		} else if (item instanceof CBeacon) { // Beacon
			BeaconDetailsDialogFragment.newInstance((CBeacon) item).show(activity.getSupportFragmentManager(), "BeaconDetail");
		} else if (item instanceof CLabel) { // Label
			onShowLabelPopupEvent(new ShowLabelPopupEvent((CLabel) item));
		} else if (item instanceof CWifiAccessPoint) {
			WirelessDetailsDialogFragment.newInstance((CWifiAccessPoint) item).show(activity.getSupportFragmentManager(), "WirelessDetail");
		} else if (item instanceof CImage360Degree) {
			final CImage360Degree model = (CImage360Degree) item;
			String url = NetworkModule.get().generateImageUrl(model.getUrl());
			CApplication.BUS.post(ProgressDialogEvent.show());
			// The progress dialog covers the load and is hidden on both outcomes. A failure also
			// shows the parsed cause as a toast.
			BitmapFactory.loadImageWithoutScalingAsync(url, new BitmapFactory.IImageLoadedCallback() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					CApplication.BUS.post(ProgressDialogEvent.hide());
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					Toast.makeText(activity, NetworkModule.parseError(failReason.getCause()), Toast.LENGTH_SHORT).show();
					CApplication.BUS.post(ProgressDialogEvent.hide());
				}
			});
		} else if (item instanceof CHeatmarker) {
			HeatmarkerDetailsDialogFragment.newInstance((CHeatmarker) item).show(activity.getSupportFragmentManager(), "HeatmarkerDetail");
		}
		// Checked on its own after the chain, not as another else-if branch.
		if (item instanceof CIcon) {
			IconDetailsDialogFragment.newInstance((CIcon) item).show(activity.getSupportFragmentManager(), "IconDetail");
		}
	}

	public void showFinishDialog(CLabel cLabel) {

		// Returns when no path is drawn or the popup is already flagged. The flag is set before
		// the dialog is built, so repeated arrival checks do not open a second one.
		if (!PositioningModule.get().isPathDrawn() || PositioningModule.get().isDestinationPopupShown()) {
			return;
		}
		PositioningModule.get().setDestinationPopupShown(true);
		// && binds tighter than ||, so the label is refreshed from the database when no dialog
		// object exists yet, or when the existing one is hidden and the label has a non-zero
		// server id.
		if (destinationDialog == null || !destinationDialog.isShowing() && cLabel != null && cLabel.getServerId() != 0) {
			CLabel label = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).labelDao().getById(cLabel.getServerId());
			if (label != null) {
				cLabel = label;
			}
		}

		// The local variable shadows the field, but createDestinationPopup assigns the field
		// itself, so the dismiss listener and buttons still reach this dialog.
		Dialog destinationDialog = createDestinationPopup(cLabel);
		destinationDialog.show();
	}

	@Override
	public void blockFloorList(boolean isBlock) {
		if (floorListFragment != null) {
			floorListFragment.blockFloorList(isBlock);
		}
	}

	/**
	 * Returns false and shows a long toast when neither Bluetooth nor GPS is on, otherwise true.
	 */
	private boolean checkDeviceFeatures() {
		if (!PositioningModule.get().isBluetoothEnabled(activity) && !PositioningModule.get().isGPSEnabled()) {
			Toast.makeText(activity, "Please enable GPS or Bluetooth to get turn-by-turn directions", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * Builds a full-screen transparent arrival dialog. Position updates stay paused while it
	 * shows. The back arrow ends the route, "create new direction" keeps the directions UI open
	 * through the showNewDirection flag, and the dismiss listener resets the shared flags on every
	 * exit.
	 */
	private Dialog createDestinationPopup(CLabel cLabel) {
		CApplication.TRACKER.sendEvent("ROUTE", "ROUTE_COMPLETED", "User location to " + cLabel.getText() + " finished in ");
		destinationDialog = new Dialog(activity);
		destinationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final View view = getLayoutInflater().inflate(R.layout.dialog_finish, null);

		Toolbar toolbar = view.findViewById(R.id.toolbar);
		// Titled with the selected building's name, so a building must be selected when the dialog
		// is built.
		toolbar.setTitle(getSelectedBuilding().getName());
		if ("client_one".equals("client_two"))
			toolbar.setNavigationIcon(R.drawable.ic_arrow_back_gray_24dp);
		else
			toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDirectionsFragment.removePath();
				getDirectionsFragment.close();
				PositioningModule.get().setDestinationPopupShown(false);
				PositioningModule.get().setAllowPositionUpdates(true);
				destinationDialog.dismiss();
			}
		});

		TextView welcomeText = view.findViewById(R.id.tv_welcome);
		TextView placeText = view.findViewById(R.id.tv_place);
		TextView reachedText = view.findViewById(R.id.tv_reached);

		placeText.setText(cLabel.getText());

		// Text shrinks in 1 sp steps from 16 sp (20 sp for the place name) down to 6 sp to fit its
		// view.
		TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(welcomeText, 6, 16, 1, TypedValue.COMPLEX_UNIT_SP);
		TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(placeText, 6, 20, 1, TypedValue.COMPLEX_UNIT_SP);
		TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(reachedText, 6, 16, 1, TypedValue.COMPLEX_UNIT_SP);

		final ImageView imageView = view.findViewById(R.id.iv_label);
		// A label without an image URL is reloaded by server id in case the stored copy has one.
		if (cLabel.getImageUrl() == null) {
			CLabel label = CLabel.load(cLabel.getServerId());
			if (label != null) {
				cLabel = label;
			}
		}
		if (cLabel.getImageUrl() != null && !cLabel.getImageUrl().equals("")) {
			final CLabel finalCLabel = cLabel;
			// The image is loaded synchronously on a worker thread with a 500×500 target size,
			// then set on the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					final Bitmap bitmap = ImageLoader.getInstance().loadImageSync(finalCLabel.getImageUrl(), new ImageSize(500, 500));
					ThreadUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				}
			}).start();
		}

		destinationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Every dismissal removes the path. The directions UI is closed unless "create new
				// direction" set showNewDirection, which is then reset along with the popup flag.
				getDirectionsFragment.removePath();
				if (!PositioningModule.get().isShowNewDirection()) {
					getDirectionsFragment.close();
				}
				if (floorListFragment != null) {
					// Unblocks the floor list, which the directions flow may have locked.
					floorListFragment.blockFloorList(false);
				}
				PositioningModule.get().setShowNewDirection(false);
				PositioningModule.get().setDestinationPopupShown(false);
				PositioningModule.get().setAllowPositionUpdates(true);
				dialog.dismiss();
				destinationDialog = null;
			}
		});

		destinationDialog.setContentView(view);
		Window dialogWindow = destinationDialog.getWindow();
		if (dialogWindow != null) {
			dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT);
			dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		}
		view.findViewById(R.id.ll_create_new_direction).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets showNewDirection before dismissing so the dismiss listener leaves the
				// directions UI open for a new route.
				getDirectionsFragment.removePath();
				PositioningModule.get().setShowNewDirection(true);
				PositioningModule.get().setDestinationPopupShown(false);
				PositioningModule.get().setAllowPositionUpdates(true);
				destinationDialog.dismiss();
			}
		});
		// Paused until one of the exits above re-enables updates.
		PositioningModule.get().setAllowPositionUpdates(false);
		return destinationDialog;
	}

	@Subscribe
	public void onLoadingViewEvent(LoadingViewEvent event) {
		// Loading, Bluetooth and connectivity events are forwarded to the host only while it is
		// attached.
		if (callback != null)
			callback.toggleLoadingView(event.isShow());
	}

	@Subscribe
	public void onBluetoothStateEvent(BluetoothStateEvent event) {
		if (callback != null)
			callback.onBluetoothStateChanged(event.isEnabled());
		// When Bluetooth turns off during waypoint editing, directions or indoor positioning,
		// indoor positioning backs out on its own. Otherwise both the directions and tour
		// fragments back out.
		if (!event.isEnabled()) {
			if (waypointFragment.isRunning() || inGetDirectionsMode || indoorLocationFragment.isIndoorPositioningEnabled()) {
				if (indoorLocationFragment.isIndoorPositioningEnabled())
					indoorLocationFragment.onBackPressed();
				else {
					getDirectionsFragment.onBackPressed();
					tourFragment.onBackPressed();
				}
			}
		}
	}

	@Subscribe
	public void onInternetConnectionEvent(InternetConnectionEvent event) {
		if (callback != null)
			callback.onConnectionStateChanged(event.isConnected());
	}

	@Override
	public void onUIRestart() {
		if (interfaceFragment != null)
			interfaceFragment.onUIRestart();
	}

	@Subscribe
	public void onAddItemEvent(AddItemEvent event) {
		// Floor events always remove any open AddFloorFragment first. On start a new one is added
		// with the staged intent's extras, or an empty bundle, and the other elements are hidden.
		if (event.getType() == AddItemEvent.Type.FLOOR) {
			if (addFloorFragment != null) {
				getChildFragmentManager().beginTransaction().remove(addFloorFragment).commit();
			}
			if (event.isStart()) {
				addFloorFragment = new AddFloorFragment();
				if (data != null) {
					addFloorFragment.setArguments(data.getExtras());
				} else {
					addFloorFragment.setArguments(new Bundle());
				}
				getChildFragmentManager().beginTransaction().add(R.id.second_root, addFloorFragment).commit();
				CApplication.BUS.post(new ShowHideElementsEvent(false, false, false, true, true));
			} else
				addFloorFragment = null;
		} else {
			if (event.isStart()) {
				// Each item type starts AddFloorItemActivity with its own mode value: LABEL 0, PIN
				// 1, EMPLOYEE 2, BEACON 3, WIRELESS 6, HEATMARKER 7. Results return as
				// REQUEST_ADD_FLOOR_ITEM.
				if (event.getType() == AddItemEvent.Type.LABEL) {
					AddFloorItemActivity.start(activity, 0, event.getItemId(), event.isCopy(), REQUEST_ADD_FLOOR_ITEM, getSelectedBuilding());
				} else if (event.getType() == AddItemEvent.Type.EMPLOYEE) {
					AddFloorItemActivity.start(activity, 2, event.getItemId(), event.isCopy(), REQUEST_ADD_FLOOR_ITEM, getSelectedBuilding());
				} else if (event.getType() == AddItemEvent.Type.BEACON) {
					AddFloorItemActivity.start(activity, 3, event.getItemId(), event.isCopy(), REQUEST_ADD_FLOOR_ITEM, getSelectedBuilding());
				} else if (event.getType() == AddItemEvent.Type.PIN) {
					AddFloorItemActivity.start(activity, 1, event.getItemId(), event.isCopy(), REQUEST_ADD_FLOOR_ITEM, getSelectedBuilding());
				} else if (event.getType() == AddItemEvent.Type.CONTAINER) {
					AddFloorItemActivity.startAddContainer(activity, getSelectedBuilding().getServerId(), event.getItemId(), event.getParentCategoryId(), event.isCopy(), REQUEST_ADD_FLOOR_ITEM);
				} else if (event.getType() == AddItemEvent.Type.REGION) {
					RegionModifyDialogFragment.newInstance(getSelectedBuilding().getServerId()).show(activity.getSupportFragmentManager(), "RegionModify");
				} else if (event.getType() == AddItemEvent.Type.WIRELESS) {
					AddFloorItemActivity.start(activity, 6, event.getItemId(), event.isCopy(), REQUEST_ADD_FLOOR_ITEM, getSelectedBuilding());
				} else if (event.getType() == AddItemEvent.Type.IMAGE_360_DEGREE) {
					// Loads the existing image and asks for a new one through the import dialog.
					// When nothing loads, the event is ignored. onActivityResult completes the
					// item.
					image360degree = CImage360Degree.load(event.getItemId());
					if (image360degree != null) {
						if (interfaceFragment != null) {
							interfaceFragment.showImportMapDialog(REQUEST_ADD_360_DEGREE_IMAGE_FROM_CARD);
						}
					}
				} else if (event.getType() == AddItemEvent.Type.HEATMARKER) {
					AddFloorItemActivity.start(activity, 7, event.getItemId(), event.isCopy(), REQUEST_ADD_FLOOR_ITEM, getSelectedBuilding());
				}
			} else {
				// On stop the hidden elements are restored and any positioning or region editor is
				// removed.
				CApplication.BUS.post(new ShowHideElementsEvent(true));
				if (positioningFragment != null) {
					getChildFragmentManager().beginTransaction().remove(positioningFragment).commit();
					positioningFragment = null;
				}
				if (regionBoundsFragment != null) {
					getChildFragmentManager().beginTransaction().remove(regionBoundsFragment).commit();
					regionBoundsFragment = null;
				}
				activity.invalidateOptionsMenu();
			}
		}
	}

	private void openContainer(final CContainer shop, final CBuilding selectedBuilding) {
		final String title;
		final String subtitle;
		// A top-level container uses its own text as title. A child uses its parent's text as
		// title and its own as subtitle.
		if (shop.getParent() == null) {
			title = shop.getText();
			subtitle = null;
		} else {
			title = shop.getParent().getText();
			subtitle = shop.getText();
		}
		ShopActivity.startActivity(activity, selectedBuilding, title, subtitle);
	}

	@Override
	public void showLabelList() {
		labelListDialogFragment = LabelListDialogFragment.getInstance();
		labelListDialogFragment.show(getChildFragmentManager(), "LabelsList");
	}

	@Override
	public void invalidateCache() {
		buildingsFragment.forceUpdate();
	}

	@Override
	public Toolbar getToolbar() {
		return toolbar;
	}

	@Override
	public View getShadow() {
		return shadow;
	}

	@Override
	public DeepZoomListener getDeepZoomListener() {
		// Null before the children exist. Callers such as deleteRegions and onGoogleMapObtained
		// use the result without a check.
		return buildingsFragment != null ? buildingsFragment.getDeepZoomListener() : null;
	}

	@Override
	public GoogleMap getGoogleMap() {
		return buildingsFragment.getGoogleMap();
	}

	@Override
	public void onFloorSelected(final CFloor floor, final ShowPoiEvent event, boolean initialSelection) {
		// The map switches only when no floor is selected or the server id differs. Re-selecting
		// the same floor skips the switch and category refresh but still handles the event below.
		if (CApplication.state().selectedFloor() == null ||
				floor.getServerId() != CApplication.state().selectedFloor().getServerId()) {
			buildingsFragment.onFloorSelected(floor, event, initialSelection);
			if (interfaceFragment != null) {
				// the categories menu has to be refreshed for the new floor
				if (interfaceFragment.isVisibleCategoriesMenu()) {
					interfaceFragment.clearCategories();
				}
				MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).labelDao().getByFloorWithRx(floor.getServerId())
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new SingleObserver<List<CLabel>>() {
							@Override
							public void onSubscribe(Disposable d) {

							}

							@Override
							public void onSuccess(List<CLabel> labels) {
								interfaceFragment.fillSpinnersOfCategories(labels);
							}

							@Override
							public void onError(Throwable e) {

							}
						});

			}
		}
		if (event != null) {
			// A home event moves the camera to its position, zoom and rotation. A by-search event
			// with an item pauses updates, reloads the label and opens its popup.
			if (event.isHome()) {
				buildingsFragment.getDeepZoomListener().animateCamera(event.getPosition(), event.getZoom(), (float) event.getRotation());
			} else if (event.isBySearch() && event.getFloorItem() != null) {
				PositioningModule.get().setAllowPositionUpdates(false);
				CLabel label = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).labelDao().getById(event.getFloorItem().getServerId());
				onShowLabelPopupEvent(new ShowLabelPopupEvent(label));
				// The popup already placed a marker at the label. This call replaces it with one
				// at the event's position and restarts the 15-second timer.
				drawRedMarkerAtPositionWithTimer(event.getPosition());
			}
		}
	}

	private void drawRedMarkerAtPositionWithTimer(LatLng position) {
		// Does nothing without a map listener. Any previous marker and its timer are removed
		// first, so only one red marker exists.
		if (MainDeepZoomListener.get() != null) {
			if (marker != null) {
				if (timerForRemovingMarker != null) {
					timerForRemovingMarker.cancel();
					timerForRemovingMarker = null;
				}
				MainDeepZoomListener.get().removeCustomMarker(marker);
			}
			marker = MainDeepZoomListener.get()
					.addCustomMarker(new MarkerOptions()
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place_red_36dp))
							.position(position)
							.zIndex(100)
							.draggable(true));

			if ("client_one".equals("client_three") ||
					"client_one".equals("client_one") || "client_one".equals("client_two")) {
				MainDeepZoomListener.get().removeCustomMarker(marker);
			}

			// placedMarker pins this call's marker, so the task removes the marker it created even
			// after a newer call has replaced the field.
			final Timer timer = new Timer();
			final Marker placedMarker = marker;
			timerForRemovingMarker = timer;
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// Cancelling the Timer inside its single run ends its background thread.
					timer.cancel();

					ThreadUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Clears the field only if no newer call has installed its own timer.
							if (timerForRemovingMarker == timer) {
								timerForRemovingMarker = null;
							}
							if (placedMarker != null) {
								if (MainDeepZoomListener.get() != null) {
									MainDeepZoomListener.get().removeCustomMarker(placedMarker);
								}
							}
						}
					});
				}
			};
			// One-shot removal after 15,000 ms.
			timerForRemovingMarker.schedule(task, 15_000L);
		}
	}

	@Override
	public void switchFloorBySearch(SwitchFloorBySearchEvent event) {
		onSwitchFloorBySearchEvent(event);
	}

	/**
	 * Builds options anchored at the icon centre, not flat, with the given position and rotation.
	 */
	private MarkerOptions getMarkerOptions(final LatLng position, final float rotation, final boolean draggable) {
		return new MarkerOptions()
				.anchor(0.5f, 0.5f)
				.position(position).rotation(rotation).flat(false).draggable(false);
	}

	@Subscribe
	public void onFloorChangedEvent(FloorChangedEvent event) {
		// Each floor change re-enables beacons, refreshes the categories when their menu is shown,
		// and redraws the always-on regions.
		IS_SHOW_BEACON = true;
		if (interfaceFragment != null && interfaceFragment.isVisibleCategoriesMenu()) {
			interfaceFragment.startShowingCategories();
		}
		if (buildingsFragment != null){
			buildingsFragment.showAlwaysOnRegions();
		}
	}

	@Subscribe
	public void onGoToBuilding(GoToBuildingEvent event) {
		buildingsFragment.onGoToBuildingEvent(event);
	}

	@Override
	public void onBuildingNameChanged(String title) {
		// An empty or null title clears both title and subtitle. Otherwise the title is set and
		// the logo hidden. The host is told in both cases.
		if (TextUtils.isEmpty(title)) {
			toolbar.setTitle(null);
			toolbar.setSubtitle(null);
		} else if (toolbar != null) {
			toolbar.setTitle(title);
			logo.setVisibility(View.GONE);
		}
		if (callback != null)
			callback.onBuildingNameChanged(title);
	}

	@Override
	public void onFloorNameChanged(String title) {
		if (callback != null)
			callback.onFloorNameChanged(title);
	}

	@Override
	public void onGoogleMapObtained(GoogleMap map) {
		// Applies an icon set through setBuildingIcon before the map existed.
		if (buildingIcon != null)
			buildingsFragment.setBuildingIcon(buildingIcon);
		// Wires the new map into the floor list, the waypoint camera listener and the indoor
		// location fragment.
		floorListFragment.subscribe(map);
		getDeepZoomListener().addOnDeepZoomCameraChangeListener(waypointFragment);
		indoorLocationFragment.onGoogleMapObtained(getDeepZoomListener());
		// When a GPS fix came in before the map, the camera moves there unless the "last_position"
		// preference is true or tutorial mode is on. Zoom is kept but raised to at least 8: a zoom
		// of 5 becomes 8, 14 stays 14.
		if (lastLocation != null && isAdded() &&
				!PreferenceManager.getDefaultSharedPreferences(activity)
						.getBoolean("last_position", false) && !tutorialMode) {
			float zoom = map.getCameraPosition().zoom;
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(lastLocation, zoom < 8 ? 8 : zoom));
		}
		if (callback != null)
			callback.onMapPrepared();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// While transits are being managed, that fragment takes every marker click. Otherwise the
		// host decides, and without a host the click is not consumed.
		if (manageTransitFragment != null)
			return manageTransitFragment.onMarkerClick(marker);
		return callback != null && callback.onMarkerClick(marker);
	}

	@Override
	public boolean canClickOnMarkers() {
		// Markers are clickable only when the host allows it and no waypoint, directions or
		// editing flow is active.
		return callback != null && callback.canClickOnMarkers() && !waypointFragment.isEnable() && !getDirectionsFragment.isEnable() && addFloorFragment == null && positioningFragment == null && regionBoundsFragment == null && manageTransitFragment == null && manageTourFragment == null;
	}

	@Override
	public void onRegionShown(CRegion region, boolean showRolesFragment) {
		if (mainMenuFragment != null) {
			mainMenuFragment.onRegionShown(region, showRolesFragment);
		}
	}

	@Override
	public void onBoundsChanged(LatLngBounds latLngBounds) {
		if (interfaceFragment != null)
			interfaceFragment.onBoundsChanged(latLngBounds);
	}

	@Override
	public boolean inDirectionsMode() {
		return getDirectionsFragment != null ? getDirectionsFragment.isEnable() : false;
	}

	@Override
	public boolean onBackPressed() {
		if (CApplication.getInstance().isLoading())
			return false;
		if (interfaceFragment != null && interfaceFragment.onBackPressed()) {
			return true;
		}
		if (addFloorFragment != null) {
			addFloorFragment.onBackPressed();
			return true;
		}
		if (positioningFragment != null) {
			// The positioning editor always asks before closing. The other editors ask only when
			// their own back handling did not consume the press.
			new AlertDialogPaddedBuilder(activity)
					.setTitle(R.string.title_attention)
					.setMessage(R.string.content_cancel_operation)
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CApplication.BUS.post(new ShowHideElementsEvent(true));
							positioningFragment.onBackPressed();
							getChildFragmentManager().beginTransaction().remove(positioningFragment).commit();
							activity.invalidateOptionsMenu();
							positioningFragment = null;
						}
					})
					.show();
			return true;
		}
		if (regionBoundsFragment != null) {
			if (!regionBoundsFragment.onBackPressed()) {
				new AlertDialogPaddedBuilder(activity)
						.setTitle(R.string.title_attention)
						.setMessage(R.string.content_cancel_operation)
						.setNegativeButton(R.string.cancel, null)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								CApplication.BUS.post(new ShowHideElementsEvent(true));
								getDeepZoomListener().removeNonAlwaysOnRegions();
								getChildFragmentManager().beginTransaction().remove(regionBoundsFragment).commit();
								activity.invalidateOptionsMenu();
								regionBoundsFragment = null;
							}
						})
						.show();
			}
			return true;
		}
		if (manageTransitFragment != null) {
			if (!manageTransitFragment.onBackPressed()) {
				new AlertDialogPaddedBuilder(activity)
						.setTitle(R.string.title_attention)
						.setMessage(R.string.content_cancel_operation)
						.setNegativeButton(R.string.cancel, null)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								CApplication.BUS.post(new ShowHideElementsEvent(true));
								getChildFragmentManager().beginTransaction().remove(manageTransitFragment).commit();
								activity.invalidateOptionsMenu();
								manageTransitFragment = null;
							}
						})
						.show();
			}
			return true;
		}
		if (manageTourFragment != null) {
			if (!manageTourFragment.onBackPressed()) {
				new AlertDialogPaddedBuilder(activity)
						.setTitle(R.string.title_attention)
						.setMessage(R.string.content_cancel_operation)
						.setNegativeButton(R.string.cancel, null)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								CApplication.BUS.post(new ShowHideElementsEvent(true));
								getChildFragmentManager().beginTransaction().remove(manageTourFragment).commit();
								activity.invalidateOptionsMenu();
								manageTourFragment = null;
							}
						})
						.show();
			}
			return true;
		}
		// A consumed directions back press also leaves directions mode.
		if (getDirectionsFragment != null && getDirectionsFragment.onBackPressed()) {
			inGetDirectionsMode = false;
			return true;
		}
		if (tourFragment != null && tourFragment.onBackPressed()) {
			return true;
		}
		if (tourModule != null && tourModule.clear()) {
			return true;
		}
		if (indoorLocationFragment != null && indoorLocationFragment.onBackPressed()) {
			return true;
		}
		// An active waypoint session asks to save or discard, and either choice ends it through
		// the waypoint fragment.
		if (waypointFragment != null && waypointFragment.isRunning()) {
			new AlertDialogPaddedBuilder(activity)
					.setTitle(R.string.title_attention)
					.setMessage("Do you want to save changes before leaving?")
					.setPositiveButton("Save", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							waypointFragment.save();
						}
					})
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							waypointFragment.exit();
						}
					})
					.show();
			return true;
		}
		// The last step deselects the building and fits the camera to every configured building
		// with 300 px padding. It returns false without a map listener, letting the host handle
		// the press.
		if (buildingsFragment != null && CApplication.state().selectedBuilding() != null) {
			deselectBeforeRefresh();
			LatLngBounds.Builder builder = LatLngBounds.builder();
			for (long id : BuildConfig.SDK_BUILDINGS_IDS) {
				CBuilding building = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).buildingsDao().get(id);
				builder.include(building.getPosition());
			}

			MainDeepZoomListener deepZoomListener = MainDeepZoomListener.get();
			if (deepZoomListener != null) {
				deepZoomListener.fitBounds(builder.build().northeast, builder.build().southwest, 300);
				return true;
			}
		}
		return false;
	}

	@Override
	public void deselectBeforeRefresh() {
		buildingsFragment.setExit(true);
		buildingsFragment.onBackPressed();
		logo.setVisibility(View.VISIBLE);
		interfaceFragment.isNearbyBuildingsVisible(true);
		toolbar.setNavigationIcon(null);
		floorListFragment.showHideFloorList(false);
	}

	@Override
	public void removeItem(CMapItem item) {
		if (buildingsFragment != null) {
			buildingsFragment.getDeepZoomListener().removeMarker(item);
		}
	}

	/**
	 * You shouldn't use this method if you're not sure that building is selected
	 *
	 * @return selected building
	 */
	public CBuilding getSelectedBuilding() {
		// Reads the shared app state, not a field here, so the result can be null whenever nothing
		// is selected.
		return CApplication.state().selectedBuilding();
	}

	public void searchForLocation() {
		final EditText searchLocationET = new EditText(activity);
		searchLocationET.setHint(R.string.search_location_tip);
		new AlertDialogPaddedBuilder(activity)
				.setTitle(R.string.search_location_header)
				.setView(searchLocationET)
				.setPositiveButton(R.string.search, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Searches only after the network check passes.
						if (CApplication.checkNetworkWithDialog(activity)) {
							searchForLocation(searchLocationET.getText().toString());
							dialog.dismiss();
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	private void searchForLocation(String locationName) {
		CApplication.BUS.post(ProgressDialogEvent.show());
		// The one receiver is reused, and its old listener is detached first so a slower earlier
		// search cannot fill this one's results.
		if (placeReceiver != null) {
			placeReceiver.setResultReceiver(null);
		} else {
			placeReceiver = new CustomResultReceiver(null);
		}
		placeReceiver.setResultReceiver(new CustomResultReceiver.OnResultReceiver() {
			@Override
			public void onReceiveResult(final int resultCode, final Bundle resultData) {
				ThreadUtils.runOnUiThread( new Runnable() {
					@Override
					public void run() {
						// Progress is hidden before the isAdded check so the dialog never stays up
						// after the fragment goes away.
						CApplication.BUS.post(ProgressDialogEvent.hide());
						if (!isAdded()) {
							return;
						}
						// Result code 0 with a non-empty list shows a chooser, and picking an
						// address posts GoToBuildingEvent for its position. Any other code or an
						// empty list shows the "no location found" toast.
						if (resultCode == 0) { // SUCCESS
							@SuppressWarnings("unchecked")
							final ArrayList<CAddress> models = (ArrayList<CAddress>) resultData.getSerializable("com.melvolor.sdk.RESULT_MODELS_KEY");
							if (models == null || models.isEmpty()) {
								CApplication.BUS.post(new ToastEvent(getString(R.string.no_location_found), Toast.LENGTH_SHORT));
							} else {
								final ArrayAdapter<CAddress> adapter = new ArrayAdapter<>(activity, android.R.layout.select_dialog_singlechoice, models);
								new AlertDialogPaddedBuilder(activity)
										.setMessage(R.string.caption_search_results)
										.setAdapter(adapter, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int i) {
												CApplication.BUS.post(new GoToBuildingEvent(models.get(i).getPosition().asLatLng()));
												dialogInterface.dismiss();
											}
										})
										.show();
							}
						} else {
							CApplication.BUS.post(new ToastEvent(getString(R.string.no_location_found), Toast.LENGTH_SHORT));
						}
					}
				});
			}
		});
		GeocoderIntentService.getPlacesByAddress(activity, locationName, placeReceiver, Locale.getDefault());
	}

	private void onSearchLabel(final List<CLabel> labels) {
		if (!isAdded()) {
			return;
		}

		// A null or empty result shows the same toast as a failed place search.
		if (labels == null || labels.isEmpty()) {
			CApplication.BUS.post(new ToastEvent(getString(R.string.no_location_found), Toast.LENGTH_SHORT));
		} else {
			final ArrayAdapter<CLabel> adapter = new ArrayAdapter<>(activity, android.R.layout.select_dialog_singlechoice, labels);
			new AlertDialogPaddedBuilder(activity)
					.setTitle(R.string.caption_search_results)
					.setAdapter(adapter, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							final CLabel label = labels.get(i);
							// A minimum zoom of 0 is raised to 15. An average zoom of 0 falls back
							// to 19.5 for the ShowPoiEvent.
							if (Float.compare(label.getMinZoom(), 0) == 0) {
								label.setMinZoom(15);
							}
							float zoomLevel = label.getAverageZoom() == 0 ? 19.5f : label.getAverageZoom();
							CApplication.BUS.post(new ShowPoiEvent(label.getFloor().getBuilding().getServerId(),
																		  label.getFloor().getServerId(),
																		  zoomLevel,
																		  label.getPosition()));
							dialogInterface.dismiss();
						}
					})
					.show();
			// Receivers from an earlier search are detached so their results cannot update this
			// adapter.
			for (CustomResultReceiver receiver : addressesResultReceiver) {
				receiver.setResultReceiver(null);
			}
			addressesResultReceiver.clear();
			for (int i = 0; i < adapter.getCount(); i++) {
				final CFloorItemText model = adapter.getItem(i);
				// Labels whose building has no address get a reverse-geocode lookup. A success
				// stores the address on that building and refreshes the list.
				if (TextUtils.isEmpty(model.getFloor().getBuilding().getAddress())) {
					CustomResultReceiver receiver = new CustomResultReceiver(null, new CustomResultReceiver.OnResultReceiver() {
						@Override
						public void onReceiveResult(final int resultCode, final Bundle resultData) {
							ThreadUtils.runOnUiThread( new Runnable() {
								@Override
								public void run() {
									if (isAdded()) {
										if (resultCode == 0) { // SUCCESS
											model.getFloor().getBuilding().setAddress(resultData.getString("com.melvolor.sdk.RESULT_ADDRESS_KEY"));
											adapter.notifyDataSetChanged();
										}
									}
								}
							});
						}
					});
					addressesResultReceiver.add(receiver);
					GeocoderIntentService.getAddressByLocation(activity, model.getPosition(), receiver, Locale.getDefault(), true);
				}
			}
		}
	}

	@Override
	public void toggleTimeMachine() {
		interfaceFragment.showHideTimeMachine();
	}

	@Override
	public void isFloorListVisible(boolean show) {
		Log.d("ShowHideFloors", "floor " + show);
		floorListFragment.showHideFloorList(show);
	}

	@Override
	public void showHideBeacons() {
		buildingsFragment.showHideBeacons();
	}

	@Override
	public void onItemDeleted(CMapItem item) {
		// The database row is deleted through the DAO for the first matching runtime type.
		// ItemDeletedEvent is posted for every item, floor item or not.
		if (item instanceof CFloorItem) {
			CFloorItem floorItem = (CFloorItem) item;
			if (item instanceof CLabel) {
				MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).labelDao().delete((CLabel) floorItem);
			} else if (item instanceof CIcon) {
				MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).iconDao().delete((CIcon) floorItem);
			} else if (item instanceof CBeacon) {
				MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).beaconsDao().delete((CBeacon) floorItem);
			} else if (item instanceof CWifiAccessPoint) {
				MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).wiFiAccessPointDao().delete((CWifiAccessPoint) floorItem);
			} else if (item instanceof CImage360Degree) {
				MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).image360DegreeDao().delete((CImage360Degree) floorItem);
			} else if (item instanceof CHeatmarker) {
				MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).heatmarkerDao().delete((CHeatmarker) floorItem);
			} else if (item instanceof CEmployee) {
				MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).employeeDao().delete((CEmployee) floorItem);
			} else if (item instanceof CContainer) {
				MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).containerDao().delete((CContainer) floorItem);
			}
		}
		CApplication.BUS.post(new ItemDeletedEvent(item));
	}

	@Override
	public void onRegionRemove(final CRegion cRegion) {
		new AlertDialogPaddedBuilder(activity)
				.setMessage("Are you want delete "
									+ cRegion.getTitle() + " region?")
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletion runs off the main thread and, unlike an update, does not reopen
						// the region editor.
						new Thread(new Runnable() {
							@Override
							public void run() {
								List<CRegion> regions = new ArrayList<>();
								regions.add(cRegion);
								deleteRegions(regions, false);
							}
						}).start();
					}
				})
				.setNegativeButton(R.string.no, null)
				.show();
	}

	public void searchForPoi() {
		// Captured when the dialog opens, so the search uses that building even if the selection
		// changes. With no building the id sent is null.
		final CBuilding building = CApplication.state().selectedBuilding();
		final EditText etName = new EditText(activity);
		etName.setHint(R.string.search_label_tip);
		// The Search button closes the dialog and starts one network search for the typed text.
		new AlertDialogPaddedBuilder(activity)
				.setTitle(R.string.search_label_title)
				.setView(etName)
				.setPositiveButton(R.string.search, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!CApplication.checkNetworkWithDialog(activity))
							return;
						CApplication.BUS.post(ProgressDialogEvent.show());
						Long buildingId = building != null ? building.getServerId() : null;
						NetworkModule.v1().labels().search(new V1.SearchPOIParamsBuilder(etName.getText().toString(), buildingId, 0).build(), new Callback<List<CLabel>>() {
							@Override
							public void success(List<CLabel> data) {
								CApplication.BUS.post(ProgressDialogEvent.hide());
								onSearchLabel(data);
							}

							@Override
							public void failure(Throwable error) {
								CApplication.BUS.post(ProgressDialogEvent.hide());
								CApplication.BUS.post(ToastEvent.from(error));
							}
						});
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	public void searchForProduct() throws IllegalStateException {
		final CBuilding selectedBuilding = CApplication.state().selectedBuilding();
		// Both checks throw before any dialog is shown: no selected building, or a building with
		// no main containers.
		if (selectedBuilding == null)
			throw new IllegalStateException("Building should be selected first");
		if (selectedBuilding.getMainContainers().isEmpty())
			throw new IllegalStateException("Building doesn't have any containers yet");
		final EditText enterMessageET = new EditText(activity);
		enterMessageET.setHint(R.string.search_product_tip);
		new AlertDialogPaddedBuilder(activity)
				.setTitle(R.string.search_product_title)
				.setView(enterMessageET)
				.setPositiveButton(R.string.search, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// ShopActivity receives the building and the raw query text.
						ShopActivity.startActivity(activity, selectedBuilding, enterMessageET.getText().toString());
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	@Override
	public void filterPoi() {
		final View view = getLayoutInflater().inflate(R.layout.dialog_label_filter, null);
		// Cannot be cancelled, so it closes only through Apply, Discard or Cancel. Apply and
		// Discard replace the stored filter and post FilterEvent. Cancel leaves it unchanged.
		final AlertDialog dialog = new AlertDialogPaddedBuilder(activity)
				.setTitle(R.string.caption_filter_poi)
				.setCancelable(false)
				.setView(view)
				.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final EditText tags = view.findViewById(R.id.etTag);
						final EditText people = view.findViewById(R.id.etPeople);
						final EditText description = view.findViewById(R.id.etDescriptionContains);
						final EditText name = view.findViewById(R.id.etNameContains);
						PoiFilter poiFilter = new PoiFilter(tags.getText().toString(),
								people.getText().toString(),
								description.getText().toString(),
								name.getText().toString());
						MelvolorFragment.this.poiFilter = poiFilter;
						CApplication.BUS.post(new FilterEvent(poiFilter));
					}
				})
				.setNeutralButton(R.string.discard, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final PoiFilter poiFilter = new PoiFilter();
						MelvolorFragment.this.poiFilter = poiFilter;
						CApplication.BUS.post(new FilterEvent(poiFilter));
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();

		final EditText tags = view.findViewById(R.id.etTag);
		// isEmpty also covers a null field, so each box gets "" instead of null.
		tags.setText(TextUtils.isEmpty(poiFilter.getTags()) ? "" : poiFilter.getTags());
		final EditText people = view.findViewById(R.id.etPeople);
		people.setText(TextUtils.isEmpty(poiFilter.getPeople()) ? "" : poiFilter.getPeople());
		final EditText description = view.findViewById(R.id.etDescriptionContains);
		description.setText(TextUtils.isEmpty(poiFilter.getDescriptionContains()) ? "" : poiFilter.getDescriptionContains());
		final EditText name = view.findViewById(R.id.etNameContains);
		name.setText(TextUtils.isEmpty(poiFilter.getNameContains()) ? "" : poiFilter.getNameContains());

		dialog.show();
	}

	@Override
	public void toggleWaypoints() {
		if (waypointFragment != null) {
			waypointFragment.toggleWaypoints();
		}
	}

	@Override
	public void editRouteWaypoints(CRoute selectedRoute) {
		if (waypointFragment != null) {
			waypointFragment.editRouteWaypoints(selectedRoute);
		}
	}

	@Override
	public void editRouteData(CRoute selectedRoute) {
		if (waypointFragment != null) {
			waypointFragment.editRouteData(selectedRoute);
		}
	}

	@Override
	public void deleteRoute(String selectedRoute) {
		if (waypointFragment != null) {
			waypointFragment.deleteRoute(selectedRoute);
		}
	}

	@Override
	public void toggleTours() {
		// Needs a selected building. Without one nothing opens.
		if (getSelectedBuilding() == null)
			return;

		final List<CTour> tours = getSelectedBuilding().getTours();
		final List<CTour> toursWithPrivacy = new ArrayList<>();
		CUser user = CUser.current();
		// Without a current user, id -1 is used for the role lookup.
		long userId = user == null ? -1 : user.getServerId();
		String role = getSelectedBuilding().getRole(userId);
		Roles userRole = Roles.getByValue(role);
		// Customer tours, and all tours when the role is unknown, are always listed. Other tours
		// are listed only when their privacy equals the user's role. Example: a leader sees
		// customer and leader tours but not member or owner ones.
		for (CTour tour : tours) {
			if (userRole != null && !tour.getPrivacy().equalsIgnoreCase(Roles.CUSTOMER.getValue())) {
				if (userRole.getValue().equalsIgnoreCase(Roles.MEMBER.getValue())
						&& tour.getPrivacy().equalsIgnoreCase(Roles.MEMBER.getValue())) {
					toursWithPrivacy.add(tour);
				}
				if (userRole.getValue().equalsIgnoreCase(Roles.LEADER.getValue())
						&& tour.getPrivacy().equalsIgnoreCase(Roles.LEADER.getValue())) {
					toursWithPrivacy.add(tour);
				}
				if (userRole.getValue().equalsIgnoreCase(Roles.OWNER.getValue())
						&& tour.getPrivacy().equalsIgnoreCase(Roles.OWNER.getValue())) {
					toursWithPrivacy.add(tour);
				}
			} else {
				toursWithPrivacy.add(tour);
			}
		}

		final ArrayAdapter<CTour> adapter = new ArrayAdapter<>(activity, android.R.layout.select_dialog_singlechoice, toursWithPrivacy);
		new AlertDialogPaddedBuilder(activity)
				.setMessage(R.string.caption_select_tour)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						tourFragment.showTour(toursWithPrivacy.get(i));
						dialogInterface.dismiss();
					}
				})
				.show();
	}

	@Override
	public void manageTransits() {
		if (getSelectedBuilding() == null)
			return;

		// Replaces any open transit manager and passes on the stored padding.
		getSelectedBuilding().applyWaypoints("Default Route", false); // get all the waypoints to set labels
		if (manageTransitFragment != null) {
			getChildFragmentManager().beginTransaction().remove(manageTransitFragment).commit();
		}
		manageTransitFragment = new ManageTransitFragment();
		manageTransitFragment.setPadding(paddingTop, paddingBottom);
		getChildFragmentManager().beginTransaction().add(R.id.second_root, manageTransitFragment, "manage_transit").commit();
	}

	@Override
	public void manageTours() {
		if (getSelectedBuilding() == null)
			return;

		// Same flow as manageTransits, for the tour manager.
		getSelectedBuilding().applyWaypoints("Default Route", false); // get all the waypoints to set labels
		if (manageTourFragment != null) {
			getChildFragmentManager().beginTransaction().remove(manageTourFragment).commit();
		}
		manageTourFragment = new ManageTourFragment();
		manageTourFragment.setPadding(paddingTop, paddingBottom);
		getChildFragmentManager().beginTransaction().add(R.id.second_root, manageTourFragment, "manage_tours").commit();
	}

	@Override
	public void showSchedule() {
		final CBuilding selectedBuilding = getSelectedBuilding();
		// Throws instead of opening the calendar when no building is selected.
		if (selectedBuilding == null) {
			throw new IllegalStateException("Building not selected");
		}
		CalendarActivity.start(activity, selectedBuilding.getServerId());
	}

	@Override
	public void showBuildingFingerprints() {
		final CBuilding selectedBuilding = getSelectedBuilding();
		if (selectedBuilding == null) {
			throw new IllegalStateException("Building not selected");
		}
		BuildingFingerprintsActivity.start(activity);
	}

	@Override
	public boolean toggleIndoorNavigation() throws IllegalStateException {
		// Throws when BLE is unsupported. While directions are shown, the directions fragment
		// switches indoor positioning to the opposite of the module's current state. Otherwise the
		// indoor location fragment toggles.
		if (!PositioningModule.get().isBLESupported(activity))
			throw new IllegalStateException("BLE not supported");
		if (getDirectionsFragment.isEnable()) {
			return getDirectionsFragment.toggleIndoorPositioning(!PositioningModule.get().isIndoorModuleActive());
		}
		return indoorLocationFragment.toggleIndoorPositioning();
	}

	@Override
	public void openBuilding() {
		Log.e("MelvolorFragment", "openBuilding() not implemented.");
	}

	@Override
	public void deselectRefresh() {
		buildingsFragment.setExit(true);
		buildingsFragment.onBackPressed();
	}

	@Override
	public boolean indoorNavigationActive() {
		// Throws without BLE. Stops indoor positioning when subscribed and starts it otherwise.
		// The result is always true.
		if (!PositioningModule.get().isBLESupported(activity))
			throw new IllegalStateException("BLE not supported");

		if (PositioningModule.get().checkIndoorSubscribe()) {
			PositioningModule.get().stopIndoor();
		} else
			PositioningModule.get().startIndoor();
		return true;
	}

	private void startIndoorPositioning() {

	}

	private void stopIndoorPositioning() {
		if (indoorPositioningTask != null) indoorPositioningTask.cancel(true);
		indoorPositioningTask = null;
	}

	private Future indoorPositioningTask;

	@Override
	public void toggleGetDirections(GetDirectionTopMenu.DirectionMode mode) {
		// An open directions session is backed out before showing the menu, and the mode flag is
		// flipped, not set.
		if (inGetDirectionsMode)
			getDirectionsFragment.onBackPressed();
		getDirectionsFragment.show(mode);
		onShowHideByDirectionMenu(new ShowHideElementsEvent(false, true, false, false, false));
		inGetDirectionsMode = !inGetDirectionsMode;
	}

	public void showDirectionMenu(GetDirectionTopMenu.DirectionMode mode, final CLabel label) {
		if (inGetDirectionsMode)
			getDirectionsFragment.onBackPressed();
		// The label's floor is loaded from the database and attached before the menu shows it.
		label.setFloor(MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).floorDao().get(label.getFloorId()));
		getDirectionsFragment.show(mode, label);
		inGetDirectionsMode = !inGetDirectionsMode;
	}

	@Override
	public void setInGetDirectionsMode(boolean inGetDirectionsMode) {
		this.inGetDirectionsMode = inGetDirectionsMode;
	}

	@Override
	public GetDirectionTopMenu getDirectionTopMenu() {
		return getDirectionsFragment != null ? getDirectionsFragment.getDirectionTopMenu() : null;
	}

	@Override
	public TurnByTurnTopMenu getTurnByTurnTopMenu() {
		return getDirectionsFragment != null ? getDirectionsFragment.getTurnByTurnTopMenu() : null;
	}

	@Override
	public void setDirectionFragmentFinishPoint(CLabel cLabel) {
		if (getDirectionsFragment != null && getDirectionsFragment.getDirectionTopMenu() != null) {
			getDirectionsFragment.getDirectionTopMenu().setFinishPoint(cLabel);
		}
	}

	@Override
	public void toggleInvisibleLabels() {
		if (buildingsFragment != null) {
			buildingsFragment.toggleInvisibleLabels();
		}
	}

	@Override
	public void showAdManager() {
		final CBuilding selectedBuilding = getSelectedBuilding();
		if (selectedBuilding != null) {
			AdsActivity.start(activity, selectedBuilding.getServerId(), REQUEST_ADD_FLOOR_ITEM);
		}
	}

	@Override
	public void toggleIndoorPosition() {
		toggleIndoorNavigation();
	}

	@Override
	public boolean isVisibleBottomMenu() {
		return interfaceFragment != null ? interfaceFragment.isVisibleCategoriesMenu() : false;
	}

	@Override
	public void showHideCategoriesBottomMenu() {
		if (interfaceFragment != null && interfaceFragment.isVisibleCategoriesMenu())
			interfaceFragment.showHideCategoriesMenu();
	}

	@Override
	public void hideDrawPathButton() {
		if (interfaceFragment != null && interfaceFragment.isVisibleDrawPathButton())
			interfaceFragment.hideDrawPathButton();
	}

	@Override
	public boolean isActiveCategoriesMenu() {
		return interfaceFragment != null ? interfaceFragment.isVisibleCategoriesMenu() : false;
	}

	@Override
	public void toggleDebugOverlay() {
		// Shows the diagnostic overlay according to IS_SHOW_DEBUG_OVERLAY, which callers set
		// before calling.
		if (IS_SHOW_DEBUG_OVERLAY)
			interfaceFragment.debugDiagnostic.setVisibility(View.VISIBLE);
		else
			interfaceFragment.debugDiagnostic.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean inGetDirectionMode() {
		return inGetDirectionsMode;
	}

	@Override
	public void allBuildingsLoaded() {
		// With no building selected, the overview elements, logo and nearby list are shown.
		if (CApplication.state().selectedBuilding() == null) {
			interfaceFragment.onShowHideElementsEvent(new ShowHideElementsEvent(true, false, false, false, true));
			logo.setVisibility(View.VISIBLE);
			interfaceFragment.isNearbyBuildingsVisible(true);
		}
		// A resolved deep link moves to its building. The label popup follows in
		// onBuildingLoadedEvent once the selection loads. A URI still unresolved is resolved now
		// that building data exists.
		if (pendingRequestedLabel != null && pendingRequestedBuilding != null) {
			onGoToBuilding(new GoToBuildingEvent(pendingRequestedBuilding.getServerId(), pendingRequestedBuilding.getPosition()));
		} else if (pendingRequestedLabel == null && pendingRequestedBuilding == null && pendingRequestedURI != null) {
			setPendingIntentRequests(pendingRequestedURI);
			if (pendingRequestedBuilding != null) {
				onGoToBuilding(new GoToBuildingEvent(pendingRequestedBuilding.getServerId(), pendingRequestedBuilding.getPosition()));
			}
		}
	}

	public void createDirections(LatLng start, CFloor startFloor, LatLng finish, CFloor finishFloor) {
		// Null floors fall back to the selected building's selected floor. Without either, no
		// route is drawn.
		if (startFloor == null && getSelectedBuilding() != null)
			startFloor = getSelectedBuilding().getSelectedFloor();
		if (finishFloor == null && getSelectedBuilding() != null)
			finishFloor = getSelectedBuilding().getSelectedFloor();
		if (startFloor == null || finishFloor == null)
			return;
		// Shows the indoor menu before building the route so the route has its UI, then enters
		// directions mode.
		getDirectionsFragment.show(GetDirectionTopMenu.DirectionMode.INDOOR);
		getDirectionsFragment.createDirections(start, startFloor, finish, finishFloor);
		inGetDirectionsMode = true;
	}

	public void onNewIntent(Intent intent) {
		final Uri uri = intent.getData();

		// Only URIs with a non-empty query are kept. Resolution is tried at once and again after
		// buildings load, in case the labels are not stored yet.
		if (uri != null && !TextUtils.isEmpty(uri.getQuery())) {
			pendingRequestedURI = uri;
			setPendingIntentRequests(pendingRequestedURI);
		}
	}

	private void setPendingIntentRequests(final Uri uri) {
		// Three paths: an already-known department id is matched against labels; a URI with both
		// iss and launch parameters is turned into an id by EpicModule and then matched; any other
		// URI is matched by its query through labelDao().getByUrl. Each match also sets the
		// building from the label's floor and sends a tracker event.
		if (pendingRequestedEpicId != null) {
			final List<CLabel> labels = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).labelDao().getAll();
			if (!labels.isEmpty()) {
				for (CLabel label : labels) {
					if (label.getEpicDepartmentId() != null && !label.getEpicDepartmentId().isEmpty()) {
						String[] splitted = label.getEpicDepartmentId().split(",");
						for (String id : splitted) {
							if (id.trim().equals(pendingRequestedEpicId)) {
								this.pendingRequestedLabel = label;
								break;
							}
						}
					}
				}
				if (pendingRequestedLabel != null) {
					CFloor floor = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).floorDao().get(pendingRequestedLabel.getFloorId());
					pendingRequestedBuilding = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).buildingsDao().get(floor.getBuildingId());
					CApplication.TRACKER.sendEvent("SDK", "SDK_LAUNCHED", pendingRequestedLabel.getText());
				}
			}
		} else if (uri.getQueryParameter("iss") != null && uri.getQueryParameter("launch") != null && pendingRequestedEpicId == null) {
			final String epicDepartmentId = EpicModule.getEpicDepartmentIdFromPatientContext(uri.getQueryParameter("iss"), uri.getQueryParameter("launch"));
			// When no id can be resolved, the request is logged and dropped, leaving the pending
			// fields unchanged.
			if (epicDepartmentId == null) {
				Log.e("MelvolorFragment", "Unable to complete Epic request.");
				return;
			} else {
				pendingRequestedEpicId = epicDepartmentId;
			}

			final List<CLabel> labels = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).labelDao().getAll();
			if (!labels.isEmpty()) {
				for (CLabel label : labels) {
					if (label.getEpicDepartmentId() != null && !label.getEpicDepartmentId().isEmpty()) {
						String[] splitted = label.getEpicDepartmentId().split(",");
						for (String id : splitted) {
							if (id.trim().equals(epicDepartmentId)) {
								this.pendingRequestedLabel = label;
								break;
							}
						}
					}
				}
				if (pendingRequestedLabel != null) {
					CFloor floor = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).floorDao().get(pendingRequestedLabel.getFloorId());
					pendingRequestedBuilding = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).buildingsDao().get(floor.getBuildingId());
					CApplication.TRACKER.sendEvent("SDK", "SDK_LAUNCHED", pendingRequestedLabel.getText());
				}
			}
		} else {
			if ("client_one".equals("client_two")) {
				pendingRequestedLabel = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).labelDao().getByUrl(uri.toString());
			} else {
				pendingRequestedLabel = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).labelDao().getByUrl(uri.getQuery());
			}
			if (pendingRequestedLabel != null) {
				CFloor floor = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).floorDao().get(pendingRequestedLabel.getFloorId());
				pendingRequestedBuilding = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).buildingsDao().get(floor.getBuildingId());
				CApplication.TRACKER.sendEvent("SDK", "SDK_LAUNCHED", uri.toString());
			}
		}
	}

	public void setPadding(int top, int bottom) {
		// The values are always stored but pushed only when all five children exist. Otherwise
		// onViewCreated applies them.
		paddingTop = top;
		paddingBottom = bottom;
		if (floorListFragment != null && interfaceFragment != null && buildingsFragment != null && waypointFragment != null &&
				getDirectionsFragment != null) {
			floorListFragment.setPadding(top, bottom);
			interfaceFragment.setPadding(top, bottom);
			buildingsFragment.setPadding(top, bottom);
			waypointFragment.setPadding(top, bottom);
			getDirectionsFragment.setPadding(top, bottom);
		}
	}

	/**
	 * Stored for onGoogleMapObtained and pushed at once when buildingsFragment exists.
	 */
	public void setBuildingIcon(BitmapDescriptor buildingIcon) {
		this.buildingIcon = buildingIcon;
		if (buildingsFragment != null)
			buildingsFragment.setBuildingIcon(buildingIcon);
	}

	/**
	 * Each setter below stores its value for onViewCreated and pushes it at once when the target
	 * child exists.
	 */
	public void setShowMyLocationButton(boolean showMyLocation) {
		this.showMyLocation = showMyLocation;
		if (interfaceFragment != null) {
			interfaceFragment.setShowMyLocationButton(showMyLocation);
		}
	}

	public void setShowLabelsListButton(boolean showLabelsList) {
		this.showLabelsList = showLabelsList;
		if (interfaceFragment != null) {
			interfaceFragment.setShowLabelsListButton(showLabelsList);
		}
	}

	public void setShowNoNetworkButton(boolean showNoNetworkButton) {
		this.showNoNetwork = showNoNetworkButton;
		if (interfaceFragment != null) {
			interfaceFragment.setShowNoNetworkButton(showNoNetworkButton);
		}
	}

	public void setLibraryIcon(int libraryIcon) {
		this.libraryIcon = libraryIcon;
		if (mainMenuFragment != null) {
			mainMenuFragment.setLibraryIcon(libraryIcon);
		}
	}

	public void setShopCartIcon(int shopCartIcon) {
		this.shopCartIcon = shopCartIcon;
		if (mainMenuFragment != null) {
			mainMenuFragment.setShopCartIcon(shopCartIcon);
		}
	}

	public void setShowDirections(boolean showDirections) {
		this.showDirections = showDirections;
		if (mainMenuFragment != null) {
			mainMenuFragment.setShowDirections(showDirections);
		}
	}

	public void setShowTours(boolean showTours) {
		this.showTours = showTours;
		if (mainMenuFragment != null) {
			mainMenuFragment.setShowTours(showTours);
		}
	}

	public void setShowSchedule(boolean showSchedule) {
		this.showSchedule = showSchedule;
		if (mainMenuFragment != null) {
			mainMenuFragment.setShowSchedule(showSchedule);
		}
	}

	public void setShowTimeMachine(boolean showTimeMachine) {
		this.showTimeMachine = showTimeMachine;
		if (mainMenuFragment != null) {
			mainMenuFragment.setShowTimeMachine(showTimeMachine);
		}
	}

	public void setShowFilter(boolean showFilter) {
		this.showFilter = showFilter;
		if (mainMenuFragment != null) {
			mainMenuFragment.setShowFilter(showFilter);
		}
	}

	public void setLeafBackground(int drawableId) {
		// getResources throws IllegalStateException when the fragment is not attached, so the
		// resource-id overloads only work while attached.
		setLeafBackground(getResources().getDrawable(drawableId));
	}

	public void setCenterLeafBackground(int drawableId) {
		setCenterLeafBackground(getResources().getDrawable(drawableId));
	}

	public void setLeafBackground(Drawable leafDrawable) {
		this.leafDrawable = leafDrawable;
		if (interfaceFragment != null)
			interfaceFragment.setLeafBackground(leafDrawable);
	}

	public void setCenterLeafBackground(Drawable centerLeafDrawable) {
		this.centerLeafDrawable = centerLeafDrawable;
		if (interfaceFragment != null)
			interfaceFragment.setCenterLeafBackground(centerLeafDrawable);
	}

	public void forceUpdate() {
		buildingsFragment.forceUpdate();
	}

	@Override
	public boolean onActionDone() {
		// Saves the floor when the add-floor flow is open. Otherwise reports the action as not
		// handled.
		if (addFloorFragment != null) {
			addFloorFragment.saveFloor();
			return true;
		}
		return false;
	}

	private void openPositioningFragment(CBaseFloorItem item) {
		// Hides the other elements, replaces any previous positioning editor, and adds the new one
		// under the tag "positioning".
		CApplication.BUS.post(new ShowHideElementsEvent(false, true, false, true, true));
		if (positioningFragment != null) {
			getChildFragmentManager().beginTransaction().remove(positioningFragment).commit();
		}
		positioningFragment = PositioningFragment.newInstance(item);
		getChildFragmentManager().beginTransaction().add(R.id.second_root, positioningFragment, "positioning").commit();
	}

	private void openRegionFragment(CRegion item, long parentId, boolean updateRegion) {
		CApplication.BUS.post(new ShowHideElementsEvent(false, false, false, false, true));
		if (regionBoundsFragment != null) {
			getChildFragmentManager().beginTransaction().remove(regionBoundsFragment).commit();
		}
		// The update flag selects the RegionBoundsFragment factory overload.
		if (updateRegion) {
			regionBoundsFragment = RegionBoundsFragment.newInstance(item, parentId, updateRegion);
		} else {
			regionBoundsFragment = RegionBoundsFragment.newInstance(item, parentId);
		}
		getChildFragmentManager().beginTransaction()
				.add(R.id.second_root, regionBoundsFragment, "region").commit();
	}

	@Override
	public void update(Observable o, Object arg) {
		// PositioningModule sends the mode as an Integer argument. In mode 0 with a position and
		// outside tutorial mode, the first fix moves the camera (zoom kept, raised to at least 8)
		// unless the "last_position" preference is true, and every such fix is stored.
		if (o instanceof PositioningModule) {
			PositioningModule positioningModule = (PositioningModule) o;
			int positionMode = (int) arg;
			LatLng position = positioningModule.getPosition();
			if (positionMode == 0 && position != null && !tutorialMode) {
				if (lastLocation == null && isAdded()
						&& !PreferenceManager.getDefaultSharedPreferences(activity)
						.getBoolean("last_position", false)) {
					GoogleMap map = getGoogleMap();
					if (map != null) {
						float zoom = map.getCameraPosition().zoom;
						map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, zoom < 8 ? 8 : zoom));
					}
				}
				lastLocation = position;
			}
		} else if (o instanceof LoadPositionDataHelper) {
			// Passes the current building's per-floor position data to the directions and tour
			// fragments when it is available.
			LoadPositionDataHelper dataHelper = (LoadPositionDataHelper) o;
			ArrayList<PositionData> floorIdPositionDataMapCurrentBuilding = dataHelper.getFloorIdPositionDataMapCurrentBuilding();
			if (floorIdPositionDataMapCurrentBuilding != null) {
				if (getDirectionsFragment != null)
					getDirectionsFragment.setFloorIdPositionDataMap(floorIdPositionDataMapCurrentBuilding);
				if (tourFragment != null)
					tourFragment.setFloorIdPositionDataMap(floorIdPositionDataMapCurrentBuilding);
			}
		}
	}

	public void setTutorialMode(boolean tutorialMode) {
		// Stored for onViewCreated and pushed at once to each child that exists.
		this.tutorialMode = tutorialMode;
		if (interfaceFragment != null) {
			interfaceFragment.setTutorialMode(tutorialMode);
		}
		if (mainMenuFragment != null) {
			mainMenuFragment.setTutorialMode(tutorialMode);
		}
		if (getDirectionsFragment != null) {
			getDirectionsFragment.setTutorialMode(tutorialMode);
		}
		if (buildingsFragment != null) {
			buildingsFragment.setTutorialMode(tutorialMode);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The projection is refreshed before super handles the change.
		GoogleMap googleMap = getGoogleMap();
		if (googleMap != null) {
			CApplication.state().getProjection(googleMap, true);
		}
		super.onConfigurationChanged(newConfig);
		// This callback runs when the host handles the change itself and views are not
		// re-inflated, so the toolbar height and text styles are reapplied from the current
		// resources.
		ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
		int height = (int) getResources().getDimension(R.dimen.action_bar_default_height_material);
		toolbar.setMinimumHeight(height);
		layoutParams.height = height;
		toolbar.setLayoutParams(layoutParams);
		toolbar.setTitleTextAppearance(activity, R.style.ToolbarTitle);
		toolbar.setSubtitleTextAppearance(activity, R.style.ToolbarSubtitle);
		toolbar.invalidate();
	}

	public void deselectBuilding() {
		// Tears down every mode: selection, editors, directions, tours, indoor positioning,
		// waypoints and product search. Then the toolbar title and subtitle are cleared.
		if (buildingsFragment != null) {
			buildingsFragment.deselectBuilding();
		}
		if (interfaceFragment != null) {
			interfaceFragment.onBackPressed();
		}
		if (addFloorFragment != null) {
			addFloorFragment.onBackPressed();
		}
		if (positioningFragment != null) {
			CApplication.BUS.post(new ShowHideElementsEvent(true));
			positioningFragment.onBackPressed();
			getChildFragmentManager().beginTransaction().remove(positioningFragment).commit();
			activity.invalidateOptionsMenu();
			positioningFragment = null;
		}
		if (regionBoundsFragment != null) {
			CApplication.BUS.post(new ShowHideElementsEvent(true));
			getDeepZoomListener().removeRegions();
			getChildFragmentManager().beginTransaction().remove(regionBoundsFragment).commit();
			activity.invalidateOptionsMenu();
			regionBoundsFragment = null;
		}
		if (manageTransitFragment != null) {
			CApplication.BUS.post(new ShowHideElementsEvent(true));
			getChildFragmentManager().beginTransaction().remove(manageTransitFragment).commit();
			activity.invalidateOptionsMenu();
			manageTransitFragment = null;
		}
		if (manageTourFragment != null) {
			CApplication.BUS.post(new ShowHideElementsEvent(true));
			getChildFragmentManager().beginTransaction().remove(manageTourFragment).commit();
			activity.invalidateOptionsMenu();
			manageTourFragment = null;
		}
		getDirectionsFragment.forceExit();
		inGetDirectionsMode = false;
		tourFragment.onBackPressed();
		tourModule.clear();
		indoorLocationFragment.onBackPressed();
		waypointFragment.exit();
		buildingsFragment.onBackPressed();
		// The cast assumes the buildings fragment's listener is a MainDeepZoomListener.
		MainDeepZoomListener deepZoomListener = (MainDeepZoomListener) getDeepZoomListener();
		if (deepZoomListener != null) {
			deepZoomListener.cancelProductSearch();
		}
		toolbar.setTitle(null);
		toolbar.setSubtitle(null);
	}

	public void cancelBuildingTask(boolean allowDropCache) {
		if (buildingsFragment != null) {
			buildingsFragment.cancelBuildingTask(allowDropCache);
		}
	}

	/**
	 * Every method has a default, so hosts override only what they need. getMenuFragment is
	 * consulted only for com.melvolor.app packages.
	 */
	public interface MelvolorFragmentCallback {
		default void onBuildingChanged(CBuilding building) {
		}

		default void onBuildingNameChanged(String buildingName) {
		}

		default void onBluetoothStateChanged(boolean enabled) {
		}

		default void onConnectionStateChanged(boolean enabled) {
		}

		default void onFloorNameChanged(String buildingName) {
		}

		/**
		 * Returning null, or a host package not starting with com.melvolor.app, makes
		 * onViewCreated use the default MainMenuFragment.
		 */
		@Nullable
		default MainMenuFragment getMenuFragment() {
			return null;
		}

		default void toggleLoadingView(boolean show) {
		}

		/**
		 * Returning false leaves marker clicks unconsumed.
		 */
		default boolean onMarkerClick(Marker marker) {
			return false;
		}

		/**
		 * Only one of the conditions checked by canClickOnMarkers. The fragment still blocks
		 * clicks while any of its flows is active.
		 */
		default boolean canClickOnMarkers() {
			return true;
		}

		default void onMapPrepared() {
		}

		default void onToolbarInitialized(Toolbar toolbar) {
		}
	}
}
