package com.estimote.coresdk.scanning.scheduling;

/**
 * AlarmManager is used to wake up app when scanning is in background (period between scans have passed).
 */
public interface AlarmManager {
    /**
     * Set AlarmManager's alarm to trigger after the given delay.
     * @param delayInMillis triggered in milliseconds
     */
    void setAlarm(long delayInMillis);

    /**
     * Cancel current alarm, so it's not triggered.
     */
    void cancelAlarm();
}
