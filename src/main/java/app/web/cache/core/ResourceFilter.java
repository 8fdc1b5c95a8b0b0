package app.web.cache.core;

import android.net.Uri;

/**
 * Picks the web requests that go through the resource cache.
 */
public class ResourceFilter {

    /** Length of the version query that versioned resources carry, e.g. "a.png?0123456789". */
    public static final int VERSION_LENGTH = 10;

    /**
     * True for an http(s) request whose URL has exactly one "?" followed by a 10-character
     * version, the form CacheKeyUtil and ResourceDownloader work with.
     */
    public static boolean shouldIntercept(Uri uri) {
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        String[] parts = uri.toString().split("\\?");
        if (parts.length != 2) {
            return false;
        }
        return parts[1].length() == VERSION_LENGTH;
    }
}
