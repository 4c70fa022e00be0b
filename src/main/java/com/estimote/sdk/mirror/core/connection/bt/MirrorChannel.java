/*
 * Maps channel ids to constants; fromInt scans them in order and gives UNKNOWN for any id without
 * a match, and -1 matches UNKNOWN itself.
 */
package com.estimote.sdk.mirror.core.connection.bt;

public enum MirrorChannel {
    SYSTEM(0x00),
    USER(0x01),
    KEY(0x02),
    CONTROL(0x0F),
    UNKNOWN(-1);

    private final int id;

    MirrorChannel(int id) {
        this.id = id;
    }

    public int getInt() {
        return id;
    }

    public static MirrorChannel fromInt(int i) {
        for (MirrorChannel state : values()) {
            if (i == state.getInt()) {
                return state;
            }
        }
        return MirrorChannel.UNKNOWN;
    }
}
