/*
 * Wraps a Retrofit service for 360-degree images and image uploads, and offers each operation in
 * two forms. The blocking form runs the call with execute() on the caller's thread, and the
 * callback form enqueues it and passes on the outcome. For most operations, both forms get their
 * Call from the same private generate method, so the request is built in one place and only the
 * response handling differs. Blocking forms print and swallow IOException and return null or
 * nothing, so null can mean a network error, an HTTP error or an empty body. Server records become
 * CImage360Degree objects through parse, which uses a floor, when one is given, to set the floor
 * id and resolve the region.
 */
package com.melvolor.sdk.internal.api.modules.v1;

import androidx.core.util.Pair;

import com.melvolor.sdk.api.CListResponse;
import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.ModuleBase;
import com.melvolor.sdk.internal.api.AbstractModule;
import com.melvolor.sdk.internal.api.modules.IBaseModule;
import com.melvolor.sdk.internal.utils.ImageUtils;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CImage360Degree;
import com.melvolor.sdk.models.CRegion;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The IBaseModule service goes to the superclass, and every request here goes through the
 * inherited module field; this class keeps no state of its own.
 */
public class BaseModuleV1 extends AbstractModule<IBaseModule> implements ModuleBase {

    public BaseModuleV1(IBaseModule module) {
        super(module);
    }

