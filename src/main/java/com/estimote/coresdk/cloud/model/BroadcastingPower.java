package com.estimote.coresdk.cloud.model;

/**
 * Transmit power levels a device can be set to, weakest first.
 */
public enum BroadcastingPower {
    LEVEL_1(-30),
    LEVEL_2(-20),
    LEVEL_3(-16),
    LEVEL_4(-12),
    LEVEL_5(-8),
    LEVEL_6(-4),
    LEVEL_7(0),
    LEVEL_8(4);

    public final int powerInDbm;

    BroadcastingPower(int powerInDbm) {
        this.powerInDbm = powerInDbm;
    }

    /**
     * The level with this power, or the level nearest to it (the weaker one on a tie).
     */
    public static BroadcastingPower fromDbm(int powerInDbm) {
        BroadcastingPower nearest = LEVEL_1;
        for (BroadcastingPower level : values()) {
            if (Math.abs(level.powerInDbm - powerInDbm) < Math.abs(nearest.powerInDbm - powerInDbm)) {
                nearest = level;
            }
        }
        return nearest;
    }
}
