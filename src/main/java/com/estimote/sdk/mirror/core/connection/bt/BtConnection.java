/*
 * Keeps one Bluetooth link to a mirror device and turns it into a message channel. connect builds
 * a BlueRock whose callbacks move the state from DISCONNECTED through CONNECTING to CONNECTED.
 * onServices then looks for the Estimote service, and once it is found a StandardProtocol is
 * created on the handler's thread and the state becomes READY. sendMessage works only in READY and
 * passes the message to that protocol, while disconnect goes through the protocol when one exists.
 * Connection listeners are called through a dispatcher on the same handler and are cleared
 * whenever a disconnect or connection error is reported to them.
 */
package com.estimote.sdk.mirror.core.connection.bt;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.coresdk.connection.bluerock.BlueRockDevice;
import com.estimote.coresdk.connection.gatt.GattError;
import com.estimote.sdk.mirror.core.common.exception.MirrorException;
import com.estimote.sdk.mirror.core.connection.ConnectionListener;
import com.estimote.sdk.mirror.core.connection.ListenerDispatcher;
import com.estimote.sdk.mirror.core.connection.Message;
import com.estimote.sdk.mirror.core.connection.MirrorDevice;
import com.estimote.sdk.mirror.core.connection.OperationCallback;
import com.estimote.sdk.mirror.core.connection.bt.protocols.StandardProtocol;

import java.util.List;
import java.util.UUID;

public class BtConnection {
    private static final String TAG = BtConnection.class.getSimpleName();

    private static final UUID ESTIMOTE_SERVICE = UUID.fromString("6C371000-D2CC-11E4-9A1F-0002A5D5C51B");
    private static final UUID READ_WRITE_CHARACTERISTIC = UUID.fromString("6C371001-D2CC-11E4-9A1F-0002A5D5C51B");
    private static final UUID PROTOCOL_DESCRIPTOR_UUID = UUID.fromString("6C371002-D2CC-11E4-9A1F-0002A5D5C51B");

    private Context context;
    private Handler handler;
    private MirrorDevice mirrorDevice;

    private ConnectionState state;
    private BluetoothGattCharacteristic readWriteChar;
    private BluetoothGattDescriptor protocolDescriptor;
    private List<BluetoothGattService> services;

    private Protocol protocol;
    private MessageListener messageListener;
    private BlueRock blueRock;

    private ListenerDispatcher<ConnectionListener> listeners;

    public BtConnection(Context context, MirrorDevice mirrorDevice, MessageListener messageListener) {
        this.context = context;
        // The no-argument Handler binds to the Looper of the thread running this constructor, so
        // that thread needs one; dispatched listener calls and the protocol setup run there.
        handler = new Handler();
        this.mirrorDevice = mirrorDevice;
        state = ConnectionState.DISCONNECTED;
        this.messageListener = messageListener;
        listeners = new ListenerDispatcher<>(handler, ConnectionListener.class);
    }

    /**
     * Used only to log how long the link took, from blueRock.connect() to onConnected.
     */
    private long startConnTime, connectedTime;

    private void setState(ConnectionState state) {
        Log.d(TAG, "Changing state from " + this.state + " to " + state);
        this.state = state;
    }

