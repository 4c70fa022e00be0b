package com.estimote.coresdk.recognition.packets;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of every recognised packet. Subclasses write their own fields after calling
 * super.writeToParcel and read them back after super(Parcel).
 */
public abstract class Packet implements Parcelable {

  protected final PacketType packetType;

  protected Packet(PacketType packetType) {
    this.packetType = packetType;
  }

  protected Packet(Parcel in) {
    this.packetType = PacketType.values()[in.readInt()];
  }

  public PacketType getPacketType() {
    return packetType;
  }

  /**
   * Key under which sightings of the same device and packet kind are tracked together.
   */
  public abstract String getUniqueKey();

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(packetType.ordinal());
  }
}
