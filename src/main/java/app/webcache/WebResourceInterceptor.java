/*
 * Answers web resource requests from local copies when the request carries the version recorded
 * for that resource. buildResponse derives the same 10-character key as CacheKeyUtil and looks it
 * up in ResourceManager.entryMap. It then streams the file from the app's assets or from the
 * external files folder that ResourceDownloader writes to, chosen by the entry's location. Any
 * mismatch or failure returns null so the caller can fall back.
 */
package app.webcache;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import app.game.web.cache.data.entry.CacheEntry;

public class WebResourceInterceptor {
    /**
     * Used as the type of every response, whatever kind of file is served.
     */
    private String mimeType = "application/x-javascript";
    private String encoding = "utf-8";

    public static WebResourceInterceptor create() {
        return new WebResourceInterceptor();
    }

    /**
     * The WebResourceResponse constructor taking a status and headers needs API 21.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public synchronized WebResourceResponse buildResponse(Context context, Uri uri) {
        String[] parts = uri.toString().split("\\?");
        if (parts.length != 2) {
            return null;
        }
        String reslink = uri.getPath();
        if (TextUtils.isEmpty(reslink)) return null;
        String hash = CacheKeyUtil.md5Key(reslink);
        if (TextUtils.isEmpty(hash)) return null;
        if (hash.length() < 10) return null;
        String key = hash.substring(0, 10);
        if (ResourceManager.entryMap == null) {
            return null;
        }
        CacheEntry entry = ResourceManager.entryMap.get(key);
        if (entry == null) {
            return null;
        }
        if (TextUtils.isEmpty(entry.location))
            return null;
        if (TextUtils.isEmpty(entry.version))
            return null;
        // Path 以 http 开头的请求不由本拦截器处理
        if (reslink.startsWith("http") || reslink.startsWith("https")) {
            return null;
        }
        // Drops the leading slash so the path is relative: "/res/a.png" becomes "res/a.png" for
        // both the asset lookup and the files folder.
        reslink = reslink.substring(1);
        if (TextUtils.isEmpty(reslink))
            return null;
        if (!parts[1].equals(entry.version)) {
            return null;
        }
        Map<String, String> header = new HashMap<>();
        // Allows any origin to read the response.
        header.put("Access-Control-Allow-Origin", "*");
        header.put("Access-Control-Allow-Headers", "Content-Type");
        // Assets are tried first, so a location naming both is served from assets.
        if (entry.location.contains("assets")) {
            try {
                InputStream stream = context.getAssets().open(reslink);
                return new WebResourceResponse(mimeType, encoding, 200, "ok", header, stream);
            } catch (IOException exp) {
                // Sets the entry's version to "-1", so later requests whose query is not "-1" stop
                // matching until download sets a fresh version.
                entry.version = "-1";
                return null;
            }
        }
        if (entry.location.contains("sdCard")) {
            try {
                String cacheDir = getCacheDir(context);
                if (cacheDir == null) {
                    return null;
                }
                File rescache = new File(cacheDir + "/" + reslink);
                if (!isInsideDir(new File(cacheDir), rescache)) {
                    return null;
                }
                // A missing file throws FileNotFoundException, an IOException, and takes the same
                // path.
                InputStream stream = new FileInputStream(rescache);
                return new WebResourceResponse(mimeType, encoding, 200, "ok", header, stream);
            } catch (IOException exp) {
                entry.version = "-1";
                return null;
            }
        }
        return null;
    }



    /**
     * Must resolve to the same directory as ResourceDownloader.getFilesDir, or downloaded files
     * are not found. Null without external storage.
     */
    public static String getCacheDir(Context context) {
        File cache = context.getExternalCacheDir();
        return cache == null ? null : new File(cache.getParentFile(), "files").getPath();
    }

    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String base = baseDir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
}
