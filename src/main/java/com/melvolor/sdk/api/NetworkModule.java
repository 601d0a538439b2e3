/*
 * Central access point for the SDK's HTTP clients, image and tile URLs, and a background
 * connectivity watcher. Callers first pass a Configuration to init. get() then lazily builds one
 * shared instance, whose constructor reads that configuration once to pick hosts (the override
 * property, else sandbox or production), creates the V1 and V1_1 clients and starts a
 * once-per-second timer. The timer compares Wi-Fi and mobile state with the last reported state
 * and posts InternetConnectionEvent changes on CApplication.BUS, holding back a lost-connection
 * report until a countdown runs out. Static helpers give error text, a no-op callback and a shared
 * executor.
 */
package com.melvolor.sdk.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.api.modules.v1.V1;
import com.melvolor.sdk.api.modules.v1_1.V1_1;
import com.melvolor.sdk.internal.events.InternetConnectionEvent;
import com.melvolor.sdk.internal.positioning.PositioningModule;
import com.melvolor.sdk.internal.utils.ThreadUtils;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

public class NetworkModule {


    /**
     * Settings read once by the NetworkModule constructor: the application id passed to both
     * clients, the choice between sandbox and production hosts, and whether the clients may log.
     */
    public static class Configuration {
        private String applicationId;
        private boolean sandboxMode;
        private boolean printLogs;

        /**
         * The context is used only to read the package name, so it must not be null; applicationId
         * is stored as given, without checks.
         */
        public Configuration(final Context context,
                             final String applicationId,
                             final boolean sandboxMode,
                             final boolean printLogs) throws IllegalArgumentException {
            this.applicationId = applicationId;
            this.sandboxMode = sandboxMode;

            // logs are only allowed for packages starting with "com.melvolor.app"
            this.printLogs = context.getPackageName().startsWith("com.melvolor.app") && printLogs;
        }

        /**
         * Used by init so the module holds its own Configuration object rather than the one the
         * caller built.
         */
        private Configuration(final Configuration parent) {
            this.applicationId = parent.applicationId;
            this.sandboxMode = parent.sandboxMode;
            this.printLogs = parent.printLogs;
        }
    }

    /**
     * Must run before get(), v1() or v1_1(). The instance reads CONFIGURATION only when it is
     * first built, so calling init again afterwards does not change the existing clients or URLs.
     */
    public static void init(final Configuration configuration) throws IllegalArgumentException {
        CONFIGURATION = new Configuration(configuration);
    }

