/*
 * Collects a name, description, category and privacy choice for a new tour in a dialog, then hands
 * the result to a listener as a CTour and closes. onAttach picks that listener, preferring a
 * parent fragment over the host context. initView looks up the views, wires the toolbar and
 * attaches one shared focus listener that clears a field's error on focus and flags it on blur
 * when empty. When the done action is tapped, checkData repeats those emptiness checks for all
 * three text fields at once, so the tour is saved only when none of them is empty.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.utils.ImageUtils;
import com.melvolor.sdk.models.CTour;

public class AddNewTourDialogFragment extends BaseDialogFragment {

    private Context context;

    private AddNewTourDialogFragmentListener listener;

    private EditText etmName;
    private EditText etmDescription;
    private EditText etmCategory;
    private Spinner smPrivacy;

    private ArrayAdapter<String> privacyAdapter;

    private Toolbar toolbar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        // When a parent fragment exists, it alone must be the listener; the context is checked
        // only when there is no parent, so a non-implementing parent fails even if the activity
        // implements the interface.
        Fragment fragment = getParentFragment();
        if ((fragment == null && !(context instanceof AddNewTourDialogFragmentListener))
                || (fragment != null && !(fragment instanceof AddNewTourDialogFragmentListener))) {
            throw new ClassCastException("Activity or parent fragment must implement "
                    + AddNewTourDialogFragmentListener.class.getSimpleName() + " interface");
        }

        if (fragment != null) {
            listener = (AddNewTourDialogFragmentListener) fragment;
        } else {
            listener = (AddNewTourDialogFragmentListener) context;
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.dialog_add_tour;
    }

    @Override
    protected Toolbar getToolbar() {
        // Returns null until initView has assigned the toolbar.
        return toolbar;
    }

    @Override
    protected void initView(Dialog dialog) {
        toolbar = dialog.findViewById(R.id.toolbar);

        toolbar.inflateMenu(R.menu.done_menu);

        // Insets the title 72 dp from the start edge, converted to pixels.
        toolbar.setContentInsetsRelative((int)ImageUtils.convertDpToPixel(72), 0);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Other menu items fall through and are still reported as handled, because the
                // method returns true in every case.
                if (item.getItemId() == R.id.action_done) {
                    boolean isDataValid = checkData();
                    if (isDataValid) {
                        CTour cTour = new CTour();
                        cTour.setName(etmName.getText().toString());
                        cTour.setDescription(etmDescription.getText().toString());
                        cTour.setCategory(etmCategory.getText().toString());
                        // The privacy value is the string from privacy_array at the spinner's
                        // selected position.
                        cTour.setPrivacy(privacyAdapter.getItem(smPrivacy.getSelectedItemPosition()));

                        listener.saveTour(cTour);

                        // Reached only when checkData passed and after saveTour returns; otherwise
                        // the dialog stays open with the field errors shown.
                        dismiss();
                    }
                }
                return true;
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        toolbar.setTitle(R.string.caption_add_tour);

        etmName = dialog.findViewById(R.id.etmName);
        etmDescription = dialog.findViewById(R.id.etmDescription);
        etmCategory = dialog.findViewById(R.id.etmCategory);
        smPrivacy = dialog.findViewById(R.id.smPrivacy);

        // Uses the context saved in onAttach to build the spinner's adapter from the privacy_array
        // strings.
        privacyAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.privacy_array));
        privacyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        smPrivacy.setAdapter(privacyAdapter);

        // One listener serves all three fields and branches on the view id; for example, leaving
        // the name field blank shows the title error, and focusing it again clears that error.
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (v.getId() == R.id.etmName) {
                        etmName.setError(null);
                    }
                    if (v.getId() == R.id.etmDescription) {
                        etmDescription.setError(null);
                    }
                    if (v.getId() == R.id.etmCategory) {
                        etmCategory.setError(null);
                    }
                } else {
                    if (v.getId() == R.id.etmName
                    && TextUtils.isEmpty(etmName.getText().toString())) {
                        etmName.setError(getString(R.string.error_enter_tour_title));
                    }
                    if (v.getId() == R.id.etmDescription
                    && TextUtils.isEmpty(etmDescription.getText().toString())) {
                        etmDescription.setError(getString(R.string.error_enter_tour_description));
                    }
                    if (v.getId() == R.id.etmCategory
                    && TextUtils.isEmpty(etmCategory.getText().toString())) {
                        etmCategory.setError(getString(R.string.error_enter_tour_category));
                    }
                }
            }
        };

        etmName.setOnFocusChangeListener(focusListener);
        etmDescription.setOnFocusChangeListener(focusListener);
        etmCategory.setOnFocusChangeListener(focusListener);
    }

    /**
     * Checks every field instead of stopping at the first empty one, so all missing fields show
     * errors together; for example, an empty name and category give two errors and a false result.
     * TextUtils.isEmpty counts only zero-length text as empty, so a field holding just spaces
     * passes.
     */
    private boolean checkData() {
        boolean isDataValid = true;
        if (TextUtils.isEmpty(etmName.getText().toString())) {
            etmName.setError(getString(R.string.error_enter_tour_title));
            isDataValid = false;
        }
        if (TextUtils.isEmpty(etmDescription.getText().toString())) {
            etmDescription.setError(getString(R.string.error_enter_tour_description));
            isDataValid = false;
        }
        if (TextUtils.isEmpty(etmCategory.getText().toString())) {
            etmCategory.setError(getString(R.string.error_enter_tour_category));
            isDataValid = false;
        }

        return isDataValid;
    }

    @Override
    protected String getScreenName() {
        return "Add Tour Screen";
    }

    /**
     * Implemented by the parent fragment or the host context; saveTour receives the tour built
     * from the form before the dialog dismisses itself.
     */
    public interface AddNewTourDialogFragmentListener {
        public void saveTour(CTour cTour);
    }
}
