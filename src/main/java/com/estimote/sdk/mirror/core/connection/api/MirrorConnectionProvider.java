package com.estimote.sdk.mirror.core.connection.api;

import android.content.Context;

import com.estimote.sdk.mirror.core.connection.MirrorDevice;

/**
 * Factory for the two connection kinds. Every call builds a new connection with its own strategy,
 * so two calls for one device give independent objects that share no listeners.
 */
public class MirrorConnectionProvider {

    /**
     * The management connection allows to connect to {@link com.estimote.sdk.mirror.core.connection.MirrorDevice}
     * and send syncing and time messages.
     *
     * @param context The context used to create the connection.
     * @param mirrorDevice MirrorDevice for which you want to create management Connection
     * @return The management connection.
     */
    public ManagementConnection getManagementConnection(Context context, MirrorDevice mirrorDevice) {
        // Built on the factory's simple strategy, while the context connection uses the default
        // strategy.
        return new MirrorManagementConnection(context, mirrorDevice);
    }

    /**
     * The context connection allows you to send dictionary with data to {@link com.estimote.sdk.mirror.core.connection.MirrorDevice}.
     * The dictionary contains pairs of string and values, much like hash map.
     *
     * @param context The context used to create the connection.
     * @param mirrorDevice MirrorDevice for which you want to create context Connection
     * @return The context connection.
     */
    public ContextConnection getContextConnection(Context context, MirrorDevice mirrorDevice) {
        return new MirrorContextConnection(context, mirrorDevice);
    }
}
