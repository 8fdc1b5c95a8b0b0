package com.brabevel.sdk.util;

import android.content.Context;

public class ResUtil
{
    public ResUtil()
    {
    }

    public static int getAnimId(Context context, String resName)
    {
        int resId = context.getResources().getIdentifier(resName, "anim", context.getPackageName());
        return resId;
    }

    public static int getColor(Context context, String resName)
    {
        int resId = context.getResources().getColor(getColorId(context, resName));
        return resId;
    }

    public static int getColorId(Context context, String resName)
    {
        int resId = context.getResources().getIdentifier(resName, "color", context.getPackageName());
        return resId;
    }

    public static int getDimenId(Context context, String resName)
    {
        int resId = context.getResources().getIdentifier(resName, "dimen", context.getPackageName());
        return resId;
    }

    public static int getDrawableId(Context context, String resName)
    {
        int resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
        return resId;
    }

    public static int getViewId(Context context, String resName)
    {
        int resId = context.getResources().getIdentifier(resName, "id", context.getPackageName());
        return resId;
    }

    public static int getLayoutId(Context context, String resName)
    {
        int resId = context.getResources().getIdentifier(resName, "layout", context.getPackageName());
        return resId;
    }

    public static int getRawId(Context context, String resName)
    {
        int resId = context.getResources().getIdentifier(resName, "raw", context.getPackageName());
        return resId;
    }

    public static String getStringValue(Context context, String resName)
    {
        return context.getString(getStringId(context, resName));
    }

    public static int getStringId(Context context, String resName)
    {
        int resId = context.getResources().getIdentifier(resName, "string", context.getPackageName());
        return resId;
    }

    public static int getStyleId(Context context, String resName)
    {
        int resId = context.getResources().getIdentifier(resName, "style", context.getPackageName());
        return resId;
    }
}
