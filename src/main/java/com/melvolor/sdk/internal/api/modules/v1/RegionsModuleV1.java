/*
 * Adapts the Retrofit service held in the inherited module field to the SDK's region API. Most
 * operations come in pairs: a blocking form that runs execute() and an asynchronous form that
 * enqueues and reports through the SDK Callback. Each pair shares one private generate...Call
 * builder, so each endpoint's request is built in one place. Region listings become CRegion
 * objects through fillRegion. They are then linked into parent and sub-region trees, by
 * fillRegionsList for building queries, which consult the local floor database, or by parseRegions
 * for floor queries. Blocking reads return null on an IOException or a missing body, and
 * asynchronous reads pass null to success instead.
 */
package com.melvolor.sdk.internal.api.modules.v1;

import android.util.LongSparseArray;
import android.util.Pair;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.api.CListResponse;
import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.ModuleRegions;
import com.melvolor.sdk.api.modules.v1.V1;
import com.melvolor.sdk.internal.api.AbstractModule;
import com.melvolor.sdk.internal.api.modules.IRegionsModule;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CLatLng;
import com.melvolor.sdk.models.CListLatLng;
import com.melvolor.sdk.models.CRegion;
import com.melvolor.sdk.models.MelvolorDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Declares no fields of its own; every request goes through the module instance handed to the
 * AbstractModule constructor.
 */
public class RegionsModuleV1 extends AbstractModule<IRegionsModule> implements ModuleRegions {

    public RegionsModuleV1(final IRegionsModule module) {
        super(module);
    }

