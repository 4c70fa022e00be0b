/*
 * Represents one received iBeacon advertisement: its identity fields, the measured power, the RSSI
 * reading and the time it was seen. equals and getUniqueKey are both keyed on the UUID, major and
 * minor, so repeated sightings of one beacon collapse together. Parcelling writes Packet's type
 * first, then this class's fields in a fixed order that the Parcel constructor reads back.
 */
package com.estimote.coresdk.recognition.packets;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.recognition.utils.MacAddress;

import java.util.Date;
import java.util.UUID;

/**
 * An iBeacon packet. Identity is the iBeacon triple (proximity UUID, major, minor); signal
 * readings, address and time are ignored by equals and hashCode.
 */
public class Beacon extends Packet {

  private final UUID proximityUUID;
  private final MacAddress macAddress;
  private final int major;
  private final int minor;
  private final int measuredPower;
  private final int rssi;
  private final Date timestamp;

  public Beacon(UUID proximityUUID, MacAddress macAddress, int major, int minor, int measuredPower, int rssi,
                Date timestamp) {
    super(PacketType.IBEACON);
    // Required because equals and hashCode dereference proximityUUID.
    this.proximityUUID = Preconditions.checkNotNull(proximityUUID, "proximityUUID == null");
    this.macAddress = macAddress;
    this.major = major;
    this.minor = minor;
    this.measuredPower = measuredPower;
    this.rssi = rssi;
    this.timestamp = timestamp;
  }

  public UUID getProximityUUID() {
    return proximityUUID;
  }

  public MacAddress getMacAddress() {
    return macAddress;
  }

  public int getMajor() {
    return major;
  }

  public int getMinor() {
    return minor;
  }

  /**
   * Signal strength in dBm expected at one metre.
   */
  public int getMeasuredPower() {
    return measuredPower;
  }

  public int getRssi() {
    return rssi;
  }

  public Date getTimestamp() {
    return timestamp;
  }

  @Override
  public String getUniqueKey() {
    // For major 1 and minor 2 the key is the type's text, a dash, the UUID, then "-1-2". The MAC
    // address is left out, so a beacon seen from a different address keeps the same key.
    return packetType.text + "-" + proximityUUID + "-" + major + "-" + minor;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Beacon beacon = (Beacon) o;
    return major == beacon.major && minor == beacon.minor && proximityUUID.equals(beacon.proximityUUID);
  }

  @Override
  public int hashCode() {
    // Combines the same three fields that equals compares. For UUID hash u, major 1 and minor 2,
    // the result is (u*31+1)*31+2.
    int result = proximityUUID.hashCode();
    result = 31 * result + major;
    result = 31 * result + minor;
    return result;
  }

  @Override
  public String toString() {
    return "Beacon{macAddress=" + macAddress + ", proximityUUID=" + proximityUUID + ", major=" + major
        + ", minor=" + minor + ", measuredPower=" + measuredPower + ", rssi=" + rssi + '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeSerializable(proximityUUID);
    dest.writeParcelable(macAddress, flags);
    dest.writeInt(major);
    dest.writeInt(minor);
    dest.writeInt(measuredPower);
    dest.writeInt(rssi);
    // A null timestamp is written as -1, the marker that the Parcel constructor turns back into
    // null.
    dest.writeLong(timestamp == null ? -1 : timestamp.getTime());
  }

  private Beacon(Parcel in) {
    // Must come first, mirroring writeToParcel, which starts with the packet type ordinal.
    super(in);
    proximityUUID = (UUID) in.readSerializable();
    macAddress = in.readParcelable(MacAddress.class.getClassLoader());
    major = in.readInt();
    minor = in.readInt();
    measuredPower = in.readInt();
    rssi = in.readInt();
    long time = in.readLong();
    timestamp = time == -1 ? null : new Date(time);
  }

  public static final Parcelable.Creator<Beacon> CREATOR = new Parcelable.Creator<Beacon>() {
    @Override
    public Beacon createFromParcel(Parcel source) {
      return new Beacon(source);
    }

    @Override
    public Beacon[] newArray(int size) {
      return new Beacon[size];
    }
  };
}
