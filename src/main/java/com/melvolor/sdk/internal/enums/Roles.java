/*
 * Defines four fixed roles. Each role pairs an int id with a lowercase name. The static lookups
 * find a role by either key, and Parcelable support writes the id and then the name so a role can
 * be passed between Android components.
 */
package com.melvolor.sdk.internal.enums;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Roles implements Parcelable {

    public static final Roles OWNER = new Roles(0, "owner");
    public static final Roles LEADER = new Roles(1, "leader");
    public static final Roles MEMBER = new Roles(2, "member");
    public static final Roles CUSTOMER = new Roles(3, "customer");

    private int id;
    private String value;

    /**
     * Takes a boxed Integer and unboxes it into the int field, so passing null throws a
     * NullPointerException.
     */
    Roles(Integer id, String value) {
        this.id = id;
        this.value = value;
    }

    public Integer getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    /**
     * Checks each constant's id in turn and returns that same instance; an unknown id such as 5
     * gives null.
     */
    public static Roles getById(int id) {
        if (OWNER.id == id) {
            return OWNER;
        }
        if (LEADER.id == id) {
            return LEADER;
        }
        if (MEMBER.id == id) {
            return MEMBER;
        }
        if (CUSTOMER.id == id) {
            return CUSTOMER;
        }
        return null;
    }

    /**
     * Matching ignores case, so "Leader" gives LEADER; null or "" also gives CUSTOMER because
     * TextUtils.isEmpty is true for both, and any other unknown text gives null.
     */
    public static Roles getByValue(String value) {
        if (OWNER.value.equalsIgnoreCase(value)) {
            return OWNER;
        }
        if (LEADER.value.equalsIgnoreCase(value)) {
            return LEADER;
        }
        if (MEMBER.value.equalsIgnoreCase(value)) {
            return MEMBER;
        }
        if (TextUtils.isEmpty(value) || CUSTOMER.value.equalsIgnoreCase(value)) {
            return CUSTOMER;
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.value);
    }

    public static final Parcelable.Creator<Roles> CREATOR = new Parcelable.Creator<Roles>() {
        public Roles createFromParcel(Parcel source) {
            return new Roles(source);
        }

        public Roles[] newArray(int size) {
            return new Roles[size];
        }
    };

    /**
     * Reads fields in the same order writeToParcel wrote them; the result is a new object,
     * distinct from the constants above even when the id matches.
     */
    private Roles(Parcel in) {
        this.id = in.readInt();
        this.value = in.readString();
    }
}
