/*
 * Stores each device's color and nearable type in the app's default SharedPreferences. The color
 * is keyed by the bare device id and the type by the id plus "_type", so for "abc" the keys are
 * "abc" and "abc_type". Values are written as their toString text and parsed back with fromString,
 * with "Unknown" parsed when nothing is stored. Each getCache call returns a new wrapper over that
 * same shared store.
 */
package com.estimote.apps.main.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.estimote.apps.main.EstimoteAppLogger;
import com.estimote.coresdk.cloud.model.Color;
import com.estimote.coresdk.cloud.model.NearableType;

public class DeviceCache {

    private static final String TYPE_SUFFIX = "_type";

    private final SharedPreferences preferences;

    /**
     * Private, so instances come only from getCache.
     */
    private DeviceCache(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static DeviceCache getCache(Context context) {
        // Using the application context keeps any short-lived caller context out of the stored
        // preferences reference.
        return new DeviceCache(PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()));
    }

    /**
     * The getters never signal a miss, because they parse "Unknown" instead; call this first to
     * tell a stored color from the default.
     */
    public boolean isDeviceColorCached(String deviceId) {
        return preferences.contains(deviceId);
    }

    public boolean isNearableTypeCached(String deviceId) {
        return preferences.contains(deviceId + TYPE_SUFFIX);
    }

    public void saveDeviceColor(String deviceId, Color color) {
        EstimoteAppLogger.v("DeviceCache: saved device: Id: " + deviceId + ", color: " + color.toString());
        // apply queues the disk write, and later reads through the same preferences already see
        // the new value.
        preferences.edit().putString(deviceId, color.toString()).apply();
    }

    public Color getDeviceColor(String deviceId) {
        return Color.fromString(preferences.getString(deviceId, "Unknown"));
    }

    public void saveNearableType(String deviceId, NearableType nearableType) {
        EstimoteAppLogger.v("DeviceCache: Saved nearable type: " + deviceId + ", type: " + nearableType.toString());
        preferences.edit().putString(deviceId + TYPE_SUFFIX, nearableType.toString()).apply();
    }

    public NearableType getNearableType(String deviceId) {
        return NearableType.fromString(preferences.getString(deviceId + TYPE_SUFFIX, "Unknown"));
    }

}
