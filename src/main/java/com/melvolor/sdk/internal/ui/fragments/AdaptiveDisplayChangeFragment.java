/*
 * Shows a dialog form to create or edit an adaptive display record (name, mode, maximum update
 * rate and orientation) and hands the result to the target fragment instead of storing it. For
 * editing, initView loads the record from the local database using the id argument. The object
 * being edited survives recreation through onSaveInstanceState and onViewCreated. onDone validates
 * the input and writes it into adaptiveDisplay. Modes 0 and 1 then open
 * AdaptiveDisplaySelectAdsFragment with this fragment as target, and its result sets the
 * advertisements before notifying and dismissing. Other modes notify and dismiss at once.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.utils.KeyboardUtils;
import com.melvolor.sdk.models.CAdaptiveDisplay;
import com.melvolor.sdk.models.MelvolorDatabase;

import java.util.List;

public class AdaptiveDisplayChangeFragment extends BaseDialogFragment implements AdaptiveDisplaySelectAdsFragment.OnAdaptiveDisplayGetter {

    /**
     * Building id that is only forwarded to the ad selection dialog.
     */
    private static final String EXTRA_BUILDING_ID = "com.melvolor.sdk.EXTRA_BUILDING_ID";
    private static final String EXTRA_ADAPTIVE_DISPLAY_ID = "com.melvolor.sdk.EXTRA_ADAPTIVE_DISPLAY_ID";
    /**
     * Bundle key for the object being edited in saved instance state.
     */
    private static final String EXTRA_ADAPTIVE_DISPLAY = "com.melvolor.sdk.EXTRA_ADAPTIVE_DISPLAY";

    /**
     * Matches the ad selection dialog's result in onActivityResult.
     */
    private final static int REQ_ADD_ADVERTISEMENTS = 5;

    private FragmentActivity activity;
    private Toolbar toolbar;

    private EditText name;
    private Spinner mode;
    private EditText updateRate;
    private Spinner orientation;

    /**
     * Null means a new display. It is loaded in initView, restored from saved state, or created in
     * onDone.
     */
    private CAdaptiveDisplay adaptiveDisplay;

    public static AdaptiveDisplayChangeFragment instance(long adaptiveDisplayId, long buildingId) {
        AdaptiveDisplayChangeFragment fragment = new AdaptiveDisplayChangeFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_ADAPTIVE_DISPLAY_ID, adaptiveDisplayId);
        args.putLong(EXTRA_BUILDING_ID, buildingId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
    }

    @Override
    protected int getContentView() {
        return R.layout.dialog_fragment_adaptive_display_change;
    }

    @Override
    protected Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A restored object replaces the field, and the form is filled again from it.
        if (savedInstanceState != null) {
            adaptiveDisplay = (CAdaptiveDisplay) savedInstanceState.getSerializable(EXTRA_ADAPTIVE_DISPLAY);
        }
        bindView();
    }

    @Override
    protected void initView(Dialog dialog) {
        toolbar = dialog.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        toolbar.inflateMenu(R.menu.done_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                return menuItem.getItemId() == R.id.action_done && onDone();
            }
        });

        name = dialog.findViewById(R.id.name);
        updateRate = dialog.findViewById(R.id.update_rate);
        orientation = dialog.findViewById(R.id.orientation);
        mode = dialog.findViewById(R.id.mode);

        orientation.setAdapter(getAdapter(new String[]{"Portrait", "Landscape"}));
        mode.setAdapter(getAdapter(new String[]{"Static", "Dynamic", "Targeted", "Nearest User"}));

        // Only loads from the database when no object is present, so a restored one is not
        // overwritten.
        if (adaptiveDisplay == null) {
            long id = -1;
            if (getArguments() != null) {
                id = getArguments().getLong(EXTRA_ADAPTIVE_DISPLAY_ID, -1);
            }
            adaptiveDisplay = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                    .adaptiveDisplayDao()
                    .get(id);
        }
        bindView();
    }

    private void bindView() {
        if (adaptiveDisplay != null) {
            toolbar.setTitle("Edit NearView Adaptor");
            name.setText(adaptiveDisplay.getName());
            // The mode value is used directly as the spinner position (0 to 3).
            mode.setSelection(adaptiveDisplay.getMode());
            updateRate.setText(String.valueOf(adaptiveDisplay.getMaximumUpdateRate()));
            // Orientation 1 (portrait) selects position 0; any other value selects "Landscape".
            orientation.setSelection(adaptiveDisplay.getOrientation() == 1 ? 0 : 1);
        } else {
            toolbar.setTitle("Add NearView Adaptor");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The whole object goes into the bundle, so unsaved edits survive recreation.
        outState.putSerializable(EXTRA_ADAPTIVE_DISPLAY, adaptiveDisplay);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getScreenName() {
        return "Add / Edit NearView Adaptor Screen";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK, the selected id list (when present) replaces the advertisements, then the
        // listener is notified and the dialog closes. A cancelled selection leaves this dialog
        // open.
        if (requestCode == REQ_ADD_ADVERTISEMENTS) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extra = data.getExtras();
                if (extra != null) {
                    List ids = (List) extra.getSerializable("com.melvolor.sdk.EXTRA_selectedAds");
                    adaptiveDisplay.setAdvertisements(ids);
                }
                if (getTargetFragment() instanceof OnAdaptiveDisplayChangedListener) {
                    ((OnAdaptiveDisplayChangedListener) getTargetFragment()).onAdaptiveDisplayChanged(adaptiveDisplay);
                }
                dismiss();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true on every path, so the done click is always consumed, even when validation
     * fails.
     */
    private boolean onDone() {
        final String name = this.name.getText().toString().trim();
        final String rate = updateRate.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            CApplication.BUS.post(new ToastEvent("Type NearView Adaptor name.", 0));
            return true;
        }

        // The -1 default survives a failed parse, so text such as "abc" is rejected along with "0"
        // and negative values.
        int updateRate = -1;

        try {
            updateRate = Integer.parseInt(rate);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (updateRate <= 0) {
            CApplication.BUS.post(new ToastEvent("Invalid update rate value.", 0));
            return true;
        }

        // Positions map to the same mode values; an unexpected position falls back to 0.
        int mode = 0;
        switch (this.mode.getSelectedItemPosition()) {
            case 0:
                mode = 0;
                break;
            case 1:
                mode = 1;
                break;
            case 2:
                mode = 2;
                break;
            case 3:
                mode = 3;
                break;
        }

        // 1 for portrait, 0 for landscape
        int portrait = orientation.getSelectedItemPosition() == 0 ? 1 : 0;

        KeyboardUtils.hideKeyboard(activity, this.name);

        if (adaptiveDisplay == null) {
            // A new display is tied to the server id of the currently selected floor.
            adaptiveDisplay = new CAdaptiveDisplay(CApplication.state().selectedFloor().getServerId());
        }

        adaptiveDisplay.setName(name);
        adaptiveDisplay.setMode(mode);
        adaptiveDisplay.setOrientation(portrait);
        adaptiveDisplay.setMaximumUpdateRate(updateRate);

        // Static and dynamic modes need advertisements picked before finishing
        if (mode == 0) {
            startSelectAdsDialog(1);
        } else if (mode == 1) {
            startSelectAdsDialog(0);
        } else {
            if (getTargetFragment() instanceof OnAdaptiveDisplayChangedListener) {
                ((OnAdaptiveDisplayChangedListener) getTargetFragment()).onAdaptiveDisplayChanged(adaptiveDisplay);
            }
            dismiss();
        }

        return true;
    }

    /**
     * Without arguments nothing is shown, so this dialog stays open with the edits already applied
     * to adaptiveDisplay. A missing building id is sent as -1.
     */
    private void startSelectAdsDialog(int mode) {
        Bundle args = getArguments();
        if (args != null) {
            AdaptiveDisplaySelectAdsFragment fr =
                    AdaptiveDisplaySelectAdsFragment.newInstance(mode, args.getLong(EXTRA_BUILDING_ID, -1));
            fr.setTargetFragment(this, REQ_ADD_ADVERTISEMENTS);
            // Shown beside this fragment: a target must be in the dialog's own fragment manager.
            fr.show(getParentFragmentManager(), "Add Advertisements to NearView Adaptor");
        }
    }

    private ArrayAdapter<String> getAdapter(String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_dropdown_item_1line, items);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        return adapter;
    }

    @Override
    public CAdaptiveDisplay getAdaptiveDisplay() {
        return adaptiveDisplay;
    }

    /**
     * Implemented by the target fragment to receive the finished display.
     */
    public interface OnAdaptiveDisplayChangedListener {

        void onAdaptiveDisplayChanged(CAdaptiveDisplay adaptiveDisplay);

    }
}
