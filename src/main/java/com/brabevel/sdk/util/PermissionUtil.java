/*
 * Asks for runtime permissions from an Activity, always with REQUEST_CODE, so the result reaches
 * that Activity's onRequestPermissionsResult with code 1001.
 */
package com.brabevel.sdk.util;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil
{
    public static final int REQUEST_CODE = 1001;

    public PermissionUtil()
    {
    }

    public static void requestCallPhone(Activity activity)
    {
        // Before Android 6.0 these permissions are granted at install, so there is nothing to ask
        // for.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;

        // Requested without first checking whether it is already granted.
        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CALL_PHONE"}, REQUEST_CODE);
    }

    public static void requestPhoneAndStorage(Activity activity)
    {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;

        List<String> requestList = new ArrayList();
        // 0 is PackageManager.PERMISSION_GRANTED. Only missing permissions are collected, and no
        // dialog appears when both are already held.
        if(ContextCompat.checkSelfPermission(activity, "android.permission.READ_PHONE_STATE") != 0)
            requestList.add("android.permission.READ_PHONE_STATE");

        if(ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != 0)
            requestList.add("android.permission.WRITE_EXTERNAL_STORAGE");

        if(requestList.size() > 0)
        {
            String[] permissions = requestList.toArray(new String[requestList.size()]);
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        }
    }

    public static void requestStorage(Activity activity)
    {
        // Runs only on API 23 to 28; on Android 10 and later no request is made.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, REQUEST_CODE);
    }
}
