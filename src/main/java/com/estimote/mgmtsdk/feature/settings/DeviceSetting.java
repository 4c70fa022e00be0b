/*
 * Writes one device setting. set() first checks that the link is still attached and wraps the
 * callback through it. It then validates the value, and only when the value passes does it hand it
 * to the write handler together with the connection's cloud sync engine. validate() uses the
 * custom validator if there is one, else the converter from the device's property descriptor. The
 * verdict comes back through ValidationCallback, so a validator may answer later rather than
 * inline.
 */
package com.estimote.mgmtsdk.feature.settings;

import com.estimote.mgmtsdk.common.errors.ErrorCode;
import com.estimote.mgmtsdk.common.errors.ValidationError;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.common.exceptions.InvalidSettingValueException;
import com.estimote.mgmtsdk.common.exceptions.UnsupportedSettingException;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternalLink;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyDescriptor;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

/**
 * A setting that can also be written. The value is validated first (by the setting's own
 * validator, else by its converter); a refused value fails with InvalidSettingValueException and
 * nothing is written.
 */
public class DeviceSetting<T> extends ReadableDeviceSetting<T> {

  /**
   * onSuccess means validation ran to a verdict: valid says whether the value passed, and error
   * supplies the message for a refusal. onError means the check itself could not be made.
   */
  public interface ValidationCallback {
    void onSuccess(boolean valid, ErrorCode error);

    void onError(DeviceConnectionException exception);
  }

  final WriteHandler<T> writeHandler;
  final ValueValidator<T> validator;

  DeviceSetting(DeviceConnectionInternalLink connection, SettingId<T> settingId, ReadHandler<T> readHandler,
                WriteHandler<T> writeHandler, ValueValidator<T> validator, boolean alwaysAvailable) {
    super(connection, settingId, readHandler, alwaysAvailable);
    this.writeHandler = writeHandler;
    this.validator = validator;
  }

  @SuppressWarnings("unchecked")
  public void set(final T value, SettingCallback<T> callback) {
    // A destroyed connection fails at once, on the caller's unwrapped callback.
    if (!connection.isAttached()) {
      callback.onFailure(new DeviceConnectionException("Cannot write value - your DeviceConnection object was destroyed."));
      return;
    }
    final SettingCallback<T> wrapped = connection.wrap(callback);
    // A setting built without write() or defaultWrite() has no handler, so it fails here before
    // any validation.
    if (writeHandler == null) {
      wrapped.onFailure(new DeviceConnectionException("Setting " + settingId + " cannot be written"));
      return;
    }
    // The internal connection is fetched once, so validation and the later write use the same
    // object.
    final DeviceConnectionInternal internal = connection.get();
    validate(internal, value, new ValidationCallback() {
      @Override
      public void onSuccess(boolean valid, ErrorCode error) {
        if (valid) {
          writeHandler.write(DeviceSetting.this, internal, internal.getCloudSyncEngine(), value, wrapped);
        } else if (error != null && error.getMessage() != null && !error.getMessage().isEmpty()) {
          wrapped.onFailure(new InvalidSettingValueException(error));
        } else {
          wrapped.onFailure(new InvalidSettingValueException(settingId, value));
        }
      }

      @Override
      public void onError(DeviceConnectionException exception) {
        wrapped.onFailure(exception);
      }
    });
  }

  private void validate(DeviceConnectionInternal internal, T value, ValidationCallback callback) {
    PropertyDescriptor<T> descriptor = internal.getPropertyDescriptor(settingId);
    // The custom validator is checked first, so a setting with no descriptor can still be
    // validated. Without a validator, a missing descriptor means the device lacks the setting, and
    // a descriptor without a converter accepts any value.
    if (validator != null) {
      validator.isValid(value, descriptor, callback);
    } else if (descriptor == null) {
      callback.onError(new UnsupportedSettingException(settingId));
    } else if (descriptor.converter == null || descriptor.converter.isValid(value)) {
      // Code 0 and an empty message go with a pass; set() ignores error when valid is true.
      callback.onSuccess(true, new ValidationError(0, ""));
    } else {
      callback.onSuccess(false, new ValidationError(0, descriptor.converter.expectFormatMessage()));
    }
  }
}
