/*
 * Carries one received Eddystone EID frame: the sender's MAC address, its calibrated transmit
 * power, the measured RSSI and the raw EID bytes. Equality and hashing depend only on the MAC
 * address and the EID's hex text, so repeated sightings of one beacon with the same EID compare
 * equal whatever their signal readings.
 */
package com.estimote.coresdk.recognition.packets;

import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.okio_v1_3_0.okio.ByteString;

/**
 * An Eddystone EID frame, contains Eddystone EID value and additional information.
 */
public class EddystoneEIDFrame {

    public final MacAddress macAddress;
    public final int calibratedTxPower;
    public final int rssi;
    public final ByteString eid;

    public EddystoneEIDFrame(MacAddress macAddress, int calibratedTxPower, int rssi, ByteString eid) {
        this.macAddress = macAddress;
        this.calibratedTxPower = calibratedTxPower;
        this.rssi = rssi;
        this.eid = eid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EddystoneEIDFrame that = (EddystoneEIDFrame) o;

        if (macAddress != null ? !macAddress.equals(that.macAddress) : that.macAddress != null)
            return false;
        // The EIDs are compared by hex string, and hashCode hashes that same string, which keeps
        // the two consistent; a null EID equals only another null.
        return !(eid != null ? that.eid == null || !eid.hex().equals(that.eid.hex()) : that.eid != null);

    }

    @Override
    public int hashCode() {
        int result = macAddress != null ? macAddress.hashCode() : 0;
        result = 31 * result + (eid != null ? eid.hex().hashCode() : 0);
        return result;
    }
}
