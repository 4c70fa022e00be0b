/*
 * Names a group of mirror devices by an identifier and a list of device ids, and can travel
 * through an Android Parcel. Identity rests on the identifier alone, since equals and hashCode
 * ignore the device list. writeToParcel writes the identifier, then a 0 or 1 flag for whether the
 * list is null, then the list. CREATOR reads the fields back in that same order, so the two must
 * change together.
 */
package com.estimote.coresdk.observation.region.mirror;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.observation.region.Region;
import com.estimote.coresdk.recognition.utils.DeviceId;

import java.util.ArrayList;
import java.util.List;

public class MirrorRegion implements Region, Parcelable {

  public static final Creator<MirrorRegion> CREATOR = new Creator<MirrorRegion>() {
    @Override public MirrorRegion createFromParcel(Parcel source) {
      String regionId = source.readString();
      // The flag is 1 when a list was written and 0 when it was null.
      Integer listIsNotNullInt = source.readInt();
      List<DeviceId> devices = null;

      if (listIsNotNullInt > 0) {
        devices = new ArrayList<>();
        source.readList(devices, null);
      } else {
        // A null list is still written by writeList as a single length marker; consume it.
        source.readInt();
      }

      return new MirrorRegion(regionId, devices);
    }

    @Override public MirrorRegion[] newArray(int size) {
      return new MirrorRegion[size];
    }
  };

  private final String identifier;
  /**
   * A null list makes the region match every mirror, as MirrorRegionDecorator treats it; the list
   * is stored as given.
   */
  private final List<DeviceId> mirrorsInThisRegion;

  public MirrorRegion(String identifier, List<DeviceId> idsOfMirrorsInThisRegion) {
    // The identifier must be non-null because equals and hashCode dereference it.
    Preconditions.checkNotNull(identifier, "Mirror region identifier must not be null and be unique for one region.");
    this.identifier = identifier;
    this.mirrorsInThisRegion = idsOfMirrorsInThisRegion;
  }

  @Override
  public String getIdentifier() {
    return identifier;
  }

  public List<DeviceId> getDevicesInThisRegion() {
    return mirrorsInThisRegion;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    MirrorRegion that = (MirrorRegion) o;
    return identifier.equals(that.identifier);
  }

  @Override
  public int hashCode() {
    return identifier.hashCode();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(identifier);
    // The flag lets the reader tell a null list apart from an empty one.
    dest.writeInt(mirrorsInThisRegion == null ? 0 : 1);
    dest.writeList(mirrorsInThisRegion);
  }

}
