package com.estimote.sdk.mirror.context.predicates;

import com.estimote.sdk.mirror.core.connection.MirrorDevice;

import java.util.HashSet;
import java.util.Set;

/**
 * A single observation of a Mirror device: the device, its signal
 * strength, measured power, tags and the time of the observation.
 */
public class DeviceObservation {

    public final MirrorDevice device;
    public final int rssi;
    public final int measuredPower;
    public final Set<String> tags = new HashSet<>();
    public final long timestamp;

    public DeviceObservation(MirrorDevice device, int rssi, int measuredPower, long timestamp) {
        this.device = device;
        this.rssi = rssi;
        this.measuredPower = measuredPower;
        this.timestamp = timestamp;
    }

}
