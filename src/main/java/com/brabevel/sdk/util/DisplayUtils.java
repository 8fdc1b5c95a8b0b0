/*
 * Screen and bitmap helpers: dp and px conversion, screen size in pixels and inches, size
 * classification, bitmap scaling and WebP encoding, and formatting of sizes. Every metric helper
 * reads the default display's DisplayMetrics afresh on each call instead of caching it.
 */
package com.brabevel.sdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;

public class DisplayUtils {
    /**
     * 根据手机的分辨率从dp 的单位 转成为px
     */
    public static int dpToPx(Context context, int dp) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Adding 0.5 before the cast rounds to nearest for positive values: 10 dp at density 2.75
        // is 27.5, plus 0.5 gives 28 px.
        return (int) (dp * metrics.density + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px 的单位 转成为dp
     */
    public static int pxToDp(Context context, int px) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // For example, 100 px at density 3 gives 33.33, plus 0.5 gives 33.83, which the cast turns
        // into 33 dp.
        return (int) (px / metrics.density + 0.5f);
    }

    public static float getDensity(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.density;
    }

    /**
     * Returns a new bitmap and leaves the source as it is. For example, 200x100 scaled to 100x100
     * uses factors 0.5 and 1.0, and the last argument turns on filtering.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Pixels reported by the default display's metrics.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * 这个设备是否为大屏幕大于等于7寸
     */
    public static boolean isLargeScreen(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
        double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
        double screenInches = Math.sqrt(x + y);// 屏幕尺寸
        Log.e("screen size:", "screen size:" + screenInches + " inches");
        return screenInches >= 7.0;
    }

    /**
     * Builds multi-line diagnostic text for logging; 0.01 is added to each pixel count before
     * dividing by dpi.
     */
    public static String getScreenInfo(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        double x = Math.pow((metrics.widthPixels + 0.01) / metrics.xdpi, 2);
        double y = Math.pow((metrics.heightPixels + 0.01) / metrics.ydpi, 2);
        double screenInches = Math.sqrt(x + y);// 屏幕尺寸
        return "screen size:" + screenInches + " inches"
                + "\n widthPixels:" + metrics.widthPixels
                + " xdpi:" + metrics.xdpi
                + "\n heightPixels:" + metrics.heightPixels
                + " ydpi:" + metrics.ydpi
                + "\n density=" + metrics.density
                + "\n x(inches)=" + x + " y(inches)=" + y;
    }

    /**
     * 通过配置来获取是否是大屏幕
     */
    public static boolean isLargeLayout(Context context) {
        // Masks out the screen size class from the configuration; large and xlarge both compare at
        // or above LARGE.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Treats the input as a count in K. Below 1024 it is printed as is; below 1024² it is divided
     * by 1024 with at most two decimals, so 1536 gives "1.5M"; below 1024³ it is divided by 1024²,
     * so 3145728 gives "3G".
     */
    public static String formatSize(int size) {
        String filesize = "0M";
        DecimalFormat df = new DecimalFormat("#.##");
        if (size / 1024 < 1) {
            filesize = size + "K";
        } else if (size / (1024 * 1024) < 1) {
            filesize = df.format(size * 1.0 / 1024) + "M";
        } else if (size / (1024 * 1024 * 1024) < 1) {
            filesize = df.format(size * 1.0 / (1024 * 1024)) + "G";
        } else {
            filesize = df.format(size * 1.0 * 1024 / (1024 * 1024 * 1024)) + "G";
        }
        return filesize;
    }

    /**
     * Encodes at quality 100. Recycling happens only after compress has written the bytes, and a
     * caller that passes true must not use the bitmap afterwards.
     */
    public static byte[] bitmapToWebp(Bitmap bitmap, boolean recycle) {
        byte[] data = null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.WEBP, 100, output);
        if (recycle) {
            bitmap.recycle();
        }
        data = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
