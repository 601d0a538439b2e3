package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.util.ComponentAPIGlobalsKt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Scrambles values the app stores on the device (tickets, and IDs used as storage keys) with an AES
 * key made for this installation. The same value always scrambles to the same text, so scrambled
 * IDs can serve as keys.
 */
public final class EncryptionUtil {
    private static final String PREFERENCES = "com.brivitra.patientengagement.core.utilities.EncryptionUtil";
    private static final String KEY = "key";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static byte[] sKey;

    private EncryptionUtil() {
    }

    /**
     * @return the value scrambled and Base64-encoded, or null for null
     */
    public static String scrambleAES(String value) {
        if (value == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(getKey(), "AES"));
            byte[] scrambled = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(scrambled, Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the value {@link #scrambleAES} scrambled, or null when the text is not one it made
     */
    public static String descrambleAES(String scrambled) {
        if (scrambled == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(getKey(), "AES"));
            byte[] value = cipher.doFinal(Base64.decode(scrambled, Base64.NO_WRAP | Base64.URL_SAFE));
            return new String(value, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The installation's key, made on first use and kept in the app's private preferences.
     */
    private static synchronized byte[] getKey() {
        if (sKey != null) {
            return sKey;
        }
        IApplicationComponentAPI applicationApi = ComponentAPIGlobalsKt.getApplicationApi();
        Context context = applicationApi != null ? applicationApi.getAppContext() : null;
        SharedPreferences preferences = context != null ? context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE) : null;
        String stored = preferences != null ? preferences.getString(KEY, null) : null;
        if (stored != null) {
            sKey = Base64.decode(stored, Base64.NO_WRAP);
        } else {
            sKey = new byte[16];
            new SecureRandom().nextBytes(sKey);
            if (preferences != null) {
                preferences.edit().putString(KEY, Base64.encodeToString(sKey, Base64.NO_WRAP)).apply();
            }
        }
        return sKey;
    }
}
