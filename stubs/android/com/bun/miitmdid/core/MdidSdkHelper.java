// Stand-in for the MSA device-id SDK's (com.bun.miitmdid.core) MdidSdkHelper: the device's identifier service.
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Answers the listener at once, on the calling thread, with ids derived from the device's
 * Settings.Secure ANDROID_ID (Build.FINGERPRINT when there is none): the OAID from the device
 * alone, the VAID and AAID from the device and the app's package. Returns 0 (success).
 */
public class MdidSdkHelper {

    public static int InitSdk(Context context, boolean logging, IIdentifierListener listener) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (device == null || device.isEmpty()) {
            device = Build.FINGERPRINT;
        }
        String pkg = context.getPackageName();
        final String oaid = id("oaid|" + device);
        final String vaid = id("vaid|" + device + "|" + pkg);
        final String aaid = id("aaid|" + device + "|" + pkg);
        if (logging) {
            Log.d("MdidSdk", "OAID " + oaid + " VAID " + vaid + " AAID " + aaid);
        }
        if (listener != null) {
            listener.OnSupport(true, new IdSupplier() {
                @Override
                public String getOAID() {
                    return oaid;
                }

                @Override
                public String getVAID() {
                    return vaid;
                }

                @Override
                public String getAAID() {
                    return aaid;
                }
            });
        }
        return 0;
    }

    private static String id(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
