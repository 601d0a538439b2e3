/*
 * Sets up and holds the SDK's process-wide singletons: the app context, the configuration, the
 * shared state, the event bus, the analytics tracker, text-to-speech and the image loader. Calls
 * must come in order: newInstance stores the context and instance, a createConfiguration overload
 * attaches a CConfiguration, and then onCreate starts services, modules and receivers from that
 * configuration. onCreate wires CApplicationState to both the bus and the positioning module, so
 * selection and camera state live there, not here. Static helpers cover the network-error dialog,
 * direction sound effects and access to the positioning and notification modules.
 */
package com.melvolor.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;

import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.positioning.NotificationModule;
import com.melvolor.sdk.internal.positioning.PositioningModule;
import com.melvolor.sdk.internal.receivers.ScreenStateReceiver;
import com.melvolor.sdk.internal.services.RetailerUpgrader;
import com.melvolor.sdk.internal.ui.widgets.LetterImageView;
import com.melvolor.sdk.internal.utils.AnalyticsTrackers;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CUser;
import com.melvolor.sdk.utils.AlertDialogPaddedBuilder;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.squareup.otto.Bus;

import java.util.Locale;

public class CApplication {
    /**
     * Every post is delivered through ThreadUtils.runOnUiThread, and null or rejected
     * registrations are dropped silently; see SafeBus.
     */
    public static final Bus BUS = new SafeBus();
    /**
     * Assigned in onCreate from AnalyticsTrackers, so it is null until then.
     */
    public static AnalyticsTrackers TRACKER;
    public static final String PACKAGE_NAME = BuildConfig.LIBRARY_PACKAGE_NAME;
    /**
     * Prefix for local broadcast actions; for example ACTION + "RETAILER_UPGRADER" gives
     * "com.melvolor.sdk.ACTION_RETAILER_UPGRADER", the action CApplicationState listens for.
     */
    public static final String ACTION = PACKAGE_NAME + ".ACTION_";
    public static final String EXTRA = PACKAGE_NAME + ".EXTRA_";

    public static final String SHOW_BEACON_DATA = "show_beacon_data";

    private CConfiguration configuration;
    /**
     * Created in onCreate, so state() returns null before onCreate has run.
     */
    private static CApplicationState STATE;
    /**
     * Application declaration
     */
    private static CApplication instance;
    /**
     * Set only by newInstance; instance() returns this value and never the CApplication object.
     */
    private static Context context;
    private boolean isLoading;
    /**
     * Text-to-speech service
     */
    private TextToSpeech tts;
    /**
     * Starts true, then the text-to-speech init callback overwrites it with whether US English is
     * usable.
     */
    private boolean userEnabledTextToSpeech = true;

    private CFloor selectedFloor;

    /**
     * Method to return the application context
     *
     * @return Application context
     */
    public static Context instance() {
        return context;
    }

    /**
     * Needs newInstance first; getConfiguration throws IllegalStateException if no
     * createConfiguration or setConfiguration call came before.
     */
    public static CConfiguration config() {
        return instance.getConfiguration();
    }

    public static CApplicationState state() {
        return STATE;
    }

    /**
     * Returns true at once when connected; otherwise it shows the error dialog on the given
     * context and returns false.
     */
    public static boolean checkNetworkWithDialog(final Context context) {
        if (NetworkModule.isConnected(context)) {
            return true;
        }
        showNetworkErrorDialog(context);
        return false;
    }

