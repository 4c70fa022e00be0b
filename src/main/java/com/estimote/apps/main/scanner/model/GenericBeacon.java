/*
 * Wraps one scanned packet of any supported kind as an untyped object plus its PacketType, so
 * mixed scan results can be stored, compared and sent between Android components as one type. Each
 * accessor checks type, casts the wrapped object to Beacon, Eddystone, Nearable or
 * ConfigurableDevice, and reads MAC, RSSI, power or proximity from it. If type and object do not
 * match, the cast throws ClassCastException. Equality and hashing use only type and the wrapped
 * object, and writing to and reading from a Parcel must keep the same field order.
 */
package com.estimote.apps.main.scanner.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.observation.region.RegionUtils;
import com.estimote.coresdk.observation.utils.Proximity;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.Eddystone;
import com.estimote.coresdk.recognition.packets.Nearable;
import com.estimote.coresdk.recognition.packets.PacketType;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;

/**
 * Representation of a generic beacon object encapsulating a beacon coming from the {@code recognition-sdk}.
 * Thanks to that, instances of this class can be found in their generic form in various scanning
 * results.
 */
public class GenericBeacon implements Parcelable {

  /**
   * The type of this beacon.
   */
  public final PacketType type;

  /**
   * Whether this beacon uses a secure format.
   */
  public final boolean secure;

  /**
   * Stored as Object; its real class must match type, because every accessor casts on that basis.
   */
  private final Object beacon;
  private final boolean connectible;

  public GenericBeacon(PacketType type, Object beacon) {
    this(type, beacon, false, false);
  }

  public GenericBeacon(PacketType type, Object beacon, boolean secure) {
    this(type, beacon, secure, false);
  }

  public GenericBeacon(PacketType type, Object beacon, boolean secure, boolean connectible) {
    this.beacon = beacon;
    // type is the only argument checked for null; the flags are taken as given.
    this.type = Preconditions.checkNotNull(type, "type == null");
    this.secure = secure;
    this.connectible = connectible;
  }

  /**
   * copy-cast constructor
   *
   * @param other
   * @param connectable
   */
  public GenericBeacon(GenericBeacon other, boolean connectable) {
    // Copies type, packet and secure from other and replaces only the connectible flag.
    this(other.type, other.beacon, other.secure, connectable);
  }

  /**
   * Returns this beacon as a {@link Beacon}.
   *
   * @throws ClassCastException if this beacon's type is not {@link PacketType#ESTIMOTE_DEFAULT}
   */
  public Beacon asEstimoteStandard() {
    return (Beacon) beacon;
  }

  public Eddystone asEddystone() {
    return (Eddystone) beacon;
  }

  /**
   * Returns this nearable as a {@link Nearable}.
   *
   * @throws ClassCastException if this beacon's type is not {@link PacketType#NEARABLE}
   */
  public Nearable asNearable() {
    return (Nearable) beacon;
  }

  public ConfigurableDevice asScanResultItem() {
    return (ConfigurableDevice) this.beacon;
  }

  public ConfigurableDevice asConfigurableDevice() {
    return (ConfigurableDevice) this.beacon;
  }

  public MacAddress getMacAddress() {
    if (type == PacketType.ESTIMOTE_DEFAULT) {
      return asEstimoteStandard().getMacAddress();
    } else if (type == PacketType.EDDYSTONE_UID || type == PacketType.EDDYSTONE_URL || type == PacketType.EDDYSTONE_EID) {
      return asEddystone().macAddress;
    } else if (type == PacketType.ESTIMOTE_LOCATION) {
      // The device id string is parsed as a MAC address
      return MacAddress.fromString(asScanResultItem().deviceId.toString());
    } else {
      // Any type not matched above, NEARABLE among them, ends here and parses the nearable's
      // identifier as a MAC.
      return MacAddress.fromString(asNearable().identifier);
    }
  }

  public DeviceId getDeviceId() {
    if (type == PacketType.ESTIMOTE_LOCATION) {
      return asScanResultItem().deviceId;
    } else {
      // For types other than location, the id is built from the MAC bytes, so two packets with the
      // same MAC give the same DeviceId.
      return DeviceId.fromBytes(getMacAddress().toBytes());
    }
  }

