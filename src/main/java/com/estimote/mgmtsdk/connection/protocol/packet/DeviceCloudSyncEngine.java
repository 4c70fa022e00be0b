/*
 * Keeps a device's settings and status in step with its cloud record. Settings that have a cloud
 * mapping for the device type go to the cloud first and reach the device only after that sync
 * succeeds; settings without a mapping go straight to the device. Each successful device write of
 * a mapped setting is also added to a request buffer tied to this device. A status update reads a
 * fixed group of device readings, pushes them to the cloud and, when the device has stored event
 * logs, reads them one at a time, uploads them and then sets the device's log counter back to
 * zero. All device and cloud work is asynchronous and chained through nested callbacks.
 */
package com.estimote.mgmtsdk.connection.protocol.packet;

import android.content.Context;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.cloud.model.FirmwareErrorReport;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.repackaged.android_21.ByteUtils;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.common.exceptions.UnsupportedSettingException;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.connection.strategy.sync.CloudSettingsMapping;
import com.estimote.mgmtsdk.connection.strategy.sync.CloudSettingsMappingFactory;
import com.estimote.mgmtsdk.connection.strategy.sync.CloudSyncEngine;
import com.estimote.mgmtsdk.connection.strategy.sync.SettingRequestBuffer;
import com.estimote.mgmtsdk.feature.settings.DeviceSetting;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.SharedCallback;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;
import com.estimote.mgmtsdk.feature.settings.mapping.Version;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance serves one device, given to the constructor, and holds the cloud settings mapping
 * for that device's type.
 */
public class DeviceCloudSyncEngine implements CloudSyncEngine {

  /**
   * Filled once in the static block and shared by every instance; updateStatus passes it as the
   * list of settings to read.
   */
  private static List<SettingId> statusSettings = new ArrayList<>();
  private InternalEstimoteCloud internalEstimoteCloud;
  private DeviceId deviceId;

  /**
   * Maps each cloud-backed setting to an accessor that reads or writes its value in a
   * Device.Settings object. A setting with no entry here is handled only on the device.
   */
  public Map<SettingId, CloudSettingsMapping.Accessor> settingsMap;
  /**
   * Built for this engine's own device id and given an entry after each successful device write of
   * a mapped setting.
   */
  protected final SettingRequestBuffer requestBuffer;

  static {
    // The last three entries are read so that updateStatus can decide whether to upload event logs
    // and tag them with firmware commit hashes.
    statusSettings.add(SettingId.BATTERY_VOLTAGE_VALUE);
    statusSettings.add(SettingId.BATTERY_PERCENTAGE_VALUE);
    statusSettings.add(SettingId.UPTIME_IN_SECONDS);
    statusSettings.add(SettingId.APPLICATION_VERSION);
    statusSettings.add(SettingId.EVENT_LOG_COUNT);
    statusSettings.add(SettingId.APPLICATION_GIT_COMMIT_HASH);
    statusSettings.add(SettingId.BOOTLOADER_GIT_COMMIT_HASH);
  }

  /**
   * Only the device's id and type are kept: the id names the cloud record and the type selects the
   * settings mapping.
   */
  public DeviceCloudSyncEngine(Context context, ConfigurableDevice device,
                               InternalEstimoteCloud internalEstimoteCloud) {
    this.internalEstimoteCloud = internalEstimoteCloud;
    this.deviceId = device.deviceId;
    this.settingsMap = CloudSettingsMappingFactory.createCloudSettingsMapping(device.type);
    requestBuffer = new SettingRequestBuffer(this.deviceId);
  }

