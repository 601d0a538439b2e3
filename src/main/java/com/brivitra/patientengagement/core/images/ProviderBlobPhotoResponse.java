/*
 * Holds a Gson-mapped provider photo response and decodes either its Base64 string or its raw
 * bytes into a drawable. When only a blob resource ticket arrives, the caller fetches the bytes
 * and passes them to setBlobData before calling getProviderImage.
 */
package com.brivitra.patientengagement.core.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

class ProviderBlobPhotoResponse {
    @SerializedName("ProviderPhotoBase64")
    private String _providerPhotoBase64;

    @SerializedName("ProviderPhoto")
    private byte[] _providerPhoto;
    @SerializedName("BlobResourceTicket")
    private String _blobResourceTicket;

    BitmapDrawable getProviderImage(Context context) {
        byte[] bytes;
        // The Base64 string wins over raw bytes; a whitespace-only string falls through to the
        // byte array.
        if (!StringUtils.isNullOrWhiteSpace(_providerPhotoBase64)) {
            bytes = Base64.decode(_providerPhotoBase64, Base64.DEFAULT);
        } else if (_providerPhoto != null){
            bytes = _providerPhoto;
        }else {
            return null;
        }
        // A null bitmap means the bytes did not decode, and the caller reports failure.
        Bitmap imageBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (imageBitmap == null) {
            return null;
        } else {
            return new BitmapDrawable(context.getResources(), imageBitmap);
        }
    }

    public boolean hasData() {
        // Since && binds tighter than ||, an empty byte array counts as no data unless the Base64
        // string is non-blank.
        return _providerPhoto != null && _providerPhoto.length > 0 || !StringUtils.isNullOrWhiteSpace(_providerPhotoBase64);
    }

    public String getBlobResourceTicket() {
        return _blobResourceTicket;
    }

    public void setBlobData(byte[] blobData) {
        _providerPhoto = blobData;
    }
}
