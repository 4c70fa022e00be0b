/*
 * Immutable record of one Mirror packet: device ID, MAC address, RSSI, measured power, an
 * access-control flag and a timestamp, tagged with the MIRROR packet type. The constructor checks
 * that the device ID and MAC address are non-null, and identity rests on the device ID alone,
 * since equals, hashCode and getUniqueKey all derive from it. The class round-trips through a
 * Parcel after the base Packet data.
 */
package com.estimote.coresdk.recognition.packets;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;

import java.util.Date;

public class Mirror extends Packet {

    public final DeviceId deviceId;
    public final MacAddress macAddress;
    public final int rssi;
    public final int measuredPower;
    public final boolean accessControl;
    public final Date timestamp;

    public Mirror(DeviceId deviceId, MacAddress macAddress, int rssi, int measuredPower, boolean accessControl, Date timestamp) {
        super(PacketType.MIRROR);
        // Both checks run before any field is set; timestamp is not checked here, but
        // writeToParcel needs it non-null.
        Preconditions.checkNotNull(deviceId, "Device ID cannot be null");
        Preconditions.checkNotNull(macAddress, "MAC address cannot be null");
        this.deviceId = deviceId;
        this.macAddress = macAddress;
        this.rssi = rssi;
        this.measuredPower = measuredPower;
        this.accessControl = accessControl;
        this.timestamp = timestamp;
    }

    @Override
    public String getUniqueKey() {
        return packetType.text + "-" + deviceId.toHexString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Mirror mirror = (Mirror) o;

        // Only the device ID is compared, so two packets from one device with different rssi,
        // power or timestamps are equal.
        return !(deviceId != null ? !deviceId.equals(mirror.deviceId) : mirror.deviceId != null);

    }

    @Override
    public int hashCode() {
        return deviceId != null ? deviceId.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(deviceId, flags);
        dest.writeParcelable(macAddress, flags);
        dest.writeInt(rssi);
        dest.writeInt(measuredPower);
        // The flag travels as one byte, 1 or 0, and is read back as true for any positive byte.
        dest.writeByte((byte) (accessControl ? 1 : 0));
        dest.writeLong(timestamp.getTime());
    }

    public Mirror(Parcel in) {
        super(in);
        // Both parcelables are read with Mirror's class loader, in the same
        // deviceId-then-macAddress order that writeToParcel used.
        deviceId = in.readParcelable(Mirror.class.getClassLoader());
        macAddress = in.readParcelable(Mirror.class.getClassLoader());
        rssi = in.readInt();
        measuredPower = in.readInt();
        accessControl = in.readByte() > 0;
        timestamp = new Date(in.readLong());
    }

    public static final Parcelable.Creator<Mirror> CREATOR = new Parcelable.Creator<Mirror>() {
        @Override
        public Mirror createFromParcel(Parcel in) {
            return new Mirror(in);
        }

        @Override
        public Mirror[] newArray(int size) {
            return new Mirror[size];
        }
    };

    @Override
    public String toString() {
        return "Mirror{" +
                ", deviceId=" + deviceId +
                ", macAddress=" + macAddress +
                ", rssi=" + rssi +
                ", measuredPower=" + measuredPower +
                ", accessControl=" + accessControl +
                ", timestamp =" + timestamp +
                '}';
    }
}
