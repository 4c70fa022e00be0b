/*
 * Holds SDK-wide configuration in static fields: the application context, app credentials, a
 * Google API key and three analytics flags. initialize checks and stores the context and
 * credentials, then resets the key and all three flags to their defaults. Any enable or
 * setGoogleApiKey call made before initialize is therefore overwritten, so call initialize first.
 * Getters return whatever is stored and give null for the context and credentials until initialize
 * has run. VERSION is computed once through reflection.
 */
package com.estimote.coresdk.common.config;

import android.content.Context;

import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.common.internal.utils.Preconditions;

import java.lang.reflect.Field;

/**
 * Class to configure SDK-wide options.
 */
public class EstimoteSDK {

    /**
     * Assigned when the class is first loaded, independent of initialize.
     */
    public static final String VERSION = getEstimoteSdkVersion();
    private static Context applicationContext;
    private static String appId;
    private static String appToken;
    private static String googleApiKey;
    private static boolean monitoringAnalytics;
    private static boolean rangingAnalytics;
    private static boolean gpsPositionAnalytics;

    /**
     * Calling this again replaces the context and credentials and turns every analytics flag back
     * on, discarding earlier enable choices.
     */
    public static void initialize(Context context, String appId, String appToken) {
        // All checks run before any assignment, so a null argument throws NullPointerException and
        // leaves the previously stored values unchanged.
        Preconditions.checkNotNull(context, "applicationContext == null");
        Preconditions.checkNotNull(appId, "appId == null");
        Preconditions.checkNotNull(appToken, "appToken == null");

        applicationContext = context;
        EstimoteSDK.appId = appId;
        EstimoteSDK.appToken = appToken;

        // fill default values for config
        googleApiKey = "";
        monitoringAnalytics = true;
        rangingAnalytics = true;
        gpsPositionAnalytics = true;
    }

    /**
     * Enable or disable verbose Estimote SDK logging.
     */
    public static void enableDebugLogging(boolean isEnabled) {
        // Only forwards to L; nothing is stored in this class.
        L.enableDebugLogging(isEnabled);
    }

    public static void enableMonitoringAnalytics(boolean isEnabled) {
        monitoringAnalytics = isEnabled;
    }

    public static void enableRangingAnalytics(boolean isEnabled) {
        rangingAnalytics = isEnabled;
    }

    public static void enableGpsPositioningForAnalytics(boolean isEnabled) {
        gpsPositionAnalytics = isEnabled;
    }

    /**
     * Unlike initialize, accepts null without a check.
     */
    public static void setGoogleApiKey(String googleApiKey) {
        EstimoteSDK.googleApiKey = googleApiKey;
    }

    public static boolean isMonitoringAnalyticsEnabled() {
        return monitoringAnalytics;
    }

    public static boolean isRangingAnalyticsEnabled() {
        return rangingAnalytics;
    }

    public static boolean isGpsPositionAnalyticsEnabled() {
        return gpsPositionAnalytics;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppToken() {
        return appToken;
    }

    public static String getGoogleApiKey() {
        return googleApiKey;
    }

    /**
     * Any failure, such as the class or field not existing, falls through to the fixed string
     * below.
     */
    private static String getEstimoteSdkVersion() {
        // read the version name from BuildConfig via reflection, falling back to a fixed version
        try {
            Class<?> clazz = Class.forName("com.estimote.sdk.BuildConfig");
            Field versionNameField = clazz.getField("VERSION_NAME");
            // A non-String field also falls through to the fixed string.
            if (versionNameField.getType() == String.class) {
                return (String) versionNameField.get(null);
            }
        } catch (Exception e) {
            // there was no BuildConfig at runtime
        }

        return "1.0.8";
    }
}
