/*
 * Chooses how a connection to a mirror device is built. An access-controlled device gets the
 * session-key strategy and any other gets the plain-text one. Two further methods force either
 * choice whatever the device reports.
 */
package com.estimote.sdk.mirror.core.connection.strategy;

import android.content.Context;

import com.estimote.sdk.mirror.core.connection.MirrorDevice;

public class ConnectionStrategyFactory {

    /**
     * Each call builds a new strategy with its own Bluetooth connection, so callers keep the
     * instance they connect with.
     */
    public ConnectionStrategy getConnectionStrategy(Context context, MirrorDevice mirrorDevice) {
        if (mirrorDevice.hasAccessControl()) {
            return new SessionKeyConnectionStrategy(context, mirrorDevice);
        }
        return new PlainTextConnectionStrategy(context, mirrorDevice);
    }

    public ConnectionStrategy getSimpleConnectionStrategy(Context context, MirrorDevice mirrorDevice) {
        return new PlainTextConnectionStrategy(context, mirrorDevice);
    }

    public ConnectionStrategy getSecureConnectionStrategy(Context context, MirrorDevice mirrorDevice) {
        return new SessionKeyConnectionStrategy(context, mirrorDevice);
    }
}
