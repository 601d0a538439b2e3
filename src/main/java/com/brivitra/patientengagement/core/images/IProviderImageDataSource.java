package com.brivitra.patientengagement.core.images;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;

/**
 * A provider's photo: loaded from the provider blob service when the provider has one there, else from its URL.
 */
public interface IProviderImageDataSource extends ICacheableImageDataSource {
    String getProviderID();

    boolean hasImageOnBlob();

    boolean isProviderIdEncrypted();

    /**
     * @return the provider's organization; external organizations are asked for their own photos
     */
    @Nullable
    IOrganizationInfo getOrganization();
}