  /**
   * Writes every mapped value found in the given cloud Device to the connected device, plus the
   * current UTC time when the device supports it. The caller's callback gets onSuccess(null)
   * exactly once, even when some or all writes fail; failed settings are only logged.
   */
  @Override
  public void saveSettingsToDevice(final DeviceConnectionInternal deviceConnectionInternal,
                                   Device device, final SettingCallback settingCallback) {
    L.d("Saving settings to device");
    // Pending settings are read after the current settings, so a pending value overrides the
    // current value for the same setting.
    final Map<SettingId, Object> dataToSave = prepareAvailableSettingsToSave(device, deviceConnectionInternal);
    // With nothing to write, the callback finishes at once, because the counter below would never
    // reach zero.
    if(dataToSave.isEmpty()) {
      settingCallback.onSuccess(null);
      return;
    }

    // Reports success once every write has finished, whether it succeeded or failed
    final SettingCallback callback = new SettingCallback() {
      // Starts at the number of writes. For three settings it goes 3, 2, 1, 0, and the caller is
      // told only on the third reply.
      int counter = dataToSave.size();
      @Override
      public void onSuccess(Object value) {
        counter--;
        if(counter <= 0) {
          settingCallback.onSuccess(null);
        }
      }

      @Override
      public void onFailure(DeviceConnectionException exception) {
        counter--;
        if(counter <=0) {
          settingCallback.onSuccess(null);
        }
      }
    };

    for (final Map.Entry<SettingId, Object> entry : dataToSave.entrySet()) {
      deviceConnectionInternal.writeSetting(entry.getKey(), entry.getValue(), new SettingCallback() {
        @Override
        public void onSuccess(Object value) {
          // UTC_TIME also passes through here; it is added to the buffer only if the mapping has
          // an accessor for it.
          CloudSettingsMapping.Accessor accessor =
              settingsMap.get(entry.getKey());
          if (accessor != null) {
            requestBuffer.addCloudNotify(accessor,
                entry.getValue());
          }
          callback.onSuccess(value);
        }

        @Override
        public void onFailure(DeviceConnectionException exception) {
          L.w("Unable to synchronise setting: " + entry.getKey() + " Reason: " + exception.getMessage());
          callback.onFailure(exception);
        }
      });
    }
  }

  /**
   * Does not report back to any caller; both the cloud sync and the event log upload only log
   * their outcome.
   */
  @Override
  public void updateStatus(final DeviceConnectionInternal deviceConnectionInternal) {
    deviceConnectionInternal.readSettings(statusSettings, new SettingCallback<Map<SettingId, Object>>() {
      @Override
      public void onSuccess(Map<SettingId, Object> values) {
        // Returns before anything is sent to the cloud, so no event logs are read in this case
        // either.
        if(values.isEmpty()) {
          L.d("No values was read from device. Skipping status update.");
          return;
        }
        final Device device = new Device();
        device.identifier = deviceId;
        device.status = new Device.Status();
        // Absent readings stay null in the new Device. For example, a battery percentage of 87 is
        // stored as 87.0f, and the uptime in seconds is stored as the clock offset.
        device.status.batteryVoltage = SettingId.BATTERY_VOLTAGE_VALUE.get(values, null);
        Integer percentage = SettingId.BATTERY_PERCENTAGE_VALUE.get(values, null);
        if(percentage != null) device.status.batteryPercentage = percentage.floatValue();
        Version version = SettingId.APPLICATION_VERSION.get(values, null);
        if(version != null) device.status.firmwareVersion = version.toString();
        device.status.clockOffset =
            SettingId.UPTIME_IN_SECONDS.get(values, null);
        // Only status is filled here, so cleanUp has no advertisers to clear; it is called the
        // same way before every cloud sync.
        cleanUp(device);
        internalEstimoteCloud.synchronizeDeviceSettings(device, new CloudCallback<Device>() {
          @Override
          public void success(Device result) {
            L.d("Device status updated");
          }

          @Override
          public void failure(EstimoteCloudException exception) {
            L.e("Device status update failed", exception);
          }
        });

        // The event log step starts right after the status sync is sent, without waiting for its
        // reply.
        Integer eventLogNumber = (Integer) values.get(SettingId.EVENT_LOG_COUNT);

        // Commit hashes that were not read are passed on as null and end up in each report as
        // null.
        if (eventLogNumber != null && eventLogNumber > 0) {
          String gitCommitHash = (String) values.get(SettingId.APPLICATION_GIT_COMMIT_HASH);
          String gitBootloaderCommitHash = (String) values.get(SettingId.BOOTLOADER_GIT_COMMIT_HASH);
          updateEventLog(deviceConnectionInternal, gitCommitHash, gitBootloaderCommitHash);
        }
      }

      @Override
      public void onFailure(DeviceConnectionException exception) {
        L.e("Unable to notify about status.");
      }
    });
  }

