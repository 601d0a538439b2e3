package com.brivitra.patientengagement.careteam.models;

import android.os.Parcel;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

import java.util.Objects;

/**
 * The organization a care team provider belongs to (the patient's own or a linked external one).
 */
public class OrganizationInfo extends PEOrganizationInfo {
    public OrganizationInfo() {
    }

    private OrganizationInfo(Parcel in) {
        super(in);
    }

    /** Organizations are map keys (organization to provider ID), so they compare by the organization they name. */
    @Override
    public boolean equals(Object o) {
        return o instanceof OrganizationInfo && Objects.equals(getOrganizationID(), ((OrganizationInfo) o).getOrganizationID())
                && isExternal() == ((OrganizationInfo) o).isExternal();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getOrganizationID(), isExternal());
    }

    public static final Creator<OrganizationInfo> CREATOR = new Creator<OrganizationInfo>() {
        @Override
        public OrganizationInfo createFromParcel(Parcel in) {
            return new OrganizationInfo(in);
        }

        @Override
        public OrganizationInfo[] newArray(int size) {
            return new OrganizationInfo[size];
        }
    };
}
