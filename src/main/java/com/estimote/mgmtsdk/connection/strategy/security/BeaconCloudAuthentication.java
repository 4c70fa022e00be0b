/*
 * Authenticates to a beacon by relaying a challenge from the beacon through the cloud.
 * readAuthChallenge reads the challenge bytes, and sendChallengeToCloud passes them as hex,
 * together with the MAC address, to getBeaconAuthorization. sendResponseToBeacon then writes the
 * returned response back and checks the auth level through sendChallengeAndCheckAuthLevel. If the
 * beacon rejects the first response and the cloud also supplied newChallengeResponse, that one is
 * tried once before failing. Each step starts the next from its success callback, and each failure
 * along this path ends in the caller's onAuthenticationFailed.
 */
package com.estimote.mgmtsdk.connection.strategy.security;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.BeaconAuthorization;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.coresdk.connection.gatt.GattError;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.okio_v1_3_0.okio.ByteString;
import com.estimote.mgmtsdk.connection.protocol.characteristic.CloudAuthService;
import com.estimote.mgmtsdk.connection.protocol.characteristic.EstimoteUuid;

/**
 * Cloud Authentication for beacon through Estimote Cloud.
 * It reads the challenge from the beacon, obtains the challenge response from the cloud
 * and verifies it on the beacon. If invalid - sends the new challenge response, if available.
 */
@TargetApi(19) public class BeaconCloudAuthentication {

  /**
   * Result of one write-and-check round: onAuthenticated when the level byte is 0xFF,
   * onAuthenticationFailed when the beacon reports any other level, and onFailure when the GATT
   * write or read itself fails, so only a rejected response triggers the retry.
   */
  private interface CheckLevelCallback {
    void onAuthenticated();

    void onAuthenticationFailed(EstimoteException cause);

    void onFailure();
  }

  private final BlueRock blueRock;
  private final MacAddress macAddress;
  private final CloudAuthService cloudAuthService;

  public BeaconCloudAuthentication(BlueRock blueRock, MacAddress macAddress,
                                   CloudAuthService cloudAuthService) {
    this.blueRock = blueRock;
    this.macAddress = macAddress;
    this.cloudAuthService = cloudAuthService;
  }

  public void start(final BeaconAuthentication.Callback callback) {
    readAuthChallenge(callback);
  }

