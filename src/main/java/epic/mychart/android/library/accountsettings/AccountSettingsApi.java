package epic.mychart.android.library.accountsettings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.location.LocationManagerCompat;

import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.core.webservice.processor.MyChartJsonResponseProcessor;
import com.google.gson.annotations.SerializedName;

import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.processor.DataResponseProcessor;

import java.nio.charset.StandardCharsets;
import java.util.List;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.customobjects.ObjectListResult;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.DeviceAuthManager;
import epic.mychart.android.library.utilities.LocationUtil;

/**
 * The account's settings on this device.
 */
public final class AccountSettingsApi {

    private AccountSettingsApi() {
    }

    /**
     * Whether the device's location services are on. When they are off and the user may be asked,
     * a message offers the system's location settings.
     */
    public static boolean checkLocationServicesEnabled(Context context, boolean askToEnable) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager);
        if (!enabled && askToEnable) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.wp_location_services_off_title)
                    .setMessage(R.string.wp_location_services_off_message)
                    .setPositiveButton(R.string.wp_location_services_settings, (dialog, which) -> {
                        try {
                            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        } catch (ActivityNotFoundException ignored) {
                            // No settings screen on this device; the message has said what to do.
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
        return enabled;
    }

    /**
     * Told how saving the contact information went: saved (and which of the two now waits for
     * the user to verify it, unless the server already took care of that), refused (the phone
     * number was not a valid US number, or another reason), or not sent.
     */
    public interface UpdateCallback {
        void onSuccess(boolean emailNeedsVerify, boolean phoneNeedsVerify, boolean isVerificationHandled);

        void onFailure(boolean phoneNumberIsValidUSE164Format);

        void onError(ErrorInfo error);
    }

    /** Saves the email address and mobile number the portal sends notifications to. */
    public static void saveContactInfo(String email, String phone, UpdateCallback callback) {
        WebService<SaveContactInfoResponse> service = service("_2019/accountSettings/saveContactInfo", SaveContactInfoResponse.class);
        service.addParameter("Email", email);
        service.addParameter("Phone", phone);
        service.setCompleteListener(response -> {
            if (response.success) {
                callback.onSuccess(response.emailNeedsVerification, response.phoneNeedsVerification, response.isVerificationHandled);
            } else {
                callback.onFailure(response.phoneNumberIsValidUSE164Format);
            }
        });
        service.setErrorListener(e -> callback.onError(new ErrorInfo(e)));
        service.run();
    }

    static final class SaveContactInfoResponse {
        @SerializedName("Success")
        boolean success;
        @SerializedName("PhoneNumberIsValidUSE164Format")
        boolean phoneNumberIsValidUSE164Format;
        @SerializedName("EmailNeedsVerification")
        boolean emailNeedsVerification;
        @SerializedName("PhoneNeedsVerification")
        boolean phoneNeedsVerification;
        @SerializedName("IsVerificationHandled")
        boolean isVerificationHandled;
    }

    /** The preview-features choice of the last preferences loaded this session (off until loaded). */
    private static boolean previewFeaturesEnabled;

    public static boolean isPreviewFeaturesEnabled() {
        return previewFeaturesEnabled && MyChartSession.getCurrentUser() != null;
    }

    /** Whether the organization offers preview features at all. */
    public static boolean isPreviewFeaturesVisible() {
        WebServer server = WebServer.currentServer;
        return server != null && server.isFeatureAvailable(SupportedFeature.MYCHART_PREVIEW_FEATURES);
    }

    public static boolean isPasswordChangeAvailable() {
        return userHas("CHANGEPASSWORD");
    }

    public static boolean isCommunicationPreferencesAvailable() {
        return userHas("COMMUNICATIONPREFERENCES");
    }

    public static boolean isContactInformationAvailable() {
        return userHas("NOTIFICATIONPREFERENCES");
    }

    public static boolean isPushAvailable() {
        return userHas("PUSHNOTIFICATIONS");
    }

    private static boolean userHas(String securityPoint) {
        IPEUser user = MyChartSession.getCurrentUser();
        return user != null && user.hasSecurityPoint(securityPoint);
    }

    /** Told the signed-in account's preferences, or why they could not be read. */
    public interface PatientPreferencesCallback {
        void onResponse(GetPatientPreferencesResponse response);

        void onError(ErrorInfo info);
    }

    public static void fetchPatientPreferences(PatientPreferencesCallback callback) {
        WebService<GetPatientPreferencesResponse> service = service("_2019/accountSettings/getPatientPreferences", GetPatientPreferencesResponse.class);
        service.setCompleteListener(response -> {
            previewFeaturesEnabled = response.isPreviewFeaturesEnabled();
            callback.onResponse(response);
        });
        service.setErrorListener(e -> callback.onError(new ErrorInfo(e)));
        service.run();
    }

    /** Told the devices signed in to the account, or why they could not be read. */
    public interface DeviceListCallback {
        void onError(ErrorInfo info);

        void onResponse(ObjectListResult<Device> data);
    }

    public static void fetchDevices(DeviceListCallback callback) {
        WebService<DeviceListResponse> service = service("_2019/accountSettings/getDevices", DeviceListResponse.class);
        service.setCompleteListener(response -> {
            ObjectListResult<Device> result = new ObjectListResult<>();
            if (response.devices != null) {
                for (DeviceListResponse.Entry entry : response.devices) {
                    Device device = new Device(entry.id, entry.name, entry.model);
                    device.setPnStatus(Device.PnStatus.toPnStatus(entry.pnStatus));
                    result.getItems().add(device);
                }
            }
            callback.onResponse(result);
        });
        service.setErrorListener(e -> callback.onError(new ErrorInfo(e)));
        service.run();
    }

    static final class DeviceListResponse {
        @SerializedName("Devices")
        List<Entry> devices;

        static final class Entry {
            @SerializedName("Id")
            String id;
            @SerializedName("Name")
            String name;
            @SerializedName("Model")
            String model;
            @SerializedName("PnStatus")
            int pnStatus;
        }
    }

    /** Tells the server whether this device gets push notifications (with its push token). */
    public static void updatePushStatus(Device device, boolean enabled, AccountSettingsCallback callback) {
        WebService<SuccessResponse> service = service("_2019/accountSettings/updatePushStatus", SuccessResponse.class);
        service.addParameter("DeviceId", device.getId());
        service.addParameter("DeviceName", device.getName());
        service.addParameter("PushToken", device.getPushToken());
        service.addParameter("Enabled", enabled);
        send(service, callback);
    }

    /** Saves this device's push status, as set on it, at the portal (off when it is being removed). */
    public static void updateDevice(Device device, boolean remove, AccountSettingsCallback callback) {
        updatePushStatus(device, !remove && device.getPnStatus() == Device.PnStatus.ON, callback);
    }

    /** Tells the server whether this device watches for the user's appointment arrivals ({@link #updateDeviceSettings}). */
    public static void updateDeviceSetting(Device device, boolean arrivalEnabled, AccountSettingsCallback callback) {
        WebService<DeviceSettingsResponse> service = service("_2019/accountSettings/updateDeviceSettings", DeviceSettingsResponse.class);
        service.addParameter("DeviceId", device.getId());
        service.addParameter("IsArrivalEnabled", arrivalEnabled);
        run(service, callback, null);
    }

    private static void send(WebService<SuccessResponse> service, AccountSettingsCallback callback) {
        service.setCompleteListener(response -> {
            if (response.success) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        });
        service.setErrorListener(e -> callback.onError(new ErrorInfo(e)));
        service.run();
    }

    static final class SuccessResponse {
        @SerializedName("Success")
        boolean success;
    }

    /**
     * Registers this device's push token with the portal. The registration's end is broadcast
     * (with its result); without a token nothing is sent and onFailure runs.
     */
    public static void registerForPushNotifications(Context context, boolean force, Runnable onFailure) {
        Device device = DeviceAuthManager.getDevice();
        if (device.getPushToken() == null || device.getPushToken().isEmpty()) {
            onFailure.run();
            return;
        }
        updatePushStatus(device, true, new AccountSettingsCallback() {
            @Override
            public void onSuccess() {
                DeviceAuthManager.markPnTokenSent();
                broadcastRegistration(context, true);
            }

            @Override
            public void onDenied() {
                broadcastRegistration(context, false);
            }

            @Override
            public void onError(ErrorInfo info) {
                broadcastRegistration(context, false);
            }
        });
    }

    private static void broadcastRegistration(Context context, boolean result) {
        Intent intent = new Intent("epic.mychart.android.library.broadcast.RegistrationIntentService#ACTION_PUSH_NOTIFICATION_REGISTRATION_COMPLETE");
        intent.putExtra("RegistrationIntentService#EXTRA_PUSH_NOTIFICATION_REGISTRATION_RESULT", result);
        BroadcastManager.sendLocalBroadcast(context, intent);
    }

    /** Told the server's XML answer to registering the device, or why there is none. */
    public interface AddDeviceCallback {
        void onSuccess(String data);

        void onError(ErrorInfo info);
    }

    /** Registers this device for the user's passcode or biometric sign-in. */
    public static void addDevice(String username, String password, Device device, AddDeviceCallback callback) {
        WebService<byte[]> service = service("_2015/auth/device/add", byte[].class);
        service.setResponseProcessor(new DataResponseProcessor<>(null));
        service.addParameter("Username", username);
        service.addParameter("Password", password);
        service.addParameter("DeviceId", device.getId());
        service.addParameter("DeviceName", device.getName());
        service.addParameter("DeviceModel", device.getModel());
        service.setCompleteListener(data -> callback.onSuccess(data == null ? "" : new String(data, StandardCharsets.UTF_8)));
        service.setErrorListener(e -> callback.onError(new ErrorInfo(e)));
        service.run();
    }

    /** The name some callers give {@link #checkLocationServicesEnabled}. */
    public static boolean isLocationServiceAvailable(Context context, boolean askToEnable) {
        return checkLocationServicesEnabled(context, askToEnable);
    }

    /**
     * Told how a request about this device's settings went: done, refused by the portal, or not
     * sent (an error).
     */
    public interface AccountSettingsCallback {
        void onSuccess();

        default void onFailure() {
            onCancelled();
        }

        /** The name some callers give {@link #onFailure()}. */
        default void onCancelled() {
            onDenied();
        }

        /** The name the settings rows give {@link #onFailure()}. */
        default void onDenied() {
        }

        void onError(ErrorInfo error);
    }

    /**
     * Saves this device's settings at the portal: whether it watches for the patient's arrival.
     *
     * @param background kept for the callers' form
     */
    public static void updateDeviceSettings(Device device, boolean background, AccountSettingsCallback callback) {
        WebService<DeviceSettingsResponse> service = service("_2019/accountSettings/updateDeviceSettings", DeviceSettingsResponse.class);
        service.addParameter("DeviceId", device.getId());
        service.addParameter("IsArrivalEnabled", LocationUtil.isArrivalEnabled());
        run(service, callback, null);
    }

    /**
     * Loads this device's settings from the portal; an arrival setting the portal holds for the
     * device becomes the device's own.
     *
     * @param background kept for the callers' form
     */
    public static void fetchSettings(Device device, boolean background, AccountSettingsCallback callback) {
        WebService<DeviceSettingsResponse> service = service("_2019/accountSettings/getDeviceSettings", DeviceSettingsResponse.class);
        service.addParameter("DeviceId", device.getId());
        run(service, callback, response -> {
            if (response.isArrivalEnabled != null) {
                LocationUtil.setArrivalEnabled(response.isArrivalEnabled);
            }
        });
    }

    private static void run(WebService<DeviceSettingsResponse> service, AccountSettingsCallback callback,
                            @Nullable java.util.function.Consumer<DeviceSettingsResponse> onSaved) {
        service.setCompleteListener(response -> {
            if (response.success) {
                if (onSaved != null) {
                    onSaved.accept(response);
                }
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        });
        service.setErrorListener(e -> callback.onError(new ErrorInfo(e)));
        service.run();
    }

    static final class DeviceSettingsResponse {
        @SerializedName("Success")
        boolean success;
        @SerializedName("IsArrivalEnabled")
        Boolean isArrivalEnabled;
    }

    /** A JSON request to the signed-in user's web services, with the session's ticket. */
    public static <T> WebService<T> service(String path, Class<T> responseClass) {
        WebService<T> service = new WebService<>(true);
        service.setUrl(UrlProvider.getInstance().getUrlString(UrlType.Interconnect) + path);
        IPEUser user = MyChartSession.getCurrentUser();
        if (user != null) {
            service.setAuthorization("MyChart " + user.getToken(TokenType.MyChartLegacyTicket));
        }
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        service.setResponseProcessor(new MyChartJsonResponseProcessor<>(responseClass, null));
        return service;
    }
}
