/*
 * Bundles what a web view needs to open a page by its URL: an optional user context, the URL, the
 * hosts it may go to and the MyChart host. These travel between Android components in a Parcel.
 * The constructor that reads the Parcel and writeToParcel handle the fields in the same order, and
 * that order must stay matched.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.UserContext;

import java.util.ArrayList;
import java.util.List;

/**
 * A page opened directly by its URL (not through a MyChart mode) in a {@link MyChartWebViewFragment},
 * with the hosts it may navigate to.
 */
public class DirectUrlArgs implements Parcelable {
    @Nullable
    private final UserContext _userContext;
    private final String _directUrl;
    @NonNull
    private final ArrayList<String> _allowedHosts = new ArrayList<>();
    @Nullable
    private final String _myChartHost;

    public DirectUrlArgs(@Nullable UserContext userContext, String directUrl, @Nullable List<String> allowedHosts, @Nullable String myChartHost) {
        _userContext = userContext;
        _directUrl = directUrl;
        // A null host list is kept as an empty list, so getAllowedHosts never returns null.
        if (allowedHosts != null) {
            _allowedHosts.addAll(allowedHosts);
        }
        _myChartHost = myChartHost;
    }

    protected DirectUrlArgs(Parcel in) {
        _userContext = in.readParcelable(UserContext.class.getClassLoader());
        _directUrl = in.readString();
        // readStringList fills the list that already exists, which lets the field stay final.
        in.readStringList(_allowedHosts);
        _myChartHost = in.readString();
    }

    @Nullable
    public UserContext getUserContext() {
        return _userContext;
    }

    public String getDirectUrl() {
        return _directUrl;
    }

    @NonNull
    public List<String> getAllowedHosts() {
        // Returns the internal list itself, so changes made by a caller alter these arguments.
        return _allowedHosts;
    }

    /** The host of the user's MyChart site, framing the page; null when none is set. */
    @Nullable
    public String getMyChartHost() {
        return _myChartHost;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The order here must match the Parcel constructor: user context, URL, hosts, then MyChart
        // host.
        dest.writeParcelable(_userContext, flags);
        dest.writeString(_directUrl);
        dest.writeStringList(_allowedHosts);
        dest.writeString(_myChartHost);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DirectUrlArgs> CREATOR = new Creator<DirectUrlArgs>() {
        @Override
        public DirectUrlArgs createFromParcel(Parcel in) {
            return new DirectUrlArgs(in);
        }

        @Override
        public DirectUrlArgs[] newArray(int size) {
            return new DirectUrlArgs[size];
        }
    };
}
