/*
 * Builds the one Retrofit instance that API implementations share, and gives each API module
 * getter here a default that throws UnsupportedOperationException. The constructor sets up an
 * OkHttp client with two interceptors. The first adds an encrypted ApplicationId header to every
 * request, plus an Authorization header when the current user has a token; the second logs request
 * and response bodies when logging is on. Responses are parsed by a Gson that reads only @Expose
 * fields, maps names to snake_case and uses custom adapters for several model types. Subclasses
 * supply version(), override the module getters they support and implement the generate hooks,
 * each of which receives the Retrofit instance.
 */
package com.melvolor.sdk.internal.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melvolor.sdk.api.API;
import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.api.ModuleAdaptiveDisplays;
import com.melvolor.sdk.api.ModuleAds;
import com.melvolor.sdk.api.ModuleBase;
import com.melvolor.sdk.api.ModuleBeacons;
import com.melvolor.sdk.api.ModuleBuildings;
import com.melvolor.sdk.api.ModuleChat;
import com.melvolor.sdk.api.ModuleContainers;
import com.melvolor.sdk.api.ModuleDPS;
import com.melvolor.sdk.api.ModuleEmployees;
import com.melvolor.sdk.api.ModuleGoogleDirections;
import com.melvolor.sdk.api.ModuleHeatmarkers;
import com.melvolor.sdk.api.ModuleIcons;
import com.melvolor.sdk.api.ModuleLabels;
import com.melvolor.sdk.api.ModuleLocations;
import com.melvolor.sdk.api.ModulePrint;
import com.melvolor.sdk.api.ModuleProducts;
import com.melvolor.sdk.api.ModuleRegions;
import com.melvolor.sdk.api.ModuleRetailigence;
import com.melvolor.sdk.api.ModuleRoutes;
import com.melvolor.sdk.api.ModuleRuckus;
import com.melvolor.sdk.api.ModuleTms;
import com.melvolor.sdk.api.ModuleTours;
import com.melvolor.sdk.api.ModuleTransits;
import com.melvolor.sdk.api.ModuleUsers;
import com.melvolor.sdk.api.ModuleWifiAccessPoint;
import com.melvolor.sdk.internal.positioning.BehaviorSerializer;
import com.melvolor.sdk.internal.positioning.NotificationConditionListSerializer;
import com.melvolor.sdk.internal.utils.Encryptor;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CBuildingCategory;
import com.melvolor.sdk.models.CBuildingGroup;
import com.melvolor.sdk.models.CListLatLng;
import com.melvolor.sdk.models.CRegion;
import com.melvolor.sdk.models.CTour;
import com.melvolor.sdk.models.CTourWaypoint;
import com.melvolor.sdk.models.CTransit;
import com.melvolor.sdk.models.CUser;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class BaseAPI implements API {

    /**
     * Timeouts in seconds for the OkHttp client; writing a request gets the longest allowance, 100
     * s.
     */
    private static final long CONNECT_TIMEOUT = 60;
    private static final long WRITE_TIMEOUT = 100;
    private static final long READ_TIMEOUT = 60;
    /**
     * Key handed to Encryptor when the app id is encrypted for the ApplicationId header.
     */
    private static final String APP_ID_KEY = "YOUR_16_CHAR_KEY";

    /**
     * Visible to subclasses, which can change the level later; the constructor's logged flag first
     * sets it to BODY or NONE.
     */
    protected HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
    /**
     * Built once during construction and reached by subclasses through getRestAdapter.
     */
    private Retrofit restAdapter;

    /**
     * All setup happens here, so version() runs while this constructor executes, before any
     * subclass fields are assigned; its result must not depend on them.
     */
    public BaseAPI(String baseURL, String appId, boolean logged) {
        generateRestAdapter(baseURL, appId, logged);
    }

    /**
     * Returns the cached instance when one exists, so the url, app id and logging flag only take
     * effect on the first call.
     */
    private Retrofit generateRestAdapter(final String url, final String appId, boolean loggingState) {
        if (restAdapter != null) {
            return restAdapter;
        }

        // BODY logs the headers and bodies of requests and responses; NONE logs nothing.
        loggingInterceptor.setLevel(loggingState
                ? HttpLoggingInterceptor.Level.BODY
                : HttpLoggingInterceptor.Level.NONE
        );

        // One Encryptor is shared by every request made through this client.
        final Encryptor encryptor = new Encryptor();

        // Interceptors run in the order they are added, so the logging interceptor sees each
        // request after the headers below are attached.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();

                        Request.Builder requestBuilder = original.newBuilder()
                                .addHeader("ApplicationId", encryptor.encrypt(appId, APP_ID_KEY));


                        // The token is read from the current user on every call, so signing in or
                        // out affects later requests without rebuilding the client; with no user
                        // or an empty token the header is left off.
                        CUser user = CUser.current();
                        String token = user == null ? null : user.getAuthToken();
                        if (!TextUtils.isEmpty(token)) {
                            requestBuilder.addHeader("Authorization", token);
                        }

                        Request request = requestBuilder.build();
                        return chain.proceed(request);
                    }
                })
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .build();



        // Only fields marked @Expose are read or written, and Java names map to snake_case: a
        // field authToken matches the JSON key auth_token. The registered adapters take over
        // parsing for the listed model types.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(CTour.class, new CTourDeserializer())
                .registerTypeAdapter(CListLatLng.class, new CListLatLngAdapter())
                .registerTypeAdapter(CTourWaypoint.class, new CTourWaypointDeserializer())
                .registerTypeAdapter(CTransit.class, new CTransitDeserializer())
                .registerTypeAdapter(CBuilding.class, new CBuildingDeserializer())
                .registerTypeAdapter(CResponse.class, new CResponseDeserializer())
                .registerTypeAdapter(CRegion.CRegionData.class, new CRegionDataAdapter())
                .registerTypeAdapter(CBuildingGroup.class, new CBuildingGroupAdapter())
                .registerTypeAdapter(CBuildingCategory.class, new CBuildingCategoryAdapter());

        // Both classes add their adapters to the same builder; this has to happen before create(),
        // because changes to the builder after that do not reach the Gson it returned.
        NotificationConditionListSerializer.registerAdapter(gsonBuilder);
        BehaviorSerializer.registerAdapter(gsonBuilder);

        Gson gson = gsonBuilder.create();

        // A url of "X" and a version of "2" give a base URL of "X/api/2/". Retrofit requires the
        // trailing slash.
        // Callbacks run on the main thread, where they touch the screens.
        restAdapter = new Retrofit.Builder()
                .baseUrl(url + "/api/" + version() + "/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .client(client)
                .build();


        return restAdapter;
    }

    /**
     * Returns the instance built in the constructor; it is set once construction finishes
     * normally.
     */
    protected Retrofit getRestAdapter() {
        return restAdapter;
    }

    /**
     * Default for each module getter below: the base throws, and a subclass overrides only the
     * modules its API version provides.
     */
    @Override
    public ModuleBeacons beacons() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ModuleBuildings buildings() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ModuleContainers containers() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ModuleEmployees employees() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ModuleIcons icons() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ModuleLabels labels() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ModuleRegions regions() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ModuleChat chat() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ModuleLocations locations() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ModuleUsers users() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ModuleTours tours() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ModuleTransits transits() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ModuleProducts products() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ModuleBase base() {
        throw new UnsupportedOperationException();
    }

    /**
     * Same default as the other getters; the throws clause only names the unchecked exception.
     */
    @Override
    public ModuleRoutes routes() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public ModuleRetailigence retailigence() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ModuleAds ads() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ModuleAdaptiveDisplays adaptiveDisplays() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ModuleWifiAccessPoint wifiAccessPoints() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ModuleHeatmarkers heatmarkers() {

        throw new UnsupportedOperationException();
    }

    @Override
    public ModuleTms tms() {
        throw new UnsupportedOperationException();
    }

    /**
     * Factory hooks: each receives the shared Retrofit instance and returns the module for one
     * area of the API.
     */
    protected abstract ModuleBuildings generateBuildings(Retrofit restAdapter);

    protected abstract ModuleBase generateBase(Retrofit restAdapter);

    /**
     * Path segment placed after /api/ in the base URL; it is called during construction.
     */
    protected abstract String version();

    protected abstract ModuleLocations generateLocations(Retrofit restAdapter);

    protected abstract ModuleRoutes generateRoutes(Retrofit restAdapter);

    protected abstract ModuleContainers generateContainers(Retrofit restAdapter);

    protected abstract ModuleTours generateTours(Retrofit restAdapter);

    protected abstract ModuleTransits generateTransits(Retrofit restAdapter);

    protected abstract ModuleUsers generateUsers(Retrofit restAdapter);

    protected abstract ModuleIcons generateIcons(Retrofit restAdapter);

    /**
     * Ruckus, Google Directions, DPS and print have generate hooks but no getter in this class.
     */
    protected abstract ModuleRuckus generateRuckus(Retrofit restAdapter);

    protected abstract ModuleGoogleDirections generateGoogleDirections(Retrofit restAdapter);

    protected abstract ModuleChat generateChat(Retrofit restAdapter);

    protected abstract ModuleProducts generateProducts(Retrofit restAdapter);

    protected abstract ModuleDPS generateDPS(Retrofit restAdapter);

    protected abstract ModuleLabels generateLabels(Retrofit restAdapter);

    protected abstract ModuleRegions generateRegions(Retrofit restAdapter);

    protected abstract ModuleBeacons generateBeacons(Retrofit restAdapter);

    protected abstract ModuleRetailigence generateRetailigence(Retrofit restAdapter);

    protected abstract ModuleEmployees generateEmployees(Retrofit restAdapter);

    protected abstract ModuleAds generateAds(Retrofit restAdapter);

    protected abstract ModuleAdaptiveDisplays generateAdaptiveDisplays(Retrofit restAdapter);

    protected abstract ModuleWifiAccessPoint generateWifiAccessPoints(Retrofit restAdapter);

    protected abstract ModuleHeatmarkers generateHeatmarkers(Retrofit restAdapter);

    protected abstract ModuleTms generateTms(Retrofit restAdapter);

    protected abstract ModulePrint generatePrintDirection(Retrofit restAdapter);
}
