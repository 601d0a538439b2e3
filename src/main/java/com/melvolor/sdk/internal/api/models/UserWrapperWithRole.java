/*
 * Pairs a CUser with a role kept as its text value, which converts to and from the Roles enum by
 * value or by numeric id. It travels as Gson JSON under the keys user and role, by Java
 * serialization, or in a Parcel, where the role is sent as its id and comes back as the matching
 * value.
 */
package com.melvolor.sdk.internal.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvolor.sdk.internal.enums.Roles;
import com.melvolor.sdk.models.CUser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserWrapperWithRole implements Parcelable, Serializable {
    @Expose
    @SerializedName("user")
    private CUser user;
    @Expose
    @SerializedName("role")
    private String role;

    public UserWrapperWithRole() {
    }

    /**
     * A wrapper made from a user alone gets the customer role.
     */
    public UserWrapperWithRole(CUser user) {
        this.user = user;
        this.role = "customer";
    }

    public UserWrapperWithRole(CUser user, String role) {
        this.user = user;
        this.role = role;
    }

    public CUser getUser() {
        return user;
    }

    public void setUser(CUser user) {
        this.user = user;
    }

    /**
     * Converts the stored text through Roles on each call; only getRoleValue returns the raw text.
     */
    public Roles getRole() {
        return Roles.getByValue(this.role);
    }

    public int getRoleId() {
        return Roles.getByValue(this.role).getId();
    }

    public String getRoleValue() {
        return role;
    }

    public void setRole(int role) {
        this.role = Roles.getById(role).getValue();
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setRole(Roles role) {
        this.role = role.getValue();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The user travels through Java serialization inside the parcel and is cast back to CUser
        // on reading.
        parcel.writeSerializable(user);
        // The role is written as its numeric id, so its text must match a Roles value, and the
        // reading constructor turns that id back into the value.
        parcel.writeInt(Roles.getByValue(role).getId());
    }

    public static final Creator<UserWrapperWithRole> CREATOR = new Creator<UserWrapperWithRole>() {
        public UserWrapperWithRole createFromParcel(Parcel in) {
            return new UserWrapperWithRole(in);
        }

        public UserWrapperWithRole[] newArray(int size) {
            return new UserWrapperWithRole[size];
        }
    };

    UserWrapperWithRole(Parcel parcel) {
        user = (CUser) parcel.readSerializable();
        role = Roles.getById(parcel.readInt()).getValue();
    }

    @Override
    public String toString() {
        return "UserWrapperWithRole{" +
                "user=" + user +
                ", role='" + role + '\'' +
                '}';
    }
}
