/*
 * Runs a challenge-response login with a device over its auth characteristics, computing the
 * secret on the phone instead of asking the cloud. authenticate writes a value derived from a
 * fresh random number to the seed characteristic. After 500 ms the same characteristic is read
 * back to get the device's 32-bit number. Both numbers, the MAC address and the chosen fixed key
 * give the message written to the vector characteristic, and success is reported 500 ms later. The
 * two numbers live in fields between callbacks, so one instance should run only one authentication
 * at a time.
 */
package com.estimote.mgmtsdk.connection.protocol.characteristic;

import android.content.Context;
import android.os.Handler;

import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.common.internal.utils.AuthMath;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.android_21.ByteUtils;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.connection.protocol.packet.Packet;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.connection.strategy.security.DeviceAuthenticator;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;

import java.util.Set;

/**
 * Authenticates with a device without asking the cloud: the second step
 * secret is computed locally from a fixed key.
 */
class NoCloudAuthenticator implements DeviceAuthenticator {

    private InternalEstimoteCloud cloud = InternalEstimoteCloud.getInstance();
    private MacAddress macAddress;
    private Handler handler;
    private byte[] key;

    /**
     * aAuth is set in authenticate and bAuth when the seed is read back; both are needed later by
     * secondStepSecret.
     */
    private long aAuth, bAuth;

    public NoCloudAuthenticator(Context context, MacAddress macAddress, boolean useOldKey) {
        this.macAddress = macAddress;
        // Bound to the main looper, so both delayed steps and the final success callback run on
        // the main thread.
        this.handler = new Handler(context.getMainLooper());
        // useOldKey picks between the two fixed keys, so it must match what the device expects or
        // the second step will not be accepted.
        key = useOldKey ? AuthMath.FIXED_KEY : AuthMath.NEW_FIXED_KEY;
    }

    @Override
    public void authenticate(final DeviceConnectionInternal connection, final AuthCallback callback) {

        aAuth = AuthMath.randomUnsignedInt();
        // The first-step value is turned into a 20-byte array before it is written to the seed
        // characteristic.
        byte[] data = ByteUtils.toByteArray(AuthMath.firstStepSecret(aAuth), 20);

        connection.writeProperty(new PropertyId<>(EstimoteUuid.AUTH_SEED_CHAR), data, new Protocol.WriteCallback() {
            @Override
            public void onSuccess(Set<Packet.StatusType> statuses) {
                onSeedWrite(connection, callback);
            }

            @Override
            public void onFailure(DeviceConnectionException e) {
                callback.onFailure(e);
            }
        });

    }

    /**
     * Runs only after the seed write succeeded; any read error is passed straight to the caller.
     */
    private void onSeedWrite(final DeviceConnectionInternal connection, final AuthCallback callback) {

        // wait a while for beacon to respond with secret
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                connection.readProperty(new PropertyId<>(EstimoteUuid.AUTH_SEED_CHAR), new Protocol.ReadCallback() {

                    @Override
                    public void onSuccess(byte[] data) {
                        NoCloudAuthenticator.this.onSeedResponse(data, connection, callback);
                    }

                    @Override
                    public void onFailure(DeviceConnectionException e) {
                        callback.onFailure(e);
                    }

                });

            }

        }, 500);

    }

    /**
     * Expects the read-back seed to hold the device's number in its first four bytes.
     */
    private void onSeedResponse(byte[] data, final DeviceConnectionInternal connection, final AuthCallback callback) {

        // get beacon's random number
        bAuth = getUnsignedInt32(data);

        // calculate secret
        byte[] message = AuthMath.secondStepSecret(aAuth, bAuth, macAddress, key);

        connection.writeProperty(new PropertyId<>(EstimoteUuid.AUTH_VECTOR_CHAR), message, new Protocol.WriteCallback() {

            @Override
            public void onSuccess(Set<Packet.StatusType> statuses) {
                // Success is reported only after a further 500 ms rather than as soon as the
                // vector write is acknowledged.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                }, 500);
            }

            @Override
            public void onFailure(DeviceConnectionException e) {
                callback.onFailure(e);
            }
        });

    }

    /**
     * Reads the first four bytes as a little-endian unsigned number. For example, bytes 01 02 03
     * 04 give 0x04030201 = 67305985. The top byte is cast to long before shifting, so 0xFF in byte
     * 3 gives 4278190080 instead of a negative int. Fewer than four bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    private static long getUnsignedInt32(byte[] data) {
        return (unsignedByteToInt(data[0]))
                + (unsignedByteToInt(data[1]) << 8)
                + (unsignedByteToInt(data[2]) << 16)
                + ((long) unsignedByteToInt(data[3]) << 24);
    }

    private static int unsignedByteToInt(byte data) {
        // Masking with 0xFF turns a negative byte such as -1 into 255.
        return data & 0xFF;
    }


}
