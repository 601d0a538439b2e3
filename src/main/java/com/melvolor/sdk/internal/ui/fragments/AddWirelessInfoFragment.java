/*
 * The General tab, which edits the identifying fields of a Wi-Fi access point: MAC address, SSID,
 * manufacturer, description, power and whether it shows in search. In onCreate it takes its parent
 * as IAddWireless and fills its views from the parent's access point once they exist. MAC address
 * and SSID are required: an empty one is flagged when it loses focus and again in checkData, and
 * the error is cleared when the field gains focus.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import com.melvolor.sdk.R;
import com.melvolor.sdk.models.CWifiAccessPoint;

public class AddWirelessInfoFragment extends AddFloorItemFragment implements
        AddWirelessFragment.IAddWirelessCallback {

    /**
     * Set only when the parent implements IAddWireless; onViewCreated and fillView use it without
     * a null check, so this tab needs such a parent.
     */
    private IAddWireless listener;

    private EditText etSsid;
    private EditText etMacAddress;
    private EditText etManufacturer;
    private EditText etDescription;
    private EditText etPower;
    private Switch swShowInSearch;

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
        View root = inflater.inflate(R.layout.fragment_wireless_info, container, false);

        etDescription = (EditText) root.findViewById(R.id.etDescription);
        etMacAddress = (EditText) root.findViewById(R.id.etMacAddress);
        etManufacturer = (EditText) root.findViewById(R.id.etManufacturer);
        etSsid = (EditText) root.findViewById(R.id.etSsid);
        etPower = (EditText) root.findViewById(R.id.etPower);
        swShowInSearch = (Switch) root.findViewById(R.id.swShowInSearch);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One listener serves both required fields and tells them apart by view id.
        final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (v.getId() == R.id.etMacAddress) {
                        etMacAddress.setError(null);
                    } else if (v.getId() == R.id.etSsid) {
                        etSsid.setError(null);
                    }
                } else {
                    if (v.getId() == R.id.etMacAddress) {
                        if (TextUtils.isEmpty(etMacAddress.getText().toString())) {
                            etMacAddress.setError(getString(R.string.txt_empty_mac_address));
                        }
                    } else if (v.getId() == R.id.etSsid) {
                        if (TextUtils.isEmpty(etSsid.getText().toString())) {
                            etSsid.setError(getString(R.string.txt_empty_ssid));
                        }
                    }
                }
            }
        };

        etMacAddress.setOnFocusChangeListener(focusChangeListener);
        etSsid.setOnFocusChangeListener(focusChangeListener);

        // The first fill uses the parent's loaded or newly created access point.
        fillView(listener.getWifiAccessPoint());
    }

    @Override
    protected boolean promptOnExit() {
        // Any non-empty text field, other than a power of "0", asks for confirmation. The search
        // switch is not considered.
        return !isEmpty(etMacAddress) || !isEmpty(etSsid) || !isEmpty(etManufacturer) ||
                !isEmpty(etDescription) ||
                (!isEmpty(etPower) && !"0".equals(etPower.getText().toString().trim()));
    }

    @Override
    protected String getScreenName() {
        return "Add Wireless Screen";
    }

    @Override
    public void fillWireless(CWifiAccessPoint wifiAccessPoint) {
        wifiAccessPoint.setMacAddress(etMacAddress.getText().toString());
        wifiAccessPoint.setManufacturer(etManufacturer.getText().toString());
        wifiAccessPoint.setSsid(etSsid.getText().toString());
        wifiAccessPoint.setDescription(etDescription.getText().toString());
        wifiAccessPoint.setShowInSearch(swShowInSearch.isChecked());

        // Power is stored as the RSSI; "-65" becomes -65, while an empty or non-numeric entry
        // becomes 0.
        try {
            wifiAccessPoint.setRssi(Integer.parseInt(etPower.getText().toString()));
        } catch (NumberFormatException ignored) {
            wifiAccessPoint.setRssi(0);
        }
    }


    @Override
    public void fillView(CWifiAccessPoint wifiAccessPoint) {
        etMacAddress.setText(wifiAccessPoint.getMacAddress());
        etManufacturer.setText(wifiAccessPoint.getManufacturer());
        etSsid.setText(wifiAccessPoint.getSsid());
        etDescription.setText(wifiAccessPoint.getDescription());
        // The RSSI is shown as decimal text, so fillWireless can parse it back unchanged.
        etPower.setText(String.valueOf(wifiAccessPoint.getRssi()));
        swShowInSearch.setChecked(wifiAccessPoint.isShowInSearch());
        // Clears any errors left from before, because these fields are set by code rather than
        // typed.
        etMacAddress.setError(null);
        etSsid.setError(null);
        // Lets the parent apply the zoom settings of whichever point is shown, including a scanned
        // one.
        listener.setCustomZoom(wifiAccessPoint);
    }

    @Override
    public boolean checkData() {
        boolean valid = true;

        // Whitespace alone counts as filled here; both fields are always checked, so both errors
        // can show at once.
        if (etMacAddress.getText().toString().isEmpty()) {
            etMacAddress.setError(getString(R.string.txt_empty_mac_address));
            valid = false;
        }

        if (etSsid.getText().toString().isEmpty()) {
            etSsid.setError(getString(R.string.txt_empty_ssid));
            valid = false;
        }

        return valid;
    }
}