    /**
     * Blocks until the upload finishes and returns the URL the server reports. Retrofit leaves
     * body() null for non-2xx responses, so a 500 reply returns null just as an IOException does.
     * Runtime exceptions from execute() are not caught and reach the caller.
     */
    @Override
    public String uploadImage(String image) {
        try {
            Response<IBaseModule.UploadImageResponse> r = generateUploadImageCall(image).execute();
            IBaseModule.UploadImageResponse uploadImageResponse = r.body();
            if (uploadImageResponse != null) {
                return uploadImageResponse.getUrl();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the other callback methods here, a missing body goes to failure rather than success.
     * A 404 reply, for example, reaches onResponse with body() null and is reported as an
     * IOException with the message "HTTP 404". Transport errors arrive through onFailure
     * unchanged.
     */
    @Override
    public void uploadImage(String image, final Callback<String> callback) {
        generateUploadImageCall(image).enqueue(new retrofit2.Callback<IBaseModule.UploadImageResponse>() {
            @Override
            public void onResponse(Call<IBaseModule.UploadImageResponse> call, Response<IBaseModule.UploadImageResponse> response) {
                IBaseModule.UploadImageResponse uploadImageResponse = response.body();
                if (uploadImageResponse != null) {
                    callback.success(uploadImageResponse.getUrl());
                } else {
                    callback.failure(new IOException("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<IBaseModule.UploadImageResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * The string is sent unchanged inside UploadImageData; no file is read or encoded here, unlike
     * the 360-degree create and update paths.
     */
    private Call<IBaseModule.UploadImageResponse> generateUploadImageCall(String image) {
        IBaseModule.UploadImageData data = new IBaseModule.UploadImageData(image);

        return module.uploadImage(data);
    }

    /**
     * Always asks for the non-multipart form (flag false), so the file at getLocation is encoded
     * into the object before sending. Returns the new server id and image URL as a Pair, or null
     * on an IOException or an empty or non-2xx body.
     */
    @Override
    public Pair<Long, String> createImage360Degree(CImage360Degree image) {
        try {
            Response<IBaseModule.CreateImage360DegreeResponse> r = generateCreateImage360DegreeCall(image, false).execute();
            IBaseModule.CreateImage360DegreeResponse createImageResponse = r.body();
            if (createImageResponse != null) {
                long id = createImageResponse.getId();
                String url = createImageResponse.getUrl();
                return Pair.create(id, url);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * An empty body still counts as success: the callback receives a null Pair, so callers must
     * check for null rather than wait for failure. Only transport-level errors reach failure.
     */
    @Override
    public void createImage360Degree(CImage360Degree image, final Callback<Pair<Long, String>> callback) {
        generateCreateImage360DegreeCall(image, false).enqueue(new retrofit2.Callback<IBaseModule.CreateImage360DegreeResponse>() {
            @Override
            public void onResponse(Call<IBaseModule.CreateImage360DegreeResponse> call, Response<IBaseModule.CreateImage360DegreeResponse> response) {
                IBaseModule.CreateImage360DegreeResponse createImageResponse = response.body();
                Pair<Long, String> responseObj = null;
                if (createImageResponse != null) {
                    long id = createImageResponse.getId();
                    String url = createImageResponse.getUrl();
                    responseObj = Pair.create(id, url);
                }
                callback.success(responseObj);
            }

            @Override
            public void onFailure(Call<IBaseModule.CreateImage360DegreeResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * Builds the create call in one of two request shapes, chosen by multipartDataUpload. In the
     * false branch the caller's CImage360Degree is changed: its image string is replaced by
     * ImageUtils.imageToBase64 of the path from getLocation before the object is wrapped in
     * CreateImage360DegreeData, so the encoded data stays on the object after the call.
     */
    private Call<IBaseModule.CreateImage360DegreeResponse> generateCreateImage360DegreeCall(CImage360Degree image360Degree, boolean multipartDataUpload) {
        if (multipartDataUpload) {
            File file = new File(image360Degree.getLocation());

            RequestBody pictureData = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part picture = MultipartBody.Part.createFormData("file", file.getName(), pictureData);

            String imageString = image360Degree.getImageString();
            RequestBody imageStringPart = RequestBody.create(MediaType.parse("multipart/form-data"), imageString == null ? "" : imageString);

            RequestBody floor = RequestBody.create(
                    MediaType.parse("multipart/form-data"), "" + image360Degree.getFloor().getServerId());
            CRegion region = image360Degree.getRegion();
            RequestBody regionVar = RequestBody.create(MediaType.parse("multipart/form-data"), "" + (region == null ? 0 : region.getServerId()));
            RequestBody lat = RequestBody.create(MediaType.parse("multipart/form-data"), "" + image360Degree.getPosition().latitude);
            RequestBody lng = RequestBody.create(MediaType.parse("multipart/form-data"), "" + image360Degree.getPosition().longitude);
            RequestBody rotationVar = RequestBody.create(MediaType.parse("multipart/form-data"), "" + image360Degree.getRotation());
            RequestBody urlVar;
            urlVar = RequestBody.create(MediaType.parse("multipart/form-data"), "" + image360Degree.getUrl());

            return module.createImage360Degree(picture, imageStringPart, floor, regionVar, lat, lng, rotationVar, urlVar);
        } else {
            // The encoding runs here, on the calling thread, before the Call exists. For the
            // callback variant, the file is therefore read synchronously before enqueue is
            // invoked.
            image360Degree.setImageString(ImageUtils.imageToBase64(image360Degree.getLocation()));
            IBaseModule.CreateImage360DegreeData data = new IBaseModule.CreateImage360DegreeData(image360Degree);
            return module.createImage360Degree(data);
        }
    }

    /**
     * Re-encodes the file at getLocation before sending, then returns the URL from the response
     * body. Null covers IOException, HTTP errors and empty bodies alike.
     */
    @Override
    public String updateImage360Degree(CImage360Degree image) {
        try {
            Response<IBaseModule.UpdateImage360DegreeResponse> r = generateUpdateImage360Degree(image).execute();
            IBaseModule.UpdateImage360DegreeResponse updateImageResponse = r.body();
            if (updateImageResponse != null) {
                return updateImageResponse.getUrl();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Delivers success with a null URL when the body is missing, including for HTTP error
     * statuses, because Retrofit sends those to onResponse. Only transport errors reach failure.
     */
    @Override
    public void updateImage360Degree(CImage360Degree image, final Callback<String> callback) {
        generateUpdateImage360Degree(image).enqueue(new retrofit2.Callback<IBaseModule.UpdateImage360DegreeResponse>() {
            @Override
            public void onResponse(Call<IBaseModule.UpdateImage360DegreeResponse> call, Response<IBaseModule.UpdateImage360DegreeResponse> response) {
                IBaseModule.UpdateImage360DegreeResponse updateImageResponse = response.body();
                String url = updateImageResponse != null ? updateImageResponse.getUrl() : null;
                callback.success(url);
            }

            @Override
            public void onFailure(Call<IBaseModule.UpdateImage360DegreeResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * Uses the same update endpoint as generateUpdateImage360DegreeLocation. The difference is
     * that this path first overwrites the image string on the passed object with a fresh encoding
     * of the file at getLocation.
     */
    private Call<IBaseModule.UpdateImage360DegreeResponse> generateUpdateImage360Degree(CImage360Degree image360Degree) {
        image360Degree.setImageString(ImageUtils.imageToBase64(image360Degree.getLocation()));
        IBaseModule.UpdateImage360DegreeData data = new IBaseModule.UpdateImage360DegreeData(image360Degree);
        return module.updateImage360Degree(data);
    }

    /**
     * The response, including any HTTP error status, is discarded, and an IOException is only
     * printed, so the caller cannot tell whether the update was applied.
     */
    @Override
    public void updateImage360DegreeLocation(CImage360Degree image) {
        try {
            generateUpdateImage360DegreeLocation(image).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any HTTP response, even a 4xx or 5xx one, is reported as success(null) because the status is
     * never checked. Failure fires only when Retrofit calls onFailure, for example on a network
     * error.
     */
    @Override
    public void updateImage360DegreeLocation(CImage360Degree image, final Callback<Void> callback) {
        generateUpdateImage360DegreeLocation(image).enqueue(new retrofit2.Callback<IBaseModule.UpdateImage360DegreeResponse>() {
            @Override
            public void onResponse(Call<IBaseModule.UpdateImage360DegreeResponse> call, Response<IBaseModule.UpdateImage360DegreeResponse> response) {
                callback.success(null);
            }

            @Override
            public void onFailure(Call<IBaseModule.UpdateImage360DegreeResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * Wraps the object in UpdateImage360DegreeData as it stands, without reading or re-encoding
     * any file, and sends it to the same endpoint as the full update.
     */
    private Call<IBaseModule.UpdateImage360DegreeResponse> generateUpdateImage360DegreeLocation(CImage360Degree poi) {
        IBaseModule.UpdateImage360DegreeData data = new IBaseModule.UpdateImage360DegreeData(poi);
        return module.updateImage360Degree(data);
    }

    /**
     * A blocking delete that reports no outcome: the CResponse is ignored, and an IOException is
     * printed and swallowed.
     */
    @Override
    public void deleteImage360Degree(long imageId) {
        try {
            generateDeleteImage360DegreeCall(imageId).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports success(null) for every HTTP response, whatever its status or CResponse content.
     * Only errors from onFailure are passed on.
     */
    @Override
    public void deleteImage360Degree(long imageId, final Callback<Void> callback) {
        generateDeleteImage360DegreeCall(imageId).enqueue(new retrofit2.Callback<CResponse>() {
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

    private Call<CResponse> generateDeleteImage360DegreeCall(long imageId) {
        return module.deleteImage360Degree(imageId);
    }

    /**
     * Fetches one image by server id. parse gets no floor here, so the result has floor id 0L and
     * no resolved region.
     */
    @Override
    public CImage360Degree get(long imageId) {
        try {
            Response<IBaseModule.Image360Degree> r = generateGetImage360DegreeCall(imageId).execute();
            IBaseModule.Image360Degree responseImage = r.body();
            if (responseImage != null) {
                return parse(responseImage, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Calls module.getById directly; generateGetImage360DegreeCall, used by the blocking form,
     * returns the same call. A missing body gives success(null) rather than failure.
     */
    @Override
    public void get(long imageId, final Callback<CImage360Degree> callback) {
        module.getById(imageId).enqueue(new retrofit2.Callback<IBaseModule.Image360Degree>() {
            @Override
            public void onResponse(Call<IBaseModule.Image360Degree> call, Response<IBaseModule.Image360Degree> response) {
                IBaseModule.Image360Degree responseImage = response.body();
                CImage360Degree image = null;
                if (responseImage != null) {
                    image = parse(responseImage, null);
                }
                callback.success(image);
            }

            @Override
            public void onFailure(Call<IBaseModule.Image360Degree> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<IBaseModule.Image360Degree> generateGetImage360DegreeCall(long imageId) {
        return module.getById(imageId);
    }

    /**
     * Returns null, not an empty list, when the call throws IOException or the body is empty. The
     * callback form gives an empty list in that case, so callers of each form must handle the
     * difference.
     */
    @Override
    public List<CImage360Degree> get(CFloor floor) {
        try {
            Response<CListResponse<IBaseModule.Image360Degree>> r = generateGetImage360DegreeCall(floor).execute();
            CListResponse<IBaseModule.Image360Degree> listResponse = r.body();
            if (listResponse != null) {
                return fillList(listResponse, floor);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The list starts empty, so a missing body still gives callers a non-null list. When a body is
     * present, the new list from fillList replaces it.
     */
    @Override
    public void get(final CFloor floor, final Callback<List<CImage360Degree>> callback) {
        generateGetImage360DegreeCall(floor).enqueue(new retrofit2.Callback<CListResponse<IBaseModule.Image360Degree>>() {
            @Override
            public void onResponse(Call<CListResponse<IBaseModule.Image360Degree>> call, Response<CListResponse<IBaseModule.Image360Degree>> response) {
                CListResponse<IBaseModule.Image360Degree> listResponse = response.body();
                List<CImage360Degree> list = new ArrayList<>();
                if (listResponse != null) {
                    list = fillList(listResponse, floor);
                }
                callback.success(list);
            }

            @Override
            public void onFailure(Call<CListResponse<IBaseModule.Image360Degree>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * Queries by floor.getServerId(); a null floor throws NullPointerException here, before any
     * request is built.
     */
    private Call<CListResponse<IBaseModule.Image360Degree>> generateGetImage360DegreeCall(CFloor floor) {
        return module.getByFloor(floor.getServerId());
    }

    /**
     * Converts each server record with the same floor, so every image gets that floor's id and
     * resolves its region within that floor. A null inner list gives an empty list, not null.
     */
    private List<CImage360Degree> fillList(CListResponse<IBaseModule.Image360Degree> listResponse, CFloor floor) {
        List<IBaseModule.Image360Degree> responseList = listResponse.getList();
        List<CImage360Degree> images = new ArrayList<>();
        if (responseList != null) {
            for (IBaseModule.Image360Degree image : responseList) {
                images.add(parse(image, floor));
            }
        }
        return images;
    }

    /**
     * Same result rules as get(CFloor): null on an IOException or an empty body, otherwise one
     * image per server record.
     */
    @Override
    public List<CImage360Degree> get(CBuilding building) {
        try {
            Response<CListResponse<IBaseModule.Image360Degree>> r = generateGetImage360DegreeCall(building).execute();
            CListResponse<IBaseModule.Image360Degree> listResponse = r.body();
            if (listResponse != null) {
                return fillList(listResponse, building);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Works like the floor variant: an empty body gives an empty list, and only transport errors
     * reach failure.
     */
    @Override
    public void get(final CBuilding building, final Callback<List<CImage360Degree>> callback) {
        generateGetImage360DegreeCall(building).enqueue(new retrofit2.Callback<CListResponse<IBaseModule.Image360Degree>>() {
            @Override
            public void onResponse(Call<CListResponse<IBaseModule.Image360Degree>> call, Response<CListResponse<IBaseModule.Image360Degree>> response) {
                CListResponse<IBaseModule.Image360Degree> listResponse = response.body();
                List<CImage360Degree> list = new ArrayList<>();
                if (listResponse != null) {
                    list = fillList(listResponse, building);
                }
                callback.success(list);
            }

            @Override
            public void onFailure(Call<CListResponse<IBaseModule.Image360Degree>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CListResponse<IBaseModule.Image360Degree>> generateGetImage360DegreeCall(CBuilding building) {
        return module.getByBuilding(building.getServerId());
    }

    /**
     * The records can span several floors, so no single floor is passed to parse. A null inner
     * list again gives an empty list.
     */
    private List<CImage360Degree> fillList(CListResponse<IBaseModule.Image360Degree> listResponse, CBuilding building) {
        List<IBaseModule.Image360Degree> responseList = listResponse.getList();
        List<CImage360Degree> images = new ArrayList<>();
        if (responseList != null) {
            for (IBaseModule.Image360Degree image : responseList) {
                // Each record's floor is looked up on the building using that record's
                // getImageId() value. If the lookup gives null, parse falls back to floor id 0L
                // and no region.
                images.add(parse(image, building.getFloor(image.getImageId())));
            }
        }
        return images;
    }

    /**
     * Builds a CImage360Degree from a server record, with an optional floor. With a floor whose
     * server id is 7, the image is created with floor id 7, and its region is looked up by the
     * record's region id within that floor. With null, the floor id is 0L and the region is set to
     * null.
     */
    private CImage360Degree parse(IBaseModule.Image360Degree responseImage, CFloor floor) {
        // Regions are looked up only through the floor, so no region can be resolved without one.
        CRegion region = floor != null ? floor.getRegion(responseImage.getRegionId()) : null;
        CImage360Degree image = new CImage360Degree(floor != null ? floor.getServerId() : 0L);
        image.setServerId(responseImage.getId());
        // The record's separate lat and lng values are combined into one LatLng position.
        image.setPosition(new LatLng(responseImage.getLat(), responseImage.getLng()));
        image.setMinZoom(responseImage.getMinVisibleZoom());
        image.setMaxZoom(responseImage.getMaxVisibleZoom());
        image.setPrivacy(responseImage.getPrivacy());
        image.setUrl(responseImage.getImageUrl());
        image.setRotation(responseImage.getRotation());
        image.setRegion(region);
        return image;
    }
}
