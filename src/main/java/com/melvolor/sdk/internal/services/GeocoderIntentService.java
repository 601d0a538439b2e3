/*
 * Wraps the Android Geocoder for two lookups: coordinates to one address, and free text to a list
 * of places. The static getAddresses overloads and the four-argument getAddressByLocation run
 * synchronously and return their result to the caller. The other static starters pack mode, text
 * or position, locale, range and a ResultReceiver into an intent for onHandleIntent. That method
 * runs on the worker thread, keeps the intent's receiver in a field, geocodes, and replies through
 * deliverResultToReceiver with a result code and a Bundle keyed by the RESULT_* constants.
 */
package com.melvolor.sdk.internal.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.melvolor.sdk.internal.positioning.PositioningModule;
import com.melvolor.sdk.internal.utils.MapUtils;
import com.melvolor.sdk.models.CAddress;
import com.melvolor.sdk.models.CLatLng;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeocoderIntentService extends IntentService {
    /**
     * These are the result codes passed to ResultReceiver.send. In both modes, FAILURE_RESULT
     * always comes with an empty Bundle.
     */
    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;
    /**
     * These are the values of the MODE extra. A missing or unknown MODE is read as -1 and gets no
     * reply at all.
     */
    public static final int MODE_FROM_COORDINATES = 0;
    public static final int MODE_FROM_ADDRESS = 1;

    /**
     * These are the keys of the reply Bundle. Each field key is present only when its value is
     * non-empty, and RESULT_MODELS_KEY holds the CAddress list of the address mode.
     */
    public static final String RESULT_CITY_KEY = "com.melvolor.sdk.RESULT_CITY_KEY";
    public static final String RESULT_STATE_KEY = "com.melvolor.sdk.RESULT_STATE_KEY";
    public static final String RESULT_ADDRESS_KEY = "com.melvolor.sdk.RESULT_ADDRESS_KEY";
    public static final String RESULT_COUNTRY_KEY = "com.melvolor.sdk.RESULT_COUNTRY_KEY";
    public static final String RESULT_POSTAL_CODE = "com.melvolor.sdk.POSTAL_CODE";
    public static final String RESULT_MODELS_KEY = "com.melvolor.sdk.RESULT_MODELS_KEY";
    public static final String RECEIVER = "com.melvolor.sdk.RECEIVER";
    /**
     * These are the extra keys read by onHandleIntent. LIMIT is read with a default of 10, but
     * none of the starters in this class set it.
     */
    public static final String LOCALE_EXTRA = "com.melvolor.sdk.LOCALE_EXTRA";
    public static final String MODE = "com.melvolor.sdk.MODE_EXTRA";
    public static final String LOCATION_DATA_EXTRA = "com.melvolor.sdk.LOCATION_DATA_EXTRA";
    public static final String TEXT = "com.melvolor.sdk.TEXT_EXTRA";
    public static final String FULL_ADDRESS_EXTRA = "com.melvolor.sdk.FULL_ADDRESS_EXTRA";
    public static final String LIMIT = "com.melvolor.sdk.LIMIT_EXTRA";
    public static final String RANGE_EXTRA = "com.melvolor.sdk.RANGE_EXTRA";

    /**
     * Holds the receiver of the intent being handled and is reassigned for each intent. This works
     * because IntentService handles one intent at a time on its single worker thread.
     */
    private ResultReceiver receiver;

    public GeocoderIntentService() {
        super("GeocoderIntentService");
    }

    /**
     * Does reverse geocoding capped at one result. Null means there is no geocoder on the device
     * or an I/O or bad-coordinate exception was caught, while an empty list means nothing matched.
     */
    public static List<Address> getAddresses(final Context context, final LatLng latLng, final Locale locale) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        List<Address> addresses = null;
        final Geocoder geocoder = new Geocoder(context, locale);

        try {
            addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
        } catch (IOException e) {
            // Catch network or other I/O problems.
        } catch (IllegalArgumentException e) {
            // Catch invalid latitude or longitude values.
        }
        return addresses;
    }

    /**
     * Does forward geocoding that returns up to limit matches, with the same null rules as the
     * coordinate overload.
     */
    public static List<Address> getAddresses(final Context context, final String locationAddress, final Locale locale, int limit) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        List<Address> address = null;
        final Geocoder geocoder = new Geocoder(context, locale);

        try {
            address = geocoder.getFromLocationName(locationAddress, limit);
        } catch (IOException e) {
            // Catch network or other I/O problems.
        } catch (IllegalArgumentException e) {
            // Catch invalid address values.
        }
        return address;
    }

    /**
     * Works like the four-argument overload, but when range is positive and PositioningModule has
     * a position, it limits the search to a box around that position. A range of zero or less, or
     * no position, falls back to an unbounded search.
     */
    public static List<Address> getAddresses(final Context context, final String locationAddress, final Locale locale, int limit, int range) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        List<Address> address = null;
        final Geocoder geocoder = new Geocoder(context, locale);

        try {
            if (range <= 0) {
                address = geocoder.getFromLocationName(locationAddress, limit);
            } else {
                LatLng position = PositioningModule.get().getPosition();
                if (position == null) {
                    address = geocoder.getFromLocationName(locationAddress, limit);
                } else {
                    // Search within a square of the given range around the current position.
                    LatLng ne = MapUtils.move(position, range * Math.sqrt(2), 45);
                    LatLng sw = MapUtils.move(position, range * Math.sqrt(2), 225);

                    address = geocoder.getFromLocationName(locationAddress, limit, sw.latitude, sw.longitude, ne.latitude, ne.longitude);
                }
            }
        } catch (IOException e) {
            // Catch network or other I/O problems.
        } catch (IllegalArgumentException e) {
            // Catch invalid address values.
        }
        return address;
    }

    /**
     * Starts the service in coordinate mode, and the reply arrives on resultReceiver. full asks
     * for all address lines joined with the country instead of only the first line.
     */
    public static void getAddressByLocation(final Context context, final LatLng latLng, final ResultReceiver resultReceiver, final Locale locale, final boolean full) {
        Intent intent = new Intent(context, GeocoderIntentService.class);

        intent.putExtra(MODE, MODE_FROM_COORDINATES);
        intent.putExtra(LOCATION_DATA_EXTRA, latLng);
        intent.putExtra(FULL_ADDRESS_EXTRA, full);
        intent.putExtra(LOCALE_EXTRA, locale);
        intent.putExtra(RECEIVER, resultReceiver);
        context.startService(intent);
    }

    /**
     * Starts an unbounded text search. Without RANGE_EXTRA, onHandleIntent reads the range as -1.
     */
    public static void getPlacesByAddress(final Context context, final String address, final ResultReceiver resultReceiver, final Locale locale) {
        Intent intent = new Intent(context, GeocoderIntentService.class);

        intent.putExtra(TEXT, address);
        intent.putExtra(MODE, MODE_FROM_ADDRESS);
        intent.putExtra(RECEIVER, resultReceiver);
        intent.putExtra(LOCALE_EXTRA, locale);
        context.startService(intent);
    }

    /**
     * Works like the four-argument starter but adds range, so a positive value bounds the search
     * around the current position.
     */
    public static void getPlacesByAddress(final Context context, final String address, final ResultReceiver resultReceiver, final Locale locale, int range) {
        Intent intent = new Intent(context, GeocoderIntentService.class);

        intent.putExtra(TEXT, address);
        intent.putExtra(MODE, MODE_FROM_ADDRESS);
        intent.putExtra(RECEIVER, resultReceiver);
        intent.putExtra(LOCALE_EXTRA, locale);
        intent.putExtra(RANGE_EXTRA, range);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A value of -1 matches neither mode, so such an intent ends without any send.
        int mode = intent.getIntExtra(MODE, -1);
        // Each intent handled in either mode needs this extra, because both reply paths call send
        // on the field.
        receiver = intent.getParcelableExtra(RECEIVER);

        if (mode == MODE_FROM_COORDINATES) {
            LatLng position = intent.getParcelableExtra(LOCATION_DATA_EXTRA);
            // Falls back to the device's default locale when the caller passed none.
            Locale locale = intent.hasExtra(LOCALE_EXTRA) ? (Locale) intent.getSerializableExtra(LOCALE_EXTRA) : Locale.getDefault();
            List<Address> addresses = getAddresses(this, position, locale);

            // Both null (no geocoder or a caught exception) and an empty list lead to
            // FAILURE_RESULT with an empty Bundle.
            if (addresses == null || addresses.size() == 0) {
                deliverResultToReceiver(FAILURE_RESULT, null, null, null, null, null);
            } else {
                // Only the first match is used, and getAddresses asks for at most one anyway.
                Address address = addresses.get(0);

                if (intent.getBooleanExtra(FULL_ADDRESS_EXTRA, false)) {
                    StringBuilder fullAddressString = new StringBuilder();
                    // Each line is followed by ", " and the country closes the string. For
                    // example, lines "1 Main St" and "Springfield" with country "Utopia" give "1
                    // Main St, Springfield, Utopia".
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        fullAddressString.append(address.getAddressLine(i));
                        fullAddressString.append(", ");
                    }
                    fullAddressString.append(address.getCountryName());

                    deliverResultToReceiver(SUCCESS_RESULT, address.getLocality(), address.getAdminArea(), fullAddressString.toString(), address.getCountryName(), address.getPostalCode());
                } else {
                    // Falls back to null when the address has no lines; getResult then
                    // leaves RESULT_ADDRESS_KEY out.
                    deliverResultToReceiver(SUCCESS_RESULT, address.getLocality(), address.getAdminArea(),
                            (addresses.get(0).getMaxAddressLineIndex() >= 0 ? addresses.get(0).getAddressLine(0) : null), address.getCountryName(), address.getPostalCode());
                }
            }
        } else if (mode == MODE_FROM_ADDRESS) {
            // Geocodes inline rather than through getAddresses, with the same locale fallback and
            // the same range box as the five-argument overload.
            final Geocoder geocoder;

            if (intent.hasExtra(LOCALE_EXTRA)) {
                geocoder = new Geocoder(this, (Locale) intent.getSerializableExtra(LOCALE_EXTRA));
            } else {
                geocoder = new Geocoder(this, Locale.getDefault());
            }

            String text = intent.getStringExtra(TEXT);

            int limit = intent.getIntExtra(LIMIT, 10);
            List<Address> addresses = null;

            try {
                // Starters that pass no range leave this at -1, which takes the unbounded branch.
                int range = intent.getIntExtra(RANGE_EXTRA, -1);

                if (range <= 0) {
                    addresses = geocoder.getFromLocationName(text, limit);
                } else {
                    LatLng position = PositioningModule.get().getPosition();
                    if (position == null) {
                        addresses = geocoder.getFromLocationName(text, limit);
                    } else {
                        // Search within a square of the given range around the current position.
                        LatLng ne = MapUtils.move(position, range * Math.sqrt(2), 45);
                        LatLng sw = MapUtils.move(position, range * Math.sqrt(2), 225);

                        addresses = geocoder.getFromLocationName(text, limit, sw.latitude, sw.longitude, ne.latitude, ne.longitude);
                    }
                }
            } catch (IOException e) {
                // The stack trace is printed and addresses stays null, so the check below replies
                // with FAILURE_RESULT.
                e.printStackTrace();
            }

            if (addresses == null || addresses.size() <= 0) {
                deliverResultToReceiver(FAILURE_RESULT, null, null, null, null, null);
            } else {
                ArrayList<CAddress> models = new ArrayList<>();

                for (Address a : addresses) {
                    String name = a.getAddressLine(0);
                    StringBuilder fullAddressString = new StringBuilder();
                    for (int i = 1; i <= a.getMaxAddressLineIndex(); i++) {
                        fullAddressString.append(a.getAddressLine(i));
                        fullAddressString.append(", ");
                    }
                    fullAddressString.append(a.getCountryName());
                    CAddress address = new CAddress(new CLatLng(a.getLatitude(), a.getLongitude()), fullAddressString.toString()).setTitle(name);
                    models.add(address);
                }

                deliverResultToReceiver(SUCCESS_RESULT, models);
            }
        }
    }

    /**
     * Sends a result code and the address fields to the receiver.
     */
    private void deliverResultToReceiver(int resultCode, String city, String state, String address, String country, String postalCode) {
        receiver.send(resultCode, getResult(city, state, address, country, postalCode));
    }

    /**
     * Sends the address-mode list as one Serializable ArrayList under RESULT_MODELS_KEY, so
     * receivers read it with getSerializable rather than the string getters.
     */
    private void deliverResultToReceiver(int resultCode, ArrayList<CAddress> addresses) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(RESULT_MODELS_KEY, addresses);
        receiver.send(resultCode, bundle);
    }

    /**
     * TextUtils.isEmpty skips both null and "", so an absent or blank field leaves its key out
     * instead of storing null. With all five fields empty, the Bundle is empty.
     */
    private static Bundle getResult(String city, String state, String address, String country, String postalCode) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(city))
            bundle.putString(RESULT_CITY_KEY, city);
        if (!TextUtils.isEmpty(state))
            bundle.putString(RESULT_STATE_KEY, state);
        if (!TextUtils.isEmpty(address))
            bundle.putString(RESULT_ADDRESS_KEY, address);
        if (!TextUtils.isEmpty(country))
            bundle.putString(RESULT_COUNTRY_KEY, country);
        if (!TextUtils.isEmpty(postalCode))
            bundle.putString(RESULT_POSTAL_CODE, postalCode);

        return bundle;
    }

    /**
     * Synchronous counterpart of the coordinate mode that returns the Bundle itself. In the cases
     * where the service would send FAILURE_RESULT, this returns null instead, so callers must
     * check for null before reading keys.
     */
    public static Bundle getAddressByLocation(final Context context, final LatLng latLng, final Locale locale, final boolean full) {
        List<Address> addresses = getAddresses(context, latLng, locale);

        if (addresses == null || addresses.size() == 0) {
            return null;
        } else {
            Address address = addresses.get(0);

            if (full) {
                StringBuilder fullAddressString = new StringBuilder();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    fullAddressString.append(address.getAddressLine(i));
                    fullAddressString.append(", ");
                }
                fullAddressString.append(address.getCountryName());

                return getResult(address.getLocality(), address.getAdminArea(), fullAddressString.toString(), address.getCountryName(), address.getPostalCode());
            } else {
                return getResult(address.getLocality(), address.getAdminArea(),
                        (addresses.get(0).getMaxAddressLineIndex() >= 0 ? addresses.get(0).getAddressLine(0) : null),
                        address.getCountryName(), address.getPostalCode());
            }
        }
    }
}
