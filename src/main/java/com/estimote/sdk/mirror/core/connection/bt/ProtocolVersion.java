/*
 * Holds a major and minor number; parse takes the first two bytes, or returns null when fewer are
 * given, and toString pads minor, so {0, 2} prints 0.02.
 */
package com.estimote.sdk.mirror.core.connection.bt;

public class ProtocolVersion {
    public ProtocolVersion(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public static ProtocolVersion parse(byte[] protocolVersion) {
        if (protocolVersion.length < 2) return null;
        return new ProtocolVersion(protocolVersion[0], protocolVersion[1]);
    }

    @Override
    public String toString() {
        return String.format("%d.%02d", major, minor);
    }

    public final int major;
    public final int minor;
}
