/*
 * Writes one fixed value chosen at build time. reset() checks that the link is attached, then
 * passes resetValue to the write handler along with the connection's cloud sync engine and the
 * link-wrapped callback. No validation runs before the write.
 */
package com.estimote.mgmtsdk.feature.settings;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternalLink;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

/**
 * A setting that can only be put back to its reset value.
 */
public class ResetOnlySetting<T> extends ReadableDeviceSetting<T> {

  private final WriteHandler<T> writeHandler;
  /**
   * Set once by buildResetOnly; this is the only value the setting ever writes.
   */
  private final T resetValue;

  ResetOnlySetting(DeviceConnectionInternalLink connection, SettingId<T> settingId, ReadHandler<T> readHandler,
                   WriteHandler<T> writeHandler, T resetValue, boolean alwaysAvailable) {
    super(connection, settingId, readHandler, alwaysAvailable);
    this.writeHandler = writeHandler;
    this.resetValue = resetValue;
  }

  @SuppressWarnings("unchecked")
  public void reset(SettingCallback<T> callback) {
    if (!connection.isAttached()) {
      callback.onFailure(new DeviceConnectionException("Cannot write value - your DeviceConnection object was destroyed."));
      return;
    }
    DeviceConnectionInternal internal = connection.get();
    // The handler gets the sync engine exactly as the connection returns it; the defaultWrite
    // handler fails with NotConnectedException when it is null.
    writeHandler.write(this, internal, internal.getCloudSyncEngine(), resetValue, connection.wrap(callback));
  }
}
