/*
 * Adds the bio fields Gson fills from "About", "Specialties" and "Languages" to a listed provider,
 * and carries them through a Parcel after the superclass fields.
 * EncounterSpecificProviderBioDetails copies them through the package-private getters when a bio
 * is built from a listed provider.
 */
package com.brivitra.patientengagement.careteam.models;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * A treatment team provider as servers from 2018 on list it: with what its bio shows, so the bio
 * opens without another request.
 */
public class EncounterSpecificListableProvider2018 extends EncounterSpecificListableProvider {
    @SerializedName("About")
    private final String _about;
    @SerializedName("Specialties")
    private final String[] _specialties;
    @SerializedName("Languages")
    private final String[] _languages;

    /**
     * Reads in the order writeToParcel writes: superclass fields, then about, specialties and
     * languages. Changing one order without the other shifts every later field.
     */
    private EncounterSpecificListableProvider2018(Parcel in) {
        super(in);
        _about = in.readString();
        _specialties = in.createStringArray();
        _languages = in.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(_about);
        dest.writeStringArray(_specialties);
        dest.writeStringArray(_languages);
    }

    /**
     * Returned as stored, with no null check; EncounterSpecificProviderBioDetails substitutes
     * empty arrays in its own getters.
     */
    String getAbout() {
        return _about;
    }

    String[] getSpecialties() {
        return _specialties;
    }

    String[] getLanguages() {
        return _languages;
    }

    /**
     * Android rebuilds parcelled instances through this field, which calls the private Parcel
     * constructor.
     */
    public static final Creator<EncounterSpecificListableProvider2018> CREATOR = new Creator<EncounterSpecificListableProvider2018>() {
        @Override
        public EncounterSpecificListableProvider2018 createFromParcel(Parcel in) {
            return new EncounterSpecificListableProvider2018(in);
        }

        @Override
        public EncounterSpecificListableProvider2018[] newArray(int size) {
            return new EncounterSpecificListableProvider2018[size];
        }
    };
}