    public static void showNetworkErrorDialog(final Context context) {
        new AlertDialogPaddedBuilder(context)
                .setTitle(R.string.error)
                .setMessage(R.string.content_no_network_connection)
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The positive button opens the system Wi-Fi settings with the
                                // caller's context; cancel only closes the dialog.
                                context.startActivity(new Intent(
                                        Settings.ACTION_WIFI_SETTINGS));
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Requires newInstance and a configuration set beforehand, because the configuration field is
     * read directly below without the null check in getConfiguration.
     */
    public void onCreate() {
        STATE = new CApplicationState(context);
        // The bundled retailer data loads in the background; STATE hears its progress. A process
        // started in the background may not start services; the next start loads it then.
        try {
            context.startService(new Intent(context, RetailerUpgrader.class));
        } catch (IllegalStateException e) {
            Log.w("CApplication", "Retailer data not loaded yet: " + e.getMessage());
        }

        LetterImageView.init(context, R.array.colors, 1, 12);
        PositioningModule.get().init();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(new ScreenStateReceiver(), filter);

        // The network layer takes its application id, sandbox flag and logging flag from the
        // configuration, so a configuration set after onCreate does not reach it.
        NetworkModule.init(new NetworkModule.Configuration(
                context,
                configuration.getApplicationId(),
                configuration.isSandboxMode(),
                configuration.printLogs()
        ));

        Log.LOG_ENABLED = configuration.printLogs();
        // Built on the calling thread's looper; the worker thread below hands back the loaded
        // user, and handleMessage casts msg.obj to CUser and runs setCurrent on this thread.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                CUser.setCurrent((CUser) msg.obj);
            }
        };
        new Thread(new Runnable() {

            @Override
            public void run() {
                CUser.loadLastActive(handler);
            }
        }).start();
        initImageLoader();
        AnalyticsTrackers.initialize(context);
        // Sandbox mode selects the staging tracker; otherwise the production tracker is used.
        TRACKER = AnalyticsTrackers.getInstance().get(
                getConfiguration().isSandboxMode() ? AnalyticsTrackers.Target.STAGING
                        : AnalyticsTrackers.Target.PROD);
        // The state object is both a bus subscriber and an Observer of the positioning module, so
        // it gets bus events as well as positioning updates.
        BUS.register(STATE);
        BUS.register(PositioningModule.get());
        PositioningModule.get().addObserver(STATE);
        initTTS();
    }

    /**
     * Each call replaces the singleton and the stored context, dropping any configuration attached
     * to the earlier instance.
     */
    public static CApplication newInstance(Context context) {
        instance = new CApplication();
        CApplication.context = context;
        return instance;
    }

    private void initTTS() {
        // Initialisation is asynchronous; until onInit runs, speak may run with the default flag
        // value of true.
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = tts.setLanguage(Locale.US);
                    if (result == TextToSpeech.LANG_MISSING_DATA ||
                            result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e(TextToSpeech.class.getSimpleName(), "This language is not supported");
                        setUserEnabledTextToSpeech(false);
                    } else {
                        // A successful init sets the flag back to true, overwriting any earlier
                        // call that turned speech off.
                        setUserEnabledTextToSpeech(true);
                    }

                } else {
                    Log.e(TextToSpeech.class.getSimpleName(), "Initialization Failed!");
                    setUserEnabledTextToSpeech(false);
                }

            }
        });
    }

    /**
     * Text is dropped while speech is already playing, so overlapping calls never queue or
     * interrupt each other.
     */
    public synchronized void speak(String text) {
        if (tts != null && userEnabledTextToSpeech && !tts.isSpeaking()) {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
        }
    }

    /**
     * Method to return application instance
     *
     * @return Application instance
     */
    public static CApplication getInstance() {
        return instance;
    }

    private void initImageLoader() {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // The memory class is in megabytes and divided with integer division: 256 gives 256 / 8 =
        // 32, so 32 MiB; 20 gives 2 MiB.
        int memClass = activityManager.getMemoryClass();
        // Use 1/8th of the available memory for this memory cache.
        int memoryCacheSize = 1024 * 1024 * (memClass / 8);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.ic_launcher)
                        .showImageOnLoading(R.drawable.ic_launcher)
                        .showImageOnFail(R.drawable.ic_launcher)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                        .resetViewBeforeLoading(false).cacheOnDisk(true)
                        .cacheInMemory(true).build()).threadPoolSize(5)
                .threadPriority(Thread.MIN_PRIORITY + 1).memoryCacheSize(memoryCacheSize)
                .diskCache(new UnlimitedDiskCache(context.getCacheDir()))
                .denyCacheImageMultipleSizesInMemory().memoryCacheSizePercentage(30)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * Every static accessor that needs the configuration goes through here, so a missing
     * configuration fails with a clear message.
     */
    public CConfiguration getConfiguration() throws IllegalStateException {
        if (configuration == null) {
            throw new IllegalStateException("You should initialize configuration first.");
        }
        return configuration;
    }

    public void setConfiguration(CConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Requires newInstance first, since it writes through the static instance; logging stays off
     * and cache expiry falls back to the builder's default.
     */
    public static CConfiguration createConfiguration(String applicationId,
                                                     boolean sandboxMode) {
        CConfiguration configuration = new CConfiguration.Builder(applicationId)
                .setSandboxMode(sandboxMode)
                .build();
        instance.setConfiguration(configuration);
        return configuration;
    }

    /**
     * Same as the two-argument overload with sandbox mode fixed to false.
     */
    public static CConfiguration createConfiguration(String applicationId) {
        CConfiguration configuration = new CConfiguration.Builder(applicationId)
                .setSandboxMode(false)
                .build();
        instance.setConfiguration(configuration);
        return configuration;
    }

    /**
     * A cacheExpiration of zero or less is replaced by CConfiguration.DEFAULT_CACHE_EXPIRATION in
     * build.
     */
    public static CConfiguration createConfiguration(String applicationId,
                                                     boolean sandboxMode, long cacheExpiration, boolean printLogs) {
        CConfiguration configuration = new CConfiguration.Builder(applicationId)
                .setSandboxMode(sandboxMode)
                .setCacheExpiration(cacheExpiration)
                .printLogs(printLogs)
                .build();
        instance.setConfiguration(configuration);
        return configuration;
    }

    /**
     * Bus that always posts on the UI thread and ignores null or rejected (un)registrations.
     */
    private static class SafeBus extends Bus {
        @Override
        public void post(final Object event) {
            // Subscribers are invoked on the UI thread through ThreadUtils, whichever thread
            // called post.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("SafeBus.post()", "Posted message: " + event.toString());
                    SafeBus.super.post(event);
                }
            });
        }

        @Override
        public void register(Object object) {
            // Null is ignored, and an IllegalArgumentException thrown by Otto's register is
            // swallowed, so callers never see a rejected registration.
            if (object != null) {
                try {
                    super.register(object);
                } catch (IllegalArgumentException iae) {
                    return;
                }
            }
        }

        @Override
        public void unregister(Object object) {
            // Null is ignored, and an IllegalArgumentException thrown by Otto's unregister is
            // swallowed.
            if (object != null) {
                try {
                    super.unregister(object);
                } catch (IllegalArgumentException iae) {
                    return;
                }
            }
        }
    }

    /**
     * Direction 1 plays the "on" sound and 2 the "off" sound; any other value plays nothing. A
     * null result from MediaPlayer.create is also skipped below.
     */
    public static void startDirectionMusicEffect(int direction) {
        MediaPlayer mp = null;
        switch (direction) {
            case 1:
                mp = MediaPlayer.create(CApplication.context, R.raw.on);
                break;
            case 2:
                mp = MediaPlayer.create(CApplication.context, R.raw.off);
                break;
            default:
                break;
        }
        if (mp != null) {
            mp.setLooping(false);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    // Each player frees itself when it finishes, so callers need not keep a
                    // reference.
                    player.release();
                }
            });
            mp.start();
        }
    }

    public static IPositioningModule positioningModule() {
        return PositioningModule.get();
    }

    /**
     * Declares SecurityException as a possible failure of NotificationModule.get.
     */
    public static INotificationModule notificationModule() throws SecurityException {
        return NotificationModule.get();
    }

    public void setUserEnabledTextToSpeech(boolean userEnabledTextToSpeech) {
        this.userEnabledTextToSpeech = userEnabledTextToSpeech;
    }

    public boolean isUserEnabledTextToSpeech() {
        return userEnabledTextToSpeech;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    /**
     * Reads the floor held by CApplicationState, so onCreate must have created STATE before this
     * is called.
     */
    public CFloor getSelectedFloor() {
        return state().selectedFloor();
    }

    public void setSelectedFloor(CFloor selectedFloor) {
        this.selectedFloor = selectedFloor;
    }

    public enum RequestedURIMode {
        NONE,
        SHOW_LABEL,
        GET_DIRECTIONS
    }
}
