/*
 * Fluent builder for a bulk updater. Every constructor creates the updater right away and applies
 * the same defaults: no firmware update, 3 retries, timeout 0, and a cloud fetch interval of 5
 * minutes (300000 ms once stored). The package-private constructors inject the cloud, timer,
 * connection provider and, optionally, the update and cloud modules. Each with call changes the
 * one configuration object, and build hands it to the updater.
 */
package com.estimote.mgmtsdk.feature.bulk_updater;

import android.content.Context;

import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.common.internal.time.SystemTime;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider;

import java.util.concurrent.TimeUnit;

public class BulkUpdaterBuilder {

    private final EstimoteBulkUpdater bulkUpdater;
    private BulkUpdaterConfiguration configuration;

    /**
     * Only the application context is passed on, not the given context.
     */
    public BulkUpdaterBuilder(Context context) {
        bulkUpdater = new EstimoteBulkUpdater(InternalEstimoteCloud.getInstance(), new SystemTime(),
                new DeviceConnectionProvider(context.getApplicationContext()));

        configuration = new BulkUpdaterConfiguration();
        configuration.setFirmwareUpdate(false);
        configuration.setRetryCount(3);
        configuration.setTimeout(0);
        configuration.setFetchInterval(5, TimeUnit.MINUTES);
    }

    BulkUpdaterBuilder(InternalEstimoteCloud cloud, SystemTime timer, DeviceConnectionProvider connectionProvider) {
        bulkUpdater = new EstimoteBulkUpdater(cloud, timer, connectionProvider);

        configuration = new BulkUpdaterConfiguration();
        configuration.setFirmwareUpdate(false);
        configuration.setRetryCount(3);
        configuration.setTimeout(0);
        configuration.setFetchInterval(5, TimeUnit.MINUTES);
    }

    BulkUpdaterBuilder(InternalEstimoteCloud cloud, SystemTime timer, DeviceConnectionProvider connectionProvider,
                       BulkUpdaterUpdateModule updateModule, BulkUpdaterCloudModule cloudModule) {
        bulkUpdater = new EstimoteBulkUpdater(cloud, timer, connectionProvider, updateModule, cloudModule);

        configuration = new BulkUpdaterConfiguration();
        configuration.setFirmwareUpdate(false);
        configuration.setRetryCount(3);
        configuration.setTimeout(0);
        configuration.setFetchInterval(5, TimeUnit.MINUTES);
    }

    public BulkUpdaterBuilder withFirmwareUpdate() {
        configuration.setFirmwareUpdate(true);
        return this;
    }

    public BulkUpdaterBuilder withRetryCount(int retryCount) {
        configuration.setRetryCount(retryCount);
        return this;
    }

    public BulkUpdaterBuilder withTimeout(long timeoutInMillis) {
        configuration.setTimeout(timeoutInMillis);
        return this;
    }

    public BulkUpdaterBuilder withCloudFetchInterval(long time, TimeUnit timeUnit) {
        configuration.setFetchInterval(time, timeUnit);
        return this;
    }

    /**
     * Each call returns the same updater instance and gives it the same configuration object.
     */
    public BulkUpdater build() {
        bulkUpdater.setConfiguration(configuration);
        return bulkUpdater;
    }
}