    @Override
    public long create(final CRegion region) {
        try {
            Response<IRegionsModule.CreateRegionResponse> response = generateCreateRegionCall(region).execute();
            IRegionsModule.CreateRegionResponse body = response.body();
            if (body != null) return body.getRegionId();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void create(final CRegion region, final Callback<Long> callback) {
        // An HTTP error still reaches success, carrying -1 because body() is null then; only
        // transport failures reach failure, so callers must check the id for -1.
        generateCreateRegionCall(region).enqueue(new retrofit2.Callback<IRegionsModule.CreateRegionResponse>() {
            @Override
            public void onResponse(Call<IRegionsModule.CreateRegionResponse> call, Response<IRegionsModule.CreateRegionResponse> response) {
                IRegionsModule.CreateRegionResponse body = response.body();
                long regionId = body != null ? body.getRegionId() : -1;
                callback.success(regionId);
            }

            @Override
            public void onFailure(Call<IRegionsModule.CreateRegionResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<IRegionsModule.CreateRegionResponse> generateCreateRegionCall(final CRegion region) {
        // The region is wrapped in the payload type the service expects; nothing is validated
        // before sending.
        IRegionsModule.CreateRegionData data = new IRegionsModule.CreateRegionData(region);
        return module.createRegion(data);
    }

    @Override
    public void delete(final long[] ids) {
        try {
            // An HTTP error status or an IOException is thrown to the caller as a RuntimeException.
            Response<CResponse> response = generateDeleteRegionsCall(ids).execute();
            // isSuccessful is true only for 2xx codes, so any other status becomes an exception
            // that names the code.
            if (!response.isSuccessful()) {
                throw new RuntimeException("Region delete failed with HTTP status " + response.code());
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void delete(final long[] ids, final Callback<Void> callback) {
        generateDeleteRegionsCall(ids).enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                // Only a successful HTTP status reaches success(null); error statuses and transport
                // failures reach failure(t). Every bind and unbind callback below still calls
                // success(null) for any HTTP response.
                if (!response.isSuccessful()) {
                    callback.failure(new IOException("HTTP " + response.code()));
                    return;
                }
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateDeleteRegionsCall(final long[] ids) {
        // One request carries every id, so the batch gets a single success or failure rather than
        // one per region.
        return module.deleteRegion(ids);
    }

    @Override
    public List<CRegion> get(final CBuilding building) {
        // Blocking building query with no search filter and createFloors false, so regions whose
        // floor is not already in the local database are left out.
        return get(building, null, false);
    }

    /**
     * Copies the server region's display attributes onto cRegion and returns that same object.
     * Each bounds point appends "lat/lng;", so points (1.5, 2.5) and (3.0, 4.0) append
     * "1.5/2.5;3.0/4.0;". Holes use the same point format, with "#" closing each hole, so two
     * one-point holes (1.0, 2.0) and (3.0, 4.0) append "1.0/2.0;#3.0/4.0;#". Text is added to
     * whatever the getters already return, so filling one object twice repeats the coordinates.
     */
    private CRegion fillRegion(CRegion cRegion, V1.Region region) {
        cRegion.setServerId(region.getId());
        cRegion.setTitle(region.getTitle());
        cRegion.setDescription(region.getDescription());
        cRegion.setData(region.getData());
        // Expects getData(), its bounds and its holes list to be present, because the loops
        // dereference them without checks.
        for(int i = 0; i < region.getData().getBounds().getLatLngList().size(); i++) {
            cRegion.setRegionBounds(cRegion.getRegionBounds() + region.getData().getBounds().getLatLngList().get(i).latitude + "/" + region.getData().getBounds().getLatLngList().get(i).longitude + ";");
        }
        for(int i = 0; i < region.getData().getHoles().size(); i++) {
            for (int j = 0; j < region.getData().getHoles().get(i).getLatLngList().size(); j++) {
                cRegion.setRegionHoles(cRegion.getRegionHoles() + region.getData().getHoles().get(i).getLatLngList().get(j).latitude + "/" + region.getData().getHoles().get(i).getLatLngList().get(j).longitude + ";");
            }
            cRegion.setRegionHoles(cRegion.getRegionHoles() + "#");
        }
        cRegion.setFillColor(region.getFillColor());
        cRegion.setStrokeColor(region.getStrokeColor());
        cRegion.setAlwaysVisible(region.isAlwaysVisible());
        cRegion.setHasShadow(region.isHasShadow());
        cRegion.setShadowColor(region.getShadowColor());
        cRegion.setShadowOffsetAngle(region.getShadowOffsetAngle());
        cRegion.setLayer(region.getLayer());
        // The server's z level is stored as the region's z index.
        cRegion.setZIndex(region.getZLevel());
        cRegion.setStrokePattern(region.getStrokePattern());
        cRegion.setStrokeWidth(region.getStrokeWidth());
        cRegion.setJointType(region.getJointType());

        return cRegion;
    }

    /**
     * Blocking building query that can create floors. With createFloors true, floors missing from
     * the local database are built from the region's floor fields and added to the passed
     * building, so the caller's building object changes. It returns null on an IOException, a
     * missing body or a missing list.
     */
    public List<CRegion> get(final CBuilding building, final String query, final boolean createFloors) {
        try {
            Response<CListResponse<V1.Region>> response = generateGetRegionsCall(building, query).execute();
            CListResponse<V1.Region> body = response.body();
            // Retrofit gives a null body for non-2xx responses, so an HTTP error also ends in null
            // here.
            if (body != null) {
                List<V1.Region> list = body.getList();
                if(list != null) {
                    return fillRegionsList(building, list, createFloors);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private Call<CListResponse<V1.Region>> generateGetRegionsCall(final CBuilding building, final String query) {
        // The building's server id selects the listing, and the query, null included, is passed on
        // unchanged.
        return module.getRegionsByBuilding(building.getServerId(), query);
    }

    /**
     * Builds the region forest in two passes. The first converts each region and indexes it by
     * server id; the second attaches children to parents. Linking only after the full scan lets a
     * child appear in the list before its parent. Only regions whose parent id is 0 or less are
     * returned, and children are reached through their parent's getSubRegions(). For example, A(id
     * 1, parent 0) and B(id 2, parent 1) give [A], with B in A's sub-regions.
     */
    private List<CRegion> fillRegionsList(final CBuilding building, List<V1.Region> list, boolean createFloors) {
        // Holds each child that waits for linking, paired with its parent's server id.
        List<Pair<CRegion, Long>> dependencies = new ArrayList<>();
        // Keys converted regions by their long server id, which the linking pass looks parents up
        // in.
        LongSparseArray<CRegion> regionDictionary = new LongSparseArray<>();
        List<CRegion> regions = new ArrayList<>();

        for (V1.Region region : list) {
            // Makes one local database lookup per region by its server floor id, through the
            // database obtained from CApplication.instance()'s context.
            CFloor floor = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).floorDao().get(region.getFloorId());
            if (floor == null) {
                // Regions on floors unknown to the local database are skipped unless floors may be created.
                if (!createFloors) continue;
                // The new floor belongs to the given building and takes its server id, label and
                // number from the region being read.
                floor = new CFloor(building);
                floor.setServerId(region.getFloorId());
                floor.setFloorStr(region.getFloorStr());
                floor.setFloorNumber(region.getFloorNumber());
                floor.setMainFloor(region.getFloorId() == building.getServerId());
                building.addFloor(floor);
            }
            // The region records only a floor server id: the stored floor's id when one was found,
            // otherwise the region's own floor id.
            CRegion cRegion = new CRegion(floor.getServerId());
            cRegion = fillRegion(cRegion, region);
            // Regions sharing a server id overwrite each other here, so children link to the last
            // one listed.
            regionDictionary.put(cRegion.getServerId(), cRegion);

            // A positive parent id defers the region to the linking pass; zero or a negative value
            // makes it a top-level result.
            if (region.getParentId() > 0)
                dependencies.add(new Pair<>(cRegion, region.getParentId()));
            else
                regions.add(cRegion);
        }

        for (Pair<CRegion, Long> pair : dependencies) {
            CRegion r = regionDictionary.get(pair.second);
            // A child whose parent is not in this batch, for example because the parent's floor
            // was skipped, stays unlinked, and since it never entered regions it is absent from
            // the result.
            if (r == null) continue;
            // Links both ways: the child's parent reference and the parent's sub-region list.
            pair.first.setRegion(r);
            r.getSubRegions().add(pair.first);
        }
        return regions;
    }

    /**
     * Uses the same two-pass tree building as fillRegionsList but for one known floor. It makes no
     * database lookup, and every region gets floor's server id whatever floor id the server sent.
     * It returns null, not an empty list, when the list is null or empty.
     */
    private List<CRegion> parseRegions(final CFloor floor, List<V1.Region> list) {
        if (list == null || list.isEmpty()) return null;
        List<Pair<CRegion, Long>> dependencies = new ArrayList<>();
        LongSparseArray<CRegion> regionDictionary = new LongSparseArray<>();
        List<CRegion> regions = new ArrayList<>();

        for (V1.Region region : list) {
            CRegion cRegion = new CRegion(floor.getServerId());
            cRegion = fillRegion(cRegion, region);
            regionDictionary.put(cRegion.getServerId(), cRegion);

            if (region.getParentId() > 0)
                dependencies.add(new Pair<>(cRegion, region.getParentId()));
            else
                regions.add(cRegion);
        }

        for (Pair<CRegion, Long> pair : dependencies) {
            CRegion r = regionDictionary.get(pair.second);
            if (r == null) continue;
            pair.first.setRegion(r);
            r.getSubRegions().add(pair.first);
        }
        return regions;
    }

    @Override
    public void get(final CBuilding building, final Callback<List<CRegion>> callback) {
        get(building, null, callback);
    }

    @Override
    public List<CRegion> get (final CBuilding building, final String query) {
        // Query-filtered blocking form that never creates floors.
        return get(building, query, false);
    }

    @Override
    public void get(final CBuilding building, final String query, final Callback<List<CRegion>> callback) {
        // Also fixes createFloors to false. An error status, a missing body or a missing list all
        // arrive as success(null); only transport failures reach failure.
        generateGetRegionsCall(building, query).enqueue(new retrofit2.Callback<CListResponse<V1.Region>>() {
            @Override
            public void onResponse(Call<CListResponse<V1.Region>> call, Response<CListResponse<V1.Region>> response) {
                CListResponse<V1.Region> body = response.body();
                List<CRegion> regions = null;
                if (body != null) {
                    List<V1.Region> list = body.getList();
                    if (list != null) {
                        regions = fillRegionsList(building, list, false);
                    }
                }

                callback.success(regions);
            }

            @Override
            public void onFailure(Call<CListResponse<V1.Region>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    @Override
    public List<CRegion> get(final CFloor floor) {
        try {
            Response<CListResponse<V1.Region>> response = generateGetRegionsCall(floor).execute();
            CListResponse<V1.Region> body = response.body();
            if (body != null) {
                return parseRegions(floor, body.getList());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void get(final CFloor floor, final Callback<List<CRegion>> callback) {
        // An empty region list arrives as success(null), the same value an HTTP error produces.
        generateGetRegionsCall(floor).enqueue(new retrofit2.Callback<CListResponse<V1.Region>>() {
            @Override
            public void onResponse(Call<CListResponse<V1.Region>> call, Response<CListResponse<V1.Region>> response) {
                CListResponse<V1.Region> body = response.body();
                List<CRegion> list = null;
                if (body != null) {
                    list = parseRegions(floor, body.getList());
                }
                callback.success(list);
            }

            @Override
            public void onFailure(Call<CListResponse<V1.Region>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CListResponse<V1.Region>> generateGetRegionsCall(final CFloor floor) {
        // Same endpoint as the query-taking overload, with the query fixed to null.
        return module.getRegionsByFloor(floor.getServerId(), null);
    }

    @Override
    public List<CRegion> get(final CFloor floor, final String query) {
        try {
            Response<CListResponse<V1.Region>> response = generateGetRegionsCall(floor, query).execute();
            CListResponse<V1.Region> body = response.body();
            if (body != null) {
                return parseRegions(floor, body.getList());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void get(final CFloor floor, final String query, final Callback<List<CRegion>> callback) {
        // Reports the same way as the unfiltered floor callback: null through success for an error
        // status, a missing body or no regions.
        generateGetRegionsCall(floor, query).enqueue(new retrofit2.Callback<CListResponse<V1.Region>>() {
            @Override
            public void onResponse(Call<CListResponse<V1.Region>> call, Response<CListResponse<V1.Region>> response) {
                CListResponse<V1.Region> body = response.body();
                List<CRegion> list = null;
                if (body != null) {
                    list = parseRegions(floor, body.getList());
                }
                callback.success(list);
            }

            @Override
            public void onFailure(Call<CListResponse<V1.Region>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CListResponse<V1.Region>> generateGetRegionsCall(final CFloor floor, final String query) {
        return module.getRegionsByFloor(floor.getServerId(), query);
    }

    @Override
    public void bindIcons(final long[] icons, final long region) {
        try {
            generateBindIconsCall(icons, region).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindIcons(final long[] icons, final long region, final Callback<Void> callback) {
        generateBindIconsCall(icons, region).enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateBindIconsCall(final long[] icons, final long region) {
        // Sends the icon ids together with the target region id in one payload.
        IRegionsModule.BindRegionIconData data = new IRegionsModule.BindRegionIconData(icons, region);
        return module.bindIcons(data);
    }

    @Override
    public void unbindIcons(long[] icons) {
        try {
            generateUnbindIconsCall(icons).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unbindIcons(long[] icons, final Callback<Void> callback) {
        generateUnbindIconsCall(icons).enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateUnbindIconsCall(long[] icons) {
        // Sends only the icon ids; unlike the bind request, no region id is included.
        return module.unbindIcons(icons);
    }

    @Override
    public void bindBeacons(final long[] beacons, final long region) {
        try {
            generateBindBeaconsCall(beacons, region).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindBeacons(final long[] beacons, final long region, final Callback<Void> callback) {
        generateBindBeaconsCall(beacons, region).enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateBindBeaconsCall(final long[] beacons, final long region) {
        // The beacon payload pairs the beacon ids with the single target region id, as the icon
        // payload does.
        IRegionsModule.BindRegionBeaconData data = new IRegionsModule.BindRegionBeaconData(beacons, region);
        return module.bindBeacons(data);
    }

    @Override
    public void unbindBeacons(long[] beacons) {
        try {
            generateUnbindBeaconsCall(beacons).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unbindBeacons(long[] beacons, final Callback<Void> callback) {
        generateUnbindBeaconsCall(beacons).enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateUnbindBeaconsCall(long[] beacons) {
        // Beacon unbinding sends ids alone, with no region id.
        return module.unbindBeacons(beacons);
    }

    @Override
    public void bindContainers(final long[] containers, final long region) {
        try {
            generateBindContainersCall(containers, region).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindContainers(final long[] containers, final long region, final Callback<Void> callback) {
        generateBindContainersCall(containers, region).enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateBindContainersCall(final long[] containers, final long region) {
        // Containers use their own payload type, built the same way from the id array and the
        // region id.
        IRegionsModule.BindRegionContainerData data = new IRegionsModule.BindRegionContainerData(containers, region);
        return module.bindContainers(data);
    }

    @Override
    public void unbindContainers(long[] containers) {
        try {
            generateUnbindContainersCall(containers).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unbindContainers(long[] containers, final Callback<Void> callback) {
        generateUnbindContainersCall(containers).enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateUnbindContainersCall(long[] containers) {
        // Only the container ids are sent, with no region id.
        return module.unbindContainers(containers);
    }

    @Override
    public void bindEmployees(final long[] employees, final long region) {
        try {
            generateBindEmployeesCall(employees, region).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindEmployees(final long[] employees, final long region, final Callback<Void> callback) {
        generateBindEmployeesCall(employees, region).enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateBindEmployeesCall(final long[] employees, final long region) {
        // Employee ids and the region id go into BindRegionEmployeeData before the call is built.
        IRegionsModule.BindRegionEmployeeData data = new IRegionsModule.BindRegionEmployeeData(employees, region);
        return module.bindEmployees(data);
    }

    @Override
    public void unbindEmployees(long[] employees) {
        try {
            generateUnbindEmployeesCall(employees).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unbindEmployees(long[] employees, final Callback<Void> callback) {
        generateUnbindEmployeesCall(employees).enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateUnbindEmployeesCall(long[] employees) {
        // The employee unbind endpoint receives just the id array.
        return module.unbindEmployees(employees);
    }

    @Override
    public void bindLabels(final long[] labels, final long region) {
        try {
            generateBindLabelsCall(labels, region).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindLabels(final long[] labels, final long region, final Callback<Void> callback) {
        generateBindLabelsCall(labels, region).enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateBindLabelsCall(final long[] labels, final long region) {
        // Label ids are paired with the region id in their own payload type.
        IRegionsModule.BindRegionLabelData data = new IRegionsModule.BindRegionLabelData(labels, region);
        return module.bindLabels(data);
    }

    @Override
    public void unbindLabels(long[] labels) {
        try {
            generateUnbindLabelsCall(labels).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unbindLabels(long[] labels, final Callback<Void> callback) {
        generateUnbindLabelsCall(labels).enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateUnbindLabelsCall(long[] labels) {
        // Label unbinding passes only the ids to the service.
        return module.unbindLabels(labels);
    }

    @Override
    public void bindWifiAccessPoints(final long[] wifiAccessPoints, final long region) {
        try {
            generateBindWifiAccessPointsCall(wifiAccessPoints, region).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindWifiAccessPoints(final long[] wifiAccessPoints, final long region, final Callback<Void> callback) {
        generateBindWifiAccessPointsCall(wifiAccessPoints, region).enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateBindWifiAccessPointsCall(final long[] wifiAccessPoints, final long region) {
        // Wi-Fi access point ids and the region id share one payload, the same shape as the other
        // bind requests.
        IRegionsModule.BindRegionWifiAccessPointData data = new IRegionsModule.BindRegionWifiAccessPointData(wifiAccessPoints, region);
        return module.bindWifiAccessPoints(data);
    }

    @Override
    public void unbindWifiAccessPoints(long[] wifiAccessPoints) {
        try {
            generateUnbindWifiAccessPointsCall(wifiAccessPoints).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unbindWifiAccessPoints(long[] wifiAccessPoints, final Callback<Void> callback) {
        generateUnbindWifiAccessPointsCall(wifiAccessPoints).enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateUnbindWifiAccessPointsCall(long[] wifiAccessPoints) {
        // Access point unbinding sends the ids without a region id.
        return module.unbindWifiAccessPoints(wifiAccessPoints);
    }

    @Override
    public void bindHeatmarkers(final long[] heatmarkers, final long region) {
        try {
            generateBindHeatmarkersCall(heatmarkers, region).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindHeatmarkers(final long[] heatmarkers, final long region, final Callback<Void> callback) {
        generateBindHeatmarkersCall(heatmarkers, region).enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateBindHeatmarkersCall(final long[] heatmarkers, final long region) {
        // Heatmarker ids and the region id are wrapped in BindRegionHeatmarkerData.
        IRegionsModule.BindRegionHeatmarkerData data = new IRegionsModule.BindRegionHeatmarkerData(heatmarkers, region);
        return module.bindHeatmarkers(data);
    }

    @Override
    public void unbindHeatmarkers(long[] heatmarkers) {
        try {
            generateUnbindHeatmarkersCall(heatmarkers).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unbindHeatmarkers(final long[] heatmarkers, final Callback<Void> callback) {
        generateUnbindHeatmarkersCall(heatmarkers).enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateUnbindHeatmarkersCall(long[] heatmarkers) {
        // Heatmarker unbinding passes only the id array.
        return module.unbindHeatmarkers(heatmarkers);
    }

    @Override
    public void bindImages360Degree(final long[] images360degree, final long region) {
        try {
            generateBindImages360DegreeCall(images360degree, region).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindImages360Degree(final long[] images360degree, final long region, final Callback<Void> callback) {
        generateBindImages360DegreeCall(images360degree, region).enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateBindImages360DegreeCall(final long[] images360degree, final long region) {
        // 360-degree image ids and the region id go into BindRegionImage360DegreeData, following
        // the same pattern as every bind builder here.
        IRegionsModule.BindRegionImage360DegreeData data = new IRegionsModule.BindRegionImage360DegreeData(images360degree, region);
        return module.bindImages360Degree(data);
    }

    @Override
    public void unbindImages360Degree(long[] images360degree) {
        try {
            generateUnbindImages360DegreeCall(images360degree).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unbindImages360Degree(long[] images360degree, final Callback<Void> callback) {
        generateUnbindImages360DegreeCall(images360degree).enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateUnbindImages360DegreeCall(long[] images360degree) {
        // Like the other unbind builders, this passes the caller's id array to the service call
        // with no region id.
        return module.unbindImages360Degree(images360degree);
    }
}
