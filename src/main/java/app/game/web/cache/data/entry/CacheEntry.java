package app.game.web.cache.data.entry;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One cached web resource: key is the 10-character hash prefix of its path, version the
 * 10-character query it was stored with, location "assets" or "sdCard", path the URL path (null
 * for entries from resConfig.txt).
 * <p>
 * The list is saved as JSON in the app's files directory.
 */
public class CacheEntry {
    public static final String FILE_NAME = "cache_entries.json";

    public String key;
    public String version;
    public String location;
    public String path;

    /**
     * Replaces the saved list with this one. Errors are printed, not thrown.
     */
    public static synchronized void save(Context context, ArrayList<CacheEntry> entries) {
        JSONArray array = new JSONArray();
        try {
            for (CacheEntry entry : entries) {
                if (entry == null) {
                    continue;
                }
                JSONObject item = new JSONObject();
                item.put("key", entry.key);
                item.put("version", entry.version);
                item.put("location", entry.location);
                item.put("path", entry.path);
                array.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(context.getFilesDir(), FILE_NAME));
            out.write(array.toString().getBytes("utf-8"));
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The saved list, or null when nothing is saved or it cannot be read.
     */
    public static synchronized ArrayList<CacheEntry> load(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buf = new byte[(int) file.length()];
            int read = 0;
            while (read < buf.length) {
                int n = in.read(buf, read, buf.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            JSONArray array = new JSONArray(new String(buf, 0, read, "utf-8"));
            ArrayList<CacheEntry> entries = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                CacheEntry entry = new CacheEntry();
                entry.key = optString(item, "key");
                entry.version = optString(item, "version");
                entry.location = optString(item, "location");
                entry.path = optString(item, "path");
                entries.add(entry);
            }
            return entries;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static String optString(JSONObject item, String name) {
        return item.isNull(name) ? null : item.optString(name);
    }
}
