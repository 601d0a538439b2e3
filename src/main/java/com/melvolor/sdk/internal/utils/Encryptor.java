/*
 * Encrypts and decrypts strings with AES-128 in CBC mode. The Base64 payload is the 8 ASCII bytes
 * "Salted__", then an 8-byte random salt, then the ciphertext. Key and IV are both derived from
 * the password and salt by chained MD5 digests, so the same password and salt always give the same
 * key and IV. encrypt builds its cipher with getEncryptCipher and decrypt with getDecryptCipher,
 * and both pump bytes through proceedStream. Caught failures are printed and surface as a null
 * result.
 */
package com.melvolor.sdk.internal.utils;

import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryptor {
    /**
     * Key size in bits. KEY_LENGTH is the same size in bytes (16), and BLOCK_LENGTH is the 16-byte
     * AES block, which is also the IV length.
     */
    private static final int KEY_SIZE = 128;
    private static final int KEY_LENGTH = KEY_SIZE / 8;
    private static final int BLOCK_LENGTH = 128 / 8;

    public String decrypt(String b64Property, String pass) {
        String decrypted = null;
        // The input is Uri-decoded before Base64. Its first 16 bytes are the "Salted__" marker and
        // the salt, and only the rest is ciphertext, so the decoded input must be at least 16
        // bytes long.
        byte[] totalBytes = Base64.decode(Uri.decode(b64Property), Base64.DEFAULT);
        byte[] textBytes = new byte[totalBytes.length - 16];
        System.arraycopy(totalBytes, 16, textBytes, 0, textBytes.length);
        ByteArrayInputStream encryptedStream = new ByteArrayInputStream(textBytes);
        ByteArrayOutputStream decryptedStream = new ByteArrayOutputStream();

        CipherInputStream cipherInputStream;

        try {
            // The whole decoded array is passed so that getDecryptCipher can read the salt at
            // offset 8.
            cipherInputStream = new CipherInputStream(encryptedStream, getDecryptCipher(totalBytes, pass));
            proceedStream(cipherInputStream, decryptedStream);

            // Bytes become a String in the platform default charset, matching getBytes() in
            // encrypt.
            decrypted = new String(decryptedStream.toByteArray());
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return decrypted;
    }

    public String encrypt(String plainString, String pass) {
        String encrypted = null;

        ByteArrayInputStream bis = new ByteArrayInputStream(plainString.getBytes());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // If the cipher cannot be built, h is null and h.cipher throws the
            // NullPointerException caught below, so encrypt returns null.
            Holder h = getEncryptCipher(pass);

            CipherOutputStream cop = new CipherOutputStream(baos, h.cipher);
            // proceedStream closes the CipherOutputStream, which writes the final padded block;
            // baos is read only after that, so the ciphertext is complete.
            proceedStream(bis, cop);
            byte[] salted = "Salted__".getBytes();
            byte[] cipheredBytes = baos.toByteArray();

            // Example: a 5-byte plaintext pads to one 16-byte block, giving 8 + 8 + 16 = 32 bytes
            // before Base64.
            byte[] result = new byte[cipheredBytes.length + h.salted.length + salted.length];
            System.arraycopy(salted, 0, result, 0, salted.length);
            System.arraycopy(h.salted, 0, result, salted.length, h.salted.length);

            System.arraycopy(cipheredBytes, 0, result, salted.length + h.salted.length, cipheredBytes.length);

            return Base64.encodeToString(result, Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return encrypted;
    }

    private Holder getEncryptCipher(String pass) {
        byte[] passBytes = pass.getBytes();
        // Fresh 8-byte random salt on each call, so encrypting the same text twice gives different
        // output.
        byte[] salted = new SecureRandom().generateSeed(8);
        byte d[] = new byte[0];
        byte[] d_i = new byte[0];
        byte[] key = new byte[KEY_LENGTH];
        byte[] iv = new byte[BLOCK_LENGTH];

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Each round hashes the previous digest, the password and the salt, then appends the
            // 16-byte MD5 result. Two rounds reach 32 bytes: the first 16 become the key and the
            // next 16 the IV.
            while (d.length < KEY_LENGTH + BLOCK_LENGTH) {
                byte[] bytes = new byte[d_i.length + passBytes.length + salted.length];
                System.arraycopy(d_i, 0, bytes, 0, d_i.length);
                System.arraycopy(passBytes, 0, bytes, d_i.length, passBytes.length);
                System.arraycopy(salted, 0, bytes, d_i.length + passBytes.length, salted.length);
                d_i = digest.digest(bytes);

                byte[] concatenatedDI = new byte[d.length + d_i.length];
                System.arraycopy(d, 0, concatenatedDI, 0, d.length);
                System.arraycopy(d_i, 0, concatenatedDI, d.length, d_i.length);
                d = concatenatedDI;
            }

            System.arraycopy(d, 0, key, 0, KEY_LENGTH);
            System.arraycopy(d, KEY_LENGTH, iv, 0, BLOCK_LENGTH);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            IvParameterSpec paramSpec = new IvParameterSpec(iv);   // set initialization vector for CBC mode.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), paramSpec);

            return new Holder(cipher, salted);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static class Holder {
        private Cipher cipher;
        private byte[] salted;

        public Holder(Cipher cipher, byte[] salted) {
            this.cipher = cipher;
            this.salted = salted;
        }
    }

    private Cipher getDecryptCipher(byte[] bytes, String pass) {
        byte[] passBytes = pass.getBytes();
        // The salt is read from bytes 8 to 15 of the decoded input, just after the "Salted__"
        // marker.
        byte[] salted = new byte[8];
        byte[] md5in = new byte[passBytes.length + salted.length];
        byte[][] d = new byte[2][];
        byte[] key = new byte[KEY_LENGTH];
        byte[] iv = new byte[BLOCK_LENGTH];

        System.arraycopy(bytes, 8, salted, 0, 8);
        System.arraycopy(passBytes, 0, md5in, 0, passBytes.length);
        System.arraycopy(salted, 0, md5in, passBytes.length, salted.length);

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            // d[0] = MD5(pass + salt) and d[1] = MD5(d[0] + pass + salt). These are the same two
            // rounds encrypt's loop computes, so the key and IV match those used to encrypt.
            d[0] = digest.digest(md5in);

            byte[] tmp = new byte[d[0].length + md5in.length];
            System.arraycopy(d[0], 0, tmp, 0, d[0].length);
            System.arraycopy(md5in, 0, tmp, d[0].length, md5in.length);

            d[1] = digest.digest(tmp);

            // combine d0 and d1
            byte[] allD = new byte[d[0].length + d[1].length];
            System.arraycopy(d[0], 0, allD, 0, d[0].length);
            System.arraycopy(d[1], 0, allD, d[0].length, d[1].length);

            System.arraycopy(allD, 0, key, 0, KEY_LENGTH);
            System.arraycopy(allD, KEY_LENGTH, iv, 0, BLOCK_LENGTH);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            IvParameterSpec paramSpec = new IvParameterSpec(iv);   // set initialization vector for CBC mode.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), paramSpec);

            return cipher;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies in 512-byte chunks until read returns -1 (or 0), then flushes and closes both
     * streams, so callers must not reuse them.
     */
    private void proceedStream(InputStream bis, OutputStream cop) throws IOException {
        byte[] buffer = new byte[512];
        int len;
        while ((len = bis.read(buffer)) > 0) {
            cop.write(buffer, 0, len);
        }
        cop.flush();
        cop.close();
        bis.close();
    }
}
