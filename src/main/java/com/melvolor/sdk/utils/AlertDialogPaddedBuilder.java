package com.melvolor.sdk.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.melvolor.sdk.R;

public class AlertDialogPaddedBuilder extends AlertDialog.Builder {
	
	
	/**
	 * Every dialog built here uses MelvolorAlertDialogStyle instead of the context's default
	 * dialog theme.
	 */
	public AlertDialogPaddedBuilder(Context context) {
		
		super(context, R.style.MelvolorAlertDialogStyle);
	}
	
	
	@Override
	public AlertDialog create() {
		
		final AlertDialog dialog = super.create();
		
		return dialog;
		
	}
}
