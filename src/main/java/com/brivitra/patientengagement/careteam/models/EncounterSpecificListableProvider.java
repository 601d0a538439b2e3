/*
 * Models a care-team provider for one encounter, adding a featured flag, a feature priority, a
 * presence flag and a flag named after RTLS to the base provider fields. Gson fills the fields
 * from JSON keys, and the Parcel constructor and writeToParcel move them between components.
 * getSortOptions offers four orderings: recency, name, role and most recent visit. Each comparator
 * first places featured providers ahead of the rest, ordered by priority through compareFeatured,
 * then applies its own key, with the provider name as the final tie-breaker. A pair in which
 * either item is not this type compares equal.
 */
package com.brivitra.patientengagement.careteam.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.careteam.R;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

/**
 * A provider that can be listed and sorted for a particular encounter.
 */
public class EncounterSpecificListableProvider extends EncounterSpecificProviderBase implements Sortable{
    /**
     * Final fields filled either by Gson from the named JSON keys or by the Parcel constructor;
     * nothing changes them afterwards.
     */
    @SerializedName("IsFeatured")
    private final boolean _isFeatured;
    /**
     * Among featured providers, lower values sort earlier; see compareFeatured.
     */
    @SerializedName("FeaturePriority")
    private final int _featurePriority;
    @SerializedName("IsThereNow")
    private final boolean _thereNow;
    @SerializedName("WasAddedViaRTLS")
    private final boolean _wasAddedViaRTLS;


    /**
     * Whether this provider is featured.
     *
     * @return <strong>true</strong> if this provider is featured; otherwise, <strong>false</strong>.
     */
    public boolean isFeatured() {
        return _isFeatured;
    }

