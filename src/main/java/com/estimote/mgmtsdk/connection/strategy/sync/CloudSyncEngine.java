/*
 * Declares the cloud sync operations as methods that return nothing and report results through
 * SettingCallback. They cover fetching a device's cloud record by DeviceId, pushing a cloud Device
 * onto a connection, updating over a connection, and writing one typed setting or a batch of them.
 */
package com.estimote.mgmtsdk.connection.strategy.sync;

import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.feature.settings.DeviceSetting;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

import java.util.Map;

public interface CloudSyncEngine {

    void getDeviceSettings(DeviceId deviceId, SettingCallback<Device> cb);

    void saveSettingsToDevice(DeviceConnectionInternal deviceConnectionInternal, Device device, SettingCallback cb);

    void updateStatus(DeviceConnectionInternal deviceConnectionInternal);

    <T> void writeSetting(DeviceId deviceId, DeviceConnectionInternal connection, SettingId<T> settingId, T value,
                          SettingCallback<T> cb);

    /**
     * The batch comes in keyed by DeviceSetting, while the callback reports a map keyed by
     * SettingId.
     */
    void writeSettings(DeviceConnectionInternal connection, Map<DeviceSetting, Object> newSettings,
                       SettingCallback<Map<SettingId, Object>> cb);
}
