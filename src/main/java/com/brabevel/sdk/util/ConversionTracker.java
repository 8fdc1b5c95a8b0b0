/*
 * Holds one lazily created shared instance that reads app manifest meta-data and initializes the
 * two trackers handed out by TrackerProvider. Getters return the stored trackers and are meant for
 * use after init.
 */
package com.brabevel.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import core.tracking.api.ToutiaoTracker;
import core.tracking.api.GdtTracker;
import core.tracking.api.TrackerProvider;

public class ConversionTracker {

    public Context context = null;

    public static ConversionTracker instance = null;

    public GdtTracker gdtTracker;
    public ToutiaoTracker toutiaoTracker;

    public GdtTracker getGdtTracker() {
        return gdtTracker;
    }

    public static synchronized ConversionTracker getInstance() {
        if (instance == null) {
            instance = new ConversionTracker();
        }
        return instance;
    }

    /**
     * Each field is assigned even when its tracker is not initialized. A tracker is initialized
     * only when the provider returns one and its required meta-data is non-empty. The channel from
     * assets may be empty and is passed on as is.
     */
    public void init(Context context) {
        this.context = context;
        gdtTracker = TrackerProvider.getGdtTracker();
        String gdtSetId = DeviceUtils.getManifestMetaData(context, "gdt_action_set_id");
        String gdtKey = DeviceUtils.getManifestMetaData(context, "gdt_action_secret_key");
        if (gdtTracker != null && !TextUtils.isEmpty(gdtSetId) && !TextUtils.isEmpty(gdtKey)) {
            gdtTracker.init(context, gdtSetId, gdtKey);
        }
        toutiaoTracker = TrackerProvider.getToutiaoTracker();
        String ttAppId = DeviceUtils.getManifestMetaData(context, "toutiao_appid");
        String ttChannel = DeviceUtils.getChannelFromAssets(context);
        if (toutiaoTracker != null && !TextUtils.isEmpty(ttAppId)) {
            toutiaoTracker.init(context, ttAppId, ttChannel);
        }
    }

    public ToutiaoTracker getToutiaoTracker() {
        return toutiaoTracker;
    }

}
