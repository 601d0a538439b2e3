/*
 * Declares what the session knows of a person, whether the signed-in user or a patient:
 * identifiers, names, photo, display colors, feature access and web service root.
 */
package com.brivitra.patientengagement.core.session;

import android.content.Context;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

/**
 * A person known to the session: the signed-in user or a patient the user can act for.
 */
public interface IPEPerson {
    /**
     * ContextProvider builds its patient and encounter keys from this, and the contexts match
     * people by it. A changed identifier therefore no longer finds what was registered under the
     * old one.
     */
    String getIdentifier();

    String getEncryptedIdentifier();

    IAuthenticationComponentAPI.IDType getAccountIdType();

    String getFullname();

    String getNickname();

    String getNickname(Context context, boolean preferRefusalName);

    void updateNickname(String nickname);

    Bitmap getPhoto(Context context, IImageLoaderListener listener);

    Bitmap getPhoto(Context context, boolean useFallback, IImageLoaderListener listener);

    void updatePhoto(Bitmap photo);

    int getColor(Context context);

    int getTextColor(Context context);

    void updateColorIndex(int colorIndex);

    boolean hasSecurityPoint(String feature);

    boolean isLicensedFeatureEnabled(String licensedFeature);

    /**
     * Unlike IPEEncounter's method, this has no default, so every person implementation must give
     * one.
     */
    String getWebServiceUrl(UrlType urlType);

    IAuthenticationComponentAPI.FeatureLoadStatus getFeatureLoadStatus();
}
