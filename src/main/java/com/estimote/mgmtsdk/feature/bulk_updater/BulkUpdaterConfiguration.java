/*
 * Holds the bulk updater's settings: the fetch interval (stored in milliseconds), the retry count,
 * the timeout, the firmware update flag, and an optional map of custom settings to write.
 */
package com.estimote.mgmtsdk.feature.bulk_updater;

import com.estimote.mgmtsdk.feature.settings.DeviceSetting;

import java.util.Map;
import java.util.concurrent.TimeUnit;

class BulkUpdaterConfiguration {

    private long fetchInterval;
    private int retryCount;
    private long timeout;
    private boolean withFirmwareUpdate;
    private Map<DeviceSetting, Object> optionalSettingsToWrite;

    long getFetchInterval() {
        return fetchInterval;
    }

    void setFetchInterval(long time, TimeUnit timeUnit) {
        // The interval is normalized to milliseconds, for example (5, MINUTES) becomes 300000.
        this.fetchInterval = timeUnit.toMillis(time);
    }

    int getRetryCount() {
        return retryCount;
    }

    void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    long getTimeout() {
        return timeout;
    }

    void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    boolean isWithFirmwareUpdate() {
        return withFirmwareUpdate;
    }

    void setFirmwareUpdate(boolean withFirmwareUpdate) {
        this.withFirmwareUpdate = withFirmwareUpdate;
    }

    /**
     * Returns null until setCustomSettings is called, since no builder path sets it.
     */
    Map<DeviceSetting, Object> getCustomSettingsToWrite() {
        return optionalSettingsToWrite;
    }

    void setCustomSettings(Map<DeviceSetting, Object> optionalSettingsToWrite) {
        this.optionalSettingsToWrite = optionalSettingsToWrite;
    }
}
