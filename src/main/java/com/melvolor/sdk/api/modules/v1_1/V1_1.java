/*
 * Builds and hands out the v1.1 API modules. The constructor lets V1 set up the main Retrofit
 * adapter, then derives a second builder from it whose only converter is a Gson with custom
 * adapters for the outside services' answers. The DPS and print modules run on the main adapter.
 * Directions, product search, venue analytics and movie listings each get their own Retrofit, with
 * the base URL plus a service path. Every module is built once in the constructor, and the
 * accessors return those same instances.
 */
package com.melvolor.sdk.api.modules.v1_1;

import com.melvolor.sdk.api.ModuleBuildings;
import com.melvolor.sdk.api.ModuleDPS;
import com.melvolor.sdk.api.ModuleGoogleDirections;
import com.melvolor.sdk.api.ModulePrint;
import com.melvolor.sdk.api.ModuleProducts;
import com.melvolor.sdk.api.ModuleRetailigence;
import com.melvolor.sdk.api.ModuleRuckus;
import com.melvolor.sdk.api.ModuleTms;
import com.melvolor.sdk.api.modules.v1.V1;
import com.melvolor.sdk.api.modules.v1_1.googleDirections.GDirectionDetails;
import com.melvolor.sdk.api.modules.v1_1.googleDirections.adapters.GDirectionDetailsAdapter;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RInventoriesResponse;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RInventory;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RProduct;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RProductsResponse;
import com.melvolor.sdk.api.modules.v1_1.ruckus.RVenueDetails;
import com.melvolor.sdk.api.modules.v1_1.ruckus.adapters.RVenueDetailsAdapter;
import com.melvolor.sdk.api.modules.v1_1.tms.TMoviesResponse;
import com.melvolor.sdk.api.modules.v1_1.tms.TTheatresResponse;
import com.melvolor.sdk.internal.api.modules.IBuildingsModule;
import com.melvolor.sdk.internal.api.modules.IDPSLocationModule;
import com.melvolor.sdk.internal.api.modules.IGoogleDirectionsModule;
import com.melvolor.sdk.internal.api.modules.IPrintModule;
import com.melvolor.sdk.internal.api.modules.IProductsModule;
import com.melvolor.sdk.internal.api.modules.IRetailigenceModule;
import com.melvolor.sdk.internal.api.modules.IRuckusModule;
import com.melvolor.sdk.internal.api.modules.ITmsModule;
import com.melvolor.sdk.internal.api.modules.v1_1.BuildingsModuleV1_1;
import com.melvolor.sdk.internal.api.modules.v1_1.DPSModuleV1_1;
import com.melvolor.sdk.internal.api.modules.v1_1.GoogleDirectionsModuleV1_1;
import com.melvolor.sdk.internal.api.modules.v1_1.PrintModuleV1_1;
import com.melvolor.sdk.internal.api.modules.v1_1.ProductsModuleV1_1;
import com.melvolor.sdk.internal.api.modules.v1_1.RetailigenceModuleV1_1;
import com.melvolor.sdk.internal.api.modules.v1_1.RuckusModuleV1_1;
import com.melvolor.sdk.internal.api.modules.v1_1.TmsModuleV1_1;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * API entry point for the "v1.1" backend: everything v1 has, with the v1.1 buildings and products
 * modules, plus beacons positioning (DPS), printed directions, and the outside services the SDK
 * reaches through the maps API host: directions, product search, venue analytics and movie
 * listings. Each outside service has its own path on that host and its own JSON adapters.
 */
public class V1_1 extends V1 {

    /**
     * Each path ends in a slash because Retrofit needs a base URL with path segments to end in
     * one; with a base URL of X, directions calls go under X/google/directions/.
     */
    private static final String GOOGLE_DIRECTIONS_PATH = "/google/directions/";
    private static final String RETAILIGENCE_PATH = "/retailigence/";
    private static final String RUCKUS_PATH = "/ruckus/";
    private static final String TMS_PATH = "/tms/";

    private final ModuleDPS dps;
    private final ModulePrint print;
    private final ModuleGoogleDirections googleDirections;
    private final ModuleRetailigence retailigence;
    private final ModuleRuckus ruckus;
    private final ModuleTms tms;