  /**
   * Starts with an empty list that the recursive reads below fill.
   */
  private void updateEventLog(DeviceConnectionInternal deviceConnectionInternal, String gitCommitHash, String gitBootloaderCommitHash) {
    updateEventLogInternal(new ArrayList<String>(), deviceId, deviceConnectionInternal, gitCommitHash, gitBootloaderCommitHash);
  }

  /**
   * Reads the log counter again from the device instead of reusing the value from the status read,
   * and stops silently when it is zero or below.
   */
  private void updateEventLogInternal(final List<String> eventLogs, final DeviceId deviceId, final DeviceConnectionInternal deviceConnectionInternal, final String gitCommitHash, final String gitBootloaderCommitHash) {
    deviceConnectionInternal.readSetting(SettingId.EVENT_LOG_COUNT, new SettingCallback<Integer>() {

      @Override
      public void onSuccess(Integer eventLogsAmount) {
        L.d("EventLog count: " + eventLogsAmount);
        if (eventLogsAmount <= 0) {
          return;
        }
        readEventLogs(eventLogs, deviceId, deviceConnectionInternal, gitCommitHash, gitBootloaderCommitHash, eventLogsAmount);
      }

      @Override
      public void onFailure(DeviceConnectionException exception) {
        L.e("Unable to read all event logs.", exception);
      }
    });
  }

  /**
   * Each read of EVENT_LOG returns one log, so this method calls itself once per log. With a count
   * of 3 the list grows to sizes 1, 2 and 3, and the third reply triggers the upload. A failed
   * read ends the chain without sending anything.
   */
  private void readEventLogs(final List<String> eventLogs,
                             final DeviceId deviceId,
                             final DeviceConnectionInternal deviceConnectionInternal,
                             final String gitCommitHash,
                             final String gitBootloaderCommitHash,
                             final int eventLogsAmount) {
    deviceConnectionInternal.readSetting(SettingId.EVENT_LOG, new SettingCallback<byte[]>() {

      @Override
      public void onSuccess(byte[] eventLogBytes) {
        // Each log is sent to the cloud as a hex string of its raw bytes.
        final String eventLog = ByteUtils.byteArrayToHexString(eventLogBytes);
        L.d("eventLog hex string: " + eventLog);
        eventLogs.add(eventLog);
        if (eventLogs.size() != eventLogsAmount) {
          readEventLogs(eventLogs, deviceId, deviceConnectionInternal, gitCommitHash, gitBootloaderCommitHash, eventLogsAmount);
        } else {
          sendEventLogs(eventLogs, deviceId, deviceConnectionInternal, gitCommitHash, gitBootloaderCommitHash);
        }
      }

      @Override
      public void onFailure(DeviceConnectionException exception) {
        L.e("Unable to read all event logs.", exception);
      }
    });
  }

  /**
   * Every log becomes a separate report carrying the same pair of commit hashes.
   */
  private void sendEventLogs(final List<String> eventLogs, final DeviceId deviceId, final DeviceConnectionInternal connection, String gitCommitHash, String gitBootloaderCommitHash) {
    List<FirmwareErrorReport> eventLogsList = new ArrayList<>();
    for (String log : eventLogs) {
      eventLogsList.add(new FirmwareErrorReport(log, gitCommitHash, gitBootloaderCommitHash));
    }
    internalEstimoteCloud.sendEvents(deviceId, eventLogsList, new CloudCallback<Void>() {
      @Override
      public void success(Void result) {
        L.d("Estilogs sent successfully!");
        // The counter is cleared only after the cloud accepts the logs, so a failed upload leaves
        // it set and the logs are read again on a later status update.
        clearEventLogCountRegister(connection);
      }

      @Override
      public void failure(EstimoteCloudException exception) {
        L.e("Failed to send logs." + exception.getMessage());
      }
    });
  }

