/*
 * Holds a bio's fields as fixed values, built either by copying an
 * EncounterSpecificListableProvider2018 or by reading back from a Parcel. ProviderBioAdapter reads
 * it through the getters to lay out the header and its sections. Parcelling writes the superclass
 * fields, then role, about, specialties and languages, and the Parcel constructor reads them back
 * in that same order.
 */
package com.brivitra.patientengagement.careteam.models;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * What a provider's bio shows: photo, name and role on the team, the provider's own words about
 * themself, specialties and languages. From the bio service, or from a provider listed with it.
 */
public class EncounterSpecificProviderBioDetails extends BaseParcelableProvider {
    @SerializedName("Role")
    private final String _role;
    @SerializedName("About")
    private final String _about;
    @SerializedName("Specialties")
    private final String[] _specialties;
    @SerializedName("Languages")
    private final String[] _languages;

    public EncounterSpecificProviderBioDetails(EncounterSpecificListableProvider2018 provider) {
        super(provider);
        _role = provider.getRole(null);
        _about = provider.getAbout();
        // The arrays are shared with the listed provider, not copied, so a change to an element
        // shows in both objects.
        _specialties = provider.getSpecialties();
        _languages = provider.getLanguages();
    }

    /**
     * Must read the fields in the order writeToParcel writes them, or every later field takes a
     * neighbour's value.
     */
    private EncounterSpecificProviderBioDetails(Parcel in) {
        super(in);
        _role = in.readString();
        _about = in.readString();
        _specialties = in.createStringArray();
        _languages = in.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(_role);
        dest.writeString(_about);
        dest.writeStringArray(_specialties);
        dest.writeStringArray(_languages);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getRole() {
        return _role;
    }

    public String getAbout() {
        return _about;
    }

    public String[] getSpecialties() {
        // A null array becomes a new empty one, so String.join in ProviderBioAdapter never gets
        // null. An empty array joins to an empty string, and that section is then left out.
        return _specialties != null ? _specialties : new String[0];
    }

    public String[] getLanguages() {
        return _languages != null ? _languages : new String[0];
    }

    public static final Creator<EncounterSpecificProviderBioDetails> CREATOR = new Creator<EncounterSpecificProviderBioDetails>() {
        @Override
        public EncounterSpecificProviderBioDetails createFromParcel(Parcel in) {
            return new EncounterSpecificProviderBioDetails(in);
        }

        @Override
        public EncounterSpecificProviderBioDetails[] newArray(int size) {
            return new EncounterSpecificProviderBioDetails[size];
        }
    };
}
