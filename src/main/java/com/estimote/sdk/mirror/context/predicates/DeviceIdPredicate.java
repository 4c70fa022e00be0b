package com.estimote.sdk.mirror.context.predicates;

import com.estimote.coresdk.recognition.utils.DeviceId;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * A predicate that specifies a collection of beacons. When eval() method
 * is invoked this predicate will return true if the device id of {@link com.estimote.sdk.mirror.context.predicates.DeviceObservation}
 * matches any device ID in the collection.
 */
public class DeviceIdPredicate implements ContextPredicate {

    private Set<DeviceId> deviceIds;

    public DeviceIdPredicate(Collection<DeviceId> deviceIds) {
        this.deviceIds = new HashSet<>();
        this.deviceIds.addAll(deviceIds);
    }

    public DeviceIdPredicate(DeviceId... deviceIds) {
        this.deviceIds = new HashSet<>();
        this.deviceIds.addAll(Arrays.asList(deviceIds));
    }

    @Override
    public boolean eval(DeviceObservation deviceObservation) {
        // Matching uses DeviceId equality.
        return deviceIds.contains(deviceObservation.device.deviceId);
    }
}
