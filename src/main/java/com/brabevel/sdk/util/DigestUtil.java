/*
 * Hashes strings to lower-case hex with java.security.MessageDigest; ApiClient uses md5 to make
 * the request sign.
 */
package com.brabevel.sdk.util;

import java.security.MessageDigest;

public class DigestUtil
{
    public DigestUtil()
    {
    }

    public static String md5(String str)
    {
        return digest(str, "md5");
    }

    public static String digest(String str, String algorithm)
    {
        String digestValue = null;
        MessageDigest messageDigest;
        String signAlgorithm;
        // Null or whitespace-only input returns null without hashing, and an empty algorithm name
        // falls back to MD5.
        if(str != null && str.trim().length() != 0)
        {
            signAlgorithm = algorithm == null || algorithm.trim().length() == 0 ? "MD5" : algorithm;
            try
            {
                messageDigest = MessageDigest.getInstance(signAlgorithm);
                messageDigest.reset();
                // Hashing the UTF-8 bytes gives the same digest for the same text whatever the
                // device's default charset is.
                messageDigest.update(str.getBytes("UTF-8"));
                digestValue = toHex(messageDigest.digest());
            }
            catch(Exception e)
            {
                // An unknown algorithm name or an encoding failure leaves the result null.
                e.printStackTrace();
            }
        }
        return digestValue;
    }

    // Lower-case hex, two digits per byte
    public static String toHex(byte[] buffer)
    {
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < buffer.length; i = i + 1)
        {
            // OR-ing 0x100 forces three hex digits so a leading zero is kept. For example, 0x0A
            // becomes "10a" and is kept as "0a", and -1 masks to 0xFF, becomes "1ff" and is kept
            // as "ff".
            String hex = Integer.toHexString(buffer[i] & 0xFF | 0x100);
            sb.append(hex.substring(1, 3));
        }
        return sb.toString();
    }

    public static String sha(String str)
    {
        return digest(str, "sha");
    }
}
