/*
 * Loads the manifest's JSConfig value into jsConfig and a key-value table from the asset
 * ImgValues.txt into imageValues. loadImgValues does both, so until it runs each keeps its empty
 * default.
 */
package app.webcache;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ImageConfig {

    public static Map<String, String> imageValues = new HashMap<>();

    /** JS 配置文件 */
    public static String jsConfig = "";

    private static void loadJsConfig(Context context){
        // 从清单文件读取 JSConfig
        ApplicationInfo info = null;
        try {
            info =  context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
            // If the manifest has no such entry, String.valueOf turns the null into the text
            // "null".
            jsConfig = String.valueOf(info.metaData.get("JSConfig"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    public static void loadImgValues(Context context) {
        loadJsConfig(context);
        String path = "ImgValues.txt";
        AssetManager assetManager = context.getAssets();
        try {
            InputStream is = assetManager.open(path);
            if (is == null) {
                return;
            }
            byte[] buf = new byte[is.available()];
            is.read(buf);
            is.close();
            String detail = new String(buf, "utf-8");
            detail = detail.replace("\r\n", "");
            String[] vals = detail.split("https://");
            for (int i = 0; i < vals.length; i++) {
                String[] keys = vals[i].split(":");
                if (keys.length != 3) {
                   continue;
                }
                String value = keys[2];
                String key = keys[1];
                imageValues.put(key, value);
            }
        } catch (IOException exp) {
            exp.printStackTrace();
        }
    }
}
