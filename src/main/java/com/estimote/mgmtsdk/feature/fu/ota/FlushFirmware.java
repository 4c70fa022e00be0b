/*
 * Streams a hex firmware image to a beacon over its OTA characteristics. The constructor splits
 * the hex text into chunks and creates the connection, and start() authenticates. Once connected,
 * startFlush subscribes to OTA_RESPONSE and writes the first batch of chunks. Each zero-coded
 * notification confirms one chunk, reports progress and releases the next write. When every chunk
 * is confirmed, the run-app command is written, and the following disconnect is reported as
 * success. Failures go through notifyFailure, which closes the connection and reports only once.
 */
package com.estimote.mgmtsdk.feature.fu.ota;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Build;

import com.estimote.coresdk.cloud.model.BeaconInfo;
import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.coresdk.connection.gatt.GattError;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.okio_v1_3_0.okio.ByteString;
import com.estimote.mgmtsdk.common.exceptions.EstimoteDeviceException;
import com.estimote.mgmtsdk.connection.api.BeaconConnection;
import com.estimote.mgmtsdk.connection.protocol.characteristic.EstimoteUuid;
import com.estimote.mgmtsdk.connection.protocol.characteristic.OtaService;

import java.util.ArrayList;
import java.util.List;

/**
 * OTA: will flush firmware onto the beacon.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
class FlushFirmware {

  private final List<String> hexChunks;
  private final BeaconConnection connection;
  private final FlushCallback callback;
  /**
   * Ten chunks are written up front, and each confirmation releases one more, so at most ten
   * chunks are written but not yet confirmed.
   */
  private static final int MAX_CONCURRENT_WRITES = 10;

  /**
   * Counts OTA_RESPONSE notifications, while chunksSent is the index of the next chunk to write;
   * both are guarded by this instance's lock.
   */
  private int chunksConfirmed;
  private int chunksSent;
  private OtaService otaService;
  private BlueRock blueRock;
  /**
   * Set only after the run-app write succeeds; onDisconnected uses it to tell success from an
   * unexpected disconnect.
   */
  private boolean didRestartBeacon = false;
  private boolean didNotifyFailure;

  public FlushFirmware(Context context, MacAddress macAddress, String hexFile, final FlushCallback callback) {
    // Chunking happens before any connection is made, so progress can be a fraction of a known
    // total.
    this.hexChunks = prepareHex(hexFile);
    this.callback = callback;

    connection = new BeaconConnection(context, macAddress, new BeaconConnection.ConnectionCallback() {
      @Override
      public void onConnected(BeaconInfo beaconInfo) {
        startFlush(Hacks.extractBlueRockFromConnection(connection));
      }

      @Override
      public void onDisconnected() {
        L.d("Disconnected");
        if (didRestartBeacon) {
          callback.onSuccess();
        } else {
          callback.onUnexpectedDisconnect();
        }
      }

      @Override
      public void onAuthorized(BeaconInfo beaconInfo) {

      }

      @Override
      public void onAuthenticationError(EstimoteDeviceException exc) {
        notifyFailure("Could not authenticate to beacon");
      }
    });
  }

  /**
   * Starts flushing procedure on beacon.
   */
  public void start() {
    L.v("Starting to flush firmware");
    didNotifyFailure = false;
    // Runs before authenticate() so the flag is already in place when the connection comes up.
    Hacks.disableSavingBeaconSettingsToCloudAfterConnect(connection);
    connection.authenticate();
  }

  private void startFlush(BlueRock connection) {
    L.v("Authenticated to beacon, starting flushing");
    blueRock = connection;
    otaService = new OtaService();
    otaService.processGattServices(connection.services);
    connection.notifyCharacteristic(otaService.getCharacteristic(EstimoteUuid.OTA_RESPONSE), new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
      @Override
      public void onSuccess(BluetoothGattCharacteristic result) {
        synchronized (FlushFirmware.this) {
          chunksConfirmed++;
          // Progress is confirmed chunks over total chunks, e.g. 25 of 50 gives 0.5, and it is
          // reported before the response code is checked.
          callback.onProgress((float) chunksConfirmed / hexChunks.size());
          L.v("Got OTA_RESPONSE notification: " + ByteString.of(result.getValue()).hex() + " (confirmed chunks=" + chunksConfirmed + ")");
          // Reads the first two bytes as an unsigned 16-bit little-endian value; any non-zero code
          // ends the flush through notifyFailure.
          int responseCode = result.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
          if (responseCode == 0) {
            // success or done: check if it was done
            if (chunksConfirmed == hexChunks.size()) {
              L.d("All chunks sent, rebooting device");
              connection.disableAllNotifications(otaService.getCharacteristic(EstimoteUuid.OTA_RESPONSE));
              rebootAndRunApp();
            } else {
              writeNextChunk();
            }
          } else {
            notifyFailure("Error while sending firmware");
          }
        }
      }

      @Override
      public void onFailure(GattError exception, int status) {
        notifyFailure("Notify OTA_RESPONSE failed");
      }
    });
    // decent nr of parallel writes
    chunksSent = 0;
    chunksConfirmed = 0;
    // For an image of fewer than ten chunks, the extra calls do nothing because writeNextChunk
    // checks the bound.
    for (int i = 0; i < MAX_CONCURRENT_WRITES; i++) {
      writeNextChunk();
    }
  }

  /**
   * Synchronized because it is called both from the startup loop and from notification callbacks
   * that share chunksSent.
   */
  synchronized private void writeNextChunk() {
    if (chunksSent < hexChunks.size()) {
      String hexChunk = hexChunks.get(chunksSent);
      chunksSent++;
      BluetoothGattCharacteristic otaData = otaService.getCharacteristic(EstimoteUuid.OTA_DATA);
      // A no-response write gives no per-write acknowledgement; the OTA_RESPONSE notification
      // serves as the confirmation.
      otaData.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
      // Each 40-character hex chunk decodes to 20 bytes.
      otaData.setValue(ByteString.decodeHex(hexChunk).toByteArray());
      blueRock.writeCharacteristic(otaData, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
        @Override
        public void onSuccess(BluetoothGattCharacteristic result) {
        }

        @Override
        public void onFailure(GattError exception, int status) {
          notifyFailure("Writing chunk failed");
        }
      });
    }
  }

  private void rebootAndRunApp() {
    BluetoothGattCharacteristic otaCommand = otaService.getCharacteristic(EstimoteUuid.OTA_COMMAND);
    // command: run app
    otaCommand.setValue(new byte[]{3});
    blueRock.writeCharacteristic(otaCommand, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
      @Override
      public void onSuccess(BluetoothGattCharacteristic result) {
        L.d("Restarted beacon after firmware update, waiting for disconnect");
        FlushFirmware.this.didRestartBeacon = true;
      }

      @Override
      public void onFailure(GattError exception, int status) {
        notifyFailure("Error while resetting beacon");
      }
    });
  }

  /**
   * The connection is closed before the caller is told; later failures are ignored once the flag
   * is set.
   */
  private void notifyFailure(String cause) {
    if (!didNotifyFailure) {
      connection.close();
      didNotifyFailure = true;
      callback.onFailure(new EstimoteException(cause));
    }
  }

  /**
   * Splits hex firmware data (records separated by ':') into non-empty chunks.
   */
  private List<String> prepareHex(String hexData) {
    // For example, ":10AB\r\n:00FF" loses its line breaks and splits into "", "10AB" and "00FF";
    // the leading empty entry is dropped below.
    String[] hexLines = hexData.replaceAll("\\r\\n|\\r|\\n", "").split(":");
    List<String> hexChunks = new ArrayList<>();
    for (String hexChunk : hexLines) {
      // max 20 bytes (= 40 chars in HEX)
      if (hexChunk.length() > 40) {
        // Any characters past 40 are discarded, so a longer record is sent only in part.
        hexChunk = hexChunk.substring(0, 40);
      }
      if (!hexChunk.isEmpty()) {
        hexChunks.add(hexChunk);
      }
    }
    return hexChunks;
  }

  public interface FlushCallback {

    void onProgress(float progress);

    void onSuccess();

    void onFailure(EstimoteException exc);

    void onUnexpectedDisconnect();
  }

}
