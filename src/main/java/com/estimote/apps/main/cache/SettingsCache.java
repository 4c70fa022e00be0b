/*
 * Persists two flags recording whether the shake-to-configure dialog and its hint dialog have been
 * shown. Both flags live in the default SharedPreferences, and each getter reports false until its
 * setter has stored a value.
 */
package com.estimote.apps.main.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsCache {

    /**
     * Changing either key string orphans the flags already saved under it, so users would see the
     * dialogs again.
     */
    private static final String SHAKE_TO_CONFIGURE_KEY = "shake_to_connect";
    private static final String SHAKE_TO_CONFIGURE_HINT_KEY = "shake_to_connect_hint";

    private final SharedPreferences preferences;

    private SettingsCache(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static SettingsCache getCache(Context context) {
        return new SettingsCache(PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()));
    }

    /**
     * putBoolean takes a primitive, so passing null here throws NullPointerException during
     * auto-unboxing.
     */
    public void setShakeToConfigureDialogShown(Boolean shown) {
        preferences.edit().putBoolean(SHAKE_TO_CONFIGURE_KEY, shown).apply();
    }

    public Boolean wasShakeToConfigureDialogShown() {
        return preferences.getBoolean(SHAKE_TO_CONFIGURE_KEY, false);
    }

    public void setShakeToConfigureHintDialogShown(Boolean shown) {
        preferences.edit().putBoolean(SHAKE_TO_CONFIGURE_HINT_KEY, shown).apply();
    }

    public Boolean wasShakeToConfigureHintDialogShown() {
        return preferences.getBoolean(SHAKE_TO_CONFIGURE_HINT_KEY, false);
    }
}
