package com.estimote.coresdk.recognition.packets;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;

import java.util.Date;

/**
 * Advertisement of a configurable device. Its identity is the device ID alone.
 */
public class ConfigurableDevice extends Packet {

  /**
   * Type of the device.
   */
  public final DeviceType type;

  /**
   * Unique ID of the device.
   */
  public final DeviceId deviceId;

  /**
   * Mac address of the device.
   */
  public final MacAddress macAddress;

  /**
   * Current firmware version of the device.
   */
  public final String appVersion;

  /**
   * Current bootloader version of the device.
   */
  public final String bootloaderVersion;

  /**
   * `true` if device is shaken.
   */
  public final boolean isShaken;

  /**
   * `true` if button on the device is pressed.
   */
  public final boolean isButtonPressed;

  /**
   * `true` if user is close to the device.
   */
  public final boolean isClose;

  /**
   * [Optional] Signal strength in dBm. Null for manually created devices.
   */
  public final Integer rssi;

  /**
   * [Optional] Calibrated signal strength in dBm (also known as measured power). Null for manually created devices.
   */
  public final Integer txPower;

  /**
   * Discovery time of the device, in {@link SystemClock#elapsedRealtime()} milliseconds.
   *
   * @deprecated Use {@link #timestamp} instead.
   */
  @Deprecated
  public final Long discoveryTime;

  /**
   * [Optional] Discovered packets will have timestamps based on the moment when they were noticed by your device. Manually created ConfigurableDevices will have null timestamps.
   */
  public final Date timestamp;

  /**
   * Constructor for discovered devices; rssi, txPower and discoveryTime may be null.
   */
  public ConfigurableDevice(DeviceType type,
      DeviceId deviceId,
      MacAddress macAddress,
      String appVersion,
      String bootloaderVersion,
      boolean isShaken,
      boolean isButtonPressed,
      boolean isClose,
      Integer rssi,
      Integer txPower,
      Long discoveryTime) {
    super(PacketType.CONFIGURABLE_DEVICE);
    Preconditions.checkNotNull(type, "Device type cannot be null");
    Preconditions.checkNotNull(deviceId, "Device ID cannot be null");
    Preconditions.checkNotNull(macAddress, "MAC address cannot be null");
    Preconditions.checkNotNull(appVersion, "App version cannot be null");
    Preconditions.checkNotNull(bootloaderVersion, "Bootloader version cannot be null");

    this.type = type;
    this.deviceId = deviceId;
    this.macAddress = macAddress;
    this.appVersion = appVersion;
    this.bootloaderVersion = bootloaderVersion;
    this.isShaken = isShaken;
    this.isButtonPressed = isButtonPressed;
    this.isClose = isClose;
    this.rssi = rssi;
    this.txPower = txPower;
    this.discoveryTime = discoveryTime;
    // Example: wall clock 1,000,000 ms, elapsedRealtime 600,000 ms and discoveryTime 590,000 ms
    // give 990,000 ms, ten seconds ago. A null discoveryTime means now.
    if (discoveryTime != null) {
        // convert elapsed realtime of discovery into wall-clock time
        this.timestamp = new Date(System.currentTimeMillis() - SystemClock.elapsedRealtime() + discoveryTime);
    } else {
        this.timestamp = new Date();
    }
  }

  /**
   * For manually created devices: all flags false, and rssi, txPower, discoveryTime and timestamp
   * null.
   */
  public ConfigurableDevice(DeviceType type, DeviceId deviceId, MacAddress macAddress, String appVersion, String bootloaderVersion) {
    super(PacketType.CONFIGURABLE_DEVICE);
    Preconditions.checkNotNull(type, "Device type cannot be null");
    Preconditions.checkNotNull(deviceId, "Device ID cannot be null");
    Preconditions.checkNotNull(macAddress, "MAC address cannot be null");
    Preconditions.checkNotNull(appVersion, "App version cannot be null");
    Preconditions.checkNotNull(bootloaderVersion, "Bootloader version cannot be null");

    this.type = type;
    this.deviceId = deviceId;
    this.macAddress = macAddress;
    this.appVersion = appVersion;
    this.bootloaderVersion = bootloaderVersion;
    this.isShaken = false;
    this.isButtonPressed = false;
    this.isClose = false;
    this.rssi = null;
    this.txPower = null;
    this.discoveryTime = null;
    this.timestamp = null;
  }

