/*
 * The Notification tab, which holds the controls for a push notification: a switch, notification
 * text, image URL, a type spinner, an action URL, a path holder and a conditions holder. The
 * switch and the spinner together set which controls are enabled. The action URL is usable only
 * for the web-page type, and the path holder only for the other types. checkData validates the
 * fields only while the switch is on. Tapping the conditions holder opens a conditions dialog as a
 * child fragment, and onBackPressed gives that dialog the first chance to handle back.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.positioning.CNotificationCondition;
import com.melvolor.sdk.models.CWifiAccessPoint;

public class AddWirelessNotificationFragment extends AddFloorItemFragment
        implements ConditionCallback<CNotificationCondition>,
        AddWirelessFragment.IAddWirelessCallback {

    /**
     * Indexes follow the order in which entries are added to the spinner adapter: 0 is wireless
     * location, 1 is custom location and 2 is web page.
     */
    private static final int CUSTOM_LOCATION_INDEX = 1;
    private static final int WEB_PAGE_INDEX = 2;

    private IAddWireless listener;
    /**
     * Non-null only between onAttach and onDetach; the spinner adapter needs it as its context.
     */
    private FragmentActivity activity;


    private EditText notificationText;
    private EditText notificationImageUrl;
    private EditText notificationAction;
    private Spinner notificationType;
    private Switch pushNotifications;
    private LinearLayout notificationPathHolder;

    private ViewGroup conditionsHolder;
    /**
     * Holds the most recently opened conditions dialog so onBackPressed can hand back presses to
     * it.
     */
    private ConditionsDialogFragment conditionsFragment;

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
        if (getParentFragment() instanceof IAddWireless) {
            listener = (IAddWireless) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_wireless_notifications, container, false);

        notificationText = (EditText) root.findViewById(R.id.etNotificationText);
        notificationImageUrl = (EditText) root.findViewById(R.id.etNotificationUrl);
        notificationAction = (EditText) root.findViewById(R.id.etNotificationActionUrl);
        pushNotifications = (Switch) root.findViewById(R.id.notificationSwitch);
        notificationType = (Spinner) root.findViewById(R.id.notificationType);
        notificationPathHolder = (LinearLayout) root.findViewById(R.id.notification_path_holder);
        conditionsHolder = (ViewGroup) root.findViewById(R.id.conditions_holder);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Gaining focus clears a field's error; losing focus validates only that field.
        final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (v.getId() == R.id.etNotificationText) {
                        notificationText.setError(null);
                    } else if (v.getId() == R.id.etNotificationUrl) {
                        notificationImageUrl.setError(null);
                    } else if (v.getId() == R.id.etNotificationActionUrl) {
                        notificationAction.setError(null);
                    }
                } else {
                    if (v.getId() == R.id.etNotificationText) {
                        if (TextUtils.isEmpty(notificationText.getText().toString())) {
                            notificationText.setError("Notification Text is empty!");
                        }
                    } else if (v.getId() == R.id.etNotificationUrl) {
                        // The image URL is checked against the whole WEB pattern whether or not
                        // the field is enabled.
                        if (!WEB.matcher(notificationImageUrl.getText().toString()).matches()) {
                            notificationImageUrl.setError("Invalid url");
                        }
                    } else if (v.getId() == R.id.etNotificationActionUrl) {
                        // The action URL is validated only while it is enabled, which means the
                        // switch is on and the web-page type is selected.
                        if (notificationAction.isEnabled() && !WEB.matcher(notificationAction
                                .getText().toString()).matches()) {
                            notificationAction.setError("Invalid url");
                        }
                    }
                }
            }
        };
        notificationText.setOnFocusChangeListener(focusChangeListener);
        notificationImageUrl.setOnFocusChangeListener(focusChangeListener);
        notificationAction.setOnFocusChangeListener(focusChangeListener);
        // Example: switch on with type 2 enables the action URL and disables the path holder;
        // switch on with type 1 does the opposite; switch off disables every control.
        pushNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notificationText.setEnabled(isChecked);
                notificationImageUrl.setEnabled(isChecked);
                notificationAction.setEnabled(isChecked && (notificationType.getSelectedItemPosition
                        () == WEB_PAGE_INDEX));
                notificationType.setEnabled(isChecked);
                enableWithChildren(notificationPathHolder, (isChecked && (notificationType
                        .getSelectedItemPosition() != WEB_PAGE_INDEX)));
                enableWithChildren(conditionsHolder, isChecked);
            }
        });

        conditionsHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The access point holds no conditions, so the dialog starts from none.
                conditionsFragment = ConditionsDialogFragment.instance((CNotificationCondition) null);
                // Shown on the child fragment manager, so the dialog belongs to this tab.
                conditionsFragment.show(getChildFragmentManager(), "ConditionsList");
            }
        });

        ArrayAdapter<String> notificationsTypesAdapter = new ArrayAdapter<String>(activity, android
                .R.layout.simple_spinner_item);
        notificationsTypesAdapter.setDropDownViewResource(android.R.layout
                .simple_spinner_dropdown_item);
        notificationsTypesAdapter.add("Open wireless location");
        notificationsTypesAdapter.add("Open custom location");
        notificationsTypesAdapter.add("Open web page");

        notificationType.setAdapter(notificationsTypesAdapter);
        // Repeats the switch's rule on each type change, so the end state is the same in whichever
        // order the user sets the two controls.
        notificationType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                boolean pushOn = pushNotifications.isChecked();
                notificationAction.setEnabled(pushOn && position == WEB_PAGE_INDEX);
                enableWithChildren(notificationPathHolder, pushOn && position != WEB_PAGE_INDEX);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Only the spinner and the two holders start disabled; the switch listener fires on
        // changes only, so it does not set this first state.
        notificationType.setEnabled(false);
        enableWithChildren(notificationPathHolder, false);
        enableWithChildren(conditionsHolder, false);

        fillView(listener.getWifiAccessPoint());
    }

    @Override
    protected boolean promptOnExit() {
        return false;
    }

    @Override
    protected String getScreenName() {
        return "Add Beacon Screen";
    }

    /**
     * Only direct children are toggled; views inside a nested group keep their own enabled state.
     */
    private void enableWithChildren(ViewGroup view, boolean enabled) {
        view.setEnabled(enabled);
        for (int i = 0, s = view.getChildCount(); i < s; i++) {
            view.getChildAt(i).setEnabled(enabled);
        }
    }

    @Override
    public void fillWireless(CWifiAccessPoint wifiAccessPoint) {

    }

    @Override
    public void fillView(CWifiAccessPoint wifiAccessPoint) {

    }

    @Override
    public boolean checkData() {
        boolean valid = true;
        // With the switch off the tab is always valid; otherwise every check runs, so all errors
        // show together.
        if (pushNotifications.isChecked()) {
            if (TextUtils.isEmpty(notificationText.getText().toString())) {
                notificationText.setError("Notification Text is empty!");
                valid = false;
            }

            if (!WEB.matcher(notificationImageUrl.getText().toString()).matches()) {
                notificationImageUrl.setError("Invalid url");
                valid = false;
            }

            // Needs both the enabled field and the web-page type before the action URL has to
            // match the pattern.
            if (notificationAction.isEnabled()
                    && notificationType.getSelectedItemPosition() == WEB_PAGE_INDEX
                    && !WEB.matcher(notificationAction.getText().toString()).matches()) {
                notificationAction.setError("Invalid url");
                valid = false;
            }
        }
        return valid;
    }

    @Override
    public void onGet(CNotificationCondition notification) {

    }

    @Override
    public boolean onBackPressed() {
        if (conditionsFragment != null && conditionsFragment.isAdded()) {
            if (conditionsFragment.onBackPressed()) {
                return false;
            }
        }
        return super.onBackPressed();
    }

}
