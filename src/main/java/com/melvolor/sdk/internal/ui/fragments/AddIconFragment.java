/*
 * Lets the user create or edit an icon's description, tags, people, URL and privacy choice, plus
 * the swmFixSize switch and zoom settings handled by the base class. newInstance puts the icon id
 * into the arguments. onViewCreated builds the privacy spinner, and then parseBundle loads the
 * icon by that id and fills the fields. The next action validates, builds the CIcon in
 * createBundle, hands it over through BaseFloorItemHolder and finishes the activity with
 * RESULT_OK. When the switch is checked, the tags, people and URL fields are enabled and the icon
 * is not static.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.utils.BaseFloorItemHolder;
import com.melvolor.sdk.internal.utils.KeyboardUtils;
import com.melvolor.sdk.models.CIcon;

/**
 * Fragment for adding or editing icons.
 */
public class AddIconFragment extends AddFloorItemFragment {
    private static final String EXTRA_ICON = "com.melvolor.sdk.EXTRA_ICON";
    /**
     * Held between onAttach and onDetach; used for the adapter, the action bar, the keyboard calls
     * and the result.
     */
    private FragmentActivity activity;
    /**
     * The loaded icon when editing, otherwise created on save; it survives configuration changes
     * because the instance is retained.
     */
    private CIcon icon;
    private EditText etmDescription;
    private EditText etmTags;
    private EditText etmPeople;
    private EditText etmUrl;
    private Spinner privacySpinner;
    private ArrayAdapter<String> privacyAdapter;
    private Switch swmFixSize;

    /**
     * The id is read back by parseBundle, which loads it when it is not -1, and by
     * onCreateOptionsMenu, which titles the screen "Edit Icon" only when it is above 0.
     */
    public static AddIconFragment newInstance(long iconID) {
        AddIconFragment instance = new AddIconFragment();
        Bundle args = new Bundle();

        args.putLong(EXTRA_ICON, iconID);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fields such as icon across a configuration change; the
        // options menu supplies the next action.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_icon, container, false);
        etmDescription = (EditText) view.findViewById(R.id.etmDescription);
        etmTags = (EditText) view.findViewById(R.id.etmTags);
        etmPeople = (EditText) view.findViewById(R.id.etmPeople);
        etmUrl = (EditText) view.findViewById(R.id.etmUrl);
        privacySpinner = (Spinner) view.findViewById(R.id.smPrivacy);
        swmFixSize = (Switch) view.findViewById(R.id.swmFixSize);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Gaining focus clears the URL error. Losing focus checks the URL only when it has
                // text, so an empty URL is accepted.
                if (b) {
                    if (view.getId() == R.id.etmUrl) {
                        etmUrl.setError(null);
                    }
                } else {
                    if(view.getId() == R.id.etmUrl) {
                        if (!TextUtils.isEmpty(etmUrl.getText().toString()) && !WEB.matcher(etmUrl.getText().toString()).matches()) {
                            etmUrl.setError("Invalid url format");
                        }
                    }
                }
            }
        };
        etmUrl.setOnFocusChangeListener(focusListener);
        //spinner
        this.privacyAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.privacy_array));
        privacyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        privacySpinner.setAdapter(privacyAdapter);
        // Checked means not static: the three extra text fields are only editable then, and
        // createBundle only writes them in that case.
        swmFixSize.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                etmTags.setEnabled(b);
                etmPeople.setEnabled(b);
                etmUrl.setEnabled(b);
            }
        });
        //set data
        etmDescription.setEnabled(true);
        // Runs after the switch listener is attached, so setChecked inside parseBundle also
        // updates which fields are enabled when the state changes.
        parseBundle(getArguments());
    }

    @Override
    protected String getScreenName() {
        return "Add Icon Screen";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Missing arguments, or an id of 0 or below, both give "Add Icon".
        String title = getArguments() != null && getArguments().getLong(EXTRA_ICON, -1) > 0 ? "Edit Icon" : "Add Icon";
        ActionBar actionbar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionbar != null) {
            actionbar.setTitle(title);
        }
        inflater.inflate(R.menu.add_element, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_next) {
            // When validation fails the screen stays open with the error shown, and the item is
            // still reported as handled.
            if (checkData()) {
                KeyboardUtils.hideKeyboard(activity, etmDescription);
                KeyboardUtils.hideKeyboard(activity, etmPeople);
                KeyboardUtils.hideKeyboard(activity, etmTags);
                KeyboardUtils.hideKeyboard(activity, etmUrl);
                Intent intent = new Intent();
                // The icon is handed over through the holder, not through the empty result Intent,
                // so the receiver must read it from BaseFloorItemHolder.
                BaseFloorItemHolder.instance().put(createBundle());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only an enabled, non-empty URL is validated; with the switch off the URL field is ignored.
     */
    private boolean checkData() {
        boolean correct = true;
        if(etmUrl.isEnabled()) {
            if(!TextUtils.isEmpty(etmUrl.getText().toString())) {
                if (!WEB.matcher(etmUrl.getText().toString()).matches()) {
                    etmUrl.setError("Invalid url format");
                    correct = false;
                }
            }
        }
        return correct;
    }

    private CIcon createBundle() {
        if (this.icon == null) {
            // A new icon starts with id 0.
            this.icon = new CIcon(0L);
        }
        icon.setStatic(!swmFixSize.isChecked());
        // The description is editable in both states and always written. For static icons the
        // other text fields are not written, so they keep whatever the icon already had.
        icon.setDescription(etmDescription.getText().toString());
        if (!icon.isStatic()) {
            icon.setTags(etmTags.getText().toString());
            icon.setPeople(etmPeople.getText().toString());
            icon.setUrl(etmUrl.getText().toString());
        }
        // Stores the displayed string at the selected position, which parseBundle later matches
        // back with getPosition.
        icon.setPrivacy(privacyAdapter.getItem(privacySpinner.getSelectedItemPosition()));
        icon.setCustomZoom(isCustomZoom());
        // Without custom zoom the range is fixed at 17 to 25, replacing any earlier values.
        if (!isCustomZoom()) {
            icon.setMinZoom(17f);
            icon.setMaxZoom(25f);
        }

        return icon;
    }

    private void parseBundle(Bundle bundle) {
        if (bundle != null) {
            // -1 marks a missing id; any other value, including 0, is loaded, and a null result
            // leaves the fields at their layout defaults.
            long iconID = bundle.getLong(EXTRA_ICON, -1l);
            if (iconID != -1) {
                this.icon = CIcon.load(iconID);
                if (this.icon != null) {
                    etmDescription.setText(this.icon.getDescription());
                    etmTags.setText(this.icon.getTags());
                    etmPeople.setText(this.icon.getPeople());
                    etmUrl.setText(this.icon.getUrl());
                    setCustomZoom(this.icon);
                    swmFixSize.setChecked(!this.icon.isStatic());
                    int position = privacyAdapter.getPosition(this.icon.getPrivacy());
                    // A privacy string that is not in the array gives -1, and the spinner keeps
                    // its current selection.
                    if (position > -1) {
                        privacySpinner.setSelection(position);
                    }
                }
            }
        }
    }

    @Override
    protected boolean promptOnExit() {
        // Prompts only while the switch is on and at least one text field has content; with the
        // switch off there is no prompt even if a description was typed.
        return swmFixSize.isChecked() && (!isEmpty(etmDescription) || !isEmpty(etmTags) || !isEmpty(etmPeople) || !isEmpty(etmUrl));
    }
}
