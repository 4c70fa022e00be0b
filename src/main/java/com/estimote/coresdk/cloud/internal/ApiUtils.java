/*
 * Builds values the cloud client takes from the Android environment: the SDK's private
 * SharedPreferences file and a User-Agent header string. userAgent combines the app name, a device
 * name, the Android release and EstimoteSDK.VERSION. The app name falls back to the package name
 * when there is no label resource or the label cannot be encoded as ASCII. That ASCII check uses
 * one static encoder shared by all callers.
 */
package com.estimote.coresdk.cloud.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.estimote.coresdk.common.config.EstimoteSDK;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class ApiUtils {

    static private final String ENCODING = "ASCII";
    static private final CharsetEncoder encoder = Charset.forName(ENCODING).newEncoder();

    static private final String SHARED_PREFS_NAME = "estimote";

    /**
     * Each call uses the same file name, so values stored through one call are visible through any
     * other call in the app.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String userAgent(Context context) {
        return String.format("%s (%s; Android %s) EstimoteAndroidSDK/%s like EstimoteSDK/4.12.0",
                getApplicationName(context), getDeviceName(), Build.VERSION.RELEASE, EstimoteSDK.VERSION);
    }

    private static String getApplicationName(Context context) {
        String applicationName;
        // A labelRes of 0 means there is no label resource, so getString is skipped and the
        // package name is used.
        if (context.getApplicationInfo().labelRes != 0) {
            applicationName = context.getString(context.getApplicationInfo().labelRes);
            // A label containing an accented letter fails the ASCII check, and the package name is
            // sent instead.
            if (isProperlyEncoded(applicationName)) {
                return applicationName;
            }
        }

        // Either the application has no label,
        // or it has one with characters that cannot be properly encoded
        // in the User-Agent header

        return context.getPackageName();
    }

    static boolean isProperlyEncoded(String applicationName) {
        return encoder.canEncode(applicationName);
    }

    private static String getDeviceName() {
        // Avoids naming the maker twice. MANUFACTURER "Acme" with MODEL "Acme X1" gives "Acme X1",
        // and with MODEL "X1" it also gives "Acme X1". The prefix test is case-sensitive.
        if (Build.MODEL.startsWith(Build.MANUFACTURER)) {
            return Build.MODEL;
        } else {
            return Build.MANUFACTURER + " " + Build.MODEL;
        }
    }

}
