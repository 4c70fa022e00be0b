package com.estimote.apps.main.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.estimote.apps.main.cache.RateAppDialogCache;

/**
 * Decides when to ask the user to rate the app, from the launch count and the time of the last
 * prompt kept in {@link RateAppDialogCache}, and opens the app's store page.
 */
public class RateAppManager {

    /**
     * The prompt is due once the screen was opened this many times since the last prompt...
     */
    private static final int LAUNCHES_BEFORE_PROMPT = 5;
    /**
     * ...and at least this long after the last prompt (3 days).
     */
    private static final long TIME_BETWEEN_PROMPTS_MILLIS = 3L * 24 * 60 * 60 * 1000;

    private static final String MARKET_URI = "market://details?id=";
    private static final String STORE_WEB_URL = "https://play.google.com/store/apps/details?id=";

    private final RateAppDialogCache rateAppDialogCache;

    public RateAppManager(RateAppDialogCache rateAppDialogCache) {
        this.rateAppDialogCache = rateAppDialogCache;
    }

    /**
     * True when the user has not refused for good, has launched enough times since the last
     * prompt and that prompt is old enough. With no stored prompt the timestamp reads 0, so only
     * the launch count matters the first time.
     */
    public boolean showRateAppDialog() {
        if (rateAppDialogCache.getShowRateAppDialogNeverAgain()) {
            return false;
        }
        long sinceLastPrompt = System.currentTimeMillis() - rateAppDialogCache.getRateAppDialogTimestamp();
        return rateAppDialogCache.getAppLaunches() >= LAUNCHES_BEFORE_PROMPT
                && sinceLastPrompt >= TIME_BETWEEN_PROMPTS_MILLIS;
    }

    public void setRateAppDialogTimestamp(long timestamp) {
        rateAppDialogCache.setRateAppDialogTimestamp(timestamp);
    }

    public void showRateAppDialogNeverAgain() {
        rateAppDialogCache.setShowRateAppDialogNeverAgain();
    }

    public int getAppLaunches() {
        return rateAppDialogCache.getAppLaunches();
    }

    public void setAppLaunches(int appLaunches) {
        rateAppDialogCache.setAppLaunches(appLaunches);
    }

    /**
     * Opens the app's page in the store app, or in a browser when no store app is installed.
     */
    public void openPlayStore(Context context) {
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URI + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB_URL + packageName)));
        }
    }
}
