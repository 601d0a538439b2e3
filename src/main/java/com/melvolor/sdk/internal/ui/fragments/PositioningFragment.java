/*
 * Runs the screen where a floor item is placed on the indoor map and then saved to the server and
 * to the local database. The item arrives through BaseFloorItemHolder and a preview view sits over
 * the map. Each press of the next menu action drives a small step machine kept in step: place the
 * item, then optionally pick a minimum and maximum zoom, a single zoom, or a beacon's custom
 * location. onComplete picks a createUpdate method by item type, and each of their callbacks ends
 * in onSuccess or onException. Two seek-bar controllers resize the preview, and a horizontal pin
 * list lets an icon pick or upload its image.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.ModuleIcons;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.interfaces.IBackPressable;
import com.melvolor.sdk.internal.api.modules.v1.AdaptiveDisplaysModuleV1;
import com.melvolor.sdk.internal.events.AddItemEvent;
import com.melvolor.sdk.internal.events.BeaconsLoadedEvent;
import com.melvolor.sdk.internal.events.ContainersLoadedEvent;
import com.melvolor.sdk.internal.events.ItemAddedEvent;
import com.melvolor.sdk.internal.events.LoadingViewEvent;
import com.melvolor.sdk.internal.events.ProgressDialogEvent;
import com.melvolor.sdk.internal.events.ShowHideElementsEvent;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.interfaces.IDeepZoomCallback;
import com.melvolor.sdk.internal.positioning.CBehaviorCustomLocation;
import com.melvolor.sdk.internal.positioning.CBehaviorFactory;
import com.melvolor.sdk.internal.ui.widgets.VerticalSeekBar;
import com.melvolor.sdk.internal.utils.AnimationUtils;
import com.melvolor.sdk.internal.utils.AsyncTaskEx;
import com.melvolor.sdk.internal.utils.BaseFloorItemHolder;
import com.melvolor.sdk.internal.utils.ImageUtils;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.internal.utils.MapUtils;
import com.melvolor.sdk.internal.utils.Utils;
import com.melvolor.sdk.models.CAdaptiveDisplay;
import com.melvolor.sdk.models.CBaseFloorItem;
import com.melvolor.sdk.models.CBeacon;
import com.melvolor.sdk.models.CContainer;
import com.melvolor.sdk.models.CEmployee;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CFloorItem;
import com.melvolor.sdk.models.CFloorItemIcon;
import com.melvolor.sdk.models.CFloorItemText;
import com.melvolor.sdk.models.CHeatmarker;
import com.melvolor.sdk.models.CIcon;
import com.melvolor.sdk.models.CImage360Degree;
import com.melvolor.sdk.models.CLabel;
import com.melvolor.sdk.models.CLatLng;
import com.melvolor.sdk.models.CWifiAccessPoint;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.melvolor.sdk.utils.AlertDialogPaddedBuilder;
import com.melvolor.sdk.utils.BitmapFactory;
import com.melvolor.sdk.utils.DeepZoomListener;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Also handles back presses, through onBackPressed, by taking back whatever preview or marker it
 * placed on the map.
 */
public class PositioningFragment extends Fragment implements IBackPressable {

    public static final String EXTRA_IMAGE_UPDATED = "com.melvolor.sdk.EXTRA_IMAGE_UPDATED";

    /**
     * Steps kept in step. STEP_POSITION has no case of its own in goToStep and falls to the
     * default branch. STEP_MIN_ZOOM leads to STEP_MAX_ZOOM, which may lead to
     * STEP_CUSTOM_LOCATION. STEP_AVERAGE_ZOOM sets one zoom that is used as both minimum and
     * maximum.
     */
    private static final int STEP_POSITION = 1;
    private static final int STEP_MIN_ZOOM = 2;
    private static final int STEP_MAX_ZOOM = 3;
    private static final int STEP_CUSTOM_LOCATION = 4;
    private static final int STEP_AVERAGE_ZOOM = 5;

    /**
     * Request code for the image picker opened by btnUpload; onActivityResult acts only on results
     * that carry this code together with RESULT_OK.
     */
    private static final int UPLOAD_IMAGE_REQUEST_CODE = 3456;

    /**
     * Vertical bar that sizes the preview. Its listener is a LabelSizeController for text items,
     * and it is replaced by an IconSizeController once a pin image is chosen.
     */
    private VerticalSeekBar scaleSeekbar;

    /**
     * Current step. It starts at 0, which matches no constant, so the first
     * goToStep(STEP_POSITION) call is never skipped by the equality check there.
     */
    private int step;

    /**
     * Parent fragment or host activity, set in onAttach and cleared in onDetach. It gives access
     * to the GoogleMap and to the DeepZoomListener used for every marker and overlay change made
     * here.
     */
    private IDeepZoomCallback listener;

    /**
     * Item being placed, taken from BaseFloorItemHolder in onViewCreated. When the holder was
     * empty it stays null, and no step is entered.
     */
    private CBaseFloorItem floorItem;

    /**
     * Preview drawn over the map. getPosition turns its on-screen centre into the item's position,
     * and onStepPosition turns its corners into a static item's size on the map.
     */
    private ImageView markerView;

    private RecyclerView pinRecycler;

    private View pinHolder;

    private Button btnUpload;

    private TextView message;

    /**
     * Next action of the options menu; the last step swaps its icon for a done icon.
     */
    private MenuItem next;

    /**
     * Bitmap used as the map marker icon and, encoded as base64, as the uploaded picture for icons
     * and employees. The image loader, the pin list and both size controllers write it, so it
     * holds the last scaled preview.
     */
    private Bitmap image;

    /**
     * Map marker added in onStepPosition. It is made draggable on success and removed again on a
     * back press or on some failed saves.
     */
    private Marker marker;

    /**
     * Rotation bar for static icons and labels; its value turns the preview and ends up in the
     * ground overlay's bearing.
     */
    private SeekBar rotationSeekbar;

    private ImageView ivRotationRuller;

    private FragmentActivity activity;

    /**
     * Adapter of the pin list; onViewCreated and onActivityResult append server image names to it.
     */
    private PinRecyclerAdapter recyclerAdapter;

    /**
     * Circle or downloaded image for a heatmarker. While it is null, onStepPosition adds no
     * overlay for the heatmarker.
     */
    private Bitmap heatmarkerImage;

    /**
     * Label text size at the moment the screen opened. onBackPressed restores it, because
     * LabelSizeController writes new sizes into the item as the bar moves.
     */
    private float backupTextSize;

    /**
     * Hands the item over through the shared BaseFloorItemHolder instead of fragment arguments.
     * onViewCreated reads it once and clears the holder, so the item has to be put there before
     * the view is created.
     */
    public static PositioningFragment newInstance(final CBaseFloorItem floorItem) {
        PositioningFragment ret = new PositioningFragment();
        BaseFloorItemHolder.instance().put(floorItem);
        return ret;
    }

    /**
     * Inverse of calculateCoef: maps a stored label size in dp to a bar position where 500 means
     * the default label size. The default dimension is first converted to dp, so with a default of
     * 14 dp a size of 21 dp gives 21 / 14 * 500 = 750, and calculateCoef(750) gives back 1.5 times
     * 14, that is 21 dp. A size of zero or below maps to 500.
     */
    private static int calculateProgress(float textDp) {
        if (textDp <= 0) {
            return 500;
        }

        float textPx = ImageUtils.convertPixelToDp(
                CApplication.instance().getResources().getDimension(R.dimen.default_label_text_size));
        float progress = textDp / textPx * 500;
        return (int) progress;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is cached for the image, menu and dialog code below and is cleared in
        // onDetach.
        activity = getActivity();

        // The parent fragment (the map screen), or else the host activity, supplies the map and
        // the deep-zoom listener. The bus registration made here is undone in onDetach.
        Object host = getParentFragment() != null ? getParentFragment() : activity;
        if (!(host instanceof IDeepZoomCallback)) {
            throw new ClassCastException("Activity or parent fragment must implement IDeepZoomCallback interface.");
        }
        listener = (IDeepZoomCallback) host;

        CApplication.BUS.register(this);
    }

