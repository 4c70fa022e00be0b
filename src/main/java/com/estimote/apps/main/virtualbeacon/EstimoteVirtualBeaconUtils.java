/*
 * Recognizes and creates the app's virtual beacons. isVirtualBeacon matches an Eddystone URL
 * beacon by its exact URL, and an Estimote default beacon by the iOS proximity UUID from
 * EstimoteBeacons. Every other beacon type yields false. The factories return a URL provider for
 * that same fixed URL and an iBeacon provider with a random major and minor.
 */
package com.estimote.apps.main.virtualbeacon;

import com.estimote.apps.main.scanner.model.GenericBeacon;
import com.estimote.coresdk.recognition.utils.EstimoteBeacons;
import com.estimote.coresdk.repackaged.guava.Objects;

import java.util.Random;
import java.util.UUID;

public class EstimoteVirtualBeaconUtils {
    private static final String ESTIMOTE_BEACON_URL = "http://vb.estimote.com";
    public static final UUID ESTIMOTE_PROXIMITY_UUID = UUID.fromString("B9407F30-F5F8-466E-AFF9-25556B57FE6D");
    public static final UUID ESTIMOTE_MACBEACON_PROXIMITY_UUID = UUID.fromString("08D4A950-80F0-4D42-A14B-D53E063516E6");
    public static final UUID ESTIMOTE_IOSBEACON_PROXIMITY_UUID = UUID.fromString("8492E75F-4FD6-469D-B132-043FE94921D8");

    public static boolean isVirtualBeacon(GenericBeacon beacon) {
        switch (beacon.type) {
            case EDDYSTONE_URL:
                // Objects.equal returns false rather than throwing when url is null.
                return Objects.equal(beacon.asEddystone().url, ESTIMOTE_BEACON_URL);
            case ESTIMOTE_DEFAULT:
                return EstimoteBeacons.ESTIMOTE_IOS_PROXIMITY_UUID.equals(beacon.asEstimoteStandard().getProximityUUID());
        }
        return false;
    }

    public static BeaconDataProvider getEddystoneVirtualBeacon() {
        return new EddystoneURLProvider(ESTIMOTE_BEACON_URL);
    }

    public static IBeaconProvider getEstimoteVirtualIBeacon() {
        Random rand = new Random();
        // Java's % keeps the sign, so the seed falls in -99..99. For example, seed 99 gives major
        // 133*99 = 13167 and minor 253*99 = 25047, both within short range.
        int seed = rand.nextInt() % 100;
        return new IBeaconProvider(ESTIMOTE_IOSBEACON_PROXIMITY_UUID, (short) (7*19*seed), (short) (23*11*seed));
    }
}
