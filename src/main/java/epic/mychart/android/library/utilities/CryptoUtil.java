package epic.mychart.android.library.utilities;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the secrets the device keeps (sign-in tokens, passcodes) with AES-GCM under named keys
 * of the Android key store. Where the platform has no key store, the key is kept in the app's
 * private storage instead. Encrypted data is the 12-byte IV followed by the ciphertext.
 */
public final class CryptoUtil {
    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final String SOFTWARE_KEY_PREFIX = "epic.mychart.android.library.utilities.CryptoUtil#key_";

    private CryptoUtil() {
    }

    /**
     * Creates the named key unless it exists; a key that requires authentication can only be used
     * after the user confirms with their biometrics.
     */
    public static void generateKey(String keyName, boolean requireUserAuthentication) throws GeneralSecurityException {
        getKey(keyName, requireUserAuthentication);
    }

    /**
     * A key could not be made or used.
     */
    public static class CryptoException extends GeneralSecurityException {
        public CryptoException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Creates the named key unless it exists ({@link #generateKey}).
     */
    /** {@link #ensureKey} under the name the passcode set-up uses. */
    public static void configureKey(String keyName, boolean requireUserAuthentication) throws CryptoException {
        ensureKey(keyName, requireUserAuthentication);
    }

    public static void ensureKey(String keyName, boolean requireUserAuthentication) throws CryptoException {
        try {
            generateKey(keyName, requireUserAuthentication);
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Creates the app's token key unless it exists.
     */
    public static void createKeyIfNeeded(Context context) throws GeneralSecurityException {
        getKey("MyChart_TokenKey", false);
    }

    public static byte[] encrypt(String keyName, byte[] plain) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(keyName, false));
        byte[] iv = cipher.getIV();
        byte[] encrypted = cipher.doFinal(plain);
        return ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array();
    }

    public static byte[] decrypt(String keyName, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey(keyName, false), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }

    /**
     * A cipher set up to decrypt the given data with the named key; the user unlocks it before
     * {@link #decryptWithCipher} uses it when the key requires authentication.
     */
    public static Cipher getDecryptCipher(String keyName, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey(keyName, false), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
        return cipher;
    }

    /**
     * Decrypts with a cipher the user already unlocked (set up for decryption with the data's IV).
     */
    public static byte[] decryptWithCipher(byte[] data, Cipher cipher) throws GeneralSecurityException {
        return cipher.doFinal(Arrays.copyOfRange(data, IV_LENGTH, data.length));
    }

    private static SecretKey getKey(String keyName, boolean requireUserAuthentication) throws GeneralSecurityException {
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance(KEY_STORE);
        } catch (KeyStoreException noKeyStore) {
            return getSoftwareKey(keyName);
        }
        try {
            keyStore.load(null);
            if (!keyStore.containsAlias(keyName)) {
                KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
                generator.init(new KeyGenParameterSpec.Builder(keyName, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setUserAuthenticationRequired(requireUserAuthentication)
                        .build());
                return generator.generateKey();
            }
            return (SecretKey) keyStore.getKey(keyName, null);
        } catch (java.io.IOException e) {
            throw new GeneralSecurityException(e);
        }
    }

    private static SecretKey getSoftwareKey(String keyName) throws GeneralSecurityException {
        String stored = PreferenceStore.getString(SOFTWARE_KEY_PREFIX + keyName);
        if (stored != null) {
            return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        SecretKey key = generator.generateKey();
        PreferenceStore.putString(SOFTWARE_KEY_PREFIX + keyName, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP));
        return key;
    }
}
