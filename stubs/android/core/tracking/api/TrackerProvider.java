// Stand-in for the ad-conversion trackers' provider (core.tracking.api.TrackerProvider): hands out the logging trackers.
package core.tracking.api;

public class TrackerProvider {
    private static final LoginCallback LOGIN_CALLBACK = new LoginCallback();
    private static final ExitCallback EXIT_CALLBACK = new ExitCallback();

    public static LoginCallback getLoginCallback() {
        return LOGIN_CALLBACK;
    }

    public static ExitCallback getExitCallback() {
        return EXIT_CALLBACK;
    }
}
