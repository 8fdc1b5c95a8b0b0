// Stand-in for the ad-conversion trackers' provider (core.tracking.api.TrackerProvider): hands out the logging trackers.
package core.tracking.api;

public class TrackerProvider {
    private static final GdtTracker GDT_TRACKER = new GdtTracker();
    private static final ToutiaoTracker TOUTIAO_TRACKER = new ToutiaoTracker();

    public static GdtTracker getGdtTracker() {
        return GDT_TRACKER;
    }

    public static ToutiaoTracker getToutiaoTracker() {
        return TOUTIAO_TRACKER;
    }
}