    /**
     * sandboxMode is the configuration's flag; the endpoint passed in already follows it.
     */
    public V1_1(String baseUrl, final String mAppId, boolean enableLog, boolean sandboxMode) {
        super(baseUrl, mAppId, enableLog);
        // dps and print are created on this main adapter, with its base URL and converters
        // unchanged.
        Retrofit restAdapter = getRestAdapter();
        Retrofit.Builder services = restAdapter.newBuilder();
        // newBuilder copies the adapter's settings into a separate builder, so clearing this
        // converter list leaves the main adapter as it is; the services then parse answers only
        // with servicesGson.
        services.converterFactories().clear();
        services.addConverterFactory(GsonConverterFactory.create(servicesGson()));
        this.dps = generateDPS(restAdapter);
        this.print = generatePrintDirection(restAdapter);
        // The one builder is reused: each call sets a new base URL, and build() makes a separate
        // Retrofit, so the four services share the copied settings but not their URL.
        this.googleDirections = generateGoogleDirections(services.baseUrl(baseUrl + GOOGLE_DIRECTIONS_PATH).build());
        this.retailigence = generateRetailigence(services.baseUrl(baseUrl + RETAILIGENCE_PATH).build());
        this.ruckus = generateRuckus(services.baseUrl(baseUrl + RUCKUS_PATH).build());
        this.tms = generateTms(services.baseUrl(baseUrl + TMS_PATH).build());
    }

    /**
     * The outside services' answers, read with the adapters of this package.
     */
    private static Gson servicesGson() {
        // Each registration makes Gson use that adapter instead of field reflection for exactly
        // that class; classes without a registration are still read by reflection.
        return new GsonBuilder()
                .registerTypeAdapter(GDirectionDetails.class, new GDirectionDetailsAdapter())
                .registerTypeAdapter(RProductsResponse.class, new RProductsResponseAdapter())
                .registerTypeAdapter(RProduct.class, new RProductAdapter())
                .registerTypeAdapter(RInventoriesResponse.class, new RInventoriesResponseAdapter())
                .registerTypeAdapter(RInventory.class, new RInventoryAdapter())
                .registerTypeAdapter(RVenueDetails.class, new RVenueDetailsAdapter())
                .registerTypeAdapter(TMoviesResponse.class, new TMovieResponseAdapter())
                .registerTypeAdapter(TTheatresResponse.class, new TTheatreResponseAdapter())
                .create();
    }

    /**
     * Overrides V1's version() so that this API reports "v1.1".
     */
    @Override
    protected String version() {
        return "v1.1";
    }

    /**
     * Supplies the v1.1 buildings module, wrapping a Retrofit service generated for
     * IBuildingsModule on the adapter passed in.
     */
    @Override
    protected ModuleBuildings generateBuildings(Retrofit restAdapter) {
        return new BuildingsModuleV1_1(restAdapter.create(IBuildingsModule.class));
    }

    /**
     * Same pattern for products: the v1.1 wrapper over an IProductsModule service.
     */
    @Override
    protected ModuleProducts generateProducts(Retrofit retrofit) {
        return new ProductsModuleV1_1(retrofit.create(IProductsModule.class));
    }

    /**
     * Called from the constructor with the main adapter, so DPS requests use the main base URL.
     */
    @Override
    protected ModuleDPS generateDPS(Retrofit retrofit) {
        return new DPSModuleV1_1(retrofit.create(IDPSLocationModule.class));
    }

    @Override
    protected ModulePrint generatePrintDirection(Retrofit retrofit) {
        return new PrintModuleV1_1(retrofit.create(IPrintModule.class));
    }

    /**
     * Receives the Retrofit built for the directions path, which parses with servicesGson.
     */
    @Override
    protected ModuleGoogleDirections generateGoogleDirections(Retrofit retrofit) {
        return new GoogleDirectionsModuleV1_1(retrofit.create(IGoogleDirectionsModule.class));
    }

    /**
     * Like the directions factory, each of these gets its own Retrofit from the constructor, built
     * on the path named after its service.
     */
    @Override
    protected ModuleRetailigence generateRetailigence(Retrofit retrofit) {
        return new RetailigenceModuleV1_1(retrofit.create(IRetailigenceModule.class));
    }

    @Override
    protected ModuleRuckus generateRuckus(Retrofit retrofit) {
        return new RuckusModuleV1_1(retrofit.create(IRuckusModule.class));
    }

    @Override
    protected ModuleTms generateTms(Retrofit retrofit) {
        return new TmsModuleV1_1(retrofit.create(ITmsModule.class));
    }

    /**
     * The accessors return the instances made in the constructor; repeated calls give the same
     * object, never a new one.
     */
    @Override
    public ModuleDPS dps() {
        return dps;
    }

    @Override
    public ModulePrint print() {
        return print;
    }

    @Override
    public ModuleGoogleDirections googleDirections() {
        return googleDirections;
    }

    @Override
    public ModuleRetailigence retailigence() {
        return retailigence;
    }

    @Override
    public ModuleRuckus ruckus() {
        return ruckus;
    }

    @Override
    public ModuleTms tms() {
        return tms;
    }
}
