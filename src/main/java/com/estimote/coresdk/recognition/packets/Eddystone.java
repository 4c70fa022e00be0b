package com.estimote.coresdk.recognition.packets;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.recognition.utils.MacAddress;

import java.util.Date;

/**
 * A single Eddystone packet. Which frame it is follows from which fields are non-null; see
 * decidePacketType.
 */
public class Eddystone extends Packet {

  /**
   * MAC address of the beacon.
   */
  public final MacAddress macAddress;

  /**
   * Advertised data - calibrated transmitting power emitted by beacon.
   */
  public final int calibratedTxPower;

  /**
   * Signal strength in dBm.
   */
  public final int rssi;

  /**
   * Date and time of beacon discovery.
   */
  public final Date timestamp;

  /**
   * Namespace (UID frame, see {@link #isUid()}).
   */
  public final String namespace;

  /**
   * Instance ID (UID frame, see {@link #isUid()}).
   */
  public final String instance;

  /**
   * URL (URL frame, see {@link #isUrl()}).
   */
  public final String url;

  /**
   * Time the telemetry frame from this beacon was last seen, in milliseconds
   * (TLM frame, see {@link EddystoneTelemetry}).
   */
  public final Long telemetryLastSeenMillis;

  /**
   * Telemetry frame.
   */
  public final EddystoneTelemetry telemetry;

  /**
   * EID frame (see {@link #isEid()}).
   */
  public final EddystoneEID eid;

  public Eddystone(MacAddress macAddress, int calibratedTxPower, int rssi, Date timestamp, String namespace,
      String instance, String url, Long telemetryLastSeenMillis, EddystoneTelemetry telemetry, EddystoneEID eid) {
    super(decidePacketType(namespace, instance, url, telemetryLastSeenMillis, telemetry, eid));
    this.macAddress = Preconditions.checkNotNull(macAddress, "macAddress == null");
    this.calibratedTxPower = calibratedTxPower;
    this.rssi = rssi;
    this.timestamp = timestamp;
    this.namespace = namespace;
    this.instance = instance;
    this.url = url;
    this.telemetryLastSeenMillis = telemetryLastSeenMillis;
    this.telemetry = telemetry;
    this.eid = eid;
  }

  /**
   * The order sets priority. Telemetry needs both telemetry and last-seen time and wins over all
   * others; then UID (namespace and instance both), URL, EID. Example: a packet with namespace,
   * instance and url is UID. With none of them it is EDDYSTONE_GENERAL.
   */
  private static PacketType decidePacketType(String namespace, String instance, String url,
      Long telemetryLastSeenMillis, EddystoneTelemetry telemetry, EddystoneEID eid) {
    if (telemetry != null && telemetryLastSeenMillis != null) {
      return PacketType.EDDYSTONE_TELEMETRY;
    } else if (namespace != null && instance != null) {
      return PacketType.EDDYSTONE_UID;
    } else if (url != null) {
      return PacketType.EDDYSTONE_URL;
    } else if (eid != null) {
      return PacketType.EDDYSTONE_EID;
    } else {
      return PacketType.EDDYSTONE_GENERAL;
    }
  }

  /**
   * @return true if the frame is an UID frame, false otherwise
   * @see #namespace
   * @see #instance
   */
  public boolean isUid() {
    // Tests the fields, not packetType, so a telemetry packet that also carries namespace and
    // instance returns true here.
    return namespace != null && instance != null;
  }

  /**
   * @return true if the frame is an URL frame, false otherwise
   * @see #url
   */
  public boolean isUrl() {
    return url != null;
  }

  /**
   * @return true if the frame is an EID frame, false otherwise
   * @see #eid
   */
  public boolean isEid() {
    return eid != null;
  }

  @Override
  public String getUniqueKey() {
    // Frame type plus MAC, so the UID and URL frames of one beacon get different keys.
    return packetType.text + "-" + macAddress.toHexString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Eddystone eddystone = (Eddystone) o;

    // Signal readings, timestamp and telemetry are ignored, so two sightings of the same frame
    // compare equal. macAddress is checked non-null in the public constructor.
    if (!macAddress.equals(eddystone.macAddress)) return false;
    if (namespace != null ? !namespace.equals(eddystone.namespace) : eddystone.namespace != null) return false;
    if (instance != null ? !instance.equals(eddystone.instance) : eddystone.instance != null) return false;
    if (eid != null ? !eid.equals(eddystone.eid) : eddystone.eid != null) return false;
    return !(url != null ? !url.equals(eddystone.url) : eddystone.url != null);

  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields compared in equals, keeping the two consistent.
    int result = macAddress.hashCode();
    result = 31 * result + (namespace != null ? namespace.hashCode() : 0);
    result = 31 * result + (instance != null ? instance.hashCode() : 0);
    result = 31 * result + (url != null ? url.hashCode() : 0);
    result = 31 * result + (eid != null ? eid.hashCode() : 0);
    return result;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // The write order must match Eddystone(Parcel) field by field, and timestamp must be non-null
    // here.
    dest.writeValue(this.macAddress);
    dest.writeInt(this.calibratedTxPower);
    dest.writeInt(this.rssi);
    dest.writeLong(this.timestamp.getTime());
    dest.writeString(this.namespace);
    dest.writeString(this.instance);
    dest.writeString(this.url);
    // writeSerializable keeps a null Long as null, which writeLong could not.
    dest.writeSerializable(this.telemetryLastSeenMillis);
    dest.writeParcelable(this.telemetry, flags);
    dest.writeParcelable(this.eid, flags);
  }

  public Eddystone(Parcel in) {
    super(in);
    this.macAddress = (MacAddress) in.readValue(MacAddress.class.getClassLoader());
    this.calibratedTxPower = in.readInt();
    this.rssi = in.readInt();
    this.timestamp = new Date(in.readLong());
    this.namespace = in.readString();
    this.instance = in.readString();
    this.url = in.readString();
    this.telemetryLastSeenMillis = (Long) in.readSerializable();
    this.telemetry = in.readParcelable(EddystoneTelemetry.class.getClassLoader());
    this.eid = in.readParcelable(EddystoneEID.class.getClassLoader());
  }

  public static final Parcelable.Creator<Eddystone> CREATOR = new Parcelable.Creator<Eddystone>() {
    @Override
    public Eddystone createFromParcel(Parcel source) {
      return new Eddystone(source);
    }

    @Override
    public Eddystone[] newArray(int size) {
      return new Eddystone[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }
}
