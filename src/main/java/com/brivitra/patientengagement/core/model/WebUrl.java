/*
 * Holds one web address, which Gson fills from the JSON field "Url", and carries it between
 * Android components in a Parcel by writing and reading that single string in the same order.
 */
package com.brivitra.patientengagement.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A web page address the server hands out.
 */
public class WebUrl implements Parcelable {
    @SerializedName("Url")
    private String _url;

    public WebUrl(String url) {
        _url = url;
    }

    /**
     * Reads back the one string that writeToParcel wrote, so a null URL comes back as null.
     */
    protected WebUrl(Parcel in) {
        _url = in.readString();
    }

    public String getUrl() {
        return _url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WebUrl> CREATOR = new Creator<WebUrl>() {
        @Override
        public WebUrl createFromParcel(Parcel in) {
            return new WebUrl(in);
        }

        @Override
        public WebUrl[] newArray(int size) {
            return new WebUrl[size];
        }
    };
}