  /**
   * The challenge characteristic is read here to get the challenge and is written later with the
   * response.
   */
  private void readAuthChallenge(final BeaconAuthentication.Callback callback) {
    BluetoothGattCharacteristic cloudAuthChallengeCharacteristic =
        cloudAuthService.getCharacteristic(EstimoteUuid.CLOUD_AUTH_CHALLENGE_CHAR);
    blueRock.readCharacteristic(cloudAuthChallengeCharacteristic,
        new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
          @Override
          public void onSuccess(BluetoothGattCharacteristic characteristic) {
            // Hex-encodes the raw challenge for the cloud request; for example, the bytes 0x0A and
            // 0xFF become "0aff".
            String hex = ByteString.of(characteristic.getValue()).hex();
            sendChallengeToCloud(hex, callback);
          }

          @Override
          public void onFailure(GattError error, int status) {
            L.w("Cloud auth: could not obtain auth challenge");
            callback.onAuthenticationFailed(
                new EstimoteException("Could not obtain auth challenge"));
          }
        });
  }

  private void sendChallengeToCloud(String authChallengeHex,
                                    final BeaconAuthentication.Callback callback) {
    InternalEstimoteCloud.getInstance()
        .getBeaconAuthorization(macAddress, authChallengeHex,
            new CloudCallback<BeaconAuthorization>() {
              @Override public void success(BeaconAuthorization beaconAuth) {
                // The cloud result carries challengeResponse and possibly newChallengeResponse,
                // both hex strings that are decoded back to bytes before writing.
                sendResponseToBeacon(beaconAuth, callback);
              }

              @Override public void failure(EstimoteCloudException cloudException) {
                L.e("Cloud auth: could not obtain auth challenge response from Cloud",
                    cloudException);
                callback.onAuthenticationFailed(
                    new EstimoteException("Could not obtain auth challenge from Cloud"));
              }
            });
  }

  private void sendResponseToBeacon(final BeaconAuthorization beaconAuthorization,
                                    final BeaconAuthentication.Callback callback) {
    sendChallengeAndCheckAuthLevel(beaconAuthorization.challengeResponse,
        new CheckLevelCallback() {
          @Override
          public void onAuthenticated() {
            callback.onAuthenticated();
          }

          @Override
          public void onAuthenticationFailed(EstimoteException cause) {
            // A null newChallengeResponse allows no second attempt, so a rejection of the first
            // response ends as a desynchronized failure.
            if (beaconAuthorization.newChallengeResponse != null) {
              sendChallengeAndCheckAuthLevel(beaconAuthorization.newChallengeResponse,
                  new CheckLevelCallback() {
                    @Override
                    public void onAuthenticated() {
                      callback.onAuthenticated();
                    }

                    @Override
                    public void onAuthenticationFailed(EstimoteException cause) {
                      L.w("Authentication to beacon is desynchronized (new key)");
                      callback.onAuthenticationFailed(new EstimoteException(
                          "Authentication to beacon failed. Beacon is desynchronized. "
                              + "Please reach contact@support.example."));
                    }

                    // A GATT error in the second round is reported as a check failure, not as
                    // desynchronization.
                    @Override
                    public void onFailure() {
                      callback.onAuthenticationFailed(new EstimoteException(
                          "Could not check for second time challenge response"));
                    }
                  });
            } else {
              L.w("Authentication to beacon is desynchronized (new key not available)");
              callback.onAuthenticationFailed(new EstimoteException(
                  "Authentication to beacon failed. Beacon is desynchronized. "
                      + "Please reach contact@support.example."));
            }
          }

          @Override
          public void onFailure() {
            callback.onAuthenticationFailed(
                new EstimoteException("Could not check challenge response"));
          }
        });
  }

  private void changeAuthKeyInBeacon(final String newAuthKeyHex,
                                     final BeaconAuthentication.Callback callback) {
    BluetoothGattCharacteristic auth_vector_change_characteristic =
        cloudAuthService.getCharacteristic(EstimoteUuid.CLOUD_AUTH_VECTOR_CHANGE_CHAR);
    auth_vector_change_characteristic.setValue(ByteString.decodeHex(newAuthKeyHex).toByteArray());

    blueRock.writeCharacteristic(auth_vector_change_characteristic,
        new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
          @Override
          public void onSuccess(BluetoothGattCharacteristic characteristic_auth_vector_change) {
            callback.onAuthenticated();
          }

          @Override
          public void onFailure(GattError error, int status) {
            L.w("Unable to change auth key in beacon");
            callback.onAuthenticated();
          }
        });
  }

  private void sendChallengeAndCheckAuthLevel(final String challengeResponseHex,
                                              final CheckLevelCallback callback) {
    BluetoothGattCharacteristic cloudAuthChallenge =
        cloudAuthService.getCharacteristic(EstimoteUuid.CLOUD_AUTH_CHALLENGE_CHAR);
    // decodeHex needs an even-length hex string, and the bytes it yields become the
    // characteristic's value.
    cloudAuthChallenge.setValue(ByteString.decodeHex(challengeResponseHex).toByteArray());
    blueRock.writeCharacteristic(cloudAuthChallenge,
        new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
          @Override public void onSuccess(BluetoothGattCharacteristic challengeCharacteristic) {
            // The level is read only after the write succeeds, so it reflects the response just
            // written.
            BluetoothGattCharacteristic cloudAuthLevel =
                cloudAuthService.getCharacteristic(EstimoteUuid.CLOUD_AUTH_LEVEL_CHAR);
            blueRock.readCharacteristic(cloudAuthLevel,
                new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
                  @Override
                  public void onSuccess(BluetoothGattCharacteristic authLevelCharacteristic) {
                    // Only the first byte of the level value decides the result, so the value must
                    // hold at least one byte.
                    byte cloudAuth = authLevelCharacteristic.getValue()[0];
                    // The cast is needed because a byte holding 0xFF compares as -1, while the
                    // literal 0xFF is the int 255.
                    boolean authSuccess = cloudAuth == (byte) 0xFF;
                    if (authSuccess) {
                      callback.onAuthenticated();
                    } else {
                      callback.onAuthenticationFailed(
                          new EstimoteException("Cloud challenge is invalid"));
                    }
                  }

                  @Override public void onFailure(GattError error, int status) {
                    callback.onFailure();
                  }
                });
          }

          // A failed write skips the level read and is reported through onFailure, not as a
          // rejected response.
          @Override public void onFailure(GattError error, int status) {
            L.e("Auth cloud: could not write challenge response");
            callback.onFailure();
          }
        });
  }
}
