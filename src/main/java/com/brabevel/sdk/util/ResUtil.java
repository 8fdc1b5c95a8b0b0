/*
 * Looks up the host app's resources by name instead of through generated R constants, using
 * Resources.getIdentifier with the app's own package name. Each id lookup returns 0 when no
 * resource of that name and type exists.
 */
package com.brabevel.sdk.util;

import android.content.Context;

public class ResUtil
{
    public ResUtil()
    {
    }

    public static int getAnimId(Context context, String resName)
    {
        // resName is the bare name without the type, for example "fade_in" for R.anim.fade_in.
        return context.getResources().getIdentifier(resName, "anim", context.getPackageName());
    }

    public static int getColor(Context context, String resName)
    {
        // A missing color name gives id 0, and getColor then throws Resources.NotFoundException.
        return context.getResources().getColor(getColorId(context, resName));
    }

    public static int getColorId(Context context, String resName)
    {
        return context.getResources().getIdentifier(resName, "color", context.getPackageName());
    }

    public static int getDimenId(Context context, String resName)
    {
        return context.getResources().getIdentifier(resName, "dimen", context.getPackageName());
    }

    public static int getDrawableId(Context context, String resName)
    {
        return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
    }

    public static int getViewId(Context context, String resName)
    {
        return context.getResources().getIdentifier(resName, "id", context.getPackageName());
    }

    public static int getLayoutId(Context context, String resName)
    {
        return context.getResources().getIdentifier(resName, "layout", context.getPackageName());
    }

    public static int getRawId(Context context, String resName)
    {
        return context.getResources().getIdentifier(resName, "raw", context.getPackageName());
    }

    public static String getStringValue(Context context, String resName)
    {
        // As with getColor, an unknown name throws Resources.NotFoundException rather than
        // returning null.
        return context.getString(getStringId(context, resName));
    }

    public static int getStringId(Context context, String resName)
    {
        return context.getResources().getIdentifier(resName, "string", context.getPackageName());
    }

    public static int getStyleId(Context context, String resName)
    {
        return context.getResources().getIdentifier(resName, "style", context.getPackageName());
    }
}
