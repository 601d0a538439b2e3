package com.brivitra.patientengagement.core.utilities;

import android.util.Base64;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encodings the portal protocol uses for values it sends.
 */
public final class EncryptionUtil {
    /** The protocol's shared key material; the key is its SHA-256 digest cut to 128 bits. */
    private static final String KEY_MATERIAL = "patientengagement.ticket";

    private EncryptionUtil() {
    }

    /**
     * The value AES-128 (CBC, PKCS#5, zero IV) encrypted with the protocol's key, in Base64, as a
     * session ticket is sent when its encryption method asks for AES.
     */
    @Nullable
    public static String scrambleAES(@Nullable String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(KEY_MATERIAL.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(new byte[16]));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (Exception e) {
            throw new IllegalStateException("The value could not be encrypted", e);
        }
    }
}
