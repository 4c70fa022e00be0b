package com.estimote.mgmtsdk.feature.settings;

import com.estimote.mgmtsdk.common.exceptions.NotConnectedException;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternalLink;
import com.estimote.mgmtsdk.connection.strategy.sync.CloudSyncEngine;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

/**
 * Makes the setting objects of one DeviceConnection:
 * {@code newBuilder(id).defaultRead().defaultWrite().build()}, or with the setting's own read and
 * write handlers and validator.
 */
public class DeviceSettingBuilder {

  public final DeviceConnectionInternalLink connection;

  public DeviceSettingBuilder(DeviceConnectionInternalLink connection) {
    this.connection = connection;
  }

  public SettingsEditor getEditor() {
    return new SettingsEditor(connection);
  }

  public <T> Builder<T> newBuilder(SettingId<T> settingId) {
    return new Builder<>(settingId);
  }

  public class Builder<T> {
    private final SettingId settingId;
    private ReadHandler readHandler;
    private WriteHandler writeHandler;
    private ValueValidator validator;
    private boolean alwaysAvailable;

    Builder(SettingId<T> settingId) {
      this.settingId = settingId;
    }

    /**
     * Reads the device's value through the connection.
     */
    public Builder<T> defaultRead() {
      readHandler = new ReadHandler<T>() {
        @Override
        public void read(ReadableDeviceSetting<T> setting, DeviceConnectionInternal connection, SettingCallback<T> callback) {
          connection.readSetting(setting.getId(), callback);
        }
      };
      return this;
    }

    /**
     * Writes through the cloud sync engine, which keeps the cloud's copy of the setting in step.
     */
    public Builder<T> defaultWrite() {
      writeHandler = new WriteHandler<T>() {
        @Override
        public void write(ReadableDeviceSetting<T> setting, DeviceConnectionInternal connection,
                          CloudSyncEngine cloudSyncEngine, T value, SettingCallback<T> callback) {
          if (cloudSyncEngine == null) {
            callback.onFailure(new NotConnectedException(connection.getDevice()));
            return;
          }
          cloudSyncEngine.writeSetting(connection.getDevice().deviceId, connection, setting.getId(), value, callback);
        }
      };
      return this;
    }

    /**
     * The handler's value type becomes the setting's (a setting may present a register in another
     * type, e.g. one GPIO pin of the port byte).
     */
    @SuppressWarnings("unchecked")
    public <V> Builder<V> read(ReadHandler<V> readHandler) {
      this.readHandler = readHandler;
      return (Builder<V>) (Builder) this;
    }

    @SuppressWarnings("unchecked")
    public <V> Builder<V> write(WriteHandler<V> writeHandler) {
      this.writeHandler = writeHandler;
      return (Builder<V>) (Builder) this;
    }

    public Builder<T> customValueValidation(ValueValidator<T> validator) {
      this.validator = validator;
      return this;
    }

    /**
     * For settings kept outside the device (in the cloud): available whatever its firmware.
     */
    public Builder<T> alwaysAvailable() {
      alwaysAvailable = true;
      return this;
    }

    @SuppressWarnings("unchecked")
    public DeviceSetting<T> build() {
      return new DeviceSetting<T>(connection, settingId, readHandler, writeHandler, validator, alwaysAvailable);
    }

    @SuppressWarnings("unchecked")
    public ReadableDeviceSetting<T> buildReadOnly() {
      return new ReadableDeviceSetting<T>(connection, settingId, readHandler, alwaysAvailable);
    }

    @SuppressWarnings("unchecked")
    public NotifiableDeviceSetting<T> buildNotifiable() {
      return new NotifiableDeviceSetting<T>(connection, settingId, readHandler, alwaysAvailable);
    }

    @SuppressWarnings("unchecked")
    public ResetOnlySetting<T> buildResetOnly(T resetValue) {
      return new ResetOnlySetting<T>(connection, settingId, readHandler, writeHandler, resetValue, alwaysAvailable);
    }

    public StorageManager buildStorage() {
      return new StorageManagerImpl(DeviceSettingBuilder.this);
    }
  }
}
