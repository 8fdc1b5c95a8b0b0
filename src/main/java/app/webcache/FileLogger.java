/*
 * Appends lines of text to a file on external storage; logResponse fixes the target as
 * TZ/response_data.txt under the storage root.
 */
package app.webcache;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;

public class FileLogger {

    /**
     * Callers pass a dirPath that ends in a separator, since it is joined to fileName directly.
     * Each call adds content plus "\r\n" at the current end of the file, and errors are only
     * logged.
     */
    private synchronized static void appendToFile(String content, String dirPath, String fileName) {
        createFile(dirPath, fileName);
        String filePath = dirPath + fileName;
        String strContent = content + "\r\n";
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                Log.d("TestFile", "Create the file:" + filePath);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // "rwd" makes every write reach storage before returning, and seeking to the length
            // turns the write into an append.
            try (RandomAccessFile raf = new RandomAccessFile(file, "rwd")) {
                raf.seek(file.length());
                raf.write(strContent.getBytes());
            }
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    public synchronized static void logResponse(String content) {
        appendToFile(content, Environment.getExternalStorageDirectory().getPath() + "/TZ/", "response_data.txt");
    }

    private static File createFile(String folderPath, String fileName) {
        ensureDir(folderPath);
        File file = null;
        try {
            file = new File(folderPath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * mkdir creates only the last folder, so the parent must already exist; appendToFile falls
     * back to mkdirs.
     */
    private static void ensureDir(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }
}
