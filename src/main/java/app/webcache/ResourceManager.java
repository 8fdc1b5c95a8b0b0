/*
 * Holds the process-wide cache table entryMap, keyed by the 10-character key, and fills it off the
 * main thread. init saves the context and starts ResourceLoadTask, which loads saved entries
 * through CacheEntry.load and falls back to the asset resConfig.txt when none are saved. The task
 * then puts each entry into entryMap and finally reads jsConfig from the manifest. Until the task
 * finishes, jsConfig stays empty and entryMap lacks the loaded entries.
 */
package app.webcache;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.game.web.cache.data.entry.CacheEntry;

/**
 * 读取清单配置，初始化缓存列表；
 */
public class ResourceManager {
    private static Context appContext;
    /**
     * A ConcurrentHashMap, so the background task can fill it while other threads read it; put
     * throws on a null key or value.
     */
    public static Map<String, CacheEntry> entryMap = new ConcurrentHashMap<>();
    private static ArrayList<CacheEntry> entryList;
    /** JS 配置文件 */
    public static String jsConfig = "";

    private static void loadJsConfig(Context context){
        // 从清单文件读取 JSConfig
        ApplicationInfo info = null;
        try {
            info =  context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
            jsConfig = String.valueOf(info.metaData.get("JSConfig"));
            // A five-character value gets a leading zero: "12345" becomes "012345".
            if (jsConfig.length()==5) {
                jsConfig = "0" + jsConfig;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before lookups or jsConfig matter. The context is kept for the background task,
     * which reads it later.
     */
    public static void init(Context context) {
        appContext = context;
        new ResourceLoadTask().execute();
    }

    public static String loadResConfig(Context context) {
        if (entryList == null) {
            entryList = new ArrayList<>();
        }
        String path = "resConfig.txt";
        AssetManager assetManager = context.getAssets();
        String content = null;
        try {
            InputStream is = assetManager.open(path);
            if (is == null) {
                return null;
            }
            byte[] buf = new byte[512000];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int n; (n = is.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            is.close();
            content = new String(out.toByteArray(), "utf-8");
            // Each line reads key:version:location, and lines with another number of fields are
            // skipped. Splitting on "\n" leaves any "\r" at the end of the location, which still
            // matches because WebResourceInterceptor tests the location with contains.
            String[] lines = content.split("\\n");
            for (int i = 0; i < lines.length; i++) {
                String[] fields = lines[i].split(":");
                if (fields.length != 3) {
                    continue;
                }
                CacheEntry item = new CacheEntry();
                item.key = fields[0];
                item.version = fields[1];
                item.location = fields[2];
                entryList.add(item);
            }
            // Saves the whole list, earlier items included. Returns the raw file text, or null if
            // reading fails.
            CacheEntry.save(context, entryList);
        } catch (IOException exp) {
            exp.printStackTrace();
        }
        return content;
    }

    public static void checkHashFile() {
        String path = "/storage/emulated/0/Android/data/com.example.sampleapp/files/quanfu/reshash.json"; //json路径
        File jsonFile = new File(path);
        // Returns silently when the file is missing. Read errors are swallowed and parse errors
        // only printed.
        if (!jsonFile.exists()) {
            return; //如果文件不存在，就不执行后面的操作
        }
        BufferedReader reader = null;
        String laststr = "";
        try {
            reader = new BufferedReader(new FileReader(jsonFile));
            String tempString = null;
            while ((tempString = reader.readLine()) != null) {
                laststr += tempString;
            }
            try {
                JSONObject jsonObject = new JSONObject(laststr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
            }
        }
    }


    public static class ResourceLoadTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            entryList = CacheEntry.load(appContext);
            // When load yields nothing, loadResConfig fills entryList, creating it if load
            // returned null, so the loop below always has a list.
            if (entryList == null || entryList.size() == 0) {
                loadResConfig(appContext);
            }
            for (CacheEntry item : entryList) {
                entryMap.put(item.key, item);
            }
            /** JS加载  */
            loadJsConfig(appContext);
            return "执行完成";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }


}
