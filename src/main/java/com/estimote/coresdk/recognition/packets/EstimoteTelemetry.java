/*
 * Mutable container for one Estimote telemetry packet, built empty by the no-argument constructor
 * and then filled in field by field; the boxed Double, Integer and Boolean fields may hold null.
 * getUniqueKey ties the packet to its device ID. The class round-trips through an Android Parcel,
 * but only timestamp, rssi, protocol version, device ID, temperature, ambient light, both vectors,
 * battery voltage and battery percentage are written, so the other fields come back at their
 * defaults.
 */
package com.estimote.coresdk.recognition.packets;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.Duration;
import com.estimote.coresdk.recognition.utils.Vector;

import java.util.Arrays;
import java.util.Date;

public class EstimoteTelemetry extends Packet {

    public int protocolVersion;
    public Date timestamp;
    public DeviceId deviceId;
    public int rssi;

    public Double temperature;
    public Double pressure;
    public Double ambientLight;

    public Vector accelerometer;
    public boolean[] GPIO;
    public Duration motionDuration;
    public Duration previousMotionDuration;

    public Vector magnetometer;

    public int batteryVoltage;
    public Integer batteryPercentage;

    public Duration uptime;

    public Boolean applicationError;
    public Boolean rtcError;
    public Boolean motionState;

    public EstimoteTelemetry() {
        super(PacketType.ESTIMOTE_TELEMETRY);
    }

    @Override
    public String getUniqueKey() {
        // With no device ID the key is the type text followed by a bare dash, so all such packets
        // share one key.
        return packetType.text + "-" + (deviceId != null ? deviceId.toHexString() : "");
    }

    @Override
    public String toString() {
        return "EstimoteTelemetry{" +
                "deviceId='" + deviceId + '\'' +
                ", timestamp=" + timestamp +
                ", rssi=" + rssi +
                ", temperature=" + temperature +
                ", ambientLight=" + ambientLight +
                ", accelerometer=" + accelerometer +
                ", magnetometer=" + magnetometer +
                ", batteryVoltage=" + batteryVoltage +
                ", batteryPercentage=" + batteryPercentage +
                ", motionDuration=" + motionDuration +
                ", previousMotionDuration=" + previousMotionDuration +
                ", uptime=" + uptime +
                ", GPIO=" + Arrays.toString(GPIO) +
                ", motionState=" + motionState +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // timestamp must be set before parcelling because getTime is called on it; every write
        // below is mirrored, in the same order, by the Parcel constructor.
        dest.writeLong(timestamp.getTime());
        dest.writeInt(rssi);
        dest.writeInt(protocolVersion);
        // Prefer `flags` == `0` here
        dest.writeParcelable(deviceId, 0);
        // temperature, ambientLight and batteryPercentage are written as values, so they may be
        // null here.
        dest.writeValue(temperature);
        dest.writeValue(ambientLight);
        // Prefer `flags` == `0` here
        dest.writeParcelable(accelerometer, 0);
        // Prefer `flags` == `0` here
        dest.writeParcelable(magnetometer, 0);
        dest.writeInt(batteryVoltage);
        // Like temperature and ambient light, battery percentage is boxed and goes through
        // writeValue so that null survives the round trip.
        dest.writeValue(batteryPercentage);
    }

    public EstimoteTelemetry(Parcel in) {
        super(in);
        timestamp = new Date(in.readLong());
        rssi = in.readInt();
        protocolVersion = in.readInt();
        deviceId = in.readParcelable(DeviceId.class.getClassLoader());
        // Each nullable value comes back through readValue and a cast to its boxed type, which
        // restores null wherever null was written.
        temperature = (Double) in.readValue(Double.class.getClassLoader());
        ambientLight = (Double) in.readValue(Double.class.getClassLoader());
        accelerometer = in.readParcelable(Vector.class.getClassLoader());
        magnetometer = in.readParcelable(Vector.class.getClassLoader());
        batteryVoltage = in.readInt();
        batteryPercentage = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<EstimoteTelemetry> CREATOR = new Parcelable.Creator<EstimoteTelemetry>() {
        @Override
        public EstimoteTelemetry createFromParcel(Parcel in) {
            return new EstimoteTelemetry(in);
        }

        @Override
        public EstimoteTelemetry[] newArray(int size) {
            return new EstimoteTelemetry[size];
        }
    };
}
