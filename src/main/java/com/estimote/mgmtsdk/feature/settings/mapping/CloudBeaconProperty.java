/*
 * Wraps a beacon setting that lives on the device and is also recorded in cloud beacon info.
 * Reads, writes, validation, availability and version checks are all delegated to the wrapped
 * DeviceProperty. Subclasses implement decorate to copy a value into the cloud builders.
 */
package com.estimote.mgmtsdk.feature.settings.mapping;

import com.estimote.coresdk.cloud.model.BeaconInfo;
import com.estimote.coresdk.cloud.model.BeaconInfoSettings;
import com.estimote.mgmtsdk.connection.api.BeaconConnection;

public abstract class CloudBeaconProperty<T> implements Property<T> {

    protected final DeviceProperty<T> deviceProperty;


    public CloudBeaconProperty(DeviceProperty<T> deviceProperty) {
        this.deviceProperty = deviceProperty;
    }

    /**
     * A subclass puts the given value into whichever of the two builders holds that setting.
     */
    public abstract void decorate(BeaconInfo.Builder beaconInfoBuilder,
                                  BeaconInfoSettings.Builder beaconInfoSettingsBuilder,
                                  T value);

    @Override
    public String getMinimumSupportedAppVersion() {
        return deviceProperty.getMinimumSupportedAppVersion();
    }


    @Override
    public boolean isAvailable() {
        return deviceProperty.isAvailable();
    }

    @Override
    public T get() {
        return deviceProperty.get();
    }

    @Override
    public void getAsync(Callback<T> callback) {
        deviceProperty.getAsync(callback);
    }

    /**
     * Writes go straight to the device property; this class touches the cloud builders only
     * through decorate.
     */
    public void set(T value, BeaconConnection.WriteCallback callback) {
        deviceProperty.set(value, callback);
    }

    public boolean isValid(T value) {
        return this.deviceProperty.isValid(value);
    }

    public String getExpectedFormat() {
        return deviceProperty.expectFormatMessage();
    }
}