  /**
   * Writes zero to the counter register; the result is only logged.
   */
  private void clearEventLogCountRegister(final DeviceConnectionInternal deviceConnectionInternal) {
    deviceConnectionInternal.writeSetting(SettingId.EVENT_LOG_COUNT, 0, new SettingCallback<Integer>() {
      @Override
      public void onSuccess(Integer object) {
        L.d("EVENT_LOG_COUNT register cleared");
      }

      @Override
      public void onFailure(DeviceConnectionException exception) {
        L.e("Failed to clear EVENT_LOG_COUNT register + " + exception.getMessage());
      }
    });
  }

  /**
   * Passes the cloud record straight through. On failure the exception is built with this engine's
   * deviceId field rather than the deviceId parameter.
   */
  @Override
  public void getDeviceSettings(DeviceId deviceId, final SettingCallback<Device> callback){
    internalEstimoteCloud.getDeviceSettings(deviceId, new CloudCallback<Device>() {
      @Override
      public void success(Device result) {
        callback.onSuccess(result);
      }

      @Override
      public void failure(EstimoteCloudException exception) {
        callback.onFailure(DeviceConnectionException.fromCloudException(DeviceCloudSyncEngine.this.deviceId, exception));
      }
    });
  }

  /**
   * For a mapped setting the order is: update the cloud record, then write the device, then fetch
   * the cloud record and apply its pending settings to the device. After the device write
   * succeeds, the callback always gets onSuccess with the value the device returned, even if the
   * later fetch or writes fail.
   */
  @Override
  public <T> void writeSetting(final DeviceId deviceId,
                               final DeviceConnectionInternal deviceConnectionInternal,
                               final SettingId<T> settingId, final T value,
                               final SettingCallback<T> callback) {
    // Checked before anything is sent to the cloud, so an unsupported setting never reaches the
    // cloud record.
    if(!deviceConnectionInternal.isSettingAvailable(settingId)) {
      callback.onFailure(new UnsupportedSettingException(settingId));
      return;
    }
    final Device device = new Device();
    device.pendingSettings = new Device.Settings();
    device.identifier = deviceId;

    // Only this one value is written into pendingSettings, so the sync carries a single pending
    // change.
    CloudSettingsMapping.Accessor accessor = settingsMap.get(settingId);
    if (accessor != null) {
      accessor.write(device.pendingSettings, value);
      cleanUp(device);
      internalEstimoteCloud.synchronizeDeviceSettings(device, new CloudCallback<Device>() {
        @Override
        public void success(Device result) {
          // A failed device write here is reported as a failure even though the cloud record has
          // already been updated.
          writeSettingToDevice(deviceConnectionInternal, deviceId, settingId, value, new SettingCallback<T>() {
            @Override
            public void onSuccess(final T object) {
              // Fetching the record again picks up any other pending settings the cloud holds;
              // populateSettings keeps only values that are set and that the device supports.
              internalEstimoteCloud.getDeviceSettings(deviceId, new CloudCallback<Device>() {
                @Override
                public void success(Device result) {
                  Map<SettingId, Object> settingsMap = new LinkedHashMap<SettingId, Object>();
                  populateSettings(deviceConnectionInternal, settingsMap, result.pendingSettings);
                  writeSettingsToDevice(deviceConnectionInternal, settingsMap, new SettingCallback() {

                    @Override
                    public void onSuccess(Object writeResult) {
                      callback.onSuccess(object);
                    }

                    @Override
                    public void onFailure(DeviceConnectionException exception) {
                      L.e(exception.getMessage());
                      callback.onSuccess(object);
                    }
                  });
                }

                @Override
                public void failure(EstimoteCloudException exception) {
                  callback.onSuccess(object);
                }
              });
            }

            @Override
            public void onFailure(DeviceConnectionException exception) {
              callback.onFailure(exception);
            }
          });
        }

        @Override
        public void failure(EstimoteCloudException exception) {
          callback.onFailure(DeviceConnectionException.fromCloudException(deviceId, exception));
        }
      });
    } else {
      // Settings with no cloud mapping skip the cloud entirely and report through the caller's
      // callback unchanged.
      deviceConnectionInternal.writeSetting(settingId, value, callback);
    }
  }

