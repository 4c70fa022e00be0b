/*
 * Immutable record of one Estimote Location packet: device ID, RSSI, transmit power, channel and
 * the time it was received, tagged with the ESTIMOTE_LOCATION packet type. getUniqueKey joins that
 * type's text with the hex ID, and the class round-trips through a Parcel after the base Packet
 * data.
 */
package com.estimote.coresdk.recognition.packets;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.coresdk.recognition.utils.DeviceId;

import java.util.Date;

public class EstimoteLocation extends Packet {

    public final int channel;
    public final DeviceId id;
    public final int rssi;
    public final int txPower;
    public final Date timestamp;

    public EstimoteLocation(DeviceId id, int rssi, int txPower, int channel, Date timestamp) {
        super(PacketType.ESTIMOTE_LOCATION);
        this.channel = channel;
        this.id = id;
        this.rssi = rssi;
        this.txPower = txPower;
        this.timestamp = timestamp;
    }

    @Override
    public String getUniqueKey() {
        // id must be non-null here; packets from one device share one key whatever their rssi or
        // channel.
        return packetType.text + "-" + id.toHexString();
    }

    @Override
    public String toString() {
        // The txPower field is printed under the label measuredPower.
        return
            "EstimoteLocation{" +
            "id=" + id +
            ", rssi=" + rssi +
            ", measuredPower=" + txPower +
            ", channel=" + channel +
            '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base Packet data goes first, and the Parcel constructor calls super(in) before its own
        // reads, so both sides keep the same order; timestamp must be non-null because getTime is
        // called on it.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(id, flags);
        dest.writeInt(rssi);
        dest.writeInt(txPower);
        dest.writeInt(channel);
        dest.writeLong(timestamp.getTime());
    }

    public EstimoteLocation(Parcel in) {
        super(in);
        id = in.readParcelable(DeviceId.class.getClassLoader());
        rssi = in.readInt();
        txPower = in.readInt();
        channel = in.readInt();
        // The timestamp travels as epoch milliseconds, so it is restored exactly to the
        // millisecond.
        timestamp = new Date(in.readLong());
    }

    public static final Parcelable.Creator<EstimoteLocation> CREATOR = new Parcelable.Creator<EstimoteLocation>() {
        @Override
        public EstimoteLocation createFromParcel(Parcel in) {
            return new EstimoteLocation(in);
        }

        @Override
        public EstimoteLocation[] newArray(int size) {
            return new EstimoteLocation[size];
        }
    };
}