  public boolean isConnectable() {
    if (type == PacketType.ESTIMOTE_LOCATION) {
      // Location packets always count as connectable, whatever the connectible flag says.
      return true;
    } else {
      return connectible;
    }
  }

  public int getRssi() {
    if (type == PacketType.ESTIMOTE_DEFAULT) {
      return asEstimoteStandard().getRssi();
    } else if (type == PacketType.EDDYSTONE_URL || type == PacketType.EDDYSTONE_UID || type == PacketType.EDDYSTONE_EID) {
      return asEddystone().rssi;
    } else if (type == PacketType.ESTIMOTE_LOCATION) {
      return asScanResultItem().rssi;
    } else {
      return asNearable().rssi;
    }
  }

  public int getMeasuredPower() {
    if (type == PacketType.ESTIMOTE_DEFAULT) {
      return asEstimoteStandard().getMeasuredPower();
    } else if (type == PacketType.EDDYSTONE_URL || type == PacketType.EDDYSTONE_UID || type == PacketType.EDDYSTONE_EID) {
      return asEddystone().calibratedTxPower;
    } else if (type == PacketType.ESTIMOTE_LOCATION) {
      return asScanResultItem().txPower;
    } else {
      // For nearables, power is a setting object whose dBm value is returned.
      return asNearable().power.powerInDbm;
    }
  }

  public Proximity computeProximity() {
    switch (type) {
      case ESTIMOTE_DEFAULT:
        return RegionUtils.computeProximity(asEstimoteStandard());
      case EDDYSTONE_UID:
      case EDDYSTONE_URL:
      case EDDYSTONE_EID:
        return RegionUtils.computeProximity(asEddystone());
      case NEARABLE:
        return RegionUtils.computeProximity(asNearable());
      case ESTIMOTE_LOCATION:
        // Location packets have no RegionUtils overload, so proximity comes from RSSI against a
        // fixed -72 and that accuracy is then mapped to a Proximity bucket.
        return RegionUtils.proximityFromAccuracy(RegionUtils.computeAccuracy(getRssi(), -72));
      default:
        // Any PacketType not listed above throws at runtime.
        throw new RuntimeException("Unsupported type " + type);
    }
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing getClass means an instance of a subclass never equals a plain GenericBeacon.
    if (o == null || getClass() != o.getClass()) return false;

    GenericBeacon that = (GenericBeacon) o;

    if (type != that.type) return false;

    // The secure and connectible flags are ignored, so two wrappers of equal packets with
    // different flags are equal and hash alike.
    return beacon.equals(that.beacon);
  }

  @Override public int hashCode() {
    int result = type.hashCode();
    result = 31 * result + beacon.hashCode();
    return result;
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * The fields are written in a fixed order (type, packet, secure, connectible), and the Parcel
   * constructor must read them back in that same order.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeSerializable(type);
    // The wrapped packet must implement Parcelable, or this cast throws.
    dest.writeParcelable((Parcelable) beacon, flags);
    // Booleans are written as 1 or 0, and any value other than 1 reads back as false.
    dest.writeInt(secure ? 1 : 0);
    dest.writeInt(connectible ? 1 : 0);
  }

  public static final Parcelable.Creator<GenericBeacon> CREATOR = new Parcelable.Creator<GenericBeacon>() {
    public GenericBeacon createFromParcel(Parcel source) {
      return new GenericBeacon(source);
    }

    public GenericBeacon[] newArray(int size) {
      return new GenericBeacon[size];
    }
  };

  private GenericBeacon(Parcel in) {
    this.type = (PacketType) in.readSerializable();
    if (this.type == PacketType.ESTIMOTE_DEFAULT) {
      this.beacon = in.readParcelable(Beacon.class.getClassLoader());
    } else if (this.type == PacketType.EDDYSTONE_UID || this.type == PacketType.EDDYSTONE_URL
        || this.type == PacketType.EDDYSTONE_EID) {
      this.beacon = in.readParcelable(Eddystone.class.getClassLoader());
    } else {
      // Every type other than the Estimote default and Eddystone kinds is read using Nearable's
      // class loader.
      this.beacon = in.readParcelable(Nearable.class.getClassLoader());
    }
    this.secure = in.readInt() == 1;
    this.connectible = in.readInt() == 1;
  }
}
