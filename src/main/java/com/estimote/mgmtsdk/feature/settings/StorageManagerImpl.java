/*
 * Stores a string-to-string map on a connected device as JSON text and reads it back. Writing
 * serializes the map with Gson and sends a clear command to the storage command property. Only
 * after the clear succeeds does it send the bytes in chunks of at most 64 to the data-chunk
 * property, with a counting callback reporting when the chunks are done. Reading first writes
 * zeros to the pointer-position property, then reads the data-chunk property repeatedly, appending
 * each chunk until an empty one arrives, and parses the collected bytes. Both public calls return
 * a CallbackHandlerImpl whose wrapped callback receives the outcome.
 */
package com.estimote.mgmtsdk.feature.settings;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.Gson;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonIOException;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonObject;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonParseException;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.reflect.TypeToken;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.CallbackHandlerImpl;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.connection.protocol.packet.DevicePropertyIds;
import com.estimote.mgmtsdk.connection.protocol.packet.Packet;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternalLink;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class StorageManagerImpl implements StorageManager {

    /**
     * Largest chunk sent per data write; a 150-byte JSON payload goes out as chunks of 64, 64 and
     * 22 bytes.
     */
    private static final int MAX_BUFFER_SIZE = 64;

    /**
     * Single command byte written to the storage command property in writeStorage before any data
     * chunk is sent.
     */
    private static final byte[] CLEAR_STORAGE_CMD = new byte[] { 0x01 };
    /**
     * Four zero bytes written to the pointer-position property at the start of each read sequence
     * in readStorage.
     */
    private static final byte[] RESET_POINTER_CMD = new byte[] { 0x00, 0x00, 0x00, 0x00 };

    /**
     * Setting identifier of this feature.
     */
    protected final SettingId settingId = SettingId.STORAGE;

    /**
     * Link for further use by the manager.
     */
    protected final DeviceConnectionInternalLink connection;

    /**
     * Creates the manager over the given connection link.
     */
    StorageManagerImpl(DeviceConnectionInternalLink connection) {
        this.connection = connection;
    }

    /**
     * Creates the manager from a {@link DeviceSettingBuilder} object.
     */
    StorageManagerImpl(DeviceSettingBuilder builder) {
        this.connection = builder.connection;
    }

    @Override
    public CallbackHandler readStorage(final ReadCallback callback) {
        final CallbackHandlerImpl callbackHandler = new CallbackHandlerImpl();

        // The returned handler wraps the caller's callback, so all outcomes below go through
        // wrappedCallback rather than callback.
        final ReadCallback wrappedCallback = callbackHandler.wrap(callback);

        // A detached link fails at once and no device command is sent.
        if (!connection.isAttached()) {
            wrappedCallback.onFailure(new DeviceConnectionException("Cannot write values " +
                    "- your DeviceConnection object was destroyed."));
            return callbackHandler;
        }

        // The pointer reset must succeed before chunk reading starts; if it fails, the failure is
        // forwarded and no read is issued.
        resetDataPointerOnDevice(new Protocol.WriteCallback() {
            @Override
            public void onSuccess(Set<Packet.StatusType> statusTypes) {
                readBufferedDataFromDevice(new Protocol.ReadCallback() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        // Stored bytes that do not convert to a map are reported as a failure.
                        try {
                            // Empty collected data gives an empty map rather than a failure.
                            Map d = convertBytesToMap(bytes);
                            wrappedCallback.onSuccess(d);
                        } catch(IllegalStateException | JsonParseException | ClassCastException e) {
                            wrappedCallback.onFailure(new DeviceConnectionException("Cannot read values " +
                                    "- unable to convert bytes to map."));
                        }
                    }

                    @Override
                    public void onFailure(DeviceConnectionException exception) {
                        wrappedCallback.onFailure(exception);
                    }
                });
            }

            @Override
            public void onFailure(DeviceConnectionException exception) {
                wrappedCallback.onFailure(exception);
            }
        });

        // Returned before any device reply arrives; results come later through wrappedCallback.
        return callbackHandler;
    }

    @Override
    public CallbackHandler writeStorage(final Map<String, String> data, final WriteCallback callback) {
        final CallbackHandlerImpl callbackHandler = new CallbackHandlerImpl();

        final WriteCallback wrappedCallback = callbackHandler.wrap(callback);

        // Null data is rejected before the connection check, so it fails even on a detached link.
        if (data == null) {
            wrappedCallback.onFailure(new DeviceConnectionException("Data to save cannot be null"));
            return callbackHandler;
        }

        if (!connection.isAttached()) {
            wrappedCallback.onFailure(new DeviceConnectionException("Cannot write value " +
                    "- your DeviceConnection object was destroyed."));
            return callbackHandler;
        }

        try {
            // Serialization runs before any device command, so a Gson failure sends nothing to the
            // device.
            final byte[] bytes = convertMapToBytes(data);

            // Clearing comes first, and chunks are written only from its success callback, so a
            // failed clear skips all chunk writes.
            clearAllDataOnDevice(new Protocol.WriteCallback() {
                @Override
                public void onSuccess(Set<Packet.StatusType> statusTypes) {
                    writeBufferedDataToDevice(MAX_BUFFER_SIZE, bytes, new Protocol.WriteCallback() {
                        @Override
                        public void onSuccess(Set<Packet.StatusType> statusTypes) {
                            wrappedCallback.onSuccess();
                        }

                        @Override
                        public void onFailure(DeviceConnectionException exception) {
                            wrappedCallback.onFailure(exception);
                        }
                    });
                }

                @Override
                public void onFailure(DeviceConnectionException exception) {
                    wrappedCallback.onFailure(exception);
                }
            });
        } catch(JsonIOException e) {
            // Only a JsonIOException thrown by convertMapToBytes ends up here; the callbacks run
            // later, outside this try.
            wrappedCallback.onFailure(new DeviceConnectionException("Invalid data " +
                    "type to store on device."));
        }

        return callbackHandler;
    }

    /**
     * Gson turns the map into a JSON object string such as {"a":"1"}, and getBytes encodes it with
     * the platform default charset, which convertBytesToMap uses again when decoding.
     */
    private byte[] convertMapToBytes(Map<String, String> value) {
        Gson gson = new Gson();
        String json = gson.toJson(value);
        return json.getBytes();
    }

    /**
     * Zero-length input returns an empty HashMap without parsing; otherwise the text is decoded
     * with the platform default charset, and malformed JSON throws a JsonParseException subtype
     * that readStorage catches.
     */
    private Map convertBytesToMap(byte[] value) {
        if(value.length > 0) {
            Gson gson = new Gson();
            Type type = new TypeToken<Map<String, String>>(){}.getType();

            // parse to a JsonObject first, then map it to the target type
            JsonObject jsonBytes = gson.fromJson(new String(value), JsonObject.class);

            return gson.fromJson(jsonBytes, type);
        } else {
            return new HashMap();
        }
    }

    private void clearAllDataOnDevice(Protocol.WriteCallback callback) {
        connection.get().writeProperty(DevicePropertyIds.ESTISTORAGE_CMD,
                CLEAR_STORAGE_CMD, callback);
    }

    private void resetDataPointerOnDevice(Protocol.WriteCallback callback) {
        connection.get().writeProperty(DevicePropertyIds.ESTISTORAGE_POINTER_POSITION,
                RESET_POINTER_CMD, callback);
    }

    /**
     * Queues one writeProperty per chunk without waiting for replies; each chunk gets its own
     * callback from compoundWriteCallback. For 150 bytes with bufferSize 64, the loop reads 64,
     * 64, 22 and then -1, sending three chunks and raising the counter to 3.
     */
    private void writeBufferedDataToDevice(int bufferSize, byte[] dataBytes, Protocol.WriteCallback callback) {
        final CompoundWriteCallback compoundWriteCallback = new CompoundWriteCallback(callback);

        final ByteArrayInputStream bais = new ByteArrayInputStream(dataBytes);

        byte[] buffer = new byte[bufferSize];
        int bytesRead;

        try {
            while ((bytesRead = bais.read(buffer)) > 0) {
                // Copying trims the chunk to bytesRead, so a short last chunk carries no bytes
                // left over from the previous pass, and each queued chunk is its own array even
                // though buffer is reused.
                byte[] chunk = Arrays.copyOfRange(buffer, 0, bytesRead);

                connection.get().writeProperty(DevicePropertyIds.ESTISTORAGE_DATA_CHUNK,
                        chunk, compoundWriteCallback.createCallback());
            }
        } catch(IOException e) {
            // Reported to the given callback directly, not through the counter.
            callback.onFailure(new DeviceConnectionException("Unable to write buffered data to storage"));
        }
    }

    /**
     * Reads chunks in a loop driven by callbacks: after each non-empty chunk the anonymous
     * callback passes itself back to readProperty. A null or empty chunk ends the loop and
     * delivers everything gathered in os.
     */
    private void readBufferedDataFromDevice(final Protocol.ReadCallback callback) {
        connection.get().readProperty(DevicePropertyIds.ESTISTORAGE_DATA_CHUNK,
                new Protocol.ReadCallback() {
                    // Owned by the one callback instance that is reused for every following read,
                    // so it gathers the whole read sequence.
                    final ByteArrayOutputStream os = new ByteArrayOutputStream();

                    @Override
                    public void onSuccess(byte[] bytes) {
                        if(bytes == null || bytes.length <= 0) {
                            callback.onSuccess(os.toByteArray());
                        } else {
                            try {
                                os.write(bytes);
                                // Passing this reuses the same callback, and therefore the same
                                // os, for the next chunk.
                                connection.get().readProperty(DevicePropertyIds.ESTISTORAGE_DATA_CHUNK, this);
                            } catch(IOException e) {
                                callback.onFailure(new DeviceConnectionException("Unable to write buffered data to storage"));
                            }
                        }
                    }

                    @Override
                    public void onFailure(DeviceConnectionException exception) {
                        callback.onFailure(exception);
                    }
                });
    }

    /**
     * Counts pending chunk writes: each createCallback call adds one and each completion takes one
     * away. Success of the write that brings the count to zero reaches masterCallback, while a
     * failure is passed to masterCallback immediately.
     */
    private class CompoundWriteCallback {
        private Protocol.WriteCallback masterCallback;
        private int counter = 0;

        CompoundWriteCallback(Protocol.WriteCallback callback) {
            this.masterCallback = callback;
        }

        synchronized Protocol.WriteCallback createCallback() {
            return createCallback(null);
        }

        /**
         * The optional internalCallback is notified before the counter changes; the no-argument
         * overload passes null.
         */
        synchronized Protocol.WriteCallback createCallback(final Protocol.WriteCallback internalCallback) {
            counter++;
            return new Protocol.WriteCallback() {
                @Override
                public void onSuccess(Set<Packet.StatusType> statusTypes) {
                    if (internalCallback != null) {
                        internalCallback.onSuccess(statusTypes);
                    }
                    counter--;
                    if (counter == 0) {
                        masterCallback.onSuccess(statusTypes);
                    }
                }

                @Override
                public void onFailure(DeviceConnectionException exception) {
                    if (internalCallback != null) {
                        internalCallback.onFailure(exception);
                    }
                    counter--;
                    masterCallback.onFailure(exception);
                }
            };
        }
    }
}