    /**
     * Returns true when either the Wi-Fi or the mobile entry reports connected. A null context, a
     * missing ConnectivityManager or any other network type gives false. This static check is
     * separate from the instance field of the same name, which holds the last state the timer
     * posted.
     */
    public static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        NetworkInfo wiFiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return (wiFiInfo != null && wiFiInfo.isConnected()) || (mobileInfo != null && mobileInfo.isConnected());
    }

    /**
     * Last state posted to the bus. It starts as disconnected, so the first tick that sees a
     * connection posts a true event.
     */
    private boolean isConnected = false;
    /**
     * Ticks left before a lost connection may be posted. It is reset to 5 on each posted connect
     * and lowered on every resumed tick, so it keeps falling below zero while the state stays
     * steady.
     */
    private int disconnectCountdown = 5;
    private Timer checkingTimer;

    /**
     * Called from the constructor; the null check stops a second call from starting another timer.
     */
    private void startChecking() {
        if (checkingTimer == null) {
            // Runs on a daemon thread, so the timer does not keep the process alive.
            checkingTimer = new Timer("internet", true);
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // While positioning is not resumed, nothing is checked or counted, so the
                    // countdown pauses too.
                    if (PositioningModule.isResumed) {
                        if (isConnected(CApplication.instance()) && !isConnected) {
                            isConnected = true;
                            CApplication.BUS.post(new InternetConnectionEvent(true));
                            disconnectCountdown = 5;
                        } else if (!isConnected(CApplication.instance())
                                && isConnected
                                && disconnectCountdown <= 0) {
                            isConnected = false;
                            CApplication.BUS.post(new InternetConnectionEvent(false));
                        }
                        // Runs on every resumed tick, whichever branch was taken. Trace: a connect
                        // posted on tick 1 sets 5, then 4 here, and ticks 2 to 5 bring it to 0. A
                        // drop first seen on tick 3 is posted on tick 6 if it lasts; a drop after
                        // tick 5 is posted on its first tick.
                        disconnectCountdown--;
                    }
                }
            };
            // The first run comes after one second, then runs repeat with a one-second fixed delay
            // between them.
            checkingTimer.schedule(task, 1000, 1000);
        }
    }

    /*╔═════════════════════════════════════════════════════════════╗
     ╟─┐                                                         ┌─╢
     ║ │                      Request API                        │ ║
     ╟─┘                                                         └─╢
     ╚═════════════════════════════════════════════════════════════╝*/

    public static class SimpleCallback<R> implements Callback<R> {
        /**
         * Both methods do nothing, so callers can subclass and override only the outcome they
         * need.
         */
        @Override
        public void success(R data) {
        }

        @Override
        public void failure(Throwable error) {
        }
    }

    // parse error
    public static String parseError(Throwable error) {
        // Returns the throwable's own message, even an empty one. A null error or a null message
        // falls back to the fixed apology text.
        if (error != null && error.getMessage() != null) {
            return error.getMessage();
        }
        return "Sorry, something went wrong.";
    }

    /*╔═════════════════════════════════════════════════════════════╗
     ╟─┐                                                         ┌─╢
     ║ │                        V1 API                           │ ║
     ╟─┘                                                         └─╢
     ╚═════════════════════════════════════════════════════════════╝*/

    /**
     * The name of the system property that, when set, gives the base URL of the maps server to use
     * (for example a stand-in on this machine), read when the instance is built.
     */
    public static final String SERVER_SETTING = "melvolor.server";
    /**
     * Production API host, used when the override property is unset and sandboxMode is false.
     */
    private static final String API_ENDPOINT = "https://api.maps-service.example";
    /**
     * Sandbox API host, chosen when sandboxMode is true and no override is set.
     */
    private static final String API_ENDPOINT_DEV = "https://staging-api.maps-service.example";
    /**
     * Built once in the constructor and returned by v1(), so every caller shares one client.
     */
    private V1 v1;

    /**
     * Goes through get(), so it throws IllegalStateException until init has run.
     */
    public static API v1() throws IllegalStateException {
        return get().v1;
    }

    /*╔═════════════════════════════════════════════════════════════╗
     ╟─┐                                                         ┌─╢
     ║ │                        V1.1 API                         │ ║
     ╟─┘                                                         └─╢
     ╚═════════════════════════════════════════════════════════════╝*/

    private V1_1 v1_1;

    /**
     * Like v1(), it goes through get(), so before init the exception thrown is
     * IllegalStateException.
     */
    public static API v1_1() throws IllegalArgumentException {
        return get().v1_1;
    }

    /*╔═════════════════════════════════════════════════════════════╗
     ╟─┐                                                         ┌─╢
     ║ │                         THREADS                         │ ║
     ╟─┘                                                         └─╢
     ╚═════════════════════════════════════════════════════════════╝*/

    // thread pools
    public static final ExecutorService NETWORK_EXECUTOR = ThreadUtils.newExecutor(2, "NetworkExecutor");

    /*╔═════════════════════════════════════════════════════════════╗
     ╟─┐                                                         ┌─╢
     ║ │                         IMAGES                          │ ║
     ╟─┘                                                         └─╢
     ╚═════════════════════════════════════════════════════════════╝*/

    private static final String IMAGES_ENDPOINT = "https://static.maps-service.example/";
    /**
     * The image hosts end with a slash because relative image paths and the tiles pattern are
     * appended to them directly.
     */
    private static final String IMAGES_ENDPOINT_DEV = "https://staging-static.maps-service.example/";

    /**
     * Prefix for relative image paths: the override server plus /static/, otherwise the sandbox or
     * production image host.
     */
    private String imageUrl;
    /**
     * Format pattern with four %d slots, filled by getTileUrl.
     */
    private String tilesUrl;

    public String getTileUrl(long floorId, int xCoord, int yCoord, int zoom) {
        return String.format(Locale.US, tilesUrl, floorId, zoom, xCoord, yCoord);
    }

    /**
     * Null and empty input come back unchanged. Other input is trimmed, and a whitespace-only
     * string becomes empty and is returned. A result starting with http is kept as it is; anything
     * else, such as " logos/a.png ", becomes imageUrl + "logos/a.png".
     */
    public String generateImageUrl(final String url) {
        String image = url;
        if (!TextUtils.isEmpty(image)) {
            image = image.trim();
        }
        if (!TextUtils.isEmpty(image) && !image.startsWith("http")) {
            image = imageUrl + image;
        }
        return image;
    }

    /*╔═════════════════════════════════════════════════════════════╗
     ╟─┐                                                         ┌─╢
     ║ │                         SINGLETON                       │ ║
     ╟─┘                                                         └─╢
     ╚═════════════════════════════════════════════════════════════╝*/

    private static Configuration CONFIGURATION;

    /**
     * Holder class: INSTANCE is built on first access from get(), and JVM class initialization
     * runs that construction once, even across threads.
     */
    private static class NetworkModuleLoader {
        private static final NetworkModule INSTANCE = new NetworkModule();
    }

    /**
     * Throws before init, so the holder is never initialized without a configuration.
     */
    public static NetworkModule get() throws IllegalStateException {
        if (CONFIGURATION == null) {
            throw new IllegalStateException();
        }
        return NetworkModuleLoader.INSTANCE;
    }

    /*╔═════════════════════════════════════════════════════════════╗
     ╟─┐                                                         ┌─╢
     ║ │                        INSTANCE                         │ ║
     ╟─┘                                                         └─╢
     ╚═════════════════════════════════════════════════════════════╝*/

    // default constructor
    private NetworkModule() throws IllegalStateException {
        if (CONFIGURATION == null) {
            throw new IllegalStateException();
        }
        final boolean sandboxMode = CONFIGURATION.sandboxMode;
        // The setting SERVER_SETTING, when present, points the SDK at that maps server instead of
        // the fixed hosts: its API at the root and its images under /static/.
        final String server = System.getProperty(SERVER_SETTING);
        // Hosts are chosen in this order: override property, then sandbox, then production. The
        // same order picks the API base URL for both clients below.
        this.imageUrl = server != null ? server + "/static/" : sandboxMode ? IMAGES_ENDPOINT_DEV : IMAGES_ENDPOINT;
        this.tilesUrl = imageUrl + "tiles/" + "%d_labels/%d/%d/%d.png";

        this.v1 = new V1(
                server != null ? server : sandboxMode ? API_ENDPOINT_DEV : API_ENDPOINT,
                CONFIGURATION.applicationId,
                CONFIGURATION.printLogs
        );

        // Same host choice as for V1, written with the condition inverted; V1_1 also receives the
        // sandboxMode flag itself.
        this.v1_1 = new V1_1(
                server != null ? server : !sandboxMode ? API_ENDPOINT : API_ENDPOINT_DEV,
                CONFIGURATION.applicationId,
                CONFIGURATION.printLogs,
                sandboxMode
        );
        // Connectivity checking starts as soon as the shared instance exists.
        startChecking();
    }

}
