/*
 * Matches observations whose RSSI the given RssiRange accepts, built either from a ready range or
 * from minimum and maximum values.
 */
package com.estimote.sdk.mirror.context.predicates;

import com.estimote.sdk.mirror.context.RssiRange;

public class RssiPredicate implements ContextPredicate {
    private RssiRange range;

    public RssiPredicate(RssiRange range) {
        this.range = range;
    }

    /**
     * minRssi and maxRssi are passed to RssiRange unchanged.
     */
    public RssiPredicate(int minRssi, int maxRssi) {
        this.range = new RssiRange(minRssi, maxRssi);
    }

    @Override
    public boolean eval(DeviceObservation deviceObservation) {
        // Only the rssi field is checked; measured power and tags are ignored.
        return range.inRange(deviceObservation.rssi);
    }
}
