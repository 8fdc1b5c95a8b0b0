/*
 * Downloads a versioned web resource and stores it under the app's external files folder,
 * mirroring the URL path. It then records the resource in ResourceManager.entryMap so
 * WebResourceInterceptor can serve it later. download filters the URL first, writes the file
 * through writeStream, then creates or updates the entry keyed as CacheKeyUtil computes it.
 * saveEntries persists the whole map through CacheEntry.save.
 */
package app.webcache;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import app.game.web.cache.data.entry.CacheEntry;
import app.web.cache.core.ResourceFilter;

public class ResourceDownloader {


    private String cacheDir = "";
    private Context context;
    private static int pendingCount = 0;

    public ResourceDownloader(Context context) {
        cacheDir = getFilesDir(context);
        this.context = context;
    }

    /**
     * Writes a snapshot of all entries in ResourceManager.entryMap through CacheEntry.save.
     * download only changes the map in memory, so this call is what persists it. Failures are
     * ignored.
     */
    public static void saveEntries(Context context) {
        try {
            ArrayList<CacheEntry> entryList = new ArrayList();
            for (String key : ResourceManager.entryMap.keySet()) {
                entryList.add(ResourceManager.entryMap.get(key));
            }
            CacheEntry.save(context, entryList);
        } catch (Exception exp) {
        }
    }

    /**
     * Synchronized, so calls on the same instance run one at a time. Returns quietly, saving
     * nothing, unless the read-storage permission is granted and the URL passes every filter
     * below.
     */
    public synchronized void download(String reslink) {

        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            Log.i("TZ", "权限拒绝");
            return;
        }
        try {
            // 检查 url 格式
            URL url = new URL(reslink);
            // A second "?" in the URL makes more than two parts, and the link is skipped.
            String[] parts = reslink.split("\\?");
            if (parts.length != 2) {
                return;
            }
            String version = parts[1];
            // url 中必须附带版本标识符
            if (TextUtils.isEmpty(version)) {
                return;
            }
            // 版本标识符必须是 10 位
            if (version.length() != ResourceFilter.VERSION_LENGTH) {
                return;
            }
            // H5 前缀的资源以及 js、json、txt 文件不缓存
            String resUrl = url.getPath();
            // The prefix and suffix checks are case-sensitive: "/H5" and "/h5" are listed
            // separately, and ".JS" would not be excluded.
            if (resUrl.startsWith("/H5"))
                return;
            if (resUrl.startsWith("/h5"))
                return;
            if (resUrl.endsWith(".js") || resUrl.endsWith(".json") || resUrl.endsWith(".txt"))
                return;
            // The entry is keyed the same way CacheKeyUtil.isCached and WebResourceInterceptor
            // look it up: the first 10 hex characters of md5Key of the path. Nothing is recorded
            // unless the file was written.
            if (!writeStream(url.openConnection().getInputStream(), resUrl))
                return;
            String uniqueKey = CacheKeyUtil.md5Key(resUrl);
            // 检查 MD5 是否正常
            if (TextUtils.isEmpty(uniqueKey))
                return;
            if (uniqueKey.length() < 10)
                return;
            uniqueKey = uniqueKey.substring(0, 10);
            // Both branches set the same fields. An existing entry is changed in place, so anyone
            // holding it sees the new version. The location "sdCard" is what
            // WebResourceInterceptor tests for before reading from the files folder.
            CacheEntry entry = ResourceManager.entryMap.get(uniqueKey);
            if (entry == null) {
                entry = new CacheEntry();
                entry.location = "sdCard";
                entry.version = version;
                entry.key = uniqueKey;
                entry.path = resUrl;
                ResourceManager.entryMap.put(uniqueKey, entry);
            } else {
                entry.location = "sdCard";
                entry.version = version;
                entry.key = uniqueKey;
                entry.path = resUrl;
            }
        } catch (MalformedURLException e) {
            Log.i("TZ", e.getMessage() + "    1    " + reslink);
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            Log.i("TZ", e.getMessage() + "     2   " + reslink);
            e.printStackTrace();
        } catch (IOException e) {
            Log.i("TZ", e.getMessage() + "    3    " + reslink);
            e.printStackTrace();
        }
    }

    /**
     * Saves the stream under cacheDir plus the URL path, replacing any existing file, and tells
     * whether it was written. The input stream is closed on every path, including refusal.
     */
    private boolean writeStream(InputStream stream, String resUrl) {
        int read = 0;
        FileOutputStream fos = null;
        byte[] bytes = new byte[512 * 600];
        // Splits the URL path at its last slash: "/res/img/a.png" gives folder "/res/img" and file
        // "a.png", stored as cacheDir + "/res/img/a.png".
        String fileName = resUrl.substring(resUrl.lastIndexOf("/") + 1);
        String path = resUrl.substring(0, resUrl.lastIndexOf("/"));
        File targetDir = new File(cacheDir + path);
        try {
            File targetFile = new File(cacheDir + path + File.separator, fileName);
            // Refuses paths that land outside cacheDir once ".." parts and links are resolved.
            if (!isInsideDir(new File(cacheDir), targetFile)) {
                Log.i("TZ", "保存异常1---->" + resUrl);
                return false;
            }
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }
            if (targetFile.exists()) {
                targetFile.delete();
            }
            fos = new FileOutputStream(targetFile);
            // Copies in chunks of up to 307200 bytes (512 * 600) until read returns -1.
            while ((read = stream.read(bytes)) != -1) {
                fos.write(bytes, 0, read);
            }
            fos.flush();
            return true;
        } catch (Exception ex) {
            Log.i("TZ", "保存异常1---->" + resUrl);
            ex.printStackTrace();
            return false;
        } finally {
            try {
                if (stream != null)
                    stream.close();
                if (fos != null)
                    fos.close();
            } catch (IOException ce) {
                Log.i("TZ", "保存异常2---->" + resUrl);
            }
        }
    }

    public String getFilesDir(Context context) {

        // The "files" folder beside the external cache folder: ".../Android/data/pkg/cache" gives
        // ".../Android/data/pkg/files". Null without external storage; writeStream then writes
        // nothing.
        File cache = context.getExternalCacheDir();
        return cache == null ? null : new File(cache.getParentFile(), "files").getPath();
    }

    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String base = baseDir.getCanonicalPath();
        // The trailing separator keeps a sibling such as ".../files2" from passing as inside
        // ".../files". It also means the base folder itself does not count as inside.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
}
