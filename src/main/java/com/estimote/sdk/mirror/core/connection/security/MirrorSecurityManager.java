/*
 * Runs the encrypted Mirror session: establishSecureConnection gets a session key for the device
 * from the cache or the cloud, connects, and sends the cloud-supplied encrypted key over the KEY
 * channel before reporting connected. encryptData and decryptData then use the cached key with the
 * Encryptor, so they fail until a key has been stored for the device. refreshKey replaces the
 * cached key and resends it over an already open connection. A shared flag blocks overlapping
 * connection attempts.
 */
package com.estimote.sdk.mirror.core.connection.security;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.repackaged.okio_v1_3_0.okio.ByteString;
import com.estimote.sdk.mirror.core.cloud.InternalMirrorEstimoteCloud;
import com.estimote.sdk.mirror.core.cloud.model.KeyType;
import com.estimote.sdk.mirror.core.cloud.model.SessionKey;
import com.estimote.sdk.mirror.core.common.exception.MirrorEncryptionException;
import com.estimote.sdk.mirror.core.common.exception.MirrorException;
import com.estimote.sdk.mirror.core.connection.ConnectionListener;
import com.estimote.sdk.mirror.core.connection.Message;
import com.estimote.sdk.mirror.core.connection.OperationCallback;
import com.estimote.sdk.mirror.core.connection.bt.BtConnection;
import com.estimote.sdk.mirror.core.connection.bt.MirrorChannel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class MirrorSecurityManager implements SecurityManager {

    private final InternalMirrorEstimoteCloud cloud;
    private final Encryptor encryptor;
    private final SessionKeyCache sessionKeyCache;
    /**
     * Set only when a cloud fetch starts, and cleared by the fetch failure and by every terminal
     * callback of connectAndSendKey; while true, establishSecureConnection returns without calling
     * its listener.
     */
    private boolean isEstablishingSecureConnection = false;

    MirrorSecurityManager(InternalMirrorEstimoteCloud cloud,
                          Encryptor encryptor,
                          SessionKeyCache sessionKeyCache) {
        Preconditions.checkNotNull(cloud, "Cloud object is null.");
        Preconditions.checkNotNull(encryptor, "Encryptor object is null.");
        Preconditions.checkNotNull(sessionKeyCache, "SessionKeyCache object is null.");
        this.cloud = cloud;
        this.encryptor = encryptor;
        this.sessionKeyCache = sessionKeyCache;
    }

    @Override
    public Message encryptData(DeviceId deviceId, Message message)
            throws MirrorEncryptionException {
        // No key is fetched here; a missing key fails at once and the caller must establish or
        // refresh first.
        if (!sessionKeyCache.hasKeyForDevice(deviceId)) {
            throw new MirrorEncryptionException("Session key has expired");
        }
        byte[] encrypted = encryptor.encrypt(message.getData(),
                sessionKeyCache.getKeyForDevice(deviceId));
        return new Message(message.getChannel(), encrypted, message.isCompressed(), true);
    }

    @Override
    public Message decryptData(DeviceId deviceId, Message message)
            throws MirrorEncryptionException {
        // Guards the header read on the next line.
        if (message.getData().length == 0) {
            throw new MirrorEncryptionException("Empty encrypted packet");
        }
        // The key type sits in the upper four bits of the first byte, matching the header
        // AESEncryptor writes.
        KeyType keyType = KeyType.fromValue((byte) (message.getData()[0] >> 4));
        // Only session-key packets are opened here; any other key type fails even when a key is
        // cached.
        if (keyType != KeyType.SESSION || !sessionKeyCache.hasKeyForDevice(deviceId)) {
            throw new MirrorEncryptionException("Session key has expired or wrong key (" + keyType +
                    ")");
        }
        // Offset 1 skips the single header byte written by AESEncryptor.
        byte[] decrypted = encryptor.decrypt(message.getData(), 1,
                sessionKeyCache.getKeyForDevice(deviceId));
        return new Message(message.getChannel(), decrypted, message.isCompressed(), true);
    }

    @Override
    public void establishSecureConnection(final DeviceId deviceId, final BtConnection connection,
                                          final ConnectionListener callback) {
        if (isEstablishingSecureConnection) {
            // A second attempt while one is in progress is dropped, and its listener gets no
            // callback.
            return;
        }
        // With a cached key no cloud call is made and the flag is not set.
        if (sessionKeyCache.hasKeyForDevice(deviceId)) {
            connectAndSendKey(sessionKeyCache.getKeyForDevice(deviceId), connection, callback);
        } else {
            isEstablishingSecureConnection = true;
            cloud.getSessionKeyForDevice(deviceId, new CloudCallback<SessionKey>() {
                @Override
                public void success(SessionKey sessionKey) {
                    // Cached before connecting, so encryptData can use the key as soon as the
                    // connection is reported.
                    sessionKeyCache.putKeyForDevice(deviceId, sessionKey);
                    connectAndSendKey(sessionKey, connection, callback);
                }

                @Override
                public void failure(EstimoteCloudException e) {
                    // Cleared here so a later attempt is not blocked.
                    isEstablishingSecureConnection = false;
                    L.e("Unable to obtain session key for device " + deviceId.toHexString() +
                            " Reason: " + e.getMessage());
                    callback.onFailure(new MirrorEncryptionException(e));
                }
            });
        }
    }

    /**
     * Turns the send result into listener calls: a sent key becomes onConnected and a send failure
     * becomes onFailure, while disconnect notices from the send are ignored, so the listener's
     * onDisconnected is never reached through this method.
     */
    private void sendEncryptedKeyToMirror(SessionKey key, BtConnection connection,
                                          final ConnectionListener callback) {
        connection.sendMessage(
                new Message(MirrorChannel.KEY, decodeDataFromCloud(key),
                        key.encryptedData.compressed, true),
                new OperationCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onConnected();
                    }

                    @Override
                    public void onFailure(MirrorException e) {
                        callback.onFailure(e);
                    }

                    @Override
                    public void onDisconnect() {
                    }
                });
    }

    // Header byte holds the key type in its upper nibble; application keys with an id add one id byte.
    private byte[] decodeDataFromCloud(SessionKey key) {
        KeyType keyType = KeyType.fromString(key.encryptedData.keyType);
        // An application key with an id gets a two-byte header, so 16 key bytes give an 18-byte
        // message; every other case gives 1 + 16 = 17.
        int keyIndexSize = keyType == KeyType.APPLICATION && key.encryptedData.keyId != null ? 2 : 1;
        byte[] keyData = ByteString.decodeHex(key.encryptedData.data).toByteArray();
        ByteBuffer byteBuffer = ByteBuffer.allocate(keyIndexSize + keyData.length);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        byteBuffer.put((byte) (keyType.getValue() << 4));
        if (keyType == KeyType.APPLICATION && key.encryptedData.keyId != null) {
            // byteValue keeps only the low 8 bits of the id.
            byteBuffer.put(key.encryptedData.keyId.byteValue());
        }
        byteBuffer.put(keyData);
        return byteBuffer.array();
    }

    private void connectAndSendKey(final SessionKey key, final BtConnection connection,
                                   final ConnectionListener callback) {
        // A temporary listener waits for the link to come up and removes itself in every branch,
        // so later connection events are not handled by it again.
        connection.registerListener(new ConnectionListener() {
            @Override
            public void onConnected() {
                // Removed before sending the key so this listener does not react to events caused
                // by the send.
                connection.unregisterListener(this);
                sendEncryptedKeyToMirror(key, connection, new ConnectionListener() {
                    @Override
                    public void onConnected() {
                        isEstablishingSecureConnection = false;
                        callback.onConnected();
                    }

                    @Override
                    public void onDisconnected() {
                        isEstablishingSecureConnection = false;
                        callback.onDisconnected();
                    }

                    @Override
                    public void onFailure(MirrorException e) {
                        isEstablishingSecureConnection = false;
                        callback.onFailure(e);
                    }

                    @Override
                    public void onSignalUpdate(int signalStrength) {
                    }
                });
            }

            @Override
            public void onDisconnected() {
                connection.unregisterListener(this);
                isEstablishingSecureConnection = false;
                callback.onDisconnected();
            }

            @Override
            public void onFailure(MirrorException e) {
                connection.unregisterListener(this);
                isEstablishingSecureConnection = false;
                callback.onFailure(e);
            }

            @Override
            public void onSignalUpdate(int signalStrength) {
            }
        });
        // The listener is registered before connect so the first onConnected cannot be missed.
        connection.connect();
    }

    @Override
    public void refreshKey(final DeviceId deviceId, final BtConnection connection,
                           final OperationCallback callback) {
        // The old key is dropped first, so encryptData fails during the fetch, and it stays
        // dropped if the fetch fails.
        sessionKeyCache.removeKey(deviceId);
        cloud.getSessionKeyForDevice(deviceId, new CloudCallback<SessionKey>() {
            @Override
            public void success(SessionKey key) {
                sessionKeyCache.putKeyForDevice(deviceId, key);
                // Sends on the given connection without connecting, so the connection must already
                // be open; this path does not touch the in-progress flag.
                sendEncryptedKeyToMirror(key, connection, new ConnectionListener() {
                    @Override
                    public void onConnected() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onDisconnected() {
                        callback.onDisconnect();
                    }

                    @Override
                    public void onFailure(MirrorException e) {
                        callback.onFailure(e);
                    }

                    @Override
                    public void onSignalUpdate(int signalStrength) {
                    }
                });
            }

            @Override
            public void failure(EstimoteCloudException e) {
                L.e("Unable to refresh session key for device " + deviceId.toHexString() +
                        " Reason: " + e.getMessage());
                callback.onFailure(new MirrorEncryptionException(e));
            }
        });
    }
}
