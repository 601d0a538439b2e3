/*
 * Builds and shows an alert dialog that collects a building's name, floor number and category,
 * then passes the validated values to a callback. The setters choose which of the three inputs are
 * shown; they must be called before show, because both show and the save handler read those flags.
 * show inflates the form, fills in any prefilled values, and on display fills and sorts the
 * category spinner and preselects a category. Save validates the visible fields and keeps the
 * dialog open while input is invalid.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.utils.KeyboardUtils;
import com.melvolor.sdk.models.CBuildingCategory;
import com.melvolor.sdk.utils.AlertDialogPaddedBuilder;

import java.util.Comparator;
import java.util.List;

/**
 * Show dialog to user for enter name, floor number, category, etc
 */
class BuildingInfoUtil {

    /**
     * All three inputs are shown unless turned off through the setters.
     */
    private boolean showName = true;
    private boolean showFloor = true;
    private boolean showCategory = true;

    /**
     * These view fields are assigned inside show after the dialog is created but before it is
     * displayed; the save and show listeners read them later.
     */
    private EditText name;
    private EditText number;
    private Spinner categories;
    private final BuildingInfoCallback callback;

    BuildingInfoUtil(BuildingInfoCallback callback) {
        this.callback = callback;
    }

    BuildingInfoUtil setShowName(boolean showName) {
        this.showName = showName;
        return this;
    }

    BuildingInfoUtil setShowFloor(boolean showFloor) {
        this.showFloor = showFloor;
        return this;
    }

    BuildingInfoUtil setShowCategory(boolean showCategory) {
        this.showCategory = showCategory;
        return this;
    }

    private ArrayAdapter<CBuildingCategory> adapter;

    public void show(final Activity activity, final String prefillName, Integer prefillFloor,
                     final CBuildingCategory prefillGroup) {
        // At first the adapter holds only OTHER; the remaining categories are added when the
        // dialog appears.
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

        adapter.add(CBuildingCategory.OTHER);

        View view = activity.getLayoutInflater().inflate(R.layout.dialog_new_building, null);

        final DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String buildingName = name.getText().toString();
                        int floor = 0;

                        // A hidden floor field is never parsed and the value stays 0. A visible
                        // one must parse: "" or "2a" sets an error and returns without dismissing.
                        if (showFloor) {
                            String floorNumberString = number.getText().toString();
                            try {
                                floor = Integer.parseInt(floorNumberString);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();

                                number.setError("Invalid floor number");
                                return;
                            }
                        }

                        if (showName && TextUtils.isEmpty(buildingName)) {
                            name.setError("Invalid building's name");
                            return;
                        }

                        // Hidden fields reach the callback as null name, floor 0 or null category.
                        callback.onSet(showName ? buildingName : null, showFloor ? floor : 0,
                                showCategory ? adapter.getItem(categories.getSelectedItemPosition()) : null);
                        dialog.dismiss();
                    }
                };

        final AlertDialog dialog = new AlertDialogPaddedBuilder(activity)
                .setMessage("Enter building's info")
                .setView(view)
                .setPositiveButton("Save", saveListener)
                .setNegativeButton(R.string.cancel, null)
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Replaces the positive button's click handling so that failed validation does not
                // close the dialog; saveListener dismisses it only on success.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveListener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
                    }
                });
                // Focus and the keyboard go to the name field, or to the floor field when the name
                // is hidden.
                if (showName) {
                    name.requestFocus();
                    KeyboardUtils.showKeyboard(activity, name);
                } else {
                    if (showFloor) {
                        number.requestFocus();
                        KeyboardUtils.showKeyboard(activity, number);
                    }
                }
                List<CBuildingCategory> categoryList = CBuildingCategory.all();

                CBuildingCategory defaultCategory = null;

                if (prefillGroup != null) {
                    // A prefilled category that is not in all() gives index -1, which leaves the
                    // default null so that OTHER gets selected.
                    int index = categoryList.indexOf(prefillGroup);
                    if (index > -1) {
                        defaultCategory = categoryList.get(index);
                    }
                }

                for (CBuildingCategory category : categoryList) {
                    // OTHER is skipped here because it was already added when the adapter was
                    // created.
                    if (!CBuildingCategory.OTHER.equals(category)) {
                        adapter.add(category);
                    }
                }

                // Sorting by name can move OTHER, so the default is found by value in the loop
                // below, not by position.
                adapter.sort(new Comparator<CBuildingCategory>() {
                    @Override
                    public int compare(CBuildingCategory o1, CBuildingCategory o2) {
                        return o1.getName().compareTo(o2.getName());
                    }
                });

                for (int i = 0; i < adapter.getCount(); i++) {
                    CBuildingCategory category = adapter.getItem(i);
                    if (category != null && (defaultCategory != null && defaultCategory.equals(category) || defaultCategory == null && category.equals(CBuildingCategory.OTHER))) {
                        categories.setSelection(i);
                        break;
                    }
                }
            }
        });

        name = (EditText) view.findViewById(R.id.name);
        number = (EditText) view.findViewById(R.id.floor_number);
        categories = (Spinner) view.findViewById(R.id.category);
        View categoryTitleView = view.findViewById(R.id.category_title);

        if (!TextUtils.isEmpty(prefillName)) {
            name.setText(prefillName);
            // Puts the cursor at the end of the prefilled name.
            name.setSelection(prefillName.length());
        }

        // A null prefillFloor leaves the floor field empty, and saving then fails the number check
        // if the field is shown.
        if (prefillFloor != null) {
            number.setText(String.valueOf(prefillFloor));
        }

        if (!showFloor) {
            number.setVisibility(View.GONE);
        }

        if (!showName) {
            name.setVisibility(View.GONE);
        }

        if (!showCategory) {
            categories.setVisibility(View.GONE);
            categoryTitleView.setVisibility(View.GONE);
        }

        categories.setAdapter(adapter);

        dialog.show();
    }

    /**
     * Receives the values only after validation has passed.
     */
    public interface BuildingInfoCallback {
        void onSet(String buildingName, int buildingFloor, CBuildingCategory category);
    }
}
