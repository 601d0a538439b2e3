package com.brivitra.patientengagement.careteam.models;

import android.content.Context;

import java.util.ArrayList;

/**
 * A provider that a list can sort: by its name, its role and the orders it offers.
 */
public interface Sortable {
    String getName();

    String getRoleLabel(Context context);

    /** @return the orders this kind of provider can be listed in, the default first */
    ArrayList getSortOptions(Context context);
}
