/*
 * Static helpers for external storage: they resolve directory paths, write bytes or a bitmap into
 * one of those directories, read a file back into bytes, delete a file and decode an image. Every
 * save method follows one pattern. It returns false without touching disk unless storage is
 * mounted. Otherwise it opens a buffered stream, writes, flushes and closes in finally. Errors are
 * printed rather than thrown, and the result is true only if no exception occurred. readBytes
 * returns null on failure, and decodeBitmap builds on it.
 */
package com.brabevel.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageUtils {

    /**
     * Null when storage is not mounted, so callers must handle a null path.
     */
    public static String getExternalStoragePath() {
        if (isExternalStorageMounted()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return null;

    }

    public static String getExternalCachePath(Context context) {
        return context.getExternalCacheDir().getAbsolutePath();
    }

    public static String getExternalFilesPath(Context context, String type) {
        return context.getExternalFilesDir(type).getAbsolutePath();
    }

    public static boolean saveBitmap(Bitmap bmp, String fileName, Context context) {
        boolean success = false;
        if (isExternalStorageMounted()) {
            File dir = context.getExternalCacheDir();
            BufferedOutputStream bos = null;
            try {
                File file = new File(dir, fileName);
                bos = new BufferedOutputStream(new FileOutputStream(file));
                Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                // PNG is chosen when ".png" or ".PNG" appears anywhere in the name, not only at
                // the end. For example, "a.png.jpg" is saved as PNG. Every other name is saved as
                // JPEG. A null name never gets here: new File(dir, null) throws, so nothing is
                // saved and false is returned.
                if (fileName != null && (fileName.contains(".png") || fileName.contains(".PNG"))) {
                    format = Bitmap.CompressFormat.PNG;
                }
                // Quality 100 is the top of the 0–100 range; PNG is lossless and ignores it.
                bmp.compress(format, 100, bos);
                bos.flush();
                // Reached only after compress and flush return without throwing.
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Close runs on success and failure alike; a close error is printed and leaves
                // success unchanged.
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return success;
    }

    public static boolean saveBytesToCache(byte[] bytes, String fileName, Context context) {
        boolean success = false;
        if (isExternalStorageMounted()) {
            File dir = context.getExternalCacheDir();
            BufferedOutputStream bos = null;
            try {
                File file = new File(dir, fileName);
                bos = new BufferedOutputStream(new FileOutputStream(file));
                // A null array throws here, so the method returns false.
                bos.write(bytes);
                bos.flush();
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return success;
    }

    public static boolean saveBytesToStorageDirectory(byte[] bytes, String dirName, String fileName) {
        boolean success = false;
        if (isExternalStorageMounted()) {
            // The mounted check above guarantees a non-null root here, so dirName "logs" gives
            // root/logs. mkdirs creates missing parents too. If the directory still cannot be
            // made, FileOutputStream throws and false is returned.
            File dir = new File(StorageUtils.getExternalStoragePath() + File.separator + dirName);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            BufferedOutputStream bos = null;
            try {
                File file = new File(dir, fileName);
                bos = new BufferedOutputStream(new FileOutputStream(file));
                bos.write(bytes);
                bos.flush();
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return success;
    }

    public static boolean saveBytesToExternalFiles(byte[] bytes, String type, String fileName, Context context) {
        boolean success = false;
        if (isExternalStorageMounted()) {
            // A null type selects the root of the app's external files directory.
            File dir = context.getExternalFilesDir(type);
            BufferedOutputStream bos = null;
            try {
                File file = new File(dir, fileName);
                bos = new BufferedOutputStream(new FileOutputStream(file));
                bos.write(bytes);
                bos.flush();
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return success;
    }

    public static String getPublicDirectory(String type) {
        return Environment.getExternalStoragePublicDirectory(type).toString();
    }

    public static boolean isExternalStorageMounted() {
        // A read-only mount reports a different state string, so it counts as not mounted and
        // every save method then returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean saveBytesToPublicDirectory(byte[] bytes, String type, String fileName) {
        boolean success = false;
        if (isExternalStorageMounted()) {
            File dir = Environment.getExternalStoragePublicDirectory(type);
            BufferedOutputStream bos = null;
            try {
                File file = new File(dir, fileName);
                bos = new BufferedOutputStream(new FileOutputStream(file));
                bos.write(bytes);
                bos.flush();
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return success;
    }

    /**
     * False for directories and missing paths; a null path throws.
     */
    public static boolean isFile(String path) {
        return new File(path).isFile();

    }

    /**
     * Reads in 8192-byte chunks. A 20000-byte file takes reads of 8192, 8192 and 3616 bytes. An
     * empty file yields a zero-length array rather than null. Null means the file could not be
     * opened or read.
     */
    public static byte[] readBytes(String path) {
        byte[] bytes = null;
        BufferedInputStream in = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            in = new BufferedInputStream(new FileInputStream(new File(path)));
            byte[] data = new byte[8192];
            int read;
            while ((read = in.read(data)) != -1) {
                bos.write(data, 0, read);
                bos.flush();
            }
            bytes = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
                // in stays null when opening the file failed, so it is closed only if it was
                // opened.
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // A missing path returns false without any delete attempt.
        if (file.exists()) {
            try {
                file.delete();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Null when the file cannot be read or its bytes are not a decodable image.
     */
    public  Bitmap decodeBitmap(String path){
        byte[] bytes=readBytes(path);
        if(bytes!=null){
            Bitmap bmp=BitmapFactory.decodeByteArray(bytes,0,bytes.length);
            if(bmp!=null){
                return bmp;
            }
        }
        return null;
    }
}
