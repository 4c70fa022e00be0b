/*
 * Reads which advertisers are enabled in a cloud Device's settings and picks a primary packet
 * type. It prefers the Estimote default packet, then Eddystone URL, then Eddystone UID.
 */
package com.estimote.apps.main.utils;

import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.recognition.packets.PacketType;

import java.util.HashSet;
import java.util.Set;

public class PacketDetector {

    /**
     * If the set is empty, because the device or its settings are null or nothing is enabled,
     * ESTIMOTE_DEFAULT is still returned. With URL and UID enabled, the result is EDDYSTONE_URL.
     */
    public static PacketType getPrimaryBrodcastedPacket(Device device) {
        Set<PacketType> packets = getBroadcastedPackets(device);
        if (packets.contains(PacketType.ESTIMOTE_DEFAULT)) {
            return PacketType.ESTIMOTE_DEFAULT;
        } else if (packets.contains(PacketType.EDDYSTONE_URL)) {
            return PacketType.EDDYSTONE_URL;
        } else if (packets.contains(PacketType.EDDYSTONE_UID)) {
            return PacketType.EDDYSTONE_UID;
        }
        return PacketType.ESTIMOTE_DEFAULT;
    }

    public static Set<PacketType> getBroadcastedPackets(Device device) {
        Set<PacketType> broadcastedPackets = new HashSet<>();
        if (device == null || device.settings == null) {
            return broadcastedPackets;
        }
        // Only the first entry of each advertiser list is checked. An enabled iBeacon advertiser
        // maps to ESTIMOTE_DEFAULT, and an empty list makes get(0) throw.
        if (device.settings.advertisers.iBeacon.get(0).enabled) {
            broadcastedPackets.add(PacketType.ESTIMOTE_DEFAULT);
        }
        if (device.settings.advertisers.eddystoneUrl.get(0).enabled) {
            broadcastedPackets.add(PacketType.EDDYSTONE_URL);
        }
        if (device.settings.advertisers.eddystoneUid.get(0).enabled) {
            broadcastedPackets.add(PacketType.EDDYSTONE_UID);
        }
        return broadcastedPackets;
    }
}