    /**
     * Package-private, so only code in the models package reads these two flags.
     */
    boolean isThereNow() {
        return _thereNow;
    }
    boolean wasAddedViaRTLS() {
        return _wasAddedViaRTLS;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, after the base class reads
     * its own; each boolean is a single byte and any nonzero byte means true.
     */
    EncounterSpecificListableProvider(Parcel in) {
        super(in);
        _isFeatured = in.readByte() != 0;
        _featurePriority = in.readInt();
        _thereNow = in.readByte() != 0;
        _wasAddedViaRTLS = in.readByte() != 0;
    }

    public static final Parcelable.Creator<EncounterSpecificListableProvider> CREATOR = new Parcelable.Creator<EncounterSpecificListableProvider>() {
        @Override
        public EncounterSpecificListableProvider createFromParcel(Parcel in) {
            return new EncounterSpecificListableProvider(in);
        }

        @Override
        public EncounterSpecificListableProvider[] newArray(int size) {
            return new EncounterSpecificListableProvider[size];
        }
    };

    @Override
    public void writeToParcel( Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay in the same order as the Parcel constructor reads; changing one side alone
        // shifts every later field.
        dest.writeByte((byte) (_isFeatured ? 1 : 0));
        dest.writeInt(_featurePriority);
        dest.writeByte((byte) (_thereNow ? 1 : 0));
        dest.writeByte((byte) (_wasAddedViaRTLS ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ArrayList getSortOptions(Context context) {
        ArrayList sortOptions = new ArrayList();
        sortOptions.add(new Sorting.SortOption(
                R.id.wp_careteam_providerlist_filter_menu_sortby_recency_item,
                context.getResources().getString(R.string.wp_care_team_sorting_recency_option),
                new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareProviders((Sortable) o1, (Sortable) o2);
                    }
                    private int compareProviders(Sortable s1, Sortable s2) {
                        // A mixed or foreign Sortable pair compares equal, leaving its relative
                        // order to the sort algorithm.
                        if (!(s1 instanceof EncounterSpecificListableProvider) || !(s2 instanceof EncounterSpecificListableProvider)) {
                            return 0;
                        }

                        EncounterSpecificListableProvider provider1 = (EncounterSpecificListableProvider)s1;
                        EncounterSpecificListableProvider provider2 = (EncounterSpecificListableProvider)s2;

                        // Featured providers sort first.
                        int featuredCompare = provider1.compareFeatured(provider2);
                        if (featuredCompare != 0) {
                            return featuredCompare;
                        }

                        // A current provider sorts before one that is not.
                        if (provider1.isCurrentProvider() && !provider2.isCurrentProvider()) {
                            return -1;
                        } else if (!provider1.isCurrentProvider() && provider2.isCurrentProvider()) {
                            return 1;
                        }

                        //Begin chronological (recency) comparison, treating missing dates as the earliest possible date.
                        Date recencyDate1 = (provider1.getRecencyDate() != null) ? provider1.getRecencyDate() : new Date(Long.MIN_VALUE);
                        Date recencyDate2 = (provider2.getRecencyDate() != null) ? provider2.getRecencyDate() : new Date(Long.MIN_VALUE);

                        //Compare the final value pair in reverse order so that the newest value wins.
                        int chronologicalCompare = recencyDate2.compareTo(recencyDate1);
                        if (chronologicalCompare != 0) {  // chronological comparison was "decisive", return it as the result
                            return chronologicalCompare;
                        }
                        //End chronological comparisons
                        return provider1.getName().compareTo(provider2.getName()); //Sort by name on tie.
                    }
                }));
        sortOptions.add(new Sorting.SortOption(
                R.id.wp_careteam_providerlist_filter_menu_sortby_name_item,
                context.getResources().getString(R.string.wp_care_team_sorting_name_option),
                new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareProviders((Sortable) o1, (Sortable) o2);
                    }
                    private int compareProviders(Sortable s1, Sortable s2) {
                        if (!(s1 instanceof EncounterSpecificListableProvider) || !(s2 instanceof EncounterSpecificListableProvider)) {
                            return 0;
                        }

                        EncounterSpecificListableProvider provider1 = (EncounterSpecificListableProvider)s1;
                        EncounterSpecificListableProvider provider2 = (EncounterSpecificListableProvider)s2;

                        // Featured providers sort first.
                        int featuredCompare = provider1.compareFeatured(provider2);
                        if (featuredCompare != 0) {
                            return featuredCompare;
                        }

                        return provider1.getName().compareTo(provider2.getName()); //Sort by name on tie.
                    }
                }));
        sortOptions.add(new Sorting.SortOption(
                R.id.wp_careteam_providerlist_filter_menu_sortby_role_item,
                context.getResources().getString(R.string.wp_care_team_sorting_role_option),
                new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareProviders((Sortable) o1, (Sortable) o2);
                    }
                    private int compareProviders(Sortable s1, Sortable s2) {
                        if (!(s1 instanceof EncounterSpecificListableProvider) || !(s2 instanceof EncounterSpecificListableProvider)) {
                            return 0;
                        }

                        EncounterSpecificListableProvider provider1 = (EncounterSpecificListableProvider)s1;
                        EncounterSpecificListableProvider provider2 = (EncounterSpecificListableProvider)s2;

                        // Featured providers sort first.
                        int featuredCompare = provider1.compareFeatured(provider2);
                        if (featuredCompare != 0) {
                            return featuredCompare;
                        }


                        // The role strings come from getRole with the context passed to
                        // getSortOptions and are compared in ascending natural String order.
                        int roleCompare = provider1.getRole(context).compareTo(provider2.getRole(context));
                        if (roleCompare != 0) { // role comparison was "decisive", return it as the result
                            return roleCompare;
                        }
                        return provider1.getName().compareTo(provider2.getName()); //Sort by name on tie.
                    }
                }));
        sortOptions.add(new Sorting.SortOption(
                R.id.wp_careteam_providerlist_filter_menu_sortby_most_recently_visited_item,
                context.getResources().getString(R.string.wp_care_team_sorting_most_recently_visited_option),
                new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareProviders((Sortable) o1, (Sortable) o2);
                    }
                    private int compareProviders(Sortable s1, Sortable s2) {
                        if (!(s1 instanceof EncounterSpecificListableProvider) || !(s2 instanceof EncounterSpecificListableProvider)) {
                            return 0;
                        }

                        EncounterSpecificListableProvider provider1 = (EncounterSpecificListableProvider)s1;
                        EncounterSpecificListableProvider provider2 = (EncounterSpecificListableProvider)s2;

                        // Featured providers sort first.
                        int featuredCompare = provider1.compareFeatured(provider2);
                        if (featuredCompare != 0) {
                            return featuredCompare;
                        }

                        //Begin chronological comparison on last visit date, treating missing dates as the earliest possible date.
                        Date lastVisitDate1 = (provider1.getLastVisitDate() != null) ? provider1.getLastVisitDate() : new Date(Long.MIN_VALUE);
                        Date lastVisitDate2 = (provider2.getLastVisitDate() != null) ? provider2.getLastVisitDate() : new Date(Long.MIN_VALUE);

                        //Compare the final value pair in reverse order so that the newest value wins.
                        int chronologicalCompare = lastVisitDate2.compareTo(lastVisitDate1);
                        if (chronologicalCompare != 0) { // chronological comparison was "decisive", return it as the result
                            return chronologicalCompare;
                        }

                        //End chronological comparisons
                        return provider1.getName().compareTo(provider2.getName()); //Sort by name on tie.
                    }
                }));

        return sortOptions;
    }

    /**
     * Returns a negative value when this provider should come first. When both are featured, the
     * priority difference decides: priorities 2 and 5 give 2 - 5 = -3, so priority 2 goes first.
     * Equal priorities, or two unfeatured providers, give 0 and leave the caller's own keys to
     * decide.
     */
    private int compareFeatured(EncounterSpecificListableProvider other) {
        // Featured providers sort first.
        if (_isFeatured && other._isFeatured) {
            // Featured providers are sorted by their feature priority first.
            return _featurePriority - other._featurePriority;
        } else if (_isFeatured) { // Only this provider is featured; it goes first.
            return -1;
        } else if (other._isFeatured) { // Only the other provider is featured; it goes first.
            return 1;
        } else {
            return 0;
        }
    }

}
