package com.brivitra.patientengagement.careteam.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The treatment team of an encounter, as the server lists it.
 */
public class ProviderListResult {
    @SerializedName("Providers")
    private ArrayList<EncounterSpecificListableProvider2018> _providers;

    public ArrayList<EncounterSpecificListableProvider2018> getProviders() {
        return _providers != null ? _providers : new ArrayList<>();
    }

    public boolean hasProviders() {
        return _providers != null && !_providers.isEmpty();
    }
}
