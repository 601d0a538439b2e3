/*
 * Shows a bottom-anchored settings dialog in which a spinner picks one of seven algorithm settings
 * pages, each shown in the child container R.id.root. A switch in the toolbar turns the picked
 * algorithm on or off in the global AlgorithmSettingsManager settings. The fragments array, the
 * ITEM_ constants and the spinner labels share one index order, so a spinner position picks both
 * the page and the switch case. Pages implementing IAlgorithmSubSetting are told the enabled state
 * on selection and on each switch callback, and can push a state back through
 * onViewCreated(boolean). On back, any unsaved edits bring up a prompt that saves, cancels or
 * resets the manager's settings.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.positioning.PositioningModule;
import com.melvolor.sdk.internal.utils.AlgorithmSettingsManager;
import com.melvolor.sdk.utils.AlertDialogPaddedBuilder;

import java.util.Arrays;

public class AlgorithmSettingsDialogFragment extends DialogFragment implements IAlgorithmSettings {
    /**
     * One page per spinner entry, created with the dialog and reused on every selection. The index
     * must match the ITEM_ constant and the label at the same position, because both the switch
     * listener and onItemSelected index this array by spinner position.
     */
    private final Fragment fragments[] = new Fragment[]{
            new GlobalAlgorithmSettingsFragment(),
            new SimpleAlgorithmSettingsFragment(),
            new WeightedAlgorithmSettingsFragment(),
            new SimpleFingerprintingAlgorithmSettingsFragment(),
            new InertialAlgorithmSettingsFragment(),
            new NewPositioningSettingsFragment(),
            new SampleAverageAlgorithmSettingsFragment()
    };

    /**
     * Spinner positions. ITEM_GLOBAL hides the switch and has no case in the switch listener.
     */
    private static final int ITEM_GLOBAL = 0;
    private static final int ITEM_SIMPLE = 1;
    private static final int ITEM_WEIGHTED = 2;
    private static final int ITEM_SIMPLE_FINGERPRINTING = 3;
    private static final int ITEM_INERTIAL = 4;
    private static final int ITEM_POSITIONING = 5;
    private static final int ITEM_SAMPLE_AND_AVERAGE = 6;
    private Spinner spinner;
    private Toolbar toolbar;
    private SwitchCompat swtch;
    private FragmentActivity activity;
    /**
     * Set when the user flips the switch; together with the pages' own hasChanges() it decides
     * whether back shows the apply prompt.
     */
    private boolean hasChanges;
    /**
     * Initial switch state used when the toolbar switch is built; only updated by
     * onViewCreated(boolean) when the existing switch held the other value.
     */
    private boolean curAlgorithmEnabled;
    /**
     * True between a code-driven switch update and the listener call it causes; the listener
     * clears it, so the next toggle counts as a user change.
     */
    private boolean programmaticSet;
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The selected page learns the new state before the programmatic check, so it also
            // hears code-driven updates.
            if (fragments[spinner.getSelectedItemPosition()] instanceof IAlgorithmSubSetting) {
                ((IAlgorithmSubSetting) fragments[spinner.getSelectedItemPosition()]).algorithmStateChanged(isChecked);
            }
            if (programmaticSet) {
                programmaticSet = false;
                return;
            }
            // Any user toggle counts as a change, including on the New Positioning Settings page,
            // which has no case below and writes nothing.
            hasChanges = true;
            switch (spinner.getSelectedItemPosition()) {
                // Simple, Weighted, Fingerprinting and Sample-and-average are set as a group: the
                // toggled one gets isChecked and the other three get its opposite. For example,
                // switching Weighted on sets Weighted true and the other three false; switching it
                // off sets those three true.
                case ITEM_SIMPLE:
                    AlgorithmSettingsManager.get().global().setSimpleEnabled(isChecked);
                    AlgorithmSettingsManager.get().global().setWeightedEnabled(!isChecked);
                    AlgorithmSettingsManager.get().global().setSimpleFingerprintingEnabled(!isChecked);
                    AlgorithmSettingsManager.get().global().setSampleAndAverageEnables(!isChecked);
                    break;

                case ITEM_WEIGHTED:
                    AlgorithmSettingsManager.get().global().setWeightedEnabled(isChecked);
                    AlgorithmSettingsManager.get().global().setSimpleEnabled(!isChecked);
                    AlgorithmSettingsManager.get().global().setSimpleFingerprintingEnabled(!isChecked);
                    AlgorithmSettingsManager.get().global().setSampleAndAverageEnables(!isChecked);
                    break;

                case ITEM_SIMPLE_FINGERPRINTING:
                    AlgorithmSettingsManager.get().global().setSimpleFingerprintingEnabled(isChecked);
                    AlgorithmSettingsManager.get().global().setWeightedEnabled(!isChecked);
                    AlgorithmSettingsManager.get().global().setSimpleEnabled(!isChecked);
                    AlgorithmSettingsManager.get().global().setSampleAndAverageEnables(!isChecked);
                    break;

                case ITEM_SAMPLE_AND_AVERAGE:
                    AlgorithmSettingsManager.get().global().setSimpleFingerprintingEnabled(!isChecked);
                    AlgorithmSettingsManager.get().global().setWeightedEnabled(!isChecked);
                    AlgorithmSettingsManager.get().global().setSimpleEnabled(!isChecked);
                    AlgorithmSettingsManager.get().global().setSampleAndAverageEnables(isChecked);
                    break;

                // Inertial is independent of the other four and only sets its own flag.
                case ITEM_INERTIAL:
                    AlgorithmSettingsManager.get().global().setInertialEnabled(isChecked);
                    break;
            }
        }
    };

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
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.CustomDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Spinner and toolbar are only looked up here; their listeners and content are attached in
        // onViewCreated.
        View v = inflater.inflate(R.layout.dialog_fragment_algorithm_settings, container, false);
        toolbar = v.findViewById(R.id.toolbar);
        spinner = v.findViewById(R.id.algorithm_selector);
        return v;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Back closes the dialog directly when nothing changed; otherwise the prompt chooses
        // between save, cancel and reset before closing.
        Dialog dialog = new Dialog(activity, R.style.CustomDialog) {
            @Override
            public void onBackPressed() {
                if (!hasChanges()) {
                    super.onBackPressed();
                    return;
                }
                new AlertDialogPaddedBuilder(activity)
                        .setTitle(R.string.title_attention)
                        .setMessage("Do you want to apply changes?\n\nPress Apply to save changes.\nPress Discard to discard all changes.\nPress Reset to reset all settings to their defaults.")
                        .setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Saves the settings, then restarts positioning with the mode it
                                // already has.
                                AlgorithmSettingsManager.get().save();
                                PositioningModule.get().restart(PositioningModule.get().getMode());
                                close();
                            }
                        })
                        .setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AlgorithmSettingsManager.get().cancel();
                                close();
                            }
                        })
                        .setNeutralButton("Reset", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AlgorithmSettingsManager.get().reset();
                                close();
                            }
                        })
                        .show();
            }

            // Calls the plain Dialog back handling, bypassing the prompt so choosing a button does
            // not open it again.
            private void close() {
                super.onBackPressed();
            }
        };

        Window w = dialog.getWindow();
        if (w != null) {
            // Features must be requested before the dialog's content is set, which happens later
            // when the fragment view is attached.
            w.requestFeature(Window.FEATURE_NO_TITLE);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(ContextCompat.getColor(activity, R.color.theme_color_accent));
        }

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on each start: full width, anchored at the bottom, no dimming behind.
        Window w = getDialog().getWindow();
        if (w != null) {
            WindowManager.LayoutParams params = w.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM;
            params.dimAmount = 0;
            w.setAttributes(params);
            // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind it.
            w.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
    }

    /**
     * True if the user toggled the switch or any IAlgorithmSubSetting page reports its own edits;
     * pages that do not implement the interface count as unchanged.
     */
    private boolean hasChanges() {
        if (hasChanges) {
            return true;
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof IAlgorithmSubSetting
                    && ((IAlgorithmSubSetting) fragment).hasChanges()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Label order must match the fragments array and the ITEM_ constants.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.spinner_item,
                Arrays.asList(
                        "Global",
                        "Simple",
                        "Weighted",
                        "Fingerprinting",
                        "Inertial",
                        "New Positioning Settings",
                        "Sample And Average Setting"
                ));
        adapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // commitAllowingStateLoss lets the page swap go through even if a selection
                // arrives after state was saved.
                getChildFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                        .replace(R.id.root, fragments[position]).commitAllowingStateLoss();

                // Guarded because the switch may not exist yet; it is hidden for the Global page,
                // which has no on/off state.
                if (swtch != null) {
                    swtch.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                }

                // Every position except Global: reads the stored flag for the picked algorithm and
                // hands it to the page, so the page starts from the manager's value.
                if (position == ITEM_SIMPLE ||
                        position == ITEM_WEIGHTED ||
                        position == ITEM_SIMPLE_FINGERPRINTING ||
                        position == ITEM_INERTIAL ||
                        position == ITEM_POSITIONING ||
                        position == ITEM_SAMPLE_AND_AVERAGE
                ) {
                    boolean enabled;

                    if (position == ITEM_SIMPLE) {
                        enabled = AlgorithmSettingsManager.get().global().isSimpleEnabled();
                    } else if (position == ITEM_WEIGHTED) {
                        enabled = AlgorithmSettingsManager.get().global().isWeightedEnabled();
                    } else if (position == ITEM_SIMPLE_FINGERPRINTING) {
                        enabled = AlgorithmSettingsManager.get().global().isSimpleFingerprintingEnabled();
                    } else if (position == ITEM_SAMPLE_AND_AVERAGE) {
                        enabled = AlgorithmSettingsManager.get().global().isSampleAndAverageEnabled();
                    } else if (position == ITEM_INERTIAL) {
                        enabled = AlgorithmSettingsManager.get().global().isInertialEnabled();
                    } else {
                        // ITEM_POSITIONING is the only position left at this branch.
                        enabled = AlgorithmSettingsManager.get().global().isPositioningSettings();
                    }

                    if (fragments[position] instanceof IAlgorithmSubSetting) {
                        ((IAlgorithmSubSetting) fragments[position]).algorithmStateChanged(enabled);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        toolbar.inflateMenu(R.menu.algorithm_menu);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the toolbar arrow through the dialog's back handling, so it gets the same
                // unsaved-changes prompt.
                getDialog().onBackPressed();
            }
        });

        MenuItem mi = toolbar.getMenu().findItem(R.id.action_switch);
        // The switch is built in code and set as the menu item's action view; expanding the view
        // keeps it shown in the toolbar.
        swtch = (SwitchCompat) LayoutInflater.from(activity).inflate(R.layout.widget_switch, null);
        mi.setActionView(swtch);
        mi.expandActionView();
        // Setting the state before attaching the listener keeps the initial value from counting as
        // a user change.
        swtch.setChecked(curAlgorithmEnabled);
        swtch.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    @Override
    public void onViewCreated(boolean enabled) {
        if (swtch != null) {
            // The next switch callback comes from code, not from the user, so it must not mark changes
            programmaticSet = true;
            if (swtch.isChecked() == enabled) {
                onCheckedChangeListener.onCheckedChanged(swtch, enabled);
            } else {
                swtch.setChecked(curAlgorithmEnabled = enabled);
            }
        }
    }

    /**
     * Implemented by pages that follow the switch state and hold their own unsaved edits.
     */
    public interface IAlgorithmSubSetting {
        void algorithmStateChanged(boolean enabled);

        boolean hasChanges();
    }
}
