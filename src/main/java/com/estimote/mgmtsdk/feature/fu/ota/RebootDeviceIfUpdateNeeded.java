/*
 * Decides whether a beacon needs a firmware update and, if so, sends the OTA reboot-and-erase
 * command. After authentication it reads the hardware and software versions and picks the firmware
 * whose hardware matches. It then either writes the reboot-and-erase command or simply closes the
 * link. The outcome is delivered from onDisconnected, based on flags set before the disconnect.
 * Link operations are posted to the main looper. For app versions starting with "A3.1.", seven
 * beacon properties are first saved, overwritten with fixed values, and handed back to the caller
 * so they can be restored.
 */
package com.estimote.mgmtsdk.feature.fu.ota;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.estimote.coresdk.cloud.model.BeaconInfo;
import com.estimote.coresdk.cloud.model.Firmware;
import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.coresdk.connection.gatt.GattError;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.maven_v3_3_3.ComparableVersion;
import com.estimote.mgmtsdk.common.exceptions.EstimoteDeviceException;
import com.estimote.mgmtsdk.connection.api.BeaconConnection;
import com.estimote.mgmtsdk.connection.protocol.characteristic.EstimoteService;
import com.estimote.mgmtsdk.connection.protocol.characteristic.EstimoteUuid;
import com.estimote.mgmtsdk.connection.protocol.characteristic.OtaService;
import com.estimote.mgmtsdk.connection.protocol.characteristic.VersionService;
import com.estimote.mgmtsdk.feature.settings.mapping.BeaconPropertyConverters;
import com.estimote.mgmtsdk.feature.settings.mapping.DeviceProperty;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@TargetApi(Build.VERSION_CODES.KITKAT)
class RebootDeviceIfUpdateNeeded {

  private final List<Firmware> firmwares;
  private final BeaconConnection connection;
  private final RestartCallback callback;
  /**
   * Posts the close and command writes onto the main looper of the given context.
   */
  private final Handler mainThreadHandler;

  private VersionService versionService = new VersionService();
  private OtaService otaService = new OtaService();
  /**
   * These flags are set before the link is closed, and onDisconnected checks them in order:
   * failure, then reboot, then plain disconnect.
   */
  private boolean didSendRebootAndErase = false;
  private boolean didSendDisconnect = false;
  private boolean bootloaderUpdateNeeded = false;
  private boolean didReportFailure = false;
  private Firmware latestFirmware;
  /**
   * Stays null unless the 3.1.x workaround ran, and is passed unchanged to onUpdateNeeded.
   */
  private HashMap<UUID, Object> propsToRestore;

  /**
   * Both constants are compared with the software version after its first character is removed.
   */
  public static final ComparableVersion OLDEST_APP_WITH_NEW_BOOTLOADER = new ComparableVersion("3.2.0");
  public static final ComparableVersion NEW_BOOTLOADER_VERSION = new ComparableVersion("2.1.0");

  public RebootDeviceIfUpdateNeeded(Context context, MacAddress deviceAddress, List<Firmware> firmwares, final RestartCallback restartCallback) {
    this.mainThreadHandler = new Handler(context.getMainLooper());
    this.firmwares = firmwares;
    this.callback = restartCallback;
    connection = new BeaconConnection(context, deviceAddress, new BeaconConnection.ConnectionCallback() {
      @Override
      public void onConnected(BeaconInfo beaconInfo) {
        readCharacteristics(Hacks.extractBlueRockFromConnection(connection));
      }

      @Override
      public void onDisconnected() {
        if (didReportFailure) {
          // failure was already reported to the caller
        } else if (didSendRebootAndErase) {
          restartCallback.onUpdateNeeded(latestFirmware, bootloaderUpdateNeeded, versionService.getSoftwareVersion(), propsToRestore);
        } else if (didSendDisconnect) {
          restartCallback.onUpdateNotNeeded();
        } else {
          // Reached when the link drops before any decision flag is set, for example during the
          // version reads.
          restartCallback.onFailure(new EstimoteException("Unexpected disconnect while sending restart command"));
        }
      }

      @Override
      public void onAuthorized(BeaconInfo beaconInfo) {
      }

      @Override
      public void onAuthenticationError(EstimoteDeviceException exception) {
        restartCallback.onFailure(exception);
      }
    });
  }

  public void start() {
    L.v("Determining update scheme");
    Hacks.disableSavingBeaconSettingsToCloudAfterConnect(connection);
    connection.authenticate();
  }

