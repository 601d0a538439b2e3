/*
 * Wraps the container service interface so the SDK's ModuleContainers API can move, create,
 * update, delete and list containers on a building's floors. Each operation has a private
 * generate*Call helper that builds the request, a blocking variant that runs execute(), and an
 * asynchronous variant that runs enqueue() and relays the outcome to the SDK Callback. get turns
 * the server's V1.Container records into CContainer models in fillContainersList, keeping only
 * those whose floor id names a floor of the building. The blocking variants report errors as null
 * or -1 instead of throwing.
 */
package com.melvolor.sdk.internal.api.modules.v1;

import com.melvolor.sdk.api.CListResponse;
import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.ModuleContainers;
import com.melvolor.sdk.api.modules.v1.V1;
import com.melvolor.sdk.internal.api.AbstractModule;
import com.melvolor.sdk.internal.api.modules.IContainersModule;
import com.melvolor.sdk.internal.enums.MarkerType;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CContainer;
import com.melvolor.sdk.models.CFloor;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Class ContainersModuleV1 that handle all operations over Containers.
 */

public class ContainersModuleV1 extends AbstractModule<IContainersModule> implements ModuleContainers {

    /**
     * Hands the container service to AbstractModule; every helper reaches it through this.module.
     */
    public ContainersModuleV1(IContainersModule module) {
        super(module);
    }