    private void onServices(final List<BluetoothGattService> services) {
        this.services = services;
        // Only the service matching ESTIMOTE_SERVICE counts. It qualifies by holding the
        // read-write characteristic directly or, failing that, by any characteristic carrying the
        // protocol descriptor, and both branches pass the same fixed version of major 0, minor 2.
        for (BluetoothGattService service : services) {
            if (service.getUuid().equals(ESTIMOTE_SERVICE)) {
                if (service.getCharacteristic(READ_WRITE_CHARACTERISTIC) != null) {
                    onProtocolFound(ProtocolVersion.parse(new byte[] { 0, 2 }), services);
                    return;
                } else {
                    for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
                        // Overwritten on each pass, so after the loop this holds the matching
                        // descriptor or null.
                        protocolDescriptor = ch.getDescriptor(PROTOCOL_DESCRIPTOR_UUID);
                        if (protocolDescriptor != null) {
                            onProtocolFound(ProtocolVersion.parse(new byte[] { 0, 2 }), services);
                            return;
                        }
                    }
                }
            }
        }
        // Reached when no service qualifies. No protocol exists yet, so disconnect only closes the
        // link and marks it DISCONNECTED, and any BlueRock onDisconnected that follows sees that
        // state and reports nothing.
        listeners.call().onFailure(new MirrorException("Protocol not found"));
        disconnect();
    }


    /**
     * The protocol is created and given the services later, in a task on the handler's thread,
     * and the state turns READY there once the protocol exists.
     */
    private void onProtocolFound(final ProtocolVersion protocolVersion,
                                 final List<BluetoothGattService> services) {
            handler.post(new Runnable() {
                @Override public void run() {
                    // A disconnect before this task ran leaves the link closed and not READY.
                    if (state == ConnectionState.DISCONNECTED) {
                        return;
                    }
                    protocol = new StandardProtocol();
                    protocol.init(blueRock, messageListener);
                    setState(ConnectionState.READY);
                    protocol.onDiscoveredServices(services, listeners.call());
                }
            });
    }

    /**
     * Needs connect() to have run first, since it reads through the BlueRock created there. A
     * reading goes to the listeners through the dispatcher and to the callback directly; a failed
     * read reaches only the callback, as the fixed value -127.
     */
    public void readRssi(final RssiReadCallback callback) {
        blueRock.readRemoteRssi(new BlueRock.RssiCallback() {
            @Override public void onSuccess(int rssi) {
                listeners.call().onSignalUpdate(rssi);
                callback.onRssiRead(rssi);
            }

            @Override public void onFailure() {
                callback.onRssiRead(-127);
            }
        });
    }

    /**
     * Returns at once unless DISCONNECTED, so repeated calls while a link is up start no second
     * one; each accepted call builds a fresh BlueRock for the device's MAC address.
     */
    public void connect() {
        if (state != ConnectionState.DISCONNECTED) {
            return;
        }
        BlueRockDevice bins = new BlueRockDevice(context, mirrorDevice.macAddress);
        blueRock = new BlueRock(context, bins,
                new BlueRock.ConnectionCallback() {
                    @Override public void onConnected(List<BluetoothGattService> services) {
                        setState(ConnectionState.CONNECTED);
                        connectedTime = System.currentTimeMillis();
                        Log.i(TAG, "Connected to " + mirrorDevice + " in " + (connectedTime - startConnTime) +"ms");
                        onServices(services);
                    }

                    @Override
                    public void onConnectionError(GattError error, String message) {
                        // The DISCONNECTED guard makes an error report reach listeners at most
                        // once per link, also when disconnect() has already set that state.
                        if (state != ConnectionState.DISCONNECTED) {
                            setState(ConnectionState.DISCONNECTED);
                            listeners.call().onFailure(new MirrorException("Error " + error + ": " + message ));
                            listeners.clearAll();
                        }
                    }

                    @Override
                    public void onDisconnected() {
                        if (state != ConnectionState.DISCONNECTED) {
                            setState(ConnectionState.DISCONNECTED);
                            // Same guard as above; a protocol, if one was made, is told before the
                            // listeners hear onDisconnected.
                            if (protocol != null) {
                                protocol.onDisconnect();
                            }
                            listeners.call().onDisconnected();
                            listeners.clearAll();
                        }
                    }
                }
        );
        startConnTime = System.currentTimeMillis();
        blueRock.connect();
        // The state becomes CONNECTING only after blueRock.connect() has been called, and the
        // start time is taken just before so the onConnected log measures the connect.
        setState(ConnectionState.CONNECTING);
    }

    /**
     * Outside READY the callback fails at once on the caller's thread, which also covers the gap
     * between onConnected and the handler task that creates the protocol.
     */
    public void sendMessage(Message message, OperationCallback callback) {
        if (state != ConnectionState.READY) {
            callback.onFailure(new MirrorException("Connection is not ready."));
            return;
        }
        protocol.sendData(message, callback);
    }

    /**
     * Without a protocol, as when none was found, the link is closed and marked DISCONNECTED with
     * no listener call. Otherwise the protocol's disconnect runs first and its callback closes the
     * link.
     */
    public void disconnect() {
        if (protocol == null) {
            closeBlueRock();
            setState(ConnectionState.DISCONNECTED);
            return;
        }
        // onSuccess and onDisconnect take one path: close, then notify and clear listeners unless
        // the state already says DISCONNECTED.
        protocol.disconnect(new OperationCallback() {
            @Override public void onSuccess() {
                closeBlueRock();
                if (state != ConnectionState.DISCONNECTED) {
                    setState(ConnectionState.DISCONNECTED);
                    listeners.call().onDisconnected();
                    listeners.clearAll();
                }
            }

            @Override public void onDisconnect() {
                closeBlueRock();
                if (state != ConnectionState.DISCONNECTED) {
                    setState(ConnectionState.DISCONNECTED);
                    listeners.call().onDisconnected();
                    listeners.clearAll();
                }
            }

            // The link is still closed and marked DISCONNECTED, but listeners are not told and
            // stay registered.
            @Override public void onFailure(MirrorException e) {
                closeBlueRock();
                setState(ConnectionState.DISCONNECTED);
            }
        });
    }

    private void closeBlueRock() {
        if (blueRock != null) {
            blueRock.close();
        }
    }

    /**
     * The CONNECTED and READY states trigger the immediate onConnected. That call runs on the caller's
     * thread, not through the dispatcher.
     */
    public void registerListener(ConnectionListener listener) {
        listeners.register(listener);
        if (state == ConnectionState.CONNECTED || state == ConnectionState.READY) {
            listener.onConnected();
        }
    }

    public void unregisterListener(ConnectionListener listener) {
        listeners.unregister(listener);
    }

    enum ConnectionState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        PROTOCOL_SELECTION,
        READY;
    }
}
