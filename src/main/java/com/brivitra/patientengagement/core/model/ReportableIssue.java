package com.brivitra.patientengagement.core.model;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.NetworkUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webservice.processor.JsonRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.MyChartJsonResponseProcessor;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Holds the details of a reportable issue and sends them.
 */
public class ReportableIssue implements Parcelable, Serializable {
    private static final String EPIC_REPORT_SERVICE = "https://reports.example/web/Report";
    private static final String DEVICE_PLATFORM = "Android";

    /**
     * These initializers also run for the Parcel constructor, since it does not call this().
     * Unparcelled copies therefore keep these defaults for any field not written to the parcel.
     */
    private Date _timeStamp = new Date();
    private String _orgID = "";
    private String _orgName = "";
    private String _deviceModel = Build.MODEL;
    private String _osVersion = "";
    private String _appVersion = "";
    private String _appID = "";
    private boolean _isInternalBuild = false;
    private String _url = "";
    /**
     * -1 means no HTTP status is known.
     */
    private int _statusCode = -1;
    private String _statusString = "";
    private WebServiceExceptionType _serviceExceptionType = WebServiceExceptionType.WebUnknownError;
    private String _customDescription = "";
    private String _method = "";
    private String _connectionType = "";
    private Throwable _underlyingException = null;

    /**
     * Builds a ReportableIssue filled with the device and application details.
     */
    public ReportableIssue(){
        // Application ID and internal-build flag are filled only when an Application component is
        // registered. Otherwise they stay "" and false.
        _appVersion = "11.5.3";

        if(Build.VERSION.RELEASE != null) {
            // Whitespace becomes underscores, for example "14 Beta" becomes "14_Beta".
            _osVersion = Build.VERSION.RELEASE.replaceAll("\\s", "_");
        }
        IApplicationComponentAPI appComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if(appComponent != null) {
            _appID = appComponent.getApplicationId();
            _isInternalBuild = appComponent.isInternalBuild();
        }
    }

    /**
     * @return The custom description for the reportable issue
     */
    public String getCustomDescription() {
        return _customDescription;
    }

    /**
     * Builds and returns a ReportableIssue for a IPEPhonebookEntry.
     * @param context Application context
     * @param orgEntry Organization entry that the failed connection was connected to
     */
    public ReportableIssue(Context context, IPEPhonebookEntry orgEntry){
        this();
        // A null entry leaves only the device and application defaults. The connection type then
        // stays "".
        if(orgEntry == null){
            return;
        }
        _url = orgEntry.getUrl();
        _orgID = orgEntry.getOrgId();
        _orgName = orgEntry.getMyChartBrandName();
        setConnectionType(context);
    }

    /**
     * @return parcelable contents bitmask.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flattens ReportableIssue object into a Parcel.
     * @param dest Parcel object to write to
     * @param flags Additional flags about how the object should be written
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor exactly. Method, custom
        // description, error type, internal-build flag and underlying exception are not parcelled.
        dest.writeLong(_timeStamp.getTime());
        dest.writeString(_orgID);
        dest.writeString(_orgName);
        dest.writeString(_url);
        dest.writeInt(_statusCode);
        dest.writeString(_statusString);
        dest.writeString(_connectionType);
        dest.writeString(_deviceModel);
        dest.writeString(_osVersion);
        dest.writeString(_appVersion);
        dest.writeString(_appID);
    }

    /**
     * CREATOR used to create parcelables
     */
    public static final Parcelable.Creator<ReportableIssue> CREATOR
            = new Parcelable.Creator<ReportableIssue>() {
        @Override
        public ReportableIssue createFromParcel(Parcel in) {
            return new ReportableIssue(in);
        }

        @Override
        public ReportableIssue[] newArray(int size) {
            return new ReportableIssue[size];
        }
    };

    /**
     *
     * @param in Parcel from which to build the ReportableIssue object
     */
    protected ReportableIssue(Parcel in) {
        _timeStamp = new Date(in.readLong());
        _orgID = in.readString();
        _orgName = in.readString();
        _url = in.readString();
        _statusCode = in.readInt();
        _statusString = in.readString();
        _connectionType = in.readString();
        _deviceModel = in.readString();
        _osVersion = in.readString();
        _appVersion = in.readString();
        _appID = in.readString();
    }

    /**
     * @return Organization ID
     */
    public String getOrgID() {
        return _orgID;
    }

    /**
     * @return Organization name
     */
    public String getOrgName(){
        return _orgName;
    }

    /**
     * @return Model of the device
     */
    public String getDeviceModel(){
        return _deviceModel;
    }

    /**
     * @return Version of the operating system being used
     */
    public String getOSVersion(){
        return _osVersion;
    }

    /**
     * @return The version of the application that the customer is currently using
     */
    public String getAppVersion(){
        return _appVersion;
    }

    /**
     * @return ID of the application that the customer is currently using
     */
    public String getAppID(){
        return _appID;
    }

