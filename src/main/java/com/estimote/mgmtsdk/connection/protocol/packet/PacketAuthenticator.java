/*
 * Runs a two-way challenge-response authentication between a connected device and the cloud
 * service as one chain of asynchronous steps, each started from the success callback of the one
 * before. The device's challenge is read and sent to the cloud as hex, and the cloud's answer is
 * written back. Once the device reports level 0xFF, the cloud's own challenge is written to the
 * device, and the device's answer is checked by the cloud. A connection failure, a cloud failure
 * or a wrong auth level ends the chain with one onFailure call, and onSuccess is reached only
 * after the cloud accepts the device's answer.
 */
package com.estimote.mgmtsdk.connection.protocol.packet;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.ChallengeResponse;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.repackaged.okio_v1_3_0.okio.ByteString;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.connection.strategy.security.DeviceAuthenticator;

import java.util.Set;

/**
 * The connection and callback for a run are passed from step to step as parameters, so the only
 * state on the instance is the device id and the cloud client, and neither is changed after
 * construction.
 */
public class PacketAuthenticator implements DeviceAuthenticator {

    /**
     * This id is sent with both cloud requests, the challenge exchange and the final verification.
     */
    private DeviceId deviceId;
    private InternalEstimoteCloud cloud;

    public PacketAuthenticator(DeviceId deviceId) {
        this.deviceId = deviceId;
        // The cloud client is fetched once, here, and reused by every run of authenticate on this
        // instance.
        cloud = InternalEstimoteCloud.getInstance();
    }

    @Override
    public void authenticate(final DeviceConnectionInternal connection, final AuthCallback callback) {
        // First step: a single byte 0xFF is written as the requested level. checkAuthLevel later
        // expects this same value to be reported back. The returned status set is ignored, so any
        // successful write moves on.
        connection.writeProperty(DevicePropertyIds.REMOTE_SENDS_AUTH_LEVEL_REQUEST, new byte[]{(byte) 0xFF}, new Protocol.WriteCallback() {
            @Override
            public void onSuccess(Set<Packet.StatusType> writtenProperties) {
                getLocalChallenge(connection, callback);
            }

            @Override
            public void onFailure(DeviceConnectionException e) {
                callback.onFailure(e);
            }
        });
    }

    private void getLocalChallenge(final DeviceConnectionInternal connection, final AuthCallback callback) {
        // The challenge bytes read here are passed on unchanged. exchangeChallengeWithCloud turns
        // them into hex.
        connection.readProperty(DevicePropertyIds.REMOTE_GETS_LOCAL_CHALLENGE, new Protocol.ReadCallback() {
            @Override
            public void onSuccess(byte[] localChallenge) {
                exchangeChallengeWithCloud(connection, localChallenge, callback);
            }

            @Override
            public void onFailure(DeviceConnectionException e) {
                callback.onFailure(e);
            }
        });
    }

    private void exchangeChallengeWithCloud(final DeviceConnectionInternal connection, byte[] challenge, final AuthCallback callback) {
        // The hex text is lower case, two characters per byte; for example, the bytes {0x0A,
        // (byte) 0xFF} become "0aff".
        cloud.exchangeChallenges(deviceId, ByteString.of(challenge).hex(),
                new CloudCallback<ChallengeResponse>() {

            @Override
                    public void success(ChallengeResponse challengeResponse) {
                        sendChallengeResponseToDevice(connection, challengeResponse, callback);
                    }

                    @Override
                    public void failure(EstimoteCloudException e) {
                        // This is the only failure path in the chain that logs before reporting.
                        L.e("Cloud auth: could not obtain auth challenge response from Cloud", e);
                        // The cloud exception is wrapped so the caller sees the same exception
                        // type from every step.
                        callback.onFailure(new DeviceConnectionException(e));
                    }
                }
        );
    }

