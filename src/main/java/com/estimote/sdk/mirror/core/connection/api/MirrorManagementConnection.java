/*
 * Manages a mirror device over the factory's simple connection strategy. One listener, registered
 * at construction, routes each incoming message to the single listener stored for its channel in
 * messageCallbacks. sendMessageWithResponse sends a message and waits for the next message on a
 * response channel, with a 40-second timeout on a handler made for that request. timeSync sends
 * the current time on the SYSTEM channel. syncWithCloud fetches encrypted settings from the cloud,
 * packs them with the device key, sends them and waits for the reply, then posts that reply back
 * to the cloud and reports the outcome.
 */
package com.estimote.sdk.mirror.core.connection.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.client.Response;
import com.estimote.sdk.mirror.core.cloud.InternalMirrorEstimoteCloud;
import com.estimote.sdk.mirror.core.cloud.model.EncryptedSettings;
import com.estimote.sdk.mirror.core.cloud.model.KeyType;
import com.estimote.sdk.mirror.core.common.exception.MirrorException;
import com.estimote.sdk.mirror.core.connection.ConnectionListener;
import com.estimote.sdk.mirror.core.connection.Message;
import com.estimote.sdk.mirror.core.connection.MessageCallback;
import com.estimote.sdk.mirror.core.connection.MirrorDevice;
import com.estimote.sdk.mirror.core.connection.OperationCallback;
import com.estimote.sdk.mirror.core.connection.bt.MessageListener;
import com.estimote.sdk.mirror.core.connection.bt.MirrorChannel;
import com.estimote.sdk.mirror.core.connection.bt.protocols.MessagePacker;
import com.estimote.sdk.mirror.core.connection.strategy.ConnectionStrategy;
import com.estimote.sdk.mirror.core.connection.strategy.ConnectionStrategyFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

class MirrorManagementConnection implements ManagementConnection {

    /**
     * 40000 ms, so each sendMessageWithResponse request fails with a TimeoutException if no
     * message arrives on its response channel within 40 seconds.
     */
    private static final long REQUEST_TIMEOUT = 40000;
    private static final String TAG = MirrorManagementConnection.class.getSimpleName();

    private ConnectionStrategy connectionStrategy;
    private MirrorDevice mirrorDevice;
    private Handler handler;
    /**
     * Holds at most one listener per channel; registering a second listener on a channel replaces
     * the first.
     */
    private Map<MirrorChannel, MessageListener> messageCallbacks = new HashMap<>();

    MirrorManagementConnection(final Context context, final MirrorDevice mirrorDevice) {
        this.mirrorDevice = mirrorDevice;

        handler = new Handler();
        connectionStrategy = new ConnectionStrategyFactory().getSimpleConnectionStrategy(context, mirrorDevice);
        // This router stays registered for the life of the connection; per-channel listeners are
        // added and removed in messageCallbacks rather than on the strategy.
        connectionStrategy.registerMessageListener(createMessageListener());
    }

    private MessageListener createMessageListener() {
        return new MessageListener() {
            @Override
            public void onMessageReceived(Message message) {
                // Messages on a channel with no entry are logged and dropped, not queued for a
                // later listener.
                if (messageCallbacks.get(message.getChannel()) != null) {
                    messageCallbacks.get(message.getChannel()).onMessageReceived(message);
                } else {
                    Log.e(TAG, "Unhandled message on channel: " + message.getChannel());
                }
            }

            @Override
            public void onError(MirrorException mirrorException) {
                // Errors are only logged here; listeners in messageCallbacks never have onError
                // called through this router.
                Log.e(TAG, "Invalid incoming message: ", mirrorException);
            }
        };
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
    public void registerConnectionListener(ConnectionListener connectionListener) {
       // Passed straight to the strategy, so unlike the context connection there is no immediate
       // onConnected replay for a listener added while already connected.
       connectionStrategy.registerConnectionListener(connectionListener);
    }

    @Override
    public void unregisterConnectionListener(ConnectionListener connectionListener) {
        connectionStrategy.unregisterConnectionListener(connectionListener);
    }

    @Override
    public void registerMessageListener(MirrorChannel channel, MessageListener callback) {
        messageCallbacks.put(channel, callback);
    }

    @Override
    public void unregisterMessageListener(MirrorChannel channel, MessageListener callback) {
        // Removes whatever listener the channel holds; the callback argument is not compared, so
        // it may remove a listener registered by a newer request.
        messageCallbacks.remove(channel);
    }

    /**
     * Allows you to send message on the system channel.
     * @param jsonObject JSON which is a message that should be delivered to device.
     * @param callback The callback notified about the result of sending.
     */
    public void sendMessage(JSONObject jsonObject, OperationCallback callback) {
        // This overload always sends on the SYSTEM channel; the Message overload below keeps the
        // message's own channel.
        connectionStrategy.sendMessage(jsonObject, MirrorChannel.SYSTEM, callback);
    }

    @Override
    public void sendMessage(Message message, OperationCallback callback) {
       connectionStrategy.sendMessage(message, callback);
    }

    /**
     * Allows you to send message and receive the device's response.
     * @param message Message that should be delivered to device.
     * @param responseChannel The channel on which you expect the response from  {@link MirrorDevice}.
     * @param callback The callback notified on sending failure and on receiving response message.
     */
    public void sendMessageWithResponse(Message message, final MirrorChannel responseChannel,
                                        final MessageCallback callback) {
        // A handler for this request only, so clearing it cancels just this request's timeout and
        // leaves other requests' timeouts in place.
        final Handler timeoutHandler = new Handler();
        final MessageListener responseListener = new MessageListener() {
            @Override
            public void onMessageReceived(final Message msg) {
                // The first message on responseChannel counts as the response whatever it
                // contains; the timeout is cleared and the listener removed before the result is
                // reported.
                timeoutHandler.removeCallbacksAndMessages(null);
                unregisterMessageListener(responseChannel, this);

                // The result is posted to handler, bound to the thread that built the connection,
                // rather than run on the thread that delivered the message.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(msg);
                    }
                });
            }