  @Override
  public String getUniqueKey() {
    // The key combines the packet type text with the device ID hex, so it stays the same across
    // sightings.
    return packetType.text + "-" + deviceId.toHexString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ConfigurableDevice that = (ConfigurableDevice) o;

    // Equality and hashCode use only the device ID; readings, flags and versions are ignored.
    return !(deviceId != null ? !deviceId.equals(that.deviceId) : that.deviceId != null);
  }

  @Override
  public int hashCode() {
    return deviceId != null ? deviceId.hashCode() : 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // The ordinal ties the parcel to the declaration order of DeviceType, so reordering or
    // inserting constants changes what is read back. The field order must match
    // ConfigurableDevice(Parcel).
    dest.writeInt(type.ordinal());
    dest.writeParcelable(deviceId, flags);
    dest.writeParcelable(macAddress, flags);
    dest.writeString(appVersion);
    dest.writeString(bootloaderVersion);
    dest.writeByte(this.isShaken ? (byte) 1 : (byte) 0);
    dest.writeByte(this.isButtonPressed ? (byte) 1 : (byte) 0);
    dest.writeByte(this.isClose ? (byte) 1 : (byte) 0);
    // rssi, txPower and timestamp are written as nullable values, so manually created devices
    // can be written too.
    dest.writeValue(rssi);
    dest.writeValue(txPower);
    dest.writeValue(this.timestamp != null ? this.timestamp.getTime() : null);
  }

  private ConfigurableDevice(Parcel in) {
    super(in);
    this.type = DeviceType.values()[in.readInt()];
    this.deviceId = in.readParcelable(ConfigurableDevice.class.getClassLoader());
    this.macAddress = in.readParcelable(ConfigurableDevice.class.getClassLoader());
    this.appVersion = in.readString();
    this.bootloaderVersion = in.readString();
    this.isShaken = in.readByte() != 0;
    this.isButtonPressed = in.readByte() != 0;
    this.isClose = in.readByte() != 0;
    this.rssi = (Integer) in.readValue(Integer.class.getClassLoader());
    this.txPower = (Integer) in.readValue(Integer.class.getClassLoader());
    // discoveryTime is never written. It is rebuilt from the timestamp using the clocks at read
    // time, so it is null only when the timestamp is null and shifts if the wall clock changed in between.
    Long time = (Long) in.readValue(Long.class.getClassLoader());
    this.timestamp = time != null ? new Date(time) : null;
    // derive the deprecated discoveryTime back from the timestamp
    this.discoveryTime = time != null ? time - (System.currentTimeMillis() - SystemClock.elapsedRealtime()) : null;
  }

  public static final Parcelable.Creator<ConfigurableDevice> CREATOR = new Parcelable.Creator<ConfigurableDevice>() {
    @Override
    public ConfigurableDevice createFromParcel(Parcel source) {
      return new ConfigurableDevice(source);
    }

    @Override
    public ConfigurableDevice[] newArray(int size) {
      return new ConfigurableDevice[size];
    }
  };

  @Override
  public String toString() {
    return "ConfigurableDevice{" +
        "type=" + type +
        ", deviceId=" + deviceId +
        ", macAddress=" + macAddress +
        ", appVersion='" + appVersion + '\'' +
        ", bootloaderVersion='" + bootloaderVersion + '\'' +
        ", isShaken=" + isShaken +
        ", isButtonPressed=" + isButtonPressed +
        ", isClose=" + isClose +
        ", rssi=" + rssi +
        ", txPower=" + txPower +
        ", timestamp=" + timestamp +
        '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
