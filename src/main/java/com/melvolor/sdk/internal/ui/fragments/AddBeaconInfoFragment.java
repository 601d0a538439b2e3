/*
 * Holds the General beacon fields as ten text inputs and exchanges them with the parent screen
 * reached through IAddBeacon. When its view is created, it fills from the parent's beacon. If the
 * parent has none, it loads the beacon by id with RxJava on an IO thread and fills the fields on
 * the main thread. MAC address and UUID are required: empty values are flagged on focus loss and
 * by checkData. fillBeacon writes the text back, parsing numbers with fallback values.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.models.CBeacon;
import com.melvolor.sdk.models.MelvolorDatabase;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class AddBeaconInfoFragment extends AddFloorItemFragment implements AddBeaconFragment.IAddBeaconCallback {

    /**
     * Set only when the parent implements IAddBeacon; onViewCreated and fillView call it without a
     * null check, so such a parent is required.
     */
    private IAddBeacon listener;

    /**
     * Held so onDestroyView can cancel a pending database load before it fills views that are
     * gone.
     */
    private Disposable disposable;

    private EditText etMacAddress;
    private EditText etManufacturer;
    private EditText etUuid;
    private EditText etDescription;
    private EditText etWeight;
    private EditText etMinorValue;
    private EditText etMajorValue;
    private EditText etPower;
    private EditText etLabelText;
    private EditText etAdvertisingInterval;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getParentFragment() instanceof IAddBeacon) {
            listener = (IAddBeacon) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_beacon_info, container, false);

        etDescription = layout.findViewById(R.id.etDescription);
        etMacAddress = layout.findViewById(R.id.etMacAddress);
        etManufacturer = layout.findViewById(R.id.etManufacturer);
        etUuid = layout.findViewById(R.id.etUuid);
        etWeight = layout.findViewById(R.id.etWeight);
        etMinorValue = layout.findViewById(R.id.etMinorValue);
        etMajorValue = layout.findViewById(R.id.etMajorValue);
        etPower = layout.findViewById(R.id.etPower);
        etLabelText = layout.findViewById(R.id.etLabelText);
        etAdvertisingInterval = layout.findViewById(R.id.etAdvertisingInterval);

        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus clears the field's error; losing focus with empty text sets it
                // again. One listener serves both the MAC and the UUID fields, chosen by view id.
                if (hasFocus) {
                    if (v.getId() == R.id.etMacAddress) {
                        etMacAddress.setError(null);
                    } else if (v.getId() == R.id.etUuid) {
                        etUuid.setError(null);
                    }
                } else {
                    if (v.getId() == R.id.etMacAddress) {
                        if (TextUtils.isEmpty(etMacAddress.getText().toString())) {
                            etMacAddress.setError(getString(R.string.txt_empty_mac_address));
                        }
                    } else if (v.getId() == R.id.etUuid) {
                        if (TextUtils.isEmpty(etUuid.getText().toString())) {
                            etUuid.setError(getString(R.string.txt_empty_uuid));
                        }
                    }
                }
            }
        };

        etMacAddress.setOnFocusChangeListener(focusListener);
        etUuid.setOnFocusChangeListener(focusListener);

        // The database path runs only when the parent holds no beacon.
        if (listener.getBeacon() != null) {
            CBeacon beacon = listener.getBeacon();
            fillView(beacon);
        } else {
            MelvolorDatabase db = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext());
            db.beaconsDao().getWithRx(listener.getBeaconId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<CBeacon>() {
                        @Override
                        public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {
                            disposable = d;
                        }

                        @Override
                        public void onSuccess(@io.reactivex.rxjava3.annotations.NonNull CBeacon beacon) {
                            fillView(beacon);
                        }

                        @Override
                        public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {

                        }
                    });
        }
    }

    @Override
    public void onDestroyView() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        super.onDestroyView();
    }

    @Override
    protected boolean promptOnExit() {
        // Exit prompting is needed as soon as any of the ten fields is not empty by the base
        // isEmpty helper.
        return !isEmpty(etMacAddress) || !isEmpty(etUuid) ||
                !isEmpty(etManufacturer) || !isEmpty(etDescription) ||
                !isEmpty(etWeight) || !isEmpty(etMinorValue) ||
                !isEmpty(etMajorValue) || !isEmpty(etPower) ||
                !isEmpty(etLabelText) || !isEmpty(etAdvertisingInterval);
    }

    @Override
    protected String getScreenName() {
        return "Add Beacon Screen";
    }

    @Override
    public boolean checkData() {
        // Both checks always run, so both errors can show at once; only MAC and UUID are required.
        boolean result = true;
        if (etMacAddress.getText().toString().isEmpty()) {
            etMacAddress.setError(getString(R.string.txt_empty_mac_address));
            result = false;
        }

        if (etUuid.getText().toString().isEmpty()) {
            etUuid.setError(getString(R.string.txt_empty_uuid));
            result = false;
        }
        return result;
    }

    @Override
    public void fillView(CBeacon beacon) {
        etMacAddress.setText(beacon.getMacAddress());
        etManufacturer.setText(beacon.getManufacturer());
        etUuid.setText(beacon.getUuid());
        etDescription.setText(beacon.getDescription());
        etWeight.setText(String.valueOf(beacon.getWeight()));
        etMinorValue.setText(String.valueOf(beacon.getMinorValue()));
        etMajorValue.setText(String.valueOf(beacon.getMajorValue()));
        etPower.setText(String.valueOf(beacon.getPower()));
        etLabelText.setText(beacon.getLabelText());
        etAdvertisingInterval.setText(String.valueOf(beacon.getAdvertisingInterval()));

        // Clears errors left by earlier focus loss or checkData, since the fields now hold the
        // loaded values.
        etMacAddress.setError(null);
        etUuid.setError(null);

        // The loaded beacon is also handed to the parent's setCustomZoom.
        listener.setCustomZoom(beacon);
    }

    @Override
    public void fillBeacon(CBeacon beacon) {
        // Text fields are copied as typed; numeric fields are parsed below, each with its own
        // fallback.
        beacon.setMacAddress(etMacAddress.getText().toString());
        beacon.setManufacturer(etManufacturer.getText().toString());
        beacon.setUuid(etUuid.getText().toString());
        beacon.setDescription(etDescription.getText().toString());
        try {
            // Empty text, non-digits or values outside int range throw NumberFormatException.
            // Example: weight "" becomes 1, minor "12a" becomes 0, and power "-59" is kept as -59.
            beacon.setWeight(Integer.parseInt(etWeight.getText().toString()));
        } catch (NumberFormatException ignored) {
            beacon.setWeight(1);
        }
        try {
            beacon.setMinorValue(Integer.parseInt(etMinorValue.getText().toString()));
        } catch (NumberFormatException ignored) {
            beacon.setMinorValue(0);
        }
        try {
            beacon.setMajorValue(Integer.parseInt(etMajorValue.getText().toString()));
        } catch (NumberFormatException ignored) {
            beacon.setMajorValue(0);
        }
        try {
            beacon.setPower(Integer.parseInt(etPower.getText().toString()));
        } catch (NumberFormatException ignored) {
            beacon.setPower(0);
        }
        beacon.setLabelText(etLabelText.getText().toString());
        try {
            beacon.setAdvertisingInterval(Integer.parseInt(etAdvertisingInterval.getText().toString()));
        } catch (NumberFormatException ignored) {
            beacon.setAdvertisingInterval(0);
        }
    }
}
