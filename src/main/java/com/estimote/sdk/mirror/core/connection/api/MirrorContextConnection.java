/*
 * Wraps a connection strategy from ConnectionStrategyFactory for one mirror device and relays its
 * connect, disconnect, signal and failure events to registered listeners through a dispatcher.
 * Once connected, it reads the signal strength in a loop and disconnects when the disconnection
 * policy says the device is out of range. sendDictionary turns a Dictionary into JSON and sends it
 * on the USER channel. It then waits on a temporary message listener for a reply with Id
 * "Template", with a 30-second timeout posted on a handler that all sends share. A reply, a
 * listener error, a send failure, a disconnect or the timeout each end the wait.
 */
package com.estimote.sdk.mirror.core.connection.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.estimote.sdk.mirror.core.analytics.AnalyticsManager;
import com.estimote.sdk.mirror.core.analytics.CoreAnalyticsManager;
import com.estimote.sdk.mirror.core.analytics.DeviceAnalyticsEventType;
import com.estimote.sdk.mirror.core.cloud.InternalMirrorEstimoteCloud;
import com.estimote.sdk.mirror.core.common.exception.MirrorException;
import com.estimote.sdk.mirror.core.common.exception.MirrorTemplateException;
import com.estimote.sdk.mirror.core.connection.ConnectionListener;
import com.estimote.sdk.mirror.core.connection.Dictionary;
import com.estimote.sdk.mirror.core.connection.DisconnectionPolicy;
import com.estimote.sdk.mirror.core.connection.ListenerDispatcher;
import com.estimote.sdk.mirror.core.connection.Message;
import com.estimote.sdk.mirror.core.connection.MirrorDevice;
import com.estimote.sdk.mirror.core.connection.OperationCallback;
import com.estimote.sdk.mirror.core.connection.SimpleDisconnectionPolicy;
import com.estimote.sdk.mirror.core.connection.bt.MessageListener;
import com.estimote.sdk.mirror.core.connection.bt.MirrorChannel;
import com.estimote.sdk.mirror.core.connection.bt.RssiReadCallback;
import com.estimote.sdk.mirror.core.connection.bt.protocols.MessageUnpacker;
import com.estimote.sdk.mirror.core.connection.strategy.ConnectionStrategy;
import com.estimote.sdk.mirror.core.connection.strategy.ConnectionStrategyFactory;
import com.estimote.sdk.mirror.core.repackaged.org.msgpack.core.Preconditions;

import java.io.IOException;
import java.util.Map;
import java.util.zip.DataFormatException;

import org.json.JSONException;
import org.json.JSONObject;

class MirrorContextConnection implements ContextConnection {

    private static final String TAG = MirrorContextConnection.class.getSimpleName();
    public static final String TEMPLATE_DATA_MSG_ID = "TemplateData";

    private final AnalyticsManager analyticsManager;
    private final MirrorDevice mirrorDevice;
    private ConnectionStrategy connectionStrategy;
    private ListenerDispatcher<ConnectionListener> dispatcher;
    private DisconnectionPolicy disconnectionPolicy;
    /**
     * Both handlers use the no-argument constructor, so they are bound to the Looper of the thread
     * that builds the connection; that thread must have a Looper.
     */
    private Handler handler;
    private Handler timeoutHandler;
    /**
     * Set only by the strategy's callbacks below; it gates both the RSSI polling loop and the
     * immediate onConnected replay for late listeners.
     */
    private boolean connected;
    /**
     * Value of the "Id" field in a device reply that carries the outcome of sendDictionary.
     */
    public static final String TEMPLATE_MSG_ID = "Template";