    private void sendChallengeResponseToDevice(final DeviceConnectionInternal connection,
                                               final ChallengeResponse beaconAuthorization, final AuthCallback callback) {

        // decodeHex reverses the encoding, so "0aff" becomes {0x0A, (byte) 0xFF}. A string of odd
        // length or with non-hex characters makes it throw IllegalArgumentException inside the
        // cloud success callback.
        connection.writeProperty(DevicePropertyIds.REMOTE_SENDS_LOCAL_CHALLENGE_RESPONSE,
                ByteString.decodeHex(beaconAuthorization.challengeResponse).toByteArray(),
                new Protocol.WriteCallback() {
                    @Override
                    public void onSuccess(Set<Packet.StatusType> writtenProperties) {
                        // The whole cloud reply is carried forward because its cloudChallenge
                        // field is only needed after the auth-level check.
                        checkAuthLevel(connection, beaconAuthorization, callback);
                    }

                    @Override
                    public void onFailure(DeviceConnectionException e) {
                        callback.onFailure(e);
                    }
                });
    }

    private void getRemoteChallengeFromDevice(final DeviceConnectionInternal connection,
                                              final AuthCallback authCallback) {
        // The device's answer to the cloud challenge is read only after checkAuthLevel has written
        // that challenge.
        connection.readProperty(DevicePropertyIds.REMOTE_GETS_REM_CHALLENGE_RESPONSE,
                new Protocol.ReadCallback() {

                    @Override
                    public void onSuccess(byte[] bytes) {
                        sendChallengeResponseToCloud(connection, bytes, authCallback);
                    }

                    @Override
                    public void onFailure(DeviceConnectionException e) {
                        authCallback.onFailure(e);
                    }
                });
    }

    private void sendChallengeResponseToCloud(DeviceConnectionInternal connection,
                                              byte[] bytes, final AuthCallback authCallback) {
        // Last step: the device's answer is hex-encoded in the same way as the first challenge and
        // sent with the same device id.
        cloud.verifyChallengeResponse(deviceId, ByteString.of(bytes).hex(),
                new CloudCallback<Void>() {
                    @Override
                    public void success(Void aVoid) {
                        // This is the only place in the chain where authentication is reported as
                        // successful.
                        authCallback.onSuccess();
                    }

                    @Override
                    public void failure(EstimoteCloudException e) {
                        authCallback.onFailure(new DeviceConnectionException(e));
                    }
                });
    }

    private void checkAuthLevel(final DeviceConnectionInternal connection,
                                final ChallengeResponse beaconAuthorization, final AuthCallback callback) {
        connection.readProperty(DevicePropertyIds.REMOTE_CHECKS_CURRENT_AUTH_LEVEL,
                new Protocol.ReadCallback() {
                    @Override
                    public void onSuccess(byte[] data) {
                        // (byte) 0xFF is -1, so a received byte 0xFF compares equal. Only the
                        // first byte is checked, and any other value ends the run. The read must
                        // return at least one byte.
                        boolean isChallengeValid = data[0] == (byte) 0xFF;
                        if (isChallengeValid) {
                            // The cloud's own challenge is sent as bytes decoded from hex, in the
                            // same way as challengeResponse in sendChallengeResponseToDevice.
                            connection.writeProperty(DevicePropertyIds.REMOTE_SENDS_REM_CHALLENGE,
                                    ByteString.decodeHex(beaconAuthorization.cloudChallenge).toByteArray(),
                                    new Protocol.WriteCallback() {
                                        @Override
                                        public void onSuccess(Set<Packet.StatusType> statusTypes) {
                                            getRemoteChallengeFromDevice(connection, callback);
                                        }

                                        @Override
                                        public void onFailure(DeviceConnectionException e) {
                                            callback.onFailure(e);
                                        }
                                    });
                        } else {
                            // No property is written here. The run stops and reports a failure
                            // before the cloud challenge is ever sent.
                            callback.onFailure(new DeviceConnectionException("Cloud challenge is invalid"));
                        }
                    }

                    @Override
                    public void onFailure(DeviceConnectionException e) {
                        callback.onFailure(e);
                    }
                });
    }

}
