package com.estimote.sdk.mirror.context.predicates;

import com.estimote.sdk.mirror.context.RssiRange;

/**
 * Matches when the observation's raw RSSI lies within the RssiRange.
 */
public class RssiPredicate implements ContextPredicate {
    private RssiRange range;

    public RssiPredicate(RssiRange range) {
        this.range = range;
    }

    /**
     * m1 and m2 are passed to RssiRange unchanged.
     */
    public RssiPredicate(int m1, int m2) {
        this.range = new RssiRange(m1, m2);
    }

    @Override
    public boolean eval(DeviceObservation deviceObservation) {
        return range.inRange(deviceObservation.rssi);
    }
}