    @Override
    public void onDetach() {
        // invalidateOptionsMenu runs while activity is still set, so the host rebuilds its menu
        // without the items this fragment inflated; only after that is the reference dropped.
        CApplication.BUS.unregister(this);
        listener = null;
        activity.invalidateOptionsMenu();
        activity = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onCreateOptionsMenu swap in the add_element menu that carries the next action.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_positioning, container, false);
        markerView = (ImageView) view.findViewById(R.id.marker);
        message = (TextView) view.findViewById(R.id.message);
        scaleSeekbar = (VerticalSeekBar) view.findViewById(R.id.scaleSeekbar);
        rotationSeekbar = (SeekBar) view.findViewById(R.id.rotationSeekbar);
        ivRotationRuller = (ImageView) view.findViewById(R.id.ivRotationRuller);
        pinHolder = view.findViewById(R.id.innerPinHolder);
        pinRecycler = (RecyclerView) view.findViewById(R.id.pin_recycler);
        // Pin images are shown in one horizontal row, scrolled sideways.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        btnUpload = (Button) view.findViewById(R.id.btnUpload);
        pinRecycler.setLayoutManager(layoutManager);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Takes the item given to newInstance and clears the holder, so the same item cannot be
        // picked up a second time.
        floorItem = BaseFloorItemHolder.instance().get();
        BaseFloorItemHolder.instance().clear();
        if (floorItem != null) {
            // A server id above zero marks an existing item. Its current map marker is removed so
            // that only the preview shows, and the camera moves to the item so the preview lines
            // up with the old position.
            if (floorItem.getServerId() > 0) {
                listener.getDeepZoomListener().removeMarker(floorItem);
                listener.getDeepZoomListener().moveCamera(floorItem.getPosition());
            }

            // Picture-based types choose their preview image in this block; the following block
            // sets up text sizing and the visibility of the pin chooser.
            if (floorItem instanceof CFloorItemIcon || floorItem instanceof CBeacon
                    || floorItem instanceof CWifiAccessPoint || floorItem instanceof CHeatmarker
                    || floorItem instanceof CImage360Degree) {
                if (floorItem instanceof CWifiAccessPoint) {
                    markerView.setImageResource(R.drawable.ic_wifiaccesspoint);
                } else if (floorItem instanceof CHeatmarker) {
                    CHeatmarker heatmarker = (CHeatmarker) floorItem;
                    // A colour gradient wins over an image URL. A non-empty gradient is drawn as a
                    // circle at once; otherwise the URL is fetched, and a white circle is used if
                    // the fetch fails. With neither, heatmarkerImage stays null.
                    if (heatmarker.getColorgradient1() != null && !heatmarker.getColorgradient1().isEmpty()) {
                        Bitmap bitmap = BitmapFactory.createCircle(heatmarker.getColorgradient1());
                        markerView.setImageBitmap(bitmap);
                        heatmarkerImage = bitmap;
                    } else if (heatmarker.getImageurl1() != null && !heatmarker.getImageurl1().isEmpty()) {
                        BitmapFactory.loadImageAsync(heatmarker.getImageurl1(), new BitmapFactory.IImageLoadedCallback() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                showHeatmarkerImage(loadedImage);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                Bitmap bitmap = BitmapFactory.createCircle(ImageUtils.encodeColor(Color.WHITE));
                                showHeatmarkerImage(bitmap);
                            }
                        });
                    }
                } else if (floorItem instanceof CBeacon) {
                    markerView.setImageResource(R.drawable.ic_launcher);
                } else if (floorItem instanceof CImage360Degree) {
                    markerView.setImageResource(R.drawable.ic_image_degree_vr);
                    // The stored location is replaced by a file-system path. getPath returns null
                    // unless a content URI resolves to a path, and it shows an error dialog when
                    // the URI resolves to nothing.
                    CImage360Degree item = (CImage360Degree) floorItem;
                    String absolutePath = getPath(item.getLocation());
                    item.setLocation(absolutePath);
                } else {
                    // Icon images may be stored as server-relative names. Any value without a
                    // scheme separator is turned into a full URL by NetworkModule before it is
                    // loaded at 60 dp square.
                    String imageUrl = ((CFloorItemIcon) floorItem).getImageUrl();
                    if (!TextUtils.isEmpty(imageUrl) && !imageUrl.contains("://")) {
                        imageUrl = NetworkModule.get().generateImageUrl(imageUrl);
                    }
                    int dimen = (int) ImageUtils.convertDpToPixel(activity, 60);
                    ImageLoader.getInstance().loadImage(imageUrl, new ImageSize(dimen, dimen), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Only icons and employees keep the loaded bitmap in image, which
                            // later becomes their marker icon and upload payload. The load
                            // finishes asynchronously, so the view is updated only if the fragment
                            // is still attached.
                            if (floorItem instanceof CIcon || floorItem instanceof CEmployee) {
                                image = loadedImage;
                            }
                            if (isAdded()) {
                                markerView.setImageBitmap(loadedImage);
                            }
                        }
                    });
                }
            }

            if (floorItem instanceof CFloorItemText) {
                CFloorItemText floorItemText = (CFloorItemText) this.floorItem;
                // The size controller draws the label as a bitmap. The progress is set from the
                // stored size and onProgressChanged is then called directly, so a first render
                // happens even when setProgress leaves the value unchanged and therefore fires no
                // callback.
                backupTextSize = floorItemText.getTextSize();
                LabelSizeController sizeController = new LabelSizeController(
                        floorItemText.getText(),
                        floorItemText.getFontColor(),
                        floorItemText.getColor(),
                        floorItemText.showOnMap());

                scaleSeekbar.setOnSeekBarChangeListener(sizeController);
                scaleSeekbar.setProgress(calculateProgress(floorItemText.getTextSize()));
                sizeController.onProgressChanged(scaleSeekbar, scaleSeekbar.getProgress(), false);
            } else if (floorItem instanceof CIcon) {
                // Icons start with the pin chooser hidden; onResume slides it into view.
                pinHolder.setVisibility(View.GONE);
                pinRecycler.setVisibility(View.GONE);
            } else if (floorItem instanceof CBeacon || floorItem instanceof CEmployee) {
                pinHolder.setVisibility(View.GONE);
                pinRecycler.setVisibility(View.GONE);
            } else if (floorItem instanceof CAdaptiveDisplay) {
                // Adaptive displays use a fixed device icon as their preview.
                markerView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_perm_device_information_black_24dp));
            }

            // Enters the placement step. With step still 0, this runs the default branch of
            // goToStep.
            goToStep(STEP_POSITION);
        }

        rotationSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Bar progress is shifted by 180 so that its middle means no rotation: 180 gives 0
                // degrees, 90 gives -90 and 270 gives 90. onStepPosition reads the preview's
                // rotation back as the offset for the overlay bearing.
                markerView.setRotation(progress - 180);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a picker for openable content of any image type. The request goes out
                // through the activity with UPLOAD_IMAGE_REQUEST_CODE, and onActivityResult
                // handles the chosen image.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                activity.startActivityForResult(intent, UPLOAD_IMAGE_REQUEST_CODE);
            }
        });

        // Built-in pin images as Universal Image Loader drawable URIs. Server-stored names are
        // appended to this same list through the adapter, so the position passed to the click
        // callback indexes into it.
        final List<String> list = new ArrayList<>();
        list.add("drawable://" + R.drawable.arm_muscle);
        list.add("drawable://" + R.drawable.circuittraining);
        list.add("drawable://" + R.drawable.toddler);
        list.add("drawable://" + R.drawable.tennis);
        list.add("drawable://" + R.drawable.pin_lightbulb);
        list.add("drawable://" + R.drawable.pin_bathroom1);
        list.add("drawable://" + R.drawable.pin_bathtub1);
        list.add("drawable://" + R.drawable.pin_bed1);
        list.add("drawable://" + R.drawable.pin_coffeetable1);
        list.add("drawable://" + R.drawable.pin_kitchen1);
        list.add("drawable://" + R.drawable.shower);
        list.add("drawable://" + R.drawable.stairs);
        list.add("drawable://" + R.drawable.racquetball);
        list.add("drawable://" + R.drawable.floormat);
        list.add("drawable://" + R.drawable.concierge);
        list.add("drawable://" + R.drawable.massage);
        list.add("drawable://" + R.drawable.pin_plank1);
        list.add("drawable://" + R.drawable.treadmill);
        list.add("drawable://" + R.drawable.benchpress);
        recyclerAdapter = new PinRecyclerAdapter(activity, list, new Callback<Integer>() {
            @Override
            public void success(Integer response) {
                // response is the clicked position. Entries that are not drawable URIs are server
                // names and are expanded to full URLs before display.
                String url = list.get(response);
                SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Once the chosen pin is shown it becomes the current image, and the scale
                        // bar is rebound to an IconSizeController built on this unscaled bitmap,
                        // so later resizes start from the original.
                        image = loadedImage;
                        scaleSeekbar.setOnSeekBarChangeListener(new IconSizeController(loadedImage));
                    }
                };

                if (!TextUtils.isEmpty(url)) {
                    if (!url.startsWith("drawable")) {
                        url = NetworkModule.get().generateImageUrl(url);
                    }
                }

                ImageLoader.getInstance().displayImage(url, markerView, listener);
                // Both branches show the pin chooser; only static icons, which are placed as
                // ground overlays with a bearing, also get the rotation controls. The chooser then
                // slides out of view.
                if (!((CIcon) floorItem).isStatic()) {
                    pinHolder.setVisibility(View.VISIBLE);
                    pinRecycler.setVisibility(View.VISIBLE);
                    rotationSeekbar.setVisibility(View.GONE);
                    ivRotationRuller.setVisibility(View.GONE);
                } else {
                    pinHolder.setVisibility(View.VISIBLE);
                    pinRecycler.setVisibility(View.VISIBLE);
                    rotationSeekbar.setVisibility(View.VISIBLE);
                    ivRotationRuller.setVisibility(View.VISIBLE);
                }
                hidePinList();
            }

            @Override
            public void failure(Throwable e) {

            }
        });
        pinRecycler.setAdapter(recyclerAdapter);

        // Icons also list the images stored for the selected building. The loading view is shown
        // during the request and hidden on success or failure, and results are added only while
        // the fragment is still attached.
        if (floorItem instanceof CIcon) {
            CApplication.BUS.post(new LoadingViewEvent(true));
            NetworkModule.v1().buildings().iconImages(CApplication.state().selectedBuilding().getName(), new Callback<List<String>>() {
                @Override
                public void success(List<String> response) {
                    if (isAdded() && response != null) {
                        for (String url : response) {
                            recyclerAdapter.add(url);
                        }
                    }
                    CApplication.BUS.post(new LoadingViewEvent(false));
                }

                @Override
                public void failure(Throwable error) {
                    CApplication.BUS.post(new LoadingViewEvent(false));
                }
            });
        }
    }

    /**
     * Keeps the bitmap for onStepPosition even when the fragment is detached; only the view update
     * needs the fragment to be attached, because the load finishes asynchronously.
     */
    private void showHeatmarkerImage(Bitmap bitmap) {
        heatmarkerImage = bitmap;
        if (isAdded()) {
            markerView.setImageBitmap(bitmap);
        }
    }

    /**
     * Resolves a content URI to a file path through Utils.getPath. Returns null for an empty
     * location or for one that does not start with content. It also returns null, after showing an
     * error dialog, when the URI resolves to nothing.
     */
    private String getPath(String location) {
        if (!TextUtils.isEmpty(location)) {
            if (location.startsWith("content")) {
                Uri uri = Uri.parse(location);
                String path = Utils.getPath(activity, uri);
                if (TextUtils.isEmpty(path)) {
                    new AlertDialogPaddedBuilder(activity)
                            .setTitle("Error")
                            .setMessage("Empty image 360 degree url")
                            .show();
                    return null;
                } else {
                    return path;
                }
            }
        }
        return null;
    }

    /**
     * Slides the upload button and the pin list down by their combined measured height plus 8 dp,
     * over 300 ms, moving them out of view without changing their visibility. For example, a 64 px
     * list and a 48 px button on a density-1 screen both move 120 px.
     */
    private void hidePinList() {
        AnimatorSet animatorSet = new AnimatorSet();
        float translationY = pinRecycler.getMeasuredHeight() + btnUpload.getMeasuredHeight()
                + ImageUtils.convertDpToPixel(8);
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(btnUpload, "translationY", 0, translationY),
                ObjectAnimator.ofFloat(pinRecycler, "translationY", 0, translationY)
        );
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // For icons whose chooser is hidden, the views are measured to learn how far below they
        // must start, and then they slide up into place. They are made visible only when the
        // animation starts, so they do not flash at their final place first, and the start is
        // delayed 300 ms by posting on the list.
        if (floorItem instanceof CIcon) {
            if (pinRecycler.getVisibility() == View.GONE) {
                int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST);
                int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST);

                pinRecycler.measure(width, height);
                btnUpload.measure(height, height);

                final AnimatorSet animatorSet = new AnimatorSet();
                float translationY = pinRecycler.getMeasuredHeight() + btnUpload.getMeasuredHeight()
                        + ImageUtils.convertDpToPixel(8);
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(btnUpload, "translationY", translationY, 0),
                        ObjectAnimator.ofFloat(pinRecycler, "translationY", translationY, 0)
                );
                animatorSet.setDuration(300);
                animatorSet.addListener(new AnimationUtils.SimpleAnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        btnUpload.setVisibility(View.VISIBLE);
                        pinRecycler.setVisibility(View.VISIBLE);
                    }
                });
                pinRecycler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animatorSet.start();
                    }
                }, 300);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops the host's items, so only the add_element menu shows while placing.
        // Labels whose zoom mode is not VISUAL have no zoom steps after placing, so their first
        // press already saves and the action shows a done icon.
        menu.clear();
        inflater.inflate(R.menu.add_element, menu);
        next = menu.findItem(R.id.action_next);

        if (floorItem instanceof CFloorItemText
                && ((CFloorItemText) floorItem).getZoomMode() != AddLabelFragment.ZoomMode.VISUAL) {
            next.setIcon(R.drawable.ic_done_white_24dp);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_next) {
            // Each press of next acts on the current step. The zoom steps read getFakeZoom and
            // refuse values under 17 with a toast; the step is left unchanged so the user can
            // adjust the map and press again. Every press handled here returns true.
            if (step == STEP_POSITION) {
                onStepPosition();
            } else if (step == STEP_MIN_ZOOM) {
                float fakeZoom = listener.getDeepZoomListener().getFakeZoom();
                if (fakeZoom < 17) {
                    CApplication.BUS.post(new ToastEvent(
                            "Invalid zoom value. Please move camera a little closer.",
                            Toast.LENGTH_SHORT));
                    return true;
                }
                // The chosen minimum is stored only on CFloorItem types.
                if (floorItem != null && floorItem instanceof CFloorItem) {
                    ((CFloorItem) floorItem).setMinZoom(fakeZoom);
                }

                goToStep(STEP_MAX_ZOOM);
            } else if (step == STEP_MAX_ZOOM) {
                float fakeZoom = listener.getDeepZoomListener().getFakeZoom();
                if (fakeZoom < 17) {
                    CApplication.BUS.post(new ToastEvent(
                            "Invalid zoom value. Please move camera a little closer.",
                            Toast.LENGTH_SHORT));
                    return true;
                }
                // The maximum must be at least the stored minimum: with a minimum of 18.5, a value
                // of 18 is refused and 18.5 or more is stored.
                if (floorItem != null && floorItem instanceof CFloorItem) {
                    if (fakeZoom < ((CFloorItem) floorItem).getMinZoom()) {
                        CApplication.BUS.post(new ToastEvent(
                                "Invalid zoom value. Max zoom should be bigger than min zoom.",
                                Toast.LENGTH_SHORT));
                        return true;
                    }
                    ((CFloorItem) floorItem).setMaxZoom(fakeZoom);
                }

                // Beacons whose notification behaviour is a custom location still need that
                // location before they are saved.
                if (floorItem instanceof CBeacon &&
                        ((CBeacon) floorItem).getNotificationBehavior() instanceof CBehaviorCustomLocation) {
                    goToStep(STEP_CUSTOM_LOCATION);
                } else {
                    onComplete();
                }
            } else if (step == STEP_CUSTOM_LOCATION) {
                // The centre of the blue dot becomes the beacon's notification location on the
                // selected floor. If getPosition refuses, the step stays as it is.
                if (floorItem instanceof CBeacon) {
                    PositionData data = getPosition();
                    if (data == null) {
                        return true;
                    }
                    ((CBeacon) floorItem).setNotificationBehavior(
                            CBehaviorFactory.customLocation(new CLatLng(data.position), data.floor.getServerId())
                    );
                }
                onComplete();
            } else if (step == STEP_AVERAGE_ZOOM) {
                float fakeZoom = listener.getDeepZoomListener().getFakeZoom();
                if (fakeZoom < 17) {
                    CApplication.BUS.post(new ToastEvent(
                            "Invalid zoom value. Please move camera a little closer.",
                            Toast.LENGTH_SHORT));
                    return true;
                }
                // One zoom is stored as both minimum and maximum for items placed through
                // STEP_AVERAGE_ZOOM.
                if (floorItem != null && floorItem instanceof CFloorItem) {
                    ((CFloorItem) floorItem).setMinZoom(fakeZoom);
                    ((CFloorItem) floorItem).setMaxZoom(fakeZoom);
                }
                onComplete();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fixes the item at the preview's position, replaces the preview with a real map item, and
     * then either chooses the next step or saves at once. alwaysShow is set so the new item stays
     * visible while the zoom steps move the camera; onSuccess clears it again.
     */
    private void onStepPosition() {
        final PositionData positionData = getPosition();
        if (positionData == null) {
            return;
        }

        floorItem.setFloor(positionData.floor);
        floorItem.setPosition(positionData.position);
        markerView.setVisibility(View.GONE);
        if (floorItem instanceof CFloorItem) {
            ((CFloorItem) floorItem).setAlwaysShow(true);
        }

        // The camera bearing is added to every ground overlay's bearing, so each overlay lies on
        // the map as it looked on screen.
        float defaultGroundOverlayBearing = listener.getGoogleMap().getCameraPosition().bearing;
        if (floorItem instanceof CIcon || floorItem instanceof CFloorItemText) {
            boolean isIconStatic = (floorItem instanceof CIcon && ((CIcon) floorItem).isStatic());
            boolean isLabelStatic = (floorItem instanceof CFloorItemText && ((CFloorItemText) floorItem).isStatic());
            // Non-static icons and labels become a draggable marker with image as the icon. Static
            // ones become a ground overlay sized in metres: the preview's top-left, top-right and
            // bottom-left screen corners are projected to coordinates, and the haversine distances
            // between them give the width and height.
            if (!isIconStatic && !isLabelStatic) {
                marker = listener.getDeepZoomListener().addMapItem(
                        new MarkerOptions()
                                .position(floorItem.getPosition())
                                .icon(BitmapDescriptorFactory.fromBitmap(image))
                                .draggable(true)
                                .anchor(0.5f, 0.5f),
                        floorItem,
                        false);
            } else {
                Projection projection = positionData.projection;
                LatLng topLeft = projection.fromScreenLocation(
                        new Point((int) markerView.getX(), (int) markerView.getY()));
                LatLng topRight = projection.fromScreenLocation(
                        new Point((int) markerView.getX() + markerView.getWidth(), (int) markerView.getY()));
                LatLng bottomLeft = projection.fromScreenLocation(
                        new Point((int) markerView.getX(), (int) markerView.getY() + markerView.getHeight()));

                // In zoom mode 1 the projected corners are rescaled about the floor position by
                // DeepZoomListener.REVERSE_SCALE_FACTOR, in line with the rescaling getPosition
                // applies to the centre.
                if (CApplication.state().getZoomMode() == 1) {
                    topLeft = MapUtils.getPositionAfterScale(floorItem.getFloor().getPosition(), topLeft, DeepZoomListener.REVERSE_SCALE_FACTOR);
                    bottomLeft = MapUtils.getPositionAfterScale(floorItem.getFloor().getPosition(), bottomLeft, DeepZoomListener.REVERSE_SCALE_FACTOR);
                    topRight = MapUtils.getPositionAfterScale(floorItem.getFloor().getPosition(), topRight, DeepZoomListener.REVERSE_SCALE_FACTOR);
                }

                float width = (float) MapUtils.haversine(topLeft, topRight);
                float height = (float) MapUtils.haversine(topLeft, bottomLeft);
                // The overlay bearing is the preview's rotation plus the camera bearing: a preview
                // turned 30 degrees on a map facing 90 gives 120. A draggable marker with the same
                // image is passed along with the overlay.
                marker = listener.getDeepZoomListener().addGroundOverlay(
                        new GroundOverlayOptions()
                                .position(floorItem.getPosition(), width, height)
                                .image(BitmapDescriptorFactory.fromBitmap(image))
                                .anchor(0.5f, 0.5f)
                                .zIndex(3)
                                .bearing(markerView.getRotation() + defaultGroundOverlayBearing),
                        new MarkerOptions()
                                .position(floorItem.getPosition())
                                .icon(BitmapDescriptorFactory.fromBitmap(image))
                                .draggable(true)
                                .anchor(0.5f, 0.5f),
                        floorItem);

                // The same rotation, width and height are stored on the item so it can be drawn
                // again later. Labels also hide the pin list here.
                if (floorItem instanceof CFloorItemText) {
                    CFloorItemText textFloorItem = (CFloorItemText) floorItem;
                    textFloorItem.setRotation(markerView.getRotation() + defaultGroundOverlayBearing);
                    textFloorItem.setWidth(width);
                    textFloorItem.setHeight(height);
                    pinRecycler.setVisibility(View.GONE);
                } else {
                    CIcon iFloorItem = (CIcon) floorItem;
                    iFloorItem.setRotation(markerView.getRotation() + defaultGroundOverlayBearing);
                    iFloorItem.setWidth(width);
                    iFloorItem.setHeight(height);
                }
            }
        } else if (floorItem instanceof CEmployee) {
            marker = listener.getDeepZoomListener().addMapItem(
                    new MarkerOptions()
                            .position(floorItem.getPosition())
                            .icon(BitmapDescriptorFactory.fromBitmap(image))
                            .draggable(true)
                            .anchor(0.5f, 0.5f),
                    floorItem,
                    false);
        } else if (floorItem instanceof CBeacon) {
            // Beacons, access points and 360-degree images get a fixed 2 by 2 metre overlay with
            // their resource icon. The draggable marker that goes with it uses a blank 48 dp ARGB
            // bitmap, which is fully transparent, so only the overlay shows while the item can
            // still be dragged.
            int size = (int) ImageUtils.convertDpToPixel(activity, 48);
            marker = listener.getDeepZoomListener().addGroundOverlay(
                    new GroundOverlayOptions()
                            .position(floorItem.getPosition(), 2f, 2f)
                            .bearing(defaultGroundOverlayBearing)
                            .anchor(0.5f, 0.5f)
                            .zIndex(8)
                            .image(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher)),
                    new MarkerOptions()
                            .position(floorItem.getPosition())
                            .icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)))
                            .draggable(true)
                            .flat(false)
                            .anchor(0.5f, 0.5f),
                    floorItem);
        } else if (floorItem instanceof CWifiAccessPoint) {
            int size = (int) ImageUtils.convertDpToPixel(activity, 48);
            marker = listener.getDeepZoomListener().addGroundOverlay(
                    new GroundOverlayOptions()
                            .position(floorItem.getPosition(), 2f, 2f)
                            .bearing(defaultGroundOverlayBearing)
                            .anchor(0.5f, 0.5f)
                            .zIndex(3)
                            .image(BitmapDescriptorFactory.fromResource(R.drawable.ic_wifiaccesspoint)),
                    new MarkerOptions()
                            .position(floorItem.getPosition())
                            .icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)))
                            .draggable(true)
                            .flat(false)
                            .anchor(0.5f, 0.5f),
                    floorItem);
        } else if (floorItem instanceof CImage360Degree) {
            int size = (int) ImageUtils.convertDpToPixel(activity, 48);
            marker = listener.getDeepZoomListener().addGroundOverlay(
                    new GroundOverlayOptions()
                            .position(floorItem.getPosition(), 2f, 2f)
                            .bearing(defaultGroundOverlayBearing)
                            .anchor(0.5f, 0.5f)
                            .zIndex(3)
                            .image(BitmapDescriptorFactory.fromResource(R.drawable.ic_image_degree_vr)),
                    new MarkerOptions()
                            .position(floorItem.getPosition())
                            .icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)))
                            .draggable(true)
                            .flat(false)
                            .anchor(0.5f, 0.5f),
                    floorItem);
        } else if (floorItem instanceof CHeatmarker) {
            // Heatmarkers use an overlay 15 metres wide whose height follows the image's aspect
            // ratio, with a blank 72 dp draggable marker. The overlay is looked up by the marker
            // id in the listener's ground-overlay map and stored on the heatmarker. Without
            // heatmarkerImage nothing is added, and marker keeps its earlier value.
            int size = (int) ImageUtils.convertDpToPixel(activity, 72);
            if (heatmarkerImage != null) {
                marker = listener.getDeepZoomListener().addGroundOverlay(
                        new GroundOverlayOptions()
                                .position(floorItem.getPosition(), 15f)
                                .bearing(defaultGroundOverlayBearing)
                                .anchor(0.5f, 0.5f)
                                .zIndex(3)
                                .image(BitmapDescriptorFactory.fromBitmap(heatmarkerImage)),
                        new MarkerOptions()
                                .position(floorItem.getPosition())
                                .icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)))
                                .draggable(true)
                                .flat(false)
                                .anchor(0.5f, 0.5f),
                        floorItem);
                ((CHeatmarker) floorItem).setImageOverlay(listener.getDeepZoomListener().getGroundOverlays().get(marker.getId()));
            }
        }

        // Items without custom zoom are saved right away, except beacons with a custom location.
        // Otherwise, hidden labels and containers (showOnMap false) get the single zoom step,
        // adaptive displays get a marker and are saved, text items follow their zoom mode, and all
        // other items go to the minimum zoom step.
        if (floorItem instanceof CFloorItem && !((CFloorItem) floorItem).isCustomZoom()) {
            if (floorItem instanceof CBeacon &&
                    ((CBeacon) floorItem).getNotificationBehavior() instanceof CBehaviorCustomLocation) {
                goToStep(STEP_CUSTOM_LOCATION);
            } else {
                onComplete();
            }
        } else {
            if (!(floorItem instanceof CLabel && !((CLabel) floorItem).showOnMap())
                    && !(floorItem instanceof CContainer && !((CContainer) floorItem).showOnMap())) {
                if (floorItem instanceof CAdaptiveDisplay) {
                    marker = listener.getDeepZoomListener().addMapItem(
                            new MarkerOptions()
                                    .position(floorItem.getPosition())
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_perm_device_information_black_24dp))
                                    .draggable(true)
                                    .anchor(0.5f, 0.5f),
                            floorItem,
                            false);
                    onComplete();
                } else if (floorItem instanceof CFloorItemText) {
                    CFloorItemText textItem = (CFloorItemText) floorItem;
                    if (textItem.getZoomMode() == AddLabelFragment.ZoomMode.VISUAL) {
                        goToStep(STEP_MIN_ZOOM);
                    } else if (textItem.getZoomMode() == AddLabelFragment.ZoomMode.NUMERIC
                            || textItem.getZoomMode() == AddLabelFragment.ZoomMode.SKIP) {
                        onComplete();
                    }
                } else {
                    goToStep(STEP_MIN_ZOOM);
                }
            } else {
                goToStep(STEP_AVERAGE_ZOOM);
            }
        }
    }

    /**
     * Returns the map coordinate under the preview's centre, together with the projection used and
     * the selected floor, or null when no position may be taken. The centre is the view's left
     * edge plus half its width, so a preview at x 100 that is 60 px wide gives x 130.
     */
    private PositionData getPosition() {
        CFloor floor = CApplication.state().selectedBuilding().getSelectedFloor();
        Point point = new Point(
                (int) (markerView.getX() + (markerView.getWidth() >> 1)),
                (int) (markerView.getY() + (markerView.getHeight() >> 1)));

        if (floorItem == null) {
            return null;
        }
        // A new icon or employee needs a chosen image first, because that image becomes both the
        // marker icon and the uploaded picture.
        if ((floorItem instanceof CIcon || floorItem instanceof CEmployee) && floorItem.getServerId() <= 0 && image == null) {
            CApplication.BUS.post(new ToastEvent("You should select image first.", Toast.LENGTH_SHORT));
            return null;
        }

        Projection projection = CApplication.state().getProjection(listener.getGoogleMap());
        LatLng position = projection.fromScreenLocation(point);
        // In zoom mode 1 the screen position is rescaled about the position of the main ground
        // overlay before it is used.
        if (CApplication.state().getZoomMode() == 1) {
            position = MapUtils.getPositionAfterScale(
                    listener.getDeepZoomListener().getMainGroundOverlay().getPosition(),
                    position,
                    0.07178899645805359);
        }

        return new PositionData(projection, position, floor);
    }

    /**
     * Moves to another step, updating the message, the visible controls and the next icon; asking
     * for the current step does nothing. The new step is recorded only after its case has run.
     */
    private void goToStep(int toStep) {
        if (step == toStep) return;

        switch (toStep) {
            case STEP_MIN_ZOOM:
                // For an existing item with a stored minimum, the camera is moved there so the
                // user starts from the saved zoom.
                if (floorItem != null && floorItem instanceof CFloorItem &&
                        floorItem.getServerId() > 0
                        && ((CFloorItem) floorItem).getMinZoom() > 0) {
                    listener.getDeepZoomListener().animateCamera(
                            floorItem.getPosition(),
                            ((CFloorItem) floorItem).getMinZoom());
                }

                message.setText(R.string.choose_min_zoom);
                message.setVisibility(View.VISIBLE);
                pinHolder.setVisibility(View.GONE);
                pinRecycler.setVisibility(View.GONE);
                markerView.setVisibility(View.GONE);
                CApplication.BUS.post(new ShowHideElementsEvent(false, false, false, true, true));
                break;

            case STEP_MAX_ZOOM:
                // For an existing item with a stored maximum, the camera is moved there first.
                if (floorItem != null && floorItem instanceof CFloorItem &&
                        floorItem.getServerId() > 0
                        && ((CFloorItem) floorItem).getMaxZoom() > 0) {
                    listener.getDeepZoomListener().animateCamera(
                            floorItem.getPosition(),
                            ((CFloorItem) floorItem).getMaxZoom());
                }

                message.setText(R.string.choose_max_zoom);
                message.setVisibility(View.VISIBLE);
                markerView.setVisibility(View.GONE);

                // A beacon with a custom location still has one more step to go
                if (!(floorItem instanceof CBeacon)
                        || !(((CBeacon) floorItem).getNotificationBehavior() instanceof CBehaviorCustomLocation)) {
                    next.setIcon(R.drawable.ic_done_white_24dp);
                }
                break;

            // The preview is shown again as a 24 dp blue dot, and getPosition reads its centre as
            // the beacon's custom location.
            case STEP_CUSTOM_LOCATION:
                message.setText(R.string.choose_beacon_location);
                message.setVisibility(View.VISIBLE);
                markerView.setVisibility(View.VISIBLE);
                Drawable markerDrawable = getResources().getDrawable(R.drawable.blue_dot);
                int size = (int) ImageUtils.convertDpToPixel(24);
                markerDrawable.setBounds(0, 0, size, size);
                markerView.setImageDrawable(markerDrawable);
                next.setIcon(R.drawable.ic_done_white_24dp);
                CApplication.BUS.post(new ShowHideElementsEvent(false, true, false, true, true));
                break;

            case STEP_AVERAGE_ZOOM:
                // The single zoom step starts from the stored minimum, because it sets minimum and
                // maximum to the same value.
                if (floorItem != null && floorItem instanceof CFloorItem &&
                        floorItem.getServerId() > 0
                        && ((CFloorItem) floorItem).getMinZoom() > 0) {
                    listener.getDeepZoomListener().animateCamera(
                            floorItem.getPosition(),
                            ((CFloorItem) floorItem).getMinZoom());
                }

                message.setText(R.string.choose_zoom_level);
                message.setVisibility(View.VISIBLE);
                pinHolder.setVisibility(View.GONE);
                pinRecycler.setVisibility(View.GONE);
                markerView.setVisibility(View.GONE);
                CApplication.BUS.post(new ShowHideElementsEvent(false, false, false, true, true));
                next.setIcon(R.drawable.ic_done_white_24dp);
                break;

            default:
                // Placement step: static labels get the rotation controls, and the pin holder
                // stays visible while the list itself is hidden; icons, beacons and employees hide
                // the pin chooser.
                if (floorItem instanceof CFloorItemText) {
                    CFloorItemText item = (CFloorItemText) floorItem;
                    if (item.isStatic()) {
                        rotationSeekbar.setVisibility(View.VISIBLE);
                        ivRotationRuller.setVisibility(View.VISIBLE);
                    }
                    pinHolder.setVisibility(View.VISIBLE);
                    pinRecycler.setVisibility(View.GONE);

                    AddLabelFragment.ZoomMode mode;
                    if ((mode = item.getZoomMode()) == AddLabelFragment.ZoomMode.VISUAL) {
                    } else if (mode == AddLabelFragment.ZoomMode.NUMERIC ||
                            mode == AddLabelFragment.ZoomMode.SKIP) {
                    }
                } else if (floorItem instanceof CIcon) {
                    pinHolder.setVisibility(View.GONE);
                    pinRecycler.setVisibility(View.GONE);
                } else if (floorItem instanceof CBeacon || floorItem instanceof CEmployee) {
                    pinHolder.setVisibility(View.GONE);
                    pinRecycler.setVisibility(View.GONE);
                }

                message.setText(R.string.choose_place_marker);
                message.setVisibility(View.VISIBLE);
                break;
        }
        step = toStep;
    }

    private void onComplete() {
        // An item whose server id is zero or below is new and is created; otherwise it is updated.
        // The progress dialog shown here is hidden again by onSuccess or onException.
        boolean isNewItem = floorItem.getServerId() <= 0;
        CApplication.BUS.post(ProgressDialogEvent.show());
        if (floorItem instanceof CEmployee) {
            createUpdateEmployee((CEmployee) floorItem, !isNewItem);
        } else if (floorItem instanceof CLabel) {
            createUpdateLabel((CLabel) floorItem, !isNewItem);
        } else if (floorItem instanceof CBeacon) {
            createUpdateBeacon((CBeacon) floorItem, !isNewItem);
        } else if (floorItem instanceof CIcon) {
            createUpdateIcon((CIcon) floorItem, !isNewItem);
        } else if (floorItem instanceof CContainer) {
            createUpdateContainer((CContainer) floorItem, !isNewItem);
        } else if (floorItem instanceof CAdaptiveDisplay) {
            createUpdateAdaptiveDisplay((CAdaptiveDisplay) floorItem, !isNewItem);
        } else if (floorItem instanceof CWifiAccessPoint) {
            createUpdateWifiAccessPoint((CWifiAccessPoint) floorItem, !isNewItem);
        } else if (floorItem instanceof CHeatmarker) {
            createUpdateHeatmarker((CHeatmarker) floorItem, !isNewItem);
        } else if (floorItem instanceof CImage360Degree) {
            createUpdateImage360Degree((CImage360Degree) floorItem, !isNewItem);
        }
    }

    /**
     * An update writes the beacon to the local database on a new thread, refreshes its map item
     * and reports success. A create sends the beacon and, on success, tells the map the new id
     * before setting it on the beacon, then stores it.
     */
    private void createUpdateBeacon(final CBeacon beacon, boolean isUpdate) {
        if (isUpdate) {
            NetworkModule.v1().beacons().update(beacon, new Callback<Void>() {
                @Override
                public void success(Void response) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).beaconsDao().add(beacon);
                        }
                    }).start();
                    listener.getDeepZoomListener().updateLocalItem(beacon);
                    onSuccess(AddItemEvent.Type.BEACON);
                }

                @Override
                public void failure(Throwable error) {
                    onException(error);
                }
            });
        } else {
            // The floor is tied to the selected building before the create request is built.
            beacon.getFloor().setBuilding(CApplication.state().selectedBuilding());
            NetworkModule.v1().beacons().create(beacon, new Callback<Long>() {
                @Override
                public void success(Long response) {
                    listener.getDeepZoomListener().updateServerIdForItem("CBeacon", response);
                    beacon.setServerId(response);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).beaconsDao().add(beacon);
                        }
                    }).start();
                    onSuccess(AddItemEvent.Type.BEACON);
                }

                @Override
                public void failure(Throwable error) {
                    onException(error);
                }
            });
        }
    }

    /**
     * Follows the same update and create pattern as beacons, but the server also returns the
     * stored image URL, which replaces the item's URL in both cases.
     */
    private void createUpdateImage360Degree(final CImage360Degree image360Degree, boolean isUpdate) {
        if (isUpdate) {
            NetworkModule.v1().base().updateImage360Degree(image360Degree, new Callback<String>() {
                @Override
                public void success(String url) {
                    image360Degree.setUrl(url);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).image360DegreeDao().add(image360Degree);
                        }
                    }).start();
                    listener.getDeepZoomListener().updateLocalItem(image360Degree);
                    onSuccess(AddItemEvent.Type.IMAGE_360_DEGREE);
                }

                @Override
                public void failure(Throwable error) {
                    onException(error);
                }
            });
        } else {
            image360Degree.getFloor().setBuilding(CApplication.state().selectedBuilding());
            NetworkModule.v1().base().createImage360Degree(image360Degree, new Callback<Pair<Long, String>>() {
                @Override
                public void success(Pair<Long, String> longMapPair) {
                    // A null reply is routed to onException with a RejectedExecutionException so
                    // the usual error path runs, and a missing id becomes -1. Here the database
                    // write runs on the callback's own thread rather than on a new one.
                    if (longMapPair == null) {
                        onException(new RejectedExecutionException());
                        return;
                    }
                    long itemId = -1;
                    if (longMapPair.first != null) {
                        itemId = longMapPair.first;
                    }
                    listener.getDeepZoomListener().updateServerIdForItem("CImage360Degree", itemId);
                    image360Degree.setServerId(itemId);
                    image360Degree.setUrl(longMapPair.second);
                    MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                            .image360DegreeDao().add(image360Degree);
                    onSuccess(AddItemEvent.Type.IMAGE_360_DEGREE);
                }

                @Override
                public void failure(Throwable error) {
                    onException(error);
                }
            });
        }
    }

    /**
     * Writes the 360-degree image to the local database on a new thread.
     */
    private void saveImage(final CImage360Degree image360Degree) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).image360DegreeDao().add(image360Degree);
            }
        }).start();
    }


    /**
     * Follows the same update and create pattern as beacons, with saveWiFi doing the database
     * write.
     */
    private void createUpdateWifiAccessPoint(final CWifiAccessPoint wifiAccessPoint, boolean isUpdate) {
        if (isUpdate) {
            NetworkModule.v1().wifiAccessPoints().update(wifiAccessPoint, new Callback<Void>() {
                @Override
                public void success(Void response) {
                    saveWiFi(wifiAccessPoint);
                    listener.getDeepZoomListener().updateLocalItem(wifiAccessPoint);
                    onSuccess(AddItemEvent.Type.WIRELESS);
                }

                @Override
                public void failure(Throwable error) {
                    onException(error);
                }
            });
        } else {
            wifiAccessPoint.getFloor().setBuilding(CApplication.state().selectedBuilding());
            NetworkModule.v1().wifiAccessPoints().create(wifiAccessPoint, new Callback<Long>() {
                @Override
                public void success(Long response) {
                    listener.getDeepZoomListener().updateServerIdForItem("CWifiAccessPoint", response);
                    wifiAccessPoint.setServerId(response);
                    saveWiFi(wifiAccessPoint);
                    onSuccess(AddItemEvent.Type.WIRELESS);
                }

                @Override
                public void failure(Throwable error) {
                    onException(error);
                }
            });
        }
    }

    /**
     * Database writes run on a new plain thread so the calling thread is not blocked. Nothing
     * waits for them, so onSuccess may run before the row is written.
     */
    private void saveWiFi(final CWifiAccessPoint wifiAccessPoint) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).wiFiAccessPointDao().add(wifiAccessPoint);
            }
        }).start();
    }

    /**
     * Follows the same update and create pattern as beacons, with saveHeatmarker doing the
     * database write.
     */
    private void createUpdateHeatmarker(final CHeatmarker heatmarker, boolean isUpdate) {
        if (isUpdate) {
            NetworkModule.v1().heatmarkers().update(heatmarker, new Callback<Void>() {
                @Override
                public void success(Void response) {
                    saveHeatmarker(heatmarker);
                    listener.getDeepZoomListener().updateLocalItem(heatmarker);
                    onSuccess(AddItemEvent.Type.HEATMARKER);
                }

                @Override
                public void failure(Throwable error) {
                    onException(error);
                }
            });
        } else {
            heatmarker.getFloor().setBuilding(CApplication.state().selectedBuilding());
            NetworkModule.v1().heatmarkers().create(heatmarker, new Callback<Long>() {
                @Override
                public void success(Long response) {
                    listener.getDeepZoomListener().updateServerIdForItem("CHeatmarker", response);
                    heatmarker.setServerId(response);
                    saveHeatmarker(heatmarker);
                    onSuccess(AddItemEvent.Type.HEATMARKER);
                }

                @Override
                public void failure(Throwable error) {
                    onException(error);
                }
            });
        }
    }

    private void saveHeatmarker(final CHeatmarker heatmarker) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).heatmarkerDao().add(heatmarker);
            }
        }).start();
    }

    /**
     * Updates pass an UpdateIntermediateEvent to the module along with the callback. A create,
     * once the new id is set, stores the display through saveAllModels rather than saveDisplay.
     */
    private void createUpdateAdaptiveDisplay(final CAdaptiveDisplay adaptiveDisplay, boolean isUpdate) {
        if (isUpdate) {
            NetworkModule.v1().adaptiveDisplays().update(adaptiveDisplay, new AdaptiveDisplaysModuleV1.UpdateIntermediateEvent(), new Callback<Void>() {
                @Override
                public void success(Void response) {
                    saveDisplay(adaptiveDisplay);
                    listener.getDeepZoomListener().updateLocalItem(adaptiveDisplay);
                    onSuccess(AddItemEvent.Type.ADAPTIVE_DISPLAY);
                }

                @Override
                public void failure(Throwable error) {
                    onException(error);
                }
            });
        } else {
            adaptiveDisplay.getFloor().setBuilding(CApplication.state().selectedBuilding());
            NetworkModule.v1().adaptiveDisplays().create(adaptiveDisplay, new Callback<Long>() {
                @Override
                public void success(Long response) {
                    listener.getDeepZoomListener().updateServerIdForItem("CAdaptiveDisplay", response);
                    adaptiveDisplay.setServerId(response);
                    adaptiveDisplay.saveAllModels();
                    onSuccess(AddItemEvent.Type.ADAPTIVE_DISPLAY);
                }

                @Override
                public void failure(Throwable error) {
                    onException(error);
                }
            });
        }
    }

    private void saveDisplay(final CAdaptiveDisplay adaptiveDisplay) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).adaptiveDisplayDao().add(adaptiveDisplay);
            }
        }).start();
    }

    /**
     * Updates save the label and refresh its map item. A new label needs two requests in a row:
     * locations().link, given the label's position, the floor's building and server ids and the
     * current getFakeZoom value, returns a URL that is stored on the label, and only then is the
     * label created. A failure of either request goes to onException.
     */
    private void createUpdateLabel(final CLabel label, final boolean isUpdate) {
        if (isUpdate) {
            NetworkModule.v1().labels().update(label, new Callback<Void>() {
                @Override
                public void success(Void object) {
                    saveLabel(label);
                    listener.getDeepZoomListener().updateLocalItem(label);
                    onSuccess(AddItemEvent.Type.LABEL);
                }

                @Override
                public void failure(Throwable error) {
                    onException(error);
                }
            });
        } else {
            label.getFloor().setBuilding(CApplication.state().selectedBuilding());
            NetworkModule.v1().locations().link(814l,
                    label.getPosition(),
                    label.getFloor().getBuildingId(),
                    label.getFloor().getServerId(),
                    "", listener.getDeepZoomListener().getFakeZoom(), new Callback<String>() {
                        @Override
                        public void success(String url) {
                            label.setUrl(url);
                            NetworkModule.v1().labels().create(label, new Callback<Long>() {
                                @Override
                                public void success(Long labelId) {
                                    listener.getDeepZoomListener().updateServerIdForItem("CLabel", labelId);
                                    label.setServerId(labelId);
                                    saveLabel(label);
                                    onSuccess(AddItemEvent.Type.LABEL);
                                }

                                @Override
                                public void failure(Throwable error) {
                                    onException(error);
                                }
                            });
                        }

                        @Override
                        public void failure(Throwable error) {
                            onException(error);
                        }
                    });
        }
    }

    private void saveLabel(final CLabel label) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).labelDao().add(label);
            }
        }).start();
    }

    /**
     * Deletes the label's bitmap from the image loader's disk cache. The key joins the text, the
     * text size and an _inv suffix for labels not shown on the map, so a visible label reading
     * Exit at size 14 maps to Exit_14.0.png.
     */
    private void removeCachedFile(CLabel label) {
        String cacheKey = label.getText() + "_" + label.getTextSize() + (!label.showOnMap() ? "_inv" : "") + ".png";
        File file = ImageLoader.getInstance().getDiskCache().get(cacheKey);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * An update with no new image keeps the current image URL and skips the upload. Otherwise
     * image is first uploaded as base64 and the returned URL is used, so image must be non-null
     * then; getPosition enforces this for new employees.
     */
    private void createUpdateEmployee(final CEmployee employee, final boolean isUpdate) {
        if (isUpdate && image == null) {
            onUpload(employee, employee.getImageUrl(), true);
        } else {
            String base64 = getBase64();
            NetworkModule.v1().base().uploadImage(base64, new Callback<String>() {
                @Override
                public void success(String url) {
                    onUpload(employee, url, isUpdate);
                }

                @Override
                public void failure(Throwable error) {
                    onException(error);
                }
            });
        }
    }

    /**
     * Stores the image URL on the employee, then updates or creates it. A create tells the map the
     * new id before setting it on the employee, as the other types do.
     */
    private void onUpload(final CEmployee employee, String url, boolean isUpdate) {
        employee.setImageUrl(url);
        if (isUpdate) {
            NetworkModule.v1().employees().update(employee, new Callback<Void>() {
                @Override
                public void success(Void obj) {
                    saveEmployee(employee);
                    listener.getDeepZoomListener().updateLocalItem(employee);
                    onSuccess(AddItemEvent.Type.EMPLOYEE);
                }

                @Override
                public void failure(Throwable error) {
                    onException(error);
                }
            });
        } else {
            NetworkModule.v1().employees().create(employee, new Callback<Long>() {
                @Override
                public void success(Long id) {
                    listener.getDeepZoomListener().updateServerIdForItem("CEmployee", id);
                    employee.setServerId(id);
                    saveEmployee(employee);
                    onSuccess(AddItemEvent.Type.EMPLOYEE);
                }

                @Override
                public void failure(Throwable error) {
                    onException(error);
                }
            });
        }
    }

    private void saveEmployee(final CEmployee employee) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).employeeDao().add(employee);
            }
        }).start();
    }

    /**
     * An update sends the image only when one was chosen, and null otherwise; the image URL in the
     * reply replaces the icon's. A create always sends the image, which getPosition requires for
     * new icons, and takes both the server id and the image URL from the reply.
     */
    private void createUpdateIcon(final CIcon icon, final boolean isUpdate) {
        if (isUpdate) {
            NetworkModule.v1().icons().update(icon, image != null ? getBase64() : null, new Callback<ModuleIcons.CreateIconResponse>() {
                @Override
                public void success(ModuleIcons.CreateIconResponse response) {
                    icon.setImageUrl(response.getImageUrl());
                    saveIcon(icon);
                    listener.getDeepZoomListener().updateLocalItem(icon);
                    onSuccess(AddItemEvent.Type.PIN);
                }

                @Override
                public void failure(Throwable error) {
                    onException(error);
                }
            });
        } else {
            icon.getFloor().setBuilding(CApplication.state().selectedBuilding());
            NetworkModule.v1().icons().create(icon, getBase64(), new Callback<ModuleIcons.CreateIconResponse>() {
                @Override
                public void success(ModuleIcons.CreateIconResponse response) {
                    listener.getDeepZoomListener().updateServerIdForItem("CIcon", response.getServerId());
                    icon.setServerId(response.getServerId());
                    icon.setImageUrl(response.getImageUrl());
                    saveIcon(icon);
                    onSuccess(AddItemEvent.Type.PIN);
                }

                @Override
                public void failure(Throwable error) {
                    onException(error);
                }
            });
        }
    }

    private void saveIcon(final CIcon icon) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).iconDao().add(icon);
            }
        }).start();
    }

    private void createUpdateContainer(final CContainer container, final boolean isUpdate) {
        if (isUpdate) {
            NetworkModule.v1().containers().update(container, new Callback<Void>() {
                @Override
                public void success(Void response) {
                    saveContainer(container);
                    listener.getDeepZoomListener().updateLocalItem(container);
                    onSuccess(AddItemEvent.Type.CONTAINER);
                }

                @Override
                public void failure(Throwable error) {
                    onException(error);
                }
            });
        } else {
            NetworkModule.v1().containers().create(container, new Callback<Long>() {
                @Override
                public void success(Long response) {
                    listener.getDeepZoomListener().updateServerIdForItem("CFloor", response);
                    // After the id is set, the container is attached to a floor: the app's
                    // selected floor, or else the floor loaded by the container's floor id. When a
                    // floor is found, the container joins its list, its parent is swapped for the
                    // stored instance with that id if one exists, the container is saved and
                    // ContainersLoadedEvent is posted. Success is reported either way.
                    container.setServerId(response);
                    CFloor selectedFloor = CApplication.getInstance().getSelectedFloor();
                    if (selectedFloor == null) {
                        selectedFloor = CFloor.load(container.getFloor().getServerId());
                    }
                    if (selectedFloor != null) {
                        container.setFloor(selectedFloor);
                        selectedFloor.getContainers().add(container);
                        if (container.getParent() != null) {
                            CContainer parent = CContainer.load(container.getParent().getServerId());
                            if (parent != null) {
                                container.setParent(parent);
                            }
                        }
                        saveContainer(container);
                        CApplication.BUS.post(new ContainersLoadedEvent(container.getFloor().getBuilding()));
                    }
                    onSuccess(AddItemEvent.Type.CONTAINER);
                }

                @Override
                public void failure(Throwable error) {
                    onException(error);
                }
            });
        }
    }

    private void saveContainer(final CContainer container) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).containerDao().add(container);
            }
        }).start();
    }

    /**
     * Shared end of every successful save: makes the marker draggable, clears the alwaysShow set
     * in onStepPosition, and removes text items that are not shown on the map unless invisible
     * labels are on display. Beacons also post BeaconsLoadedEvent for the selected building, or
     * for -1 without one. The dialog is hidden and AddItemEvent reports the type.
     */
    private void onSuccess(AddItemEvent.Type itemType) {
        if (marker != null) {
            marker.setDraggable(true);
        }

        if (floorItem != null) {
            if (floorItem instanceof CFloorItem) {
                ((CFloorItem) floorItem).setAlwaysShow(false);
            }
            if (!CApplication.state().isShowingInvisibleLabels()) {
                if (floorItem instanceof CFloorItemText && !((CFloorItemText) floorItem).showOnMap()) {
                    listener.getDeepZoomListener().removeMarker(floorItem);
                }
            }
        }

        if (itemType == AddItemEvent.Type.BEACON) {
            long buildingServerId = CApplication.state().selectedBuilding() == null
                    ? -1
                    : CApplication.state().selectedBuilding().getServerId();
            CApplication.BUS.post(new BeaconsLoadedEvent(buildingServerId));
        }

        CApplication.BUS.post(ProgressDialogEvent.hide());
        CApplication.BUS.post(new AddItemEvent(false, itemType));
    }

    /**
     * Shared end of every failed save: the error is shown as a toast and the dialog is hidden. For
     * items that are not CFloorItem, or that have no custom zoom, the placed marker is removed and
     * the preview shown again so it can be placed anew; other items keep their marker.
     */
    private void onException(Throwable error) {
        CApplication.BUS.post(ToastEvent.from(error));
        CApplication.BUS.post(ProgressDialogEvent.hide());
        if (floorItem != null
                && (!(floorItem instanceof CFloorItem) || !((CFloorItem) floorItem).isCustomZoom())) {
            if (marker != null) {
                listener.getDeepZoomListener().removeMarker(marker);
            }
            markerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the picked image. In the background it is decoded to fit 128 dp square,
        // PNG-encoded and turned into base64 without line breaks. It is then uploaded to the
        // selected building's icon images, and the returned name is added to the pin list. Every
        // path hides the progress dialog shown in onPreExecute.
        if (requestCode == UPLOAD_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            new AsyncTaskEx<Void, Void, String>() {
                int size;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    size = (int) ImageUtils.convertDpToPixel(128);
                    CApplication.BUS.post(ProgressDialogEvent.show());
                }

                @Override
                protected String doInBackground(Void... params) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(uri.toString(), new ImageSize(size, size));
                        // A null bitmap, for example from an unreadable URI, ends the task with
                        // null, which only hides the dialog.
                        if (bitmap == null) {
                            return null;
                        }
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
                    } else {
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(String image) {
                    if (image != null) {
                        NetworkModule.v1().buildings().uploadIconImage(image, CApplication.state().selectedBuilding().getName(), new Callback<String>() {
                            @Override
                            public void success(String response) {
                                CApplication.BUS.post(ProgressDialogEvent.hide());
                                if (isAdded()) {
                                    recyclerAdapter.add(response);
                                }
                            }

                            @Override
                            public void failure(Throwable error) {
                                CApplication.BUS.post(ProgressDialogEvent.hide());
                                CApplication.BUS.post(new ToastEvent(error.getMessage(), Toast.LENGTH_SHORT));
                            }
                        });
                    } else {
                        CApplication.BUS.post(ProgressDialogEvent.hide());
                    }
                }
            }.executeEx();
        }
    }

    /**
     * Undoes the preview: restores the label size saved when the screen opened and removes any
     * marker that was placed. An existing item, whose map marker onViewCreated removed, is posted
     * in an ItemAddedEvent. Always returns false.
     */
    @Override
    public boolean onBackPressed() {
        if (floorItem instanceof CFloorItemText) {
            ((CFloorItemText) floorItem).setTextSize(backupTextSize);
        }
        if (marker != null) {
            listener.getDeepZoomListener().removeMarker(marker);
        }
        if (floorItem != null && floorItem.getServerId() > 0) {
            CApplication.BUS.post(new ItemAddedEvent(floorItem, false));
        }
        return false;
    }

    /**
     * Encodes image as lossless PNG, for which the quality value has no effect, and returns it as
     * base64 without line breaks. image must not be null.
     */
    public String getBase64() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, stream);
        String base64 = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return base64;
    }

    /**
     * Draws the label text as a bitmap at the size chosen on the scale bar, stores that size in dp
     * on the item, and shows the bitmap in the preview. Labels not shown on the map are drawn in
     * blue instead of their font colour.
     */
    private class LabelSizeController implements SeekBar.OnSeekBarChangeListener {

        private String name;
        private final int fontColor, strokeColor;
        private boolean showOnMap;
        private AsyncTaskEx<Integer, Void, Bitmap> asyncTaskEx;

        LabelSizeController(String name, int fontColor, int strokeColor, boolean showOnMap) {
            this.name = name;
            this.fontColor = fontColor;
            this.strokeColor = strokeColor;
            this.showOnMap = showOnMap;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Each change cancels the previous render, and the new task waits 100 ms and then
            // gives up if it has been cancelled meanwhile, so a fast drag ends up rendering mostly
            // the last position.
            if (asyncTaskEx != null) {
                asyncTaskEx.cancel(true);
            }
            asyncTaskEx = new AsyncTaskEx<Integer, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Integer... params) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ignored) {
                    }

                    if (isCancelled()) return null;

                    int progress = params[0];

                    // For example, with a default of 42 px on a screen where that is 14 dp,
                    // progress 750 gives a scale of 1.5, so 21 dp is stored on the item and the
                    // text is drawn at 63 px.
                    float scale = PositioningFragment.calculateCoef(progress);
                    float defaultTextSize = CApplication.instance().getResources().getDimension(R.dimen.default_label_text_size);
                    float textSizeDp = ImageUtils.convertPixelToDp(defaultTextSize) * scale;
                    float textSize = scale * defaultTextSize;

                    Log.i("MyTag", "text size: " + textSize + ", text size (dp): " + textSizeDp + ", progress: " + progress);

                    // The item's size is written from the background task, before the bitmap
                    // exists.
                    if (floorItem != null) {
                        ((CFloorItemText) floorItem).setTextSize(textSizeDp);
                    }

                    return ImageUtils.textAsBitmap(activity, name, textSize,
                            showOnMap ? fontColor : Color.BLUE,
                            strokeColor,
                            Color.WHITE);
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    // The preview is resized to the bitmap, and the bitmap becomes image, which
                    // onStepPosition uses for the marker or overlay.
                    if (bitmap != null && isAdded()) {
                        markerView.getLayoutParams().width = bitmap.getWidth();
                        markerView.getLayoutParams().height = bitmap.getHeight();
                        markerView.setImageBitmap(bitmap);
                        image = bitmap;
                    }
                }
            };
            asyncTaskEx.executeEx(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Maps bar progress to a scale where 500 is 1.0, with 0.2 as the lowest value: 250 gives 0.5
     * and 1000 gives 2.0, while 50 would give 0.1 and is raised to 0.2, so the preview never
     * shrinks below a fifth of its size.
     */
    private static float calculateCoef(int progress) {
        float scale = progress / 500f;
        if (scale < 0.2) scale = 0.2f;
        return scale;
    }

    /**
     * Scales the pin image chosen from the list, with the same cancel-and-wait handling as
     * LabelSizeController. Each change scales origin rather than the last result, so moving the
     * bar back and forth does not pile up scaling loss: a 120 by 80 image at progress 250 becomes
     * 60 by 40, and at progress 50 it becomes 24 by 16.
     */
    private class IconSizeController implements SeekBar.OnSeekBarChangeListener {

        private Bitmap origin;
        private AsyncTaskEx<Integer, Void, Bitmap> asyncTaskEx;

        private IconSizeController(Bitmap origin) {
            this.origin = origin;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (asyncTaskEx != null) {
                asyncTaskEx.cancel(true);
            }
            asyncTaskEx = new AsyncTaskEx<Integer, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Integer... params) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ignored) {
                    }

                    if (isCancelled()) return null;

                    int progress = params[0];

                    float scale = PositioningFragment.calculateCoef(progress);

                    // Scaling uses no filtering, and the new sizes are truncated toward zero.
                    return Bitmap.createScaledBitmap(origin, (int) (origin.getWidth() * scale),
                            (int) (origin.getHeight() * scale), false);
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    if (bitmap != null && isAdded()) {
                        markerView.getLayoutParams().width = bitmap.getWidth();
                        markerView.getLayoutParams().height = bitmap.getHeight();
                        markerView.setImageBitmap(bitmap);
                        image = bitmap;
                    }
                }
            };
            asyncTaskEx.executeEx(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Result of getPosition. The projection is kept so that onStepPosition converts the preview's
     * corners with the same projection as its centre.
     */
    private static class PositionData {
        private Projection projection;
        private LatLng position;
        private CFloor floor;

        public PositionData(Projection projection, LatLng position, CFloor floor) {
            this.projection = projection;
            this.position = position;
            this.floor = floor;
        }
    }

    /**
     * Shows pin images in a row and reports clicks by position through the callback. It holds the
     * fragment's list itself, so add appends to that list and then redraws every row.
     */
    private static class PinRecyclerAdapter extends RecyclerView.Adapter<PinRecyclerAdapter.ViewHolder> {

        private Context context;

        private List<String> list;

        private Callback<Integer> callback;

        public PinRecyclerAdapter(Context context, List<String> list, Callback<Integer> callback) {
            this.context = context;
            this.list = list;
            this.callback = callback;
        }

        @Override
        public PinRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.row_pin_hlist, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PinRecyclerAdapter.ViewHolder holder, final int position) {
            // Drawable URIs are used as they are, while other non-empty entries are server names
            // turned into full URLs; the URL is trimmed before display.
            String url = list.get(position);
            if (!TextUtils.isEmpty(url) && !url.startsWith("drawable")) {
                url = NetworkModule.get().generateImageUrl(url);
            }
            if (url != null) {
                ImageLoader.getInstance().displayImage(url.trim(), holder.imageView);
            }
            // The listener captures the position at bind time; entries are only ever appended, so
            // an earlier position still points at the same entry.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.success(position);
                }
            });
        }

        public void add(String s) {
            list.add(s);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.ivPin);
            }
        }

    }
}
