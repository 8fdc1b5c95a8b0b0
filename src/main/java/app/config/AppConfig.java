/*
 * Holds fixed build constants: a debug flag, the application id, build type, distribution channel,
 * and the numeric and text version.
 */
package app.config;

public final class AppConfig {
    public AppConfig() {
    }

    public static final boolean DEBUG = false;
    public static final String APP_ID = "com.brabevel.fyxd";
    public static final String BUILD_TYPE = "release";
    public static final String CHANNEL = "feiyuexiandian";
    public static final int VERSION_CODE = 60;
    public static final String VERSION_NAME = "1.0.60";
}