  /**
   * Wraps a single device write so that a successful value is added to the request buffer before
   * the caller hears about it.
   */
  private <T> void writeSettingToDevice(final DeviceConnectionInternal deviceConnectionInternal,
                                        final DeviceId deviceId,
                                        final SettingId<T> settingId,
                                        final T value,
                                        final SettingCallback<T> callback) {
    deviceConnectionInternal.writeSetting(settingId, value, new SettingCallback<T>() {
      @Override
      public void onSuccess(T object) {
        CloudSettingsMapping.Accessor accessor = settingsMap.get(settingId);
        if (accessor != null) {
          requestBuffer.addCloudNotify(accessor, object);
        }
        callback.onSuccess(object);
      }

      @Override
      public void onFailure(DeviceConnectionException exception) {
        callback.onFailure(exception);
      }
    });
  }

  /**
   * Each entry takes one of three routes: mapped settings are collected and written after one
   * combined cloud sync; supported unmapped settings are written to the device at once; anything
   * else goes through the DeviceSetting's own set method. Every route reports through a callback
   * created from the same SharedCallback, which wraps the caller's callback.
   */
  @Override
  public void writeSettings(final DeviceConnectionInternal deviceConnectionInternal, Map<DeviceSetting, Object> map,
                            final SettingCallback<Map<SettingId, Object>> callback) {
    final Device device = new Device();
    device.identifier = deviceId;
    device.pendingSettings = new Device.Settings();

    final SharedCallback sharedCallback = new SharedCallback(callback);
    // This callback is completed at the end, after the cloud sync and mapped writes when needed.
    final SettingCallback sharedSettingCallback = sharedCallback.createCallback();

    // Set when at least one entry has a mapping, and so decides whether a cloud sync happens at
    // all.
    boolean writeCloud = false;
    final Map<SettingId, Object> settingsToSave = new HashMap<>();

    for (Map.Entry<DeviceSetting, Object> entry : map.entrySet()) {
      CloudSettingsMapping.Accessor accessor = settingsMap.get(entry.getKey().getId());
      if (accessor != null) {
        accessor.write(device.pendingSettings, entry.getValue());
        settingsToSave.put(entry.getKey().getId(), entry.getValue());
        writeCloud = true;
      } else if(deviceConnectionInternal.isSettingAvailable(entry.getKey().getId())) {
        // These writes start inside the loop, before the cloud sync of the mapped settings is even
        // sent.
        deviceConnectionInternal.writeSetting(entry.getKey().getId(), entry.getValue(), sharedCallback.createCallback());
      } else {
        // Used for settings the connection reports as unavailable; the DeviceSetting decides how
        // to handle them.
        entry.getKey().set(entry.getValue(), sharedCallback.createCallback());
      }
    }

    if(writeCloud) {
      cleanUp(device);
      internalEstimoteCloud.synchronizeDeviceSettings(device, new CloudCallback<Device>() {
        @Override
        public void success(Device result) {
          // Mapped settings reach the device only after the cloud sync succeeds. Their writes
          // report through sharedCallback together with the direct writes.
          writeSettingsToDevice(deviceConnectionInternal, settingsToSave, sharedSettingCallback);
        }

        @Override
        public void failure(EstimoteCloudException exception) {
          sharedSettingCallback.onFailure(DeviceConnectionException.fromCloudException(deviceId, exception));
        }
      });
    } else {
      // With no mapped settings, the callback set aside for the cloud step is completed at once,
      // so only the direct writes remain.
      sharedSettingCallback.onSuccess(null);
    }

  }

