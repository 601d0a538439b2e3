package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * This class contains helpful methods for creating and triggering intents.
 *
 * This class should not encapsulate intents that must be created by the core apk.
 */
public final class IntentUtil
{
	/**
	 * Static helpers only, so no instances.
	 */
	private IntentUtil() {}

	/**
	 * @return true if the device is a OnePlus KB2000, which needs extra handling for geo intents, and false otherwise.
	 */
	public static Boolean needExtraGeoIntentHandling() {
		// Both the manufacturer and the model are compared case-insensitively.
		return Build.MANUFACTURER.equalsIgnoreCase("oneplus") && Build.MODEL.equalsIgnoreCase("kb2000");
	}

	/**
	 * Creates an intent that will open an external web browser.
	 *
	 * @param urlAsString The url that the intent will run against.
	 * @return An intent that will open a user's web browser to the provided url. If the provided url is null or blank, then null will be returned.
	 */
	public static Intent getBrowserIntent(String urlAsString)
	{
		if (StringUtils.isNullOrWhiteSpace(urlAsString))
		{
			return null;
		}
		else
		{
			return getHttpGetIntent(Uri.parse(urlAsString));
		}
	}

	/**
	 * Creates an intent with the action {@link Intent#ACTION_VIEW} and the provided data.
	 *
	 * When this intent is launched, the Android OS will start an application that either
	 * was requested by the user to be opened or there is only one application on the device
	 * that can be opened.
	 *
	 * @param data The data that should be sent to the application that will handle it.
	 * @return The Intent that can be launched.
	 */
	private static Intent getHttpGetIntent(Uri data)
	{
		return new Intent(Intent.ACTION_VIEW, data);
	}

	/**
	 * tl;dr Use this method if your intents need to open an external browser
	 * rather than an in-app Chrome tab or custom tab
	 *
	 * Creates an intent with the action {@link Intent#ACTION_VIEW} and the provided data.
	 *
	 * This intent also has the flag {@link Intent#FLAG_ACTIVITY_NEW_TASK}.
	 *
	 * When this intent is launched, the Android OS will start an application that either
	 * was requested by the user to be opened or there is only one application on the device
	 * that can be opened.
	 *
	 * @param data The data that should be sent to the application that will handle it.
	 * @return The Intent that can be launched.
	 */
	public static Intent getExternalBrowserIntent(Uri data)
	{
		Intent externalIntent = new Intent(Intent.ACTION_VIEW, data);
		// NEW_TASK lets the intent be started from a non-Activity context.
		externalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return externalIntent;
	}

	/**
	 * Gets an Intent for an external application.
	 * @param context The context
	 * @param intentParameters The parameters that represent the Intent to get.
	 * @return The Intent represented by the provided parameters, or null if none could be built.
	 */
	public static Intent getExternalAppIntent(Context context, String intentParameters)
	{
		if (StringUtils.isNullOrEmpty(intentParameters))
		{
			return null;
		}

		Intent toReturn = null;

		String packageForExternalApp = "";
		String appClassForExternalApp = "";

		// Expects "package=a.b&class=a.b.Main". Keys are case-insensitive. A pair without exactly
		// one "=" is ignored, and a repeated key keeps the last value.
		for (String param : intentParameters.split("&"))
		{
			String[] arrParam = param.split("=");
			if (arrParam.length == 2)
			{
				if (StringUtils.usLowerCase(arrParam[0]).equals("package"))
				{
					packageForExternalApp = arrParam[1];
				}
				else if (StringUtils.usLowerCase(arrParam[0]).equals("class"))
				{
					appClassForExternalApp = arrParam[1];
				}
			}
		}

		// Without a package, null is returned even when a class was given.
		if (!StringUtils.isNullOrEmpty(packageForExternalApp)) // Class can be empty (we default to the main entry point)
		{
			Intent intent = new Intent(Intent.ACTION_MAIN);
			if (!StringUtils.isNullOrEmpty(appClassForExternalApp))
			{
				intent.setClassName(packageForExternalApp, appClassForExternalApp);
				toReturn = intent;
			}
			else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
			{
				toReturn = context.getPackageManager().getLaunchIntentForPackage(packageForExternalApp);
			}
		}

		return toReturn;
	}

	/**
	 * @param intent1 The intent that should be compared to the second intent.
	 * @param intent2 The intent that should be compared to the first intent. Any property on the intent that is mutable will be ignored during the comparison.
	 * @return The value returned from calling: {@link Intent#filterEquals(Intent)} if neither intent is null.
	 * 		   Or true if both intents are null.
	 * 		   Or false if only one of the intents is null.
	 */
	public static boolean areIntentsEqual(Intent intent1, Intent intent2)
	{
		boolean areEqual;
		if (intent1 == null && intent2 == null)
		{
			areEqual = true;
		}
		else if (intent1 == null || intent2 == null)
		{
			areEqual = false;
		}
		else
		{
			// filterEquals compares action, data, type, package, component and categories. Extras
			// are not compared.
			areEqual = intent1.filterEquals(intent2);
		}

		return areEqual;
	}
}
