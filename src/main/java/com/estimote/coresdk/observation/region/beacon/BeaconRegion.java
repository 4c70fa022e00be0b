/*
 * Describes an iBeacon region as an identifier plus an optional UUID, major and minor. Equality
 * covers all four values, and the region can be written to and read from an Android Parcel. The
 * public constructor rejects a null identifier. The Parcel constructor restores the fields in
 * exactly the order that writeToParcel writes them.
 */
package com.estimote.coresdk.observation.region.beacon;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.observation.region.Region;

import java.util.UUID;

/**
 * iBeacon region: beacons whose proximity UUID, major and minor match. A null part matches any
 * value, so a region with all three null holds every beacon.
 */
public class BeaconRegion implements Region, Parcelable {

  private final String identifier;
  private final UUID proximityUUID;
  private final Integer major;
  private final Integer minor;

  public BeaconRegion(String identifier, UUID proximityUUID, Integer major, Integer minor) {
    // The identifier must not be null, because equals, hashCode and toString-free lookups by
    // getIdentifier use it without null checks.
    this.identifier = Preconditions.checkNotNull(identifier, "identifier == null");
    this.proximityUUID = proximityUUID;
    this.major = major;
    this.minor = minor;
  }

  @Override
  public String getIdentifier() {
    return identifier;
  }

  public UUID getProximityUUID() {
    return proximityUUID;
  }

  public Integer getMajor() {
    return major;
  }

  public Integer getMinor() {
    return minor;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    BeaconRegion that = (BeaconRegion) o;
    // A null part equals only null. A region with a null major is therefore not equal to one with
    // major 1, even when the identifiers match.
    return identifier.equals(that.identifier)
        && (proximityUUID != null ? proximityUUID.equals(that.proximityUUID) : that.proximityUUID == null)
        && (major != null ? major.equals(that.major) : that.major == null)
        && (minor != null ? minor.equals(that.minor) : that.minor == null);
  }

  @Override
  public int hashCode() {
    int result = identifier.hashCode();
    // A null part adds 0, consistent with equals. For identifier hash h, a null UUID, major 1 and
    // a null minor, the result is ((h*31+0)*31+1)*31+0.
    result = 31 * result + (proximityUUID != null ? proximityUUID.hashCode() : 0);
    result = 31 * result + (major != null ? major.hashCode() : 0);
    result = 31 * result + (minor != null ? minor.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "BeaconRegion{identifier='" + identifier + "', proximityUUID=" + proximityUUID + ", major=" + major
        + ", minor=" + minor + '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(identifier);
    dest.writeSerializable(proximityUUID);
    // writeValue is used instead of writeInt so that a null major or minor survives the round
    // trip.
    dest.writeValue(major);
    dest.writeValue(minor);
  }

  private BeaconRegion(Parcel in) {
    // This constructor skips the null check, so the identifier is whatever the parcel holds.
    identifier = in.readString();
    proximityUUID = (UUID) in.readSerializable();
    major = (Integer) in.readValue(Integer.class.getClassLoader());
    minor = (Integer) in.readValue(Integer.class.getClassLoader());
  }

  public static final Creator<BeaconRegion> CREATOR = new Creator<BeaconRegion>() {
    @Override
    public BeaconRegion createFromParcel(Parcel source) {
      return new BeaconRegion(source);
    }

    @Override
    public BeaconRegion[] newArray(int size) {
      return new BeaconRegion[size];
    }
  };
}
