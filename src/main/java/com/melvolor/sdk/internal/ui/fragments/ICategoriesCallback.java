/*
 * Category callback that can also advance to the next fragment by item id.
 */
package com.melvolor.sdk.internal.ui.fragments;

interface ICategoriesCallback extends ICategoryActivity {
	void nextFragment(long itemID);
}
