/*
 * Shows a form for creating or editing one region and hands the finished region back to the
 * hosting activity as its result. The fragment arguments carry a building id and an optional
 * region id. parseBundle runs after the views, colour defaults and privacy adapter exist, and it
 * pre-fills every widget when an existing region loads. Chosen colours live in colorMap, seek bar
 * labels update through this class as their listener, and a parent-region list loads
 * asynchronously from the local database for the selected floor. On the next action the title is
 * checked, createBundle copies the widgets into the region, and finish puts it and an optional
 * parent id into the result intent.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.dialogs.ColorPickerDialog;
import com.melvolor.sdk.internal.utils.KeyboardUtils;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CRegion;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Form fragment for region properties. It listens to all three seek bars itself and tells them
 * apart by view id in onProgressChanged.
 */
public class AddRegionFragment extends AddFloorItemFragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Key for the parent region's server id in the result intent. It is added only when a real
     * parent, not the leading "none" row, is selected.
     */
    public static final String EXTRA_REGION_PARENT_ID = "com.melvolor.sdk.EXTRA_REGION_PARENT_ID";
    /**
     * This key is used twice: in the arguments it holds a region id as a long, and in the result
     * intent it holds the edited CRegion object.
     */
    public static final String EXTRA_REGION = "com.melvolor.sdk.EXTRA_REGION";
    /**
     * Arguments-only key for the building that must exist; parseBundle throws if it cannot be
     * loaded.
     */
    private static final String EXTRA_BUILDING_ID = "com.melvolor.sdk.EXTRA_BUILDING_ID";

    /**
     * Set in onAttach and cleared in onDetach. Adapters, the colour dialog, keyboard hiding and
     * the result all go through it, so they rely on the fragment being attached.
     */
    private FragmentActivity activity;
    private CBuilding building;
    private CRegion region;
    private EditText etmName;
    private EditText etmDescription;
    private Spinner privacySpinner;
    private Spinner regionSpinner;
    private ArrayAdapter<String> privacyAdapter;
    private RegionSpinnerAdapter regionAdapter;
    private FloatingActionButton fbFillColor;
    private FloatingActionButton fbStrokeColor;
    private FloatingActionButton fbShadowColor;
    private Switch swAlwaysVisible;
    private Switch swHasDropShadow;
    private LinearLayout llShadowSettings;
    private TextView tvShadowOffsetAngle;
    private SeekBar sbShadowOffsetAngle;
    private SeekBar sbZIndex;
    private TextView tvZIndex;
    private EditText etLayer;
    private SeekBar sbStrokeWidth;
    private TextView tvStrokeWidth;
    private EditText etStrokePattern;
    private Spinner spJointType;

    private FloatingActionButton[] colors;
    /**
     * Current colour for each colour button. It is seeded from resource defaults, then overwritten
     * by the picker or by a loaded region. createBundle reads colours from here, not from the
     * button tints.
     */
    Map<FloatingActionButton, Integer> colorMap;
    /**
     * Returned by getScreenName. parseBundle switches it to the modify text once an existing
     * region has loaded.
     */
    private String titleText = "Add Region Screen";

    public AddRegionFragment() {
        // Required empty public constructor
    }


    /**
     * The second parameter is a region id, not an object. A value of 0 or less opens an empty form
     * for a new region, because parseBundle only loads ids above 0.
     */
    public static AddRegionFragment newInstance(final long buildingId, final long region) {
        AddRegionFragment fragment = new AddRegionFragment();
        Bundle args = new Bundle();
        args.putLong(AddRegionFragment.EXTRA_REGION, region);
        args.putLong(AddRegionFragment.EXTRA_BUILDING_ID, buildingId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps fields such as region and building across configuration
        // changes. The options-menu flag is what makes onCreateOptionsMenu and
        // onOptionsItemSelected get called.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_region, container, false);
        this.etmName = view.findViewById(R.id.etmName);
        this.etmDescription = view.findViewById(R.id.etmDescription);
        etmDescription.setMaxLines(3);
        etmDescription.setVerticalScrollBarEnabled(true);
        privacySpinner = view.findViewById(R.id.smPrivacy);
        regionSpinner = view.findViewById(R.id.smParentRegion);
        fbFillColor = view.findViewById(R.id.fb_fill_color);
        fbStrokeColor = view.findViewById(R.id.fb_stroke_color);
        this.swAlwaysVisible = view.findViewById(R.id.sw_always_visible);
        this.swHasDropShadow = view.findViewById(R.id.sw_has_drop_shadow);
        this.llShadowSettings = view.findViewById(R.id.ll_shadow_settings);
        this.fbShadowColor = view.findViewById(R.id.fb_shadow_color);
        this.tvShadowOffsetAngle = view.findViewById(R.id.tv_shadow_offset_angle);
        this.sbShadowOffsetAngle = view.findViewById(R.id.sb_shadow_offset_angle);
        this.sbZIndex = view.findViewById(R.id.sb_z_index);
        this.tvZIndex = view.findViewById(R.id.tv_z_index);
        this.etLayer = view.findViewById(R.id.et_layer);
        this.sbStrokeWidth = view.findViewById(R.id.sb_stroke_width);
        this.tvStrokeWidth = view.findViewById(R.id.tv_stroke_width);
        this.etStrokePattern = view.findViewById(R.id.et_stroke_pattern);
        this.spJointType = view.findViewById(R.id.sp_joint_type);

        // Order matters only for the click-wiring loop in onViewCreated, which gives each of these
        // buttons the same picker behaviour.
        this.colors = new FloatingActionButton[]{fbFillColor, fbStrokeColor, fbShadowColor};
        this.colorMap = new HashMap<>();
        // Seeding all three keys ensures createBundle finds a colour even when the user never
        // opens the picker.
        colorMap.put(fbFillColor, getResources().getColor(R.color.region_fill_color));
        colorMap.put(fbStrokeColor, getResources().getColor(R.color.region_stroke_color));
        colorMap.put(fbShadowColor, getResources().getColor(R.color.region_shadow_color));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shared focus handler for the title field: gaining focus clears any error, and leaving it
        // empty shows the same message checkData uses.
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    if (view.getId() == R.id.etmName) {
                        etmName.setError(null);
                    }
                } else {
                    if (view.getId() == R.id.etmName) {
                        if (TextUtils.isEmpty(etmName.getText().toString())) {
                            etmName.setError("Enter title");
                        }
                    }
                }
            }
        };

        // Shows the shadow options only while the drop-shadow switch is on.
        swHasDropShadow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                llShadowSettings.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });

        // Sets the first label text from the layout's starting progress. Later values arrive
        // through onProgressChanged. The angle is passed as a string with a degree sign appended,
        // so its format placeholder takes a string.
        tvShadowOffsetAngle.setText(String.format(
                getString(R.string.shadow_offset_angle_format), sbShadowOffsetAngle.getProgress() + "°"));
        sbShadowOffsetAngle.setOnSeekBarChangeListener(this);

        tvStrokeWidth.setText(String.format(
                getString(R.string.stroke_width_format), sbStrokeWidth.getProgress()));
        sbStrokeWidth.setOnSeekBarChangeListener(this);

        tvZIndex.setText(String.format(
                getString(R.string.z_index_format), sbZIndex.getProgress()));
        sbZIndex.setOnSeekBarChangeListener(this);

        // The checked listener fires only on changes, so the initial switch state has to be
        // applied to the shadow panel by hand.
        llShadowSettings.setVisibility(swHasDropShadow.isChecked() ? View.VISIBLE : View.GONE);

        etmName.setOnFocusChangeListener(focusChangeListener);

        // Must be created before parseBundle runs, because parseBundle looks up the loaded
        // region's privacy text in this adapter.
        privacyAdapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.privacy_array));
        privacyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        privacySpinner.setAdapter(privacyAdapter);

        // Each colour button opens the same picker, seeded with that button's current tint.
        for (final FloatingActionButton fab: colors) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    int defaultColor;
                    // Starts the picker on the colour the button shows now; with no tint list it
                    // starts at 0.
                    if (view.getBackgroundTintList() != null) {
                        defaultColor = view.getBackgroundTintList().getDefaultColor();
                    } else {
                        defaultColor = 0;
                    }
                    // The positive button retints the clicked button with a single-entry
                    // ColorStateList and stores the colour in colorMap. The negative button leaves
                    // both unchanged.
                    new ColorPickerDialog(activity, "", "", "", defaultColor, true, new ColorPickerDialog.IDialogButtonListener() {
                        @Override
                        public void onPositiveButtonClick(int color) {
                            ((FloatingActionButton) view).setBackgroundTintList(new ColorStateList(
                                    new int[][]{new int[]{0}},
                                    new int[]{color}));
                            colorMap.put((FloatingActionButton) view, color);
                        }

                        @Override
                        public void onNegativeButtonClick() {

                        }
                    }).show();
                }

            });
        }

        // Runs last because it writes into views, colorMap and the privacy adapter set up above.
        // With null arguments nothing loads and no exception is thrown.
        parseBundle(getArguments());

        // With no selected floor, regionAdapter stays null and the parent spinner never gets an
        // adapter; finish copes with that.
        CFloor floor = CApplication.state().selectedFloor();
        if (floor != null) {
            regionAdapter = new RegionSpinnerAdapter(activity, android.R.layout.simple_spinner_item);
            // Queries regions of the floor by its server id on the io scheduler and delivers them
            // on the main thread. Errors are ignored, which leaves the parent spinner without an
            // adapter.
            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                    .regionsDao()
                    .getByFloorWithRx(floor.getServerId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<List<CRegion>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(List<CRegion> value) {
                            if (value != null) {
                                // The adapter is attached even when the result is null, so the
                                // leading "none" row still appears.
                                regionAdapter.addAll(value);
                            }
                                regionSpinner.setAdapter(regionAdapter);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });

        }
    }

    @Override
    protected String getScreenName() {
        return titleText;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Expects the host to be an AppCompatActivity for the action bar title.
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Add Region");
        }
        inflater.inflate(R.menu.add_element, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The click is consumed even when validation fails, so the user stays on the form with the
        // title error shown.
        if (item.getItemId() == R.id.action_next) {
            if (checkData()) {
                KeyboardUtils.hideKeyboard(activity, etmName);
                KeyboardUtils.hideKeyboard(activity, etmDescription);
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Validation in checkData must already have passed. The result always carries the region; the
     * parent id is added only for a real parent row.
     */
    private void finish() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_REGION, createBundle());
        // No parent list without a selected floor, or before it has been loaded
        CRegion regionParent = regionAdapter != null && regionSpinner.getSelectedItemPosition() > 0
                ? regionAdapter.getItem(regionSpinner.getSelectedItemPosition()) : null;
        if (regionParent != null && regionSpinner.getSelectedItemPosition() != 0) {
            intent.putExtra(EXTRA_REGION_PARENT_ID, regionParent.getServerId());
        }
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Only the title is required; every other field is taken as it stands.
     */
    private boolean checkData() {
        if (TextUtils.isEmpty(etmName.getText().toString())) {
            etmName.setError("Enter title");
            return false;
        }
        return true;
    }

    /**
     * Reuses the loaded region so an edit keeps its identity; a new region starts as new
     * CRegion(0). Privacy is stored as the selected string from the privacy array. Joint type is
     * converted from the spinner's displayed text.
     */
    private CRegion createBundle() {
        if (region == null) {
            region = new CRegion(0);
        }
        region.setTitle(etmName.getText().toString());
        region.setDescription(etmDescription.getText().toString());
        region.setPrivacy(privacyAdapter.getItem(privacySpinner.getSelectedItemPosition()));

        region.setFillColor(colorMap.get(fbFillColor));
        region.setStrokeColor(colorMap.get(fbStrokeColor));
        region.setStrokeWidth(sbStrokeWidth.getProgress());
        region.setStrokePattern(String.valueOf(etStrokePattern.getText()));

        region.setAlwaysVisible(swAlwaysVisible.isChecked());
        region.setHasShadow(swHasDropShadow.isChecked());
        region.setShadowColor(colorMap.get(fbShadowColor));
        region.setShadowOffsetAngle(sbShadowOffsetAngle.getProgress());
        region.setLayer(String.valueOf(etLayer.getText()));
        region.setZIndex(sbZIndex.getProgress());
        region.setJointType(CRegion.convertJointType(spJointType.getSelectedItem().toString()));
        return region;
    }

    /**
     * A building id that is missing or unknown ends the screen with IllegalArgumentException. A
     * region id that is missing, 0 or not found leaves the form blank and keeps the add title.
     */
    private void parseBundle(Bundle args) {

        if (args != null) {
            building = CBuilding.load(args.getLong(AddRegionFragment.EXTRA_BUILDING_ID, -1));

            if (building == null) {

                throw new IllegalArgumentException("Building not found");
            }
            long regionId = args.getLong(AddRegionFragment.EXTRA_REGION, -1);
            if (regionId > 0) {
                region = CRegion.load(regionId);
                if (region != null) {
                    etmName.setText(region.getTitle());
                    etmDescription.setText(region.getDescription());
                    // getPosition returns -1 when the stored privacy text is not in the array, and
                    // then the spinner keeps its default selection.
                    int position = privacyAdapter.getPosition(region.getPrivacy());
                    if (position > -1) {
                        privacySpinner.setSelection(position);
                    }
                    // Each colour is applied both to the button tint, for display, and to
                    // colorMap, for createBundle, so the two stay in step.
                    fbFillColor.setBackgroundTintList(new ColorStateList(
                            new int[][]{new int[]{0}},
                            new int[]{region.getFillColor()}));
                    colorMap.put(fbFillColor, region.getFillColor());
                    fbStrokeColor.setBackgroundTintList(new ColorStateList(
                            new int[][]{new int[]{0}},
                            new int[]{region.getStrokeColor()}));
                    colorMap.put(fbStrokeColor, region.getStrokeColor());

                    swAlwaysVisible.setChecked(region.isAlwaysVisible());
                    swHasDropShadow.setChecked(region.isHasShadow());
                    // Set again here because setChecked calls the listener only when the state
                    // actually changes.
                    llShadowSettings.setVisibility(swHasDropShadow.isChecked() ? View.VISIBLE : View.GONE);
                    fbShadowColor.setBackgroundTintList(new ColorStateList(
                            new int[][]{new int[]{0}},
                            new int[]{region.getShadowColor()}));
                    colorMap.put(fbShadowColor, region.getShadowColor());
                    sbShadowOffsetAngle.setProgress(region.getShadowOffsetAngle());
                    // setProgress already triggers onProgressChanged, which rewrites this label,
                    // but the explicit call also covers the case where the progress value does not
                    // change.
                    tvShadowOffsetAngle.setText(String.format(
                            getString(R.string.shadow_offset_angle_format), region.getShadowOffsetAngle() + "°"));
                    etLayer.setText(region.getLayer());
                    // The seek bar takes an int, so the stored z-index is narrowed with a cast.
                    sbZIndex.setProgress((int) region.getZIndex());
                    etStrokePattern.setText(region.getStrokePattern() != null
                            ? String.valueOf(region.getStrokePattern()) : "");
                    sbStrokeWidth.setProgress(region.getStrokeWidth());
                    // The stored joint type value is used directly as the spinner position, the
                    // reverse of convertJointType in createBundle.
                    spJointType.setSelection(region.getJointType());

                    titleText = "Modify region screen";
                }
            }
        }
    }

    @Override
    protected boolean promptOnExit() {
        return !isEmpty(etmName)
                || !isEmpty(etmDescription);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int id = seekBar.getId();
        if (id == R.id.sb_shadow_offset_angle) {
            tvShadowOffsetAngle.setText(String.format(getString(R.string.shadow_offset_angle_format), progress + "°"));
        } else if (id == R.id.sb_z_index) {
            tvZIndex.setText(String.format(getString(R.string.z_index_format), progress));
        } else if (id == R.id.sb_stroke_width) {
            tvStrokeWidth.setText(String.format(getString(R.string.stroke_width_format), progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Adds a synthetic "none" row at position 0 and shifts the real regions down by one. For
     * example, with three regions getCount returns 4, getItem(0) is null, and getItem(2) returns
     * the second region, at stored index 1.
     */
    private static class RegionSpinnerAdapter extends ArrayAdapter<CRegion> {
        private LayoutInflater inflater;

        RegionSpinnerAdapter(@NonNull Context context, int resource) {
            super(context, resource);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return super.getCount() + 1;
        }

        @Nullable
        @Override
        public CRegion getItem(int position) {
            return position == 0 ? null : super.getItem(position - 1);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            // The drop-down view is inflated fresh each time and ignores convertView, unlike
            // getView, which reuses views through the Holder tag.
            convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            Holder holder = new Holder();
            holder.textView = convertView.findViewById(android.R.id.text1);
            CRegion region = getItem(position);

            if (position == 0 || region == null) {
                holder.textView.setText(R.string.none);
            } else {
                holder.textView.setText(region.getTitle());
            }

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Reuses a recycled view and its Holder, and inflates a new one only when none is
            // passed in.
            if (convertView == null) {
                convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
                holder = new Holder();
                holder.textView = convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            CRegion region = getItem(position);
            if (position == 0 || region == null) {
                holder.textView.setText(R.string.none);
            } else {
                holder.textView.setText(region.getTitle());
            }

            return convertView;
        }

        /**
         * Caches the text view so recycled spinner rows skip another findViewById.
         */
        private class Holder {
            TextView textView;
        }
    }
}
