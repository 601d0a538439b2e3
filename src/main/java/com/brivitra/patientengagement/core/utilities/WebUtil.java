package com.brivitra.patientengagement.core.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.CookieManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class WebUtil {

    //Intent extra indicating whether the download button in the custom tab toolbar should be disabled.
    public static final String CustomTabsDisableDownloadButton = "org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_DOWNLOAD_BUTTON";
    //Intent extra indicating whether the star button in the custom tab toolbar should be disabled.
    public static final String CustomTabsDisableStarButton = "org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_STAR_BUTTON";

    private WebUtil() {}

    public static final String MailURLBodyKey = "body";
    public static final String MailURLSubjectKey = "subject";
    public static final String MailURLScheme = "mailto:";
    public static final String PhoneURLScheme = "tel:";
    public static final String SMSUrlScheme = "sms:";
    public static final String OTPAuthURLScheme = "otpauth:";

    /**
     * Scheme prefixes that isTrustedExternalApp matches against the start of a url.
     */
    private static final String[] trustedExternalAppUrls = {
            SMSUrlScheme,
            PhoneURLScheme,
            MailURLScheme,
            OTPAuthURLScheme
    };

    public static void launchBrowser(Activity activity, String url) {
        if (StringUtils.isNullOrWhiteSpace(url)) {
            return;
        }

        Intent intent = IntentUtil.getBrowserIntent(url);
        if (intent == null) {
            return;
        }

        // Launch the browser in a new task
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // The catch covers the case where no installed app can handle the intent, for example
            // ActivityNotFoundException.
            activity.startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(activity, R.string.wp_generic_missingapplicationbrowser, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns whether or not there is an active internet connection
     * @return Whether or not there is an active internet connection
     */
    public static boolean hasInternetConnection(Context context) {
        // Get the connectivity manager
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Verify we got the service
        if (connectivityManager == null) {
            return false;
        }

        // Get network info from the system
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // Verify that we found info
        if (networkInfo == null) {
            return false;
        }

        // Check that the data connection is available and connected
        return networkInfo.isAvailable() && networkInfo.isConnected();
    }

    /**
     * Encodes the # symbol in a string so it's safe to append it as the query portion of a URL
     */
    public static String safeEncode(String input) {
        // Blank input gives "", not the original whitespace.
        if (StringUtils.isNullOrWhiteSpace(input)) {
            return "";
        }

        // Replace any # symbols with %23
        return input.replaceAll("#", "%23");
    }

    /**
     * Checks if the application should handle a url with a single allowedHost.
     * @param urlToCheck A url to check
     * @param allowedHost A host allowed by the application
     * @return True if the application should handle the url, false otherwise. See
     * applicationShouldHandleUrlWithAllowedHosts for more.
     */
    public static boolean applicationShouldHandleUrlWithAllowedHost(String urlToCheck, String allowedHost) {
        List<String> allowedHosts = new ArrayList<>(1);
        // allowedHost must not be null. It is lower-cased with Locale.US so the result does not
        // depend on the device locale.
        allowedHosts.add(allowedHost.toLowerCase(Locale.US));

        return applicationShouldHandleUrlWithAllowedHosts(urlToCheck, allowedHosts);
    }

    /**
     * Checks if the application should handle the requested url. Will not honor embedded YouTube content and
     * will only handle urls from approved hosts.
     * @param urlToCheck A string representation of the url to check
     * @param allowedHosts A list of hosts allowed by the application that can be working with content in webviews.
     * @return True if the application should handle interaction with the url, false otherwise. Will always return
     * false if urlToCheck is null.
     */
    public static boolean applicationShouldHandleUrlWithAllowedHosts(String urlToCheck, List<String> allowedHosts) {
        // If the url is nothing, return false
        if (urlToCheck == null) {
            return false;
        }

        // If we shouldn't honor this url for any reason, return false.
        if (isEmbeddedYoutube(urlToCheck) ||
                isMyChartAzureVideo(urlToCheck)) {
            return false;
        }

        // If there's no allowed hosts, accept all urls.
        if (allowedHosts == null || allowedHosts.size() == 0) {
            return true;
        }

        // Step 1: Get the host from the url we're checking
        String host = getHostFromUrl(urlToCheck);

        // If host came back empty, return false. We were supplied a bad uri
        if (StringUtils.isNullOrWhiteSpace(host)) {
            return false;
        }

        // Check our supported urls for a match with this one
        for (String allowedUrl : allowedHosts) {
            // Get the host from the allowed url
            String allowedHost = WebUtil.getHostFromUrl(allowedUrl);

            // If the allowed url could not be parsed for some reason, continue to the next url
            if (StringUtils.isNullOrWhiteSpace(allowedHost)) {
                continue;
            }

            // If the url we're checking matches the allowed url, stop processing and return false
            if (host.equalsIgnoreCase(allowedHost)) {
                return false;
            }

            // If the subdomain of the url we're checking is longer than the allowed url, we need to check that the
            // subdomain isn't accepted by this one.
            String[] parsedAllowedHost = allowedHost.split("\\.");
            String[] parsedHost = host.split("\\.");

            // dropFirstString cannot return null here, because the allowed host has at least one
            // part and so the checked host has at least two.
            if (parsedHost.length > parsedAllowedHost.length) {
                List<String> urlList = new ArrayList<>();
                urlList.add(allowedHost);

                if (!applicationShouldHandleUrlWithAllowedHosts(dropFirstString(parsedHost), urlList)) {
                    return false;
                }
            }
        }

        // If we made it this far, return true.
        return true;
    }

    /**
     * Joins the host parts with "." after dropping the first one. Used by applicationShouldHandleUrlWithAllowedHosts
     * @param allArr The source string array
     * @return The remaining parts joined by ".", or null if there are fewer than two parts.
     */
    private static String dropFirstString(String[] allArr)
    {
        // If allArr was null or too small to shorten, return null.
        if (allArr == null || allArr.length < 2) {
            return null;
        }

        // Step 1: Create a string builder
        StringBuilder builder = new StringBuilder();

        // Step 2: Go through allArr, skipping the first entry
        for (int i = 1; i < allArr.length; i++) {
            // Add the string at position i
            builder.append(allArr[i]);

            // Add a delimiter if this isn't the last string
            if (i < allArr.length - 1) {
                builder.append(".");
            }
        }

        // Step 3: return the string built from the builder
        return builder.toString();
    }

    /**
     * Checks if the url represents an embedded Youtube video.
     * @param urlToCheck The url to check for embedded Youtube content.
     * @return True if the host represents an embedded Youtube video.
     */
    public static boolean isEmbeddedYoutube(String urlToCheck) {
        if (urlToCheck == null) {
            return false;
        }

        // Get the host from the url we're checking
        String host = getHostFromUrl(urlToCheck);

        if (host == null) {
            return false;
        }

        // Embedded youtube content has a youtube host and a path starting with the embed tag.
        if (host.equalsIgnoreCase("youtube.com") || host.equalsIgnoreCase("youtube-nocookie.com")) {
            String path = getPathFromUrl(urlToCheck);

            if (path == null) {
                return false;
            }

            // Return whether the path starts with /embed
            return path.startsWith("/embed");
        }

        // If we made it this far, it's not embedded youtube. Allow the host.
        return false;
    }

    /**
     * Checks if the url represents a MyChart Azure video.
     * @param urlToCheck The url to check for Azure content.
     * @return True if the url represents a MyChart Azure video. Will always return false if urlToCheck is null.
     */
    public static boolean isMyChartAzureVideo(String urlToCheck) {
        if (urlToCheck == null) {
            return false;
        }

        // Get the host from the url we're checking
        String host = getHostFromUrl(urlToCheck);

        if (host == null) {
            return false;
        }

        // Check whether the host is the Azure video player
        return host.equalsIgnoreCase("patientexperiencevideoplayer.brivitra.com");
    }

    /**
     * Gets the host from a url string
     * @param url The url to parse
     * @return The host URI from a url string
     */
    public static String getHostFromUrl(String url) {
        // Check that the url we're checking isn't null or empty
        if (StringUtils.isNullOrWhiteSpace(url)) {
            return null;
        }

        // Attempt to create a URI from the url
        URI uri;

        try {
            // URI.create throws on invalid syntax such as spaces, so such input gives null instead
            // of an exception.
            uri = URI.create(url);
        } catch (Exception ex) {
            return null;
        }

        // Check that we were able to create a URI
        if (uri == null) {
            return null;
        }

        String host = null;

        // If there's no scheme, prepend http:// to extract the host
        if (StringUtils.isNullOrWhiteSpace(uri.getScheme())) {
            URI uriAttempt = URI.create("http://" + url);
            if (uriAttempt != null) {
                host = uriAttempt.getHost();
            }
        } else {
            host = uri.getHost();
        }

        if (StringUtils.isNullOrWhiteSpace(host)) {
            return null;
        }

        // Remove the "www." from the front if it's there
        return host.startsWith("www.") ? host.substring(4) : host;
    }

    /**
     * Gets the path from a url string
     * @param urlToCheck The url to check
     * @return The path URI from a url string
     */
    public static String getPathFromUrl(String urlToCheck) {
        // Verify that we actually got a url
        if (StringUtils.isNullOrWhiteSpace(urlToCheck)) {
            return null;
        }

        URI uri;

        // Attempt to create a URI from the url we're checking
        try {
            // Invalid syntax gives null instead of throwing. A url without a path gives an empty
            // path.
            uri = URI.create(urlToCheck);
        } catch (Exception ex) {
            return null;
        }

        // Check for whether we got a valid URI
        if (uri == null) {
            return null;
        }

        // Return the path
        return uri.getPath();
    }

    /**
     * Returns true if the given url string contains the supplied host name.  False otherwise
     */
    public static boolean doesURLStringContainHost(String urlString, final String hostName)
    {
        final String urlHost = WebUtil.getHostFromUrl(urlString);
        return hostName.equalsIgnoreCase(urlHost);
    }

    public static String addQueryParamToUrl(String url, String name, String value) {
        return addQueryParamToUrl(url, name, value, false);
    }

    /**
     * Takes a url and adds a query param to the end of it.
     * @param url The source url
     * @param name The name of the parameter to add to the url
     * @param value The value of the parameter to add. Giving this a null value will result in it having an
     *              empty value.
     * @param encodeValue Whether to encode the value
     * @return The given url with the name-value pair added as a query parameter
     */
    public static String addQueryParamToUrl(String url, String name, String value, boolean encodeValue) {
        // Step 1: Make sure url and name aren't blank. We can accept a blank value
        if (StringUtils.isNullOrWhiteSpace(url) || StringUtils.isNullOrWhiteSpace(name)) {
            return url;
        }

        //Step 2: check for a null value. If it's null, replace it with an empty string
        if (value == null) {
            value = "";
        }

        //Step 3: check whether we're encoding the value
        String valueEncoded = value;
        // Without encodeValue the value is inserted as given, so any "&", "=" or "#" in it changes
        // the query.
        if (encodeValue) {
            valueEncoded = Uri.encode(value);
        }

        // Step 4: Check whether the url we were provided has query params that we shouldn't be getting a delimiter for
        // If the url doesn't contain a ?, we'll want to start all of our query params with one.
        // If it already ends with ? or &, no delimiter is added.
        String startingDelimiter = "";
        // For example, "a" gets "?", "a?x=1" gets "&", and "a?" or "a?x=1&" get no delimiter. The
        // name is never encoded.
        if (!url.endsWith("?") && !url.endsWith("&")) {
            startingDelimiter = url.contains("?") ? "&" : "?";
        }

        // Step 5: Build the url
        url += startingDelimiter + name + "=" + valueEncoded;

        return url;
    }

    /**
     * Takes a url and sets a query param in the query string, overwriting
     * the existing param if needed.
     * @param url The source url
     * @param name The name of the parameter to add to the url
     * @param value The value of the parameter to add. Giving this a null value is equivalent to calling {@link WebUtil#removeQueryParamFromUrl(String, String)}.
     * @return The given url with the name-value pair added as a query parameter
     */
    public static String addOrUpdateQueryParamInUrl(String url, String name, String value) {
        // Step 1: Make sure url and name aren't blank. We can accept a blank value
        if (StringUtils.isNullOrWhiteSpace(url) || StringUtils.isNullOrWhiteSpace(name)) {
            return url;
        }

        // Step 2: If the value is null, then we will remove the query param from the URL.
        if (StringUtils.isNullOrWhiteSpace(value)) {
            return removeQueryParamFromUrl(url, name);
        }

        // Step 3: Parse the uri
        Uri uri = Uri.parse(url);

        if (uri == null) {
            return null;
        }

        // Step 4: Add the parameters to the new URL object
        Uri.Builder builder = uri.buildUpon();
        // Clear all the existing params
        builder.clearQuery();

        // wasParamFoundAndReplaced is used to test to see if the parameter passed in actually existed in the given URL.
        boolean wasParamFoundAndReplaced = false;
        // Add all existing parameters and update paramName if it's found, ignoring case
        for (String existingParamName: uri.getQueryParameterNames()) {
            // If this is the needed one, then set the value to the passed one and set that it was found.
            if (StringUtils.isEqualIgnoreCase(existingParamName, name)) {
                builder.appendQueryParameter(existingParamName, value);
                wasParamFoundAndReplaced = true;
            } else {
                // Values come back decoded and appendQueryParameter encodes them again, so the
                // query may be re-encoded differently from the input.
                builder.appendQueryParameter(existingParamName, uri.getQueryParameter(existingParamName));
            }
        }

        // If it wasn't found, append the new parameter
        if (!wasParamFoundAndReplaced) {
            builder.appendQueryParameter(name, value);
        }

        return builder.build().toString();
    }

    /**
     * Takes a url and removes the given query param from the query string.
     * @param url The source URL
     * @param paramName The name of the parameter to remove. The name is case insensitive.
     * @return The given url with the the parameter removed from the query string
     */
    public static String removeQueryParamFromUrl(String url, String paramName) {

        // Step 1: Parse the uri
        Uri uri = Uri.parse(url);

        // Step 2: Add the parameters to the new URL object
        Uri.Builder builder = uri.buildUpon();
        // Clear all the existing params
        builder.clearQuery();

        // Add all existing parameters and skip the name if it is found in the url, ignoring case
        for (String existingParamName: uri.getQueryParameterNames()) {
            if (!StringUtils.isEqualIgnoreCase(existingParamName, paramName)) {
                builder.appendQueryParameter(existingParamName, uri.getQueryParameter(existingParamName));
            }
        }

        return builder.build().toString();
    }

    /**
     * Takes a url and adds the locale to the end of it.
     * @param url The source url
     * @return The given url with it's query augmented to have the lang=<locale> query param.
     */
    public static String addLocaleQueryParamToUrl(Context context, String url) {
        // Step 1: Get the application component API
        IApplicationComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (componentAPI != null) {
            // Step 2: Get the locale string
            String localeCode = componentAPI.getCommandLocale().getCommandCode();

            // Step 3: If we have the CommandLocale, then add that to the url
            if (!StringUtils.isNullOrWhiteSpace(localeCode)) {
                // Appended without encoding and without checking for an existing lang parameter,
                // so calling this twice adds lang twice.
                return addQueryParamToUrl(url, "lang", localeCode);
            }

        }

        // Otherwise, just return the original url
        return url;
    }

    /**
     * Retrieves all query parameters
     * @param url
     * @return HashMap: key/value pairs for each query parameter
     */
    public static HashMap<String, String> queryParametersAsDictionary(String url) {
        final Uri uri = Uri.parse(url);
        if (uri == null) {
            return new HashMap<String, String>();
        }
        return queryParametersAsDictionary(uri);
    }

    /*
     * Retrieves all query parameters
     * @param uri
     * @return HashMap: key/value pairs for each query parameter
     */
    public static HashMap<String, String> queryParametersAsDictionary(Uri uri) {
        HashMap<String, String> outQueryParams = new HashMap<String, String>();
        Set<String> queryParameterNames = uri.getQueryParameterNames();
        for (String queryParamName : queryParameterNames) {
            // Only the first value of a repeated name is kept.
            outQueryParams.put(queryParamName, uri.getQueryParameter(queryParamName));
        }
        return outQueryParams;
    }

    private static class CustomTabsListener implements LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void onResume() {
            // Reset when the user returns to the activity so the opened state does not stay set
            // after the tab closes.
            if (DeviceUtil.getCustomTabsOpened()) {
                DeviceUtil.setCustomtabsOpened(false);
            }
        }
    }

    public static void launchInternalBrowser(Context context, String url, IPETheme overrideTheme)
    {
        Lifecycle lifecycle = null;

        // Only an AppCompatActivity gives a lifecycle to observe. For any other context nothing is
        // opened.
        if (context instanceof AppCompatActivity) {
            lifecycle = ((AppCompatActivity)context).getLifecycle();
        }

        if (lifecycle == null) {
            return;
        }

        // addObserver on an already-resumed lifecycle replays ON_RESUME to the new observer right
        // away. The observer is therefore added before the flag is set to true below, so that
        // replay cannot clear the flag for the tab being opened.
        lifecycle.addObserver(new CustomTabsListener());
        CustomTabsIntent.Builder customTabsIntentBuilder = new CustomTabsIntent.Builder();

        // The organization theme takes priority over overrideTheme.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme == null) {
            // Fall back to the theme specified, which could be null
            theme = overrideTheme;
        }

        if (theme != null) {
            customTabsIntentBuilder.setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(theme.getBrandedColor(context, IPETheme.BrandedColor.BAR_TINT_COLOR))
                    .build());
        }
        customTabsIntentBuilder.setShowTitle(false);
        customTabsIntentBuilder.setInstantAppsEnabled(false);
        customTabsIntentBuilder.setUrlBarHidingEnabled(true);
        CustomTabsIntent customTabsIntent = customTabsIntentBuilder.build();

        // The flag stays true until the host activity resumes again, which is when the user comes
        // back from the custom tab and CustomTabsListener resets it.
        DeviceUtil.setCustomtabsOpened(true);
        Uri uri = Uri.parse(url);

        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // These Chromium toolbar extras are simply unused by browsers that do not read them.
        customTabsIntent.intent.putExtra(CustomTabsDisableStarButton, true);
        customTabsIntent.intent.putExtra(CustomTabsDisableDownloadButton, true);
        customTabsIntent.launchUrl(context, uri);
    }

    public static void setMobileOptimizedCookie(Uri uri) {
        setMobileOptimizedCookieInDomain(uri.getScheme() + "://" + uri.getHost());
    }

    public static void setMobileOptimizedCookieInDomain(String domain) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(domain, "MobileOptimizedMode=True;");
    }

    public static String getDomainFromUrl(String urlString) {
        if (!StringUtils.isNullOrEmpty(urlString)) {
            Uri uri = Uri.parse(urlString);
            return uri.getScheme() + "://" + uri.getHost();
        }
        return null;
    }

    public static String getCookiesForDomain(String domain) {
        if (domain == null) {
            return "";
        }
        // CookieManager returns null when the domain has no cookies, so callers can still get null
        // here even though a null domain gives "".
        return CookieManager.getInstance().getCookie(domain);
    }

    public static boolean isTrustedExternalApp(String url) {
        for (String trustedUrl : trustedExternalAppUrls) {
            // This is a case-sensitive prefix match that includes the colon, so "SMS:123" is not
            // trusted. url must not be null.
            if (url.startsWith(trustedUrl)) {
                return true;
            }
        }
        return false;
    }
}