    /**
     * <p>Synchronously update location of a container</p>
     *
     * @param containerId       - container id
     * @param containerPosition - new location
     */
    @Override
    public void updateLocation(long containerId, LatLng containerPosition) {
        // Blocks on the calling thread and ignores the response; only a transport IOException is
        // printed.
        try {
            generateUpdateLocationCall(containerId, containerPosition).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>Asynchronously update location of a container</p>
     *
     * @param containerId       - container id
     * @param containerPosition - new location
     * @param callback          - callback
     */
    @Override
    public void updateLocation(long containerId, LatLng containerPosition, final Callback<Void> callback) {
        generateUpdateLocationCall(containerId, containerPosition).enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                // The status is not inspected, so an HTTP error still yields success(null).
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateUpdateLocationCall(long containerId, LatLng containerPosition) {
        // Only the id and the new LatLng are sent, not the whole container.
        IContainersModule.UpdateContainerLocationData updateContainerLocationData = new IContainersModule.UpdateContainerLocationData(containerId, containerPosition);
        return this.module.updateLocation(updateContainerLocationData);
    }

    /**
     * <p>Synchronously create a container</p>
     *
     * @param container - container model
     * @return id of the created container, or -1 if it could not be created
     */
    @Override
    public long create(CContainer container) {
        try {
            retrofit2.Response<IContainersModule.CreateContainerResponse> response = generateCreateContainerCall(container).execute();
            IContainersModule.CreateContainerResponse containerResponse = response.body();
            if (containerResponse != null) {
                // Returns the server-assigned id; the passed container is not given the id here.
                return containerResponse.getId();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // -1L stands for both a non-2xx status, whose body is null, and an IOException.
        return -1L;
    }

    /**
     * <p>Asynchronously create a container</p>
     *
     * @param container - container model
     * @param callback  - callback
     */
    @Override
    public void create(CContainer container, final Callback<Long> callback) {
        generateCreateContainerCall(container).enqueue(new retrofit2.Callback<IContainersModule.CreateContainerResponse>() {
            @Override
            public void onResponse(Call<IContainersModule.CreateContainerResponse> call, Response<IContainersModule.CreateContainerResponse> response) {
                IContainersModule.CreateContainerResponse containerResponse = response.body();
                // A missing body becomes success(-1L) rather than failure, so callers detect an
                // HTTP error by the -1.
                long containerId = -1L;
                if (containerResponse != null) {
                    containerId = containerResponse.getId();
                }
                callback.success(containerId);
            }

            @Override
            public void onFailure(Call<IContainersModule.CreateContainerResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<IContainersModule.CreateContainerResponse> generateCreateContainerCall(CContainer container) {
        IContainersModule.CreateContainerData createContainerData = new IContainersModule.CreateContainerData(container);
        return this.module.create(createContainerData);
    }

    /**
     * <p>Synchronously update a container</p>
     *
     * @param container - container model
     */
    @Override
    public void update(CContainer container) {
        try {
            // The result is discarded; any HTTP status counts as done.
            generateUpdateContainerCall(container).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * <p>Asynchronously update a container</p>
     *
     * @param container - container model
     * @param callback  - callback
     */
    @Override
    public void update(CContainer container, final Callback<Void> callback) {
        generateUpdateContainerCall(container).enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                // As with the other write operations, success is reported for any HTTP response.
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateUpdateContainerCall(CContainer container) {
        return this.module.update(new IContainersModule.UpdateContainerData(container));
    }

    /**
     * <p>Synchronously delete a container</p>
     *
     * @param containerId - container id
     */
    @Override
    public void delete(long containerId) {
        try {
            // The response is discarded, so a failed delete on the server goes unnoticed here.
            generateDeleteContainerCall(containerId).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>Asynchronously delete a container</p>
     *
     * @param containerId - container id
     * @param callback    - callback
     */
    @Override
    public void delete(long containerId, final Callback<Void> callback) {
        generateDeleteContainerCall(containerId).enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                // Success is signalled without looking at the status code.
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateDeleteContainerCall(long containerId) {
        return this.module.delete(containerId);
    }

    /**
     * <p>Synchronously get all containers</p>
     *
     * @param building - building
     * @return list of containers. If there are not containers list is empty. Null if an error in the request.
     */
    @Override
    public List<CContainer> get(CBuilding building) {
        try {
            // Fetches by the building's server id and blocks until the list arrives.
            retrofit2.Response<CListResponse<V1.Container>> response = generateGetContainersCall(building).execute();
            CListResponse<V1.Container> containersResponse = response.body();

            if (containersResponse != null) {
                List<V1.Container> containerModels = containersResponse.getList();
                // A missing list returns null just like an HTTP error; an empty list gives an
                // empty result.
                if (containerModels == null) {
                    return null;
                }
                // Records whose floor is not found in the building are left out of the returned
                // list.
                return this.fillContainersList(building, containerModels);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * <p>Asynchronously get all containers</p>
     *
     * @param building - building
     * @param callback - callback with the list of containers. If there are not containers list is empty. Null if an error in the request.
     */
    @Override
    public void get(final CBuilding building, final Callback<List<CContainer>> callback) {
        generateGetContainersCall(building).enqueue(new retrofit2.Callback<CListResponse<V1.Container>>() {
            @Override
            public void onResponse(Call<CListResponse<V1.Container>> call, Response<CListResponse<V1.Container>> response) {
                CListResponse<V1.Container> containersResponse = response.body();
                // Unlike the beacon module, this path never calls failure for an HTTP error: a
                // missing body and a missing list both end in success(null).
                List<CContainer> containers = null;
                if (containersResponse != null) {
                    List<V1.Container> containerModels = containersResponse.getList();
                    if (containerModels != null) {
                        containers = fillContainersList(building, containerModels);
                    }
                }

                // A 500 response, for example, arrives as success(null), the same as a successful
                // reply without a list.
                callback.success(containers);
            }

            @Override
            public void onFailure(Call<CListResponse<V1.Container>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CListResponse<V1.Container>> generateGetContainersCall(CBuilding building) {
        return this.module.get(building.getServerId());
    }

    /**
     * Builds a new list from the server records, keeping only those whose floor id matches a floor
     * of the building; 4 records with one unknown floor id give 3 containers.
     */
    private List<CContainer> fillContainersList(CBuilding building, List<V1.Container> containerModels) {
        List<CContainer> containers = new ArrayList<>();

        for (V1.Container data : containerModels) {

            // The floor lookup uses the record's floor id, and its result supplies both the floor
            // server id and the region.
            CFloor containerFloor = building.getFloor(data.getFloorId());

            // Containers on unknown floors are skipped instead of failing the whole list.
            if (containerFloor == null) {
                continue;
            }

            // Unlike beacons, the container also gets a reference to its CFloor through setFloor.
            CContainer container = new CContainer(containerFloor.getServerId());
            container.setFloor(containerFloor);
            container.setServerId(data.getContainerId());
            container.setText(data.getLabelText());
            container.setTextSize(data.getSize());
            container.setPosition(new LatLng(data.getLatitude(), data.getLongitude()));
            container.setMinZoom(data.getMinVisibleZoom());
            container.setMaxZoom(data.getMaxVisibleZoom());
            // Privacy is taken from the server record, whereas beacons always get the member role
            // value.
            container.setPrivacy(data.getPrivacy());
            container.setDescription(data.getDescription());
            container.setWidth(data.getWidth());
            container.setHeight(data.getHeight());
            container.setRotation(data.getRotation());
            // The container is static only when the marker type equals CONTAINER_STATIC's id; any
            // other marker type gives false.
            container.setStatic(data.getMarkerType() == MarkerType.CONTAINER_STATIC.getId());
            // The region is resolved on the matched floor by the record's region id.
            container.setRegion(containerFloor.getRegion(data.getRegionId()));

            containers.add(container);
        }
        return containers;
    }

}
