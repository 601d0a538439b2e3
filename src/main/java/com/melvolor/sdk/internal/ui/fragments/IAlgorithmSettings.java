/*
 * Callback run once the algorithm settings view exists, flagged read-only or editable.
 */
package com.melvolor.sdk.internal.ui.fragments;

interface IAlgorithmSettings {
	void onViewCreated(boolean forReadOnly);
}
