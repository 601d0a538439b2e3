/*
 * Requests a server-rendered direction image and returns the path string from DUrlt.getFilePath.
 * One variant uses an image id and the server ids of two labels. The other uses the two labels
 * plus the rotated positions of a down transit and an up transit. Both private builders pass the
 * same type value 1. The blocking forms return null on an IOException or a missing body. The async
 * forms pass the path, or null, to callback.success and transport errors to callback.failure.
 */
package com.melvolor.sdk.internal.api.modules.v1_1;

import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.ModulePrint;
import com.melvolor.sdk.internal.api.AbstractModule;
import com.melvolor.sdk.internal.api.modules.IPrintModule;
import com.melvolor.sdk.models.CFloorItemText;
import com.melvolor.sdk.models.CTransit;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class PrintModuleV1_1 extends AbstractModule<IPrintModule> implements ModulePrint {
    public PrintModuleV1_1(IPrintModule module) {
        super(module);
    }

    @Override
    public String getDirectionsImage(long imageId, CFloorItemText startLabel, CFloorItemText endLabel) {
        try {
            // The labels are dereferenced before any request is made, so a null label throws
            // NullPointerException in the caller's thread.
            Response<IPrintModule.DUrlt> response = generateGetDirectionImage(imageId, startLabel.getServerId(), endLabel.getServerId()).execute();
            final IPrintModule.DUrlt body = response.body();
            return body != null ? body.getFilePath() : null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void getDirectionsImage(long imageId, CFloorItemText startLabel, CFloorItemText endLabel, final Callback<String> callback) {
        generateGetDirectionImage(imageId, startLabel.getServerId(), endLabel.getServerId()).enqueue(new retrofit2.Callback<IPrintModule.DUrlt>() {
            @Override
            public void onResponse(Call<IPrintModule.DUrlt> call, Response<IPrintModule.DUrlt> response) {
                final IPrintModule.DUrlt body = response.body();
                // A non-2xx status gives a null body and so reaches success(null), not failure.
                callback.success(body != null ? body.getFilePath() : null);
            }

            @Override
            public void onFailure(Call<IPrintModule.DUrlt> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<IPrintModule.DUrlt> generateGetDirectionImage(long imageId, long start, long end) {
        // Both builders send the same fixed type value.
        final int type = 1;
        return module.getDirectionImage(type, imageId, start, end);
    }

    @Override
    public String getDirectionsImage(CFloorItemText startLabel, CTransit downLift, CTransit upLift, CFloorItemText endLabel) {
        try {
            // The argument order differs from the public signature: start id, down transit, up
            // transit, end id.
            Response<IPrintModule.DUrlt> response = generateGetDirectionImage(startLabel.getServerId(), downLift, upLift, endLabel.getServerId()).execute();
            final IPrintModule.DUrlt body = response.body();
            return body != null ? body.getFilePath() : null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void getDirectionsImage(CFloorItemText startLabel, CTransit downLift, CTransit upLift, CFloorItemText endLabel, final Callback<String> callback) {
        generateGetDirectionImage(startLabel.getServerId(), downLift, upLift, endLabel.getServerId()).enqueue(new retrofit2.Callback<IPrintModule.DUrlt>() {
            @Override
            public void onResponse(Call<IPrintModule.DUrlt> call, Response<IPrintModule.DUrlt> response) {
                final IPrintModule.DUrlt body = response.body();
                callback.success(body != null ? body.getFilePath() : null);
            }

            @Override
            public void onFailure(Call<IPrintModule.DUrlt> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * This overload is picked by its (long, CTransit, CTransit, long) parameters, as opposed to
     * the three-long builder above.
     */
    private Call<IPrintModule.DUrlt> generateGetDirectionImage(long start, CTransit downLift, CTransit upLift, long end) {
        final int type = 1;
        // getRotatedPosition() is used instead of a raw position. A null transit throws
        // NullPointerException here.
        final LatLng downPos = downLift.getRotatedPosition();
        final LatLng upPos = upLift.getRotatedPosition();
        // Each position is sent as latitude then longitude, down transit first, so four doubles
        // sit between the start id and the end id.
        return module.getDirectionImage(type, start, downPos.latitude, downPos.longitude, upPos.latitude, upPos.longitude, end);
    }
}
