/*
 * Runs a challenge-response login with the cloud as go-between. It reads a challenge from the
 * device and sends it hex-encoded, with the device MAC, to the cloud. It then writes the decoded
 * response back to the challenge characteristic and reads the auth level to see whether the device
 * accepted it. Each step starts only from the success callback of the one before, and any failure
 * ends the chain through the caller's onFailure. If the first response is refused and the cloud
 * also supplied a new challenge response, that one is written and checked once more.
 */
package com.estimote.mgmtsdk.connection.protocol.characteristic;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.BeaconAuthorization;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.okio_v1_3_0.okio.ByteString;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.connection.protocol.packet.Packet;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.connection.strategy.security.DeviceAuthenticator;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;

import java.util.Set;

import static com.estimote.mgmtsdk.connection.protocol.characteristic.EstimoteUuid.CLOUD_AUTH_CHALLENGE_CHAR;
import static com.estimote.mgmtsdk.connection.protocol.characteristic.EstimoteUuid.CLOUD_AUTH_LEVEL_CHAR;

class CloudAuthenticator implements DeviceAuthenticator {

    private InternalEstimoteCloud cloud;
    private MacAddress macAddress;

    public CloudAuthenticator(MacAddress beaconMac) {
        this.cloud = InternalEstimoteCloud.getInstance();
        macAddress = beaconMac;
    }

    @Override
    public void authenticate(final DeviceConnectionInternal connection, final AuthCallback callback) {
        L.d("Getting challenge from beacon");
        // The challenge is read from the same characteristic that later receives the response.
        connection.readProperty(new PropertyId<>(CLOUD_AUTH_CHALLENGE_CHAR), new Protocol.ReadCallback() {
            @Override public void onSuccess(byte[] data) {
                sendChallengeToCloud(connection, cloud, macAddress, data, callback);
            }

            @Override public void onFailure(DeviceConnectionException e) {
                L.w("Cloud auth: could not obtain auth challenge");
                callback.onFailure(e);
            }
        });
    }

    private void sendChallengeToCloud(final DeviceConnectionInternal connection, InternalEstimoteCloud cloud,
                                      MacAddress deviceMac, byte[] challengePayload, final AuthCallback callback) {
        L.d("Sending challenge to cloud");
        // Lowercase hex of the raw challenge, so bytes 0x0A 0xFF become "0aff".
        String payloadHex = ByteString.of(challengePayload).hex();
        cloud.getBeaconAuthorization(deviceMac, payloadHex, new CloudCallback<BeaconAuthorization>() {
            @Override
            public void success(BeaconAuthorization beaconAuthorization) {
                // The first attempt always uses challengeResponse, and newChallengeResponse is
                // kept for the retry in checkAuthLevel.
                sendChallengeResponseToDevice(connection, beaconAuthorization, false, callback);
            }

            @Override
            public void failure(EstimoteCloudException e) {
                L.e("Cloud auth: could not obtain auth challenge response from Cloud", e);
                // Cloud errors are wrapped to match the exception type the auth callback takes.
                callback.onFailure(new DeviceConnectionException(e));
            }
        });
    }

    private void sendChallengeResponseToDevice(final DeviceConnectionInternal connection,
                                               final BeaconAuthorization beaconAuthorization,
                                               final boolean isNewChallenge, final AuthCallback callback) {
        L.d("Sending challenge response back to device");
        // The cloud's hex string is decoded to bytes before writing. isNewChallenge picks which of
        // the two responses is sent.
        connection.writeProperty(
                new PropertyId<>(CLOUD_AUTH_CHALLENGE_CHAR),
                ByteString.decodeHex((isNewChallenge ?
                        beaconAuthorization.newChallengeResponse :
                        beaconAuthorization.challengeResponse)).toByteArray(),
                new Protocol.WriteCallback() {
                    @Override
                    public void onSuccess(Set<Packet.StatusType> resultStatuses) {
                        // A successful write alone does not tell whether the response was
                        // accepted, so the auth level is read back next.
                        checkAuthLevel(connection, beaconAuthorization, isNewChallenge, callback);
                    }

                    @Override
                    public void onFailure(DeviceConnectionException exception) {
                        callback.onFailure(exception);
                    }
                }
        );
    }

    private void checkAuthLevel(final DeviceConnectionInternal connection,
                                final BeaconAuthorization beaconAuthorization,
                                final boolean isNewChallenge, final AuthCallback callback) {
        L.d("Checking auth level");
        connection.readProperty(new PropertyId<>(CLOUD_AUTH_LEVEL_CHAR), new Protocol.ReadCallback() {
            @Override
            public void onSuccess(byte[] data) {
                // Only the first byte is used, read as a signed value, so 0xFF gives -1.
                final int authLevel = (int) data[0];
                L.d("Auth level is " + authLevel);
                // -1 is the accepted level, and it ends the chain with success.
                if (authLevel == -1) {
                    callback.onSuccess();
                } else if (!isNewChallenge && beaconAuthorization.newChallengeResponse != null) {
                    sendChallengeResponseToDevice(connection, beaconAuthorization, true, callback);
                } else {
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
