package com.estimote.mgmtsdk.feature.settings.mapping;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.coresdk.connection.gatt.GattError;
import com.estimote.coresdk.repackaged.maven_v3_3_3.ComparableVersion;
import com.estimote.mgmtsdk.common.exceptions.EstimoteDeviceException;
import com.estimote.mgmtsdk.connection.api.BeaconConnection;

import static com.estimote.coresdk.common.internal.utils.Preconditions.checkArgument;
import static com.estimote.coresdk.common.internal.utils.Preconditions.checkNotNull;

/**
 * Beacon property backed by a single GATT characteristic.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) // BLE support
public class DeviceProperty<T> implements Property<T> {
  final BlueRock blueRock;
  final String minSupportedAppVersionString;
  /**
   * Minimum version with its leading "A" stripped, so "A4.1.0" compares as "4.1.0".
   */
  final ComparableVersion minSupportedAppVersion;
  final boolean isAvailableInBootloader;
  /**
   * May be null, which makes the property unavailable for both reading and writing. The first
   * character is a mode letter; only the rest is compared as a version.
   */
  final String currentVersion;
  final BluetoothGattCharacteristic characteristic;
  final Converter<T> converter;

  /**
   * toBytes receives the characteristic's current bytes so a converter can keep the parts of the
   * value it does not change.
   */
  public interface Converter<T> {
    boolean isValid(T value);
    T fromBytes(byte[] bytes);
    byte[] toBytes(byte[] currentBytes, T value);
    String expectFormatMessage();
  }

  /**
   * Nothing is checked until build(). The constructor then throws on a null blueRock or converter,
   * or on a minimum version without the "A" prefix.
   */
  public static class Builder<T> {
    private BlueRock blueRock;
    private String minSupportedAppVersion;
    private boolean isAvailableInBootloader;
    private String currentSoftwareVersion;
    private BluetoothGattCharacteristic characteristic;
    private Converter<T> converter;

    public Builder<T> blueRock(BlueRock blueRock) {
      this.blueRock = blueRock;
      return this;
    }

    public Builder<T> minSupportedAppVersion(String minSupportedAppVersion) {
      this.minSupportedAppVersion = minSupportedAppVersion;
      return this;
    }

    public Builder<T> availableInBootloader(boolean isAvailableInBootloader) {
      this.isAvailableInBootloader = isAvailableInBootloader;
      return this;
    }

    public Builder<T> currentSoftwareVersion(String currentSoftwareVersion) {
      this.currentSoftwareVersion = currentSoftwareVersion;
      return this;
    }

    public Builder<T> characteristic(BluetoothGattCharacteristic characteristic) {
      this.characteristic = characteristic;
      return this;
    }

    public Builder<T> converter(Converter<T> converter) {
      this.converter = converter;
      return this;
    }

    public DeviceProperty<T> build() {
      return new DeviceProperty<T>(blueRock,
          minSupportedAppVersion,
          isAvailableInBootloader,
          currentSoftwareVersion,
          characteristic,
          converter);
    }
  }

  /**
   * characteristic and currentVersion may be null. Either one makes the property unavailable, and
   * currentVersion must be null-checked before any use.
   */
  DeviceProperty(BlueRock blueRock,
      String minSupportedAppVersionString,
      boolean isAvailableInBootloader,
      String currentVersion,
      BluetoothGattCharacteristic characteristic,
      Converter<T> converter) {

    this.blueRock = checkNotNull(blueRock, "blueRock == null");
    checkNotNull(minSupportedAppVersionString, "minSupportedAppVersion == null");
    // The prefix is required because its first character is dropped before parsing, not matched.
    checkArgument(minSupportedAppVersionString.startsWith("A"),
        "minSupportedAppVersion should start with A character");
    this.minSupportedAppVersionString = minSupportedAppVersionString;
    this.minSupportedAppVersion = new ComparableVersion(minSupportedAppVersionString.substring(1));
    this.isAvailableInBootloader = isAvailableInBootloader;
    this.currentVersion = currentVersion;
    this.characteristic = characteristic;
    this.converter = checkNotNull(converter, "converter == null");
  }

  @Override
  public final String getMinimumSupportedAppVersion() {
    return minSupportedAppVersionString;
  }

  /**
   * Read availability also requires a cached characteristic value, so this can be false while
   * set() would still go ahead.
   */
  @Override
  public final boolean isAvailable() {
    return isAvailableForRead();
  }

  public final boolean isValid(T value) {
    return converter.isValid(value);
  }

  public final String expectFormatMessage() {
    return converter.expectFormatMessage();
  }

  /**
   * Immediately returns value of the device property, decoded from the value currently held by
   * its characteristic. No BLE traffic is generated.
   *
   * @return instantly returned value of device's property or null, if property is currently not
   * available (for more details see {@link #isAvailable()}).
   */
  @Override
  public final T get() {
    if (!isAvailableForRead()) {
      return null;
    }
    // Decodes the locally cached bytes, which come from the last read, notification or local set.
    return converter.fromBytes(characteristic.getValue());
  }

  /**
   * Reads device property asynchronously from the device
   */
  @Override
  public void getAsync(final Callback<T> callback) {
    // Only the connection is checked here, not the version or bootloader availability. When
    // disconnected, onFailure is called synchronously.
    checkArgument(callback != null, "Callback cannot be null");

    if (!blueRock.isConnected()) {
      callback.onFailure();
      return;

    } else {
      blueRock.readCharacteristic(characteristic,
          new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
            @Override
            public void onSuccess(BluetoothGattCharacteristic result) {
              callback.onValueReceived(converter.fromBytes(result.getValue()));
            }

            @Override
            public void onFailure(GattError error, int status) {
              callback.onFailure();
            }
          });
    }
  }

  /**
   * Asynchronously sets new value of property in the device.
   *
   * @param newValue new property value.
   * @param writeCallback callback to notify result of operation.
   */
  public final void set(T newValue, BeaconConnection.WriteCallback writeCallback) {
    // Availability is checked before validity, so an unavailable property always reports "Property
    // is not available". Both errors use code -3.
    if (!isAvailableForWrite()) {
      writeCallback.onError(
          new EstimoteDeviceException(-3, "Property is not available"));

    } else if (!isValid(newValue)) {
      writeCallback.onError(new EstimoteDeviceException(-3,
          converter.expectFormatMessage()));

    } else {
      doSet(newValue, writeCallback);
    }
  }

  /**
   * Asynchronously sets new value of property in the device. For internal usage only.
   * For external use, you should always use {@code set} method which makes set
   * operation safe by checking if property is available.
   *
   * @param newValue new property value.
   * @param writeCallback callback to notify result of operation.
   */
  protected void doSet(final T newValue, final BeaconConnection.WriteCallback writeCallback) {
    // The cached value is replaced before the write is sent and is not restored if it fails. After
    // that, get() returns the requested value.
    byte[] characteristicCurrentValue = characteristic.getValue();
    byte[] characteristicNewValue = converter.toBytes(characteristicCurrentValue, newValue);
    characteristic.setValue(characteristicNewValue);

    blueRock.writeCharacteristic(characteristic, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
      @Override
      public void onSuccess(BluetoothGattCharacteristic result) {
        writeCallback.onSuccess();
      }

      @Override
      public void onFailure(GattError error, int status) {
        writeCallback.onError(
            new EstimoteDeviceException(-3, "Could not write to beacon"));
      }
    });
  }

  /**
   * Sets listener for notifications for this property.
   * To stop receiving future updates, either set the listener to null, or
   * listen for them using an alternative method, such as {@link #setIndicationListener}.
   *
   * @param listener listener for this device property, or null to stop receiving updates.
   */
  public final void setNotificationListener(Callback<T> listener) {
    // The disable path needs no connection and does nothing when there is no characteristic.
    if (listener == null) {
      if (characteristic != null) {
        blueRock.disableAllNotifications(characteristic);
      }
      return;
    }
    // A listener can only be registered while connected; otherwise checkArgument throws.
    checkArgument(blueRock.isConnected());
    blueRock.notifyCharacteristic(characteristic, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
      @Override
      public void onSuccess(BluetoothGattCharacteristic result) {
        listener.onValueReceived(converter.fromBytes(result.getValue()));
      }

      @Override
      public void onFailure(GattError error, int status) {
        listener.onFailure();
      }
    });
  }

  /**
   * Sets listener for indications for this property.
   * To stop receiving future updates, either set the listener to null, or
   * listen for them using an alternative method, such as {@link #setNotificationListener}.
   *
   * @param listener listener for this device property, or null to stop receiving updates.
   */
  public final void setIndicationListener(Callback<T> listener) {
    if (listener == null) {
      if (characteristic != null) {
        blueRock.disableAllNotifications(characteristic);
      }
      return;
    }
    // Same connection requirement as for notifications.
    checkArgument(blueRock.isConnected());
    blueRock.indicateCharacteristic(characteristic, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
      @Override
      public void onSuccess(BluetoothGattCharacteristic result) {
        listener.onValueReceived(converter.fromBytes(result.getValue()));
      }

      @Override
      public void onFailure(GattError error, int status) {
        listener.onFailure();
      }
    });
  }

  public static <T> Builder<T> newBuilder() {
    return new Builder<>();
  }

  /**
   * Copies every setting into a new builder, so a variant can change one field, such as the
   * software version, and rebuild.
   */
  public final Builder<T> builder() {
    return new Builder<T>()
        .blueRock(blueRock)
        .minSupportedAppVersion(minSupportedAppVersionString)
        .availableInBootloader(isAvailableInBootloader)
        .currentSoftwareVersion(currentVersion)
        .characteristic(characteristic)
        .converter(converter);
  }

  private boolean isAvailableForWrite() {
    // Example: a minimum of "A2.0" against current "A2.1" compares 2.0 <= 2.1 and allows the
    // write. Current "B2.1" is refused unless isAvailableInBootloader is set; if it is, "2.1" is
    // compared the same way.
    if (currentVersion == null || (entersBootloaderModeOnStartup() && !isAvailableInBootloader)) {
      // writing value when current version isn't known or when we boot in bootloader mode
      // but doesn't support bootloader behaviour
      return false;
    } else {
      String currentVersionWithoutLetter = currentVersion.substring(1);
      return minSupportedAppVersion.compareTo(new ComparableVersion(currentVersionWithoutLetter)) <= 0
          && characteristic != null;
    }
  }

  private boolean isAvailableForRead() {
    if (currentVersion == null || (entersBootloaderModeOnStartup() && !isAvailableInBootloader)) {
      // reading value when current version isn't known or when we boot in bootloader mode
      // but doesn't support bootloader behaviour
      return false;
    } else {
      String currentVersionWithoutLetter = currentVersion.substring(1);
      // Reading also needs a non-null cached value. Until the characteristic has been read or set,
      // get() returns null.
      return minSupportedAppVersion.compareTo(new ComparableVersion(currentVersionWithoutLetter)) <= 0
          && characteristic != null
          && characteristic.getValue() != null;
    }
  }

  /**
   * Only called after currentVersion has been checked for null.
   */
  private boolean entersBootloaderModeOnStartup() {
    return currentVersion.startsWith("B");
  }
}
