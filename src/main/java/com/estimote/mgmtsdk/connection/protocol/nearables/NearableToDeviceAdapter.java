/*
 * Converts between the nearable info model and the cloud Device model in both directions, with
 * static methods that keep no state. toDevice builds a new Device with its own Settings, passes
 * each nearable value to the settingsMap writer registered for its SettingId, fills a Status from
 * battery and firmware data, and then runs cleanUp on the result. toNearable goes the other way:
 * it copies advertising values from the first nearable advertiser entry and turns the conditional
 * broadcasting mode back into a motion-only flag.
 */
package com.estimote.mgmtsdk.connection.protocol.nearables;

import com.estimote.coresdk.cloud.model.Color;
import com.estimote.coresdk.cloud.model.ConditionalBroadcasting;
import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.cloud.model.NearableInfo;
import com.estimote.coresdk.cloud.model.NearableInfoSettings;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

import static com.estimote.mgmtsdk.connection.strategy.sync.CloudSettingsMapping.settingsMap;

/**
 * Converts between nearable info and cloud device models.
 */
public class NearableToDeviceAdapter {

  /**
   * Null color or identifier stay null. When nearable.settings is null, the hardware revision,
   * scheme, interval, power, conditional broadcasting and Eddystone URL are not written and
   * firmwareVersion ends up null, but major, minor and uuid are still written below.
   */
  public static Device toDevice(NearableInfo nearable) {
    Device device = new Device();
    device.color = nearable.color != null ? nearable.color.toString() : null;
    device.identifier = nearable.identifier != null ? DeviceId.fromString(nearable.identifier) : null;

    Device.Settings settings = new Device.Settings();

    if (nearable.settings != null) {
      device.hardwareRevision = nearable.settings.hardware;
      // This class does not decide where a value lands inside Settings; the mapping registered in
      // settingsMap for the SettingId does.
      settingsMap.get(SettingId.NEARABLE_BROADCASTING_SCHEME).write(settings, nearable.settings.broadcastingScheme);
      settingsMap.get(SettingId.NEARABLE_INTERVAL).write(settings, nearable.settings.interval);
      settingsMap.get(SettingId.NEARABLE_TX_POWER).write(settings, nearable.settings.power);
      // Only two modes come out of this: MOTION_ONLY when motionOnlyEnabled is true, otherwise OFF.
      ConditionalBroadcasting condBc = Boolean.TRUE.equals(nearable.settings.motionOnlyEnabled) ? ConditionalBroadcasting.MOTION_ONLY : ConditionalBroadcasting.OFF;
      settingsMap.get(SettingId.CONDITIONAL_BROADCASTING).write(settings, condBc);

      settingsMap.get(SettingId.NEARABLE_EDDYSTONE_URL).write(settings, nearable.settings.eddystoneUrl);
      settingsMap.get(SettingId.NEARABLE_TX_POWER).write(settings, nearable.settings.power);
      settingsMap.get(SettingId.NEARABLE_INTERVAL).write(settings, nearable.settings.interval);
    }

    // These three writes happen outside the settings check, so identity values reach the Device
    // even when the nearable has no settings block.
    settingsMap.get(SettingId.NEARABLE_MAJOR).write(settings, nearable.major);
    settingsMap.get(SettingId.NEARABLE_MINOR).write(settings, nearable.minor);
    settingsMap.get(SettingId.NEARABLE_UUID).write(settings, nearable.uuid);

    // A Status object is always attached, even when both battery level and settings are missing,
    // so callers get a non-null status whose fields may be null.
    device.status = new Device.Status();
    device.status.batteryVoltage = nearable.batteryLevel != null ?
            nearable.batteryLevel.voltage : null;
    device.status.firmwareVersion = nearable.settings != null ?
            nearable.settings.firmware : null;

    device.settings = settings;
    // cleanUp has to run after device.settings is assigned, because it reads device.settings and
    // device.pendingSettings from the Device.
    cleanUp(device);
    return device;
  }

  /**
   * nearable.settings is created only when device.settings is non-null. For example, a Device with
   * settings but no advertisers and no generalSettings yields settings holding only hardware and
   * firmware, with major, minor and uuid left null.
   */
  public static NearableInfo toNearable(Device device) {
    NearableInfo nearable = new NearableInfo();
    nearable.name = device.shadow != null ? device.shadow.name : null;
    nearable.identifier = device.identifier != null ? device.identifier.toHexString() : null;
    nearable.color = device.color != null ? Color.fromString(device.color) : null;

    if (device.settings != null) {
      nearable.settings = new NearableInfoSettings();

      if (device.settings.advertisers != null && device.settings.advertisers.nearable != null) {
        // Only entry 0 of the nearable advertiser list is read; any further entries are ignored.
        nearable.settings.broadcastingScheme = device.settings.advertisers.nearable.get(0).broadcastingScheme;
        nearable.settings.power = device.settings.advertisers.nearable.get(0).power;
        nearable.settings.interval = device.settings.advertisers.nearable.get(0).interval;

        nearable.minor = device.settings.advertisers.nearable.get(0).minor;
        nearable.major = device.settings.advertisers.nearable.get(0).major;
        nearable.uuid = device.settings.advertisers.nearable.get(0).uuid;

        nearable.settings.eddystoneUrl = device.settings.advertisers.nearable.get(0).eddystoneUrl;
      }

      if (device.settings.generalSettings != null && device.settings.generalSettings.conditionalBroadcasting != null) {
        final ConditionalBroadcasting condBc = device.settings.generalSettings.conditionalBroadcasting;
        // Only MOTION_ONLY and OFF set motionOnlyEnabled; any other mode leaves it unset.
        switch (condBc) {
          case MOTION_ONLY:
            nearable.settings.motionOnlyEnabled = true;
            break;
          case OFF:
            nearable.settings.motionOnlyEnabled = false;
            break;
        }
      }
    }

    // nearable.settings is only assigned at the earlier branch, so this check is equivalent to
    // device.settings being non-null.
    if (nearable.settings != null) {
      nearable.settings.hardware = device.hardwareRevision;
      nearable.settings.firmware = device.status != null ? device.status.firmwareVersion : null;
    }

    return nearable;
  }

  // unused fields need to be null
  private static void cleanUp(Device device) {
    // Both the current and the pending settings get the same treatment, and either one may be
    // null. Only empty advertiser lists are replaced with null; null lists and lists with entries
    // are left as they are.
    for (Device.Settings settings : new Device.Settings[]{ device.settings, device.pendingSettings }) {
      if (settings != null && settings.advertisers != null) {
        if (settings.advertisers.eddystoneUrl != null && settings.advertisers.eddystoneUrl.isEmpty()) {
          settings.advertisers.eddystoneUrl = null;
        }
        if (settings.advertisers.eddystoneUid != null && settings.advertisers.eddystoneUid.isEmpty()) {
          settings.advertisers.eddystoneUid = null;
        }
        if (settings.advertisers.eddystoneTelemetry != null && settings.advertisers.eddystoneTelemetry.isEmpty()) {
          settings.advertisers.eddystoneTelemetry = null;
        }
        if (settings.advertisers.iBeacon != null && settings.advertisers.iBeacon.isEmpty()) {
          settings.advertisers.iBeacon = null;
        }
        if (settings.advertisers.estimoteTelemetry != null && settings.advertisers.estimoteTelemetry.isEmpty()) {
          settings.advertisers.estimoteTelemetry = null;
        }
        if (settings.advertisers.connectivity != null && settings.advertisers.connectivity.isEmpty()) {
          settings.advertisers.connectivity = null;
        }
      }
    }
  }
}
