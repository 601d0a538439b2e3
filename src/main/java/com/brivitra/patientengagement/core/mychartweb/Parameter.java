/*
 * A name and value pair that Gson maps from the JSON fields "Name" and "Value" and that moves
 * between components as a Parcelable. The name is fixed once the object is made, while setValue
 * can change the value.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * A name and value handed to a MyChart web page (query parameters, SSO form fields).
 */
public class Parameter implements Parcelable {
    @SerializedName("Name")
    private final String _name;
    @SerializedName("Value")
    private String _value;

    public Parameter(String name, String value) {
        _name = name;
        _value = value;
    }

    /**
     * Reads the name and then the value, the order writeToParcel writes them; either one may be
     * null.
     */
    protected Parameter(Parcel in) {
        _name = in.readString();
        _value = in.readString();
    }

    public String getName() {
        return _name;
    }

    public String getValue() {
        return _value;
    }

    /**
     * Changes this object in place, so any list holding it, such as a MyChartWebArgs parameter
     * list, sees the new value.
     */
    public void setValue(String value) {
        _value = value;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(_name);
        dest.writeString(_value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Parameter> CREATOR = new Creator<Parameter>() {
        @Override
        public Parameter createFromParcel(Parcel in) {
            return new Parameter(in);
        }

        @Override
        public Parameter[] newArray(int size) {
            return new Parameter[size];
        }
    };
}