    MirrorContextConnection(final Context context, final MirrorDevice mirrorDevice) {
        this.mirrorDevice = mirrorDevice;
        // The factory picks the strategy from the context and device; every operation below is
        // delegated to it.
        connectionStrategy = new ConnectionStrategyFactory().getConnectionStrategy(context, mirrorDevice);
        handler = new Handler();
        timeoutHandler = new Handler();
        // Registered connection listeners are reached only through dispatcher.call(), which is
        // built on handler.
        dispatcher = new ListenerDispatcher<>(handler, ConnectionListener.class);
        // The default stays until setDisconnectionPolicy replaces it; monitorRssi reads this field
        // on every sample, so a new policy applies from the next reading.
        disconnectionPolicy = new SimpleDisconnectionPolicy();
        analyticsManager = new CoreAnalyticsManager(InternalMirrorEstimoteCloud.getInstance());

        // This is the only listener this class puts on the strategy; it updates connected before
        // forwarding each event to the dispatcher.
        connectionStrategy.registerConnectionListener(new ConnectionListener() {
            @Override
            public void onSignalUpdate(int rssi) {
                dispatcher.call().onSignalUpdate(rssi);
            }

            @Override
            public void onConnected() {
                // connected must be true before monitorRssi runs, because scheduleRssiRead only
                // continues the loop while the flag is set.
                connected = true;
                monitorRssi();
                dispatcher.call().onConnected();
                analyticsManager.generateDeviceEvent(DeviceAnalyticsEventType.HEALTHCHECK, mirrorDevice.deviceId);
            }

            @Override
            public void onDisconnected() {
                connected = false;
                dispatcher.call().onDisconnected();
                // This clears every pending delivery timeout on the shared handler, so no
                // sendDictionary timeout fires after a disconnect; onFailure below does not clear
                // them.
                timeoutHandler.removeCallbacksAndMessages(null);
            }

            @Override
            public void onFailure(MirrorException mirrorException) {
                connected = false;
                dispatcher.call().onFailure(mirrorException);
            }
        });
    }

    @Override
    public void connect() {
        connectionStrategy.connect();
    }

    @Override
    public void disconnect() {
        connectionStrategy.disconnect();
    }

    @Override
    public void setDisconnectionPolicy(DisconnectionPolicy disconnectionPolicy) {
        // A null policy is rejected here, so monitorRssi never has to check for null.
        Preconditions.checkNotNull(disconnectionPolicy, "Disconnection policy may not be null.");
        this.disconnectionPolicy = disconnectionPolicy;
    }

    @Override
    public void sendMessage(Message message, OperationCallback callback) {
        connectionStrategy.sendMessage(message, callback);
    }

    @Override
    public void registerMessageListener(MirrorChannel channel, MessageListener callback) {
        // The channel argument is not passed on; the strategy gets the listener without any
        // channel filter.
        connectionStrategy.registerMessageListener(callback);
    }

    @Override
    public void unregisterMessageListener(MirrorChannel channel, MessageListener callback) {
        connectionStrategy.unregisterMessageListener(callback);
    }

    @Override
    public void registerConnectionListener(ConnectionListener connectionListener) {
        // A listener added while already connected gets onConnected at once, on the caller's
        // thread and before it is registered, so it does not miss the event.
        if (connected) {
            connectionListener.onConnected();
        }
        dispatcher.register(connectionListener);
    }

    @Override
    public void unregisterConnectionListener(ConnectionListener connectionListener) {
        dispatcher.unregister(connectionListener);
    }

