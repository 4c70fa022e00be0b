/*
 * Coordinates bulk updates of devices found by scanning. After start, each batch passed to
 * onDevicesFound is checked against the configured timeout and then handed to the cloud module.
 * The cloud module reports the owned devices and the subset that needs updating; that subset is
 * marked pending and passed to the update module, whose listener turns update progress into status
 * changes on the caller's callback. Owned devices are time-stamped in lastSeenDevices, and any
 * device not reported for more than 20 seconds is announced as out of range and forgotten. start
 * must be called first, because it stores the callback and the start time that every later path
 * uses.
 */
package com.estimote.mgmtsdk.feature.bulk_updater;

import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.internal.time.SystemTime;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Default implementation of the {@link BulkUpdater}.
 */
class EstimoteBulkUpdater implements BulkUpdater {

  private static final boolean DBG = true;
  /**
   * The window after which an owned device that is missing from the cloud module's owned list is
   * reported as out of range.
   */
  private static final long DEVICE_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(20);

  private final SystemTime timer;
  private final BulkUpdaterUpdateModule updateModule;
  private final BulkUpdaterCloudModule cloudModule;
  /**
   * Maps each owned device to the epoch time it was last reported; lookups rely on
   * ConfigurableDevice equality.
   */
  private final Map<ConfigurableDevice, Long> lastSeenDevices;
  private boolean isStarted = false;
  private BulkUpdaterConfiguration configuration;
  private BulkUpdaterCallback callback;
  /**
   * Epoch time of the last start call, used as the base for the overall timeout.
   */
  private long startTime = 0L;

  EstimoteBulkUpdater(InternalEstimoteCloud internalEstimoteCloud,
                      SystemTime systemTime,
                      DeviceConnectionProvider deviceConnectionProvider) {
    timer = systemTime;
    lastSeenDevices = new HashMap<>();
    configuration = new BulkUpdaterConfiguration();

    cloudModule = new BulkUpdaterCloudModule(systemTime, internalEstimoteCloud, 3);
    updateModule = new BulkUpdaterUpdateModule(new UpdateStepExecutor(), deviceConnectionProvider);
  }


  EstimoteBulkUpdater(InternalEstimoteCloud internalEstimoteCloud,
                      SystemTime systemTime,
                      DeviceConnectionProvider deviceConnectionProvider,
                      BulkUpdaterUpdateModule updateModule,
                      BulkUpdaterCloudModule cloudModule) {

    timer = systemTime;
    lastSeenDevices = new HashMap<>();
    configuration = new BulkUpdaterConfiguration();

    this.cloudModule = cloudModule;
    this.updateModule = updateModule;
  }

  @Override
  public void start(BulkUpdaterCallback callback) {
    this.callback = callback;
    startTime = timer.getCurrentEpochTime();
    isStarted = true;
    // Opens the connection service; updates stay blocked until the service reports back.
    updateModule.start();
  }

  @Override
  public void stop() {
    // Only stops new batches from being processed; an update already running in the update module
    // is not cancelled here.
    isStarted = false;
  }

  @Override
  public boolean isDeviceUpdating(DeviceId deviceId) {
    return updateModule.isUpdatingDevice(deviceId);
  }

  @Override
  public void onDevicesFound(List<ConfigurableDevice> devicesInfo) {
    if (!isStarted) {
      return;
    }

    // The timeout is checked only when a scan batch arrives, so with no batches the updater does
    // not finish on its own.
    if (isTimeoutReached()) {
      L.d("Bulk updater finishing after " + configuration.getTimeout() + " ms timeout");
      stop();
      callback.onFinished();
      return;
    }

    // A new cloud lookup starts only when the batch is non-empty, no device is being updated, the
    // service is connected and no earlier lookup is still in progress.
    boolean isUpdatePossible = !devicesInfo.isEmpty() && updateModule.isUpdatePossible();
    if (isUpdatePossible && !cloudModule.isFetchingData()) {
      cloudModule.filterDevicesToUpdate(devicesInfo, configuration, createCloudModuleListener());
    }
  }

  @Override
  public void destroy() {
    updateModule.destroy();
  }

  private BulkUpdaterCloudModule.Callback createCloudModuleListener() {
    return new BulkUpdaterCloudModule.Callback() {

      @Override
      public void onAllOwnedDevices(List<ConfigurableDevice> devices) {
        L.d(DBG, "Fetched info about " + devices.size() + " owned devices.");
        updateLastSeenDevices(devices);
      }

      @Override
      public void onFilteredDevicesToUpdate(List<ConfigurableDevice> devicesToUpdate) {
        L.d(DBG, "Got owned devices to update: " + devicesToUpdate.size());
        for (ConfigurableDevice device : devicesToUpdate) {
          // Every filtered device is marked pending first, and then the update module picks the
          // first of them to update.
          callback.onDeviceStatusChange(device, Status.PENDING_UPDATE, "");
        }
        updateModule.updateDevices(devicesToUpdate, configuration, createUpdateModuleListener());
      }

      @Override
      public void onError(EstimoteCloudException cloudException) {
        L.e("Bulk updater status: " + cloudException.getMessage());
        L.e("Stopping bulk update process.");
        callback.onError(cloudException);
        // The error is reported before stopping, so later batches are ignored until start is
        // called again.
        stop();
      }
    };
  }

  private BulkUpdaterUpdateModule.Listener createUpdateModuleListener() {
    return new BulkUpdaterUpdateModule.Listener() {
      @Override
      public void onStartUpdate(ConfigurableDevice device) {
        callback.onDeviceStatusChange(device, Status.UPDATING, "");
      }

      @Override
      public void onUpdateSuccess(ConfigurableDevice device) {
        // The cloud module is told about the success before the caller sees SUCCEED.
        cloudModule.notifyDeviceUpdated(device);
        callback.onDeviceStatusChange(device, Status.SUCCEED, "");
      }

      @Override
      public void onUpdateFailure(ConfigurableDevice device) {
        callback.onDeviceStatusChange(device, Status.FAILED, "");
      }
    };
  }

  private boolean isTimeoutReached() {
    // A timeout of zero disables the limit.
    if (configuration.getTimeout() == 0L) {
      return false;
    }

    // For example, started at 1000 with a 60000 ms timeout, a batch at 61000 gives an elapsed time
    // of 60000, which reaches the limit and finishes the run.
    long elapsedTime = timer.getCurrentEpochTime() - startTime;
    return elapsedTime >= configuration.getTimeout();
  }

  private void updateLastSeenDevices(List<ConfigurableDevice> newestDevices) {
    for (ConfigurableDevice newestDevice : newestDevices) {
      // Every device in the latest owned list gets the current time, replacing any earlier entry.
      lastSeenDevices.put(newestDevice, timer.getCurrentEpochTime());
    }

    Iterator<Map.Entry<ConfigurableDevice, Long>> iterator = lastSeenDevices.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<ConfigurableDevice, Long> next = iterator.next();
      // For example, a device last stamped at 5000 is dropped on a call at 25001, since 20001
      // exceeds 20000, but is kept on a call at exactly 25000.
      if (timer.getCurrentEpochTime() - next.getValue() > DEVICE_TIMEOUT_MILLIS) {
        callback.onDeviceStatusChange(next.getKey(), Status.OUT_OF_RANGE, "");
        // Removal goes through the iterator so the map can be changed during the loop.
        iterator.remove();
      }
    }
  }

  /**
   * Takes effect on the next batch, because the update module reads the configuration when an
   * update starts.
   */
  void setConfiguration(BulkUpdaterConfiguration configuration) {
    this.configuration = configuration;
  }
}
