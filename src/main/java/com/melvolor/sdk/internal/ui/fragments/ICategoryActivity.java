/*
 * Callback receiving the retailer category the user picked from a list.
 */
package com.melvolor.sdk.internal.ui.fragments;

import com.melvolor.sdk.api.modules.v1_1.retailigence.RRetailerCategory;

public interface ICategoryActivity {
	void onCategorySelected(RRetailerCategory category);
}
