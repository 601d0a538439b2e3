/*
 * The posted body of the item feed request. It describes the device's time zone and what the app
 * can currently offer, so the server can choose which cards apply. Gson writes each final field
 * under its serialized name.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import android.content.Context;

import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus;
import com.google.gson.annotations.SerializedName;

/**
 * The body of the item feed request: what the device can offer, which tells the server which
 * cards apply (secondary login, MyChartNow, app review, Health Connect...).
 */
public class GetItemFeedRequest {

    /**
     * Built from the context in the constructor, so it reflects the device's time zone when the
     * request is created, not when it is sent.
     */
    @SerializedName("TimeZoneInfo")
    private final TimeZoneInfo _timeZoneInfo;
    /**
     * Flags the app passes through unchanged; the server decides which setup, review or message
     * cards to include based on them.
     */
    @SerializedName("CanSetUpPasscode")
    private final boolean _canSetUpPasscode;
    @SerializedName("CanSetUpBiometrics")
    private final boolean _canSetUpBiometrics;
    @SerializedName("MyChartNowAvailabilities")
    private final String _myChartNowAvailabilities;
    @SerializedName("EditCapabilityFlags")
    private final String _editCapabilityFlags;
    @SerializedName("MonitoredAppointmentCSN")
    private final String _monitoredAppointmentCsn;
    @SerializedName("ShowAppReviewCard")
    private final boolean _showAppReviewCard;
    @SerializedName("HasNewMOAMessages")
    private final boolean _hasNewMOAMessages;
    @SerializedName("AppName")
    private final String _appName;
    /**
     * Sent as an int rather than as the enum, so the server receives the status's numeric value.
     */
    @SerializedName("HealthConnectBackgroundAccessStatus")
    private final int _healthConnectBackgroundAccessStatus;

    public GetItemFeedRequest(Context context,
                              boolean canSetUpPasscode,
                              boolean canSetUpBiometrics,
                              String myChartNowAvailabilities,
                              String editCapabilityFlags,
                              String monitoredAppointmentCsn,
                              boolean showAppReviewCard,
                              boolean hasNewMOAMessages,
                              String appName,
                              HealthConnectBackgroundAccessStatus healthConnectBackgroundAccessStatus) {
        _timeZoneInfo = new TimeZoneInfo(context);
        _canSetUpPasscode = canSetUpPasscode;
        _canSetUpBiometrics = canSetUpBiometrics;
        _myChartNowAvailabilities = myChartNowAvailabilities;
        _editCapabilityFlags = editCapabilityFlags;
        _monitoredAppointmentCsn = monitoredAppointmentCsn;
        _showAppReviewCard = showAppReviewCard;
        _hasNewMOAMessages = hasNewMOAMessages;
        _appName = appName;
        // The status must not be null, because getValue is called on it here.
        _healthConnectBackgroundAccessStatus = healthConnectBackgroundAccessStatus.getValue();
    }
}