    /**
     * @return URL of the HTTP method call
     */
    public String getUrl(){
        return _url;
    }

    /**
     * @return HTTP status code of the failed method call
     */
    public int getStatusCode(){
        return _statusCode;
    }

    /**
     * @return Type of connection (WIFI / Cellular / VPN)
     */
    public String getConnectionType(){
        return _connectionType;
    }

    /**
     * Maps a WebServiceFailedException type to an Error type for a ReportableIssue object
     * @param type Type of WebServiceFailedException
     */
    private void setErrorType(WebServiceExceptionType type){
        // A null type keeps the previous value, which is WebUnknownError by default.
        if(type != null){
            _serviceExceptionType = type;
        }
    }

    /**
     * Builds a ReportableIssue from the details of a URL call
     * @param url URL that was called
     * @param method HTTP Method that was used in calling the URL
     * @param statusCode Returned HTTP Status code from the URL call
     * @param statusString Returned HTTP Status message from URL call
     * @param orgID MyChart Organization ID from the URL call
     * @param underlyingException Any exceptions that happened during the URL call
     * @param connectionType Type of connection (WIFI / Cellular / VPN)
     */
    public ReportableIssue(String url,
                           String method, int statusCode, String statusString, String orgID, Throwable underlyingException, String connectionType){
        this();
        _url = url;
        _method = method;
        _statusCode = statusCode;
        _statusString = statusString;
        _orgID = orgID;
        _underlyingException = underlyingException;
        _connectionType = connectionType;
        // Issues built from raw call details are always typed CallInformationError.
        _serviceExceptionType = WebServiceExceptionType.CallInformationError;
    }

    /**
     * Parses the Android application context to determine the type of connection (WIFI / Cellular / VPN)
     * @param context Android application context
     */
    private void setConnectionType(Context context){
        if(context == null) {
            return;
        }
        int networkType = NetworkUtil.getNetworkInfo(context);
        // Any code outside 1 to 3 is reported as the literal string "NULL", not as null.
        switch(networkType){
            case 1:
                _connectionType = "MOBILE";
                break;
            case 2:
                _connectionType = "WIFI";
                break;
            case 3:
                _connectionType = "VPN";
                break;
            default:
                _connectionType = "NULL";
                break;
        }
    }

    /**
     * Returns a WebService for sending reportable issues
     * @return WebService for sending reportable issues
     */
    private WebService<ReportableIssue> getSendReportWebService(){
        // The report request goes to a fixed endpoint. Its response body is parsed as a plain
        // Object and not otherwise used here.
        WebService<ReportableIssue> sendReportWebService = new WebService<>(true);

        sendReportWebService.setUrl(EPIC_REPORT_SERVICE);
        sendReportWebService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
        sendReportWebService.setRequestProcessor(new JsonRequestProcessor());
        sendReportWebService.setResponseProcessor(new MyChartJsonResponseProcessor<>(Object.class, null));

        return sendReportWebService;
    }

    /**
     * Checks if the connection passed is for the Reportable Issue
     * @param connection Connection to check
     * @return True if the given HttpUrlConnection is for a Reportable Issue
     */
    public static boolean isConnectionTheReportableRequest(HttpURLConnection connection) {
        if(connection == null){
            return false;
        }
        // Requires an exact URL match, ignoring case only. A query string or trailing slash on the
        // connection makes this false.
        return connection.getURL().toString().equalsIgnoreCase(EPIC_REPORT_SERVICE);
    }

    /**
     * Sends the reportable issue
     */
    public void prepareAndSend(){
        // Nothing is sent without an organization ID.
        if (StringUtils.isNullOrWhiteSpace(getOrgID())) {
            return;
        }

        WebService<ReportableIssue> service = getSendReportWebService();
        service.addParameter("TimeStamp", _timeStamp);
        service.addParameter("IsInternalBuild", _isInternalBuild);
        service.addParameter("OrgID", _orgID);
        service.addParameter("OSVersion", _osVersion);
        service.addParameter("DeviceModel", _deviceModel);
        service.addParameter("DevicePlatform", DEVICE_PLATFORM);
        service.addParameter("AppVersion", _appVersion);
        service.addParameter("AppID", _appID);
        service.addParameter("HttpStatusCode", _statusCode);
        service.addParameter("HttpStatus", _statusString);
        service.addParameter("URL", _url);
        service.addParameter("ErrorType", _serviceExceptionType);
        service.addParameter("CustomDescription", _customDescription);
        service.addParameter("Method", _method);
        service.addParameter("ConnectionType", _connectionType);
        if(_underlyingException != null) {
            service.addParameter("StackTrace", parseStackTrace(_underlyingException));
            // A blank exception message is sent as null rather than as an empty or whitespace
            // string.
            service.addParameter("Message", StringUtils.isNullOrWhiteSpace(_underlyingException.getMessage()) ? null : _underlyingException.getMessage());
        }
        else {
            // Without an underlying exception, the trace sent is this call path, captured by a
            // fresh Exception.
            service.addParameter("StackTrace", parseStackTrace(new Exception()));
        }
        service.run();
    }

