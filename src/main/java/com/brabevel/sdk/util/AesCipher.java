/*
 * Holds one static AES cipher for encryption and one for decryption, both built once when the
 * class loads from the ASCII bytes of AES_KEY. Later changes to AES_KEY therefore have no effect.
 * encrypt and decrypt call doFinal and return null on any failure, including when setup failed and
 * a cipher is still null.
 */
package com.brabevel.sdk.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    public static String AES_KEY = "";
    public static Cipher encryptCipher = null;
    public static Cipher decryptCipher = null;

    static {
        try {
            byte[] keyData = AES_KEY.getBytes("ASCII");
            SecretKey secretKey = new SecretKeySpec(keyData, "AES");
            encryptCipher = Cipher.getInstance("AES");
            encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey);
            decryptCipher = Cipher.getInstance("AES");
            decryptCipher.init(Cipher.DECRYPT_MODE, secretKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null instead of throwing, so callers must check the result before using it.
     */
    public static byte[] decrypt(byte[] raw) {
        try {
            return decryptCipher.doFinal(raw);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] encrypt(byte[] clearBytes) {
        try {
            return encryptCipher.doFinal(clearBytes);
        } catch (Exception e) {
            return null;
        }
    }
}