  /**
   * Writes each entry to the device. Every write gets its own callback from a SharedCallback that
   * wraps filteredCallback, and an inner callback that only adds successful values to the buffer
   * or logs failures.
   */
  private void writeSettingsToDevice(DeviceConnectionInternal deviceConnectionInternal,
                                     Map<SettingId, Object> map,
                                     final SettingCallback filteredCallback
  ) {
    // An empty map completes the callback at once, because no SharedCallback would ever be created
    // to report.
    if (map.isEmpty()) {
      filteredCallback.onSuccess(null);
      return;
    }

    final SharedCallback sharedCallback = new SharedCallback(filteredCallback);

    for (final Map.Entry<SettingId, Object> entry : map.entrySet()) {

      deviceConnectionInternal.writeSetting(entry.getKey(), entry.getValue(), sharedCallback.createCallback(
          new SettingCallback() {
            @Override
            public void onSuccess(Object object) {
              CloudSettingsMapping.Accessor accessor = settingsMap.get(entry.getKey());
              if (accessor != null) {
                requestBuffer.addCloudNotify(accessor, entry.getValue());
              }
            }

            @Override
            public void onFailure(DeviceConnectionException exception) {
              L.e("Unable to save setting  " + entry.getKey() + " value "+entry.getValue());
            }
          }
      ));
    }
  }

  // Drops empty advertiser entries so they are not sent to the cloud
  private void cleanUp(Device device) {
    // Both settings and pendingSettings are checked, and either may be null, as in writeSetting,
    // which fills only pendingSettings.
    Device.Settings[] settings = new Device.Settings[]{device.settings, device.pendingSettings};
    for (Device.Settings setting : settings) {
      if (setting != null && setting.advertisers != null) {
        if (setting.advertisers.eddystoneUrl != null && setting.advertisers.eddystoneUrl.isEmpty()) {
          setting.advertisers.eddystoneUrl = null;
        }
        if (setting.advertisers.eddystoneUid != null && setting.advertisers.eddystoneUid.isEmpty()) {
          setting.advertisers.eddystoneUid = null;
        }
        if (setting.advertisers.eddystoneTelemetry != null && setting.advertisers.eddystoneTelemetry.isEmpty()) {
          setting.advertisers.eddystoneTelemetry = null;
        }
        if (setting.advertisers.iBeacon != null && setting.advertisers.iBeacon.isEmpty()) {
          setting.advertisers.iBeacon = null;
        }
        if (setting.advertisers.estimoteTelemetry != null && setting.advertisers.estimoteTelemetry.isEmpty()) {
          setting.advertisers.estimoteTelemetry = null;
        }
        if (setting.advertisers.connectivity != null && setting.advertisers.connectivity.isEmpty()) {
          setting.advertisers.connectivity = null;
        }
      }
    }
  }

  /**
   * Builds an ordered map of values to write. A value present in both settings and pendingSettings
   * keeps its first position in the LinkedHashMap but takes the pending value.
   */
  private Map<SettingId, Object> prepareAvailableSettingsToSave(Device device, DeviceConnectionInternal deviceConnectionInternal) {
    Map<SettingId, Object> settingsMap = new LinkedHashMap<>();
    populateSettings(deviceConnectionInternal, settingsMap, device.settings);
    populateSettings(deviceConnectionInternal, settingsMap, device.pendingSettings);
    // Added last, with the phone's current time at the moment the map is built.
    if(deviceConnectionInternal.isSettingAvailable(SettingId.UTC_TIME)) {
      settingsMap.put(SettingId.UTC_TIME, new Date());
    }
    return settingsMap;
  }

  /**
   * Goes through every mapped setting, not only those present in settings, and keeps values that
   * are set and supported by the connected device.
   */
  private void populateSettings(DeviceConnectionInternal deviceConnectionInternal, Map<SettingId, Object> settingsMap, Device.Settings settings) {
    for (Map.Entry<SettingId, CloudSettingsMapping.Accessor> e : this.settingsMap.entrySet()) {
        try {
          // An accessor that throws for this Settings object, for example when settings is null,
          // just causes that one setting to be skipped.
          Object value = e.getValue().read(settings);
          if (value != null && deviceConnectionInternal.isSettingAvailable(e.getKey())) {
            settingsMap.put(e.getKey(), value);
          }
        } catch (Exception ignore) {}
    }
  }
}
