/*
 * Shows toasts built around a white TextView with padding and a background drawable looked up by
 * name through ResUtil. show, showLong and showLeft share one cached static toast and text view.
 * The first of them to run builds both with its own context, duration and gravity. Later calls
 * only replace the text and show again. enabled gates those three methods and cancel. showBlue
 * skips that check and builds a new toast each call.
 */
package com.brabevel.sdk.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Never cleared once built, so its duration and gravity stay those of the method that first
     * built it. For example, calling show and then showLong gives a short, centered toast.
     */
    public static Toast toast;

    public static TextView textView;

    public static boolean enabled = true;

    /**
     * All members are static; creating an instance throws.
     */
    public ToastUtils() {
        throw new UnsupportedOperationException("不能被实例化");
    }

    public static void setEnabled(boolean enabled) {
        ToastUtils.enabled = enabled;
    }

    public static void show(Context context, CharSequence text) {
        if (enabled) {
            // Reuse needs both cached objects; if either is null, both are rebuilt with this
            // call's context.
            if (toast != null && textView != null) {
                textView.setText(text);
            } else {
                textView = new TextView(context);
                textView.setText(text);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(DisplayUtils.dpToPx(context, 5));
                textView.setPadding(DisplayUtils.dpToPx(context, 20),
                        DisplayUtils.dpToPx(context, 10),
                        DisplayUtils.dpToPx(context, 20),
                        DisplayUtils.dpToPx(context, 10));
                textView.setBackgroundResource(ResUtil.getDrawableId(context, "brabevel_round_toast"));
                // makeText creates a default view that setView then replaces with the styled text
                // view.
                toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                toast.setView(textView);
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
        }
    }

    public static void showBlue(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(DisplayUtils.dpToPx(context, 5));
        tv.setPadding(DisplayUtils.dpToPx(context, 20), DisplayUtils.dpToPx(context, 10),
                DisplayUtils.dpToPx(context, 20), DisplayUtils.dpToPx(context, 10));
        tv.setBackgroundResource(ResUtil.getDrawableId(context, "brabevel_round_blue_click"));
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setView(tv);
        // Top of the screen, offset 20 pixels down, independent of the shared cached toast.
        toast.setGravity(Gravity.TOP, 0, 20);
        toast.show();
    }

    public static void showLong(Context context, CharSequence text) {
        if (enabled) {
            // If show or showLeft built the cached toast, this reuses it with LENGTH_SHORT and
            // their gravity.
            if (toast != null && textView != null) {
                textView.setText(text);
            } else {
                textView = new TextView(context);
                textView.setText(text);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(DisplayUtils.dpToPx(context, 5));
                textView.setPadding(DisplayUtils.dpToPx(context, 20),
                        DisplayUtils.dpToPx(context, 10),
                        DisplayUtils.dpToPx(context, 20),
                        DisplayUtils.dpToPx(context, 10));
                textView.setBackgroundResource(ResUtil.getDrawableId(context, "brabevel_round_toast"));
                toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                toast.setView(textView);
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
        }
    }

    public static void showLeft(Context context, String text) {
        if (enabled) {
            if (toast != null && textView != null) {
                textView.setText(text);
            } else {
                textView = new TextView(context);
                textView.setText(text);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(DisplayUtils.dpToPx(context, 5));
                textView.setPadding(DisplayUtils.dpToPx(context, 20),
                        DisplayUtils.dpToPx(context, 10),
                        DisplayUtils.dpToPx(context, 20),
                        DisplayUtils.dpToPx(context, 10));
                textView.setBackgroundResource(ResUtil.getDrawableId(context, "brabevel_round_toast"));
                toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                toast.setView(textView);
                // Left edge with a 350-pixel x offset. The position persists for later show and
                // showLong calls that reuse this toast.
                toast.setGravity(Gravity.LEFT, 350, 0);
            }
            toast.show();
        }
    }

    /**
     * Does nothing while disabled, and it never affects toasts made by showBlue.
     */
    public static void cancel() {
        if (enabled) {
            if (toast != null) {
                toast.cancel();
            }
        }
    }

}
