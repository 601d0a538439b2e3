/*
 * Edits the push notification settings of a beacon: the text, the image URL, the behavior type
 * (beacon location, custom location or web page), path drawing and the display conditions. The
 * parent fragment, as IAddBeacon, supplies either the beacon itself or its id, and in the second
 * case the beacon is read from the database. fillView copies a beacon into the widgets, checkData
 * validates them, and fillBeacon writes them back into a beacon. The push switch gates every other
 * control. The spinner position decides whether the action URL field or the path switch is usable.
 * Conditions come back from ConditionsDialogFragment through onGet.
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
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.positioning.CBehavior;
import com.melvolor.sdk.internal.positioning.CBehaviorCustomLocation;
import com.melvolor.sdk.internal.positioning.CBehaviorFactory;
import com.melvolor.sdk.internal.positioning.CBehaviorUrl;
import com.melvolor.sdk.internal.positioning.CNotificationCondition;
import com.melvolor.sdk.internal.positioning.CNotificationConditionFactory;
import com.melvolor.sdk.models.CBeacon;
import com.melvolor.sdk.models.CLatLng;
import com.melvolor.sdk.models.MelvolorDatabase;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class AddBeaconNotificationFragment extends AddFloorItemFragment implements ConditionCallback<CNotificationCondition>, AddBeaconFragment.IAddBeaconCallback {

    /**
     * Spinner positions, matching the order of the three adapter entries added in onViewCreated: 0
     * is beacon location, 1 is custom location and 2 is web page.
     */
    private static final int CUSTOM_LOCATION_INDEX = 1;
    private static final int WEB_PAGE_INDEX = 2;
    /**
     * Set in onAttach and cleared in onDetach; it serves as the context of the spinner adapter
     * built in onViewCreated.
     */
    private FragmentActivity activity;
    private IAddBeacon listener;
    private EditText notificationText;
    private EditText notificationImageUrl;
    private EditText notificationAction;
    private Switch pushNotifications;
    private Spinner notificationType;
    private LinearLayout notificationPathHolder;
    private Switch notificationPath;
    private ViewGroup conditionsHolder;
    private TextView conditionsText;
    private ConditionsDialogFragment conditionsFragment;
    /**
     * The conditions on the form, from fillView or onGet. They stand in for the parent's beacon's
     * while the parent holds none yet.
     */
    private CNotificationCondition conditions;
    /**
     * Subscription of the database load started in onViewCreated. onDestroyView disposes it, so a
     * late result cannot call fillView on views that are gone.
     */
    private Disposable loadDisposable;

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
        // listener stays null when the parent is not an IAddBeacon, and onViewCreated, the
        // conditions click handler and onGet all call it directly, so the parent must implement
        // that interface.
        if (getParentFragment() instanceof IAddBeacon) {
            listener = (IAddBeacon) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_beacon_notifications, container, false);
        notificationText = (EditText) view.findViewById(R.id.etNotificationText);
        notificationImageUrl = (EditText) view.findViewById(R.id.etNotificationUrl);
        notificationAction = (EditText) view.findViewById(R.id.etNotificationActionUrl);
        pushNotifications = (Switch) view.findViewById(R.id.notificationSwitch);
        notificationType = (Spinner) view.findViewById(R.id.notificationType);
        notificationPathHolder = (LinearLayout) view.findViewById(R.id.notification_path_holder);
        notificationPath = (Switch) view.findViewById(R.id.notificationPathSwitch);
        conditionsHolder = (ViewGroup) view.findViewById(R.id.conditions_holder);
        conditionsText = (TextView) view.findViewById(R.id.conditions_text);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // One listener is shared by the three text fields, which it tells apart by view id.
        // Gaining focus clears the field's error, and losing focus runs the same test on that
        // field that checkData runs.
        View.OnFocusChangeListener checkFocus = new View.OnFocusChangeListener() {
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
                        if (!WEB.matcher(notificationImageUrl.getText().toString()).matches()) {
                            notificationImageUrl.setError("Invalid url");
                        }
                    } else if (v.getId() == R.id.etNotificationActionUrl) {
                        // The action URL is only judged while its field is enabled, which means
                        // push is on and the web page type is selected.
                        if (notificationAction.isEnabled() && !WEB.matcher(notificationAction.getText().toString()).matches()) {
                            notificationAction.setError("Invalid url");
                        }
                    }
                }
            }
        };

        notificationText.setOnFocusChangeListener(checkFocus);
        notificationImageUrl.setOnFocusChangeListener(checkFocus);
        notificationAction.setOnFocusChangeListener(checkFocus);
        // Turning push on enables the text fields, the spinner and the conditions. For the
        // spinner's current type it then enables either the action field (web page) or the path
        // holder (the two location types), never both; for example, push on at position 1 gives a
        // disabled action field and an enabled path holder.
        pushNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notificationText.setEnabled(isChecked);
                notificationImageUrl.setEnabled(isChecked);
                notificationAction.setEnabled(isChecked && notificationType.getSelectedItemPosition() == WEB_PAGE_INDEX);
                notificationType.setEnabled(isChecked);
                enableWithChildren(notificationPathHolder, isChecked && notificationType.getSelectedItemPosition() != WEB_PAGE_INDEX);
                enableWithChildren(conditionsHolder, isChecked);
            }
        });
        conditionsHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens with the beacon's current conditions, or the form's while the
                // parent holds no beacon; its result arrives through onGet.
                conditionsFragment = ConditionsDialogFragment.instance(listener.getBeacon() != null ? listener.getBeacon().getNotificationConditions() : conditions);
                conditionsFragment.show(getChildFragmentManager(), "ConditionsList");
            }
        });
        // Entries must stay in this order, because positions are compared with
        // CUSTOM_LOCATION_INDEX and WEB_PAGE_INDEX.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.add("Open beacon location");
        adapter.add("Open custom location");
        adapter.add("Open web page");
        notificationType.setAdapter(adapter);
        // Applies the same action and path rule as the push listener whenever the type changes,
        // using the switch's current state.
        notificationType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                notificationAction.setEnabled(pushNotifications.isChecked() && position == WEB_PAGE_INDEX);
                enableWithChildren(notificationPathHolder, pushNotifications.isChecked() && position != WEB_PAGE_INDEX);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Spinner, path and conditions start disabled; they are enabled only when the push switch
        // changes to checked, whether the user flips it or fillView sets it.
        notificationType.setEnabled(false);
        enableWithChildren(notificationPathHolder, false);
        enableWithChildren(conditionsHolder, false);

        // The parent's in-memory beacon is preferred; only when it has none is the beacon read by
        // id.
        if (listener.getBeacon() != null) {
            fillView(listener.getBeacon());
        } else {
            // The query runs on the io scheduler, and its result arrives on the main thread, where
            // fillView may touch the views.
            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                    .beaconsDao()
                    .getWithRx(listener.getBeaconId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<CBeacon>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            loadDisposable = d;
                        }

                        @Override
                        public void onSuccess(CBeacon beacon) {
                            fillView(beacon);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }
    }

    @Override
    public void onDestroyView() {
        // Disposing here stops a pending load from delivering to onSuccess after the views are
        // destroyed.
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
        super.onDestroyView();
    }

    @Override
    protected String getScreenName() {
        return "Add Beacon Screen";
    }

    /**
     * Only the group and its direct children are switched; deeper descendants keep their own
     * enabled state.
     */
    private void enableWithChildren(ViewGroup view, boolean enabled) {
        view.setEnabled(enabled);
        for (int i = 0, cnt = view.getChildCount(); i < cnt; i++) {
            view.getChildAt(i).setEnabled(enabled);
        }
    }


    @Override
    public void fillView(CBeacon beacon) {
        notificationText.setText(beacon.getNotificationText());
        notificationImageUrl.setText(beacon.getNotificationImageUrl());
        // Position 0 is never set here, so a behavior that is neither a custom location nor a URL
        // leaves the spinner where it was. The action text is filled only for a URL behavior.
        CBehavior notificationBehavior = beacon.getNotificationBehavior();
        if (notificationBehavior instanceof CBehaviorCustomLocation) {
            notificationType.setSelection(CUSTOM_LOCATION_INDEX);
        } else if (notificationBehavior instanceof CBehaviorUrl) {
            notificationType.setSelection(WEB_PAGE_INDEX);
            notificationAction.setText(((CBehaviorUrl) notificationBehavior).getData());
        }
        conditions = beacon.getNotificationConditions();
        if (conditions == null) {
            conditionsText.setText(R.string.tap_setup);
        } else {
            conditionsText.setText(conditions.toString());
        }
        // Push is shown as on exactly when the beacon has notification text. Because this comes
        // after the spinner selection, the switch listener, which fires only if the state changes,
        // enables controls matching the type chosen above.
        pushNotifications.setChecked(!TextUtils.isEmpty(beacon.getNotificationText()));
        notificationPath.setChecked(beacon.isNotificationDrawPath());

        // Clears errors left by earlier validation, now that the fields hold the beacon's values.
        notificationText.setError(null);
        notificationImageUrl.setError(null);
        notificationAction.setError(null);
    }

    @Override
    public void fillBeacon(CBeacon beacon) {
        if (pushNotifications.isChecked()) {
            beacon.setNotificationText(notificationText.getText().toString());
            beacon.setNotificationImageUrl(notificationImageUrl.getText().toString());
            // The web page type never stores path drawing, whatever the path switch shows.
            beacon.setNotificationDrawPath(notificationType.getSelectedItemPosition() != WEB_PAGE_INDEX && notificationPath.isChecked());
            if (notificationType.getSelectedItemPosition() == WEB_PAGE_INDEX) {
                beacon.setNotificationBehavior(CBehaviorFactory.url(notificationAction.getText().toString().trim()));
            } else if (notificationType.getSelectedItemPosition() == CUSTOM_LOCATION_INDEX) {
                // An existing custom location behavior is kept with its data. Any other behavior
                // is replaced by a custom location with a null position and 0L.
                if (!(beacon.getNotificationBehavior() instanceof CBehaviorCustomLocation)) {
                    beacon.setNotificationBehavior(CBehaviorFactory.customLocation((CLatLng) null, 0L));
                }
            } else {
                beacon.setNotificationBehavior(CBehaviorFactory.currentLocation());
            }
            // Conditions that already exist, for example from onGet, are kept. A beacon without
            // any gets the form's conditions, and without those signalStrength(-65, -85) combined
            // with maximumDailyDuplicates(1).
            if (beacon.getNotificationConditions() == null) {
                beacon.setNotificationConditions(conditions != null ? conditions : CNotificationConditionFactory.and(
                        CNotificationConditionFactory.signalStrength(-65, -85),
                        CNotificationConditionFactory.maximumDailyDuplicates(1)
                ));
            }
        } else {
            // With push off every notification field is cleared, so the beacon carries no
            // notification at all.
            beacon.setNotificationText(null);
            beacon.setNotificationImageUrl(null);
            beacon.setNotificationBehavior(null);
            beacon.setNotificationConditions(null);
            beacon.setNotificationDrawPath(false);
        }
    }

    @Override
    public boolean checkData() {
        // With push off nothing is validated and the form always passes.
        if (pushNotifications.isChecked()) {
            boolean valid = true;
            if (TextUtils.isEmpty(notificationText.getText().toString())) {
                notificationText.setError("Notification Text is empty!");
                valid = false;
            }
            if (!WEB.matcher(notificationImageUrl.getText().toString()).matches()) {
                notificationImageUrl.setError("Invalid url");
                valid = false;
            }
            // An invalid action URL returns false at once. The text and image checks above have
            // already run by then and set their own errors.
            if (notificationAction.isEnabled() && notificationType.getSelectedItemPosition() == WEB_PAGE_INDEX
                    && !WEB.matcher(notificationAction.getText().toString()).matches()) {
                notificationAction.setError("Invalid url");
                return false;
            }
            return valid;
        }
        return true;
    }

    @Override
    protected boolean promptOnExit() {
        return false;
    }

    /**
     * Writes into the form's conditions and directly into the parent's beacon, if it holds one. A
     * null clears the conditions and restores the setup hint, and fillBeacon then replaces null
     * with the default while push is on.
     */
    @Override
    public void onGet(CNotificationCondition data) {
        conditions = data;
        if (listener.getBeacon() != null) {
            listener.getBeacon().setNotificationConditions(data);
        }
        if (data != null) {
            conditionsText.setText(data.toString());
        } else {
            conditionsText.setText(R.string.tap_setup);
        }
    }

    @Override
    public boolean onBackPressed() {
        // An added conditions dialog gets the back press first, and the parent's handling runs
        // only when the dialog does not consume it.
        if (conditionsFragment != null && conditionsFragment.isAdded() && conditionsFragment.onBackPressed()) {
            return false;
        }
        return super.onBackPressed();
    }
}
