/*
 * Holds one decoded nearable advertisement: identifiers and versions, temperature, motion and
 * acceleration readings, battery and power. It also carries a type and color supplied by the
 * cloud, which start as UNKNOWN. Equality, hashCode and getUniqueKey rely on the identifier alone,
 * so two sightings of the same sticker with different readings compare equal. isMotionBroken and
 * isTemperatureBroken judge sensor health from the stored readings. Every field, including the
 * mutable type and color, goes through the Parcel in one fixed order that the Parcel constructor
 * must repeat.
 */
package com.estimote.coresdk.recognition.packets;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.coresdk.cloud.model.BroadcastingPower;
import com.estimote.coresdk.cloud.model.Color;
import com.estimote.coresdk.cloud.model.NearableType;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;

import java.util.Date;

/**
 * A nearable (sticker) packet. Identity is the 16-hex-digit identifier. Type and color come from
 * the cloud and are filled in after parsing, so they stay mutable.
 */
public class Nearable extends Packet {

  /**
   * Battery state derived from the idle battery voltage.
   */
  public enum BatteryLevel {
    HIGH, MEDIUM, LOW, UNKNOWN
  }

  /**
   * Whether the sticker runs its application or its bootloader.
   */
  public enum FirmwareState {
    APP, BOOTLOADER
  }

  /**
   * A working sensor reads within this range in degrees Celsius.
   */
  private static final double MIN_TEMPERATURE = -40.0;
  /**
   * Both bounds are inclusive: isTemperatureBroken treats 85.0 as working and 85.1 as broken.
   */
  private static final double MAX_TEMPERATURE = 85.0;

  public final String identifier;
  public final BeaconRegion beaconRegion;
  public final FirmwareState firmwareState;
  public final String hardwareVersion;
  public final String firmwareVersion;
  public final String bootloaderVersion;
  public final double temperature;
  public final Date timestamp;
  public final int rssi;
  public final boolean isMoving;
  public final double xAcceleration;
  public final double yAcceleration;
  public final double zAcceleration;
  /**
   * In seconds.
   */
  public final long currentMotionStateDuration;
  /**
   * In seconds.
   */
  public final long lastMotionStateDuration;
  public final BatteryLevel batteryLevel;
  public final BroadcastingPower power;

  /**
   * These are not part of equals or hashCode, so assigning them after parsing does not change how
   * the packet is matched.
   */
  public NearableType type;
  public Color color;

  public Nearable(String identifier, BeaconRegion region, FirmwareState firmwareState, String hardwareVersion,
                  String firmwareVersion, String bootloaderVersion, double temperature, Date timestamp, int rssi,
                  boolean isMoving, double xAcceleration, double yAcceleration, double zAcceleration,
                  long currentMotionStateDuration, long lastMotionStateDuration, BatteryLevel batteryLevel,
                  BroadcastingPower power) {
    super(PacketType.NEARABLE);
    this.identifier = identifier;
    this.beaconRegion = region;
    this.firmwareState = firmwareState;
    this.hardwareVersion = hardwareVersion;
    this.firmwareVersion = firmwareVersion;
    this.bootloaderVersion = bootloaderVersion;
    this.temperature = temperature;
    this.timestamp = timestamp;
    this.rssi = rssi;
    this.isMoving = isMoving;
    this.xAcceleration = xAcceleration;
    this.yAcceleration = yAcceleration;
    this.zAcceleration = zAcceleration;
    this.currentMotionStateDuration = currentMotionStateDuration;
    this.lastMotionStateDuration = lastMotionStateDuration;
    this.batteryLevel = batteryLevel;
    this.power = power;
    // Placeholders until the cloud values are assigned.
    this.type = NearableType.UNKNOWN;
    this.color = Color.UNKNOWN;
  }

  /**
   * A working accelerometer always feels gravity, so all three axes at zero means it is broken.
   */
  public boolean isMotionBroken() {
    // The comparisons are exact: an axis with any nonzero value, however small, counts as working,
    // and only (0, 0, 0) is broken.
    return xAcceleration == 0 && yAcceleration == 0 && zAcceleration == 0;
  }

  public boolean isTemperatureBroken() {
    return temperature < MIN_TEMPERATURE || temperature > MAX_TEMPERATURE;
  }

  @Override
  public String getUniqueKey() {
    // The key is the type's text, a dash and the identifier; readings play no part in it.
    return packetType.text + "-" + identifier;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Nearable nearable = (Nearable) o;
    // A null identifier equals only another null identifier, and hashCode maps it to 0.
    return identifier != null ? identifier.equals(nearable.identifier) : nearable.identifier == null;
  }

  @Override
  public int hashCode() {
    return identifier != null ? identifier.hashCode() : 0;
  }

  @Override
  public String toString() {
    return "Nearable{identifier='" + identifier + "', type=" + type + ", color=" + color + ", rssi=" + rssi
        + ", temperature=" + temperature + ", isMoving=" + isMoving + ", batteryLevel=" + batteryLevel
        + ", firmwareVersion='" + firmwareVersion + "'}";
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(identifier);
    dest.writeParcelable(beaconRegion, flags);
    dest.writeSerializable(firmwareState);
    dest.writeString(hardwareVersion);
    dest.writeString(firmwareVersion);
    dest.writeString(bootloaderVersion);
    dest.writeDouble(temperature);
    // Uses the same -1 marker for a null timestamp as Beacon; the Parcel constructor turns -1 back
    // into null.
    dest.writeLong(timestamp == null ? -1 : timestamp.getTime());
    dest.writeInt(rssi);
    // Stored as 1 or 0, and the reader treats only 1 as true.
    dest.writeInt(isMoving ? 1 : 0);
    dest.writeDouble(xAcceleration);
    dest.writeDouble(yAcceleration);
    dest.writeDouble(zAcceleration);
    dest.writeLong(currentMotionStateDuration);
    dest.writeLong(lastMotionStateDuration);
    dest.writeSerializable(batteryLevel);
    dest.writeSerializable(power);
    // The cloud-filled type and color are written too, so a copy rebuilt from the parcel keeps
    // them instead of falling back to UNKNOWN.
    dest.writeSerializable(type);
    dest.writeSerializable(color);
  }

  private Nearable(Parcel in) {
    // Reads the packet type that Packet.writeToParcel wrote first. The reads below follow
    // writeToParcel's order exactly, so a change on one side must be made on the other.
    super(in);
    identifier = in.readString();
    beaconRegion = in.readParcelable(BeaconRegion.class.getClassLoader());
    firmwareState = (FirmwareState) in.readSerializable();
    hardwareVersion = in.readString();
    firmwareVersion = in.readString();
    bootloaderVersion = in.readString();
    temperature = in.readDouble();
    long time = in.readLong();
    timestamp = time == -1 ? null : new Date(time);
    rssi = in.readInt();
    isMoving = in.readInt() == 1;
    xAcceleration = in.readDouble();
    yAcceleration = in.readDouble();
    zAcceleration = in.readDouble();
    currentMotionStateDuration = in.readLong();
    lastMotionStateDuration = in.readLong();
    batteryLevel = (BatteryLevel) in.readSerializable();
    power = (BroadcastingPower) in.readSerializable();
    type = (NearableType) in.readSerializable();
    color = (Color) in.readSerializable();
  }

  public static final Parcelable.Creator<Nearable> CREATOR = new Parcelable.Creator<Nearable>() {
    @Override
    public Nearable createFromParcel(Parcel source) {
      return new Nearable(source);
    }

    @Override
    public Nearable[] newArray(int size) {
      return new Nearable[size];
    }
  };
}