            @Override
            public void onError(final MirrorException mirrorException) {
                timeoutHandler.removeCallbacksAndMessages(null);
                unregisterMessageListener(responseChannel, this);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(mirrorException);
                    }
                });
            }
        };
        // Registered before sending so a fast response is not dropped as unhandled; any listener
        // already on that channel is replaced.
        registerMessageListener(responseChannel, responseListener);
        // The timeout calls the callback directly on timeoutHandler's thread, not through handler.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                unregisterMessageListener(responseChannel, responseListener);
                callback.onFailure(new MirrorException(
                        new TimeoutException("No response within " + REQUEST_TIMEOUT + " ms")));
            }
        }, REQUEST_TIMEOUT);

        // Successful delivery and disconnect are both ignored, so after a disconnect the request
        // ends only through the timeout.
        connectionStrategy.sendMessage(message, new OperationCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onDisconnect() {

            }

            @Override
            public void onFailure(MirrorException e) {
                // A send failure ends the request at once: the timeout is cancelled and the
                // channel's listener removed before onFailure.
                timeoutHandler.removeCallbacksAndMessages(null);
                unregisterMessageListener(responseChannel, responseListener);
                callback.onFailure(e);
            }
        });
    }

    /**
     * Sends current system time in seconds to {@link MirrorDevice}.
     * @param callback The callback notified about the result of sending.
     */
    public void timeSync(final OperationCallback callback) {
        // Integer division drops the milliseconds; 12,345 ms becomes 12 s.
        long time = System.currentTimeMillis() / 1000;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Type", "TimeSync");
            jsonObject.put("timestamp", time);
            // Sent on the SYSTEM channel through the JSONObject overload; the callback gets the
            // delivery result, since no reply is awaited.
            sendMessage(jsonObject, callback);
        } catch (JSONException e) {
            callback.onFailure(new MirrorException(e));
        }
    }

    @Override
    public void syncWithCloud(final CloudSyncStatus cloudSyncStatus) {
        // Four steps, each reporting failure to cloudSyncStatus: fetch settings, send them to the
        // device, receive its reply, post the reply to the cloud.
        InternalMirrorEstimoteCloud.getInstance().getEncryptedSettingsForDevice(mirrorDevice.deviceId,
                new CloudCallback<EncryptedSettings>() {
                    @Override
                    public void success(EncryptedSettings encryptedSettings) {

                        // Wraps the cloud data and its compressed flag as a SYSTEM-channel
                        // message.
                        Message message = new Message(MirrorChannel.SYSTEM,
                                encryptedSettings.data, encryptedSettings
                                .compressed, true);

                        // The packed message goes through sendMessageWithResponse, so the next
                        // SYSTEM message, whatever it is, is taken as the device's reply, within
                        // 40 seconds.
                        sendMessageWithResponse(MessagePacker.packMessage(message, KeyType.DEVICE),
                                MirrorChannel.SYSTEM, new MessageCallback() {
                                    @Override
                                    public void onSuccess(Message message) {

                                        // The device's reply is posted back to the cloud
                                        // unchanged, and success is reported only after the cloud
                                        // accepts it.
                                        InternalMirrorEstimoteCloud.getInstance().postEncryptedSettings(mirrorDevice.deviceId,
                                                message, new CloudCallback<Response>() {
                                                    @Override
                                                    public void success(Response cloudResponse) {
                                                        L.d("Device's settings synchronised successfully :)");
                                                        cloudSyncStatus.onSuccess();
                                                    }

                                                    @Override
                                                    public void failure(EstimoteCloudException e) {
                                                        L.e("Device's settings synchronisation failed: " + e.getMessage());
                                                        cloudSyncStatus.onFailure(e);
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onFailure(MirrorException mirrorException) {
                                        // Covers a send failure or a response timeout; nothing is
                                        // posted to the cloud in that case.
                                        L.e("Device's settings synchronisation failed: " + mirrorException.getMessage());
                                        cloudSyncStatus.onFailure(mirrorException);
                                    }
                                });
                    }

                    @Override
                    public void failure(EstimoteCloudException e) {
                        // A failed fetch ends the sync before anything is sent to the device.
                        L.e("Device's settings synchronisation failed: " + e.getMessage());
                        cloudSyncStatus.onFailure(e);
                    }
                });
    }
}