  /**
   * Reads software/hardware characteristics needed to determine next steps, then checks if
   * beacon needs to be updated and sends reboot command.
   */
  private void readCharacteristics(final BlueRock conn) {
    otaService.processGattServices(conn.services);
    versionService.processGattServices(conn.services);
    BlueRock.OperationCallback<BluetoothGattCharacteristic> callback = new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
      // One callback instance serves both reads, so the counter starts at 2 and the check runs
      // only after both succeed, in either order.
      final AtomicBoolean didSentFailure = new AtomicBoolean(false);
      final AtomicInteger characteristicsToRead = new AtomicInteger(2);

      @Override
      public void onSuccess(BluetoothGattCharacteristic result) {
        versionService.update(result);
        if (characteristicsToRead.decrementAndGet() == 0) {
          checkIfUpdateNeeded(conn);
        }
      }

      @Override
      public void onFailure(GattError exception, int status) {
        // Only the first read failure is reported; setting didReportFailure keeps the later
        // disconnect from reporting again.
        if (!didSentFailure.get()) {
          didReportFailure = true;
          RebootDeviceIfUpdateNeeded.this.callback.onFailure(new EstimoteException("Could not read software/hardware char while sending restart command"));
          didSentFailure.set(true);
          sendDisconnect(conn);
        }
      }
    };
    conn.readCharacteristic(versionService.getHardwareCharacteristic(), callback);
    conn.readCharacteristic(versionService.getSoftwareCharacteristic(), callback);
  }

  private void checkIfUpdateNeeded(final BlueRock conn) {
    L.v("Beacon in firmware: " + versionService.getSoftwareVersion());
    latestFirmware = findFirmwareForHardware(versionService.getHardwareVersion());
    // With no matching firmware the failure is reported, and the close that follows produces no
    // second callback.
    if (latestFirmware == null) {
      didReportFailure = true;
      callback.onFailure(new EstimoteException("Not found firmware for hardware: " + versionService.getHardwareVersion()));
      sendDisconnect(conn);
    } else if (isBootloaderUpdateNeeded()) {
      bootloaderUpdateNeeded = true;
      didSendRebootAndErase = true;
      sendRebootAndErase(conn);
    } else if (versionService.isBootloader()) { // update only when bootloader is high enough
      didSendRebootAndErase = true;
      sendRebootAndErase(conn);
    } else if (!latestFirmware.software.equalsIgnoreCase(versionService.getSoftwareVersion())) {
      didSendRebootAndErase = true;
      sendRebootAndErase(conn);
    } else {
      didSendDisconnect = true;
      sendDisconnect(conn);
    }
  }

  /**
   * Returns true if app is running and its version is lower than OLDEST_APP_WITH_NEW_BOOTLOADER, or
   * if bootloader is running and its version is lower than NEW_BOOTLOADER_VERSION.
   */
  private boolean isBootloaderUpdateNeeded() {
    // Drops the first character, e.g. "A3.1.2" becomes "3.1.2", which compares below "3.2.0", so a
    // running app at that version needs a bootloader update.
    final String removeTrailingA = versionService.getSoftwareVersion().substring(1);
    final ComparableVersion version = new ComparableVersion(removeTrailingA);
    return (versionService.isBootloader() && version.compareTo(NEW_BOOTLOADER_VERSION) < 0) ||
        (!versionService.isBootloader() && version.compareTo(OLDEST_APP_WITH_NEW_BOOTLOADER) < 0);
  }

  private void sendDisconnect(final BlueRock blueRock) {
    mainThreadHandler.post(new Runnable() {
      @Override
      public void run() {
        blueRock.close();
      }
    });
  }

  private void sendRebootAndErase(final BlueRock connection) {
    L.v("Sending reboot & erase command");
    mainThreadHandler.post(new Runnable() {
      @Override
      public void run() {
        // A plain prefix test: "A3.1.4" matches, while "A3.10.0" does not because its fifth
        // character is "0".
        if (versionService.getSoftwareVersion().startsWith("A3.1.")) {
          // The saved values are returned at once, but reboot-and-erase is sent only after all
          // seven overwrite writes report success.
          propsToRestore = app31xWorkaround(new BeaconConnection.WriteCallback() {
            @Override
            public void onSuccess() {
              doSendRebootAndErase(connection);
            }

            @Override
            public void onError(EstimoteDeviceException exc) {
              didReportFailure = true;
              callback.onFailure(new EstimoteException("Could not perform update step for app 3.1.x", exc));
              sendDisconnect(connection);
            }
          });
        } else {
          doSendRebootAndErase(connection);
        }
      }
    });
  }

  private void doSendRebootAndErase(final BlueRock blueRock) {
    // Posted again so the command write runs on the main looper even when called from a write
    // callback.
    mainThreadHandler.post(new Runnable() {
      @Override
      public void run() {
        BluetoothGattCharacteristic otaCommand = otaService.getCharacteristic(EstimoteUuid.OTA_COMMAND);
        // command: reboot and erase
        otaCommand.setValue(new byte[]{1});
        blueRock.writeCharacteristic(otaCommand, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
          @Override
          public void onSuccess(BluetoothGattCharacteristic characteristic) {
            // do nothing
          }

          @Override
          public void onFailure(GattError exception, int status) {
            didReportFailure = true;
            callback.onFailure(new EstimoteException("Failed to send restart command"));
            sendDisconnect(blueRock);
          }
        });
      }
    });
  }

  /**
   * Workaround for app 3.1.x - before OTA the properties are overwritten with fixed values.
   * This method does that, and then returns map of property values before the change.
   *
   * @return map of property UUID => property value before the change
   */
  private HashMap<UUID, Object> app31xWorkaround(BeaconConnection.WriteCallback callback) {
    BeaconNoCloudConnection noCloudConnection = Hacks.extractNoCloudConnection(connection);
    HashMap<UUID, Object> props = new HashMap<>();
    // Current values are captured from the no-cloud connection's property accessors before
    // anything is overwritten.
    props.put(EstimoteUuid.MAJOR_CHAR, noCloudConnection.major().get());
    props.put(EstimoteUuid.MINOR_CHAR, noCloudConnection.minor().get());
    props.put(EstimoteUuid.UUID_NORMAL_CHAR, noCloudConnection.proximityUuid().get());
    props.put(EstimoteUuid.UUID_MOTION_CHAR, noCloudConnection.motionUuid().get());
    props.put(EstimoteUuid.EDDYSTONE_UID_NAMESPACE_CHAR, noCloudConnection.eddystoneNamespace().get());
    props.put(EstimoteUuid.EDDYSTONE_UID_INSTANCE_CHAR, noCloudConnection.eddystoneInstance().get());
    props.put(EstimoteUuid.EDDYSTONE_URL_CHAR, noCloudConnection.eddystoneUrl().get());
    BlueRock.OperationCallback<BluetoothGattCharacteristic> counterCallback = new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
      // Starts at 7 to match the seven writes below; success is signalled only when the last one
      // completes.
      AtomicInteger counter = new AtomicInteger(7);
      boolean didSendError = false;

      @Override
      public void onSuccess(BluetoothGattCharacteristic characteristic) {
        if (counter.decrementAndGet() == 0) {
          // all done
          callback.onSuccess();
        }
      }

      @Override
      public void onFailure(GattError exception, int status) {
        // Only the first write failure reaches the callback; later ones are dropped.
        if (!didSendError) {
          didSendError = true;
          callback.onError(new EstimoteDeviceException(-3, "Could not change property (3.1.x)"));
        }
      }
    };
    // overwrite with fixed values
    BlueRock conn = noCloudConnection.blueRock;
    EstimoteService estimoteService = noCloudConnection.estimoteService;
    writeLowLevel(conn, estimoteService, EstimoteUuid.MAJOR_CHAR, BeaconPropertyConverters.MAJOR_MINOR, 0x4911, counterCallback);
    writeLowLevel(conn, estimoteService, EstimoteUuid.MINOR_CHAR, BeaconPropertyConverters.MAJOR_MINOR, 0x2001, counterCallback);
    writeLowLevel(conn, estimoteService, EstimoteUuid.UUID_NORMAL_CHAR, BeaconPropertyConverters.UUID_CONVERTER, UUID.fromString("48601148-0168-0029-FCD0-00217F22D202"), counterCallback);
    writeLowLevel(conn, estimoteService, EstimoteUuid.UUID_MOTION_CHAR, BeaconPropertyConverters.UUID_CONVERTER, UUID.fromString("11600168-0029-FCD0-0D49-0C48C860FEE7"), counterCallback);
    writeLowLevel(conn, estimoteService, EstimoteUuid.EDDYSTONE_UID_NAMESPACE_CHAR, BeaconPropertyConverters.EDDYSTONE_NAMESPACE, "00044001E4004001E500", counterCallback);
    writeLowLevel(conn, estimoteService, EstimoteUuid.EDDYSTONE_UID_INSTANCE_CHAR, BeaconPropertyConverters.EDDYSTONE_INSTANCE, "E000ED0005FA", counterCallback);
    writeLowLevel(conn, estimoteService, EstimoteUuid.EDDYSTONE_URL_CHAR, BeaconPropertyConverters.EDDYSTONE_INSTANCE, "0003f809", counterCallback);
    return props;
  }

  /**
   * A quick hack to not create versions of setInt, setString etc for each property type.
   */
  private <T> void writeLowLevel(BlueRock conn, EstimoteService estimoteService, UUID id, DeviceProperty.Converter<T> converter,
                                 T value, BlueRock.OperationCallback<BluetoothGattCharacteristic> callback) {
    BluetoothGattCharacteristic characteristic = estimoteService.getCharacteristic(id);
    // The converter gets the characteristic's current bytes together with the new value, and its
    // result replaces the value before the write.
    characteristic.setValue(converter.toBytes(characteristic.getValue(), value));
    conn.writeCharacteristic(characteristic, callback);
  }

  /**
   * Find the firmware having the same hardware as beacon.
   */
  private Firmware findFirmwareForHardware(String hardwareVersion) {
    for (Firmware firmware : firmwares) {
      // Matching ignores case, and the first match in list order wins; null means no match, which
      // checkIfUpdateNeeded reports as a failure.
      if (hardwareVersion.equalsIgnoreCase(firmware.hardware)) {
        return firmware;
      }
    }
    return null;
  }

  public interface RestartCallback {

    void onUpdateNotNeeded();

    void onUpdateNeeded(Firmware latestFirmware, boolean bootloaderUpdate, String softwareVersion, HashMap<UUID, Object> propsToRestore);

    void onFailure(EstimoteException exception);

  }

}
