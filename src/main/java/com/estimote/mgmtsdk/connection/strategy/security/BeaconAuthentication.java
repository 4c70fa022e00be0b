/*
 * Runs a two-step seed exchange with a beacon over GATT and reports the outcome through Callback.
 * start picks a fixed key from the firmware version. generateSeed then writes a random seed,
 * onSeedWriteCompleted reads the beacon's reply after 500 ms, and onBeaconSeedResponse writes the
 * vector computed from both seeds, the MAC address and the key. onAuthenticationCompleted reports
 * success 500 ms later. The seeds, key and callback are kept in fields between these asynchronous
 * steps, so one instance should run one authentication at a time.
 */
package com.estimote.mgmtsdk.connection.strategy.security;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;

import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.common.internal.utils.AuthMath;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.coresdk.connection.gatt.GattError;
import com.estimote.coresdk.observation.region.RegionUtils;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.guava.UnsignedInteger;
import com.estimote.mgmtsdk.connection.protocol.characteristic.AuthService;
import com.estimote.mgmtsdk.connection.protocol.characteristic.VersionService;

/**
 * Authenticates to a beacon through its AUTH service: exchanges seeds and then
 * writes the auth vector derived from both seeds, the MAC address and a fixed key.
 */
@TargetApi(18) public class BeaconAuthentication {

  public interface Callback {
    void onAuthenticated();

    void onAuthenticationFailed(EstimoteException cause);
  }

  private final BlueRock blueRock;
  private final MacAddress macAddress;
  private final AuthService authService;
  private final VersionService versionService;
  private final Handler handler;

  /**
   * Seed state shared across the asynchronous steps: aAuth is set in generateSeed and bAuth in
   * onBeaconSeedResponse, and both are used to build the vector.
   */
  private long aAuth;
  private long bAuth;
  private byte[] key;
  private Callback callback;

  public BeaconAuthentication(BlueRock blueRock, MacAddress macAddress,
                       AuthService authService, VersionService versionService) {
    this.blueRock = blueRock;
    this.macAddress = macAddress;
    this.authService = authService;
    this.versionService = versionService;
    // A Handler created with no Looper argument binds to the calling thread's Looper, so both
    // delayed steps run on that thread; the constructor must be called on a thread that has a
    // Looper.
    this.handler = new Handler();
  }

  public void start(Callback callback) {
    String softwareVersion = versionService.getSoftwareVersion();
    boolean isOnBootloader = versionService.isBootloader();
    // The major version is the text between the first character and the first '.', so a version
    // such as "x3.2.1" gives 3; a string with no '.' makes indexOf return -1 and substring throw.
    int softwareVersionMajor =
        RegionUtils.parseInt(softwareVersion.substring(1, softwareVersion.indexOf('.')));

    // Bootloader firmware always gets FIXED_KEY, whatever its version number; otherwise major
    // version 3 or higher selects NEW_FIXED_KEY.
    boolean isNewSdk = !isOnBootloader && softwareVersionMajor >= 3;
    byte[] key = isNewSdk ? AuthMath.NEW_FIXED_KEY : AuthMath.FIXED_KEY;
    generateSeed(key, callback);
  }

  private void generateSeed(byte[] key, final Callback callback) {
    this.key = key;
    this.callback = callback;

    if (!authService.isAvailable()) {
      L.w("Authentication service is not available on the beacon");
      callback.onAuthenticationFailed(new EstimoteException(
          "Authentication service is not available on the beacon"));
      return;
    }

    // The local seed is kept in a field so the second step can combine it with the beacon's seed.
    aAuth = AuthMath.randomUnsignedInt();

    BluetoothGattCharacteristic authSeedCharacteristic = authService.getAuthSeedCharacteristic();
    // The seed value is written as an unsigned 32-bit number at offset 0 of the seed
    // characteristic.
    authSeedCharacteristic.setValue(AuthMath.firstStepSecret(aAuth),
        BluetoothGattCharacteristic.FORMAT_UINT32, 0);

    blueRock.writeCharacteristic(authSeedCharacteristic,
        new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
          @Override
          public void onSuccess(BluetoothGattCharacteristic value) {
            onSeedWriteCompleted(value);
          }

          @Override
          public void onFailure(GattError error, int status) {
            L.w("Authentication failed: seed not negotiated");
            callback.onAuthenticationFailed(new EstimoteException(
                "Authentication failed: seed not negotiated"));
          }
        });
  }

  private void onSeedWriteCompleted(final BluetoothGattCharacteristic characteristic) {
    // The beacon's reply is read from the same characteristic that was just written, 500 ms after
    // the write completes rather than straight from the write callback.
    handler.postDelayed(new Runnable() {
      @Override public void run() {
        blueRock.readCharacteristic(characteristic,
            new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
              @Override public void onSuccess(BluetoothGattCharacteristic value) {
                onBeaconSeedResponse(value);
              }

              @Override public void onFailure(GattError error, int status) {
                L.w("Auth failed: could not read beacon's response to seed");
                callback.onAuthenticationFailed(new EstimoteException(
                    "Auth failed: could not read beacon's response to seed"));
              }
            });
      }
    }, 500);
  }

  private void onBeaconSeedResponse(BluetoothGattCharacteristic characteristic) {
    // getIntValue with FORMAT_UINT32 returns the value as an int, so values of 2^31 and above come
    // back negative.
    long bAuthBits = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
    // Reinterprets the bits as unsigned: -1 becomes 4294967295, which keeps bAuth in the range 0
    // to 2^32-1.
    bAuth = UnsignedInteger.fromIntBits((int) bAuthBits).longValue();

    BluetoothGattCharacteristic authVectorCharacteristic = authService.getAuthVectorCharacteristic();
    authVectorCharacteristic.setValue(
        AuthMath.secondStepSecret(aAuth, bAuth, macAddress, key));

    blueRock.writeCharacteristic(authVectorCharacteristic,
        new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
          @Override
          public void onSuccess(BluetoothGattCharacteristic value) {
            onAuthenticationCompleted();
          }

          @Override
          public void onFailure(GattError error, int status) {
            L.w("Authentication failed: auth source write failed");
            callback.onAuthenticationFailed(new EstimoteException(
                "Authentication failed: auth source write failed"));
          }
        });
  }

  private void onAuthenticationCompleted() {
    // Success is reported to the caller 500 ms after the vector write succeeds, on the handler's
    // thread.
    handler.postDelayed(new Runnable() {
      @Override public void run() {
        callback.onAuthenticated();
      }
    }, 500);
  }
}
