/*
 * Derives cache keys from request paths and checks requests against the shared entry table in
 * ResourceManager. A key is the first 10 hex characters of the MD5 of the path after its second
 * slash, and the text after the single "?" serves as the version that must match the stored entry.
 */
package app.webcache;

import android.net.Uri;
import android.text.TextUtils;

import java.security.MessageDigest;

import app.game.web.cache.data.entry.CacheEntry;
import app.web.cache.core.ResourceFilter;

public class CacheKeyUtil {
    /**
     * Drops everything up to and including the second slash, so "/a/b/c.png" hashes "b/c.png".
     * Returns null when the path has fewer than two slashes and "" if the digest fails. Each byte
     * becomes two lowercase hex digits, zero-padded, giving 32 characters.
     */
    public static synchronized String md5Key(String path) {
        int tmpIndex = path.indexOf("/");
        if (tmpIndex < 0) {
            return null;
        }
        tmpIndex = path.indexOf("/", tmpIndex + 1);
        if (tmpIndex < 0) {
            return null;
        }
        String secPart = path.substring(tmpIndex + 1);
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(secPart.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte b : bytes) {
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() < 2) {
                    hexString.append(0);
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return "";
    }

    public static synchronized boolean isCached(Uri uri) {
        String reslink = uri.getPath();
        String hash = md5Key(reslink);
        if (TextUtils.isEmpty(hash)) {
            return false;
        }
        if (hash.length() < 10) {
            return false;
        }
        String key = hash.substring(0, 10);
        // A URL with no "?" or with a second one splits into other than two parts and counts as
        // not cached.
        String[] parts = uri.toString().split("\\?");
        if (parts.length != 2) {
            return false;
        }
        String version = parts[1];
        if (version.length() != ResourceFilter.VERSION_LENGTH) {
            return false;
        }
        CacheEntry entry = ResourceManager.entryMap.get(key);
        if (entry == null) {
            return false;
        }
        if (version.equals(entry.version)) {
            return true;
        }
        return false;
    }

    /** 请求参数是否与 JSConfig 一致 */
    private static boolean matchesJsConfig(Uri uri) {
        String[] parts = uri.toString().split("\\?");
        if (parts.length != 2) {
            return false;
        }
        String version = parts[1];
        if (TextUtils.isEmpty(ResourceManager.jsConfig)) {
            return false;
        }
        if (version.equals(ResourceManager.jsConfig)) {
            return true;
        }
        return false;
    }
}