    @Override
    public void sendDictionary(Dictionary dict, final OperationCallback callback) {
        final JSONObject msgJSON = new JSONObject();
        try {
            // The dictionary is flattened through toMap; each entry becomes one JSON field.
            for (Map.Entry<String, ?> entry : dict.toMap().entrySet()) {
                if (entry.getValue() != null) {
                    // org.json's put with a null value removes the key, so nulls go through the
                    // branch below as JSONObject.NULL; {"a": null} is sent as "a": null instead of
                    // being dropped.
                    msgJSON.put(entry.getKey(), entry.getValue());
                } else {
                    msgJSON.put(entry.getKey(), JSONObject.NULL);
                }
            }
        } catch (JSONException e) {
            // A JSON error is logged and reported to the caller, and nothing is sent.
            e.printStackTrace();
            callback.onFailure(new MirrorException(e));
            return;
        }

        // A one-shot listener: every exit path unregisters it and clears the timeout handler, so
        // the callback fires once per reply.
        final MessageListener messageListener = new MessageListener() {
            @Override
            public void onMessageReceived(Message message) {
                try {
                    JSONObject json = new MessageUnpacker().unpackMessage(message);

                    // Only a reply whose Id is Template reports a result; other messages leave the
                    // listener and the timeout in place. On failure, Code
                    // defaults to 0 when absent. A missing Success or Error field lands in the
                    // JSONException branch.
                    if (TEMPLATE_MSG_ID.equals(json.optString("Id"))) {
                        // The listener is unregistered before the callback runs, so a later
                        // Template reply cannot report a second result for this send.
                        connectionStrategy.unregisterMessageListener(this);
                        timeoutHandler.removeCallbacksAndMessages(null);
                        if (json.getBoolean("Success")) {
                            callback.onSuccess();
                        } else {
                            // A failed reply such as
                            // {"Id":"Template","Success":false,"Code":3,"Error":"x"} becomes
                            // MirrorTemplateException(3, "x").
                            callback.onFailure(new MirrorTemplateException(json.optInt("Code"), json.getString("Error")));
                        }
                    }
                } catch (JSONException e) {
                    // An unparsable reply or a missing Success or Error field ends the wait as a
                    // failure rather than waiting for the timeout.
                    connectionStrategy.unregisterMessageListener(this);
                    timeoutHandler.removeCallbacksAndMessages(null);
                    callback.onFailure(new MirrorException(e));
                } catch (IOException | DataFormatException e) {
                    connectionStrategy.unregisterMessageListener(this);
                    timeoutHandler.removeCallbacksAndMessages(null);
                    e.printStackTrace();
                    callback.onFailure(new MirrorException(e));
                } catch (MirrorException e) {
                    connectionStrategy.unregisterMessageListener(this);
                    timeoutHandler.removeCallbacksAndMessages(null);
                    e.printStackTrace();
                    callback.onFailure(e);
                }
            }

            @Override
            public void onError(MirrorException mirrorException) {
                connectionStrategy.unregisterMessageListener(this);
                timeoutHandler.removeCallbacksAndMessages(null);
                callback.onFailure(mirrorException);
            }
        };

        // After 30000 ms with no reply, the caller gets onFailure, not onDisconnect; the runnable
        // only removes the listener because it is itself the pending callback.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connectionStrategy.unregisterMessageListener(messageListener);
                callback.onFailure(new MirrorException("User data delivery timeout"));
            }
        }, 30000);

        // The listener is registered before the message goes out, so a fast reply cannot arrive
        // before anyone is listening.
        connectionStrategy.registerMessageListener(messageListener);
        // Delivery of the JSON alone does not finish the operation; onSuccess is left empty
        // because success is reported only when the Template reply arrives.
        connectionStrategy.sendMessage(msgJSON, MirrorChannel.USER, new OperationCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onDisconnect() {
                // A disconnect during sending ends the wait at once and reports onDisconnect
                // instead of letting the timeout fire later.
                timeoutHandler.removeCallbacksAndMessages(null);
                connectionStrategy.unregisterMessageListener(messageListener);
                callback.onDisconnect();
            }

            @Override
            public void onFailure(MirrorException e) {
                timeoutHandler.removeCallbacksAndMessages(null);
                connectionStrategy.unregisterMessageListener(messageListener);
                callback.onFailure(e);
            }
        });
    }

    @Override
    public MirrorDevice getMirrorDevice() {
        return mirrorDevice;
    }

    /**
     * Queues the next read 500 ms after the current one finishes, so the real period is 500 ms
     * plus the read latency; nothing is queued once connected is false.
     */
    private void scheduleRssiRead() {
        if (connected) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    monitorRssi();
                }
            }, 500);
        }
    }

    /**
     * One step of the polling loop: a reading either triggers a disconnect or schedules the next
     * step, so at most one read chain runs per connection.
     */
    private void monitorRssi() {
        connectionStrategy.readRssi(new RssiReadCallback() {
            @Override
            public void onRssiRead(int rssi) {
                if (disconnectionPolicy.shouldDisconnect(rssi)) {
                    Log.i(TAG, "Device is out of range. Disconnecting.");
                    // The strategy's onDisconnected then sets connected to false, and no further
                    // reads are scheduled.
                    connectionStrategy.disconnect();
                } else {
                    scheduleRssiRead();
                }
            }
        });
    }
}
