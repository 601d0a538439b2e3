/*
 * Callback that applies a text query to filter inner category lists.
 */
package com.melvolor.sdk.internal.ui.fragments;

interface IInnerCategoriesCallback {
	void filter(final String query);
}