    /**
     * @return StackTrace from the exception
     */
    private ArrayList<String> parseStackTrace(Throwable ex){
        ArrayList<String> trace = new ArrayList<>();
        for(StackTraceElement temp : ex.getStackTrace()){
            trace.add(temp.toString());
        }
        return trace;
    }

    /**
     * Fills in the URL and status of the ReportableIssue from an HTTPURLConnection object
     * @param connection Connection that failed
     */
    private void populateFromHttpURLConnection(HttpURLConnection connection){
        if(connection == null){
            return;
        }
        // Reading the response code can throw. Fields assigned before the failure keep their
        // values, and the exception is kept as the underlying cause.
        try {
            _url = String.valueOf(connection.getURL());
            _statusCode = connection.getResponseCode();
            _statusString = connection.getResponseMessage();
        }
        catch(Exception e){
            _underlyingException = e;
        }
    }

    /**
     * Builds a ReportableIssue from a WebServiceFailedException
     * @param exception WebServiceFailedException
     */
    public ReportableIssue(WebServiceFailedException exception){
        this();
        populateFromHttpURLConnection(exception.getConnection());
        // Set after populating, so the exception's source exception replaces any exception caught
        // while reading the connection, even when it is null.
        _underlyingException = exception.getSourceException();
        setErrorType(exception.getType());
        _customDescription = exception.getCustomDescription();
        // Organization details from the current context override anything else. When there is no
        // context, the ID and name stay "".
        OrganizationContext orgContext = ContextProvider.get().getContext();
        if (orgContext != null && orgContext.getOrganization() != null) {
            IPEOrganization org = orgContext.getOrganization();
            _orgID = org.getIdentifier();
            _orgName = org.getMyChartBrandName();
        }
    }

    /**
     * Builds a ReportableIssue from a WebServiceFailedException
     * @param entry Organization entry used for details the exception does not provide
     * @param exception WebServiceFailedException
     * @param context Application context
     */
    public ReportableIssue(IPEPhonebookEntry entry, WebServiceFailedException exception, Context context){
        this(exception);
        // The phonebook entry is read only for fields still blank after the exception constructor.
        // It may be null only if the URL, ID and name are all already filled.
        _url = !StringUtils.isNullOrWhiteSpace(_url) ? _url : entry.getUrl();
        _orgID = !StringUtils.isNullOrWhiteSpace(_orgID) ? _orgID : entry.getOrgId();
        _orgName = !StringUtils.isNullOrWhiteSpace(_orgName) ? _orgName : entry.getMyChartBrandName();
        setConnectionType(context);
    }

    public String getHeader(Context context) {
        return getHeader(context, false);
    }

    /**
     * Unless localize is set, the header comes from English resources whatever the device locale
     * is.
     */
    public String getHeader(Context context, boolean localize) {
        Resources resources = localize ? context.getResources() : LocaleUtil.getEnglishResources(context);
        return resources.getString(R.string.wp_reportable_issue_header_do_not_delete);
    }

    public String toString(Context context) {
        return toString(context, false);
    }

    /**
     * The issue as labelled lines for a support message, stamped with the current time (short date
     * and long time in the default locale). A negative status code, like any null or blank value,
     * leaves its line out.
     */
    public String toString(Context context, boolean localize) {
        String localTime = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG, Locale.getDefault()).format(new Date());
        Object[][] entries = {
                {R.string.wp_reportable_issue_data_label_time, localTime},
                {R.string.wp_reportable_issue_data_label_org_id, getOrgID()},
                {R.string.wp_reportable_issue_data_label_org_name, getOrgName()},
                {R.string.wp_reportable_issue_data_label_http_code, getStatusCode() >= 0 ? String.valueOf(getStatusCode()) : ""},
                {R.string.wp_reportable_issue_data_label_device_model, getDeviceModel()},
                {R.string.wp_reportable_issue_data_label_os_version, getOSVersion()},
                {R.string.wp_reportable_issue_data_label_app_version, getAppVersion()},
                {R.string.wp_reportable_issue_data_label_app_id, getAppID()},
                {R.string.wp_reportable_issue_data_label_url, getUrl()},
        };
        Resources resources = localize ? context.getResources() : LocaleUtil.getEnglishResources(context);
        StringBuilder info = new StringBuilder();
        for (Object[] entry : entries) {
            String value = (String) entry[1];
            if (StringUtils.isNullOrWhiteSpace(value)) {
                continue;
            }
            if (info.length() > 0) {
                info.append('\n');
            }
            info.append(resources.getString((Integer) entry[0], value));
        }
        return info.toString();
    }
}
