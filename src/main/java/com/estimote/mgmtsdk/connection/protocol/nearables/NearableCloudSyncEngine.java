/*
 * Keeps a nearable's settings in step between the device connection and a cloud record.
 * writeSetting and writeSettings send values that have a cloud accessor to the cloud first and to
 * the device only after the cloud accepts them; unmapped values go straight to the device. Each
 * successful device write is added to the shared notifySettings record, which notifyCloud then
 * pushes. saveSettingsToDevice works the other way: values present in a cloud Device are written
 * to the device, and mapped settings the cloud leaves null are read from the device and pushed up.
 * Each PendingCloudRequest lets only one sync run at a time and folds changes that arrive
 * meanwhile into one follow-up call.
 */
package com.estimote.mgmtsdk.connection.protocol.nearables;

import android.content.Context;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.cloud.model.NearableInfo;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.DeviceType;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.common.exceptions.UnsupportedSettingException;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.connection.strategy.sync.CloudSettingsMapping;
import com.estimote.mgmtsdk.connection.strategy.sync.CloudSettingsMappingFactory;
import com.estimote.mgmtsdk.connection.strategy.sync.CloudSyncEngine;
import com.estimote.mgmtsdk.feature.settings.DeviceSetting;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.SharedCallback;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NearableCloudSyncEngine implements CloudSyncEngine {

    private Context context;
    private DeviceId deviceId;
    /**
     * Request flags shared by the notifyCloud calls of writeSettingToDevice and
     * writeSettingsToDevice, so their syncs form one serialized chain.
     */
    private PendingCloudRequest cloudRequest;
    /**
     * Collects every value written to the device through the write methods; it starts with only
     * the identifier and empty settings, and each notify sends the whole collected set.
     */
    private Device notifySettings;

    /**
     * Accessor per setting id for the NEARABLE type; a setting with no entry is never sent to the
     * cloud by these methods.
     */
    public Map<SettingId, CloudSettingsMapping.Accessor> settingsMap;

    public NearableCloudSyncEngine(Context context, ConfigurableDevice nearable) {
        this.context = context;
        // The id is captured once; getDeviceSettings and notifyCloud use it rather than any id
        // passed in later.
        this.deviceId = nearable.deviceId;
        cloudRequest = new PendingCloudRequest();
        notifySettings = new Device();
        notifySettings.identifier = deviceId;
        notifySettings.settings = new Device.Settings();
        settingsMap = CloudSettingsMappingFactory.createCloudSettingsMapping(DeviceType.NEARABLE);
    }

    /**
     * Sorts mapped settings: a non-null value read from the cloud settings goes to dataToSave, a
     * null one to cloudUpdate. An accessor that throws skips that setting in both. For example, a
     * cloud record with TX power set but major null yields one write and one read.
     */
    private void populateSettings(Map<SettingId, Object> dataToSave, List<SettingId> cloudUpdate, Device.Settings settings) {
        for (Map.Entry<SettingId, CloudSettingsMapping.Accessor> entry : settingsMap.entrySet()) {
            try {
                Object value = entry.getValue().read(settings);
                if (value != null) {
                    dataToSave.put(entry.getKey(), value);
                } else {
                    cloudUpdate.add(entry.getKey());
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Calls callback once, after every issued write and read has reported back.
     */
    @Override
    public void saveSettingsToDevice(final DeviceConnectionInternal connection, Device device, final SettingCallback callback) {
        //collect all changes
        final Map<SettingId, Object> dataToSave = new LinkedHashMap<SettingId, Object>() {
            // Drops null values and settings the connection does not support, so the counter below
            // counts only writes that are actually issued; put returns the value either way.
            @Override
            public Object put(SettingId key, Object value) {
                if (value != null && connection.isSettingAvailable(key)) {
                    super.put(key, value);
                }
                return value;
            }
        };
        final List<SettingId> dataToUpdateCloudWith = new LinkedList<SettingId>() {
            // Unsupported settings are refused here, which keeps them out of both the reads and
            // the counter.
            @Override
            public boolean add(SettingId o) {
                return connection.isSettingAvailable(o) && super.add(o);
            }
        };
        L.d("Saving settings to device");

        populateSettings(dataToSave, dataToUpdateCloudWith, device.settings);

        if (!dataToSave.isEmpty() || !dataToUpdateCloudWith.isEmpty()) {
            final SettingCallback settingCallback = new SettingCallback() {
                // Starts at the number of issued operations; for example 2 writes and 1 read give
                // 3, and callback fires when the third report arrives.
                int counter = dataToSave.size() + dataToUpdateCloudWith.size();

                @Override
                public void onSuccess(Object value) {
                    counter--;
                    if (counter <= 0) {
                        callback.onSuccess(null);
                    }
                }

                @Override
                public void onFailure(DeviceConnectionException t) {
                    counter--;
                    if (counter <= 0) {
                        callback.onSuccess(null);
                    }
                }
            };
            // Writes are all issued at once; a failure is logged with its setting and value before
            // it is counted.
            for (final Map.Entry<SettingId, Object> entry : dataToSave.entrySet()) {
                connection.writeSetting(entry.getKey(), entry.getValue(), new SettingCallback() {
                    @Override
                    public void onSuccess(Object value) {
                        settingCallback.onSuccess(value);
                    }

                    @Override
                    public void onFailure(DeviceConnectionException t) {
                        L.e("Unable to save setting " + entry.getKey() + " value " + entry.getValue(), t);
                        settingCallback.onFailure(t);
                    }
                });
            }
            // A fresh flag pair for this save, so syncs from its reads chain separately from
            // cloudRequest.
            final PendingCloudRequest pendingCloudRequest = new PendingCloudRequest();
            final Device notifyDeviceInfo = new Device();
            // notifyDeviceInfo shares the caller's settings object, so values read from the device
            // are written into device.settings itself.
            notifyDeviceInfo.settings = device.settings;
            notifyDeviceInfo.identifier = device.identifier;
            //read settings and update cloud
            for (final SettingId setting : dataToUpdateCloudWith) {
                connection.readSetting(setting, new SettingCallback() {
                    @Override
                    public void onSuccess(Object value) {
                        CloudSettingsMapping.Accessor accessor = settingsMap.get(setting);
                        if (accessor != null) {
                            accessor.write(notifyDeviceInfo.settings, value);
                            // newRequest is set before notifyCloud, so even the first sync is
                            // followed by one more when it completes; reads that finish in the
                            // meantime only set the flag again and ride on that sync.
                            pendingCloudRequest.newRequest = true;
                            notifyCloud(notifyDeviceInfo, pendingCloudRequest);
                        }
                        settingCallback.onSuccess(value);
                    }

                    @Override
                    public void onFailure(DeviceConnectionException t) {
                        L.e("Unable to read setting " + setting, t);
                        settingCallback.onFailure(t);
                    }
                });
            }
        } else if (dataToUpdateCloudWith.isEmpty()) {
            // Reached when nothing is to be written or read, so success is reported with no device
            // traffic.
            callback.onSuccess(null);
        }
    }


    private InternalEstimoteCloud internalEstimoteCloud = InternalEstimoteCloud.getInstance();

    /**
     * Converts deviceInfo with toNearable at call time and syncs it under this engine's deviceId.
     * If a sync is already pending for this request object, the call does nothing. Success and
     * failure both clear pending, and if newRequest was set meanwhile the flag is reset and
     * deviceInfo is sent again with its latest contents.
     */
    private void notifyCloud(final Device deviceInfo, final PendingCloudRequest pendingCloudRequest) {
        if (!pendingCloudRequest.pending) {
            pendingCloudRequest.pending = true;
            internalEstimoteCloud.syncNearable(deviceId, NearableToDeviceAdapter.toNearable(deviceInfo), new CloudCallback<NearableInfo>() {
                @Override
                public void success(NearableInfo nearable) {
                    pendingCloudRequest.pending = false;
                    checkForNextRequest();
                }

                @Override
                public void failure(EstimoteCloudException e) {
                    // The failure is only logged; no caller hears of it, and the chain still goes
                    // on.
                    L.e(String.format("Notify failed: %s ", e.body), e);
                    pendingCloudRequest.pending = false;
                    checkForNextRequest();
                }

                private void checkForNextRequest() {
                    if (pendingCloudRequest.newRequest) {
                        pendingCloudRequest.newRequest = false;
                        notifyCloud(deviceInfo, pendingCloudRequest);
                    }
                }
            });
        }
    }

    @Override
    public void updateStatus(DeviceConnectionInternal connection) {
    }

    /**
     * Looks up the nearable by the hex form of the constructor's id, not by the deviceId argument.
     * The result is converted to a Device, and cloud errors become a DeviceConnectionException for
     * that id.
     */
    @Override
    public void getDeviceSettings(DeviceId deviceId, final SettingCallback<Device> settingCallback) {
        InternalEstimoteCloud.getInstance().fetchNearableDetails(this.deviceId.toHexString(), new CloudCallback<NearableInfo>() {
            @Override
            public void success(NearableInfo nearableInfo) {
                settingCallback.onSuccess(NearableToDeviceAdapter.toDevice(nearableInfo));
            }

            @Override
            public void failure(EstimoteCloudException e) {
                settingCallback.onFailure(DeviceConnectionException.fromCloudException(NearableCloudSyncEngine.this.deviceId, e));
            }
        });
    }

    @Override
    public <T> void writeSetting(final DeviceId deviceId,
                                 final DeviceConnectionInternal connection,
                                 final SettingId<T> settingId,
                                 final T value,
                                 final SettingCallback<T> settingCallback) {
        // Unsupported settings fail at once, before any cloud or device traffic.
        if (!connection.isSettingAvailable(settingId)) {
            settingCallback.onFailure(new UnsupportedSettingException(settingId));
            return;
        }
        // Holds only this one value, so the sync carries a single-setting record; on cloud failure
        // the device is left unwritten.
        Device data = new Device();
        data.settings = new Device.Settings();
        data.identifier = deviceId;
        CloudSettingsMapping.Accessor accessor = settingsMap.get(settingId);
        if (accessor != null) {
            // NOTE:  updates cloud before updating the device.
            accessor.write(data.settings, value);
            internalEstimoteCloud.syncNearable(deviceId, NearableToDeviceAdapter.toNearable(data), new CloudCallback<NearableInfo>() {
                @Override
                public void success(NearableInfo result) {
                    writeSettingToDevice(connection, deviceId, settingId, value, settingCallback);
                }

                @Override
                public void failure(EstimoteCloudException e) {
                    settingCallback.onFailure(DeviceConnectionException.fromCloudException(deviceId, e));
                }
            });
        } else {
            // No cloud mapping, so the value goes to the device with no sync before or after.
            connection.writeSetting(settingId, value, settingCallback);
        }
    }

    /**
     * After a successful device write, the value is merged into notifySettings and the whole set
     * is pushed on the shared cloudRequest chain. The caller gets success as soon as the device
     * accepts the value, whatever the sync outcome.
     */
    private <T> void writeSettingToDevice(final DeviceConnectionInternal connection, final DeviceId deviceId, final SettingId<T> settingId, final T value, final SettingCallback<T> settingCallback) {
        connection.writeSetting(settingId, value, new SettingCallback<T>() {
            @Override
            public void onSuccess(T value) {
                CloudSettingsMapping.Accessor accessor = settingsMap.get(settingId);
                if (accessor != null) {
                    accessor.write(notifySettings.settings, value);
                    notifyCloud(notifySettings, cloudRequest);
                }
                settingCallback.onSuccess(value);
            }

            @Override
            public void onFailure(DeviceConnectionException t) {
                settingCallback.onFailure(t);
            }
        });
    }

    @Override
    public void writeSettings(final DeviceConnectionInternal connection, Map<DeviceSetting, Object> settingsData, final SettingCallback<Map<SettingId, Object>> callback) {
        Device data = new Device();
        data.identifier = deviceId;
        // Mapped values go into pendingSettings here, whereas writeSetting fills settings.
        data.pendingSettings = new Device.Settings();
        SharedCallback sharedCallback = new SharedCallback(callback);
        // Created before the loop and used only by the cloud path, so it is one of the callbacks
        // the shared callback counts.
        final SettingCallback settingCallback = sharedCallback.createCallback();

        // Data updated in the cloud.
        final Map<SettingId, Object> cloudValues = new HashMap<>();
        boolean hasCloudValue = false;

        // Each entry goes to one of two paths: a mapped setting is queued for the cloud, and an
        // unmapped one is written to the device at once with its own shared callback.
        for (Map.Entry<DeviceSetting, Object> entry : settingsData.entrySet()) {
            CloudSettingsMapping.Accessor accessor = settingsMap.get(entry.getKey().getId());
            if (accessor != null) {
                accessor.write(data.pendingSettings, entry.getValue());
                cloudValues.put(entry.getKey().getId(), entry.getValue());
                hasCloudValue = true;
            } else {
                if (connection.isSettingAvailable(entry.getKey().getId())) {
                    connection.writeSetting(entry.getKey().getId(), entry.getValue(), sharedCallback.createCallback());
                } else {
                    connection.writeSetting(entry.getKey().getId(), entry.getValue(), sharedCallback.createCallback());
                }
            }
        }
        // Mapped values reach the device only after the cloud sync succeeds. If it fails, callback
        // gets the error and none of them is written. Both report through sharedCallback together
        // with the direct writes.
        if (hasCloudValue) {
            internalEstimoteCloud.syncNearable(deviceId, NearableToDeviceAdapter.toNearable(data), new CloudCallback<NearableInfo>() {
                @Override
                public void success(NearableInfo result) {
                    writeSettingsToDevice(connection, cloudValues, settingCallback);
                }

                @Override
                public void failure(EstimoteCloudException e) {
                    settingCallback.onFailure(DeviceConnectionException.fromCloudException(deviceId, e));
                }
            });
        } else {
            // With no mapped values, the cloud-path callback completes at once with null, and the
            // outcome rests on the direct writes.
            settingCallback.onSuccess(null);
        }
    }

    /**
     * Writes all cloud-accepted values to the device at once under a new SharedCallback that wraps
     * the caller's callback. Each per-write callback merges a successful value into notifySettings
     * and calls notifyCloud; a failed write is only logged here.
     */
    private void writeSettingsToDevice(final DeviceConnectionInternal connection, final Map<SettingId, Object> cloudValues, final SettingCallback<Map<SettingId, Object>> callback) {
        SharedCallback sharedCallback = new SharedCallback(callback);
        for (final Map.Entry<SettingId, Object> entry : cloudValues.entrySet()) {
            connection.writeSetting(entry.getKey(), entry.getValue(), sharedCallback.createCallback(new SettingCallback<Object>() {
                @Override
                public void onSuccess(Object value) {
                    CloudSettingsMapping.Accessor accessor = settingsMap.get(entry.getKey());
                    if (accessor != null) {
                        accessor.write(notifySettings.settings, value);
                    }
                    notifyCloud(notifySettings, cloudRequest);
                }

                @Override
                public void onFailure(DeviceConnectionException t) {
                    L.e("Unable to save setting  " + entry.getKey() + " value " + entry.getValue());
                }
            }));
        }
    }


    /**
     * pending means a sync is in flight; newRequest means changes arrived that the next sync must
     * carry. Both start false.
     */
    private static class PendingCloudRequest {
        boolean pending;
        boolean newRequest;
    }
}
