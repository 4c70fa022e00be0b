/*
 * Immutable holder for one Eddystone telemetry reading: battery voltage in millivolts,
 * temperature, a packet counter and uptime in milliseconds. Equality covers all four fields, and
 * the object round-trips through an Android Parcel by writing the fields in constructor order and
 * passing the reads straight back to the constructor.
 */
package com.estimote.coresdk.recognition.packets;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Eddystone telemetry data for a beacon.
 */
public class EddystoneTelemetry implements Parcelable {
    public final int batteryVoltage; // in mV
    public final double temperature;
    public final long packetCounter;
    public final long uptimeMillis; // in milliseconds

    public EddystoneTelemetry(int batteryVoltage, double temperature, long packetCounter, long uptimeMillis) {
        this.batteryVoltage = batteryVoltage;
        this.temperature = temperature;
        this.packetCounter = packetCounter;
        this.uptimeMillis = uptimeMillis;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EddystoneTelemetry telemetry = (EddystoneTelemetry) o;

        if (batteryVoltage != telemetry.batteryVoltage) return false;
        // Double.compare treats NaN as equal to NaN and tells 0.0 apart from -0.0, which matches
        // the bit pattern that hashCode uses.
        if (Double.compare(telemetry.temperature, temperature) != 0) return false;
        if (packetCounter != telemetry.packetCounter) return false;
        return uptimeMillis == telemetry.uptimeMillis;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = batteryVoltage;
        temp = Double.doubleToLongBits(temperature);
        // Each 64-bit value is folded to 32 bits by XOR of its high and low halves; a counter of
        // 0x100000002 gives 0x100000002 ^ 0x1 = 0x100000003, which casts to 3.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (int) (packetCounter ^ (packetCounter >>> 32));
        result = 31 * result + (int) (uptimeMillis ^ (uptimeMillis >>> 32));
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.batteryVoltage);
        dest.writeDouble(this.temperature);
        dest.writeLong(this.packetCounter);
        dest.writeLong(this.uptimeMillis);
    }

    @Override
    public String toString() {
        return "telemetry{" +
                "battery(mV)=" + batteryVoltage +
                ", temp=" + temperature +
                ", counter=" + packetCounter +
                ", uptime(ms)=" + uptimeMillis +
                '}';
    }

    public static final Creator<EddystoneTelemetry> CREATOR = new Creator<EddystoneTelemetry>() {
        @Override
        public EddystoneTelemetry createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads run in the int, double, long,
            // long order that writeToParcel used.
            return new EddystoneTelemetry(in.readInt(), in.readDouble(), in.readLong(), in.readLong());
        }

        @Override
        public EddystoneTelemetry[] newArray(int size) {
            return new EddystoneTelemetry[size];
        }
    };
}
